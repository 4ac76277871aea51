/*
 * Decides which X-rays are required from four checkboxes. Inability to bear weight counts toward
 * both the ankle and the foot, the fifth-metatarsal and navicular findings count toward the foot,
 * and the malleolar-zone finding counts toward the ankle. One shared click listener reruns
 * calculateOttawaAnkle, and nothing evaluates on start, so the result label keeps its layout text
 * until the first tap. initComponents also sets up a favorite star backed by the "bookmarks"
 * preferences, keyed by the arguments that getDataFromBundle must read first.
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

public class OttawaAnkle extends Fragment {
	private Context mContext;
	private CheckBox mMallelarZoneChk, mFifthMetatarsalChk, mNavicular,
			mInabilityToBearWeight;

	private ImageView mStarImage;
	private TextView mResult;
	/**
	 * A single instance is shared by all four checkboxes, since its handler ignores which view was
	 * clicked.
	 */
	private CheckBoxClickListener mCheckBoxClickListener;
	private String mKey, mClassName, mDisplayName, mValueInPref;
	/**
	 * 1 means currently bookmarked and 2 means not; set in initComponents and flipped by each star
	 * click.
	 */
	private int rememberID;
	private static final String TAG = OttawaAnkle.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_ottawa_ankle, container, false);
		mContext = getActivity();
		getDataFromBundle();
		// Must follow getDataFromBundle, because initComponents reads mKey and mValueInPref for
		// the star state.
		initComponents(view);
		return view;
	}

	// this method getData from bundle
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
	 * this method initialize all component that are used in layout
	 * 
	 */
	private void initComponents(View view) {
		mMallelarZoneChk = (CheckBox) view.findViewById(R.id.ottawa_ankle_malleloar_zone_chck);
		mFifthMetatarsalChk = (CheckBox) view.findViewById(R.id.ottawa_ankle_fifth_meatarsale_chck);
		mNavicular = (CheckBox) view.findViewById(R.id.ottawa_ankle_navicular_chck);
		mInabilityToBearWeight = (CheckBox) view.findViewById(R.id.ottawa_ankle_inability_to_bear_chck);
		mResult = (TextView) view.findViewById(R.id.ottawa_ankle_result_lbl);
		mCheckBoxClickListener = new CheckBoxClickListener();
		// Click listeners fire on user taps, so a setChecked call from code would not refresh the
		// result.
		mMallelarZoneChk.setOnClickListener(mCheckBoxClickListener);
		mFifthMetatarsalChk.setOnClickListener(mCheckBoxClickListener);
		mNavicular.setOnClickListener(mCheckBoxClickListener);
		mInabilityToBearWeight.setOnClickListener(mCheckBoxClickListener);

		SharedPreferences sp = mContext.getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");
		mStarImage = (ImageView) view.findViewById(R.id.starBmi);

		// The star is on only when the stored value equals mValueInPref; a missing key reads back
		// as "" and shows off.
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

				if (rememberID == 2) {
					SharedPreferences sp = mContext.getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					// commit writes synchronously, so the entry is stored before
					// notifyFavoriteModified is called.
					editor.commit();
					mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mContext, "Saved as Favourite",
							Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mContext);
				} else if (rememberID == 1) {
					SharedPreferences sp = mContext.getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					mStarImage.setImageResource(R.drawable.btn_star_big_off);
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

	/**
	 * this method decides from the checked findings whether an ankle and/or
	 * foot X-ray is required
	 */

	private void calculateOttawaAnkle() {
		// All four boxes are re-read on every click, so the result reflects the full current
		// state, not just the box that was tapped.
		boolean mallelar = mMallelarZoneChk.isChecked();
		boolean fifthMetatarsal = mFifthMetatarsalChk.isChecked();
		boolean navicular = mNavicular.isChecked();
		boolean inabilityToBearWeight = mInabilityToBearWeight.isChecked();
		int foot = 0;
		int ankle = 0;

		// The counters are only tested for being above zero. For example, navicular alone gives
		// foot 1 and ankle 0, so "Foot X-Ray Required"; inability to bear weight alone gives 1 and
		// 1, so both X-rays are required.
		if (inabilityToBearWeight) {
			foot = foot + 1;
			ankle = ankle + 1;
		}
		if (fifthMetatarsal) {
			foot = foot + 1;
		}
		if (navicular) {
			foot = foot + 1;
		}
		if (mallelar) {
			ankle = ankle + 1;
		}
		// The combined case is tested first, so it takes priority over the single-region messages.
		if (ankle > 0 && foot > 0) {
			mResult.setText("Ankle and Foot X-Ray Required");
		} else if (ankle > 0) {
			mResult.setText("Ankle X-Ray Required");
		} else if (foot > 0) {
			mResult.setText("Foot X-Ray Required");
		} else {
			mResult.setText("Ankle and Foot X-Ray not Required");
		}
	}

	class CheckBoxClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			calculateOttawaAnkle();
		}
	}
}
