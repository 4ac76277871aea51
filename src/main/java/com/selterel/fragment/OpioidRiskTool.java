/*
 * Computes a weighted risk score from ten checkboxes and a sex spinner, then shows the total and a
 * low, moderate or high band. The score is recomputed on every checkbox change and every spinner
 * selection. Three items are weighted by sex, and they count only when the spinner text is exactly
 * "Male" or "Female". onCreateView reads the arguments before the favorite star looks up mKey and
 * mValueInPref in the "bookmarks" preferences. The star then toggles that entry, and rememberID
 * holds the current state between clicks.
 */
package com.selterel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class OpioidRiskTool extends Fragment {
	private CheckBox mChkAbuse, mChkAge, mChkAlcoholAbuse, mChkBipolar,
			mChkDepression, mChkFamEtoh, mChkFamIllegal, mChkFamRx,
			mChkIllegal, mChkPrescription;
	/**
	 * The selected item's text is compared with the literals "Male" and "Female" in
	 * calculatePoints, so the spinner entries must match those strings exactly.
	 */
	private Spinner mSpnSex;
	private TextView mTvScoreResult, mTvResult;
	private RadioButton mRBtnMale;
	private RadioButton mRBtnFemale;
	private RadioGroup mRGrSex;
	private Context mCtx;
	private String mKey, mClassName, mDisplayName, mValueInPref;
	/**
	 * 1 means currently saved as a favorite and 2 means not; set in onCreateView and flipped by
	 * each star click.
	 */
	private int rememberID;
	private static final String TAG = OpioidRiskTool.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_opioid_risk_tool,
				container, false);
		mCtx = getActivity();
		// Must run before the preference lookup below, because it fills mKey and mValueInPref.
		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		mSpnSex = (Spinner) view.findViewById(R.id.act_ort_spn_Sex);
		mChkAbuse = (CheckBox) view.findViewById(R.id.act_ort_chk_Abuse);
		mChkAge = (CheckBox) view.findViewById(R.id.act_ort_chk_Age);
		mChkAlcoholAbuse = (CheckBox) view
				.findViewById(R.id.act_ort_chk_AlcoholAbuse);
		mChkBipolar = (CheckBox) view.findViewById(R.id.act_ort_chk_Bipolar);
		mChkDepression = (CheckBox) view
				.findViewById(R.id.act_ort_chk_Depression);
		mChkFamEtoh = (CheckBox) view.findViewById(R.id.act_ort_chk_FamEtoh);
		mChkFamIllegal = (CheckBox) view
				.findViewById(R.id.act_ort_chk_FamIllegal);
		mChkFamRx = (CheckBox) view.findViewById(R.id.act_ort_chk_FamRx);
		mChkIllegal = (CheckBox) view.findViewById(R.id.act_ort_chk_Illegal);
		mChkPrescription = (CheckBox) view
				.findViewById(R.id.act_ort_chk_Prescription);
		mTvResult = (TextView) view.findViewById(R.id.act_ort_tv_Result);
		mTvScoreResult = (TextView) view
				.findViewById(R.id.act_ort_tv_ScoreResult);

		registrEvent();
		// Listeners are registered first; this call fills both result views from the state of the
		// freshly inflated widgets.
		calculatePoints();

		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");

		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);

		// The star is on only if the stored string equals mValueInPref; a missing entry reads back
		// as "" and so shows off.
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

				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();

					editor.putString(mKey, mValueInPref);
					// commit writes synchronously, so the stored entry is already updated when
					// notifyFavoriteModified runs.
					editor.commit();

					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite",
							Toast.LENGTH_LONG).show();

					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();

					editor.remove(mKey);
					// Removing the key, rather than writing an empty value, makes the later lookup
					// fall back to "" and show the star as off.
					editor.commit();

					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites",
							Toast.LENGTH_LONG).show();

					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});

		return view;
	}

	// it is used to register event
	private void registrEvent() {
		try {

			mChkAbuse
					.setOnCheckedChangeListener(new OpioidRiskToolCheckChange());
			mChkAge.setOnCheckedChangeListener(new OpioidRiskToolCheckChange());
			mChkAlcoholAbuse
					.setOnCheckedChangeListener(new OpioidRiskToolCheckChange());
			mChkBipolar
					.setOnCheckedChangeListener(new OpioidRiskToolCheckChange());
			mChkDepression
					.setOnCheckedChangeListener(new OpioidRiskToolCheckChange());
			mChkFamEtoh
					.setOnCheckedChangeListener(new OpioidRiskToolCheckChange());
			mChkFamIllegal
					.setOnCheckedChangeListener(new OpioidRiskToolCheckChange());
			mChkFamRx.setOnCheckedChangeListener(new OpioidRiskToolCheckChange());
			mChkIllegal
					.setOnCheckedChangeListener(new OpioidRiskToolCheckChange());
			mChkPrescription
					.setOnCheckedChangeListener(new OpioidRiskToolCheckChange());
			// Changing the sex changes which weights the family-history and abuse boxes carry, so
			// a new spinner selection must also recompute.
			mSpnSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try {
						calculatePoints();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// When nothing is selected, the previous score and message stay on screen.
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "Error In ()--" + e.getMessage());
			e.printStackTrace();
		}
	}

	// reads the favorite key, class name and display name from the arguments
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
				mValueInPref = new StringBuilder(mClassName).append(",").append(
						mDisplayName).toString();
			}
		}
	}

	/**
	 * Sums fixed weights for the checked boxes, then adds sex-specific weights. Example:
	 * depression plus family illegal drug use gives 1 + 2 = 3 (Low) for "Female", but 1 + 3 = 4
	 * (Moderate) for "Male". The largest possible total is 20 from the shared items plus 6 from
	 * either sex branch, which is 26.
	 */
	public void calculatePoints() {
		int points = 0;
		try {
			String msg = "";
			// Age of patient
			if (mChkAge.isChecked()) {
				points += 1;
			}
			// Depression
			if (mChkDepression.isChecked()) {
				points += 1;
			}
			// Psychological disease : ADD, OCD, Schizophrenia, or Bipolar
			// disorder.
			if (mChkBipolar.isChecked()) {
				points += 2;
			}
			// Personal history of alcohol abuse
			if (mChkAlcoholAbuse.isChecked()) {
				points += 3;
			}
			// Personal history of illegal drug use.
			if (mChkIllegal.isChecked()) {
				points += 4;
			}
			// Personal history of prescription drug abuse
			if (mChkPrescription.isChecked()) {
				points += 5;
			}
			// Family history of prescription drug abuse
			if (mChkFamRx.isChecked()) {
				points += 4;
			}
			// If getSelectedItem returns null, this throws, and the catch below leaves both text
			// views as they were.
			String strSex = mSpnSex.getSelectedItem().toString();

			// mChkAbuse counts only in the "Female" branch; with any other spinner text, the three
			// sex-dependent boxes add nothing.
			if (strSex.equals("Male")) {
				// Family history of illegal drugs use
				if (mChkFamIllegal.isChecked()) {
					points += 3;
				}
				// Family history of alcohol abuse
				if (mChkFamEtoh.isChecked()) {
					points += 3;
				}

			}
			if (strSex.equals("Female")) {
				// History of abuse
				if (mChkAbuse.isChecked()) {
					points += 3;
				}
				// Family history of illegal drug use
				if (mChkFamIllegal.isChecked()) {
					points += 2;
				}
				// Family history of alcohol abuse
				if (mChkFamEtoh.isChecked()) {
					points += 1;
				}

			}
			// The bands are 0–3 low, 4–7 moderate and 8 or more high; the three tests never
			// overlap and cover every non-negative total.
			if (points < 4) {
				msg = "Low Risk (5.6%) for future opioid-related aberrant behaviors.";

			}

			if ((points > 3) && (points < 8)) {
				msg = "Moderate Risk (28%) for future opioid-related aberrant behaviors.";
			}
			if (points > 7) {
				msg = "High Risk (91%)for future opioid-related aberrant behaviors.";
			}

			// The numeric total is shown in every band, alongside the band message.
			mTvScoreResult.setText(String.valueOf(points));
			mTvResult.setText(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// called when a checkbox changes state
	class OpioidRiskToolCheckChange implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			try {
				// Every check change re-reads all boxes and the spinner, so the result never
				// depends on which box fired.
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
