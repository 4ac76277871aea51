/*
 * Shows a cardiac risk calculator built from six checkboxes and lets the user star the screen as a
 * favourite. onCreateView reads the favourite key and names from the arguments, binds the views,
 * gives each box a click listener and computes the first result. Every later click on a box
 * recomputes from all six states. The star adds or removes an entry in the "bookmarks"
 * SharedPreferences and tracks its own state in rememberID.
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

public class ReviseCarRiskIndex extends Fragment {

	private CheckBox mChkHighRiskSurgery, mChkHistIschemic,
			mChkHistCongHeart, mChkHistCerebDises, mChkPreOprTreat,
			mChkPreOprCr2;
	private TextView mTvScore, mTvResult;
	private static final String TAG = SimplifiedPESI.class.getSimpleName();
	private Context mCtx;
	/**
	 * mValueInPref is the stored favourite value, "className,displayName"; it stays null unless
	 * both names arrive non-empty.
	 */
	private String mKey, mClassName, mDisplayName, mValueInPref;
	/**
	 * rememberID is 1 while this screen is saved as a favourite and 2 while it is not; the star
	 * listener branches on it.
	 */
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_revise_car_risk_index,
				container, false);
		mCtx = getActivity();
		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any soft keyboard still open, using the token of the activity window's decor view.
		im.hideSoftInputFromWindow(
				((Activity) mCtx).getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mChkHighRiskSurgery = (CheckBox) view
				.findViewById(R.id.act_rcri_chk_HighRiskSurgery);

		mChkHistIschemic = (CheckBox) view
				.findViewById(R.id.act_rcri_chk_HistIschemic);
		mChkHistCongHeart = (CheckBox) view
				.findViewById(R.id.act_rcri_chk_HistCongHeart);
		mChkHistCerebDises = (CheckBox) view
				.findViewById(R.id.act_rcri_chk_HistCerebDises);
		mChkPreOprTreat = (CheckBox) view
				.findViewById(R.id.act_rcri_chk_PreOprTreat);
				

		mChkPreOprCr2 = (CheckBox) view
				.findViewById(R.id.act_rcri_chk_PreOprCr2);

		mTvScore = (TextView) view.findViewById(R.id.act_rcri_tv_Score);
		mTvResult = (TextView) view.findViewById(R.id.act_rcri_tv_Result);
		registrEvent();
		// Runs once after all six boxes and both text views are bound, so a result shows before
		// any click; if it ran earlier, the field reads would throw and only be logged.
		calculatePoints();
		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view
				.findViewById(R.id.starHem);

		// The star starts on only when the stored value for mKey equals this screen's value; a
		// missing entry yields "", and a null mValueInPref never matches.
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

				// State 2 writes the entry and state 1 removes it; each branch commits
				// synchronously, swaps the icon, flips rememberID and calls
				// Utils.notifyFavoriteModified.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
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

	/**
	 * Gives each box its own listener instance; every one of them just calls calculatePoints,
	 * which ignores which box was clicked. Exceptions are logged, not thrown.
	 */
	private void registrEvent() {
		try {
			mChkHighRiskSurgery
					.setOnClickListener(new ReviseCarRiskCheckChange());
			mChkHistCerebDises
					.setOnClickListener(new ReviseCarRiskCheckChange());
			mChkHistCongHeart
					.setOnClickListener(new ReviseCarRiskCheckChange());
			mChkHistIschemic.setOnClickListener(new ReviseCarRiskCheckChange());
			mChkPreOprCr2.setOnClickListener(new ReviseCarRiskCheckChange());
			mChkPreOprTreat.setOnClickListener(new ReviseCarRiskCheckChange());

		} catch (Exception e) {
			Log.e(TAG, "Error In ()--" + e.getMessage());
		}
	}

	private void calculatePoints() {
		try {

			int checkedCount = 0;
			String msg = "";
			String strPoints = "";
			if (mChkHighRiskSurgery.isChecked()) {
				checkedCount++;
			}
			if (mChkHistCerebDises.isChecked()) {
				checkedCount++;
			}
			if (mChkHistCongHeart.isChecked()) {
				checkedCount++;
			}
			if (mChkHistIschemic.isChecked()) {
				checkedCount++;
			}
			if (mChkPreOprCr2.isChecked()) {
				checkedCount++;
			}
			if (mChkPreOprTreat.isChecked()) {
				checkedCount++;
			}
			if (checkedCount == 0) {
				msg += "0.4% ";
				strPoints = "Points Class I Risk";
			}
			if (checkedCount == 1) {
				msg += "0.9% ";
				strPoints = "Points Class II Risk";
			}
			if (checkedCount == 2) {
				msg += "6.6% ";
				strPoints = "Points Class III Risk";
			}
			if (checkedCount > 2) {
				msg += "11% ";
				strPoints = "Points Class IV Risk";
			}
			mTvScore.setText(checkedCount+" "+strPoints);
			mTvResult.setText((msg)+" Risk of Major Cardiac Event (see below)");
		} catch (Exception e) {
			Log.e(TAG, "Error In ()--" + e.getMessage());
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
			// The favourite value is built only from two non-empty names, so arguments missing
			// either one leave mValueInPref null.
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = "" + mClassName + "," + mDisplayName;
			}
		}
	}

	class ReviseCarRiskCheckChange implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			try {
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
