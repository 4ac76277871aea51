/*
 * Divides the first numeric input by the second, shows the ratio to two decimals and labels it
 * normal below 0.7, with the shared favourite star. Both text fields get the same watcher
 * behaviour, so each keystroke in either field calls curbCheckboxClicked, which recomputes from
 * both fields. The star reads and writes this calculator's entry in the "bookmarks" preferences,
 * and rememberID tracks its on and off state between clicks.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

public class ShockIndex extends Fragment {
	private static final String TAG = ShockIndex.class.getSimpleName();
	EditText inputOne;
	EditText inputTwo;
	
	/**
	 * Holds the last computed ratio; it is overwritten on each recomputation in which both fields
	 * hold text.
	 */
	double result;
	TextView finalResult;
	TextView finalInterpretation;
	
	// *** Used for fav_user ***
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	private String mValueInPref;
	/**
	 * 1 while the star shows as saved and 2 while it shows as not saved.
	 */
	int rememberID;
	Context mCtx;
	
	public ShockIndex() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.medi_frag_shock_index, container,
				false);
		
		mCtx = getActivity();
				
		getDataFromBundle();

		inputOne = (EditText) view.findViewById(R.id.one);
		inputTwo = (EditText) view.findViewById(R.id.two);

		finalResult = (TextView) view.findViewById(R.id.score);
		finalInterpretation = (TextView) view.findViewById(R.id.interpretation);

		// Edits in either field recompute the result immediately.
		inputOne.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				curbCheckboxClicked();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		inputTwo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				curbCheckboxClicked();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		final SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);
		
		// A missing key yields "", which never equals a non-empty mValueInPref, so the star starts
		// off.
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starBmi);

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
				// Off state: store the entry, light the star and notify that favourites changed.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", 0);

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
					// On state: remove the key so that the entry no longer counts as a favourite.
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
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

		return view;
	}
	
	/**
	 * Fetch stored data from bundle
	 */
	private void getDataFromBundle() {
		// Arguments are optional; absent keys leave the fields null.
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
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}
	
	/**
	 * Function for calculate shock index
	 */
	public void curbCheckboxClicked() {

		String test = inputOne.getText().toString();
		String test2 = inputTwo.getText().toString();

		// Both fields must hold text; otherwise the score shows "0" and the interpretation keeps
		// its previous text.
		if (!TextUtils.isEmpty(test) && !TextUtils.isEmpty(test2)) {
			double finalOne = 0;
			double finalTwo = 0;
			try {
				finalOne = Double.parseDouble(inputOne.getText().toString());
				finalTwo = Double.parseDouble(inputTwo.getText().toString());
			} catch (NumberFormatException e) {
				Toast.makeText(mCtx, getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
			}
			
			// For example, 60 / 120 gives 0.5, which is normal, and 90 / 100 gives 0.9, which is
			// abnormal. A second value of 0 gives Infinity or NaN, neither of which is below 0.7,
			// so it reads abnormal.
			result = finalOne / finalTwo;
			
			finalResult.setText(new DecimalFormat("##.##").format(result));
			// The test is strict, so a ratio of exactly 0.7 counts as abnormal.
			if (result < 0.7) {
				finalInterpretation.setText("Normal Shock Index");
			} else {
				finalInterpretation.setText("Abnormal Shock Index");
			}
		} else {
			finalResult.setText("0");
		}
	}
}
