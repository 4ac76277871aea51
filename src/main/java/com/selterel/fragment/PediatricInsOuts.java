/*
 * Turns a weight, a fluid volume and a number of hours into volume per weight and volume per
 * weight per hour, and lets the user bookmark the screen. onCreateView reads the arguments, binds
 * the views, sets the SI weight label, and wires three text watchers and the unit switch. Every
 * edit or unit change runs calculatePoints, which rewrites both results. The star image toggles
 * one "bookmarks" preference entry, and rememberID tracks whether that entry is stored.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class PediatricInsOuts extends Fragment {
	private static final String TAG = PediatricInsOuts.class.getSimpleName();

	private Switch         mUnitSwitch;
	private EditText       mEdtWeight;
	private EditText       mEdtVolume;
	private EditText       mEdtHours;
	private TextView       mTvWeightResult;
	private TextView       mTvHoursResult;
	private TextView       mTvWeight;

	private Context        mCtx;

	private Spinner        mSpnUnits;

	private String         mKey;
	private String         mClassName;
	private String         mDisplayName;
	private String         mValueInPref;

	/**
	 * Holds 1 while the bookmark entry is stored and 2 while it is not; the star click handler
	 * branches on it and flips it.
	 */
	private int            rememberID;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_pediatric_ins_outs, container, false);

		mCtx = getActivity();

		// Must come before the preferences lookup, which uses mKey and mValueInPref.
		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any soft keyboard still open on this activity's window.
        im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		mUnitSwitch         = (Switch)   view.findViewById(R.id.act_spn_units);
		mEdtHours           = (EditText) view.findViewById(R.id.act_pio_edt_Hours);
		mEdtVolume          = (EditText) view.findViewById(R.id.act_pio_edt_Volume);
		mEdtWeight          = (EditText) view.findViewById(R.id.act_pio_edt_Weight);
		mTvWeight           = (TextView) view.findViewById(R.id.act_pio_tv_Weight);
		mTvWeightResult     = (TextView) view.findViewById(R.id.act_pio_tv_WeightResult);
		mTvHoursResult      = (TextView) view.findViewById(R.id.act_pio_tv_HoursResult);
		// Sets the kg label; with the fields still empty, calculatePoints returns without writing
		// output.
		refrashLabel(AppContants.SI_UNIT);
		registerEvent();

		SharedPreferences sp = getActivity().getApplicationContext().
				getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");

		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// A missing entry reads as "" and cannot equal a null mValueInPref, so the star starts
		// off.
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		}
		else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}

		starimage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (rememberID == 2) {
					SharedPreferences sp = getActivity().getApplicationContext().
							getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// commit writes synchronously, before the star image, toast and notification
					// change.
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();

					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				}
				else if (rememberID == 1) {
					SharedPreferences sp = getActivity().getApplicationContext().
							getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// Removes by key only, regardless of the stored value.
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();

					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				}
				else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});

		return view;
	}

	/**
	 * Uses three separate watcher instances, one per field, and all of them call calculatePoints.
	 */
	private void registerEvent() {
		try {
			mEdtWeight.addTextChangedListener(new PediaInsOutsTextWatcher());
			mEdtVolume.addTextChangedListener(new PediaInsOutsTextWatcher());
			mEdtHours.addTextChangedListener(new PediaInsOutsTextWatcher());

			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						if (mUnitSwitch.getUnits() == AppContants.US_UNIT) { // us
							refrashLabel(AppContants.US_UNIT);
						} else { // si
							refrashLabel(AppContants.SI_UNIT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// The switch listener is attached first, so if setUnits changes the switch state, the
			// label and results refresh for that unit.
			int defaultUnit = Utils.getDefaultUnit(mCtx);
			if (defaultUnit == AppContants.SI_UNIT) { // si
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			} else { // us
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes only the weight label; calculatePoints rereads the unit from the switch.
	 */
	protected void refrashLabel(int unit) {
		try {
			if (unit == AppContants.SI_UNIT) { // si
				mTvWeight.setText("Weight (kg)");
			} else {
				mTvWeight.setText("Weight (lb)");
			}
			calculatePoints();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDataFromBundle() {
		// init data
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("favorite_key")) {
				mKey  = bundle.getString("favorite_key");
			}
			if (bundle.containsKey("class_name")) {
				mClassName  = bundle.getString("class_name");
			}
			if (bundle.containsKey("display_name")) {
				mDisplayName  = bundle.getString("display_name");
			}
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}
	/**
	 * Requires all three fields; if any of them is empty, the results are left unchanged. Each
	 * value passes through Converter.convertUS with its own kind ("wt", "volume", "time") and the
	 * current switch unit.
	 */
	public void calculatePoints() {
		try {
			if (!TextUtils.isEmpty(mEdtWeight.getText().toString()) &&
					!TextUtils.isEmpty(mEdtVolume.getText().toString()) &&
						!TextUtils.isEmpty(mEdtHours.getText().toString())) {
				int status         = mUnitSwitch.getUnits();
				double wt          = Converter.convertUS("wt", Double.parseDouble(mEdtWeight.getText().toString()), status);

				double volume        = Converter.convertUS("volume", Double.parseDouble(mEdtVolume.getText().toString()), status);
				double hours        = Converter.convertUS("time", Double.parseDouble(mEdtHours.getText().toString()), status);
				// Example: a converted weight of 22, volume of 100 and hours of 4 give 100 / (22 /
				// 2.2) = 10, and then 10 / 4 = 2.5. These are double divisions, so a converted
				// weight or hours of zero yields infinity or NaN rather than an exception.
				double volumePerWeight = volume / (wt/2.2);
                double volumePerWeightPerHour = (volumePerWeight / hours);

				// Each result keeps at most two fraction digits through the "##.##" pattern.
				mTvWeightResult.setText(String.valueOf(new DecimalFormat("##.##").format(volumePerWeight)) + " mL/kg \nVolume per Weight");
				mTvHoursResult.setText(String.valueOf(new DecimalFormat("##.##").format(volumePerWeightPerHour)) + " mL/kg/hour \nVolume per Weight per Hour");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recomputes on every text change. Partial input that parseDouble rejects is caught in
	 * calculatePoints and leaves the last results shown.
	 */
	class PediaInsOutsTextWatcher implements TextWatcher {
		public void afterTextChanged(Editable s) {}
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
