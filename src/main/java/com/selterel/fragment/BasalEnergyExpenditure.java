/*
 * Computes basal energy expenditure in kcal per day from weight, height, age and gender, and
 * recalculates whenever a field, the gender spinner or the unit switch changes. initComponents
 * binds the views, attaches one shared TextWatcher to the three EditTexts, applies the user's
 * default unit, fills the gender spinner and restores the bookmark star. The unit switch writes
 * mUnitInUse, which refreshViews reads for the label units and calculateBasalEnergyExpenditure
 * reads to choose its formula branch. The star toggles a "bookmarks" SharedPreferences entry keyed
 * by favorite_key, and rememberID tracks whether it is saved (1) or not (2).
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import org.jraf.android.backport.switchwidget.Switch;

/**
 * Implementation of the <b>Basal Energy Expenditure</b>
 */
public class BasalEnergyExpenditure extends Fragment {

	private static final String TAG = BasalEnergyExpenditure.class.getSimpleName();

	private String mKey;
	private String mClassName;
	private String mDisplayName;
	private String mValueInPref;
	private Context mCtx;

	private TextView mWeightLbl;
	private TextView mHeightLbl;
	private TextView mResult;
	private EditTextWatcher mEditTextWatcher;
	private EditText mWeightEdt;
	private EditText mHeightEdt;
	private EditText mAgeEdt;
	private Spinner mGenderSpinner;
	/**
	 * Holds 0 for female and 1 for any other spinner entry, and selects the factor set in the
	 * calculation. It keeps the Java default 0 until the spinner reports a selection.
	 */
	private int mGender;
	/**
	 * Written only by the unit switch listener; both the label refresh and the formula branch read
	 * it.
	 */
	private int mUnitInUse;
	private Switch mUnitSwitch;
	/**
	 * Holds 1 when this calculator is bookmarked and 2 when it is not; flipped by each star click.
	 */
	private int rememberID;
	private ImageView mStarImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.medi_frag_basal_energy_expenditure, container, false);
		mCtx = getActivity();
		// Must run before initComponents, whose star check uses mKey and mValueInPref.
		getDataFromBundle();
		initComponents(view);
		return view;
	}

	private void initComponents(View view) {

		mWeightLbl = (TextView) view.findViewById(R.id.basal_energy_expenditure_weight_lbl);

		mHeightLbl = (TextView) view.findViewById(R.id.basal_energy_expenditure_height_lbl);

		mResult = (TextView) view.findViewById(R.id.basal_energy_expenditure_result);

		mEditTextWatcher = new EditTextWatcher();

		mWeightEdt = (EditText) view.findViewById(R.id.basal_energy_expenditure_weight_edt);

		mHeightEdt = (EditText) view.findViewById(R.id.basal_energy_expenditure_height_edt);

		mAgeEdt = (EditText) view.findViewById(R.id.basal_energy_expenditure_age_edt);
		// One watcher serves all three fields, so a keystroke in any of them recomputes from all
		// three.
		mWeightEdt.addTextChangedListener(mEditTextWatcher);

		mHeightEdt.addTextChangedListener(mEditTextWatcher);

		mAgeEdt.addTextChangedListener(mEditTextWatcher);

		mGenderSpinner = (Spinner) view.findViewById(R.id.basal_energy_expenditure_gender_spinner);

		mUnitSwitch = (org.jraf.android.backport.switchwidget.Switch) view
				.findViewById(R.id.basal_energy_expenditure_unit_spinner);

		// Draws the labels from mUnitInUse as it stands before the switch listener exists; the
		// listener redraws them whenever the unit changes.
		refreshViews();

		mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// Switching units relabels the fields and recomputes, but the typed numbers stay
				// as they are. A value entered as pounds is therefore read as kilograms after
				// switching, and is not converted.
				if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
					mUnitInUse = AppContants.US_UNIT;

				} else {
					mUnitInUse = AppContants.SI_UNIT;
				}
				refreshViews();
				calculateBasalEnergyExpenditure();
			}
		});
		// Any default other than SI_UNIT selects US units; the listener is already attached, so a
		// state change made by setUnits updates mUnitInUse.
		int defaultUnit = Utils.getDefaultUnit(mCtx);
		if (defaultUnit == AppContants.SI_UNIT) {
			mUnitSwitch.setUnits(AppContants.SI_UNIT);
		} else {
			mUnitSwitch.setUnits(AppContants.US_UNIT);
		}

		ArrayAdapter<CharSequence> genderAdapter = ArrayAdapter.createFromResource(mCtx, R.array.genders,
				android.R.layout.simple_spinner_item);
		genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mGenderSpinner.setAdapter(genderAdapter);
		mGenderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				// Only an entry whose text is "Female", ignoring case, selects the female factors;
				// every other entry in R.array.genders selects the male ones.
				if (mGenderSpinner.getSelectedItem().toString().equalsIgnoreCase("Female")) {
					mGender = 0;
				} else {
					mGender = 1;
				}
				calculateBasalEnergyExpenditure();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {


			}
		});

		mStarImage = (ImageView) view.findViewById(R.id.starBmi);
		SharedPreferences sp = mCtx.getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");
		// The star is lit only on an exact match with "class_name,display_name"; a missing entry
		// reads as "" and never matches.
		if (star.equals(mValueInPref)) {
			mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			mStarImage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}
		mStarImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// State 2 saves and moves to 1; state 1 removes the key and moves to 2. The
				// synchronous commit stores the change before notifyFavoriteModified runs.
				if (rememberID == 2) {
					SharedPreferences sp = mCtx.getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = mCtx.getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					mStarImage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Changes the labels of the UI elements as per unit selected
	 */
	private void refreshViews() {

		// The weight and height resources are format patterns; String.format fills each one with
		// the name of the current unit.
		if (mUnitInUse == AppContants.SI_UNIT) {
			// weight label
			String weightGeneric = getResources().getString(R.string.weight);
			String weightKg = getResources().getString(R.string.kg);
			mWeightLbl.setText(String.format(weightGeneric, weightKg));
			// height label
			String heightGeneric = getResources().getString(R.string.height);
			String heightCm = getResources().getString(R.string.cm);
			mHeightLbl.setText(String.format(heightGeneric, heightCm));
		} else {
			String weightGeneric = getResources().getString(R.string.weight);
			String weightLb = getResources().getString(R.string.lb);
			mWeightLbl.setText(String.format(weightGeneric, weightLb));
			String heightGeneric = getResources().getString(R.string.height);
			String heightInches = getResources().getString(R.string.inches);
			mHeightLbl.setText(String.format(heightGeneric, heightInches));
		}
	}

	/**
	 * Calculation of Basal Energy Expenditure
	 * 
	 */
	private void calculateBasalEnergyExpenditure() {

		String heightTxt = mHeightEdt.getText().toString();
		String weightTxt = mWeightEdt.getText().toString();
		String ageTxt = mAgeEdt.getText().toString();

		// All three fields must be non-empty to compute; if any is empty, the result resets to the
		// zero string.
		if (!TextUtils.isEmpty(heightTxt) && !TextUtils.isEmpty(weightTxt) && !TextUtils.isEmpty(ageTxt)) {
			// Text that does not parse, such as "." or "-" while the user is still typing, throws
			// NumberFormatException. The exception is swallowed, so the previous result stays on
			// screen.
			try {
				// Each raw entry goes through Converter.convertUS with its kind and the current
				// unit before the branches below use it.
				double height = Converter.convertUS("ht", Double.parseDouble(heightTxt), mUnitInUse);

				double weight = Converter.convertUS("wt", Double.parseDouble(weightTxt), mUnitInUse);
				double age = Converter.convertUS("age", Double.parseDouble(ageTxt), mUnitInUse);
				Log.d(TAG, "height==" + height);
				Log.d(TAG, "weight==" + weight);
				double weightFactor, heightFactor, ageFactor, additionFactor;
				// Female example, with weight and height reaching the formula as 60 kg and 165 cm
				// at age 40: 655.1 + 9.563·60 + 1.850·165 − 4.676·40 = 655.1 + 573.78 + 305.25 −
				// 187.04 ≈ 1347.09.
				if (mGender == 1) {
					// if male
					weightFactor = 13.75;
					heightFactor = 5.003;
					ageFactor = 6.775;
					additionFactor = 66.5;
				} else {
					weightFactor = 9.563;
					heightFactor = 1.850;
					ageFactor = 4.676;
					additionFactor = 655.1;
				}
				double basalEneryExpenditure = 0.0;
				// Converter gives pounds and inches in both branches, so the metric branch turns them
				// back into kilograms (/ 2.2) and centimetres (* 2.54). In the US branch weight is
				// scaled by 0.45359 and height by 2.54. Example, US, male, 154, 70, 30:
				// 13.75·154·0.45359 ≈ 960.5, 5.003·70·2.54 ≈ 889.5, 6.775·30 = 203.25. That gives
				// 960.5 + 66.5 + 889.5 − 203.25 ≈ 1713 kcal/day.
				if (mUnitInUse == AppContants.SI_UNIT) {
					weight = weight / 2.2;
					height = height * 2.54;
					basalEneryExpenditure = weightFactor * weight + additionFactor + heightFactor
							* height - ageFactor * age;
				} else {
					basalEneryExpenditure = weightFactor * weight * 0.45359 + additionFactor
							+ heightFactor * height * 2.54 - ageFactor * age;

				}
				// Math.round returns a long, which is narrowed to int; halves round up, so 1347.5
				// shows as 1348.
				int roundedBasalEneryExpenditure = (int) Math.round(basalEneryExpenditure);
				mResult.setText(String.valueOf(roundedBasalEneryExpenditure) + getString(R.string.kcal_per_day));
			} catch (NumberFormatException nfe) {
			}
		} else {
			// Clearing any field wipes the old result instead of leaving a stale number.
			mResult.setText(getString(R.string.zero));
		}
	}

	/**
	 * get data from bundle
	 */
	private void getDataFromBundle() {

		// get data from bundle (favorite_key, class_name, display_name)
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
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				// The stored bookmark value; for example, class_name "A" and display_name "B" give
				// "A,B".
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	/**
	 * Text watcher that recalculates the result on every input change
	 */
	class EditTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable searchString) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence searchString, int start, int before, int count) {
			// Fires on every edit, including partial numbers, so the result follows each
			// keystroke.
			calculateBasalEnergyExpenditure();
		}
	}

}
