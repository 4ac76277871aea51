/*
 * Shows a hepatic encephalopathy grade from a set of radio buttons, and keeps a per-screen
 * bookmark in the "bookmarks" shared preferences. onCreateView reads the fragment arguments, hides
 * the soft keyboard, binds the four buttons and calls registerEvent. registerEvent attaches click
 * listeners that all call calculatePoints, which rereads every button and writes the grade number
 * and text. The star image reads and toggles the bookmark entry, and rememberID records whether
 * the entry is currently stored.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class HepaticEnceph extends Fragment {

	private RadioGroup mRGrSign;
	private RadioButton mRBtnChanges, mRBtnComatose, mRBtnGross, mRBtnMarked;
	private TextView mTvScoreResult, mTvResult;
	/**
	 * 1 means the bookmark entry is stored and 2 means it is not. It is set from preferences when
	 * the view is created and flipped on each star tap.
	 */
	private int rememberID;

	private String mClassName;
	private String mDisplayName;
	private String mKey;
	private String mValueInPref;
	private Context mCtx;

	private static final String TAG = HepaticEnceph.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_hepatic_enceph,
				container, false);
		mCtx = getActivity();
		// Must run before the preferences lookup further down, which uses mKey and mValueInPref.
		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the hosting activity's decor view, so this hides any open
		// soft keyboard for the whole window as the screen appears.
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow()
				.getDecorView().getWindowToken(), 2);

		// ===============grouping==================

		mRGrSign = (RadioGroup) view.findViewById(R.id.act_he_rgr_Sign);
		mRBtnChanges = (RadioButton) view
				.findViewById(R.id.act_he_radio_Changes);
		mRBtnComatose = (RadioButton) view
				.findViewById(R.id.act_he_radio_Comatose);
		mRBtnGross = (RadioButton) view.findViewById(R.id.act_he_radio_Gross);
		mRBtnMarked = (RadioButton) view.findViewById(R.id.act_he_radio_Marked);
		mTvScoreResult = (TextView) view.findViewById(R.id.act_he_tv_ScoreResult);
		mTvResult = (TextView) view.findViewById(R.id.act_he_tv_Result);

		// Must run after the buttons are looked up, because it dereferences all four of them.
		registerEvent();

		// ==========bookmarks==============

		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks",
						Context.MODE_PRIVATE);
		// A missing key returns "", so the star starts on only when the stored text equals
		// mValueInPref exactly.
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
			@Override
			public void onClick(View v) {

				// When rememberID is 2, write the entry and switch to 1. When it is 1, remove the
				// key and switch to 2. In both cases the change is committed synchronously before
				// Utils.notifyFavoriteModified is called.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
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
									"bookmarks",
									Context.MODE_PRIVATE);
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

	private void registerEvent() {
		try {
			// Each button gets its own listener instance. This is harmless because the listener
			// keeps no state and only triggers a full recompute.
			mRBtnChanges.setOnClickListener(new HepaticEncephOnClick());
			mRBtnComatose.setOnClickListener(new HepaticEncephOnClick());
			mRBtnGross.setOnClickListener(new HepaticEncephOnClick());
			mRBtnMarked.setOnClickListener(new HepaticEncephOnClick());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any exception thrown while scoring is printed rather than propagated, so a click never
	 * crashes the screen.
	 */
	class HepaticEncephOnClick implements View.OnClickListener {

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
	 * Each argument is copied only if present. mValueInPref stays null unless both class_name and
	 * display_name are non-empty.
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
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + ","
						+ mDisplayName;
			}

		}

	}

	// Calculate hepatic encephalopathy score.
	public void calculatePoints() {
		try {
			// With no button checked, the result is 0 and an empty text.
			int points = 0;
			String scoreResult = "";
			// Grade of Hepatic Encephalopathy, from 1 to 4
			if (mRBtnChanges.isChecked()) {
				points = 1;
				scoreResult = "Grade I Hepatic Encephalopathy.";
			}
			if (mRBtnGross.isChecked()) {
				points = 2;
				scoreResult = "Grade II Hepatic Encephalopathy.";
			}
			if (mRBtnMarked.isChecked()) {
				points = 3;
				scoreResult = "Grade III Hepatic Encephalopathy.";
			}
			if (mRBtnComatose.isChecked()) {
				points = 4;
				scoreResult = "Grade IV Hepatic Encephalopathy.";
			}

			// Both the number and the text come from the same branch, so they always agree.
			mTvScoreResult.setText(String.valueOf(points));
			mTvResult.setText(scoreResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
