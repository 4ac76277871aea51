/*
 * Computes an expected range from an entered bicarbonate value as 1.5 × bicarbonate + 8 ± 2, and
 * classifies an optional second entered value against that range. Typing in either input and
 * flipping the unit switch all lead to calculateWinterFormula, which reads both fields again each
 * time. The unit in mUnitInUse decides both the labels set by refreshViews and whether the range
 * is scaled to kPa. A star image toggles a bookmark in the "bookmarks" preferences, built from
 * fragment arguments that are read before the views are set up.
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

public class WinterFormula extends Fragment {

	private static final String TAG = WinterFormula.class.getSimpleName();

	private Context mCtx;

	private EditText mPatientBicarbonateEdt, mPatientPcaoEdt;

	private TextView mPatientBicarbonateTxt, mPatientPcaoTxt, mRangeResult,
			mInterpretation;

	private Switch mUnitSwitch;

	/**
	 * Unit applied to labels and results. It is set from the switch's getUnits in its listener,
	 * and elsewhere it is only compared against AppContants.SI_UNIT, so any other value is handled
	 * as the US unit.
	 */
	private int mUnitInUse;

	private EditTextWatcher mWatcher;

	private ImageView mStarImage;
	/**
	 * Bookmark state of the star: 1 means the entry is saved and 2 means it is not. The click
	 * handler flips between the two.
	 */
	private int rememberID;
	/**
	 * mValueInPref is the "className,displayName" string stored under mKey. It stays null unless
	 * both names arrive in the arguments.
	 */
	private String mKey, mValueInPref, mClassName, mDisplayName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_winter_formula,
				container, false);

		mCtx = getActivity();

		// Must run before initComponents, because the star's initial state compares the
		// preferences against mKey and mValueInPref.
		getDataFromBundle();
		initComponents(view);

		return view;
	}

	private void initComponents(View view) {

		mWatcher = new EditTextWatcher();
		mPatientBicarbonateEdt = (EditText) view
				.findViewById(R.id.winter_formula_patient_bicarbonate_edt);
		mPatientPcaoEdt = (EditText) view
				.findViewById(R.id.winter_formula_patient_pcao_edt);

		mPatientBicarbonateEdt.addTextChangedListener(mWatcher);
		mPatientPcaoEdt.addTextChangedListener(mWatcher);

		mPatientBicarbonateTxt = (TextView) view
				.findViewById(R.id.winter_formula_patient_bicarbonate_lbl);
		mPatientPcaoTxt = (TextView) view
				.findViewById(R.id.winter_formula_patient_pcao_lbl);

		mRangeResult = (TextView) view.findViewById(R.id.winter_formula_result);
		mInterpretation = (TextView) view
				.findViewById(R.id.winter_formula_interpretation);

		mUnitSwitch = (Switch) view.findViewById(R.id.winter_formula_spinner);

		// Labels are set here once, before the switch listener is attached, using whatever
		// mUnitInUse holds at that point.
		refreshViews();

		mUnitSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						try {
							// The unit is read from the switch's own getUnits rather than from
							// isChecked. Then both the labels and the result are redone so the
							// range matches the new unit.
							if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
								mUnitInUse = AppContants.US_UNIT;
							} else {
								mUnitInUse = AppContants.SI_UNIT;
							}

							refreshViews();
							calculateWinterFormula();

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				});

		// Applies the stored default unit to the switch after the listener has been attached.
		int unitInUse = Utils.getDefaultUnit(mCtx);
		if (unitInUse == AppContants.SI_UNIT) {
			mUnitSwitch.setUnits(AppContants.SI_UNIT);
		} else {
			mUnitSwitch.setUnits(AppContants.US_UNIT);
		}

		SharedPreferences sp = mCtx.getSharedPreferences("bookmarks",
				0);

		String star = sp.getString(mKey, "");
		mStarImage = (ImageView) view.findViewById(R.id.starBmi);
		// A bookmark counts as saved only when the stored string equals this screen's
		// "className,displayName". A missing entry yields "" and shows the empty star.
		if (star.equals(mValueInPref)) {
			mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;

		} else {
			mStarImage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}

		mStarImage.setOnClickListener(new View.OnClickListener() {

			// Saving writes mValueInPref under mKey, and removing deletes mKey. commit writes
			// synchronously before notifyFavoriteModified tells the rest of the app.
			public void onClick(View v) {

				if (rememberID == 2) {
					SharedPreferences sp = mCtx.getSharedPreferences(
							"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();

					editor.putString(mKey, mValueInPref);
					editor.commit();
					mStarImage
							.setImageResource(R.drawable.btn_star_big_on_pressed);

					Toast.makeText(mCtx, "Saved as Favourite",
							Toast.LENGTH_LONG).show();
					rememberID = 1;

					Utils.notifyFavoriteModified(mCtx);

				} else if (rememberID == 1) {
					SharedPreferences sp = mCtx.getSharedPreferences(
							"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					mStarImage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites",
							Toast.LENGTH_LONG).show();
					rememberID = 2;

					Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}

			}
		});
	}

	/**
	 * One shared instance recalculates on every character typed into either input field.
	 */
	class EditTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			calculateWinterFormula();
		}
	}

	/**
	 * Example: bicarbonate 24 gives 1.5 × 24 + 8 = 44, so the range is 42-46 mm Hg. In SI mode
	 * both ends are multiplied by 0.133333 and shown as 5.6-6.13 kPa. A second value above the
	 * upper end reads as acidosis, one below the lower end as alkalosis, and anything else as
	 * normal compensation.
	 */
	private void calculateWinterFormula() {

		String bicarbonate = mPatientBicarbonateEdt.getText().toString();
		String pcao = mPatientPcaoEdt.getText().toString();

		if (!TextUtils.isEmpty(bicarbonate)) {
			try {
				double bicarbonate_double = Double.parseDouble(bicarbonate);

				String string1 = "", string2 = "";
				double minRange = 0;
				double maxRange = 0;

				if (mUnitInUse == AppContants.SI_UNIT) {
					// expected range in mm Hg, converted to kPa
					minRange = ((1.5 * bicarbonate_double) + 8) - 2;
					minRange = minRange * 0.133333;
					maxRange = ((1.5 * bicarbonate_double) + 8) + 2;
					maxRange = maxRange * 0.133333;

					string1 = " kPa";

				} else {
					minRange = ((1.5 * bicarbonate_double) + 8) - 2;
					maxRange = ((1.5 * bicarbonate_double) + 8) + 2;

					string1 = " mm Hg";
				}

				// The "##.##" pattern keeps at most two decimals and drops trailing zeros, so
				// 5.599986 prints as 5.6.
				String values = new DecimalFormat("##.##").format(minRange);
				String values1 = new DecimalFormat("##.##").format(maxRange);

				mRangeResult.setText(values + "-" + values1 + string1
						+ string2);

				// The second value is compared with the range in the unit currently shown, because
				// the range was already scaled in SI mode. An empty field is reported as normal
				// compensation.
				if (!TextUtils.isEmpty(pcao)) {
					double pcao_double = Double.parseDouble(pcao);

					if (pcao_double > maxRange) {
						mInterpretation
								.setText("Likely respiratory acidosis present");
					} else if (pcao_double < minRange) {
						mInterpretation
								.setText("Likely Respiratory alkalosis present");
					} else {
						mInterpretation.setText("Normal compensation");
					}

				} else {
					mInterpretation.setText("Normal compensation");
				}

			} catch (NumberFormatException e) {
				// If bicarbonate fails to parse, nothing on screen changes. If only the second
				// field fails, the new range is already shown but the interpretation keeps its
				// earlier text.
				Toast.makeText(mCtx, getString(R.string.invalid_number),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// With no bicarbonate entered, the range shows the zero string and the interpretation
			// resets, whatever the second field holds.
			mRangeResult.setText(getString(R.string.zero));
			mInterpretation.setText("Normal compensation");
		}

	}

	/**
	 * Fills the two input labels from format strings: mmol/L and kPa in SI mode, mEq/L and mm Hg
	 * otherwise.
	 */
	private void refreshViews() {
		if (mUnitInUse == AppContants.SI_UNIT) {
			String mmol = String.format(getString(R.string.patient_bicarbonate),
					getString(R.string.mmol_per_litre));
			mPatientBicarbonateTxt.setText(mmol);

			String kPa = String.format(getString(R.string.patient_pco),
					getString(R.string.kPa));
			mPatientPcaoTxt.setText(kPa);

		} else {
			String meql = String.format(getString(R.string.patient_bicarbonate),
					getString(R.string.meq_per_litre));
			mPatientBicarbonateTxt.setText(meql);

			String mmHg = String.format(getString(R.string.patient_pco),
					getString(R.string.mmHg));
			mPatientPcaoTxt.setText(mmHg);
		}
	}

	/**
	 * Reads the bookmark key and the two names from the fragment arguments. Missing keys leave
	 * those fields null.
	 */
	private void getDataFromBundle() {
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
}
