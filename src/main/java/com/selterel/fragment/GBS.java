/*
 * Computes a bleeding-risk score from hemoglobin, BUN and systolic pressure entries, a sex spinner
 * and five checkboxes, and supports bookmarking the screen as a favourite. onCreateView binds the
 * views, sets SI labels through refrashLabel and then calls registerEvent. registerEvent routes
 * every text change, checkbox toggle, unit switch change and sex selection into calculatePoints.
 * calculatePoints passes each number through Converter for the switch's current unit, bands it
 * into points, adds the checkbox points and shows the total with a low-risk or high-risk message.
 * The star icon toggles an entry in the "bookmarks" preferences in the same way as the other
 * calculator fragments, and rememberID tracks that state.
 */
package com.selterel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import org.jraf.android.backport.switchwidget.Switch;

public class GBS extends Fragment{
    
    private static final String TAG = GBS.class.getSimpleName();
    // 1 = saved as favourite, 2 = not saved
    private  int rememberID;
    private Spinner mSpnSex;
    /**
     * These three numeric inputs must all be non-empty before any score is shown.
     */
    private EditText mEdtHemog,mEdtBUN,mEdtInitSyst;
    private CheckBox mChkHeartFailHist,mChkHeartRate,mChkHepatic,mChkMelena,mChkRecent;
    private TextView mTvHemog,mTvBUN,mTvInitSyst,mTvResult,mTvScoreResult;
    private Context mCtx;
    private String mClassName;
    private String mDisplayName;
    private String mKey;
    private String mValueInPref;
    /**
     * The unit switch's getUnits value decides both the label text and the unit passed to
     * Converter.
     */
    private Switch mUnitSwitch;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.medi_frag_gbs, container, false);
        mCtx = getActivity();
        getDataFromBundle();
        
        // Hides the soft keyboard when the screen opens, using the activity's decor view window
        // token.
        InputMethodManager im = (InputMethodManager)mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        
        mSpnSex=(Spinner)view.findViewById(R.id.act_gbs_spn_Sex);
        mUnitSwitch =(Switch)view.findViewById(R.id.act_spn_units);
	    mEdtHemog=(EditText)view.findViewById(R.id.act_gbs_edt_Hemog);
	    mEdtBUN=(EditText)view.findViewById(R.id.act_gbs_edt_BUN);
	    mEdtInitSyst=(EditText)view.findViewById(R.id.act_gbs_edt_InitSyst);
	    mChkHeartRate=(CheckBox)view.findViewById(R.id.act_gbs_chk_HeartRate);
	    mChkMelena=(CheckBox)view.findViewById(R.id.act_gbs_chk_Melena);
	    mChkRecent=(CheckBox)view.findViewById(R.id.act_gbs_chk_Recent);
	    mChkHepatic=(CheckBox)view.findViewById(R.id.act_gbs_chk_Hepatic);
	    mChkHeartFailHist=(CheckBox)view.findViewById(R.id.act_gbs_chk_HeartFailHist);
	    mTvHemog=(TextView)view.findViewById(R.id.act_gbs_tv_Hemog);
	    mTvBUN=(TextView)view.findViewById(R.id.act_gbs_tv_BUN);
	    mTvInitSyst=(TextView)view.findViewById(R.id.act_gbs_tv_InitSyst);
	    mTvResult=(TextView)view.findViewById(R.id.act_gbs_tv_Result);
	    mTvScoreResult=(TextView)view.findViewById(R.id.act_gbs_tv_ScoreResult);   
	    
	   
	    // This runs before the listeners exist; it sets SI labels and calls calculatePoints once,
	    // which shows the zero string because the inputs are still empty.
	    refrashLabel(AppContants.SI_UNIT);     
	    registerEvent(); 
	    
	    // The star starts lit only when the stored value equals mValueInPref, which is null if the
	    // class or display name argument was missing.
	    SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
    	String star = sp.getString(mKey, "");
    	final ImageView starimage = (ImageView)view.findViewById(R.id.starHem);
    	if (star.equals(mValueInPref)) {
    	starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
    	rememberID=1;	
    	} else {
    	starimage.setImageResource(R.drawable.btn_star_big_off);
    	rememberID=2;	
    	}
    	starimage.setOnClickListener(new View.OnClickListener() {

    	public void onClick(View v) {
    	// rememberID 2 stores the entry and switches to 1, and 1 removes it and switches to 2;
    	// commit writes synchronously before the icon and toast change.
    	if (rememberID==2) {
    	SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putString(mKey, mValueInPref);
    	editor.commit();
    	starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
    	Toast.makeText(mCtx,"Saved as Favourite",Toast.LENGTH_LONG).show();
    	rememberID=1;
    	Utils.notifyFavoriteModified(mCtx);
    	} else if (rememberID==1){
    	SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.remove(mKey);
    	editor.commit();
    	starimage.setImageResource(R.drawable.btn_star_big_off);
    	Toast.makeText(mCtx,"Removed from Favourites",Toast.LENGTH_LONG).show();
    	rememberID=2;	
        Utils.notifyFavoriteModified(mCtx);
    	} else {
    	Toast.makeText(mCtx,rememberID,Toast.LENGTH_LONG).show();		
    	}

    	}	
    	});
        return view;
    }
    /**
     * All the input listeners end in calculatePoints, so the score always reflects every field at
     * once rather than only the one that changed.
     */
    private void registerEvent() {
        
        try {
            mEdtBUN.addTextChangedListener(new GBSTextWatcher());
            mEdtHemog.addTextChangedListener(new GBSTextWatcher());
            mEdtInitSyst.addTextChangedListener(new GBSTextWatcher());
            mChkHeartFailHist.setOnCheckedChangeListener(new GBSCheckChange());
            mChkHeartRate.setOnCheckedChangeListener(new GBSCheckChange());
            mChkHepatic.setOnCheckedChangeListener(new GBSCheckChange());
            mChkMelena.setOnCheckedChangeListener(new GBSCheckChange());
            mChkRecent.setOnCheckedChangeListener(new GBSCheckChange());
            mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						// Any unit other than US_UNIT falls back to SI labels; refrashLabel also
						// recalculates, so the score is redone under the new unit.
						if(mUnitSwitch.getUnits() == AppContants.US_UNIT)
						{
							refrashLabel(AppContants.US_UNIT);
						}
						else
						{
							refrashLabel(AppContants.SI_UNIT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
         // set default unit
            int defaultUnit = Utils.getDefaultUnit(mCtx);
            if (defaultUnit == AppContants.SI_UNIT) {
                mUnitSwitch.setUnits(AppContants.SI_UNIT);
            } else {
                mUnitSwitch.setUnits(AppContants.US_UNIT);
            }
            // Changing sex recalculates, because the hemoglobin bands differ between "Female" and
            // "Male".
            mSpnSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    
                    try {
                        calculatePoints();
                        
                    } catch (Exception e) {
                        
                        Log.e(TAG,"Error In onItemSelected()--"+e.getMessage());
                    }
                }
                
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    
                    
                }
            });
	    
        } catch (Exception e) {
            
            Log.e(TAG,"Error In registrEvent()--"+e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * calculatePoints sits outside the try, so the score is refreshed even if setting a label
     * throws.
     */
    protected void refrashLabel(int unit) {
       
        try {
            if(unit == AppContants.SI_UNIT)
            {
            	mTvHemog.setText("Hemoglobin (g/L)");
            	mTvBUN.setText("BUN (mmol/L)");
            }
            else
            {
            	mTvHemog.setText("Hemoglobin (g/dL)");
            	mTvBUN.setText("BUN (mg/dL)");
            }
        } catch (Exception e) {
        	
            Log.e(TAG,"Error In refrashView()--"+e.getMessage());
        }

        calculatePoints();
    }
    
    
    /**
     * Only onTextChanged acts; it recalculates on every keystroke, so partial input such as "."
     * fails to parse and is caught inside calculatePoints.
     */
    public class GBSTextWatcher implements TextWatcher
    {
        
        @Override
        public void afterTextChanged(Editable s) {
            
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            try {
                
                calculatePoints();
            } catch (Exception e) {
                
                Log.e(TAG,"Error In onTextChanged()--"+e.getMessage());
                e.printStackTrace();
            }
        }
    }
    
    class GBSCheckChange implements CompoundButton.OnCheckedChangeListener
    {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            
            try {
              
                calculatePoints();
            } catch (Exception e) {
                
                e.printStackTrace();
            }
            
        }
    }
    /**
     * Each value is read only if its key is present; the favourite value "className,displayName"
     * is built only when both parts are non-empty.
     */
    private void getDataFromBundle() {
      	Bundle bundle = getArguments();
           if (bundle != null) {
               if (bundle.containsKey("favorite_key")) {
                   mKey = bundle.getString("favorite_key");
               }
               if (bundle.containsKey("class_name")) {
                   mClassName = bundle.getString("class_name");
               }
               if (bundle.containsKey("display_name")) {
                   mDisplayName = bundle.getString("display_name");
               }
               if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
                   mValueInPref = mClassName + "," + mDisplayName;
               }
           }
  		
  	}
    public void calculatePoints()
    {
        
        double dbvalue=0,dbBuN=0,dbSyst=0,dbFactor=0;
        int intHr=0,intMelena=0,intSyncop=0,intHepatic=0,intHeartFailHist=0,intTotal=0;
        int intUnit=AppContants.SI_UNIT;
        String strSex="",strResult="";
        try 
        {
            // If any of the three fields is empty, the else branch resets the display instead of
            // scoring.
            if ((!TextUtils.isEmpty(mEdtHemog.getText().toString())) && (!TextUtils.isEmpty(mEdtBUN.getText().toString())) && (!TextUtils.isEmpty(mEdtInitSyst.getText().toString())))
            {
                intUnit= mUnitSwitch.getUnits();
                dbBuN=Double.parseDouble(mEdtBUN.getText().toString());
                dbvalue=Double.parseDouble(mEdtHemog.getText().toString());
                dbSyst=Double.parseDouble(mEdtInitSyst.getText().toString());
               
                // Banding is applied to Converter's output for the current unit, so the thresholds
                // below do not depend on the unit the user typed in.
                dbBuN=Converter.convertUS("bun", dbBuN, intUnit);
                dbvalue=Converter.convertUS("hgb", dbvalue, intUnit);
                dbSyst=Converter.convertUS("sbp", dbSyst, intUnit);
                
               
                // BUN bands give 0, 2, 3, 4 or 6 points; for example, 25 falls in the 22.4–28.0
                // band and scores 3.
                if (dbBuN<18.2 ) dbBuN=0;
                else if (dbBuN>=18.2 && dbBuN<22.4) dbBuN=2;
                else if (dbBuN>=22.4 && dbBuN<28.0) dbBuN=3;
                else if (dbBuN>=28.0 && dbBuN<=70.0) dbBuN=4;
                else if (dbBuN>70.0) dbBuN=6;
                
                // Hemoglobin is banded only when the spinner text is exactly "Female" or "Male";
                // for example, a male value of 12.5 scores 1, and a female value of 12.5 scores 0.
                strSex=mSpnSex.getSelectedItem().toString();
                
                if (strSex.equals("Female")) 
                {
                    if (dbvalue>=12) dbvalue=0;
                    else if (dbvalue<12 && dbvalue>=10) dbvalue=1;
                    else if (dbvalue<10) dbvalue=6;
                }
                if (strSex.equals("Male")) 
                {
                    if (dbvalue>=13) dbvalue=0;
                    else if (dbvalue<13 && dbvalue>=12) dbvalue=1;
                    else if (dbvalue<12 && dbvalue>=10) dbvalue=3;
                    else if (dbvalue<10) dbvalue=6;
                }
                
                // Systolic bands give 0 to 3 points; for example, 95 falls in the 90–100 band and
                // scores 2.
                if (dbSyst>=109) dbSyst=0;
                else if (dbSyst<109 && dbSyst>=100) dbSyst=1;
                else if (dbSyst<100 && dbSyst>=90) dbSyst=2;
                else if (dbSyst<90) dbSyst=3;
                
                // The checkboxes add fixed points: heart rate and melena 1 each, and the other
                // three 2 each.
                if (mChkHeartRate.isChecked()) intHr=1;
                if (mChkMelena.isChecked()) intMelena=1;
                if (mChkRecent.isChecked()) intSyncop=2;
                if (mChkHepatic.isChecked()) intHepatic=2;
                if (mChkHeartFailHist.isChecked()) intHeartFailHist=2;       
                            
                // After banding every term is a whole number, so the int cast keeps the sum
                // exactly; for example, 3 + 1 + 2 + 1 (heart rate) gives 7.
                dbFactor= dbvalue+dbBuN+dbSyst+intHeartFailHist+intHepatic+intSyncop+intMelena+intHr;
                intTotal=(int) dbFactor;
                // Only a total of exactly 0 is reported as low risk, and any positive total is
                // reported as high risk.
                if (intTotal==0) strResult="\n Low Risk GI bleed";
                else if (intTotal >0) strResult="\n High Risk GI bleed.Higher score correlated with higer likelyhood of needing medical intervention";
                mTvScoreResult.setText(String.valueOf(intTotal));
                mTvResult.setText(strResult);
                
            }
            else 
            {
                // Clears the message and shows the zero string whenever an input is missing, so
                // stale results are not left on screen.
                mTvScoreResult.setText(getString(R.string.zero));
                mTvResult.setText("");
            }
            
        }
        catch (Exception e) {
            
            // A parse or lookup failure lands here and leaves the previously shown score and
            // message unchanged.
            e.printStackTrace();
        }
    }
    
    
}
