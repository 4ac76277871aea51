/*
 * Estimates ideal body weight from sex and height, then derives a tidal volume from a per-kilogram
 * figure the user types. Both text fields, both sex radio buttons and the unit switch all lead
 * into calculatePoints, which converts the inputs through Converter using the switch's current
 * unit and rewrites the two result lines. refrashLabel changes the field labels for the chosen
 * unit and then recalculates. Fragment arguments and the star icon handle bookmarking through the
 * "bookmarks" SharedPreferences.
 */
package com.selterel.fragment;

import android.app.Activity;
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

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class IdealBodyWeight extends Fragment {
	private static final String TAG = IdealBodyWeight.class.getSimpleName();

	private EditText mEdtDesTidalVol, mEdtHeight;
	private TextView mTvHeight, mTvDesTidalVol, mTvIBWResult, mTvTidalResult;
	private RadioGroup mRGRSex;
	private RadioButton mRBtnMale, mRBtnFemale;
	/**
	 * Holds the SI or US choice; calculatePoints passes getUnits to Converter, and the change
	 * listener relabels the fields.
	 */
	private Switch mUnitSwitch;
	private Context mCtx;
	private String mKey, mClassName, mDisplayName, mValueInPref;
	/**
	 * Bookmark state for the star: 1 means stored, 2 means not stored.
	 */
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.medi_frag_ideal_body_weight, container, false);
		mCtx = getActivity();
		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

		mRGRSex = (RadioGroup) view.findViewById(R.id.act_ibw_rgr_Sex);
		mRBtnMale = (RadioButton) view.findViewById(R.id.act_ibw_radio_Male);
		mRBtnFemale = (RadioButton) view.findViewById(R.id.act_ibw_radio_Female);
		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);
		mTvHeight = (TextView) view.findViewById(R.id.act_ibw_tv_Height);
		mTvDesTidalVol = (TextView) view.findViewById(R.id.act_ibw_tv_DesTidalVol);
		mTvIBWResult = (TextView) view.findViewById(R.id.act_ibw_tv_IBWResult);
		mTvTidalResult = (TextView) view.findViewById(R.id.act_ibw_tv_TidalResult);
		mEdtDesTidalVol = (EditText) view.findViewById(R.id.act_ibw_edt_DesTidalVol);
		mEdtHeight = (EditText) view.findViewById(R.id.act_ibw_edt_Height);

		// Sets SI labels and runs a first calculation with empty fields before any listener is
		// attached.
		refrashLabel(AppContants.SI_UNIT);
		registerEvent();

		final SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks",Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// If mValueInPref is null, equals is false and the star starts off.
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
				// commit writes synchronously, so the favourites notification sees the updated
				// preference.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites",Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				} else
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
			}

		});

		return view;
		
	}

	/**
	 * Text edits and radio clicks only recompute, while the switch relabels and then recomputes.
	 * The default unit is applied last, after the switch listener is in place.
	 */
	private void registerEvent() {

		try {
			mEdtHeight.addTextChangedListener(new IdealBodyWgtTextWatcher());
			mEdtDesTidalVol.addTextChangedListener(new IdealBodyWgtTextWatcher());

			mRBtnMale.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						calculatePoints();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			mRBtnFemale.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						calculatePoints();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton arg0,boolean arg1) {
							try {
								if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
									refrashLabel(AppContants.US_UNIT);
								} else {
									refrashLabel(AppContants.SI_UNIT);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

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
	 * Only onTextChanged acts, so every keystroke in either field recalculates.
	 */
	public class IdealBodyWgtTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			try {
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the height label differs between units. calculatePoints runs even if setting the labels
	 * threw.
	 */
	protected void refrashLabel(int unit) {
		try {
			if (unit == AppContants.SI_UNIT) {
				mTvHeight.setText("Height (cm)");
				mTvDesTidalVol.setText("Desired Tidal Volume (mL/kg)");
			} else {
				mTvHeight.setText("Height (in)");
				mTvDesTidalVol.setText("Desired Tidal Volume (mL/kg)");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		calculatePoints();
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

			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = new StringBuilder(mClassName).append(",")
						.append(mDisplayName).toString();
			}
		}
	}

	/**
	 * An empty field counts as 0. Text that parseDouble rejects throws NumberFormatException,
	 * which is caught, and the results keep their previous text.
	 */
	private void calculatePoints() {
		double height = 0.0, tidalVol = 0.0, v = 0.0;
		try {

			int status = mUnitSwitch.getUnits();
			if (!TextUtils.isEmpty(mEdtHeight.getText().toString())) {
				height = Converter.convertUS("ht", Double.parseDouble(mEdtHeight.getText().toString()), status);
			}
			if (!TextUtils.isEmpty(mEdtDesTidalVol.getText().toString())) {
				tidalVol = Converter.convertUS("tv", Double.parseDouble(mEdtDesTidalVol.getText().toString()), status);
			}
			// Only the height above 60 counts in the weight formula
			if (height > 60) {
				height = height - 60;
			} else
				height = 0;

			// If neither button is checked, v stays 0 and both results show 0. Male is tested
			// second, so it decides the value if both report checked.
			if (mRBtnFemale.isChecked()) {
				v = 45.5 + (2.3 * height);
			}

			if (mRBtnMale.isChecked()) {
				v = 50 + (2.3 * height);
			}
			// For example, a converted height of 70 leaves 10 over 60, so a male gets 50 + 23 = 73
			// kg; a converted tidal figure of 6 gives 73 × 6 = 438 ml.
			double u = v * tidalVol;

			// The "##.##" pattern shows at most two decimal places and no trailing zeros.
			mTvIBWResult.setText("Ideal Body Weight "+ new DecimalFormat("##.##").format(v) + " kg");
			mTvTidalResult.setText("Set Tidal Volume To "+ new DecimalFormat("##.##").format(u) + " ml");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
