/*
 * A fragment that shows seven yes/no checkboxes and rewrites one result line whenever any of them
 * changes: if any box is checked the text says a head CT is necessary, and if none is checked it
 * says it is not. onCreateView reads the arguments first, so that mKey and mValueInPref exist
 * before the star icon looks them up in the "bookmarks" preferences. It then wires the checkbox
 * listeners and calls calculatePoints once, so the result line is filled before the first tap. The
 * star toggles the stored favorite entry, and rememberID carries the on/off state from one click
 * to the next.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class NewOrleansCharity extends Fragment {

	private Context mCtx;
	private CheckBox mChkHeadache, mChkVomiting, mChkAge60, mChkAlcohol,
			mChkAmnesia, mChkClavicle, mChkSeizure;

	private TextView mTvResult;
	/**
	 * mValueInPref is "className,displayName", the value written under mKey when the screen is
	 * bookmarked; it stays null unless both arguments are non-empty.
	 */
	private String mKey, mClassName, mDisplayName, mValueInPref;
	/**
	 * 1 means the screen is currently saved as a favorite and 2 means it is not; set in
	 * onCreateView and flipped by each star click.
	 */
	private int rememberID;
	private static final String TAG = NewOrleansCharity.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.medi_frag_new_orleans_charity,
				container, false);
		mCtx = getActivity();
		// Must run before the preference lookup further down, because it fills mKey and
		// mValueInPref.
		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the soft keyboard for the activity window unless it was forced
		// open.
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		mChkHeadache = (CheckBox) view
				.findViewById(R.id.act_noc_chk_Headache);
		mChkVomiting = (CheckBox) view
				.findViewById(R.id.act_noc_chk_Vomiting);
		mChkAge60 = (CheckBox) view.findViewById(R.id.act_noc_chk_Age60);
		mChkAlcohol = (CheckBox) view
				.findViewById(R.id.act_noc_chk_Alcohol);
		mChkAmnesia = (CheckBox) view
				.findViewById(R.id.act_noc_chk_Amnesia);
		mChkClavicle = (CheckBox) view
				.findViewById(R.id.act_noc_chk_Clavicle);
		mChkSeizure = (CheckBox) view
				.findViewById(R.id.act_noc_chk_Seizure);
		mTvResult = (TextView) view.findViewById(R.id.act_noc_tv_Result);

		registrEvent();
		// The first evaluation uses the boxes as inflated; with none checked it shows the "NOT
		// NECESSARY" text.
		calculatePoints();

		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);
		// The empty default means a missing entry never equals a non-null mValueInPref, so the
		// star starts off.
		String star = sp.getString(mKey, "");

		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);

		// The match is on the stored value, not on the key alone: if the key holds some other
		// value, the star still shows off.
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
					// commit writes synchronously, so the entry is stored before
					// notifyFavoriteModified is called.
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

					// Unbookmarking removes the key entirely rather than storing an empty value,
					// which the lookup above then treats as off.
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

	// it is used to register event
	private void registrEvent() {
		// Each checkbox gets its own listener instance, but every instance only calls
		// calculatePoints, so the order of registration does not matter.
		try {

			mChkAge60
					.setOnCheckedChangeListener(new NewOrleansCharityCheckChange());
			mChkAlcohol
					.setOnCheckedChangeListener(new NewOrleansCharityCheckChange());
			mChkAmnesia
					.setOnCheckedChangeListener(new NewOrleansCharityCheckChange());
			mChkClavicle
					.setOnCheckedChangeListener(new NewOrleansCharityCheckChange());
			mChkHeadache
					.setOnCheckedChangeListener(new NewOrleansCharityCheckChange());
			mChkSeizure
					.setOnCheckedChangeListener(new NewOrleansCharityCheckChange());
			mChkVomiting
					.setOnCheckedChangeListener(new NewOrleansCharityCheckChange());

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
			// If either name is missing or empty, mValueInPref stays null, and star.equals(null)
			// is false, so the star always starts off.
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = new StringBuilder(mClassName).append(",").append(
						mDisplayName).toString();
			}
		}
	}

	/**
	 * Each checked box adds 1, so points ranges from 0 to 7, and only zero versus non-zero changes
	 * the message. For example, headache plus vomiting gives 2, which shows "NECESSARY".
	 */
	public void calculatePoints() {
		int points = 0;
		try {
			String msg = "";
			if (mChkHeadache.isChecked()) {
				points += 1;
			}
			if (mChkAge60.isChecked()) {
				points += 1;
			}
			if (mChkAmnesia.isChecked()) {
				points += 1;
			}
			if (mChkAlcohol.isChecked()) {
				points += 1;
			}
			if (mChkClavicle.isChecked()) {
				points += 1;
			}
			if (mChkSeizure.isChecked()) {
				points += 1;
			}
			if (mChkVomiting.isChecked()) {
				points += 1;
			}
			if (points > 0) {
				msg = "Head CT is NECESSARY to rule out an intracranial traumatic finding ";
			}
			// points is never negative, so the two tests together always pick exactly one message.
			if (points == 0) {
				msg = "Head CT is NOT NECESSARY to rule out an intracranial traumatic finding ";
			}

			mTvResult.setText(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// called when a checkbox changes state
	class NewOrleansCharityCheckChange implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			try {
				// The whole state is re-read on every change, checked or unchecked, instead of
				// adjusting by isChecked, so the result cannot drift from the boxes.
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
