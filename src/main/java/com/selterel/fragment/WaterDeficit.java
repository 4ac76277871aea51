/*
 * Shows a free-water deficit calculator in which weight, desired sodium and measured sodium are
 * typed in, an age band and gender are picked, and the result is recomputed live. Text edits,
 * spinner picks and unit switch changes all lead to calculateWaterDeficit. It takes no parameters
 * and reads the current widgets plus the shared mGender and mUnitInUse fields. refreshViews
 * relabels the inputs for the active unit system before recomputing. A star icon toggles whether
 * this screen is stored as a favourite in the "bookmarks" preferences, and rememberID tracks which
 * star is shown.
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
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class WaterDeficit extends Fragment {

	private static final String TAG = WaterDeficit.class.getSimpleName();
	private Context mCtx;
	/**
	 * mValueInPref is the "className,displayName" string stored under mKey when starred; it stays
	 * null unless both parts are non-empty.
	 */
	private String mKey, mClassName, mDisplayName, mValueInPref;
	/**
	 * 1 means the star is on and the entry is saved, 2 means off; the star click handler flips
	 * between them.
	 */
	private int rememberID;

	/**
	 * 0 selects the female factor table in calculateWaterDeficit and any other value the male one;
	 * as an int field it starts at 0 until the gender spinner reports a pick.
	 */
	private int mGender;
	/**
	 * Compared with AppContants.SI_UNIT to choose the labels and whether weight is converted from
	 * pounds.
	 */
	private int mUnitInUse;

	private EditText mWeight, mDesiredSodium, mPatientSodium;
	private TextView mWeightLbl, mDesiredSodiumLbl, mPatientSodiumLbl, mResult;
	private Spinner mAgeSpinner, mGenderSpinner;
	private Switch mUnitSwitch;
	private EditTextWatcher mWatcher;
	private ImageView mStarImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.medi_frag_water_deficit, container, false);
		mCtx = getActivity();
		// Arguments are read before initComponents because it uses mKey and mValueInPref to set
		// the star state.
		getDataFromBundle();
		initComponents(view);

		return view;
	}

	/**
	 * Copies the optional favourite key, class name and display name from the arguments; a missing
	 * key leaves its field null.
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
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	private void initComponents(View view) {
		mWeight = (EditText) view.findViewById(R.id.water_deficit_weight);
		mDesiredSodium = (EditText) view
				.findViewById(R.id.water_deficit_desired_sodium_edt);
		mPatientSodium = (EditText) view
				.findViewById(R.id.water_deficit_patient_sodium_edt);

		// One shared watcher, so a change in any of the three fields recomputes the result.
		mWatcher = new EditTextWatcher();
		mWeight.addTextChangedListener(mWatcher);
		mDesiredSodium.addTextChangedListener(mWatcher);
		mPatientSodium.addTextChangedListener(mWatcher);

		mWeightLbl = (TextView) view.findViewById(R.id.water_deficit_weight_lbl);
		mDesiredSodiumLbl = (TextView) view
				.findViewById(R.id.water_deficit_desire_sodium_lbl);
		mPatientSodiumLbl = (TextView) view
				.findViewById(R.id.water_deficit_patient_sodium_lbl);
		mResult = (TextView) view.findViewById(R.id.water_deficit_result);

		mAgeSpinner = (Spinner) view.findViewById(R.id.water_deficit_age_spinner);
		ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter
				.createFromResource(mCtx, R.array.water_deficit_age,
						android.R.layout.simple_spinner_item);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAgeSpinner.setAdapter(spinnerAdapter);
		
		mGenderSpinner = (Spinner) view.findViewById(R.id.water_deficit_gender_spinner);
		spinnerAdapter = ArrayAdapter
				.createFromResource(mCtx, R.array.genders,
						android.R.layout.simple_spinner_item);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mGenderSpinner.setAdapter(spinnerAdapter);
		
		mGenderSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Matching is on the displayed label, case-insensitively; any label other
						// than "Female" selects the male factors.
						if (mGenderSpinner.getSelectedItem().toString()
								.equalsIgnoreCase("Female")) {
							mGender = 0;
						} else {
							mGender = 1;
						}
						calculateWaterDeficit();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		
		mAgeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						calculateWaterDeficit();
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		mUnitSwitch = (Switch) view.findViewById(R.id.water_deficit_unit_spinner);
		// Sets the unit-specific labels before any switch change arrives.
		refreshViews();

		mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				try {
					// The switch's own unit value, not the boolean argument, decides the unit in
					// use.
					if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
						mUnitInUse = AppContants.US_UNIT;
					} else {
						mUnitInUse = AppContants.SI_UNIT;
					}

					refreshViews();
					calculateWaterDeficit();// update values
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		int unitSelectedDefault = Utils.getDefaultUnit(mCtx);
		if (unitSelectedDefault == AppContants.SI_UNIT) {
			mUnitSwitch.setUnits(AppContants.SI_UNIT);
		} else {
			mUnitSwitch.setUnits(AppContants.US_UNIT);
		}

		SharedPreferences sp = mCtx.getSharedPreferences("bookmarks",
				Context.MODE_PRIVATE);
		// An absent entry yields an empty string, so the star starts on only when the stored value
		// equals mValueInPref exactly.
		String star = sp.getString(mKey, "");
		mStarImage = (ImageView) view.findViewById(R.id.starBmi);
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
				// Saving writes mValueInPref under mKey and unsaving removes the key. Each branch
				// commits synchronously, swaps the icon and rememberID, then calls
				// Utils.notifyFavoriteModified.
				if (rememberID == 2) {
					SharedPreferences sp = mCtx.getSharedPreferences(
							"bookmarks", Context.MODE_PRIVATE);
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
							"bookmarks", Context.MODE_PRIVATE);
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

	class EditTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			calculateWaterDeficit();
		}
	}

	/**
	 * Computes deficit = factor × weight in kg × (measured − desired) / desired, where the factor
	 * comes from gender and the age position. Example: female, age position 0, 70 kg, measured 160
	 * and desired 140 give 0.6 × 70 × 20 / 140 = 6.
	 */
	private void calculateWaterDeficit() {
		float ageSexFactor = 0;

		// Age positions outside 0–2, such as no selection, leave the factor at 0, so a full set of
		// inputs then shows 0.
		if (mGender == 0) {
			switch (mAgeSpinner.getSelectedItemPosition()) {
			case 0:
				ageSexFactor = 0.6F;
				break;
			case 1:
				ageSexFactor = 0.5F;
				break;
			case 2:
				ageSexFactor = 0.45F;
				break;
			}
		}
		else {
			switch (mAgeSpinner.getSelectedItemPosition()) {
			case 0:
			case 1:
				ageSexFactor = 0.6F;
				break;
			case 2:
				ageSexFactor = 0.5F;
				break;
			}
		}

		String weightTxt = mWeight.getText().toString();
		String desiredSodiumTxt = mDesiredSodium.getText().toString();
		String serumSodiumTxt = mPatientSodium.getText().toString();

		// Any empty field shows the zero string instead of attempting to parse.
		if (TextUtils.isEmpty(weightTxt) || TextUtils.isEmpty(desiredSodiumTxt)
				|| TextUtils.isEmpty(serumSodiumTxt)) {
			mResult.setText(getString(R.string.zero));
		} else {
			try {
				// Text such as "." or "-" fails to parse and only raises a toast, leaving the
				// previous result on screen.
				double weight = Double.parseDouble(weightTxt);
				double desiredSodium = Double.parseDouble(desiredSodiumTxt);
				double serumSodium = Double.parseDouble(serumSodiumTxt);
				double wdef;
				// A desired sodium of 0 divides a double by zero and gives an infinite or NaN
				// value, not an exception.
				if(mUnitInUse == AppContants.SI_UNIT){
					wdef = ageSexFactor * weight * (serumSodium - desiredSodium)
							/ desiredSodium;
				}
				else{
					//1 lb = 0.453592 kg
					wdef = ageSexFactor * weight * 0.453592 * (serumSodium - desiredSodium)
							/ desiredSodium;
				}

				// The pattern "##.##" keeps at most two decimals. For example, 154 lb with the
				// same factor and sodium values gives 5.98741… and is shown as 5.99.
				mResult.setText(new DecimalFormat("##.##").format(wdef));
			} catch (NumberFormatException e) {
				Toast.makeText(mCtx, getString(R.string.invalid_number),
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Fills each label's format template with the kg and mmol_per_litre strings for SI, or the lb
	 * and meq_per_litre strings otherwise. It then recomputes so the shown result matches the
	 * active units.
	 */
	private void refreshViews() {
		if (mUnitInUse == AppContants.SI_UNIT) {
			String weightGeneric = getResources().getString(R.string.weight);
			String weightKg = getResources().getString(R.string.kg);
			mWeightLbl.setText(String.format(weightGeneric, weightKg));

			String mmolL = getResources().getString(R.string.mmol_per_litre);
			String desiredSodimGeneric = getResources().getString(
					R.string.desired_sodium);
			mDesiredSodiumLbl.setText(String.format(desiredSodimGeneric, mmolL));

			String patientSodimGeneric = getResources().getString(
					R.string.patient_sodium);
			mPatientSodiumLbl.setText(String
					.format(patientSodimGeneric, mmolL));
		} else {
			String weightGeneric = getResources().getString(R.string.weight);
			String weightLb = getResources().getString(R.string.lb);
			mWeightLbl.setText(String.format(weightGeneric, weightLb));
			
			String meqL = getResources().getString(R.string.meq_per_litre);
			String desiredSodimGeneric = getResources().getString(
					R.string.desired_sodium);
			mDesiredSodiumLbl.setText(String.format(desiredSodimGeneric, meqL));

			String patientSodimGeneric = getResources().getString(
					R.string.patient_sodium);
			mPatientSodiumLbl.setText(String.format(patientSodimGeneric, meqL));
		}

		calculateWaterDeficit();
	}

}
