/*
 * Scores five yes/no findings from check boxes and shows the count, a mortality percentage and a
 * care recommendation for that count. One shared click listener sends every box click to
 * curbCheckboxClicked, which recounts all five boxes each time. A star image saves or removes a
 * bookmark in the "bookmarks" preferences, keyed by values read from the fragment arguments before
 * the star's state is checked.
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

public class curb65 extends Fragment {

	private static final String TAG = curb65.class.getSimpleName();

	private Context mCtx;

	private CheckBox cAge, cConfusion, cUrea, cSystolic, cRr;
	private TextView tv, tv2, tv3;
	private String mKey, mValueInPref, mClassName, mDisplayName;
	/**
	 * 1 when the bookmark is saved and 2 when it is not. The star's click handler flips between
	 * the two.
	 */
	private int rememberID;
	private CheckBoxClickListener mCheckBoxClickListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_curb65, container,
				false);

		mCtx = getActivity();

		// Must come before the preference lookup below, which needs mKey and mValueInPref.
		getDataFromBundle();

		mCheckBoxClickListener = new CheckBoxClickListener();
		cConfusion = (CheckBox) view.findViewById(R.id.curbConfusion);
		cUrea = (CheckBox) view.findViewById(R.id.curbUrea);
		cRr = (CheckBox) view.findViewById(R.id.curbRr);
		cAge = (CheckBox) view.findViewById(R.id.curbAge);
		cSystolic = (CheckBox) view.findViewById(R.id.curbSystolic);
		cConfusion.setOnClickListener(mCheckBoxClickListener);
		cUrea.setOnClickListener(mCheckBoxClickListener);
		cRr.setOnClickListener(mCheckBoxClickListener);
		cAge.setOnClickListener(mCheckBoxClickListener);
		cSystolic.setOnClickListener(mCheckBoxClickListener);

		tv2 = (TextView) view.findViewById(R.id.curbDeathResult);
		tv3 = (TextView) view.findViewById(R.id.curbRecommendaiton);
		tv = (TextView) view.findViewById(R.id.curbResult);

		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);

		// A missing entry returns "" and never matches mValueInPref, so the star starts empty.
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;

		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}

		starimage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Saving writes "className,displayName" under mKey, and removing deletes mKey.
				// Both commit synchronously before notifyFavoriteModified runs.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();

					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);

					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG)
							.show();

					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);

				} else if (rememberID == 1) {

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
	 * Reads the bookmark key and the two names from the arguments. mValueInPref is built only when
	 * both names are non-empty.
	 */
	private void getDataFromBundle(){
		Bundle extras = getArguments();

		if (extras != null) {

			if (extras.containsKey("favorite_key")) {
				mKey = extras.getString("favorite_key");
			}

			if (extras.containsKey("class_name")) {
				mClassName = extras.getString("class_name");
			}

			if (extras.containsKey("display_name")) {
				mDisplayName = extras.getString("display_name");
			}

			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}
	
	/**
	 * Shared by all five boxes, so any click triggers a full recount.
	 */
	class CheckBoxClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			curbCheckboxClicked();
			
		}
		
	}
	
	/**
	 * Recounting every box instead of adjusting a running total keeps the score correct in
	 * whatever order boxes are clicked. The count is always 0 to 5, so exactly one branch matches.
	 * Example: confusion and age checked give 2, which shows 13.0% and a short hospital stay.
	 * Until the first click, the result views keep their layout text.
	 */
	public void curbCheckboxClicked() {

		
		int count = 0;
		if (cConfusion.isChecked()) {
			count += 1;
		}
		if (cUrea.isChecked()) {
			count += 1;
		}
		if (cRr.isChecked()) {
			count += 1;
		}
		if (cAge.isChecked()) {
			count += 1;
		}
		if (cSystolic.isChecked()) {
			count += 1;
		}
		if (count == 0) {
			tv2.setText("0.7%");
			tv3.setText("Treat as an outpatient");
		}
		if (count == 1) {
			tv2.setText("3.2%");
			tv3.setText("Treat as an outpatient");
		}
		if (count == 2) {
			tv2.setText("13.0%");
			tv3.setText("Consider a short stay in hospital");
		}
		if (count == 3) {
			tv2.setText("17.0%");
			tv3.setText("Requires hospitalization");
		}
		if (count == 4) {
			tv2.setText("41.5%");
			tv3.setText("Requires hospitalization");
		}
		if (count == 5) {
			tv2.setText("57.0%");
			tv3.setText("Requires hospitalization");
		}
		// The count itself goes to the main result view after the percentage and recommendation
		// are set.
		tv.setText(Integer.toString(count));
	}

}
