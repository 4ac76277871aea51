/*
 * Estimates a 10-year CHD risk percentage from age, total and HDL cholesterol, systolic pressure,
 * sex, smoking and blood-pressure treatment, and recomputes on every input change. onCreateView
 * binds the views, reads the favourite key from the arguments, sets the unit captions and wires
 * the listeners. The text watchers, both check boxes, the spinner and the unit switch all call
 * calculatePoints, which reads the widgets afresh each time. It converts each input through
 * Converter by the switch's unit, builds a sex-specific sum of weighted logarithms, turns it into
 * a percentage and withholds the figure for ages outside 30 to 79. The star icon toggles this
 * screen's entry in the "bookmarks" preferences, tracked by rememberID.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class FraminghamRisk extends Fragment{
	
	Context mCtx;
	private TextView mTvChol, mTvHDL, mTvResult, mTvAlert,
	mTvResultLable;

	private TextView risk, score;

	private EditText mEdtAge, mEdtChol, mEdtHDL, mEdtSystolic;

	private CheckBox mChkMedicines, mChkSmoker;

	private Switch mUnitSwitch;

	private Spinner mSpnSex;
	private String mKey, mClassName, mDisplayName, mValueInPref;
	private static final String TAG = FraminghamRisk.class.getSimpleName();
	/**
	 * 1 while the favourite is stored and the star is lit, 2 while it is not; the star click
	 * handler switches between them.
	 */
	int rememberID;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_framingham_risk, container, false);
		mCtx = getActivity();
		getDataFromBundle();
		
		mEdtAge = (EditText) view.findViewById(R.id.act_fr_edt_Age);
		mEdtChol = (EditText) view.findViewById(R.id.act_fr_edt_Cholesterol);
		mEdtHDL = (EditText) view.findViewById(R.id.act_fr_edt_HDL);
		mEdtSystolic = (EditText) view
				.findViewById(R.id.act_fr_edt_SBP);

		mTvChol = (TextView) view.findViewById(R.id.act_fr_tv_Cholesterol);
		mTvHDL = (TextView) view.findViewById(R.id.act_fr_tv_HDL);
		mTvResult = (TextView) view.findViewById(R.id.act_fr_tv_Result);
		mTvResultLable = (TextView) view
				.findViewById(R.id.act_fr_tv_10Year);
		mTvAlert = (TextView) view.findViewById(R.id.act_fr_tv_alert);

		mChkMedicines = (CheckBox) view
				.findViewById(R.id.act_fr_chk_Medicines);
		mChkSmoker = (CheckBox) view.findViewById(R.id.act_fr_chk_Smoker);

		mSpnSex = (Spinner) view.findViewById(R.id.act_fr_spn_Sex);

		mUnitSwitch = (Switch)view.findViewById(R.id.act_spn_Units);

		// Set before any listener is attached; calculatePoints exits at once here because all four
		// fields are still empty.
		refreshLabel(AppContants.SI_UNIT);
		registerEvent();
		
		// for favorite
				SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
						"bookmarks", 0);
				String star = sp.getString(mKey, "");
				final ImageView starimage = (ImageView)view.findViewById(R.id.starHem);
				// A missing key reads as "", so the star starts lit only when the stored value
				// equals this screen's "className,displayName" pair.
				if(star.equals(mValueInPref)){
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					rememberID = 1;
				}else{
					starimage.setImageResource(R.drawable.btn_star_big_off);
					rememberID = 2;	
				}
				starimage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(rememberID == 2)
						{
							SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
									"bookmarks", 0);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString(mKey, mValueInPref);
							// commit writes synchronously, so the entry is stored before
							// notifyFavoriteModified runs.
							editor.commit();
							starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
							Toast.makeText(mCtx,"Saved as Favourite",Toast.LENGTH_LONG).show();
							rememberID = 1;
							Utils.notifyFavoriteModified(mCtx);
						}else if(rememberID == 1){
							SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
									"bookmarks", 0);
							SharedPreferences.Editor editor = sp.edit();
							editor.remove(mKey);
							editor.commit();
							starimage.setImageResource(R.drawable.btn_star_big_off);
							Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
							rememberID = 2;
							Utils.notifyFavoriteModified(mCtx);
						}else{
							Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
						}
					}
				});
		return view;
	}
	
	/**
	 * Wires the unit switch, spinner, four text fields and two check boxes so that any change
	 * recomputes the risk, and moves the switch to the unit from settings; an exception part-way
	 * is printed and leaves the later listeners unset.
	 */
	private void registerEvent() {
		try {
			// adding unit change listener
			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// 1 = US units (mg/dL), 0 = SI units (mmol/L)
					if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
						refreshLabel(AppContants.US_UNIT);
					} else {
						refreshLabel(AppContants.SI_UNIT);
					}
				}
			});

			//setting the settings value for the unit button
			int defaultUnit = Utils.getDefaultUnit(mCtx);
			// Any stored default other than SI takes the US branch.
			if(defaultUnit==AppContants.SI_UNIT){
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			}else{
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}

			mSpnSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						calculatePoints();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {		
				}
			});
			mEdtAge.addTextChangedListener(new FraminghamRiskTextWatcher());

			mEdtChol.addTextChangedListener(new FraminghamRiskTextWatcher());

			mEdtHDL.addTextChangedListener(new FraminghamRiskTextWatcher());

			mEdtSystolic.addTextChangedListener(new FraminghamRiskTextWatcher());

			mChkMedicines.setOnCheckedChangeListener(new FraminghamRiskCheckChange());

			mChkSmoker.setOnCheckedChangeListener(new FraminghamRiskCheckChange());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the two cholesterol captions change with the unit; calculatePoints then reruns because
	 * Converter reads the switch's unit to interpret the entered numbers.
	 */
	private void refreshLabel(int unit) {
		try {
			if (unit == AppContants.SI_UNIT) {
				mTvChol.setText("Total Cholesterol (mmol/L)");
				mTvHDL.setText("HDL Cholesterol (mmol/L)");
			} else {
				mTvChol.setText("Total Cholesterol (mg/dL)");
				mTvHDL.setText("HDL Cholesterol (mg/dL)");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		calculatePoints();
	}

	private void getDataFromBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("favorite_key")) {
				mKey = bundle
						.getString("favorite_key");
			}
			if (bundle.containsKey("class_name")) {
				mClassName = bundle
						.getString("class_name");
			}
			if (bundle.containsKey("display_name")) {
				mDisplayName = bundle
						.getString("display_name");
			}
			// mValueInPref stays null unless both parts are non-empty, and then the star can never
			// start lit.
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	class FraminghamRiskTextWatcher implements TextWatcher{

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
	/**
	 * Both check boxes share this listener; a tick or untick reruns the whole calculation, which
	 * reads isChecked directly.
	 */
	class FraminghamRiskCheckChange implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			try {
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void calculatePoints() {
		double lnage, lncholesterol, lnhdl,
		lnsbp, smoker = 0, bp_treated = 0, age, cholesterol, hdl,
		sbp,e = 2.718281828, lnagetotal, lnagesmoker,lnageage,sum,esum,power;
		double baselineriskpercent=0;

		// All four fields must hold text, and until then the previous result and alert remain; a
		// value that fails to parse throws inside the try and also leaves them unchanged.
		if(!TextUtils.isEmpty(mEdtAge.getText().toString()) &&
				!TextUtils.isEmpty(mEdtChol.getText().toString()) &&
				!TextUtils.isEmpty(mEdtHDL.getText().toString()) && 
				!TextUtils.isEmpty(mEdtSystolic.getText().toString())){
			try {
				int status = mUnitSwitch.getUnits();
				String strSex = mSpnSex.getSelectedItem().toString();

				// Every input passes through Converter with the switch state, so the formula below
				// sees values converted according to the chosen unit.
				age = Converter.convertUS(
						"age", Double.parseDouble(mEdtAge
								.getText().toString()), status);
				cholesterol = Converter.convertUS("chol_total",
						Double.parseDouble(mEdtChol.getText().toString()),status);
				hdl = Converter.convertUS("chol_hdl",
						Double.parseDouble(mEdtHDL.getText().toString()),status);
				sbp = Converter.convertUS("sbp",
						Double.parseDouble(mEdtSystolic.getText().toString()),status);

				// smoker and bp_treated start as 0/1 flags and are later overwritten in the sex
				// branch with that branch's coefficient or 0.
				if (!mChkSmoker.isChecked()) {
					smoker = 0;
				}
				if (mChkSmoker.isChecked()) {
					smoker = 1;
				}
				if (!mChkMedicines.isChecked()) {
					bp_treated = 0;
				}
				if (mChkMedicines.isChecked()) {
					bp_treated = 1;
				}
				lnage = Math.log(age);
				lncholesterol = Math.log(cholesterol);
				lnhdl = Math.log(hdl);
				lnsbp = Math.log(sbp);

				// sum the product of some variables
				lnagetotal = lnage * lncholesterol;
				// These products use the unscaled logs, so they must be formed before the sex
				// branches multiply lnage by its coefficient; forming them later would multiply
				// the already scaled value.
				lnageage = lnage * lnage;



				// segregate scoring for males vs females
				if (strSex.equals("Male")) {
					// set the age factor for use with age limit switches
					double age_factor=0;		

					// define max age
					double age_max = 70;

					// For smokers the age-smoking term uses ln(age), capped at ln(70): age 75 uses
					// about 4.248 instead of 4.317; for non-smokers both the smoking term and this
					// age term are 0.
					if (smoker == 1) {
						smoker = 12.0963;
						age_factor = lnage;

						if (age > age_max) {
							age_factor = Math.log(age_max);
						}
					}
					else {
						smoker = 0;
						age_factor = 0;
					}

					lnage = 52.00953 * lnage;
					lncholesterol = lncholesterol * 20.01406;
					lnhdl = -0.90596 * lnhdl;
					lnsbp = 1.30578 * lnsbp;

					if (bp_treated == 1) {
						bp_treated = 0.24155;		
					}
					else {
						bp_treated = 0;		
					}

					lnagetotal = lnagetotal * -4.60504;
					lnagesmoker = age_factor * -2.84367;
					lnageage = lnageage * -2.93322;

					sum = lnage + lncholesterol + lnhdl + lnsbp + smoker + bp_treated + lnagetotal + lnagesmoker + lnageage;
					sum = sum - 172.299867;
					// The nine weighted terms are added and shifted by a fixed constant, and the
					// risk is 100 * (1 - 0.9402^exp(sum)); a shifted sum of 0 gives exp = 1 and a
					// risk of 5.98 %.
					esum = Math.pow(e,sum);
					power = Math.pow(.9402,esum);
					baselineriskpercent = 100 * (1-power);

				}





				// Mirrors the male branch with its own coefficients, an age cap of 78 for the
				// smoking term, no age-squared term and base 0.98767; a sex string matching
				// neither branch leaves the risk at 0.
				if (strSex.equals("Female")) {
					// set the age factor for use with age limit switches
					double age_factor = 0;

					// define max age
					double age_max = 78;

					if (smoker == 1) {
						smoker = 13.07543;
						age_factor = lnage;

						if (age > age_max) {
							age_factor = Math.log(age_max);
						}
					}
					else {
						smoker = 0;
						age_factor = 0;
					}

					lnage = 31.76399 * lnage;
					lncholesterol = lncholesterol * 22.4652;
					lnhdl = -1.18773 * lnhdl;
					lnsbp = 2.55291 * lnsbp;

					if (bp_treated == 1) {
						bp_treated = 0.42025;
					}
					else {
						bp_treated = 0;
					}

					lnagetotal = lnagetotal * -5.060998;
					lnagesmoker = age_factor * -2.996945;
					lnageage = 0; // not used for females


					sum = lnage + lncholesterol + lnhdl + lnsbp + smoker + bp_treated + lnagetotal + lnagesmoker + lnageage;
					sum = sum - 146.5932588;
					esum = Math.pow(e,sum);
					// With a shifted sum of 0 the risk is 100 * (1 - 0.98767) = 1.233, shown as
					// 1.23 %.
					power = Math.pow(.98767,esum);

					// calculate the % risk
					baselineriskpercent = 100 * (1-power);
					// end female
				}

				// test for range of age
				if (age < 30 || age > 79)
				{
					// not safe to calculate
					mTvAlert.setTextColor(Color.RED);
					// The formula has already run for every age; this check only decides whether
					// its value is shown, so an age of 29 or 80 shows 0 and a red warning.
					mTvAlert.setText("This data only works for ages 30-79.");
					mTvResult.setText("0");
				}
				else {
					mTvResultLable.setText("10 Year CHD Risk");
					// Clearing the alert stops a warning from an earlier out-of-range age from
					// lingering once the age is valid.
					mTvAlert.setText("");
					// report a calculation
					DecimalFormat number = new DecimalFormat("##.##");
					// The pattern "##.##" keeps at most two decimals and drops trailing zeros, so
					// 7.50 shows as "7.5 %".
					mTvResult.setText(number.format(baselineriskpercent) + " %");
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
}
