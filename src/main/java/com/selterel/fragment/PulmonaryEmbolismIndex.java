/*
 * Computes a pulmonary embolism point score from a typed age, a gender spinner and nine
 * checkboxes, shows the total and a mortality-risk band, and lets the user toggle a bookmark
 * stored in the "bookmarks" SharedPreferences. onCreateView reads the fragment arguments before
 * building the widgets, because the star icon's initial state depends on the key and value read
 * from them. Every input change (a checkbox click, a spinner selection or an age keystroke) calls
 * calculatePulmonary. That method rereads every widget and rebuilds the total from scratch, so no
 * running sum is kept. The star's saved or unsaved state lives in rememberID between clicks.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class PulmonaryEmbolismIndex extends Fragment {
	
	private static final String TAG = PulmonaryEmbolismIndex.class.getSimpleName();
	
	private Context mCtx;
	private EditText mAgeEdt;
	private TextView mPesiScoreTxt, mInterpretationTxt;
	private Spinner mGenderSpinner;
	/**
	 * 0 when the spinner shows "Female", 1 for any other entry; only the value 1 adds the 10-point
	 * gender term.
	 */
	private int mGender;
	private CheckBox mHeartFailureHistoryChk, mChronicLungDiseaseChk, mHearRateGreaterChk, mRespiratoryRateChk,
		mTemperatureChk, mOxygenSaturation, mSystolicBpChk, mCancerHistoryChk, mAlteredMentalStatusChk;
	private CheckBoxClickListener mCheckBoxClickListener;
	/**
	 * mValueInPref is "className,displayName" and is set only when both arguments are non-empty;
	 * the star is lit only when the value stored under mKey equals it exactly.
	 */
	private String mKey, mClassName, mDisplayName, mValueInPref;
	private ImageView mStarImage;
	/**
	 * 1 means the bookmark is saved and 2 means it is not; the star click handler switches between
	 * the two.
	 */
	private int rememberID;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_pulmonary_embolism_index, container, false);
		mCtx = getActivity();
		// Must run before initComponents, which reads mKey and mValueInPref to pick the star icon.
		getDataFromBundle();
		initComponents(view);
		return view;
	}
	
	private void initComponents(View view) {
		mAgeEdt = (EditText) view.findViewById(R.id.pulmonary_embolism_age_edt);
		mPesiScoreTxt = (TextView) view.findViewById(R.id.pulmonary_embolism_result);
		mInterpretationTxt = (TextView) view.findViewById(R.id.pulmonary_embolism_interpretation);
		
		// One listener instance serves all nine checkboxes, because a click only triggers a full
		// recomputation and never needs to know which box changed.
		mCheckBoxClickListener = new CheckBoxClickListener();
		mHeartFailureHistoryChk = (CheckBox) view.findViewById(R.id.pulmonary_embolism_history_heart_chk);
		mChronicLungDiseaseChk = (CheckBox) view.findViewById(R.id.pulmonary_embolism_chronic_lung_chk);
		mHearRateGreaterChk = (CheckBox) view.findViewById(R.id.pulmonary_embolism_heart_rate_chk);
		mRespiratoryRateChk = (CheckBox) view.findViewById(R.id.pulmonary_embolism_respiratory_rate_chk);
		mTemperatureChk = (CheckBox) view.findViewById(R.id.pulmonary_embolism_temperature_chk);
		mOxygenSaturation = (CheckBox) view.findViewById(R.id.pulmonary_embolism_oxygen_saturation_chk);
		mSystolicBpChk = (CheckBox) view.findViewById(R.id.pulmonary_embolism_systolic_bp_chk);
		mCancerHistoryChk = (CheckBox) view.findViewById(R.id.pulmonary_embolism_history_cancer_chk);
		mAlteredMentalStatusChk = (CheckBox) view.findViewById(R.id.pulmonary_embolism_altered_mental_status_chk);
		
		mHeartFailureHistoryChk.setOnClickListener(mCheckBoxClickListener);
		mChronicLungDiseaseChk.setOnClickListener(mCheckBoxClickListener);
		mHearRateGreaterChk.setOnClickListener(mCheckBoxClickListener);
		mRespiratoryRateChk.setOnClickListener(mCheckBoxClickListener);
		mTemperatureChk.setOnClickListener(mCheckBoxClickListener);
		mOxygenSaturation.setOnClickListener(mCheckBoxClickListener);
		mSystolicBpChk.setOnClickListener(mCheckBoxClickListener);
		mCancerHistoryChk.setOnClickListener(mCheckBoxClickListener);
		mAlteredMentalStatusChk.setOnClickListener(mCheckBoxClickListener);
		
		mGenderSpinner = (Spinner) view.findViewById(R.id.pulmonary_embolism_gender_spinner);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mCtx,  R.array.genders, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mGenderSpinner.setAdapter(adapter);
		
		mGenderSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int pos,
					long id) {
				// Matches the displayed text case-insensitively, so every array entry other than
				// "Female" is scored as the 10-point case.
				if(mGenderSpinner.getSelectedItem().toString().equalsIgnoreCase("Female")) {
					mGender = 0;
				}
				else {
					mGender = 1;
				}
				calculatePulmonary();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
		
		mAgeEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on each keystroke so the score updates live; clearing the field scores age
				// as 0.
				calculatePulmonary();
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		mStarImage =(ImageView) view.findViewById(R.id.starBmi);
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
				// commit() writes synchronously, so the preference change is stored before
				// Utils.notifyFavoriteModified is called.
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
				}else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});			
	}
	
	/**
	 * Inner (non-static) class, so it can call the enclosing fragment's calculatePulmonary.
	 */
	class CheckBoxClickListener implements View.OnClickListener {
		@Override
		public void onClick (View view) {
			calculatePulmonary();
		}
	}
	
	/**
	 * Rebuilds the score from the current widget states: age in years plus fixed points for gender
	 * and each checked finding, then picks the risk band for that total.
	 */
	private void calculatePulmonary() {
		String ageTxt = mAgeEdt.getText().toString();
		int age = 0, gender, historyHeart, chronicLung, heartRate, respiratoryRate, temperature, oxygenSaturation,
			systolicBp, historyCancer, alteredMental, pesiScore;
		// An empty field leaves age at 0; non-numeric text shows a toast, but the score is still
		// computed with age 0.
		if (!TextUtils.isEmpty(ageTxt)) {
			try{
			age = Integer.parseInt(ageTxt);
			}
		    catch (NumberFormatException e)
			    {
		    	  Toast.makeText(mCtx, "Please enter a valid number", Toast.LENGTH_SHORT).show();
			    }
		}
		
		// Only the non-female case adds 10 points.
		if(mGender == 1) {
			gender = 10;
		}
		else {
			gender = 0;
		}
		
		if(mHeartFailureHistoryChk.isChecked()) {
			historyHeart = 10;
		}
		else {
			historyHeart = 0;
		}
		
		if(mChronicLungDiseaseChk.isChecked()) {
			chronicLung = 10;
		}
		else {
			chronicLung = 0;
		}
		
		if(mHearRateGreaterChk.isChecked()) {
			heartRate = 20;
		}
		else {
			heartRate = 0;
		}
		
		if(mRespiratoryRateChk.isChecked()) {
			respiratoryRate = 20;
		}
		else {
			respiratoryRate = 0;
		}
		
		if(mTemperatureChk.isChecked()) {
			temperature = 20;
		}
		else {
			temperature = 0;
		}
		
		if(mOxygenSaturation.isChecked()) {
			oxygenSaturation = 20;
		}
		else {
			oxygenSaturation = 0;
		}
		
		if(mSystolicBpChk.isChecked()) {
			systolicBp = 30;
		}
		else {
			systolicBp = 0;
		}
		
		if(mCancerHistoryChk.isChecked()) {
			historyCancer = 30;
		}
		else {
			historyCancer = 0;
		}
		
		if(mAlteredMentalStatusChk.isChecked()) {
			alteredMental = 60;
		}
		else {
			alteredMental = 0;
		}
		
		// Example: age 70, male, heart-rate and altered-mental-status boxes checked gives
		// 70+10+20+60 = 160, which falls in the Very High band.
		pesiScore = age + gender + historyHeart + chronicLung + heartRate + respiratoryRate + temperature + 
					oxygenSaturation + systolicBp + historyCancer + alteredMental;
		String interpretaion = "";
		// Upper bounds are inclusive: 65, 85, 105 and 125. For example, 86 lands in Intermediate
		// and 125 in High.
		if(pesiScore <= 65) {
			interpretaion = "Very Low Risk (0-1.6% 30-day mortality)";
		}
		else if(pesiScore <= 85) {
			interpretaion = "Low Risk (1.7-3.5% 30-day mortality)";
		}
		else if(pesiScore <= 105) {
			interpretaion = "Intermediate Risk (3.2-7.1% 30-day mortality)";
		}
		else if(pesiScore <= 125) {
			interpretaion = "High Risk (4.0-11.4% 30-day mortality)";
		}
		else {
			interpretaion = "Very High Risk (10.0-24.5% 30-day mortality)";
		}
		// The if/else chain always assigns a non-empty string, so the interpretation text is
		// updated on every call.
		if (!TextUtils.isEmpty(interpretaion)) {
			mInterpretationTxt.setText(interpretaion);
		}
		mPesiScoreTxt.setText(String.valueOf(pesiScore));
	}
	/**
	 * Missing keys leave the matching fields null; a null mKey or mValueInPref then flows into the
	 * preference lookups in initComponents.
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
				mValueInPref = new StringBuilder(mClassName).append(",").append(mDisplayName).toString();
		}
		}	
	}
}
