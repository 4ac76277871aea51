/*
 * Scores five risk checkboxes into a points total, shows it with a matching percentage and advice
 * text, and lets the user bookmark the screen with a star icon. onCreateView reads the fragment
 * arguments first, because the preferences key and stored value built there set the star's
 * starting state. It then attaches one shared listener to every checkbox, and each click reruns
 * curbCheckboxClicked. The star handler flips rememberID between 1 (saved) and 2 (not saved),
 * writes or removes the "bookmarks" entry, and then calls Utils.notifyFavoriteModified.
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

public class CHADS2 extends Fragment {

	private static final String TAG = CHADS2.class.getSimpleName();
	private CheckBox age, congestive, diabetes, hypertension, stroke;
	private TextView tv, tv2, tv3;
	/**
	 * Star state: 1 means the stored bookmark equals mValueInPref and 2 means it does not; the
	 * star click handler reads it and flips it.
	 */
	private int rememberID;
	private Context mCtx;
	/**
	 * mValueInPref is the string saved under mKey when bookmarked, made of class_name and
	 * display_name joined by a comma; it stays null if either is missing or empty.
	 */
	private String mKey, mClassName, mDisplayName, mValueInPref;
	private CheckBoxClickListener mCheckBoxClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.medi_frag_chads2, container, false);
		
		mCtx = getActivity();

		// Must run before the preferences lookup below, which reads mKey and mValueInPref.
		getDataFromBundle();

		// One listener instance serves all five checkboxes, so any tap rebuilds the whole score
		// from the current check states.
		mCheckBoxClickListener = new CheckBoxClickListener();

		congestive = (CheckBox) view.findViewById(R.id.CHADS2congestive);
		hypertension = (CheckBox) view.findViewById(R.id.CHADS2hypertension);
		age = (CheckBox) view.findViewById(R.id.CHADS2age);
		diabetes = (CheckBox) view.findViewById(R.id.CHADS2diabetes);
		stroke = (CheckBox) view.findViewById(R.id.CHADS2previousStroke);

		congestive.setOnClickListener(mCheckBoxClickListener);
		hypertension.setOnClickListener(mCheckBoxClickListener);
		age.setOnClickListener(mCheckBoxClickListener);
		diabetes.setOnClickListener(mCheckBoxClickListener);
		stroke.setOnClickListener(mCheckBoxClickListener);

		tv2 = (TextView) view.findViewById(R.id.CHADS2DeathResult);
		tv3 = (TextView) view.findViewById(R.id.CHADS2Recommendaiton);
		tv = (TextView) view.findViewById(R.id.CHADS2Result);

		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);

		// A missing entry yields the empty default, and equals returns false when mValueInPref is
		// null, so in both cases the star starts off.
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

				// commit writes synchronously before the icon and state change, so the
				// notification sent afterwards sees the new preference.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);

				} else if (rememberID == 1) {

					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);

					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();

					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);

				} else

				{
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});

		return view;
	}

	private void getDataFromBundle() {
		// Receive data from the fragment arguments
		Bundle bundle = getArguments();
		// Each field is set only when its key is present, so absent keys leave the fields null.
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
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	/**
	 * Totals the current check states instead of tracking increments, so the result does not
	 * depend on the order of toggles. Stroke counts 2 and each other box counts 1, giving 0 to 6,
	 * and every value in that range has a branch below; for example, hypertension plus stroke
	 * gives 3 and shows "5.9%".
	 */
	public void curbCheckboxClicked() {

		int points = 0;

		if (congestive.isChecked())
			points = points + 1;
		if (hypertension.isChecked())
			points = points + 1;
		if (age.isChecked())
			points = points + 1;
		if (diabetes.isChecked())
			points = points + 1;
		if (stroke.isChecked())
			points = points + 2;

		if (points == 0) {
			tv2.setText("1.9%");
			tv3.setText("None or Aspirin Daily");
		}
		if (points == 1) {
			tv2.setText("2.8%");
			tv3.setText("Aspirin daily or raise INR to 2.0-3.0, depending on patient preference");
		}
		if (points == 2) {
			tv2.setText("4.0%");
			tv3.setText("Raise INR to 2.0-3.0, unless contraindicated");
		}
		if (points == 3) {
			tv2.setText("5.9%");
			tv3.setText("Raise INR to 2.0-3.0, unless contraindicated");
		}
		if (points == 4) {
			tv2.setText("8.5%");
			tv3.setText("Raise INR to 2.0-3.0, unless contraindicated");
		}
		if (points == 5) {
			tv2.setText("12.5%");
			tv3.setText("Raise INR to 2.0-3.0, unless contraindicated");
		}
		if (points == 6) {
			tv2.setText("18.2%");
			tv3.setText("Raise INR to 2.0-3.0, unless contraindicated");
		}

		// The raw total is written last, after both text fields.
		tv.setText(Integer.toString(points));
	}
	
	/**
	 * Inner, non-static class, so it can call the enclosing fragment's curbCheckboxClicked.
	 */
	class CheckBoxClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			curbCheckboxClicked();
		}
	}
}
