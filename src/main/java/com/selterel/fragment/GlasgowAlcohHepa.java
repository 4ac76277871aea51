/*
 * Computes the Glasgow Alcoholic Hepatitis score live from six numeric inputs and a unit switch,
 * and lets the user bookmark the screen. onCreateView finds the views, sets SI labels, wires
 * listeners through registerEvent and reads the bookmark state. Every text edit and every unit
 * change ends in calculatePoints, which converts the readings, scores each one against cut-offs,
 * and writes the total and a survival message. Bookmark state is kept in the shared "bookmarks"
 * preferences under mKey.
 */
package com.selterel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import org.jraf.android.backport.switchwidget.Switch;

public class GlasgowAlcohHepa extends Fragment {

	private static final String TAG = GlasgowAlcohHepa.class.getSimpleName();
	private Context mCtx;
	private EditText mEdtAge, mEdtWhiteBlood, mEdtBilirubin, mEdtPT,
			mEdtPTLab, mEdtBUN;
	private Switch mUnitSwitch;
	private TextView mTvWhiteBlood, mTvBilirubin, mTvBUN, mTvResult,
			mTvScoreResult;
	/**
	 * mKey is the preferences key for the bookmark; mValueInPref is "className,displayName" and
	 * stays null unless both arguments are non-empty.
	 */
	private String mKey, mValueInPref, mDisplayName, mClassName;

