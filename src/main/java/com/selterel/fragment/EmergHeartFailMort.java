/*
 * Scores 7-day mortality risk from emergency heart-failure inputs: five numeric fields, four
 * checkboxes and a potassium-range spinner feed calculatePoints, which sums weighted terms into a
 * score and maps it to one of five risk bands. onCreateView binds the views and runs refrashLabel
 * once with SI units so the label and results start in a known state. registerEvent then attaches
 * listeners so that any edit, click, spinner pick or unit toggle recomputes. The unit is read from
 * the switch at every calculation rather than cached. A star icon toggles a bookmark in the
 * "bookmarks" preferences, with rememberID tracking whether this screen is saved.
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
import android.widget.ArrayAdapter;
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

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class EmergHeartFailMort extends Fragment {

	private static final String TAG = EmergHeartFailMort.class.getSimpleName();
	private Context mCtx;
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	/**
	 * Bookmark value in the form "className,displayName"; it stays null unless both names arrive
	 * non-empty in the arguments.
	 */
	private String mValueInPref;
	/**
	 * 1 means this screen is bookmarked and 2 means it is not; the star click handler branches on
	 * exactly these two values.
	 */
	private int rememberID;
	
	private EditText mEdtAge;
	private EditText mEdtSystolicBP;
	private EditText mEdtPulse;
	private EditText mEdtO2Sat;
	private EditText mEdtCreatinine;
	
	private CheckBox mChkTranspEMS;
	private CheckBox mChkTroponPosi;
	private CheckBox mChkActCancer;
	private CheckBox mChkOnOutMeto;
		
	private TextView mTvScore;
	private TextView mTvPercent;
	private TextView mTvCreatinine;
	
	private Spinner mSpnPotassium;
	/**
	 * calculatePoints matches these labels by exact text, so editing one here without changing
	 * that method leaves the potassium term at 0.
	 */
	String[] mArrStrPotassium = { "4-4.5", ">= 4.6", "<= 3.9" };
	
	private Switch mUnitSwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_emerg_heart_fail_mort,
				container, false);
		mCtx = getActivity();
		// Must run before the bookmark lookup below, which reads mKey and mValueInPref.
		getDataFromBundle();
		
		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow()
				.getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		mEdtAge = (EditText) view.findViewById(R.id.act_ehfm_edt_Age);
		mEdtSystolicBP = (EditText) view.findViewById(R.id.act_ehfm_edt_SystolicBP);
		mEdtPulse = (EditText) view.findViewById(R.id.act_ehfm_edt_pulse);
		mEdtO2Sat = (EditText) view.findViewById(R.id.act_ehfm_edt_O2Sat);
		mEdtCreatinine = (EditText) view.findViewById(R.id.act_ehfm_edt_Creatinine);
		
		mChkTranspEMS = (CheckBox) view.findViewById(R.id.act_ehfm_chk_TranspEMS);
		mChkTroponPosi = (CheckBox) view.findViewById(R.id.act_ehfm_chk_TroponPosi);
		mChkActCancer = (CheckBox) view.findViewById(R.id.act_ehfm_chk_ActCancer);
		mChkOnOutMeto = (CheckBox) view.findViewById(R.id.act_ehfm_chk_OnOutMeto);
		
		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);
		mSpnPotassium = (Spinner) view.findViewById(R.id.act_ehfm_spn_Potassium);
		mTvScore = (TextView) view.findViewById(R.id.act_ehfm_tv_scr_Result);
		mTvPercent = (TextView) view.findViewById(R.id.act_ehfm_tv_percent);
		mTvCreatinine = (TextView) view.findViewById(R.id.act_ehfm_tv_Creatinine);

		ArrayAdapter<String> adpPotassium = new ArrayAdapter<String>(
				mCtx, android.R.layout.simple_spinner_item, mArrStrPotassium);
		adpPotassium
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpnPotassium.setAdapter(adpPotassium);

		// Runs before registerEvent, so this first calculation sees empty fields and shows the
		// zero result.
		refrashLabel(AppContants.SI_UNIT);
		registerEvent();

		// bookmarks
		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// The star starts on only when the stored value matches this screen's class and display
		// name exactly.
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}
		starimage.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext()
							.getSharedPreferences("bookmarks",
									0);
					SharedPreferences.Editor editor = sp.edit();
					// commit writes synchronously before the icon and rememberID change, so the
					// stored bookmark and the star agree afterwards.
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx,
							"Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;
					
					// Notify the favorite list modified
                    Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity()
							.getApplicationContext()
							.getSharedPreferences("bookmarks",
									0);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx,
							"Removed from Favourites", Toast.LENGTH_LONG)
							.show();
					rememberID = 2;
					
					// Notify the favorite list modified
                    Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		return view;
	}
	/**
	 * Attaches recompute listeners to every input, then applies the app's default unit to the
	 * switch. All of this sits in one try, so an exception stops every later listener from being
	 * attached.
	 */
	private void registerEvent() {
		try {

			mEdtAge
					.addTextChangedListener(new EmergHeartFailMortTextWatcher());
			mEdtCreatinine
			.addTextChangedListener(new EmergHeartFailMortTextWatcher());
			mEdtO2Sat
			.addTextChangedListener(new EmergHeartFailMortTextWatcher());
			mEdtPulse
			.addTextChangedListener(new EmergHeartFailMortTextWatcher());
			mEdtSystolicBP
			.addTextChangedListener(new EmergHeartFailMortTextWatcher());
			
			mChkActCancer.setOnClickListener(new EmergHeartFailMortCheckChange());
			mChkOnOutMeto.setOnClickListener(new EmergHeartFailMortCheckChange());
			mChkTranspEMS.setOnClickListener(new EmergHeartFailMortCheckChange());
			mChkTroponPosi.setOnClickListener(new EmergHeartFailMortCheckChange());
			
			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Reads the unit from the switch rather than from isChecked; refrashLabel then
					// also recomputes the score.
					if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
						refrashLabel(AppContants.US_UNIT);
					} else {
						refrashLabel(AppContants.SI_UNIT);
					}
				}

			});
			// Get default unit
			int defaultUnit = Utils.getDefaultUnit(mCtx);
			if (defaultUnit == AppContants.SI_UNIT) {
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			} else {
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}
			
			mSpnPotassium.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> dropdown, View view,
						int i, long l) {
					try {
						calculatePoints();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> dropdown) {
				}

			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sets the creatinine label for the given unit, then always recomputes, even if setting the
	 * label threw.
	 */
	protected void refrashLabel (int unit) { 
		try {
			if (unit == AppContants.SI_UNIT) {
				mTvCreatinine.setText("Creatinine (\265mol/L)");
			} else {
				mTvCreatinine.setText("Creatinine (mg/dL)");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		calculatePoints();
	}
	private void getDataFromBundle () {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey ("favorite_key")) {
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
				// This comma-joined pair is what the star compares against and writes to the
				// bookmarks preferences.
				mValueInPref = mClassName + "," + mDisplayName;
			}
			
		}
	}
	
	/**
	 * Builds the score from the current inputs and unit setting and writes the score and risk band
	 * to the two result views. Any exception is logged, and the views keep their previous text.
	 */
	private void calculatePoints() {
		try {
			String msg = "";
			String riskPercent ="";
			double pot = 0;
			int ems = 0;
			int trop = 0;
			int cancer = 0;
			int metolazone = 0;
			int status = mUnitSwitch.getUnits();
			// All five numeric fields must be non-empty; otherwise the else branch resets the
			// score to the zero string and clears the risk text.
			if (!TextUtils.isEmpty(mEdtAge.getText().toString())
					&& !TextUtils.isEmpty(mEdtCreatinine.getText().toString())
					&& !TextUtils.isEmpty(mEdtO2Sat.getText().toString())
					&& !TextUtils.isEmpty(mEdtPulse.getText().toString())
					&& !TextUtils.isEmpty(mEdtSystolicBP.getText().toString())) {
				// Each raw value passes through Converter.convertUS with the current unit, and the
				// formula uses the converted numbers. Text that does not parse, such as a lone
				// ".", throws here and is only logged.
				double sat = Converter.convertUS("sat", Double.parseDouble(mEdtO2Sat.getText().toString()), status);
				double hr = Converter.convertUS("hr", Double.parseDouble(mEdtPulse.getText().toString()), status);
				double age = Converter.convertUS("age", Double.parseDouble(mEdtAge.getText().toString()), status);
				double cr = Converter.convertUS("cr", Double.parseDouble(mEdtCreatinine.getText().toString()), status);
				double sbp = Converter.convertUS("sbp", Double.parseDouble(mEdtSystolicBP.getText().toString()), status);
				
				// Clamps: systolic BP is capped at 160, pulse is held within 80 to 120, and
				// saturation is capped at 92. For example, a saturation of 98 is scored as 92 and
				// contributes -184.
				if (sbp > 160) {
					sbp = 160;
				}
				if (hr < 80) {
					hr = 80;
				}
				if (hr > 120) {
					hr = 120;
				}
				if (sat > 92) {
					sat = 92;
				}
				// The potassium range adds 0, 30 or 5 points.
				String strPot = mSpnPotassium.getSelectedItem().toString();
                if (strPot.equals("4-4.5")) {
                    pot = 0;
                } else if (strPot.equals(">= 4.6")) {
                    pot = 30;
                } else if (strPot.equals("<= 3.9")) {
                    pot = 5;
                }
                // Each checked box adds a fixed number of points: 60 for EMS transport, troponin
                // and metolazone, and 45 for cancer.
                if (mChkTranspEMS.isChecked()) {
                    ems = 60;
                }
                if (mChkTroponPosi.isChecked()) {
                    trop = 60;
                }
                if (mChkActCancer.isChecked()) {
                    cancer = 45;
                }
                if (mChkOnOutMeto.isChecked()) {
                    metolazone = 60;
                }
                    // Worked example with converted age 70, SBP 130, pulse 100, saturation 92,
                    // creatinine 1.0, potassium 4-4.5 and no boxes checked: 140 - 130 + 100 - 184
                    // + 20 + 0 + 12 = -42, which is in the lowest band.
                    double score = (age * 2 ) + ems + (-1 * sbp) + hr + (-2 * sat) + (20* cr)+ pot + trop + cancer + metolazone + 12;
                
                // The bands share their boundaries, so every non-NaN score lands in exactly one:
                // at most -15.9, below 18.0, below 56.6, below 89.4, and 89.4 or more.
                if(score <= -15.9) {
                	msg = "Lowest Risk of 7-day mortality.";
                	riskPercent = "0.3%";
                }
                  if(score > -15.9 && score < 18.0) {
                   msg = "Low Risk of 7-day mortality.";
                   riskPercent = "0.7%";
                }
                  if(score >= 18.0 && score < 56.6) {
                   msg = "Intermediate Risk of 7-day mortality.";
                   riskPercent = "2%";
                } 
                  if(score >= 56.6 && score < 89.4) {
                   msg = "High Risk of 7-day mortality.";
                   riskPercent = "3.5%";
                }  
                  if(score >= 89.4) {
                   msg = "Highest Risk of 7-day mortality.";
                   riskPercent = "8.2%";
                }  
                mTvPercent.setText(riskPercent +" "+msg);
			
				// "##.##" keeps at most two decimals and drops trailing zeros, so -42.0 shows as
				// -42.
				mTvScore
						.setText(new DecimalFormat ("##.##").format(score));
			
			} else {
				mTvScore.setText(getString(R.string.zero));
				mTvPercent.setText("");
			}
		} catch (Exception e) {
			Log.e (TAG, "Error In calculatePoints()--" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Recomputes on each click; one instance is attached to each of the four checkboxes.
	 */
	class EmergHeartFailMortCheckChange implements
			android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Recomputes on every text change in the five numeric fields; the before and after hooks are
	 * left empty.
	 */
	public class EmergHeartFailMortTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
