/*
 * Shows a five-option grading screen where the chosen option sets a grade from 1 to 5 and a
 * mortality message, plus a star icon that toggles a favourite entry in the "bookmarks"
 * preferences. onCreateView reads the arguments first, so mKey and mValueInPref exist before the
 * star's state is looked up. It then binds the views, attaches listeners and computes the initial
 * result. Each radio click reruns calculatePoint, which reads the checked states and writes both
 * result views. The star's click handler keeps rememberID in step with the stored preference and
 * the icon shown.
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

public class HuntHessClass extends Fragment {

	private static final String TAG = HuntHessClass.class.getSimpleName();

	/**
	 * Activity this fragment is attached to, set in onCreateView; used for system services, toasts
	 * and favourite notifications.
	 */
	private Context mCtx;

	private RadioGroup mRGrSign;
	private RadioButton mRBtnMild;
	private RadioButton mRBtnFull;
	private RadioButton mRBtnLethargy;
	private RadioButton mRBtnStuporous;
	private RadioButton mRBtnComatose;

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
	/**
	 * Star state: 1 means the entry under mKey matched mValueInPref when last checked or set, 2
	 * means it did not.
	 */
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.medi_frag_hunt_hess_class, container, false);
		mCtx = getActivity();

		// Must run before the preference lookup below, which reads mKey and mValueInPref.
		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes any soft keyboard still open for this window.
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), 2);

		mRGrSign = (RadioGroup) view.findViewById(R.id.act_hhc_rgr_sign);
		mRBtnMild = (RadioButton) view.findViewById(R.id.act_hhc_radio_Mild);
		mRBtnFull = (RadioButton) view.findViewById(R.id.act_hhc_radio_Full);
		mRBtnLethargy = (RadioButton) view.findViewById(R.id.act_hhc_radio_Lethargy);
		mRBtnStuporous = (RadioButton) view.findViewById(R.id.act_hhc_radio_Stuporous);
		mRBtnComatose = (RadioButton) view.findViewById(R.id.act_hhc_radio_Comatose);

		mTvResult = (TextView) view.findViewById(R.id.act_hhc_tv_Result);
		mTvScoreResult = (TextView) view.findViewById(R.id.act_hhc_tv_ScoreResult);

		// Listeners are attached only after every view field is assigned, since the handlers
		// dereference those fields.
		registrEvent();


		// Mode 0 is a private preferences file; the star's click handler reads and writes the same
		// "bookmarks" file.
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
					// Starred: removes the key outright rather than writing an empty value, so the
					// next lookup falls back to "".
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
		// Fills the result views from the buttons checked at creation, so they are not blank
		// before the first click.
		calculatePoint();


		return view;
	}

	/**
	 * Each button gets its own listener instance; all of them only recompute the result.
	 */
	private void registrEvent() {
		try {
			mRBtnComatose.setOnClickListener(new HuntHessClassOnClick());
			mRBtnFull.setOnClickListener(new HuntHessClassOnClick());
			mRBtnLethargy.setOnClickListener(new HuntHessClassOnClick());
			mRBtnMild.setOnClickListener(new HuntHessClassOnClick());
			mRBtnStuporous.setOnClickListener(new HuntHessClassOnClick());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class HuntHessClassOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				calculatePoint();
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
	 * Tests the buttons in order and keeps the last checked match; for example, the third button
	 * alone gives score 3 and the 50% message. With none checked, the score shows 0 and the
	 * message is empty.
	 */
	public void calculatePoint() {
		try {
			int score = 0;
			String msg = "";
			if (mRBtnMild.isChecked()) {
				score = 1;
				msg = "Grade I : Approximate 30% mortality.";
			}
			if (mRBtnFull.isChecked()) {
				score = 2;
				msg = "Grade II : Approximate 40% mortality.";
			}
			if (mRBtnLethargy.isChecked()) {
				score = 3;
				msg = "Grade III : Approximate 50% mortality.";
			}
			if (mRBtnStuporous.isChecked()) {
				score = 4;
				msg = "Grade IV : Approximate 80% mortality.";
			}
			if (mRBtnComatose.isChecked()) {
				score = 5;
				msg = "Grade V : Approximate 90% mortality.";
			}
			mTvScoreResult.setText(String.valueOf(score));
			mTvResult.setText(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
