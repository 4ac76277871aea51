/*
 * Computes a five-factor bleeding-risk score from checkboxes and shows both the point total and a
 * risk band with its annual hemorrhage rate. onCreateView binds the checkboxes and gives each a
 * click listener that reruns calculatePoints, then calls calculatePoints once so the result
 * matches the initial check states. The star icon toggles this calculator in the "bookmarks"
 * preferences using mKey and mValueInPref, which getDataFromBundle derives from the fragment
 * arguments. rememberID (1 saved, 2 not saved) carries the star state between clicks.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class ATRIABleedRiskScr extends Fragment {

	private static final String TAG = ATRIABleedRiskScr.class.getSimpleName();

	private TextView mTvResult, mTvScoreResult;

	private Context mCtx;
	/**
	 * The weights are anemia 3, severe renal disease 3, age 75 or older 2, prior hemorrhage 1 and
	 * hypertension 1, for a maximum of 10.
	 */
	private CheckBox mChkAnemia, mChkSevereRenal, mChkAge75, mChkAnyPrHemo,
			mChkHyperHist;
	// favourite (bookmark) state of this calculator
	private String mKey, mClassName, mDisplayName;
	private String mValueInPref;
	// 1 = saved as favourite, 2 = not saved
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Load the layout for this fragment
		View view = inflater.inflate(R.layout.medi_frag_atria_bleed_risk_scr,
				container, false);
		mCtx = getActivity();
		// Fills mKey and mValueInPref, which the bookmark lookup further down depends on.
		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow()
				.getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		mChkAnemia = (CheckBox) view.findViewById(R.id.act_abrs_chk_Anemia);
		mChkSevereRenal = (CheckBox) view
				.findViewById(R.id.act_abrs_chk_SevereRenal);
		mChkAge75 = (CheckBox) view.findViewById(R.id.act_abrs_chk_Age75);
		mChkAnyPrHemo = (CheckBox) view
				.findViewById(R.id.act_abrs_chk_AnyPrHemo);
		mChkHyperHist = (CheckBox) view
				.findViewById(R.id.act_abrs_chk_HyperHist);
		mTvResult = (TextView) view.findViewById(R.id.act_sfsr_tv_Result);
		mTvScoreResult = (TextView) view
				.findViewById(R.id.act_sfsr_tv_ScoreResult);

		registerEvent();
		// Runs after binding so both result views are filled before any click; with nothing
		// checked this shows 0 and the low-risk text.
		calculatePoints();

		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		// A missing key returns "", which cannot match the stored value, so the star starts off.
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
			public void onClick(View v) {
				// Adds the bookmark in state 2 and removes it in state 1, flipping rememberID so
				// the next click reverses it.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// Stores "className,displayName" under the favourite key; commit completes
					// before the notification that follows.
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite",
							Toast.LENGTH_LONG).show();
					rememberID = 1;
					// Update the favorites
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// Removes only this calculator's key from the shared bookmarks file.
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites",
							Toast.LENGTH_LONG).show();
					rememberID = 2;
					// Update the favorites
					Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});

		return view;
	}

	/**
	 * All five checkboxes share the same recalculation, and any failure here is only logged.
	 */
	private void registerEvent() {
		try {
			mChkAnemia.setOnClickListener(new ATRIABleedCheckChange());
			mChkAnyPrHemo.setOnClickListener(new ATRIABleedCheckChange());
			mChkAge75.setOnClickListener(new ATRIABleedCheckChange());
			mChkHyperHist.setOnClickListener(new ATRIABleedCheckChange());
			mChkSevereRenal.setOnClickListener(new ATRIABleedCheckChange());

		} catch (Exception e) {
			Log.e(TAG, "Error In registerEvent()--" + e.getMessage());
		}

	}

	/**
	 * A CheckBox toggles its state before calling its click listener, so calculatePoints reads the
	 * new state.
	 */
	class ATRIABleedCheckChange implements View.OnClickListener {

		public void onClick(View v) {
			try {
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sums the weights of the checked factors, then picks the text band from the total.
	 */
	private void calculatePoints() {
		try {

			String msg = "";
			int anemia = 0, renal = 0, age = 0, hemorrhage = 0, htn = 0;
			if (mChkAnemia.isChecked()) {
				anemia = 3;
			}
			if (mChkSevereRenal.isChecked()) {
				renal = 3;
			}

			if (mChkAge75.isChecked()) {
				age = 2;
			}
			if (mChkAnyPrHemo.isChecked()) {
				hemorrhage = 1;
			}
			if (mChkHyperHist.isChecked()) {
				htn = 1;
			}
			int score = anemia + renal + age + hemorrhage + htn;

			// The three tests are exclusive, so exactly one message is set: 0–3 low, exactly 4
			// intermediate, 5–10 high.
			if (score < 4) {
				msg = "Low Risk (< 4 Points), 0.76% Annual Risk of Hemorrhage";
			}
			if (score == 4) {
				msg = "Intermediate Risk (4 Points), 2.6% Annual Risk of Hemorrhage";
			}
			// Example: anemia (3) and age 75 or older (2) give 5, which falls here as high risk;
			// age, prior hemorrhage and hypertension give 2+1+1 = 4, intermediate.
			if (score > 4) {
				msg = "High Risk (>4 Points), 5.8% Annual Risk of Hemorrhage.";
			}
			// The number and the band text are updated together, and an exception leaves both
			// showing their previous values.
			mTvScoreResult.setText(String.valueOf(score));
			mTvResult.setText(msg);
		} catch (Exception e) {
			Log.e(TAG, "Error In calculationPoint()--" + e.getMessage());
		}
	}

	/**
	 * Each argument is read only if present, so missing keys leave the matching field null.
	 */
	private void getDataFromBundle() {
		Bundle bundle = getArguments();
		if (null != bundle) {
			if (bundle.containsKey("favorite_key")) {
				mKey = bundle.getString("favorite_key");
			}
			if (bundle.containsKey("class_name")) {
				mClassName = bundle.getString("class_name");
			}
			if (bundle.containsKey("display_name")) {
				mDisplayName = bundle.getString("display_name");
			}
			// mValueInPref is built only when both parts are non-empty, and otherwise the screen
			// never appears bookmarked.
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

}
