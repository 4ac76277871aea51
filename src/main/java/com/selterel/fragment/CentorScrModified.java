/*
 * Computes a point score from four checkboxes and a three-way age radio choice, and shows the
 * score plus a probability band and advice text. Each radio button has a click listener and each
 * checkbox a checked-change listener, and both reach calculatePoint. onCreateView also calls
 * calculatePoint once at the end, so a result is shown before any input. A star toggle bookmarks
 * the screen in the "bookmarks" preferences and tracks its state in rememberID (1 saved, 2 not).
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class CentorScrModified extends Fragment {
	private static final String TAG = CentorScrModified.class.getSimpleName();
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	private String mValueInPref;
	private Context mCtx;
	private RadioGroup mRGrAgeRange;
	private RadioButton mRBtn314Years;
	private RadioButton mRBtn1544Years;
	private RadioButton mRBtn45Years;
	private CheckBox mChkExudate;
	private CheckBox mChkTender;
	private CheckBox mChkFever;
	private CheckBox mChkAbsence;
	private TextView mTvResult;
	private TextView mTvScoreResult;
	private int rememberID;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_centor_scr_modified, container, false);
		mCtx = getActivity();

		getDataFromBundle();

		// Hide the soft keyboard when the fragment is shown
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Casting mCtx to Activity relies on it being the hosting activity from getActivity; the
		// decor view's window token names the window whose keyboard is hidden.
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		// Find view by ID
		mRGrAgeRange = (RadioGroup) view.findViewById(R.id.act_csm_rgr_AgeRange);
		mRBtn314Years = (RadioButton) view.findViewById(R.id.act_csm_radio_314years);
		mRBtn1544Years = (RadioButton) view.findViewById(R.id.act_csm_radio_1544years);
		mRBtn45Years = (RadioButton) view.findViewById(R.id.act_csm_radio_45years);
		mChkExudate = (CheckBox) view.findViewById(R.id.act_csm_chk_Exudate);
		mChkTender = (CheckBox) view.findViewById(R.id.act_csm_chk_Tender);
		mChkFever = (CheckBox) view.findViewById(R.id.act_csm_chk_Fever);
		mChkAbsence = (CheckBox) view.findViewById(R.id.act_csm_chk_Absence);
		mTvResult = (TextView) view.findViewById(R.id.act_csm_tv_Result);
		mTvScoreResult = (TextView) view.findViewById(R.id.act_hhc_tv_ScoreResult);

		// All views must be found before this point, because the listeners and the final
		// calculatePoint call read them.
		registrEvent();

		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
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

				// Saving stores mValueInPref under mKey and removing deletes the key; commit
				// writes synchronously before the image and rememberID change.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
					// get the editor to edit the saved SharedPreference
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", 1).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", 1).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, 1).show();
				}
			}
		});

		calculatePoint();
		
		return view;
	}

	/**
	 * Exceptions are printed and swallowed, so if one attach throws, the views after it get no
	 * listener.
	 */
	private void registrEvent() {
		try {

			mRBtn314Years.setOnClickListener(new CentorScrModifiedOnClick());
			mRBtn1544Years.setOnClickListener(new CentorScrModifiedOnClick());
			mRBtn45Years.setOnClickListener(new CentorScrModifiedOnClick());

			mChkAbsence.setOnCheckedChangeListener(new CentorScrModifiedCheckChange());
			mChkExudate.setOnCheckedChangeListener(new CentorScrModifiedCheckChange());
			mChkFever.setOnCheckedChangeListener(new CentorScrModifiedCheckChange());
			mChkTender.setOnCheckedChangeListener(new CentorScrModifiedCheckChange());
		} catch (Exception e) {
			e.printStackTrace();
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
			// For example, class name "A" and display name "B" give "A,B"; if either is missing or
			// empty, the value stays null and the star starts off.
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
        }
	}

	/**
	 * Each checked sign adds 1, the first age choice adds 1, the middle adds 0 and the last
	 * subtracts 1, so the score runs from -1 to 5; with no age choice, age adds nothing. Example:
	 * tender and fever checked with the last age choice gives 1 + 1 - 1 = 1, shown as "5% - 10%".
	 */
	public void calculatePoint() {
		try {
			String msg = "";
			int point = 0;

			if (mChkTender.isChecked()) {
				point += 1;
			}
			if (mChkFever.isChecked()) {
				point += 1;
			}
			if (mChkExudate.isChecked()) {
				point += 1;
			}
			if (mChkAbsence.isChecked()) {
				point += 1;
			}
			if (mRBtn314Years.isChecked()) {
				point += 1;
			}
			if (mRBtn1544Years.isChecked()) {
				point += 0;
			}
			if (mRBtn45Years.isChecked()) {
				point -= 1;
			}

			// The scores -1 and 0 share the lowest band and any score above 3 (4 or 5) falls in
			// the top band, so every reachable score sets msg.
			if (point == -1) {
				msg = "1% - 2.5%.\nNo further testing nor antibiotics.";
			}

			if (point == 0) {
				msg = "1% - 2.5%.\nNo further testing nor antibiotics.";
			}

			if (point == 1) {
				msg = "5% - 10%.\nNo further testing nor antibiotics.";
			}

			if (point == 2) {
				msg = "11% - 17%.\nCulture/test all, antibiotics only for positive culture results.";
			}

			if (point == 3) {
				msg = "28% - 35%.\nCulture/test all, antibiotics only for positive culture results.";
			}

			if (point > 3) {
				msg = "51% - 53%.\nTreat empirically with antibiotics.";
			}

			mTvScoreResult.setText(String.valueOf(point));
			mTvResult.setText("Probability " + msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fires on every checked-state change, including changes made from code, and recomputes from
	 * all current inputs instead of using isChecked.
	 */
	class CentorScrModifiedCheckChange implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				calculatePoint();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A click on a radio button that is already checked still recomputes and gives the same
	 * result.
	 */
	class CentorScrModifiedOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				calculatePoint();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
