/*
 * Computes weight-based loading and maintenance doses, oral or intravenous, from a typed weight
 * and shows them as text, and lets the user star the screen as a favourite. onCreateView reads the
 * favourite key and value from the arguments, binds the views, sets the weight label and attaches
 * listeners. Every listener (weight typing, the IV and PO radios, the unit switch) ends in
 * calculatePoints, which rereads all inputs and rebuilds the result. Favourite state is kept in
 * rememberID and in the "bookmarks" preferences, and each star click changes both together.
 */
package com.selterel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import org.jraf.android.backport.switchwidget.Switch;

public class AcetamNAC extends Fragment {

	private static final String TAG = AcetamNAC.class.getSimpleName();
	private Context mCtx;
	/**
	 * Preference key under which this screen's favourite entry is stored; it stays null when the
	 * arguments lack "favorite_key".
	 */
	private String mKey;
	/**
	 * Value stored and compared for the star, "class_name,display_name"; it stays null unless both
	 * arguments are non-empty, and then the star always starts off.
	 */
	private String mValueInPref;
	private String mClassName;
	private String mDisplayName;
	/**
	 * Star state: 1 when the saved value matches mValueInPref (starred), 2 otherwise; the click
	 * handler flips between the two.
	 */
	private int rememberID;

	// define controls
	private RadioGroup mRGrNAC;
	private RadioButton mRBtnIV, mRBtnPO;
	private EditText mEdtWeight;
	private TextView mTvWeight, mTvResult;
	private Switch mUnitSwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_acetam_nac, container,
				false);

		mCtx = getActivity();
		// Must run before the preference lookup below, because that lookup reads mKey and
		// mValueInPref.
		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any open soft keyboard, using the activity's decor view token.
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow()
				.getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);
		mRGrNAC = (RadioGroup) view.findViewById(R.id.act_anac_rgr_NAC);
		mRBtnIV = (RadioButton) view.findViewById(R.id.act_anac_radio_IV);
		mRBtnPO = (RadioButton) view.findViewById(R.id.act_anac_radio_PO);
		mEdtWeight = (EditText) view.findViewById(R.id.act_anac_edt_Weight);
		mTvWeight = (TextView) view.findViewById(R.id.act_anac_tv_Weight);
		mTvResult = (TextView) view.findViewById(R.id.act_anac_tv_result);

		// Sets the label to kg first; the calculatePoints call inside refrashLabel produces no
		// output while the weight field is empty.
		refrashLabel(AppContants.SI_UNIT);

		// attach event to controls
		registerEvent();

		// code to check favorites set as start
		SharedPreferences sp;
		sp = getActivity().getApplicationContext().getSharedPreferences(
				"bookmarks", 0);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// The star starts on only when the stored string exactly equals the expected value; a
		// missing entry reads as "" and so shows the star off.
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
				// Unstarred: write the value, then update the icon, the toast and rememberID so
				// the next click takes the other branch; commit writes synchronously before Utils
				// is notified.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity().getApplicationContext()
							.getSharedPreferences("bookmarks", 0);

					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite",
							Toast.LENGTH_LONG).show();
					rememberID = 1; // now marked as favorite
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {

					SharedPreferences sp = getActivity().getApplicationContext()
							.getSharedPreferences("bookmarks", 0);

					SharedPreferences.Editor editor = sp.edit();
					// Removing the key, rather than writing an empty value, makes the startup
					// check above fall to the off state.
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites",
							Toast.LENGTH_LONG).show();
					rememberID = 2; // no longer a favorite
					Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});

		// end of check favorites set on start

		return view;
	}

	/**
	 * to get the data from bundle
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
				// For example class_name "A" and display_name "B" give "A,B".
				mValueInPref = new StringBuilder(mClassName).append(",")
						.append(mDisplayName).toString();
			}

		}
	}

	private void registerEvent() {
		try {
			// Each keystroke reruns the whole calculation through the inner watcher's
			// onTextChanged.
			mEdtWeight.addTextChangedListener(new AcetamNACTextWatcher());

			mRBtnIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						calculatePoints();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			mRBtnPO.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					try {
						calculatePoints();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			mUnitSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean arg1) {
							try {
								// Chooses the label from the switch's current units rather than
								// from the checked flag; refrashLabel then recalculates, so the
								// result follows the unit change.
								if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
									refrashLabel(AppContants.US_UNIT);
								} else {
									refrashLabel(AppContants.SI_UNIT);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					});

			int defaultUnit = Utils.getDefaultUnit(mCtx);
			// Any default other than SI selects US units.
			if (defaultUnit == AppContants.SI_UNIT) {
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			} else {
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void refrashLabel(int units) {

		try {
			if (units == AppContants.SI_UNIT) {
				mTvWeight.setText("Weight (kg)");
			} else {
				mTvWeight.setText("Weight (lb)");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Recalculation sits outside the try, so it still runs if setting the label throws.
		calculatePoints();
	}

	protected void calculatePoints() {

		try {
			// With an empty field nothing is touched, so the previous result text and colour
			// remain; otherwise the result is first reset to black and blank, so input that fails
			// to parse, such as ".", leaves it cleared.
			if (!TextUtils.isEmpty(mEdtWeight.getText().toString())) {
				mTvResult.setTextColor(Color.BLACK);
				mTvResult.setText("");
				String msg = "";

				int status = mUnitSwitch.getUnits();
				// The converted weight is divided by 2.2, and the thresholds and per-kg factors
				// below treat the result as kilograms.
				double weightKg = Converter.convertUS("wt",
						Double.parseDouble(mEdtWeight.getText().toString()),
						status) / 2.2;
				// Oral: 140 per kg loading and 70 per kg maintenance, each rounded to the nearest
				// whole mg; 50 kg gives 7000 and 3500.
				if (mRBtnPO.isChecked()) {
					long loadTemp = Math.round(140 * weightKg); // Math.round() =
															// rounding
					long mainTemp = Math.round(70 * weightKg); // Math.round() =
															// rounding
					msg = "Loading Dose: "+loadTemp
							+ "mg PO\n" + "Maintenance Dose: "+mainTemp
							+ "mg PO 4 hourly over 72 hours.";
				}

				if (mRBtnIV.isChecked()) {
					// Exactly 40 kg falls in this branch; 50 kg gives 7500, 2500 and 5000 mg in
					// fixed 200, 500 and 1000 ml.
					if (weightKg >= 40) {  //40 kg or more
						long loadTemp = Math.round(150 * weightKg); 
						long mainTemp1 = Math.round(50 * weightKg); 
						long mainTemp2 = Math.round(100 * weightKg);
						msg = "1) " + String.valueOf(loadTemp) + "mg IV in 200 ml of diluent over 60min, then\n"
								+ "2) " + String.valueOf(mainTemp1) + "mg IV in 500 ml of diluent over 4 hr then\n"
								+ "3) " + String.valueOf(mainTemp2) + "mg IV in 1000 mL of diluent over 16 hr.";
					}
					// Same per-kg factors with smaller fixed volumes; 30 kg gives 4500, 1500 and
					// 3000 mg in 100, 250 and 500 ml.
					if (weightKg > 20 && weightKg < 40) {
						long loadTemp = Math.round(150 * weightKg); 
						long mainTemp1 = Math.round(50 * weightKg); 
						long mainTemp2 = Math.round(100 * weightKg);
						msg = "1) " + String.valueOf(loadTemp) + "mg IV in 100 ml of diluent over 60min, then\n"
								+ "2) " + String.valueOf(mainTemp1) + "mg IV in 250 ml of diluent over 4 hr then\n"
								+ "3) " + String.valueOf(mainTemp2) + "mg IV in 500 mL of diluent over 16 hr.";
					}
					// Exactly 20 kg lands here, and the volumes scale too, at 3, 7 and 14 ml per
					// kg; 15 kg gives 2250 mg in 45 ml, 750 mg in 105 ml and 1500 mg in 210 ml.
					if (weightKg <= 20) {
						long loadTemp = Math.round(150 * weightKg); 
						long loadTempVolume = Math.round(3 * weightKg);
						long mainTemp4 = Math.round(50 * weightKg); 
						long mainTemp4Volume = Math.round(7 * weightKg);
						long mainTemp16 = Math.round(100 * weightKg);
						long mainTemp16Volume = Math.round(14 * weightKg);
						msg = "1) " + String.valueOf(loadTemp) + "mg IV in " + String.valueOf(loadTempVolume) + "ml of diluent over 60min, then\n"
								+ "2) " + String.valueOf(mainTemp4) + "mg IV in " + String.valueOf(mainTemp4Volume) + "ml of diluent over 4 hr then\n"
								+ "3) " + String.valueOf(mainTemp16) + "mg IV in " + String.valueOf(mainTemp16Volume) + "mL of diluent over 16 hr.";
					}
					// Checked last so it replaces the message already built by the 40 kg-plus
					// branch; 120 kg shows only this warning, in red, until the next non-empty
					// calculation resets the colour.
					if (weightKg >= 100) {
						msg = "The patient's weight is outside the FDA's dosing guidelines (>100kg). The manufacturer of IV Mucomyst recommends checking with a toxicologist for these patients.";
						mTvResult.setTextColor(Color.RED);
						mTvResult.setText(msg);
					}
				}
				// If neither radio is checked, msg is still empty and the result is shown blank.
				mTvResult.setText(msg);
				}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	 /**
	  * Only onTextChanged recalculates; the other two callbacks are required by TextWatcher and do
	  * nothing.
	  */
	 class AcetamNACTextWatcher implements TextWatcher {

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
				try {
					calculatePoints();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}
}
