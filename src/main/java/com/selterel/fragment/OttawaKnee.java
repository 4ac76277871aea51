/*
 * Shows a five-item checklist whose result label reads "Imaging indicated" as soon as any box is
 * ticked, and lets the user bookmark the screen with a star. onCreateView reads the favourite key
 * and value from the fragment arguments first. initComponents then wires the checkboxes and sets
 * the star from the "bookmarks" preferences. One shared listener recomputes the label on every
 * checkbox click, while the star's click handler flips between saved and removed states, tracked
 * in rememberID.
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

public class OttawaKnee extends Fragment {
	private static final String TAG = OttawaKnee.class.getSimpleName();
	private TextView mResult;
	private ImageView mStarImage;
	private CheckBox mAgeChk;
	private CheckBox mFibulaTendernessChk;
	private CheckBox mPatellaTendernessChk;
	private CheckBox mInabilityFlexChk;
	private CheckBox mInabilityBearChk;
	private CheckBoxClickListener mCheckBoxClickListener;
	private Context mContext;
	
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	private String mValueInPref;

	/**
	 * 1 means the screen is bookmarked and 2 means it is not; the star click handler reads and
	 * flips this, so it never re-queries preferences.
	 */
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.medi_frag_ottawa_knee, container, false);
		mContext = getActivity();
		// Must run before initComponents, because the star state there compares preferences
		// against the mKey and mValueInPref set here.
		getDataFromBundle();
		initComponents(view);
		return view;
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
			// The bookmark value is "className,displayName" only when both parts are non-empty;
			// otherwise mValueInPref stays null, no stored string equals it, and the star starts
			// off.
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	private void initComponents(View view) {
		mResult = (TextView) view.findViewById(R.id.ottawa_knee_result_lbl);
		mAgeChk = (CheckBox) view.findViewById(R.id.ottawa_knee_age_chck);
		mFibulaTendernessChk = (CheckBox) view
				.findViewById(R.id.ottawa_knee_fibula_chck);
		mPatellaTendernessChk = (CheckBox) view
				.findViewById(R.id.ottawa_knee_patella_chck);
		mInabilityFlexChk = (CheckBox) view
				.findViewById(R.id.ottawa_knee_inability_chck);
		mInabilityBearChk = (CheckBox) view
				.findViewById(R.id.ottawa_knee_bear_weight_chck);

		// One listener instance serves all five boxes, since each click just recomputes from the
		// current state of every box.
		mCheckBoxClickListener = new CheckBoxClickListener();
		mAgeChk.setOnClickListener(mCheckBoxClickListener);
		mFibulaTendernessChk.setOnClickListener(mCheckBoxClickListener);
		mPatellaTendernessChk.setOnClickListener(mCheckBoxClickListener);
		mInabilityFlexChk.setOnClickListener(mCheckBoxClickListener);
		mInabilityBearChk.setOnClickListener(mCheckBoxClickListener);
		
		mStarImage = (ImageView) view.findViewById(R.id.starBmi);
		SharedPreferences sp = mContext.getSharedPreferences(
				"bookmarks", 0);
		String star = sp.getString(mKey, "");
		mStarImage = (ImageView) view.findViewById(R.id.starBmi);
		// Only an exact match counts as a favourite; a missing key returns "" and leaves the star
		// off.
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
				// Saving writes mValueInPref under mKey; commit writes synchronously before the
				// icon, toast, flag and notification are updated.
				if (rememberID == 2) {
					SharedPreferences sp = mContext.getSharedPreferences(
							"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					mStarImage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mContext, "Saved as Favourite",
							Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mContext);
				} else if (rememberID == 1) {
					SharedPreferences sp = mContext.getSharedPreferences(
							"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					mStarImage
							.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mContext, "Removed from Favourites",
							Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mContext);
				} else {
					Toast.makeText(mContext, rememberID, Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	class CheckBoxClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			calculateOttawaKnee();
		}
	}

	private void calculateOttawaKnee() {
		boolean age = mAgeChk.isChecked();
		boolean fibulaTenderness = mFibulaTendernessChk.isChecked();
		boolean patellaTenderness = mPatellaTendernessChk.isChecked();
		boolean inabilityFlex = mInabilityFlexChk.isChecked();
		boolean inabilityBear = mInabilityBearChk.isChecked();
		// Logical OR over the five boxes: with only the patella box ticked the label still says
		// "Imaging indicated"; the negative text appears only when all five are clear.
		if (age || fibulaTenderness || patellaTenderness || inabilityBear
				|| inabilityFlex) {
			mResult.setText("Imaging indicated");
		} else {
			mResult.setText("Imaging not indicated");
		}
	}

}
