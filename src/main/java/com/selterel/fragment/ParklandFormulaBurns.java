/*
 * Computes two fluid-requirement totals from a weight and an estimated burn value, and lets the
 * user bookmark the screen as a favourite. onCreateView reads the fragment arguments, binds the
 * views, sets the weight label for SI units and wires the listeners. After that, every edit of
 * either field and every flip of the unit switch runs calculatePoints, which rewrites both result
 * lines. The star image reads and writes one entry in the "bookmarks" preferences, keyed by mKey
 * with value mValueInPref, and rememberID tracks whether that entry is stored.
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

public class ParklandFormulaBurns extends Fragment {
	private static final String TAG = ParklandFormulaBurns.class.getSimpleName();

	private Switch         mUnitSwitch;
	private EditText       mEdtWeight;
	private EditText       mEdtEstimated;
	private TextView       mTv24HoursResult;
	private TextView       mTv8HoursResult;
	private TextView       mTvWeight;

	private Context        mCtx;

	private Spinner        mSpnUnits;

	private String         mKey;
	private String         mClassName;
	private String         mDisplayName;
	/**
	 * Built as "className,displayName" only when both arguments are non-empty; otherwise it stays
	 * null, so the star starts off.
	 */
	private String         mValueInPref;

	/**
	 * Holds 1 while the bookmark entry matches mValueInPref and 2 while it does not; the star
	 * click handler branches on it and flips it.
	 */
	private int rememberID;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_parkland_formula_burns, container, false);

		mCtx = getActivity();

		// Must run before the preferences lookup below, which needs mKey and mValueInPref.
		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any soft keyboard still open on this activity's window.
        im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		mUnitSwitch         = (Switch)   view.findViewById(R.id.act_spn_units);
		mEdtWeight          = (EditText) view.findViewById(R.id.act_pfb_edt_Weight);
		mEdtEstimated       = (EditText) view.findViewById(R.id.act_pfb_edt_Estimated);
		mTvWeight           = (TextView) view.findViewById(R.id.act_pfb_tv_Weight);
		mTv24HoursResult    = (TextView) view.findViewById(R.id.act_pfb_tv_24HoursResult);
		mTv8HoursResult     = (TextView) view.findViewById(R.id.act_pfb_tv_8HoursResult);

		// Both fields are still empty here, so this only sets the label and calculatePoints writes
		// nothing.
		refrashLabel(AppContants.SI_UNIT);
		registerEvent();

		SharedPreferences sp = getActivity().getApplicationContext().
				getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");

		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// An absent entry reads as "", which never equals a null mValueInPref, so either case
		// shows the star off.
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
					editor.putString(mKey, mValueInPref);
					// commit writes synchronously, so the entry is stored before the star, toast
					// and notification update.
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
					// Removes by key only, without checking which value is stored there.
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
	 * Each EditText gets its own watcher instance, and both route to calculatePoints.
	 */
	private void registerEvent() {
		try {
			mEdtWeight.addTextChangedListener(new ParkFormBurnsTextWatcher());
			mEdtEstimated.addTextChangedListener(new ParkFormBurnsTextWatcher());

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

			// The checked-change listener is attached before the default unit is applied. If
			// setUnits changes the switch state, the label and results refresh for that unit.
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
	 * Only the weight label depends on the unit argument; the results are recomputed because
	 * calculatePoints reads the unit from the switch itself.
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
	 * Does nothing unless both fields hold text. Text that is not a number, such as a lone ".",
	 * makes parseDouble throw, and the catch leaves both results as they were.
	 */
	public void calculatePoints() {
		try {
			if (!TextUtils.isEmpty(mEdtWeight.getText().toString()) &&
					!TextUtils.isEmpty(mEdtEstimated.getText().toString())) {
				int status         = mUnitSwitch.getUnits();
				// The weight passes through Converter.convertUS with the switch unit, while the
				// burn value is used as typed.
				double wt          = Converter.convertUS("wt", Double.parseDouble(mEdtWeight.getText().toString()), status);
				double burn        = Double.parseDouble(mEdtEstimated.getText().toString());
				// Example: a converted weight of 22 and a burn value of 20 give 22 / 2.2 * 20 * 4
				// / 1000 = 0.8 for 24 hours, and half of that, 0.4, for the first 8 hours.
				double totalFluid = wt / 2.2 * burn * 4 / 1000;

				// The "##.##" pattern keeps at most two fraction digits.
				mTv24HoursResult.setText(String.valueOf(new DecimalFormat("##.##").format(totalFluid)) + " L Fluid Requirements, 1st 24 Hours");
				mTv8HoursResult.setText(String.valueOf(new DecimalFormat("##.##").format(totalFluid / 2)) + " L Fluid Requirements, 1st 8 Hours (1/2 of Total)");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Recomputes on every text change; the before and after callbacks are left empty.
	 */
	class ParkFormBurnsTextWatcher implements TextWatcher {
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
