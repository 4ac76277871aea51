/*
 * Shows a liver score computed from the bilirubin, creatinine and INR fields plus a dialysis
 * checkbox, and writes the rounded score and a banded percentage to two TextViews. The score is
 * recomputed on every edit, checkbox toggle or unit switch change. onCreateView binds all views
 * first, because refrashLabel and calculatePoint read those fields; only then does it read the
 * default unit from Utils and attach the listeners. The star icon toggles a bookmark entry in the
 * "bookmarks" SharedPreferences under mKey, with the value mValueInPref built by getDataFromBundle
 * from the fragment arguments, so getDataFromBundle must run before the preference lookup.
 */
package com.selterel.fragment;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import org.jraf.android.backport.switchwidget.Switch;

public class MELD extends Fragment  {
	private static final String TAG = MELD.class.getSimpleName();
	private CheckBox mChkDialysis;
	Context mCtx;
	EditText bilirubin,creatinine,inr;
	private Switch mUnitSwitch;
	private TextView mTvResult,mTvMonth,mTvBilirubin,mTvCreatinine;
	/**
	 * Tracks the star state: 1 means the bookmark is stored and 2 means it is not, and the click
	 * handler flips between these two values.
	 */
	int rememberID;
	/**
	 * mValueInPref stays null unless both the class_name and display_name arguments are non-empty.
	 */
	private String mKey,mValueInPref, mClassName, mDisplayName;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) { 
		final View view = inflater.inflate(R.layout.medi_frag_meld, container,false);
		mCtx = getActivity();
		// Must run before the bookmark lookup further down, since it fills mKey and mValueInPref.
		getDataFromBundle();
		bilirubin=(EditText)view.findViewById(R.id.meldBilirubin);
		creatinine=(EditText)view.findViewById(R.id.meldCreatinine);
		inr=(EditText)view.findViewById(R.id.meldInr);
		mTvBilirubin = (TextView) view.findViewById(R.id.textView2);
		mTvCreatinine = (TextView) view.findViewById(R.id.textView3);
		mChkDialysis = (CheckBox)view.findViewById(R.id.chk_Dialysis);
		mUnitSwitch = (Switch)view.findViewById(R.id.meldMeasureSpinner);
		mTvMonth = (TextView)view.findViewById(R.id.meld7Day);
		mTvResult = (TextView)view.findViewById(R.id.bmiResult);
		// Labels start in SI units and the score is computed once; every field calculatePoint
		// reads is already bound at this point.
		refrashLabel(AppContants.SI_UNIT);
		mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				try{
					// The isChecked flag is ignored; the unit is read back from the switch so the
					// labels always follow getUnits.
					if(mUnitSwitch.getUnits() == AppContants.US_UNIT){//US
						refrashLabel(AppContants.US_UNIT);
					}else{
						//UK
						refrashLabel(AppContants.SI_UNIT);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		// The saved default unit is applied after the unit listener is attached, and
		// calculatePoint then runs explicitly so the first display reflects that unit.
		int defaultUnit =  Utils.getDefaultUnit(mCtx);
		if(defaultUnit==AppContants.SI_UNIT){//UK
			mUnitSwitch.setUnits(AppContants.SI_UNIT);
		}else{
			mUnitSwitch.setUnits(AppContants.US_UNIT);
		}
		calculatePoint(view);
		/*
		 * Check deialysis Event
		 */
		mChkDialysis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try{
					calculatePoint(view);
				}catch(Exception e){
					e.printStackTrace();	
				}
			}
		});
		bilirubin.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					calculatePoint(view);
				}catch(Exception e){
						e.printStackTrace();
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			
			}
		});
		creatinine.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					calculatePoint(view);
				}catch(Exception e){
						e.printStackTrace();
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			
			}
		});
		inr.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					calculatePoint(view);		
				}catch(Exception e){
						e.printStackTrace();
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			
			}
		});
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
		String star=sp.getString(mKey, ""); 
		final ImageView starimage = (ImageView)view.findViewById(R.id.starBmi);
		// String.equals returns false for a null argument, so without a usable class or display
		// name the star starts in the off state.
		if (star.equals(mValueInPref)){
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID=1;
	    }
	    else{
	    	starimage.setImageResource(R.drawable.btn_star_big_off);
	    	rememberID=2;
	    }
		
		starimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not yet bookmarked: store mValueInPref under mKey with a synchronous commit,
				// switch the icon, set the state to 1 and broadcast the favourite change.
				if (rememberID==2){
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();					
					editor.putString(mKey, mValueInPref);
					editor.commit();	
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID=1;
					Utils.notifyFavoriteModified(mCtx);
				}
				else if (rememberID==1){
					// Already bookmarked: removing the key and returning to state 2 restores the
					// unstarred display.
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					rememberID=2;
					Utils.notifyFavoriteModified(mCtx);
				}
				
				else { 
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
			
		});
		return view;
	}
	/**
	 * Computes only when all three fields are non-empty; otherwise the result resets to 0 with the
	 * lowest band. A parse failure, such as a lone ".", is caught and printed and leaves the
	 * previous output on screen.
	 */
	protected void calculatePoint(View view) {
		try{
			String st1 = bilirubin.getText().toString();
	    	String st2 = creatinine.getText().toString();
	    	String st3 = inr.getText().toString();
	    
	    	int unit = mUnitSwitch.getUnits();
	    	
	    	if(!TextUtils.isEmpty(st1) && !TextUtils.isEmpty(st2)&& !TextUtils.isEmpty(st3)){
	    	
	    	// Each value passes through Converter.convertUS with the switch's current unit before
	    	// the fixed coefficients are applied.
	    	double bili = Converter.convertUS("bili", Double.parseDouble(bilirubin.getText().toString()), unit);
			double cr = Converter.convertUS("cr", Double.parseDouble(creatinine.getText().toString()), unit);
			double inr1 = Converter.convertUS("inr", Double.parseDouble(inr.getText().toString()), unit);
	
			// Clamping every input to at least 1 keeps each logarithm at zero or above, so the
			// score never drops below 10 × 0.643 = 6.43, which rounds to 6.
			if (bili < 1) {
                bili = 1;
			}
			if (cr < 1) {
				cr = 1;
			}
			if (inr1 < 1) {
                inr1 = 1;
			}
			// Dialysis forces creatinine to 4 whatever was entered, and any value above 4 is
			// capped there too. For example, creatinine 5 with bilirubin and INR at 1 gives 10 ×
			// (0.957 × ln 4 + 0.643) ≈ 19.70, shown as 20.
			if (mChkDialysis.isChecked() || cr > 4.0) {
				cr = 4;
			}
	        double meld = 10 * (0.378 * Math.log(bili) + 1.12 * Math.log(inr1)+ 0.957 * Math.log(cr) + 0.643);
			meld = Math.round(meld);
			mTvResult.setText("" + Math.round(meld));
			// Bands are tested on the rounded score, so they match the displayed value.
			if (meld > 39) {
				mTvMonth.setText("71.3%");
			}
			if (meld > 29 && meld < 40) {
				mTvMonth.setText("52.6%");
			}
			// Since meld is a whole number after rounding, the five bands cover every value
			// exactly once; the 19.70 example rounds to 20 and lands in this band rather than the
			// 10–19 one.
			if (meld > 19 && meld < 30) {
				mTvMonth.setText("19.6%");
			}
			if (meld > 9 && meld < 20) {
				mTvMonth.setText("6.0%");
			}
			if (meld < 10) {
				mTvMonth.setText("1.9%");
			}
	    	}else{
	    		mTvResult.setText("0");
	    		mTvMonth.setText("1.9%");
	    	}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Rewrites the bilirubin and creatinine labels for the given unit and then recomputes, so a
	 * unit change never leaves a stale score; errors are only logged.
	 */
	protected void refrashLabel(int imperialUnits) {
		try{
			if(imperialUnits==AppContants.SI_UNIT){//UK
				mTvBilirubin.setText("Bilirubin (\u00b5mol/L)");
				mTvCreatinine.setText("Creatinine (\u00b5mol/L)");
			}else{
				mTvBilirubin.setText("Bilirubin (mg/dL)");
				mTvCreatinine.setText("Creatinine (mg/dL)");
			}
			calculatePoint(null);
		}catch(Exception ex){
			Log.e(TAG, "Error In refrashView()--"+ex.getMessage());
		}
		
	}
	/**
	 * Reads the favourite key, class name and display name from the arguments; with no arguments,
	 * all of them and mValueInPref stay null.
	 */
	private void getDataFromBundle() {
		// Fetch arguments from bundle
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("favorite_key"))
				mKey = bundle.getString("favorite_key");

			if (bundle.containsKey("class_name"))
				mClassName = bundle.getString("class_name");
			
			if (bundle.containsKey("display_name"))
				mDisplayName = bundle.getString("display_name");

			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}
}
