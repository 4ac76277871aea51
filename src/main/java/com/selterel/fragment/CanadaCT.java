/*
 * Implements a head CT checklist whose result line is recomputed each time one of seven checkboxes
 * is clicked, plus a star that bookmarks this screen. onCreateView reads the bookmark key and
 * value from the arguments, wires one shared click listener to all seven boxes, and sets the star
 * from the "bookmarks" preferences. The star's state lives in rememberID, 1 for saved and 2 for
 * not saved. Each star click writes or removes the preference, flips that state and calls
 * Utils.notifyFavoriteModified.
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

public class CanadaCT extends Fragment {
	private static final String TAG = CanadaCT.class.getSimpleName();
	private Context mCtx;
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	/**
	 * Value stored under mKey when bookmarked, made of the class name and display name joined by a
	 * comma; it stays null unless both arguments are non-empty.
	 */
	private String mValueInPref;
	private int rememberID;

	private TextView result;
	private CheckBoxClickListener mCheckBoxClickListener;
	private CheckBox gcs;
	private CheckBox fracture;
	private CheckBox sign;
	private CheckBox vomiting;
	private CheckBox age;
	private CheckBox amnesia;
	private CheckBox dangerous;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_canada_ct, container, false);

		mCtx = getActivity();

		getDataFromBundle();

		mCheckBoxClickListener = new CheckBoxClickListener();
		gcs = (CheckBox) view.findViewById(R.id.canadaGCS);

		fracture = (CheckBox) view.findViewById(R.id.canadaFracture);

		sign = (CheckBox) view.findViewById(R.id.canadaSign);

		vomiting = (CheckBox) view.findViewById(R.id.canadaVomiting);

		age = (CheckBox) view.findViewById(R.id.canadaAge);

		amnesia = (CheckBox) view.findViewById(R.id.canadaAmnesia);

		dangerous = (CheckBox) view.findViewById(R.id.canadaDangerous);
		
		gcs.setOnClickListener(mCheckBoxClickListener);
		fracture.setOnClickListener(mCheckBoxClickListener);
		sign.setOnClickListener(mCheckBoxClickListener);
		vomiting.setOnClickListener(mCheckBoxClickListener);
		age.setOnClickListener(mCheckBoxClickListener);
		amnesia.setOnClickListener(mCheckBoxClickListener);
		dangerous.setOnClickListener(mCheckBoxClickListener);
		
		// The result text is set only by curbCheckboxClicked, so it keeps its layout text until
		// the first box is clicked.
		result = (TextView) view.findViewById(R.id.VASCRecommendaiton);
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");

		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// A missing key yields "", which never matches a built value, and a null mValueInPref
		// never matches either, so the star starts off unless the stored value equals the expected
		// one.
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

				// Saving stores mValueInPref under mKey and removing deletes the key; commit
				// writes synchronously before the star image and state are changed.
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
			// For example, class name "A" and display name "B" give "A,B"; if either is missing or
			// empty, the value is left unset.
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
        }
	}
	
	/**
	 * high is always 0, so each of the five high-risk boxes sets points to 2 and any one of them
	 * gives the high-risk text. The two medium boxes set 1 only when points is not already 2, so
	 * they never lower a high result. Example: amnesia alone gives 1, and amnesia plus age gives
	 * 2.
	 */
	public void curbCheckboxClicked() {
		int high, medium;
		high = 0;
		medium = 0;
		int points = 0;

		// gcs, fracture, sign, vomiting

		if (gcs.isChecked()) {
			points = high + 2;
		}
		if (fracture.isChecked()) {
			points = high + 2;
		}
		if (sign.isChecked()) {
			points = high + 2;
		}
		if (vomiting.isChecked()) {
			points = high + 2;
		}
		if (age.isChecked()) {
			points = high + 2;
		}

		if (amnesia.isChecked()) {
			if (points != 2) {
				points = medium + 1;
			}
		}
		if (dangerous.isChecked()) {
			if (points != 2) {
				points = medium + 1;
			}
		}

		// points always ends as 0, 1 or 2, so exactly one of the three texts is set.
		if (points == 2) {
			result.setText("CT head required (high risk)");
		}
		if (points == 1) {
			result.setText("CT head required (medium risk)");
		}
		if (points == 0) {
			result.setText("CT head not required");
		}
	}

		/**
		 * Ignores which box was clicked and recomputes from the current state of all seven boxes.
		 */
		class CheckBoxClickListener implements View.OnClickListener {
			public void onClick(View v) {
				curbCheckboxClicked();

			}
		}
}
