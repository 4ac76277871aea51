/*
 * Shows a five-part newborn score (activity, pulse, grimace, appearance, respiration) and a star
 * that toggles this screen in the app's favourites. onCreateView binds the five spinners, attaches
 * one listener per spinner that recomputes the total through calculatePoints, then reads the
 * "bookmarks" preferences to set the star. The fields mKey and mValueInPref come from the fragment
 * arguments and must be set before the star is checked or clicked. rememberID holds the star state
 * between clicks, so the click handler toggles without re-reading preferences.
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class APGARScore extends Fragment {
	private static final String TAG = APGARScore.class.getSimpleName();

	/**
	 * The spinner labels are matched as exact strings in calculatePoints, so these spinners'
	 * entries must carry those texts.
	 */
	private Spinner mSpnActivity, mSpnPulse, mSpnGrimace, mSpnApperance,
			mSpnRespiration;
	private TextView mTvScrResult;
	// favourite (bookmark) state of this calculator
	private String mKey, mClassName, mDisplayName;
	/**
	 * Value written under mKey when bookmarked, in the form "className,displayName"; it stays null
	 * unless both parts are non-empty.
	 */
	private String mValueInPref;
	// 1 = saved as favourite, 2 = not saved
	private int rememberID;

	private Context mCtx;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Load the layout for this fragment
		View view = inflater.inflate(R.layout.medi_frag_apgar_score, container,
				false);
		mCtx = getActivity();
		// Must run before the preference lookup below, which needs mKey and mValueInPref.
		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Closes any soft keyboard left open by the previous screen, since this screen has no text
		// input.
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow()
				.getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mSpnActivity = (Spinner) view.findViewById(R.id.act_apgarscr_spn_activity);
		mSpnPulse = (Spinner) view.findViewById(R.id.act_apgarscr_spn_pulse);
		mSpnGrimace = (Spinner) view.findViewById(R.id.act_apgarscr_spn_grimace);
		mSpnApperance = (Spinner) view.findViewById(R.id.act_apgarscr_spn_apperance);
		mSpnRespiration = (Spinner) view.findViewById(R.id.act_apgarscr_spn_respiration);
		
		mTvScrResult = (TextView) view.findViewById(R.id.act_apgarscr_tv_scr_Result);
	
		// Listeners are attached only after all five spinners are bound, because every selection
		// reads all five.
		registerEvent();
		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		// An absent key yields "", which never equals a stored "className,displayName" value, so
		// the star starts off.
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// If mValueInPref is null, equals returns false and the screen is treated as not
		// bookmarked.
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
				// State 2 adds the bookmark and state 1 removes it; each branch flips rememberID
				// so the next click does the opposite.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity().getApplicationContext()
							.getSharedPreferences("bookmarks",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					// commit writes synchronously, so the entry is stored before the favourites
					// notification below runs.
					editor.commit();
					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite",
							Toast.LENGTH_LONG).show();
					rememberID = 1;
					// Update the favorites
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity().getApplicationContext()
							.getSharedPreferences("bookmarks",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// Only the key is removed; other bookmarks in the same preferences file are
					// left as they are.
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
	 * Each spinner gets its own listener instance, but all of them trigger the same full
	 * recalculation.
	 */
	private void registerEvent() {

		mSpnActivity.setOnItemSelectedListener(new APGARScoreSpinner());
		mSpnPulse.setOnItemSelectedListener(new APGARScoreSpinner());
		mSpnApperance.setOnItemSelectedListener(new APGARScoreSpinner());
		mSpnRespiration.setOnItemSelectedListener(new APGARScoreSpinner());
		mSpnGrimace.setOnItemSelectedListener(new APGARScoreSpinner());	
		
	}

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
			// Both the class name and the display name are needed to build the stored value, and a
			// missing one leaves mValueInPref null.
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	class APGARScoreSpinner implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			// A failure while scoring is printed and swallowed, so the previous result stays on
			// screen.
			try {
				calculatePoints();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Maps each spinner's label to 0, 1 or 2 and shows the sum, which ranges from 0 to 10.
	 */
	public void calculatePoints() {
		try {

			String strActivity = mSpnActivity.getSelectedItem().toString();
			String strApp = mSpnApperance.getSelectedItem().toString();
			String strGrimace = mSpnGrimace.getSelectedItem().toString();
			String strPulse = mSpnPulse.getSelectedItem().toString();
			String strRespir = mSpnRespiration.getSelectedItem().toString();

			// Each part defaults to 0, so a label matching none of the expected strings adds
			// nothing.
			int intActivity = 0;
			int intApp = 0;
			int intGrimace = 0;
			int intPulse = 0;
			int intRespir = 0;

			if (strActivity.equals("Active(+2)")) {
				intActivity = 2;
			} else if (strActivity.equals("Some Extremity Flexion(+1)")) {
				intActivity = 1;
			} else if (strActivity.equals("Limp(0)")) {
				intActivity = 0;
			}

			if (strPulse.equals(">=100 BPM(+2)")) {
				intPulse = 2;
			} else if (strPulse.equals("<100 BPM(+1)")) {
				intPulse = 1;
			} else if (strPulse.equals("Absent(0)")) {
				intPulse = 0;
			}
			if (strGrimace.equals("Sneeze/Cough(+2)")) {
				intGrimace = 2;
			} else if (strGrimace.equals("Grimace(+1)")) {
				intGrimace = 1;
			} else if (strGrimace.equals("None(0)")) {
				intGrimace = 0;
			}
			if (strApp.equals("All Pink(+2)")) {
				intApp = 2;
			} else if (strApp.equals("Blue Extremities, Pink Body(+1)")) {
				intApp = 1;
			} else if (strApp.equals("Blue/Pale(0)")) {
				intApp = 0;
			}
			if (strRespir.equals("Good/Crying(+2)")) {
				intRespir = 2;
			} else if (strRespir.equals("Irregular/Slow(+1)")) {
				intRespir = 1;
			} else if (strRespir.equals("Absent(0)")) {
				intRespir = 0;
			}

			// Example: Active(+2), <100 BPM(+1), Grimace(+1), All Pink(+2), Good/Crying(+2) give
			// 2+1+1+2+2 = 8.
			int score = intActivity + intApp + intGrimace + intPulse
					+ intRespir;
			
			// Only the number is shown; no interpretation band is attached to the total.
			mTvScrResult.setText(String.valueOf(score));


		} catch (Exception e) {

			e.printStackTrace();
		}
	}

}
