/*
 * Evaluates eight checkboxes in two sets: four criteria that are counted, and four escalation
 * boxes that matter only once at least two of the criteria are checked. Every box shares one
 * CheckBoxClickListener, which reruns calculateSirisShockIndex to rewrite the result text.
 * onCreateView calls getDataFromBundle before initComponents, because the star setup there reads
 * mKey and mValueInPref to decide whether this screen is bookmarked in the "bookmarks"
 * preferences. The result text is not computed at creation, so it keeps its layout text until the
 * first click.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class SirsSchockCriteria extends Fragment {

	private static final String TAG = SirsSchockCriteria.class.getSimpleName();

	/**
	 * Preference key for this screen's bookmark, taken from the "favorite_key" argument; it stays
	 * null if that argument is absent.
	 */
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	/**
	 * Set to "className,displayName" only when both arguments are non-empty; otherwise it stays
	 * null, and the star starts off.
	 */
	private String mValueInPref;

	private Context mCtx;
	/**
	 * 1 when the stored bookmark matches mValueInPref, 2 when it does not; each star click
	 * switches it.
	 */
	private int rememberID;

	private CheckBox mTemperatureChk;
	private CheckBox mHeartRateChk;
	private CheckBox mRespiratoryChk;
	private CheckBox mWbcChk;
	private CheckBox mSepisCriteriaChk;
	private CheckBox mSevereSepisCriteriaChk;
	private CheckBox mSepticShockChk;
	private CheckBox mOrganFailurChk;

	private TextView mInterpretedResultTxt;

	/**
	 * Number of checked criteria among the four counted boxes (0–4); it is reset on every
	 * recalculation.
	 */
	private int mSiriGroupCount;

	/**
	 * One instance is shared by all eight checkboxes, since each click triggers the same full
	 * recalculation.
	 */
	private CheckBoxClickListener mCheckBoxClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_sirs_shock_criteria, container, false);
		mCtx = getActivity();
		getDataFromBundle();
		initComponents(view);
		return view;
	}

	private void initComponents(View view) {

		// CheckBox Click Listener
		mCheckBoxClickListener = new CheckBoxClickListener();

		mTemperatureChk = (CheckBox) view.findViewById(R.id.sirs_shock_temp_chk);
		mHeartRateChk = (CheckBox) view.findViewById(R.id.sirs_shock_heart_rate_chk);
		mRespiratoryChk = (CheckBox) view.findViewById(R.id.sirs_shock_respiratory_rate_chk);
		mWbcChk = (CheckBox) view.findViewById(R.id.sirs_shock_wbc_count_chk);

		mSepisCriteriaChk = (CheckBox) view.findViewById(R.id.sirs_shock_sepis_criteria_chk);
		mSevereSepisCriteriaChk = (CheckBox) view.findViewById(R.id.sirs_shock_severe_sepis_criteria_chk);
		mSepticShockChk = (CheckBox) view.findViewById(R.id.sirs_shock_septic_shock_chk);
		mOrganFailurChk = (CheckBox) view.findViewById(R.id.sirs_shock_organ_failing_chk);

		mInterpretedResultTxt = (TextView) view.findViewById(R.id.sirs_shock_result);

		// Registering Click Listeners
		mTemperatureChk.setOnClickListener(mCheckBoxClickListener);
		mHeartRateChk.setOnClickListener(mCheckBoxClickListener);
		mRespiratoryChk.setOnClickListener(mCheckBoxClickListener);
		mWbcChk.setOnClickListener(mCheckBoxClickListener);

		mSepisCriteriaChk.setOnClickListener(mCheckBoxClickListener);
		mSevereSepisCriteriaChk.setOnClickListener(mCheckBoxClickListener);
		mSepticShockChk.setOnClickListener(mCheckBoxClickListener);
		mOrganFailurChk.setOnClickListener(mCheckBoxClickListener);

		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks",
				Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		if (star.equals(mValueInPref)) {// if
			// already
			// saved
			// as
			// favourite
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		}
		else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}
		starimage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// State 2: commit stores the value synchronously, then the icon, toast and
				// notification follow.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
							"bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				}
				else if (rememberID == 1) {
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
							"bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				}
				else Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
			}
		});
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
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	/**
	 * Below two counted criteria, the normal-diagnosis string is shown whatever the escalation
	 * boxes hold. Example: with only temperature checked plus septic shock, the result is still
	 * the normal text.
	 */
	private void calculateSirisShockIndex() {
		// Must be reset here, because the field keeps its value from the previous click.
		mSiriGroupCount = 0;
		if (mTemperatureChk.isChecked()) {
			mSiriGroupCount++;
		}
		if (mHeartRateChk.isChecked()) {
			mSiriGroupCount++;
		}
		if (mRespiratoryChk.isChecked()) {
			mSiriGroupCount++;
		}
		if (mWbcChk.isChecked()) {
			mSiriGroupCount++;
		}
		String msg = null;
		// Check for Greater or equals to two parameters
		if (mSiriGroupCount >= 2) {
			StringBuilder msgBuilder = new StringBuilder();
			boolean appendRecommendation = false;

			if (mSevereSepisCriteriaChk.isChecked()) {
				msg = "This patient meets severe sepsis criteria.";
			}
			if (mSepticShockChk.isChecked()) {
				msg = "This patient meets septic shock criteria.";
			}
			if (mOrganFailurChk.isChecked()) {
				msg = "This patient meets multiple organ dysfunction syndrome.";
			}
			// The sepsis box sets its text only when none of the three above matched, but it
			// always adds the recommendation. Example: three criteria with sepsis and septic shock
			// checked give the septic-shock sentence followed by the recommendation string.
			if (mSepisCriteriaChk.isChecked()) {
				if (TextUtils.isEmpty(msg)) {
					msg = "This patient meets sepsis criteria.";
				}
				appendRecommendation = true; // sepsis criteria adds the recommendation
			}
			// msg stays null when no escalation box is checked, so two or more criteria alone give
			// the plain SIRS sentence.
			if (!TextUtils.isEmpty(msg)) {
				msgBuilder.append(msg);
				if (appendRecommendation) {
					msgBuilder.append(getString(R.string.sirs_recommendation));
				}
				mInterpretedResultTxt.setText((msgBuilder.toString()));
			}
			else mInterpretedResultTxt.setText("This patient meets SIRS criteria.");
		}
		else {
			mInterpretedResultTxt.setText(getString(R.string.sirs_normal_diagnosis));
		}

	}

	/**
	 * Click listener that recalculates the result
	 * 
	 */
	class CheckBoxClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			calculateSirisShockIndex();
		}
	}
}
