/*
 * Scores six risk checkboxes plus a three-way age choice into a points total, shows it with a
 * matching percentage and advice text, and keeps a star toggle that bookmarks the screen.
 * onCreateView reads the fragment arguments before it sets up the star, because the preferences
 * key and stored value come from them. All checkboxes and all three age radio buttons share one
 * listener, so any tap reruns curbCheckboxClicked, which rebuilds the score from the current
 * widget states. The star handler flips rememberID between 1 and 2, writes or removes the
 * "bookmarks" preference, and then calls Utils.notifyFavoriteModified.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class CHADSVASC extends Fragment {

	private static final String TAG = CHADSVASC.class.getSimpleName();
	private CheckBox congestive, diabetes, hypertension, stroke, vascular, female;
	private TextView tv, tv2, tv3;
	/**
	 * Star state: 1 means the stored bookmark equals mValueInPref and 2 means it does not.
	 */
	private int rememberID;
	/**
	 * The score reads each age button on its own, so the total assumes that at most one of them is
	 * checked.
	 */
	private RadioButton mRBtn65, mRBtn6574, mRBtn75;
	private RadioGroup mRGRAge;
	private Context mCtx;

	/**
	 * mValueInPref is class_name and display_name joined by a comma; it stays null if either is
	 * missing or empty.
	 */
	private String mKey, mClassName, mDisplayName, mValueInPref;

	private CheckBoxClickListener mCheckBoxClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.medi_frag_chadsvasc, container, false);

		mCtx = getActivity();

		// Must run before the preferences lookup, which needs mKey and mValueInPref.
		getDataFromBundle();

		mCheckBoxClickListener = new CheckBoxClickListener();

		mRGRAge = (RadioGroup) view.findViewById(R.id.VASC_rgr_Age);

		mRBtn65 = (RadioButton) view.findViewById(R.id.VASC_radio_65);
		mRBtn6574 = (RadioButton) view.findViewById(R.id.VASC_radio_6574);
		mRBtn75 = (RadioButton) view.findViewById(R.id.VASC_radio_75);

		congestive = (CheckBox) view.findViewById(R.id.VASCcongestive);
		hypertension = (CheckBox) view.findViewById(R.id.VASChypertension);
		diabetes = (CheckBox) view.findViewById(R.id.VASCdiabetes);
		stroke = (CheckBox) view.findViewById(R.id.VASCpreviousStroke);
		vascular = (CheckBox) view.findViewById(R.id.VASCVascularDisease);
		female = (CheckBox) view.findViewById(R.id.VASCFemale);

		congestive.setOnClickListener(mCheckBoxClickListener);
		hypertension.setOnClickListener(mCheckBoxClickListener);
		diabetes.setOnClickListener(mCheckBoxClickListener);
		stroke.setOnClickListener(mCheckBoxClickListener);
		vascular.setOnClickListener(mCheckBoxClickListener);
		// The radio buttons also get the checkbox listener, so changing the age band rescores at
		// once.
		mRBtn65.setOnClickListener(mCheckBoxClickListener);
		mRBtn6574.setOnClickListener(mCheckBoxClickListener);
		mRBtn75.setOnClickListener(mCheckBoxClickListener);
		female.setOnClickListener(mCheckBoxClickListener);

		tv2 = (TextView) view.findViewById(R.id.VASCDeathResult);
		tv3 = (TextView) view.findViewById(R.id.VASCRecommendaiton);
		tv = (TextView) view.findViewById(R.id.VASCResult);

		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);

		// With no stored entry the lookup returns the empty default, and equals is false when
		// mValueInPref is null, so the star starts off.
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

				// Adding stores mValueInPref under mKey with a synchronous commit and then sets
				// rememberID to 1, so the next tap takes the removal branch.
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
					// Removal deletes the key rather than storing an empty value, so the next
					// lookup falls back to its empty default.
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
		// Fields are assigned only for keys that are present, so absent keys leave them null.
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
			// Both parts must be non-empty; otherwise mValueInPref stays null and the star never
			// starts in the saved state.
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	/**
	 * stroke and mRBtn75 add 2 each, the other boxes and mRBtn6574 add 1 each, and mRBtn65 adds
	 * nothing. With one age band checked the maximum is 9, and every total from 0 to 9 has a
	 * branch; for example, female, hypertension and mRBtn75 give 4 and show "4.0%".
	 */
	public void curbCheckboxClicked() {

		int points = 0;

		if (congestive.isChecked())
			points++;
		if (hypertension.isChecked())
			points++;
		if (diabetes.isChecked())
			points++;
		if (stroke.isChecked())
			points = points + 2;
		if (vascular.isChecked())
			points++;
		if (female.isChecked())
			points++;
		if (mRBtn6574.isChecked())
			points++;
		if (mRBtn75.isChecked())
			points = points + 2;
		// Adds 0, so choosing this band leaves the total unchanged.
		if (mRBtn65.isChecked())
			points = points + 0;

		if (points == 0) {
			tv2.setText("0%");
			tv3.setText("None or Aspirin Daily");
		}
		if (points == 1) {
			tv2.setText("1.3%");
			tv3.setText("Aspirin daily,raise INR to 2.0-3.0, or new oral anticoagulant");
		}
		if (points == 2) {
			tv2.setText("2.2%");
			tv3.setText("Raise INR to 2.0-3.0 or new anticoagulant, unless contraindicated");
		}
		if (points == 3) {
			tv2.setText("3.2%");
			tv3.setText("Raise INR to 2.0-3.0 or new anticoagulant, unless contraindicated");
		}
		if (points == 4) {
			tv2.setText("4.0%");
			tv3.setText("Raise INR to 2.0-3.0 or new anticoagulant, unless contraindicated");
		}
		if (points == 5) {
			tv2.setText("6.7%");
			tv3.setText("Raise INR to 2.0-3.0 or new anticoagulant, unless contraindicated");
		}
		if (points == 6) {
			tv2.setText("9.8%");
			tv3.setText("Raise INR to 2.0-3.0 or new anticoagulant, unless contraindicated");
		}
		if (points == 7) {
			tv2.setText("12.5%");
			tv3.setText("Raise INR to 2.0-3.0 or new anticoagulant, unless contraindicated");
		}
		// Totals 7 and 8 map to the same percentage text.
		if (points == 8) {
			tv2.setText("12.5%");
			tv3.setText("Raise INR to 2.0-3.0 or new anticoagulant, unless contraindicated");
		}
		if (points == 9) {
			tv2.setText("15.2%");
			tv3.setText("Raise INR to 2.0-3.0 or new anticoagulant, unless contraindicated");
		}

		// The raw total is written last, after both text fields are set.
		tv.setText(Integer.toString(points));

	}
	
	/**
	 * Inner, non-static class, so it can reach curbCheckboxClicked on the enclosing fragment.
	 */
	class CheckBoxClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			curbCheckboxClicked();
		}
	}
}
