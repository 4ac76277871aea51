/*
 * Scores a five-item bedside checklist: each ticked CheckBox adds one point, and the total (0 to
 * 5) and a mortality-risk message are written to two TextViews. onCreateView binds the views, sets
 * the BUN label, wires the listeners through registerEvent and computes a first score, so every
 * later tick or unit change reruns calculationPoints. The unit switch changes only the BUN label
 * text, never the score. A star image toggles a bookmark in the "bookmarks" SharedPreferences,
 * keyed by the favorite_key argument with the value "class_name,display_name", and rememberID
 * carries that state between clicks (1 saved, 2 not).
 */
package com.selterel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Utils;

import org.jraf.android.backport.switchwidget.Switch;

/**
 * Implementation of <b>BISAP Score for Predicting Mortality in Patient with Acute Pancreatitis</b>
 */
public class BISAPScrPancMort extends Fragment {

	private final static String TAG = BISAPScrPancMort.class.getSimpleName();

	private CheckBox mchkBUN25;
	private CheckBox mchkImpaired;
	private CheckBox mchkSIRS;
	private CheckBox mchkAge60;
	private CheckBox mchkPleural;
	private TextView mTvResult;
	private TextView mTvScoreResult;
	/**
	 * mValueInPref stays null unless both class_name and display_name arrive as non-empty
	 * arguments.
	 */
	private String mKey, mClassName, mDisplayName, mValueInPref;
	private Switch mUnitSwitch;
	/**
	 * Holds 1 when this screen is bookmarked and 2 when it is not; set in onCreateView from the
	 * stored preference and flipped by each star click.
	 */
	private int rememberID;
	private Context mCtx;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.medi_frag_bisap_scr_panc_mort, container, false);
		mCtx = getActivity();
		// The arguments must be read before the star check below, because mKey and mValueInPref
		// come from them.
		getDataFromBundle();
		// Hides the soft keyboard for the activity window; HIDE_NOT_ALWAYS leaves it up if it was
		// shown with SHOW_FORCED.
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mUnitSwitch = (org.jraf.android.backport.switchwidget.Switch) view.findViewById(R.id.act_spn_units);
		mchkBUN25 = (CheckBox) view.findViewById(R.id.act_bspm_chk_BUN25);
		mchkImpaired = (CheckBox) view.findViewById(R.id.act_bspm_chk_Impaired);
		mchkSIRS = (CheckBox) view.findViewById(R.id.act_bspm_chk_SIRS);
		mchkAge60 = (CheckBox) view.findViewById(R.id.act_bspm_chk_Age60);
		mchkPleural = (CheckBox) view.findViewById(R.id.act_bspm_chk_Pleural);
		mTvResult = (TextView) view.findViewById(R.id.act_bspm_tv_Result);
		mTvScoreResult = (TextView) view.findViewById(R.id.act_bspm_tv_ScoreResult);

		// Starts with the SI label; registerEvent then applies the user's default unit to the
		// switch.
		refrashLabel(AppContants.SI_UNIT);
		registerEvent();
		// Fills the result views once at start; with no box ticked this shows 0 and "<1.9% risk of
		// mortality".
		calculationPoints();

		final SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");

		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// The star is lit only when the stored string equals mValueInPref exactly; a missing entry
		// reads as "" and so never matches.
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
				// State 2 writes the bookmark and moves to 1; state 1 removes the key and moves to
				// 2. Both commit synchronously, so the preference is stored before
				// notifyFavoriteModified runs.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
							"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
							"bookmarks", 0);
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

		try {
			// Every checkbox gets its own listener instance, but each one only reruns
			// calculationPoints.
			mchkAge60.setOnCheckedChangeListener(new BISAPScrOnChkedChange());
			mchkBUN25.setOnCheckedChangeListener(new BISAPScrOnChkedChange());
			mchkImpaired.setOnCheckedChangeListener(new BISAPScrOnChkedChange());
			mchkPleural.setOnCheckedChangeListener(new BISAPScrOnChkedChange());
			mchkSIRS.setOnCheckedChangeListener(new BISAPScrOnChkedChange());
			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					try {
						// The unit is read from the switch's getUnits rather than from the
						// isChecked flag passed in.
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
			// Any default other than SI_UNIT selects US units. The listener is attached first, so
			// a state change made by setUnits can reach refrashLabel.
			int defaultUnit = Utils.getDefaultUnit(mCtx);
			if (defaultUnit == AppContants.SI_UNIT) {
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			} else {
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}
		} catch (Exception e) {
			// An exception here is only printed, so any listener after the failing call stays
			// unset.
			e.printStackTrace();
		}
	}

	/**
	 * refrash the label of bun value and the calcuation of points
	 * 
	 * @param key 0 for metric units, otherwise US units
	 */
	protected void refrashLabel(int key) {
		try {
			if (key == AppContants.SI_UNIT) {
				mchkBUN25.setText("BUN > 8.92 mmol/L");
			} else {
				mchkBUN25.setText("BUN > 25 mg/dL");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The score does not depend on units; this call just rewrites the same total and message.
		calculationPoints();
	}


	/**
	 * get data from bundle
	 */
	private void getDataFromBundle() {

		// get data from bundle (favorite_key, class_name, display_name)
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
				// For example, class_name "A" and display_name "B" give the stored value "A,B".
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}


	/**
	 * calculation of points to give result
	 */
	public void calculationPoints() {
		// Counts the ticked boxes, so the result always lies between 0 and 5.
		int points = 0;
		try {

			String msg = "";
			if (mchkAge60.isChecked()) {
				points++;
			}
			if (mchkBUN25.isChecked()) {
				points++;
			}
			if (mchkImpaired.isChecked()) {
				points++;
			}
			if (mchkPleural.isChecked()) {
				points++;
			}
			if (mchkSIRS.isChecked()) {
				points++;
			}

			// The three bands do not overlap, so exactly one sets msg. Example: Age60, BUN25 and
			// SIRS ticked give 3, which shows "Increasing risk of mortality ( <22%)".
			if (points <= 2) {
				msg += "<1.9% risk of mortality";
			}
			if (points == 3 || points == 4) {
				msg = "Increasing risk of mortality ( <22%)";
			}
			if (points == 5) {
				msg = "High risk of mortality ( > 22%)";
			}

			mTvScoreResult.setText(String.valueOf(points));
			mTvResult.setText(msg);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recalculates the points whenever a criterion is checked or unchecked.
	 */
	class BISAPScrOnChkedChange implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			try {
				// All five boxes are reread on each change, so the order in which boxes are ticked
				// does not affect the total.
				calculationPoints();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
