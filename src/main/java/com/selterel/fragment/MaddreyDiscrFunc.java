/*
 * Computes a score from bilirubin, PT and PT control fields with a unit switch, recalculating on
 * every edit, and offers the same star favourite toggle backed by the "bookmarks" preferences.
 * onCreateView binds the views, sets the bilirubin label, registers listeners, then restores the
 * star state. Typing in any field, or changing the switch through refrashLabel, runs
 * calculatePoints. calculatePoints passes each input through Converter.convertUS with the switch's
 * current unit and shows 4.6 × (PT − PT control) + bilirubin. Incomplete input shows the zero
 * string and no message.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class MaddreyDiscrFunc extends Fragment {

	private EditText mEdtBilirubin, mEdtPTControl, mEdtPT;
	private TextView mTvResult, mTvBilirubin, mTvScrResult;
	private Context mCtx;
	private String mKey, mClassName, mDisplayName, mValueInPref;
	/**
	 * 1 means the screen is stored as a favourite and 2 means it is not; the star handler flips it
	 * and updates the preferences to match.
	 */
	private int rememberID;
	private Switch mUnitSwitch;
	private static final String TAG = MaddreyDiscrFunc.class.getSimpleName();
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medi_frag_maddrey_discr_func, container, false);
        
        mCtx = getActivity();
        getDataFromBundle();
        
        InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(((Activity)mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        
        mTvBilirubin = (TextView) view.findViewById(R.id.act_mdf_tv_Bilirubin);
        mTvResult = (TextView) view.findViewById(R.id.act_mdf_tv_Result);
        mTvScrResult = (TextView) view.findViewById(R.id.act_mdf_tv_Scr_Result);
        mEdtPT = (EditText) view.findViewById(R.id.act_mdf_Edt_PT);
        mEdtPTControl = (EditText) view.findViewById(R.id.act_mdf_Edt_PTControl);
        mEdtBilirubin = (EditText) view.findViewById(R.id.act_mdf_Edt_Bili);
        mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);
        // Must follow the switch lookup: refrashLabel ends in calculatePoints, which reads
        // mUnitSwitch. With the fields still empty, this call sets the result to the zero string.
        refrashLabel(AppContants.SI_UNIT);

        registerEvent();
        
        // The star is filled only when the value stored under mKey equals "className,displayName";
        // a missing entry reads as "" and leaves it unfilled.
        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
        String star = sp.getString(mKey, "");
        final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
        if (star.equals(mValueInPref)) {
            starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
            rememberID = 1;
        } else {
            starimage.setImageResource(R.drawable.btn_star_big_off);
            rememberID = 2;
        }
        starimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not yet saved: commit mValueInPref under mKey synchronously, fill the star, then
                // report the change through Utils.
                if (rememberID == 2) {
                    SharedPreferences sp = MaddreyDiscrFunc.this.getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(mKey, mValueInPref);
                    editor.commit();
                    starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
                    Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
                    rememberID = 1;
                    Utils.notifyFavoriteModified(mCtx);
                } else if (rememberID == 1) {
                    SharedPreferences sp = MaddreyDiscrFunc.this.getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove(mKey);
                    editor.commit();
                    starimage.setImageResource(R.drawable.btn_star_big_off);
                    Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
                    rememberID = 2;
                    Utils.notifyFavoriteModified(mCtx);
                } else {
                    Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
                }
            }
        });
        return view;
        

    }
	
	private void registerEvent() {
		try{
			// Each field gets its own watcher instance; all of them only rerun calculatePoints.
			mEdtBilirubin.addTextChangedListener(new MaddreyDiscrFuncTextWatcher());
			mEdtPT.addTextChangedListener(new MaddreyDiscrFuncTextWatcher());
			mEdtPTControl.addTextChangedListener(new MaddreyDiscrFuncTextWatcher());
			
			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					try {
						// The unit comes from the switch's getUnits, not from isChecked; it picks
						// the label, and refrashLabel then rescores.
						if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
							refrashLabel(AppContants.US_UNIT);
						} else {
							refrashLabel(AppContants.SI_UNIT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			
			// The default unit is applied after the change listener is attached.
			int defaultUnit = Utils.getDefaultUnit(mCtx);
			if (defaultUnit == AppContants.SI_UNIT) {
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			} else {
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Only the label text depends on the unit here; numeric conversion happens in calculatePoints
	 * through the switch's current unit.
	 */
	protected void refrashLabel(int unit) {
		try {
			if (unit == AppContants.SI_UNIT) {
				mTvBilirubin.setText("Bilirubin (µmol/L)");
			} else {
				mTvBilirubin.setText("Bilirubin (mg/dL)");
			}
			calculatePoints();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Each key is optional. mValueInPref is set only when both class_name and display_name are
	 * non-empty, joined by a comma; otherwise it stays null.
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
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = new StringBuilder(mClassName).append(",")
						.append(mDisplayName).toString();
			}
		}

	}

	public void calculatePoints(){
		try{
			// TextUtils.isEmpty only rejects empty text. A value that fails to parse, such as ".",
			// throws NumberFormatException, and the catch leaves the previous display.
			if (!TextUtils.isEmpty(mEdtBilirubin.getText().toString()) && !TextUtils.isEmpty(mEdtPT.getText().toString())
					&& !TextUtils.isEmpty(mEdtPTControl.getText().toString())) {
				
				int status = mUnitSwitch.getUnits();
				// The message is fixed and shown for any result; it is not compared against 32.
				String msg = "> 32 points indicated poor prognosis and patient may benefit from glucocorticoid therapy";
				
				double pt = Converter.convertUS("pt", Double.parseDouble(mEdtPT.getText().toString()), status);
				double ptControl = Converter.convertUS("pt_ctrl", Double.parseDouble(mEdtPTControl.getText().toString()), status);
				double bili = Converter.convertUS("bili", Double.parseDouble(mEdtBilirubin.getText().toString()), status);
				
				// Example: PT 20, control 12 and bilirubin 3.456 after conversion give 4.6 × 8 +
				// 3.456 = 40.256, shown as "40.26". The "##.##" format keeps every integer digit
				// and drops trailing zeros, so 41.80 shows "41.8". A PT below control can make the
				// result negative.
				double v = (4.6 * (pt - ptControl)) + bili;
				mTvScrResult.setText(new DecimalFormat("##.##").format(v));
				mTvResult.setText(msg);
				
			}else{
				// When any field is empty, the score resets to the zero string and the message is
				// cleared.
				mTvScrResult.setText(getString(R.string.zero));
				mTvResult.setText("");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only onTextChanged acts, so every keystroke or deletion in any of the three fields
	 * recomputes the score.
	 */
	public class MaddreyDiscrFuncTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable edt) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {	
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try{
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
