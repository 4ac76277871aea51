/*
 * Scores a six-question self-report in which each answer comes from the same five-level scale, and
 * keeps the same star-to-favourite toggle as AcetamNAC. onCreateView builds one adapter per
 * spinner over the shared options array. registerEvent then gives every spinner its own listener
 * instance, which calls calculatePoint on any selection. calculatePoint reduces each answer to 0
 * or 1, sums them, and shows the count and a verdict; favourite state lives in rememberID and the
 * "bookmarks" preferences.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class AdultSelfReport extends Fragment {

	private static final String TAG = AdultSelfReport.class.getSimpleName();
	private Context mCtx;
	private String mKey;
	/**
	 * Value stored and compared for the star, "class_name,display_name"; it stays null unless both
	 * arguments are non-empty.
	 */
	private String mValueInPref;
	private String mClassName;
	private String mDisplayName;
	/**
	 * Star state: 1 means starred and 2 means not; each click flips it along with the stored
	 * preference.
	 */
	private int rememberID;

	// define controls
	private Spinner mSpnDelay, mSpnDetails, mSpnFidget, mSpnObligations,
			mSpnOrder, mSpnOverlyActive;
	private TextView mTvResult, mTvScoreResult;
	/**
	 * Spinner positions index this array, so position 0 is Never and 4 is Very Often; the
	 * thresholds in calculatePoint rely on this order.
	 */
	private String[] options = { "Never", "Rarely", "Sometimes", "Often",
			"Very Often" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_adult_self_report,
				container, false);

		mCtx = getActivity();
		// Runs before the preference lookup below, because that lookup reads mKey and
		// mValueInPref.
		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow()
				.getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		mSpnDelay = (Spinner) view.findViewById(R.id.act_asr_spn_Delay);
		mSpnDetails = (Spinner) view.findViewById(R.id.act_asr_spn_Details);
		mSpnFidget = (Spinner) view.findViewById(R.id.act_asr_spn_Fidget);
		mSpnObligations = (Spinner) view
				.findViewById(R.id.act_asr_spn_Obligations);
		mSpnOrder = (Spinner) view.findViewById(R.id.act_asr_spn_Order);
		mSpnOverlyActive = (Spinner) view
				.findViewById(R.id.act_asr_spn_OverlyActive);
		mTvResult = (TextView) view.findViewById(R.id.act_asr_tv_Result);
		mTvScoreResult = (TextView) view
				.findViewById(R.id.act_asr_tv_ScoreResult);

		// Each spinner gets a separate adapter, but all of them share the same options array.
		ArrayAdapter<String> adpDelay = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, options);
		ArrayAdapter<String> adpDetails = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, options);
		ArrayAdapter<String> adpFidget = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, options);
		ArrayAdapter<String> adpObligations = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, options);
		ArrayAdapter<String> adpOrder = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, options);
		ArrayAdapter<String> adpOverlyActive = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, options);

		adpDelay.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpDetails.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpFidget.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpObligations.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpOrder.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpOverlyActive.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpnDelay.setAdapter(adpDelay);
		mSpnDetails.setAdapter(adpDetails);
		mSpnFidget.setAdapter(adpFidget);
		mSpnObligations.setAdapter(adpObligations);
		mSpnOrder.setAdapter(adpOrder);
		mSpnOverlyActive.setAdapter(adpOverlyActive);

		// attach event to controls
		registerEvent();

		// code to check favorites set as start
		SharedPreferences sp;
		sp = getActivity().getApplicationContext().getSharedPreferences(
				"bookmarks", 0);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// The star starts on only when the stored string exactly equals the expected value; a
		// missing entry reads as "" and shows the star off.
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
				// Unstarred: save the value and flip the icon and rememberID, so the next click
				// removes it again.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity().getApplicationContext()
							.getSharedPreferences("bookmarks", 0);

					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite",
							Toast.LENGTH_LONG).show();
					rememberID = 1; // now marked as favorite
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {

					SharedPreferences sp = getActivity().getApplicationContext()
							.getSharedPreferences("bookmarks", 0);

					SharedPreferences.Editor editor = sp.edit();
					// Removing the key makes the startup check fall back to the off state.
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites",
							Toast.LENGTH_LONG).show();
					rememberID = 2; // no longer a favorite
					Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});

		// end of check favorites set on start

		return view;
	}

	private void registerEvent() {
		try {

			// A selection change on any of the six spinners leads to the same full recomputation.
			mSpnDelay
					.setOnItemSelectedListener(new AdultSelfReportItemSelected());
			mSpnDetails
					.setOnItemSelectedListener(new AdultSelfReportItemSelected());
			mSpnFidget
					.setOnItemSelectedListener(new AdultSelfReportItemSelected());
			mSpnObligations
					.setOnItemSelectedListener(new AdultSelfReportItemSelected());
			mSpnOrder
					.setOnItemSelectedListener(new AdultSelfReportItemSelected());
			mSpnOverlyActive
					.setOnItemSelectedListener(new AdultSelfReportItemSelected());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * to get the data from bundle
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
				// For example class_name "A" and display_name "B" give "A,B".
				mValueInPref = new StringBuilder(mClassName).append(",")
						.append(mDisplayName).toString();
			}

		}
	}

	class AdultSelfReportItemSelected implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			try {
				calculatePoint();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// With nothing selected, the previous score and message stay on screen.
			return;
		}
	}

	public void calculatePoint() {
		// Every answer is reread from the spinners on each call, so no score carries over between
		// calls.
		int delay = 0, fidget = 0, details = 0;
		int order = 0, obligations = 0;
		int overlyactive = 0;
		String msg = "";

		try {

			// "Often" or "Very Often" counts as a positive answer
			delay = mSpnDelay.getSelectedItemPosition();
			overlyactive = mSpnOverlyActive.getSelectedItemPosition();
			fidget = mSpnFidget.getSelectedItemPosition();
			// Position 3 or 4 maps to 1; anything else, including -1 when nothing is selected,
			// maps to 0.
			delay = delay == 3 || delay == 4 ? 1 : 0;
			overlyactive = overlyactive == 3 || overlyactive == 4 ? 1 : 0;
			fidget = fidget == 3 || fidget == 4 ? 1 : 0;

			// "Sometimes" or more counts as a positive answer
			obligations = mSpnObligations.getSelectedItemPosition();
			order = mSpnOrder.getSelectedItemPosition();
			details = mSpnDetails.getSelectedItemPosition();
			// Here the cut-off is position 2, so these three questions count from one level lower
			// than the first three.
			obligations = obligations == 2 || obligations == 3
					|| obligations == 4 ? 1 : 0;
			order = order == 2 || order == 3 || order == 4 ? 1 : 0;
			details = details == 2 || details == 3 || details == 4 ? 1 : 0;

			// The total ranges from 0 to 6; Sometimes on all six scores 3, because only these last
			// three count, while Often on all six scores 6.
			int total = details  + order  + obligations  + delay + fidget + overlyactive;

			// The two tests split the range exactly into 0 to 3 and 4 to 6, so msg is never left
			// empty.
			if (total < 4) {
				msg = "Less likely to be consistent with Adult ADHD.";
			}
			if (total > 3) {
				msg = "May be consistent with Adult ADHD.";
			}

			// Score and message are written together; if an exception occurs earlier, neither is
			// updated.
			mTvScoreResult.setText(String.valueOf(total));
			mTvResult.setText(msg);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
