/*
 * Scores five cervix findings chosen from spinners, then shows the total and a text
 * interpretation. Each spinner's labels come from a string array. A matching get method maps those
 * same labels to points, and calculatePoint looks up each current selection, sums the points and
 * picks the message. One BishopsItemSelected instance per spinner starts the calculation once the
 * setup selections have passed, counting them in a shared field. A star adds or removes this
 * screen in the "bookmarks" shared preferences under the key taken from the fragment arguments.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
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

import java.util.HashMap;

public class BishopsScore extends Fragment {

	private String mKey;
	private String mClassName;

	private String mDisplayName;

	/**
	 * Built in getDataFromBundle as "class,display" only when both names are non-empty; this is
	 * the value written as the bookmark.
	 */
	private String mValueInPref;

	/**
	 * 1 means bookmarked and star on, 2 means not bookmarked and star off.
	 */
	private int rememberID;

	private boolean isOnStart = true;

	private FragmentActivity mCtx;

	private Spinner mSpnDilation, mSpnEffacement, mSpnStation, mSpnConsistency,
			mSpnPosition;

	/**
	 * Each array is both the spinner's entries and the key set of its score map, so a label edited
	 * here changes in both places at once. An added entry also needs its own put in the matching
	 * get method. Points follow array order, starting at 0 for the first entry.
	 */
	private String[] arrDilation = { "Closed", "1-2 cm", "3-4cm", "5 - 6cm" };
	private String[] arrEffacement = { "0-30%", "40-50%", "60-70%", "80%" };
	private String[] arrStation = { "-3", "-2", "-1, 0", "+1, +2" };
	private String[] arrConsistency = { "Firm", "Medium", "Soft" };
	private String[] arrPosition = { "Posterior", "Mid", "Anterior" };

	private TextView mTvResult, mTvScrResult;

	private final String TAG = BishopsScore.class.getSimpleName();
	/**
	 * Counts onItemSelected calls across all five spinners together; nothing in this class resets
	 * it.
	 */
	private int mspnItemSelectionCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View v = inflater.inflate(R.layout.medi_frag_bishopsscore, null);

		mCtx = this.getActivity();

		getDataFromBundle();
		// Hides any open soft keyboard, since every input on this screen is a spinner.
		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(mCtx.getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mSpnConsistency = (Spinner) v
				.findViewById(R.id.frg_bishopscore_spn_Consistency);

		mSpnDilation = (Spinner) v
				.findViewById(R.id.frg_bishopscore_spn_Dilation);
		mSpnEffacement = (Spinner) v
				.findViewById(R.id.frg_bishopscore_spn_Effacement);
		mSpnPosition = (Spinner) v
				.findViewById(R.id.frg_bishopscore_spn_Position);
		mSpnStation = (Spinner) v.findViewById(R.id.frg_bishopscore_spn_Station);

		mTvResult = (TextView) v.findViewById(R.id.frg_bishopscore_tv_Result);
		mTvScrResult = (TextView) v
				.findViewById(R.id.frg_bishopscore_tv_ScoreResult);

		// Adapters read the arrays directly, so getSelectedItem later returns the very strings
		// used as map keys.
		ArrayAdapter<String> adpDilation = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, arrDilation);
		ArrayAdapter<String> adpEffacement = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, arrEffacement);

		ArrayAdapter<String> adpConsistency = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, arrConsistency);

		ArrayAdapter<String> adpStation = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, arrStation);

		ArrayAdapter<String> adpPositiion = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, arrPosition);

		adpDilation
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpEffacement
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		adpConsistency
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpStation
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpPositiion
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpnConsistency.setAdapter(adpConsistency);
		mSpnDilation.setAdapter(adpDilation);
		mSpnEffacement.setAdapter(adpEffacement);
		mSpnPosition.setAdapter(adpPositiion);
		mSpnStation.setAdapter(adpStation);

		// Called after every adapter is set, because the listeners read each spinner's selection
		// when they compute.
		registrEvent();

		// bookmarks
		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);

		String star = sp.getString(mKey, "");

		final ImageView starimage = (ImageView) v.findViewById(R.id.starHem);

		// The star starts on only when the stored value exactly equals mValueInPref; a missing
		// entry reads as "" and leaves it off.
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);

			rememberID = 1;

		} else {
			// default star for the method should be this:

			starimage.setImageResource(R.drawable.btn_star_big_off);

			rememberID = 2;

		}

		starimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same toggle as the initial check: commit the change, swap the icon, flip
				// rememberID between 1 and 2, then call Utils.notifyFavoriteModified.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", Context.MODE_PRIVATE);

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
									"bookmarks", Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = sp.edit();

					// Removing the key, rather than storing "", makes the next creation read the
					// default and show the star off.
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

		return v;
	}

	/**
	 * A separate listener object goes on each spinner, but all of them increment the single
	 * mspnItemSelectionCount field of the fragment.
	 */
	private void registrEvent() {

		try {
			mSpnConsistency.setOnItemSelectedListener(new BishopsItemSelected());

			mSpnDilation.setOnItemSelectedListener(new BishopsItemSelected());
			mSpnEffacement.setOnItemSelectedListener(new BishopsItemSelected());

			mSpnPosition.setOnItemSelectedListener(new BishopsItemSelected());
			mSpnStation.setOnItemSelectedListener(new BishopsItemSelected());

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

			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName))
				mValueInPref = mClassName + "," + mDisplayName;
		}
	}

	/**
	 * Whichever spinner changes, it recomputes from all five current selections, so the spinner
	 * position passed in is not needed.
	 */
	public class BishopsItemSelected implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
			try {
				
				// the five spinners each fire once on setup; calculate only after that
				mspnItemSelectionCount++;

				// Five setup callbacks bring the count to 5, so the user's first pick (count 6) is
				// the first to compute. Any exception from the calculation is caught and only
				// printed, leaving the old result text.
				if(mspnItemSelectionCount>5)
				calculatePoint();
				

			} catch (Exception e) {

				e.printStackTrace();
			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	/**
	 * The map is rebuilt on each calculation; dilation, effacement and station each give 0 to 3
	 * points.
	 */
	private HashMap<String, Integer> getDilation() {
		HashMap<String, Integer> hashInnoc = new HashMap<String, Integer>();

		try {
			hashInnoc.put(arrDilation[0], new Integer(0));
			hashInnoc.put(arrDilation[1], new Integer(1));
			hashInnoc.put(arrDilation[2], new Integer(2));
			hashInnoc.put(arrDilation[3], new Integer(3));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashInnoc;
	}

	private HashMap<String, Integer> getEffacement() {
		HashMap<String, Integer> hashInnoc = new HashMap<String, Integer>();

		try {
			hashInnoc.put(arrEffacement[0], new Integer(0));
			hashInnoc.put(arrEffacement[1], new Integer(1));
			hashInnoc.put(arrEffacement[2], new Integer(2));
			hashInnoc.put(arrEffacement[3], new Integer(3));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashInnoc;
	}

	private HashMap<String, Integer> getStation() {

		HashMap<String, Integer> hashInnoc = new HashMap<String, Integer>();

		try {
			hashInnoc.put(arrStation[0], new Integer(0));
			hashInnoc.put(arrStation[1], new Integer(1));
			hashInnoc.put(arrStation[2], new Integer(2));
			hashInnoc.put(arrStation[3], new Integer(3));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashInnoc;
	}

	/**
	 * Consistency and position have three entries and give 0 to 2 points, so totals range from 0
	 * to 13.
	 */
	private HashMap<String, Integer> getConsistency() {

		HashMap<String, Integer> hashInnoc = new HashMap<String, Integer>();

		try {
			hashInnoc.put(arrConsistency[0], new Integer(0));
			hashInnoc.put(arrConsistency[1], new Integer(1));
			hashInnoc.put(arrConsistency[2], new Integer(2));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashInnoc;
	}

	private HashMap<String, Integer> getPosition() {
		HashMap<String, Integer> hashInnoc = new HashMap<String, Integer>();

		try {
			hashInnoc.put(arrPosition[0], new Integer(0));
			hashInnoc.put(arrPosition[1], new Integer(1));
			hashInnoc.put(arrPosition[2], new Integer(2));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashInnoc;

	}

	/**
	 * Each selected string is looked up in its map; a selection with no map entry yields null, and
	 * the sum then throws on unboxing, which onItemSelected catches.
	 */
	private void calculatePoint() {

		HashMap<String, Integer> hashConsistency = getConsistency();
		HashMap<String, Integer> hashDilation = getDilation();
		HashMap<String, Integer> hashEffacement = getEffacement();
		HashMap<String, Integer> hashPosiion = getPosition();
		HashMap<String, Integer> hashStation = getStation();

		Integer _Dilation = 0;
		Integer _Consistency = 0;
		Integer _Effacement = 0;
		Integer _Position = 0;
		Integer _Station = 0;
		Integer _Score = 0;

		_Dilation = hashDilation.get((String) mSpnDilation.getSelectedItem());
		_Consistency = hashConsistency.get((String) mSpnConsistency
				.getSelectedItem());
		_Effacement = hashEffacement.get((String) mSpnEffacement
				.getSelectedItem());
		_Position = hashPosiion.get((String) mSpnPosition.getSelectedItem());
		_Station = hashStation.get((String) mSpnStation.getSelectedItem());

		// Example: "Closed" 0 + "Soft" 2 + "40-50%" 1 + "Mid" 1 + "-1, 0" 2 gives 6.
		_Score = _Dilation + _Consistency + _Effacement + _Position + _Station;

		// Appending "" turns the Integer into text, so setText receives a string rather than an
		// int.
		mTvScrResult.setText(_Score + "");

		Log.d(TAG, "Calculation  : _Score " + _Score);

		// 8 or more reads as favourable, 6 or less as low and 7 as average, so every integer total
		// gets a message; the total of 6 in the example above shows the low message.
		if (_Score >= 8) {
			mTvResult
					.setText("Chances of having a vaginal delivery are good. \n Cervix is   favorable or ripe for induction.");

		} else if (_Score <= 6) {
			mTvResult
					.setText("Chances of having a vaginal  delivery are low.  \n Cervix is  unfavorable or unripe for induction. ");

		} else if (_Score == 7) {
			mTvResult.setText("Average  chances of having a vaginal  delivery ");
		}

	}

}
