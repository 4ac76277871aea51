/*
 * Computes one index from three numeric fields as fraction × (mean ÷ partial) and shows it to two
 * decimals. Each value first passes through Converter.convertUS with the unit chosen on a switch.
 * onCreateView reads the bookmark arguments, hides the soft keyboard, binds the views and sets SI
 * labels. registerEvent then attaches text watchers and the unit listener and applies the user's
 * default unit. Every keystroke or unit change calls calculatePoints, which re-reads all three
 * fields, so no intermediate result is kept.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class OxygIndex extends Fragment {
	private static final String TAG = OxygIndex.class.getSimpleName();
	private Spinner mSpnUnits;
	private TextView mTvFraction, mTvMean, mTvPartial, mTvResult;
	private EditText mEdtFraction, mEdtMean, mEdtPartial;
	private Context mCtx;

	private String mKey;
	private String mClassName;
	private String mDisplayName;
	private String mValueInPref;

	/**
	 * Two-state flag for the star: 1 after saving, 2 after removing or when nothing is stored.
	 */
	private int rememberID;
	private Switch mUnitSwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.medi_frag_oxyg_index, container, false);
		mCtx = getActivity();

		// Runs before the star is set up below, which needs mKey and mValueInPref.
		getDataFromBundle();
		/***
		 * Hide the Keypad
		 * */
		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's window token so the keyboard is dismissed for the whole activity
		// window rather than for one field.
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow()
				.getDecorView().getWindowToken(), 2);

		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);
		mTvFraction = (TextView) view.findViewById(R.id.act_oi_tv_Fraction);
		mEdtFraction = (EditText) view.findViewById(R.id.act_oi_edt_Fraction);
		mTvMean = (TextView) view.findViewById(R.id.act_oi_tv_Mean);
		mEdtMean = (EditText) view.findViewById(R.id.act_oi_edt_Mean);
		mTvPartial = (TextView) view.findViewById(R.id.act_oi_tv_Partial);
		mEdtPartial = (EditText) view.findViewById(R.id.act_oi_edt_Partial);
		mTvResult = (TextView) view.findViewById(R.id.act_oi_tv_Result);

		// Labels start in SI and registerEvent switches them if the default unit is US; if the
		// fields are empty, the calculatePoints call inside shows the zero string.
		refrashLabel(AppContants.SI_UNIT);
		registerEvent();
		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// An exact match of the stored string with "className,displayName" marks the screen as
		// saved; a null mValueInPref never matches, so the star starts off.
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}

		starimage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (rememberID == 2) {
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

	private void registerEvent() {
		try {
			// Each field gets its own watcher, but all three call the same calculatePoints, so
			// editing any one field recomputes from all three.
			mEdtFraction.addTextChangedListener(new OxygIndexTextWatcher());
			mEdtMean.addTextChangedListener(new OxygIndexTextWatcher());
			mEdtPartial.addTextChangedListener(new OxygIndexTextWatcher());

			mUnitSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton arg0,
								boolean arg1) {
							try {
								// The unit is read from the switch itself rather than from the
								// callback's boolean, so the labels and the conversion in
								// calculatePoints use the same value.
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
			// The listener is attached before the default unit is applied, so any change event
			// raised by setUnits already reaches refrashLabel.
			int defaultUnit = Utils.getDefaultUnit(mCtx);
			if (defaultUnit == AppContants.SI_UNIT) {
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			} else {
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}
		} catch (Exception e) {
			Log.e(TAG, "Error In registrEvent()--" + e.getMessage());
			e.printStackTrace();
		}
	}

	protected void refrashLabel(int unit) {
		try {
			if (unit == AppContants.SI_UNIT) {
				mTvMean.setText("Mean Airway Pressure (kPa)");
				mTvPartial.setText("Partial Pressure of Oxygen (kPa)");
			} else {
				mTvMean.setText("Mean Airway Pressure (mm Hg)");
				mTvPartial.setText("Partial Pressure of Oxygen (mm Hg)");
			}
			// Recomputes after relabelling because the same entered numbers convert differently
			// under the new unit.
			calculatePoints();
		} catch (Exception e) {
			Log.e(TAG, "Error In refrashView()--" + e.getMessage());
		}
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
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	public void calculatePoints() {
		try {
			double result = 0;
			// All three fields must be non-empty; if any is blank, the result shows the zero
			// string instead of a partial value.
			if (!TextUtils.isEmpty(mEdtFraction.getText().toString())
					&& !TextUtils.isEmpty(mEdtMean.getText().toString())
					&& !TextUtils.isEmpty(mEdtPartial.getText().toString())) {

				// The same status is passed to every conversion, so all three inputs match the
				// unit shown in the labels.
				int status = mUnitSwitch.getUnits();
				double fraction = Converter.convertUS("fio2",
						Double.parseDouble(mEdtFraction.getText().toString()), status);
				double tvMean = Converter.convertUS("paw",
						Double.parseDouble(mEdtMean.getText().toString()), status);
				double partial = Converter.convertUS("pao2",
						Double.parseDouble(mEdtPartial.getText().toString()), status);
				
				// Example: if the converted values are 0.5, 10 and 8, result = 0.5 × (10 ÷ 8) =
				// 0.625, which "##.##" formats as 0.62 under DecimalFormat's default half-even
				// rounding. A zero partial value gives an infinite or NaN double, not an
				// exception.
				result = fraction * (tvMean / partial);

				if (status == AppContants.SI_UNIT) {
					mTvResult.setText(new DecimalFormat("##.##").format(result));
				} else {
					mTvResult.setText(new DecimalFormat("##.##").format(result));
				}

			} else {
				mTvResult.setText(getString(R.string.zero));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only onTextChanged does work; the other two callbacks are required by TextWatcher and left
	 * empty.
	 */
	public class OxygIndexTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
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
			} catch (Exception e) {
				Log.e(TAG, "Error In onTextChanged()--" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

}
