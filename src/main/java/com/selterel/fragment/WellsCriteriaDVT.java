/*
 * Scores a Wells DVT checklist: a click on any of the nine checkboxes recomputes the score from
 * all boxes and shows the total with a likely or unlikely verdict. No score is kept between
 * clicks, because the checkbox states are the only input. The star icon toggles this screen as a
 * favourite in the "bookmarks" preferences, and rememberID tracks the shown state.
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

public class WellsCriteriaDVT extends Fragment {

	private static final String TAG = WellsCriteriaDVT.class.getSimpleName();
	
	private CheckBox cancer, calf, unilateral, previous, entire, tenderness,
			alternative, paralysis, surgery;
	private TextView tv, tv3;

	private CheckBoxClickListener mCheckBoxClickListener;
	/**
	 * mValueInPref is "className,displayName", set only when both parts are non-empty, and is the
	 * value stored under mKey.
	 */
	private String mKey,mClassName,mDisplayName,mValueInPref;

	Context mCtx;
	/**
	 * 1 while the star is on and the entry is saved, 2 while it is off.
	 */
	int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_wells_criteria_dvt, container, false);
		mCtx = getActivity();
		// Runs before the star check below, which reads mKey and mValueInPref.
		getDataFromBundle();
		
		mCheckBoxClickListener = new CheckBoxClickListener();

		cancer = (CheckBox) view.findViewById(R.id.dvtCancer);
		calf = (CheckBox) view.findViewById(R.id.dvtCalf);
		unilateral = (CheckBox) view.findViewById(R.id.dvtUnilateral);
		previous = (CheckBox) view.findViewById(R.id.dvtPrevious);
		entire = (CheckBox) view.findViewById(R.id.dvtEntire);
		tenderness = (CheckBox) view.findViewById(R.id.dvtTenderness);
		paralysis = (CheckBox) view.findViewById(R.id.dvtParalysis);
		surgery = (CheckBox) view.findViewById(R.id.dvtSurgery);
		alternative = (CheckBox) view.findViewById(R.id.dvtAlternative);

		cancer.setOnClickListener(mCheckBoxClickListener);
		calf.setOnClickListener(mCheckBoxClickListener);
		unilateral.setOnClickListener(mCheckBoxClickListener);
		previous.setOnClickListener(mCheckBoxClickListener);
		entire.setOnClickListener(mCheckBoxClickListener);
		tenderness.setOnClickListener(mCheckBoxClickListener);
		paralysis.setOnClickListener(mCheckBoxClickListener);
		surgery.setOnClickListener(mCheckBoxClickListener);
		alternative.setOnClickListener(mCheckBoxClickListener);

		// Recommendation and total score views
		tv3 = (TextView) view.findViewById(R.id.VASCRecommendaiton);
		tv = (TextView) view.findViewById(R.id.VASCResult);
		
		// Preferences are looked up by name, so this is the same "bookmarks" store that the star
		// clicks write to.
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
				"bookmarks", Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// An absent entry returns an empty string, so the star starts on only when the stored
		// value equals mValueInPref.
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
				// Saving writes mValueInPref under mKey and unsaving removes the key. Each branch
				// commits synchronously, flips the icon and rememberID, then calls
				// Utils.notifyFavoriteModified.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
							"bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG)
							.show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
							"bookmarks", Context.MODE_PRIVATE);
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
			if(!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)){
				mValueInPref = mClassName+","+mDisplayName;
			}
		}
	}

	/**
	 * Adds 1 for each of the eight risk boxes and subtracts 2 when the alternative box is checked,
	 * so the score runs from -2 to 8. Example: cancer, calf and alternative checked give 1 + 1 − 2
	 * = 0, shown as unlikely; any two risk boxes alone give 2, shown as likely.
	 */
	public void curbCheckboxClicked() {
		int temp = 0;
		if (cancer.isChecked())
			temp = temp + 1;
		if (calf.isChecked())
			temp = temp + 1;
		if (unilateral.isChecked())
			temp = temp + 1;
		if (previous.isChecked())
			temp = temp + 1;
		if (entire.isChecked())
			temp = temp + 1;
		if (tenderness.isChecked())
			temp = temp + 1;
		if (paralysis.isChecked())
			temp = temp + 1;
		if (surgery.isChecked())
			temp = temp + 1;
		if (alternative.isChecked())
			temp = temp - 2;

		// Scores below 2 read unlikely and scores of 2 or more read likely; the else-if condition
		// holds for every remaining score.
		if (temp < 2)
			tv3.setText("DVT is unlikely");
		else if (temp > 1)
			tv3.setText("DVT is likely");
		tv.setText(Integer.toString(temp));
	}

	/**
	 * Shared by all nine checkboxes; the clicked view is ignored because the score is rebuilt from
	 * every box.
	 */
	class CheckBoxClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			curbCheckboxClicked();
		}
	}
}
