/*
 * Computes an estimated GFR from age and serum creatinine, adjusted by sex and ethnicity
 * checkboxes, and maps the value to a kidney-function band. initComponents binds the views and
 * makes every input trigger calculateEGFRScore: both text fields through one TextWatcher, both
 * checkboxes through click listeners, and the unit switch through a listener that also relabels
 * the creatinine field. The chosen unit lives in mUnitInUse and decides whether creatinine is
 * divided by 88.4 before the formula. A star image saves or removes this screen in the "bookmarks"
 * shared preferences, with rememberID recording the current state.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class EGFR extends Fragment {
	private static final String TAG = EGFR.class.getSimpleName();
	/**
	 * Unit codes compared against mUnitSwitch.getUnits() and Utils.getDefaultUnit(); SI means
	 * creatinine in µmol/L, US means mg/dL.
	 */
	private static final int SI_UNIT = 0;
	private static final int US_UNIT = 1;

	private Context mCtx;
	private EditText mCreatinineEdt, mAgeEdt;
	private TextView mResultUnitLbl, mResultInterpretationLbl, mResultScoreLbl;
	private TextView mCreatinineLbl;
	private CheckBox mFemaleChk, mAfricanAmericanChk;
	private ImageView mStarImage;
	private EditTextWatcher mWatcher;
	private String mKey, mClassName, mDisplayName, mValueInPref;
	/**
	 * 1 means bookmarked (star on), 2 means not bookmarked; flipped on each star click.
	 */
	int rememberID;
	/**
	 * Defaults to 0, so SI until the switch listener sets it.
	 */
	private int mUnitInUse;
	private Switch mUnitSwitch;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.medi_frag_egfr, container, false);
		mCtx = getActivity();
		getDataFromBundle();
		initComponents(view);
		return view;
	}

	/**
	 * initialize all the components and setListeners
	 * */
	private void initComponents(View view) {
		mAgeEdt = (EditText) view.findViewById(R.id.egfr_age_edt);
		mCreatinineEdt = (EditText) view.findViewById(R.id.egfr_creatinine_edt);
		// One watcher serves both fields, so a keystroke in either recomputes the score from both.
		mWatcher = new EditTextWatcher();
		mAgeEdt.addTextChangedListener(mWatcher);
		mCreatinineEdt.addTextChangedListener(mWatcher);
		mCreatinineLbl = (TextView) view.findViewById(R.id.egfr_creatinine_label);
		mResultScoreLbl = (TextView) view.findViewById(R.id.egfr_result_score);
		mResultInterpretationLbl = (TextView) view
				.findViewById(R.id.egfr_result);
		mResultUnitLbl = (TextView) view.findViewById(R.id.egfr_result_unit_label);
		// Html.fromHtml is used so the "2" in the unit renders as a superscript.
		mResultUnitLbl.setText(Html.fromHtml("<i>&nbsp ml/min/1.73m<sup><small>2</small></sup></i>"));
		mFemaleChk = (CheckBox) view.findViewById(R.id.egfr_female_chck);
		mAfricanAmericanChk = (CheckBox) view
				.findViewById(R.id.egfr_african_american_chck);
		mUnitSwitch = (Switch) view.findViewById(R.id.egfr_unit_spinner);
		// Runs before any unit is chosen, so the label first shows the SI unit from mUnitInUse's
		// default.
		refreshViews();		
		mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				try {
					if (mUnitSwitch.getUnits() == US_UNIT) {
						mUnitInUse = US_UNIT;
					} else {
						mUnitInUse = SI_UNIT;
					}
					refreshViews();
					calculateEGFRScore();					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Any default other than SI selects US units.
		int defaultUnit = Utils.getDefaultUnit(mCtx);
		if(defaultUnit == SI_UNIT){
			mUnitSwitch.setUnits(SI_UNIT);
		}else{
			mUnitSwitch.setUnits(US_UNIT);
		}

		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");
		mStarImage = (ImageView) view.findViewById(R.id.starBmi);
		// String.equals(null) is false, so when mValueInPref is null the star starts off.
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
				// State 2 stores mValueInPref under mKey, and state 1 removes the key; commit()
				// writes before the image and rememberID change.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					mStarImage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite",
							Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					mStarImage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites",
							Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});
		mFemaleChk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				calculateEGFRScore();
			}
		});
		mAfricanAmericanChk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				calculateEGFRScore();
			}
		});

	}

	/**
	 * set the creatinine label for the unit in use
	 * */
	private void refreshViews() {
		if (mUnitInUse == SI_UNIT) {
			mCreatinineLbl.setText("Serum Creatinine (\u00b5mol/L)");
		} else {
			mCreatinineLbl.setText("Serum Creatinine (mg/dL)");
		}
	}

	/**
	 * To calculate eGFR value with help of creatinine value
	 * */
	private void calculateEGFRScore() {

		String ageTxt = mAgeEdt.getText().toString();
		String creatinineTxt = mCreatinineEdt.getText().toString();
		// While either field is empty the score shows the zero string and the normal-range text
		// rather than computing.
		if (TextUtils.isEmpty(ageTxt) || TextUtils.isEmpty(creatinineTxt)) {
			mResultScoreLbl.setText(getString(R.string.zero));
			mResultInterpretationLbl.setText("eGFR within normal range");
		} else {
			
			try {
				double age = Double.parseDouble(ageTxt);
				double creatinine = Double.parseDouble(creatinineTxt);				
				boolean female = mFemaleChk.isChecked();
				boolean africanAmerican = mAfricanAmericanChk.isChecked();
				double score = 0.0d;
				// Dividing by 88.4 converts µmol/L to mg/dL, so 88.4 µmol/L and 1.0 mg/dL give the
				// same score; with 1.0 mg/dL and age 32 the score is 175 × 32^-0.203, about 86.6.
				if (mUnitInUse == SI_UNIT) {
					score = 175.0 * (Math.pow((creatinine / 88.4),-1.154)) * (Math.pow(age,-0.203));
				}else{
					score = 175.0 * (Math.pow((creatinine),-1.154)) * (Math.pow(age,-0.203));
				}
				// Both multipliers can apply together; the age-32 example checked as female
				// becomes about 86.6 × 0.742 ≈ 64.25.
				if (africanAmerican) {
					score *= 1.212;
				}
				if (female) {
					score *= 0.742;
				}
				// The "##.##" pattern rounds to at most two decimals and drops trailing zeros, so
				// 64.250 shows as 64.25.
				mResultScoreLbl.setText(new DecimalFormat("##.##").format(score));				
				// Bands: above 90 normal, 60 up to 90 Stage 1 or 2, 30 up to 60 Stage 3, below 30
				// Stage 4; a score of exactly 90 falls in Stage 1 or 2.
				if(score > 90){
					mResultInterpretationLbl.setText("eGFR within normal range");
				}else if(score >= 60){
					mResultInterpretationLbl.setText("Likely CKD Stage 1 or 2");
				}else if(score >= 30){
					mResultInterpretationLbl.setText("Likely CKD Stage 3");
				}else if(score < 30){
					mResultInterpretationLbl.setText("Likely CKD Stage 4");
				}				
			} catch (NumberFormatException e) {
				Toast.makeText(mCtx, getString(R.string.invalid_number),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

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
			if (!(TextUtils.isEmpty(mClassName))
					&& !(TextUtils.isEmpty(mDisplayName))) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	/**
	 * Only onTextChanged acts, recalculating on every edit to either field.
	 */
	class EditTextWatcher implements TextWatcher {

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
			calculateEGFRScore();
		}

	}

}
