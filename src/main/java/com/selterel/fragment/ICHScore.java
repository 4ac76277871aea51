/*
 * Computes a 0 to 6 point score from one three-way radio choice and four yes/no checkboxes, then
 * shows the total with a mortality message. It also offers a star toggle that saves or removes a
 * favourite entry in the "bookmarks" preferences. onCreateView reads the arguments, binds the
 * views, attaches listeners, sets the star from the stored value and computes the first result.
 * Radio buttons recalculate through click listeners and checkboxes through checked-change
 * listeners, and both routes call calculationPoints. That method rebuilds the whole total from
 * current view state on every call, so nothing is carried between calls. rememberID links the star
 * icon to the stored preference across clicks.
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

import com.google.android.gms.ads.AdView;
import com.selterel.R;
import com.selterel.utils.Utils;

public class ICHScore extends Fragment {

	private static final String TAG = ICHScore.class.getSimpleName();

	/**
	 * Activity this fragment is attached to, set in onCreateView; used for system services, toasts
	 * and favourite notifications.
	 */
	private Context mCtx;

	private RadioGroup mRGrGlasgow;
	private RadioButton mRBtn34;
	private RadioButton mRBtn512;
	private RadioButton mRBtn1315;

	private CheckBox mChkAge80;
	private CheckBox mChkCHVol30;
	private CheckBox mChkIntraHemo;
	private CheckBox mChkInfraOrigHemo;

	private TextView mTvResult;
	private TextView mTvScoreResult;

	private String mClassName;
	private String mDisplayName;

	/**
	 * Bookmark value in the form "class_name,display_name"; stays null unless both arguments are
	 * non-empty.
	 */
	private String mValueInPref;
	private String mKey;
	private AdView mAdView;
	/**
	 * Star state: 1 means the entry under mKey matched mValueInPref when last checked or set, 2
	 * means it did not.
	 */
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.medi_frag_ichscore, container, false);
		mCtx = getActivity();

		// Must run before the preference lookup below, which reads mKey and mValueInPref.
		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), 2);

		mRGrGlasgow = (RadioGroup) view.findViewById(R.id.act_ichs_rgr_Glasgow);
		mRBtn34 = (RadioButton) view.findViewById(R.id.act_ichs_radio_34);
		mRBtn512 = (RadioButton) view.findViewById(R.id.act_ichs_radio_512);
		mRBtn1315 = (RadioButton) view.findViewById(R.id.act_ichs_radio_1315);
		mChkAge80 = (CheckBox) view.findViewById(R.id.act_ichs_chk_Age80);
		mChkCHVol30 = (CheckBox) view.findViewById(R.id.act_ichs_chk_CHVOL30);
		mChkIntraHemo = (CheckBox) view.findViewById(R.id.act_ichs_chk_IntraHemo);
		mChkInfraOrigHemo = (CheckBox) view.findViewById(R.id.act_ichs_chk_InfraOrigHemo);

		mTvResult = (TextView) view.findViewById(R.id.act_ichs_tv_Result);
		mTvScoreResult = (TextView) view.findViewById(R.id.act_ichs_tv_ScoreResult);


		// Runs only after every view field is assigned, since the listeners dereference those
		// fields.
		registerEvent();

		// Mode 0 is a private preferences file, shared with the star's click handler below.
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
		String star= sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// A missing entry yields "", and a null mValueInPref never equals anything, so both cases
		// start unstarred.
		if(star.equals(mValueInPref)){
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		}
		else{
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}
		starimage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Not starred: stores mValueInPref under mKey and commits synchronously, then
				// flips the icon and state and notifies that favourites changed.
				if(rememberID == 2){
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				}
				else if(rememberID == 1){
					// Starred: removes the key outright, so the next lookup falls back to "".
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					rememberID=2;
					Utils.notifyFavoriteModified(mCtx);
				}
				else{
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});
		// Fills the result views from the initial checked states, so they are not blank before the
		// first interaction.
		calculationPoints();

		return view;
	}

	/**
	 * Checked-change listeners on the boxes also fire when their state is set from code, not only
	 * on taps.
	 */
	private void registerEvent() {
		try {
			mRBtn34.setOnClickListener(new ICHScoreOnCheckClick());
			mRBtn1315.setOnClickListener(new ICHScoreOnCheckClick());
			mRBtn512.setOnClickListener(new ICHScoreOnCheckClick());

			mChkAge80.setOnCheckedChangeListener(new ICHScoreOnCheckedChange());
			mChkCHVol30.setOnCheckedChangeListener(new ICHScoreOnCheckedChange());
			mChkInfraOrigHemo.setOnCheckedChangeListener(new ICHScoreOnCheckedChange());
			mChkIntraHemo.setOnCheckedChangeListener(new ICHScoreOnCheckedChange());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the recalculation so an exception is printed instead of escaping the click handler.
	 */
	class ICHScoreOnCheckClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				calculationPoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class ICHScoreOnCheckedChange implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				calculationPoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads "favorite_key", "class_name" and "display_name"; absent keys leave the matching fields
	 * null.
	 */
	private void getDataFromBundle() {
		Bundle bundle = getArguments();
		if (null != bundle) {
			if (bundle.containsKey("favorite_key"))
				mKey = bundle.getString("favorite_key");
			if (bundle.containsKey("class_name"))
				mClassName = bundle.getString("class_name");
			if (bundle.containsKey("display_name"))
				mDisplayName = bundle.getString("display_name");
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				// For example, class "X" and display "Y" give "X,Y".
				mValueInPref = new StringBuilder(mClassName).append(",").append(mDisplayName).toString();
			}
		}
	}

	/**
	 * The total is the radio points plus 1 for each checked box. With at most 2 radio points and
	 * four boxes, the range is 0 to 6.
	 */
	public void calculationPoints() {
		try {
			int glasgow = 0;
			int age80 = 0;
			int CHV30 = 0;
			int IntrHemo = 0;
			int InfroHemo = 0;
			String msg = "";

			// The else chain takes the first checked option in this order: 2, 1 or 0 points. If
			// none is checked, the radio part stays 0.
			if (mRBtn34.isChecked()) {
				glasgow = 2;
			} else {
				if (mRBtn512.isChecked()) {
					glasgow = 1;
				} else {
					if (mRBtn1315.isChecked()) {
						glasgow = 0;
					}
				}
			}

			if (mChkAge80.isChecked()) {
				age80 = 1;
			}

			if (mChkCHVol30.isChecked()) {
				CHV30 = 1;
			}

			if (mChkIntraHemo.isChecked()) {
				InfroHemo = 1;
			}

			if (mChkInfraOrigHemo.isChecked()) {
				IntrHemo = 1;
			}

			// Example: the middle radio option (1) plus the age and volume boxes (1 + 1) gives 3,
			// which selects "72% mortality."
			int total = glasgow + age80 + CHV30 + IntrHemo + InfroHemo;

			// There is one independent test per possible total, so every reachable total from 0 to
			// 6 sets a message.
			if (total == 0)
				msg = "0% mortality.";
			if (total == 1)
				msg = "13% mortality.";
			if (total == 2)
				msg = "26% mortality.";
			if (total == 3)
				msg = "72% mortality.";
			if (total == 4)
				msg = "97% mortality.";
			if (total == 5)
				msg = "100% mortality.";
			if (total == 6)
				msg = "Although no patients in the studies had scores of 6, the mortality is estimated to be 100%.";

			mTvScoreResult.setText(String.valueOf(total));
			mTvResult.setText(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
