/*
 * Computes a percentage from four numeric fields as 100 × (second × third) ÷ (first × fourth),
 * then labels it by a threshold of 35. Each text watcher and the unit switch call
 * curbCheckboxClicked. That method re-parses all four fields and rewrites the result and
 * interpretation views. The unit switch only relabels the fields, since each ratio pairs two
 * values of one analyte and their units cancel. A star image toggles a "bookmarks"
 * SharedPreferences entry, with rememberID tracking its state.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class UreaFractional extends Fragment {

	Context mCtx;
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	private String mValueInPref;
	private static final String TAG = UreaFractional.class.getSimpleName();
	EditText inputOne, inputTwo, inputThree, inputFour;
	/**
	 * Holds the last computed percentage; it is overwritten only when all four fields parse.
	 */
	double result;
	/**
	 * 1 means the entry is stored as a favorite and 2 means it is not, as in the star handler
	 * below.
	 */
	int rememberID;
	private Switch mUnitSwitch;
	TextView finalResult, finalInterpretation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.medi_frag_urea_fractional,
				container, false);

		mCtx = getActivity();
		getDataFromBundle();

		// The fields and result views are bound before the unit switch listener is attached and
		// setUnits is called, so a recompute fired by the switch finds them ready.
		inputOne = (EditText) view.findViewById(R.id.one);
		inputTwo = (EditText) view.findViewById(R.id.two);
		inputThree = (EditText) view.findViewById(R.id.three);
		inputFour = (EditText) view.findViewById(R.id.four);
		finalResult = (TextView) view.findViewById(R.id.score);
		finalInterpretation = (TextView) view.findViewById(R.id.interpretation);

		mUnitSwitch = (Switch) view.findViewById(R.id.cms_inches_spinner);
		mUnitSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Any exception while relabelling or recomputing is printed and ignored,
						// so the switch still changes state.
						try {
							// Unit 1 shows conventional units, otherwise SI units
							if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
								((TextView) view.findViewById(R.id.textView1))
										.setText("Serum Urea (mg/dL)");
								((TextView) view.findViewById(R.id.textView2))
										.setText("Urine Urea (mg/dL)");
								((TextView) view.findViewById(R.id.textView3))
										.setText("Serum Creatinine (mg/dL)");
								((TextView) view.findViewById(R.id.textView4))
										.setText("Urine Creatinine (mg/dL)");
							} else {
								((TextView) view.findViewById(R.id.textView1))
										.setText("Serum Urea (mmol/L)");
								((TextView) view.findViewById(R.id.textView2))
										.setText("Urine Urea (mmol/L)");
								((TextView) view.findViewById(R.id.textView3))
										.setText("Serum Creatinine (µmol/L)");
								((TextView) view.findViewById(R.id.textView4))
										.setText("Urine Creatinine (µmol/L)");
							}
							curbCheckboxClicked();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		// Any default other than SI_UNIT selects US_UNIT.
		int defaultUnit = Utils.getDefaultUnit(mCtx);
		if (defaultUnit == AppContants.SI_UNIT) {
			mUnitSwitch.setUnits(AppContants.SI_UNIT);
		} else {
			mUnitSwitch.setUnits(AppContants.US_UNIT);
		}

		// onTextChanged runs on every edit, so the result follows each keystroke in any field.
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

		inputThree.addTextChangedListener(new TextWatcher() {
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

		inputFour.addTextChangedListener(new TextWatcher() {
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

		// Restores the star from the stored value; a missing key yields "", which never equals
		// mValueInPref.
		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");
		// Initializing the star button in the fragment
		final ImageView starimage = (ImageView) view.findViewById(R.id.starBmi);

		// Set favorite state on screen rotation.
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}

		starimage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// State 2 saves the entry and state 1 removes it, each committed synchronously
				// before the change is announced.
				if (rememberID == 2) {
					// Saved as Favorite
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
				}

				else if (rememberID == 1) {
					// Removed from Favorites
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

	// Method to grab individual calculator information from saved bundle
	private void getDataFromBundle() {
		// Each field is read only if its key is present; mValueInPref is built only when both
		// names are non-empty, e.g. "A" and "B" give "A,B".
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("favorite_key"))
				mKey = bundle.getString("favorite_key");
			if (bundle.containsKey("class_name"))
				mClassName = bundle.getString("class_name");
			if (bundle.containsKey("display_name"))
				mDisplayName = bundle.getString("display_name");

			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName))
				mValueInPref = mClassName + "," + mDisplayName;
		}
	}

	public void curbCheckboxClicked() {

		String test = inputOne.getText().toString();
		String test2 = inputTwo.getText().toString();
		String test3 = inputThree.getText().toString();
		String test4 = inputFour.getText().toString();

		// Any blank field resets the display to "0" and "Likely Pre-Renal" without parsing.
		if (TextUtils.isEmpty(test) || TextUtils.isEmpty(test2)
				|| TextUtils.isEmpty(test3) || TextUtils.isEmpty(test4)) {
			finalResult.setText("0");
			finalInterpretation.setText("Likely Pre-Renal");
		} else {
			double finalOne, finalTwo, finalThree, finalFour;
			// Text that is not a number, such as "." or "-", takes the same reset path and returns
			// early, leaving result unchanged.
			try {
				finalOne = Double.parseDouble(inputOne.getText().toString());
				finalTwo = Double.parseDouble(inputTwo.getText().toString());
				finalThree = Double.parseDouble(inputThree.getText()
						.toString());
				finalFour = Double.parseDouble(inputFour.getText()
						.toString());
			} catch (NumberFormatException e) {
				finalResult.setText("0");
				finalInterpretation.setText("Likely Pre-Renal");
				return;
			}

			// For example, 10, 200, 1 and 100 give 100 × 200 ÷ 1000 = 20. A zero denominator gives
			// Infinity, or NaN when the numerator is also zero.
			result = 100.0 * (finalTwo * finalThree) / (finalOne * finalFour);
			// The pattern keeps at most two decimals and drops trailing zeros, so 33.3333 shows
			// "33.33" and 20.0 shows "20".
			DecimalFormat df = new DecimalFormat("##.##");
			finalResult.setText(String.valueOf(df.format(result)) + " %");

			// Values below 35 read pre-renal and values of 35 or more read intrinsic; NaN matches
			// no branch, so the previous interpretation stays on screen.
			if (result < 35) {
				finalInterpretation.setText("Likely Pre-Renal");
			} else if (result == 35) {
				finalInterpretation.setText("Likely Intrinsic");
			} else if (result > 35) {
				finalInterpretation.setText("Likely Intrinsic");
			}
		}

	}
}
