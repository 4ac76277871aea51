/*
 * Computes a trauma severity score from six body-region spinners and lets the user bookmark the
 * screen. Each spinner offers the same six labels; any selection change runs calculatePoint, which
 * turns every label into a rank from 1 to 6 through getPoints and getIss, sorts the ranks from
 * largest to smallest, and shows the sum of the squares of the top three. Fragment arguments give
 * the bookmark key and value, and the star icon reads and toggles that entry in the "bookmarks"
 * SharedPreferences.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class ISS extends Fragment {
	/**
	 * Used only as the tag for error logging in calculatePoint and getIss.
	 */
	private static final String TAG = ISS.class.getSimpleName();

	/**
	 * Shared by all six spinner adapters, in rank order; each label must match a key in getIss
	 * exactly, because getPoints looks ranks up by the displayed string.
	 */
	private String[] arrISS = { "Minor", "Moderate", "Serious", "Severe",
			"Critical", "Unsurvivable" };

	private Spinner mSpnHeadNeck, mSpnFaceWorst, mSpnChestWorst,
			mSpnAbdomenWorst, mSpnExtremity, mSpnExternal;
	private TextView mTvResult, mTvScrResult;
	private Context mCtx;
	/**
	 * mKey is the preference key for the bookmark, and mValueInPref is the "className,displayName"
	 * string stored under it; mValueInPref stays null unless both parts arrive non-empty.
	 */
	private String mKey, mClassName, mDisplayName, mValueInPref;
	/**
	 * Bookmark state for the star: 1 means the entry is stored, 2 means it is not; the click
	 * handler flips between the two.
	 */
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_iss, container, false);
		mCtx = getActivity();

		// Must run before the preferences lookup below, which needs mKey and mValueInPref.
		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		mSpnHeadNeck = (Spinner) view.findViewById(R.id.act_iss_spn_HeadNeck);
		mSpnFaceWorst = (Spinner) view.findViewById(R.id.act_iss_spn_FaceWorst);
		mSpnChestWorst = (Spinner) view.findViewById(R.id.act_iss_spn_ChestWorst);
		mSpnAbdomenWorst = (Spinner)view.findViewById(R.id.act_iss_spn_AbdomenWorst);
		mSpnExtremity = (Spinner) view.findViewById(R.id.act_iss_spn_Extremity);
		mSpnExternal = (Spinner) view.findViewById(R.id.act_iss_spn_External);
		mTvResult = (TextView) view.findViewById(R.id.act_iss_tv_Result);
		mTvScrResult = (TextView) view.findViewById(R.id.act_iss_tv_ScoreResult);

		// Each spinner gets its own adapter over the same label array, so changing one spinner
		// never changes another.
		ArrayAdapter<String> adpHeadNeck = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrISS);
		ArrayAdapter<String> adpFaceWorst = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrISS);
		ArrayAdapter<String> adpChestWorst = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrISS);
		ArrayAdapter<String> adpAbdomenWorst = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrISS);
		ArrayAdapter<String> adpExtremity = new ArrayAdapter<String>(mCtx,	android.R.layout.simple_spinner_item, arrISS);
		ArrayAdapter<String> adpExternal = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrISS);

		adpHeadNeck.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpFaceWorst.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpChestWorst.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpAbdomenWorst.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpExtremity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpExternal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpnHeadNeck.setAdapter(adpHeadNeck);
		mSpnFaceWorst.setAdapter(adpFaceWorst);
		mSpnChestWorst.setAdapter(adpChestWorst);
		mSpnAbdomenWorst.setAdapter(adpAbdomenWorst);
		mSpnExtremity.setAdapter(adpExtremity);
		mSpnExternal.setAdapter(adpExternal);

		// Registered after the adapters are set, because calculatePoint reads getSelectedItem from
		// every spinner.
		registerEvent();
		final SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks",Context.MODE_PRIVATE);

		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// The star shows as on only if the stored string equals mValueInPref exactly; if
		// mValueInPref is null, equals returns false and the star starts off.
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
				// commit writes synchronously, so the preference is already updated when
				// Utils.notifyFavoriteModified runs.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites",
							Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				} else
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
			}

		});
		return view;
	}

	private void registerEvent() {
		try {

			// Every spinner gets the same listener type, so any single change recomputes the whole
			// score from all six selections.
			mSpnAbdomenWorst.setOnItemSelectedListener(new ISSItemSelected());
			mSpnChestWorst.setOnItemSelectedListener(new ISSItemSelected());
			mSpnExternal.setOnItemSelectedListener(new ISSItemSelected());
			mSpnExtremity.setOnItemSelectedListener(new ISSItemSelected());
			mSpnFaceWorst.setOnItemSelectedListener(new ISSItemSelected());
			mSpnHeadNeck.setOnItemSelectedListener(new ISSItemSelected());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every argument is optional; for example, class_name "A" and display_name "B" give
	 * mValueInPref "A,B", and a missing or empty part leaves it null.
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
				mValueInPref = new StringBuilder(mClassName).append(",")
						.append(mDisplayName).toString();
			}
		}
	}

	/**
	 * Recomputes on every selection; onNothingSelected does nothing, so the last score stays on
	 * screen.
	 */
	class ISSItemSelected implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			try {
				calculatePoint();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}

	/**
	 * Reads all six labels, maps them to ranks and sums the squares of the three highest; for
	 * example Severe, Serious, Moderate and three Minor give 4,3,2,1,1,1, so 16+9+4 = 29. Any
	 * exception is logged and the result views keep their previous text.
	 */
	public void calculatePoint() {
		try {
			String strHeadNeck = mSpnHeadNeck.getSelectedItem().toString();
			String strFaceWorst = mSpnFaceWorst.getSelectedItem().toString();
			String strChestWorst = mSpnChestWorst.getSelectedItem().toString();
			String strAbdomen = mSpnAbdomenWorst.getSelectedItem().toString();
			String strExtremity = mSpnExtremity.getSelectedItem().toString();
			String strExternal = mSpnExternal.getSelectedItem().toString();

			int headNeck = getPoints(strHeadNeck);
			int faceWorst = getPoints(strFaceWorst);
			int chestWorst = getPoints(strChestWorst);
			int abdomen = getPoints(strAbdomen);
			int extremity = getPoints(strExtremity);
			int external = getPoints(strExternal);

			int[] intArr = new int[] { headNeck, faceWorst, chestWorst,
					abdomen, extremity, external };
			// Copied into Integer objects because Arrays.sort with a Comparator needs an object
			// array.
			Integer[] integerArray;
			integerArray = new Integer[intArr.length];
			for (int i = 0; i < intArr.length; i++) {
				integerArray[i] = new Integer(intArr[i]);
			}

			Arrays.sort(integerArray, new Comparator<Integer>() {
				public int compare(Integer o1, Integer o2) {
					// o2 - o1 puts the largest rank first, and ranks from 0 to 6 can never
					// overflow the subtraction.
					return o2 - o1;
				}
			});

			// An unsurvivable injury among the three worst regions gives the maximum score
			if (integerArray[0] == 6 || integerArray[1] == 6
					|| integerArray[2] == 6) {
				// 75 is the highest regular total, 3 × 5² = 75, and the explanatory line is
				// cleared in this case.
				mTvScrResult.setText(String.valueOf(75));
				mTvResult.setText("");
			} else {
				// For example, three Critical regions give 25+25+25 = 75, which equals the fixed
				// maximum above.
				int u = (integerArray[0] * integerArray[0])
						+ (integerArray[1] * integerArray[1])
						+ (integerArray[2] * integerArray[2]);
				mTvScrResult.setText(String.valueOf(u));
				mTvResult.setText("Out of a possible 75 points");
			}

		} catch (Exception e) {
			Log.e(TAG, "Error In calculatePoint()--" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new map on every call, with ranks 1 to 6 in the same order as arrISS.
	 */
	private HashMap<String, Integer> getIss() {
		HashMap<String, Integer> iss = new HashMap<String, Integer>();
		try {
			iss.put("Minor", new Integer(1));
			iss.put("Moderate", new Integer(2));
			iss.put("Serious", new Integer(3));
			iss.put("Severe", new Integer(4));
			iss.put("Critical", new Integer(5));
			iss.put("Unsurvivable", new Integer(6));
		} catch (Exception e) {
			Log.e(TAG, "Error In getIss()--" + e.getMessage());
			e.printStackTrace();
		}
		return iss;
	}

	/**
	 * A label that is null or missing from the map makes get return null; unboxing it throws
	 * NullPointerException, which is caught, and the rank comes back as 0.
	 */
	private int getPoints(String value) {
		int result = 0;
		try {
			HashMap<String, Integer> iss = getIss();
			result = iss.get(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
