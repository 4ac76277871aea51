/*
 * Adds fixed points for each of eighteen checkboxes, adds the entered age, subtracts points for a
 * Female selection, and writes the resulting risk class text into a result view. Every input
 * listener calls calculatePsiPortScore, which reads the current state of every widget each time,
 * so no running total is kept between calls. The unit switch only swaps the labels of four
 * checkboxes and recalculates; the points never depend on the unit. Fragment arguments supply a
 * bookmark key and value, and they must be read before the views are built because the star icon's
 * starting state compares the stored bookmark against them.
 */
package com.selterel.fragment;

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
import com.selterel.utils.Utils;

import org.jraf.android.backport.switchwidget.Switch;

public class PsiPortScore extends Fragment {

	private static final String TAG = PsiPortScore.class.getSimpleName();

	/**
	 * Host activity, taken in onCreateView before initComponents, which needs it for the adapter,
	 * the preferences and the toasts.
	 */
	private Context mCtx;

	/**
	 * Key under which this screen's bookmark is stored in the bookmarks preferences; stays null if
	 * the arguments lack favorite_key.
	 */
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	/**
	 * Bookmark value in the form class_name,display_name; stays null unless both parts are
	 * non-empty, and then the star can never start as on, because a stored string never equals
	 * null.
	 */
	private String mValueInPref;
	
	private TextView mResult;

	private CheckBoxClickListener mCheckBoxClickListener;

	private CheckBox mNursingHomeChk, mHearFailureChk, mCerebrovascularDiseaseChk, mRenalDiseaseChk, mHearRateChk,
			mGlucoseChk, mHematrocitChk, mPartialOxygenChk, mXRayChk, mTemperatureChk, mLiverDiseaseChk,
			mAlteredDiseaseChk, mRespiratoryRateChk, mSystolicBpChk, mBunChk, mSodiumChk, mNeoplasticChk, mBloodPhChk;

	private Spinner mGenderSpinner;
	/**
	 * mUnitInUse only chooses checkbox labels in refreshViews. mGender is 0 for a Female selection
	 * and 1 otherwise; until the spinner listener first runs it keeps the int default 0, so the
	 * score takes the 10-point female deduction.
	 */
	private int mUnitInUse, mGender;
	private Switch mUnitSwitch;

	private EditText mAgeEdt;