	/**
	 * Bookmark toggle state: 1 means the screen is stored as a favourite, 2 means it is not, and
	 * each star click flips between them.
	 */
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.medi_frag_glasgow_alcoh_hepa,
				container, false);
		mCtx = getActivity();
		// Must run before the bookmark lookup below, which reads mKey and mValueInPref.
		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow()
				.getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);

		mEdtAge = (EditText) view.findViewById(R.id.act_gah_Edt_Age);
		mEdtWhiteBlood = (EditText) view.findViewById(R.id.act_gah_Edt_WhiteBlood);
		mEdtBilirubin = (EditText) view.findViewById(R.id.act_gah_Edt_Bilirubin);
		mEdtPT = (EditText) view.findViewById(R.id.act_gah_Edt_PT);
		mEdtPTLab = (EditText) view.findViewById(R.id.act_gah_Edt_PTLab);
		mEdtBUN = (EditText) view.findViewById(R.id.act_gah_Edt_BUN);

		mTvWhiteBlood = (TextView) view.findViewById(R.id.act_gah_tv_WhiteBlood);
		mTvBUN = (TextView) view.findViewById(R.id.act_gah_tv_BUN);
		mTvBilirubin = (TextView) view.findViewById(R.id.act_gah_tv_Bilirubin);
		mTvResult = (TextView) view.findViewById(R.id.act_gah_tv_Result);
		mTvScoreResult = (TextView) view
				.findViewById(R.id.act_gah_tv_ScoreResult);

		// Runs only after every view is found, because it sets their labels and then calls
		// calculatePoints; with all fields empty that shows the zero string.
		refrashLabel(AppContants.SI_UNIT);

		registerEvent();

		final SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks",
						Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");

		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);

		// A bookmark counts only if the stored value matches exactly; a null mValueInPref never
		// matches, so the star starts off.
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}

		starimage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Adding writes mKey -> mValueInPref and removing deletes mKey; commit writes
				// synchronously before the favourites listeners are notified.
				if (rememberID == 2) {
					final SharedPreferences sp = getActivity()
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
					final SharedPreferences sp = getActivity()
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
				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}

			}
		});

		return view;
	}

	/**
	 * Adds text change listeners to all input fields, listens for unit switch
	 * changes and applies the default unit.
	 */
	private void registerEvent() {
		try {
			mEdtAge.addTextChangedListener(new GlasgowAlcohHepaTextWatcher());
			mEdtBilirubin.addTextChangedListener(new GlasgowAlcohHepaTextWatcher());
			mEdtBUN.addTextChangedListener(new GlasgowAlcohHepaTextWatcher());
			mEdtPT.addTextChangedListener(new GlasgowAlcohHepaTextWatcher());
			mEdtPTLab.addTextChangedListener(new GlasgowAlcohHepaTextWatcher());
			mEdtWhiteBlood.addTextChangedListener(new GlasgowAlcohHepaTextWatcher());

			// Reads the switch's own unit rather than isChecked, so the labels and the score
			// follow whatever unit the switch reports.
			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
								refrashLabel(AppContants.US_UNIT);
							} else {
								refrashLabel(AppContants.SI_UNIT);
							}
						}
					});

			// Applies the app-wide default unit; any value other than SI selects US.
			int defaultUnit = Utils.getDefaultUnit(mCtx);

			if (defaultUnit == AppContants.SI_UNIT) {
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			} else {
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Swaps the three unit-dependent labels (WBC, BUN, bilirubin) and then recalculates, so the
	 * score follows a unit change even when no field was edited; a label error is printed and does
	 * not stop the recalculation.
	 */
	protected void refrashLabel(int unit) {
		try {
			if (unit == AppContants.SI_UNIT) {
				mTvWhiteBlood
						.setText(Html
								.fromHtml("White Blood Cell Count (x10<sup><small>9</small></sup>/L)"));
				mTvBUN.setText("BUN (mmol/L)");
				mTvBilirubin.setText("Bilirubin (\u00b5mol/L)");
			} else {
				mTvWhiteBlood.setText("White Blood Cell Count(cells/\u00b5L)");
				mTvBUN.setText("BUN (mg/dL)");
				mTvBilirubin.setText("Bilirubin (mg/dL)");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		calculatePoints();
	}

	/**
	 * This function will get data from the fragment arguments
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
			// mValueInPref is built only when both names are present, so a screen opened without
			// them can never show as bookmarked.
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	/**
	 * Recalculates the score whenever an input field changes
	 */
	public class GlasgowAlcohHepaTextWatcher implements TextWatcher {

		/**
		 * Recalculates on every keystroke; errors are printed rather than thrown, so typing never
		 * crashes the fragment.
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * This function will calculate Glasgow Alcoholic Hepatitis Points total
	 * with a risk comment
	 */
	public void calculatePoints() {
		try {
			// All six fields must be non-empty; otherwise the score resets to the zero string and
			// the message clears.
			if (!TextUtils.isEmpty(mEdtAge.getText().toString())
					&& !TextUtils.isEmpty(mEdtBilirubin.getText().toString())
					&& !TextUtils.isEmpty(mEdtBUN.getText().toString())
					&& !TextUtils.isEmpty(mEdtPT.getText().toString())
					&& !TextUtils.isEmpty(mEdtPTLab.getText().toString())
					&& !TextUtils.isEmpty(mEdtWhiteBlood.getText().toString())) {

				String msg = "";
				double ptscore = 0.0, age = 0.0, wbc = 0.0, bun = 0.0;
				int biliscore = 0;

				int status = mUnitSwitch.getUnits();

				// The cut-offs below are in SI units, so bilirubin, BUN and WBC go through
				// Converter.convertSI; the other readings read the same in both units.
				double bili = Converter.convertSI(
						"bili",
						Double.parseDouble(mEdtBilirubin.getText().toString()),
						status);
				double bun1 = Converter.convertSI("bun",
						Double.parseDouble(mEdtBUN.getText().toString()),
						status);
				double pt = Converter.convertUS("pt", Double
						.parseDouble(mEdtPT.getText().toString()), status);
				double age1 = Converter.convertUS("age",
						Double.parseDouble(mEdtAge.getText().toString()),
						status);
				double wbc1 = Converter.convertSI("wbc",
						Double.parseDouble(mEdtWhiteBlood.getText().toString()),
						status);
				double pt_ctrl = Converter.convertUS(
						"pt_ctrl", Double
								.parseDouble(mEdtPTLab.getText().toString()),
						status);
				// PT is scored as the ratio of the patient's value to the lab control, e.g. 30 /
				// 12 = 2.5. A zero control gives Infinity (score 3), or NaN when PT is also zero;
				// NaN matches no branch, which leaves ptscore at 0.
				pt = pt / pt_ctrl;

				if (age1 < 50) {
					age = 1;
				} else {
					age = 2;
				}

				if (wbc1 < 15) {
					wbc = 1;
				} else {
					wbc = 2;
				}

				if (bun1 < 5) {
					bun = 1;
				} else {
					bun = 2;
				}

				// The three checks run in order and later ones overwrite earlier ones: 1.5 lands
				// in the middle band (2), while 1.4995 is first set to 2 and then to 1 by the last
				// check; above 2 gives 3.
				if (pt > 2) {
					ptscore = 3;
				}
				if ((pt > 1.499) && (pt < 2.001)) {
					ptscore = 2;
				}
				if (pt < 1.5) {
					ptscore = 1;
				}

				// Same overwrite pattern: exactly 250 scores 2, above 250 scores 3, and below 125
				// scores 1.
				if (bili > 250) {
					biliscore = 3;
				}
				if ((bili > 124.99) && (bili < 250.001)) {
					biliscore = 2;
				}

				if (bili < 125) {
					biliscore = 1;
				}

				// Example with converted values: age 55 (2), WBC 10 (1), BUN 8 (2), PT ratio 2.5
				// (3) and bilirubin 100 (1) sum to 9, which falls on the poorer side of the
				// cut-off below.
				double value = age + wbc + bun + ptscore + biliscore;

				if (value < 9) {
					msg = "Better chance of 28- and 84-day survival";
				} else {
					msg = "Poorer chance of 28- and 84-day survival";
				}
				// Every part is a whole number, so the cast loses nothing.
				int val = (int) value;
				mTvScoreResult.setText(String.valueOf(val));
				mTvResult.setText("Glasgow Alcoholic Hepatitis Score:\n"+msg);

			} else {
				mTvScoreResult.setText(getString(R.string.zero));
				mTvResult.setText("");
			}

		} catch (Exception e) {
			// A non-numeric entry such as "." makes parseDouble throw; the stack trace is printed
			// and the previous result stays on screen.
			e.printStackTrace();
		}

	}

}
