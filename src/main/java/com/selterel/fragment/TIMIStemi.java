/*
 * Scores the TIMI STEMI checklist: an age band picked from a spinner plus seven weighted check
 * boxes give an integer score. The score is shown next to a percentage taken from a fixed table.
 * The same sum is computed in two places, the spinner's selection listener and
 * ABCD2CheckboxClicked, which every check box reaches through one shared CheckBoxClickListener, so
 * changing a weight means editing both. Bundle arguments are read first to supply the bookmark key
 * and value, and a star icon toggles that entry in the "bookmarks" SharedPreferences, with
 * rememberID tracking its state.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class TIMIStemi extends Fragment {
	// -------------------------------------------------------------------------------------------
	// CLASS FIELDS
	//
	// -------------------------------------------------------------------------------------------

	// Generates Log with Class Name
	private static final String TAG = TIMIStemi.class.getSimpleName();

	// Create object of CheckBoxClickListener
	private CheckBoxClickListener mCheckBoxClickListener;

	// declare the spinner
	public Spinner ageSpinner;

	// declare the check boxes
	public CheckBox diabetes;
	/**
	 * Points added when checked: diabetes 1, bloodPressure 3, heartRate 2, killip 2, weight 1,
	 * anterior 1, time 1.
	 */
	public CheckBox bloodPressure;
	public CheckBox heartRate;
	public CheckBox killip;
	public CheckBox weight;
	public CheckBox anterior;
	public CheckBox time;

	/**
	 * tv shows the integer score and tv2 the percentage; both are written by ABCD2CheckboxClicked
	 * and by the spinner listener.
	 */
	private TextView tv;
	private TextView tv2;
	Context mCtx;

	private String mClassName;
	private String mDisplayName;
	private String mKey;
	private String mValueInPref;
	/**
	 * Star state: 1 means bookmarked and 2 means not; set in onCreateView and flipped by each star
	 * click.
	 */
	int rememberID;

	// -------------------------------------------------------------------------------------------
	// EVENTS CALLBACKS
	//
	// -------------------------------------------------------------------------------------------

	/**
	 * OnCreateView fragment override method
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View view = inflater.inflate(
				R.layout.medi_frag_timistemi, container,
				false);
		mCtx = getActivity();
		// Must run before the bookmark lookup further down, which reads mKey and mValueInPref.
		getDataFromBundle();
		// A single listener instance serves all seven boxes, because it ignores which view was
		// clicked and always rescores everything.
		mCheckBoxClickListener = new CheckBoxClickListener();
		diabetes = (CheckBox) view.findViewById(R.id.timiStDiabetes);
		bloodPressure = (CheckBox) view.findViewById(R.id.timiStBp);
		heartRate = (CheckBox) view.findViewById(R.id.timiStHr);
		killip = (CheckBox) view.findViewById(R.id.timiStKillip);
		weight = (CheckBox) view.findViewById(R.id.timiStWeight);
		anterior = (CheckBox) view.findViewById(R.id.timiStAnterior);
		time = (CheckBox) view.findViewById(R.id.timiStTime);
		diabetes.setOnClickListener(mCheckBoxClickListener);
		bloodPressure.setOnClickListener(mCheckBoxClickListener);
		heartRate.setOnClickListener(mCheckBoxClickListener);
		killip.setOnClickListener(mCheckBoxClickListener);
		weight.setOnClickListener(mCheckBoxClickListener);
		anterior.setOnClickListener(mCheckBoxClickListener);
		time.setOnClickListener(mCheckBoxClickListener);

		ageSpinner = (Spinner) view.findViewById(R.id.timiStAge);
		tv2 = (TextView) view.findViewById(R.id.timiDeathResult);
		// timiResult is looked up again inside the spinner listener, so both lookups refer to the
		// same view.
		tv = (TextView) view.findViewById(R.id.timiResult);
		// populate the spinner from string-array under values
		// also implement onItemSelectedListener
		ArrayAdapter<CharSequence> adapterClinical = ArrayAdapter
				.createFromResource(mCtx, R.array.age_text,
						android.R.layout.simple_spinner_item);
		adapterClinical
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ageSpinner.setAdapter(adapterClinical);
		// The spinner also reports its first selection once laid out, which fills in the score and
		// percentage before any box is touched.
		ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Only the exact entries "65 to 74" and ">=75" add points, and every other entry
				// of age_text adds 0; the ": points" branches add 0 too, because points is still 0
				// while the expression is evaluated.
				String ageString = ageSpinner.getSelectedItem().toString();
				int points = 0;

				// Checkbox weights total 11, and age adds at most 3, so the score is between 0 and
				// 14. Example: ">=75" with diabetes and anterior checked gives 3 + 1 + 1 = 5,
				// which shows 12.4%.
				points = points
						+ (ageString.equals("65 to 74") ? 2 : points)
						+ (ageString.equals(">=75") ? 3 : points)
						+ (diabetes.isChecked() ? 1 : 0)
						+ (bloodPressure.isChecked() ? 3 : 0)
						+ (heartRate.isChecked() ? 2 : 0)
						+ (killip.isChecked() ? 2 : 0)
						+ (weight.isChecked() ? 1 : 0)
						+ (anterior.isChecked() ? 1 : 0)
						+ (time.isChecked() ? 1 : 0);

				// Since the score is never negative, exactly one of these independent checks
				// matches; scores 0 to 8 each have their own percentage.
				if (points == 0) {
					tv2.setText("0.8%");
				}
				if (points == 1) {
					tv2.setText("1.6%");
				}
				if (points == 2) {
					tv2.setText("2.2%");
				}
				if (points == 3) {
					tv2.setText("4.4%");
				}
				if (points == 4) {
					tv2.setText("7.3%");
				}
				if (points == 5) {
					tv2.setText("12.4%");
				}
				if (points == 6) {
					tv2.setText("16.1%");
				}
				if (points == 7) {
					tv2.setText("23.4%");
				}
				if (points == 8) {
					tv2.setText("26.8%");
				}
				// Every score from 9 to 14 shares the top percentage.
				if (points > 8) {
					tv2.setText("35.9%");
				}

				// Same view as tv; looking it up again through the inflated layout gives the same
				// result.
				TextView v = (TextView) view.findViewById(R.id.timiResult);
				v.setText(Integer.toString(points));

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");
		ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// With mValueInPref null, equals returns false, so the star starts off.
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

				// State 2 adds the bookmark and state 1 removes it; commit writes synchronously
				// before the toast and the change notice.
				if (rememberID == 2) {

					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;

					// Notify that the favorites have been modified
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

				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;
	}

	// -------------------------------------------------------------------------------------------
	// PRIVATE METHODS
	//
	// -------------------------------------------------------------------------------------------

	private void getDataFromBundle() {
		// Arguments may be absent; then mKey, mClassName, mDisplayName and mValueInPref all stay
		// null.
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
				// Only built when both names are non-empty, so a half-filled bundle leaves the
				// bookmark value null.
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	// -------------------------------------------------------------------------------------------
	// PUBLIC METHODS
	//
	// -------------------------------------------------------------------------------------------

	public void ABCD2CheckboxClicked() {

		// Reads the spinner's current selection, so a box click counts the chosen age band.
		// Example: "65 to 74" with bloodPressure and killip checked gives 2 + 3 + 2 = 7, shown as
		// 23.4%.
		String ageString = ageSpinner.getSelectedItem().toString();
		int points = 0;

		points = points
				+ (ageString.equals("65 to 74") ? 2 : points)
				+ (ageString.equals(">=75") ? 3 : points)
				+ (diabetes.isChecked() ? 1 : 0)
				+ (bloodPressure.isChecked() ? 3 : 0)
				+ (heartRate.isChecked() ? 2 : 0) + (killip.isChecked() ? 2 : 0)
				+ (weight.isChecked() ? 1 : 0) + (anterior.isChecked() ? 1 : 0)
				+ (time.isChecked() ? 1 : 0);

		if (points == 0) {
			tv2.setText("0.8%");
		}
		if (points == 1) {
			tv2.setText("1.6%");
		}
		if (points == 2) {
			tv2.setText("2.2%");
		}
		if (points == 3) {
			tv2.setText("4.4%");
		}
		if (points == 4) {
			tv2.setText("7.3%");
		}
		if (points == 5) {
			tv2.setText("12.4%");
		}
		if (points == 6) {
			tv2.setText("16.1%");
		}
		if (points == 7) {
			tv2.setText("23.4%");
		}
		if (points == 8) {
			tv2.setText("26.8%");
		}
		// Every score from 9 up shares the top percentage.
		if (points > 8) {
			tv2.setText("35.9%");
		}
		// Written after the percentage, so both views always describe the same score.
		tv.setText(Integer.toString(points));
	}

	// Check Box OnClick Listener
	class CheckBoxClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Recomputes from every box and the spinner rather than from the clicked box alone, so
			// the order of clicks does not matter.
			ABCD2CheckboxClicked();
		}
	}
}