	private ImageView mStarImage;
	/**
	 * Star state: 1 means bookmarked, 2 means not; each tap flips it so the next tap takes the
	 * other branch.
	 */
	private int rememberID;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.medi_frag_psi_port_score, container, false);
		mCtx = getActivity();

		// Must run before initComponents, which reads mKey and mValueInPref to set the star.
		getDataFromBundle();
		initComponents(view);

		return view;
	}

	private void initComponents(View view) {

		mResult = (TextView) view.findViewById(R.id.psi_port_result);
		mCheckBoxClickListener = new CheckBoxClickListener();
		mNursingHomeChk = (CheckBox) view.findViewById(R.id.psi_port_nursing_home_chk);
		mHearFailureChk = (CheckBox) view.findViewById(R.id.psi_port_heart_failure_chk);
		mCerebrovascularDiseaseChk = (CheckBox) view.findViewById(R.id.psi_port_cerebrovascular_disease_chk);
		mRenalDiseaseChk = (CheckBox) view.findViewById(R.id.psi_port_renal_disease_chk);
		mHearRateChk = (CheckBox) view.findViewById(R.id.psi_port_heart_rate_chk);
		mGlucoseChk = (CheckBox) view.findViewById(R.id.psi_port_glucose_chk);
		mHematrocitChk = (CheckBox) view.findViewById(R.id.psi_port_hematocrit_chk);
		mPartialOxygenChk = (CheckBox) view.findViewById(R.id.psi_port_partial_oxygen_chk);
		mXRayChk = (CheckBox) view.findViewById(R.id.psi_port_xray_chk);
		mTemperatureChk = (CheckBox) view.findViewById(R.id.psi_port_temperature_chk);
		mLiverDiseaseChk = (CheckBox) view.findViewById(R.id.psi_port_liver_disease_chk);
		mAlteredDiseaseChk = (CheckBox) view.findViewById(R.id.psi_port_altered_mental_chk);
		mRespiratoryRateChk = (CheckBox) view.findViewById(R.id.psi_port_respiratory_rate_chk);
		mSystolicBpChk = (CheckBox) view.findViewById(R.id.psi_port_systolic_bp_chk);
		mBunChk = (CheckBox) view.findViewById(R.id.psi_port_bun_chk);
		mSodiumChk = (CheckBox) view.findViewById(R.id.psi_port_sodium_chk);
		mNeoplasticChk = (CheckBox) view.findViewById(R.id.psi_port_neoplastic_disease_chk);
		mBloodPhChk = (CheckBox) view.findViewById(R.id.psi_port_blood_ph_chk);

		// All boxes share one listener that only recomputes; each box's state is read in
		// calculatePsiPortScore, so a new box must be added there to count.
		mNursingHomeChk.setOnClickListener(mCheckBoxClickListener);
		mHearFailureChk.setOnClickListener(mCheckBoxClickListener);
		mCerebrovascularDiseaseChk.setOnClickListener(mCheckBoxClickListener);
		mRenalDiseaseChk.setOnClickListener(mCheckBoxClickListener);
		mHearRateChk.setOnClickListener(mCheckBoxClickListener);
		mGlucoseChk.setOnClickListener(mCheckBoxClickListener);
		mHematrocitChk.setOnClickListener(mCheckBoxClickListener);
		mPartialOxygenChk.setOnClickListener(mCheckBoxClickListener);
		mXRayChk.setOnClickListener(mCheckBoxClickListener);
		mTemperatureChk.setOnClickListener(mCheckBoxClickListener);
		mLiverDiseaseChk.setOnClickListener(mCheckBoxClickListener);
		mAlteredDiseaseChk.setOnClickListener(mCheckBoxClickListener);
		mRespiratoryRateChk.setOnClickListener(mCheckBoxClickListener);
		mSystolicBpChk.setOnClickListener(mCheckBoxClickListener);
		mBunChk.setOnClickListener(mCheckBoxClickListener);
		mSodiumChk.setOnClickListener(mCheckBoxClickListener);
		mNeoplasticChk.setOnClickListener(mCheckBoxClickListener);
		mBloodPhChk.setOnClickListener(mCheckBoxClickListener);

		mAgeEdt = (EditText) view.findViewById(R.id.psi_port_age_edt);

		// Recomputes on every edit, including one that empties the field, after which the score
		// falls back to points without age.
		mAgeEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				calculatePsiPortScore();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mUnitSwitch = (Switch) view.findViewById(R.id.psi_port_units_spinner);
		mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {

					// The switch's own unit value decides the unit, not the isChecked flag passed
					// in.
					if (mUnitSwitch.getUnits() == AppContants.US_UNIT)
						mUnitInUse = AppContants.US_UNIT;
					else
						mUnitInUse = AppContants.SI_UNIT;

					refreshViews();
					
					calculatePsiPortScore();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Applied after the switch listener and the age field are set up, so a calculation reached
		// from this change finds every view it reads.
		int defaultUnit = Utils.getDefaultUnit(mCtx);
		if (defaultUnit == AppContants.SI_UNIT) {
			mUnitSwitch.setUnits(AppContants.SI_UNIT);
		} else {
			mUnitSwitch.setUnits(AppContants.US_UNIT);
		}

		mGenderSpinner = (Spinner) view.findViewById(R.id.psi_port_gender_spinner);

		ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(mCtx, R.array.genders,
				android.R.layout.simple_spinner_item);
		genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mGenderSpinner.setAdapter(genderAdapter);
		mGenderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Compares the displayed item text, so any genders entry not spelled Female, in
				// any letter case, sets 1.
				if (mGenderSpinner.getSelectedItem().toString().equalsIgnoreCase("Female"))
					mGender = 0;
				else
					mGender = 1;

				calculatePsiPortScore();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		//Favorite star
		mStarImage = (ImageView) view.findViewById(R.id.starBmi);

		// Mode 0 opens the file as private to the app; a stored value equal to mValueInPref marks
		// this screen as bookmarked.
		SharedPreferences sp = mCtx.getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");
		if (star.equals(mValueInPref)) {
			mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			mStarImage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}
		
		mStarImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Saving writes mValueInPref under mKey and removing deletes the key; commit
				// writes synchronously before the icon and the toast change.
				if (rememberID == 2) {
					SharedPreferences sp = mCtx.getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = mCtx.getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					mStarImage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				} else
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
			}
		});
		
	}

	/**
	 * Only the four unit-dependent labels change; the points are the same in either unit.
	 */
	private void refreshViews(){
		
		if (mUnitInUse == AppContants.SI_UNIT) {

			mGlucoseChk.setText(getString(R.string.psi_port_glucose_si));
			mTemperatureChk.setText(getString(R.string.psi_port_temperature_si));
			mBunChk.setText(getString(R.string.psi_port_bun_si));
			mSodiumChk.setText(getString(R.string.psi_port_sodium_si));

		} else {

			mGlucoseChk.setText(getString(R.string.psi_port_glucose_us));
			mTemperatureChk.setText(getString(R.string.psi_port_temperature_us));
			mBunChk.setText(getString(R.string.psi_port_bun_us));
			mSodiumChk.setText(getString(R.string.psi_port_sodium_us));
		}
		
		calculatePsiPortScore();
	}
	
	class CheckBoxClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			calculatePsiPortScore();
		}
	}

	/**
	 * Rebuilds the score from zero on each call: 10, 15, 20 or 30 points per checked box, minus 10
	 * when mGender is 0, plus the parsed age. Example: a male aged 70 with heart failure checked
	 * gives 70 + 10 = 80; the age over 50 rules out class I, so 80 falls in class III.
	 */
	private void calculatePsiPortScore() {

		int psiPortScore = 0;

		if (mNursingHomeChk.isChecked())
			psiPortScore += 10;

		if (mHearFailureChk.isChecked())
			psiPortScore += 10;

		if (mCerebrovascularDiseaseChk.isChecked())
			psiPortScore += 10;

		if (mRenalDiseaseChk.isChecked())
			psiPortScore += 10;

		if (mHearRateChk.isChecked())
			psiPortScore += 10;

		if (mGlucoseChk.isChecked())
			psiPortScore += 10;

		if (mHematrocitChk.isChecked())
			psiPortScore += 10;

		if (mPartialOxygenChk.isChecked())
			psiPortScore += 10;

		if (mXRayChk.isChecked())
			psiPortScore += 10;

		if (mTemperatureChk.isChecked())
			psiPortScore += 15;

		if (mLiverDiseaseChk.isChecked())
			psiPortScore += 20;

		if (mAlteredDiseaseChk.isChecked())
			psiPortScore += 20;

		if (mRespiratoryRateChk.isChecked())
			psiPortScore += 20;

		if (mSystolicBpChk.isChecked())
			psiPortScore += 20;

		if (mBunChk.isChecked())
			psiPortScore += 20;

		if (mSodiumChk.isChecked())
			psiPortScore += 20;

		if (mNeoplasticChk.isChecked())
			psiPortScore += 30;

		if (mBloodPhChk.isChecked())
			psiPortScore += 30;

		// The history and examination items; the nursing home and the test results only add points.
		boolean riskFactor = mNeoplasticChk.isChecked() || mLiverDiseaseChk.isChecked()
				|| mHearFailureChk.isChecked() || mCerebrovascularDiseaseChk.isChecked()
				|| mRenalDiseaseChk.isChecked() || mAlteredDiseaseChk.isChecked()
				|| mHearRateChk.isChecked() || mRespiratoryRateChk.isChecked()
				|| mSystolicBpChk.isChecked() || mTemperatureChk.isChecked();

		// The deduction applies even with no age entered, so a female with no boxes and no age
		// scores -10 and lands in class I.
		if (mGender == 0)
			psiPortScore -= 10;

		String ageTxt = mAgeEdt.getText().toString();
		// -1 marks no usable age: empty text, or text that Integer.parseInt rejects, including
		// digits beyond the int range.
		int age = -1;
		
		String msg="";
		
		if (!TextUtils.isEmpty(ageTxt)) {

			try {
				age = Integer.parseInt(ageTxt);
				psiPortScore += age;
			} catch (NumberFormatException e) {
				Toast.makeText(mCtx, getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
			}
		}else {
			mResult.setText("Risk class I, Low risk");
		}

		// Class I needs a score of 50 or less and, with a known age, an age of 50 or under and none
		// of the history and examination items. With no usable age (-1) the points alone decide.
		boolean classOne = psiPortScore <= 50 && (age == -1 || (age <= 50 && !riskFactor));
		// Example: a female aged 60 with no boxes scores 60 - 10 = 50, which is inside the points
		// bound, but the age over 50 fails class I, so 50 maps to class II.
		if (!classOne) {
			// Bounds are inclusive: up to 70 is II, 71-90 is III, 91-130 is IV. 130 itself is caught
			// here, so class V starts at 131.
			if(psiPortScore <= 70){
				msg="Risk class II, Low risk";
			}else if(psiPortScore <= 90){
				msg="Risk class III, Low risk";
			}else if(psiPortScore <= 130){
				msg="Risk class IV, Moderate risk";
			}else if(psiPortScore >= 130){
				msg="Risk class V, High risk";
			}
		}else{
			msg="Risk class I, Low risk";	
		}
		
		if(!TextUtils.isEmpty(msg))
			mResult.setText(msg);
	}

	/**
	 * Each key is optional; a missing key leaves its field null.
	 */
	private void getDataFromBundle() {

		Bundle bundle = getArguments();

		if (bundle != null) {

			if (bundle.containsKey("favorite_key"))
				mKey = bundle.getString("favorite_key");

			if (bundle.containsKey("class_name"))
				mClassName = bundle.getString("class_name");

			if (bundle.containsKey("display_name"))
				mDisplayName = bundle.getString("display_name");

			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName))
				mValueInPref = mClassName + "," + mDisplayName;
		}
	}

}
