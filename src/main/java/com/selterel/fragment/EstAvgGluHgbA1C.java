/*
 * Estimates average blood glucose from a hemoglobin A1C entry and shows it in both mg/dL and
 * mmol/L. The unit switch decides whether the entry is read as IFCC mmol/mol or DCCT percent.
 * refrashLabel relabels the input to match and recomputes, and the text watcher recomputes on each
 * keystroke. onCreateView binds the views, sets the SI label, registers the listeners and then
 * restores the bookmark star from the "bookmarks" preferences, with rememberID recording the saved
 * state for the click handler.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class EstAvgGluHgbA1C extends Fragment {

	private Context mCtx;
	private static final String TAG = EstAvgGluHgbA1C.class.getSimpleName();
	private TextView mTvHemoglobinA1C;
	private TextView mTvScrResult1;
	private TextView mTvScrResult2;
	private TextView mTvResult;
	private EditText mEdtHemoglobinA1C;
	private AdView mAdView;
	private Switch mUnitSwitch;
	private String mClassName;
	private String mDisplayName;
	private String mKey;
	/**
	 * The "className,displayName" pair stored as the bookmark value; it stays null unless both
	 * names arrive non-empty.
	 */
	private String mValueInPref;
	/**
	 * 1 means bookmarked and 2 means not bookmarked; the star click handler switches between them.
	 */
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_est_avg_glu_hgba1c,
				container, false);

		mCtx = getActivity();

		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow()
				.getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		mTvResult = (TextView) view.findViewById(R.id.act_eagh_tv_Result);
		mEdtHemoglobinA1C = (EditText) view
				.findViewById(R.id.act_eagh_edt_HemoglobinA1C);
		mTvHemoglobinA1C = (TextView) view
				.findViewById(R.id.act_eagh_tv_HemoglobinA1C);

		mTvScrResult1 = (TextView) view.findViewById(R.id.act_eagh_tv_ScrResult1);
		mTvScrResult2 = (TextView) view.findViewById(R.id.act_eagh_tv_ScrResult2);
		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);

		// Runs before registerEvent, so this first calculation sees an empty field and writes
		// nothing.
		refrashLabel(AppContants.SI_UNIT);

		registerEvent();

		// bookmarks
		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// The star starts on only when the stored bookmark equals this screen's class and display
		// name pair.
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
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext()
							.getSharedPreferences("bookmarks",
									0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite",
							Toast.LENGTH_LONG).show();
					rememberID = 1;
					
					// Notify the favorite list modified
                    Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity()
							.getApplicationContext()
							.getSharedPreferences("bookmarks",
									0);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites",
							Toast.LENGTH_LONG).show();
					rememberID = 2;
					
					// Notify the favorite list modified
                    Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});

		return view;
	}

	/**
	 * Hooks the A1C field and the unit switch to recalculation, then sets the switch to the app's
	 * default unit.
	 */
	private void registerEvent() {
		try {

			mEdtHemoglobinA1C
					.addTextChangedListener(new EstAvgGluHgbA1CTextWatcher());

			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					try {
						// Uses the switch's units rather than isChecked to pick which label to
						// show.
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
			// Get default unit
			int defaultUnit = Utils.getDefaultUnit(mCtx);
			if (defaultUnit == AppContants.SI_UNIT) {
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			} else {
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}

		} catch (Exception e) {
			Log.e(TAG, "Error In registerEvent()--" + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * Sets the input label for the unit and then recomputes inside the same try, so an exception
	 * while setting the label skips the recalculation.
	 */
	protected void refrashLabel(int unit) {
		try {
			if (unit == AppContants.SI_UNIT) {
				mTvHemoglobinA1C.setText("Hemoglobin A1C (IFCC- mmol/mol)");
			} else {
				mTvHemoglobinA1C
						.setText("Hemoglobin A1C (DCCT % total hemoglobin)");
			}
			
			calculatePoints();
		} catch (Exception ex) {
			ex.printStackTrace();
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

	/**
	 * Converts the entry to a DCCT percentage when needed, then applies the same two linear
	 * formulas to get mg/dL and mmol/L.
	 */
	public void calculatePoints() {
		try {
			// With an empty field nothing is written, so the result views keep whatever they last
			// showed.
			if (!TextUtils.isEmpty(mEdtHemoglobinA1C.getText().toString()) ) {
				
				String msg = "This formula was calculated using a linear regression equation model, and did not "
						+ "change significantly by subgroup of age, sex, diabetes type, race/ethnicity, or smoking status.";
				
				int status = mUnitSwitch.getUnits();
				
				if (status == AppContants.SI_UNIT) {
					// IFCC (mmol/mol) converted to DCCT (%)
					double average = (Double.parseDouble(mEdtHemoglobinA1C.getText().toString()) / 10.929) + 2.15;
					
					double mgdl = (28.7 * average) - 46.7;
		    		double mmol = (1.59 * average) - 2.59;
		    		
		    		mTvScrResult1.setText(new DecimalFormat ("##.##").format(mgdl) + " mg/dL");
		    		mTvScrResult2.setText(new DecimalFormat ("##.##").format(mmol) + " mmol/l");
		    		mTvResult.setText(msg);
					
				
				} else {
					// In DCCT mode the entry is already a percentage. For example, 7 gives 28.7 *
					// 7 - 46.7 = 154.2 mg/dL and 1.59 * 7 - 2.59 = 8.54 mmol/l.
					double hgba1c = Double.parseDouble(mEdtHemoglobinA1C.getText().toString());
		    		double mgdl = (28.7 * hgba1c) - 46.7;
		    		double mmol = (1.59 * hgba1c) - 2.59;
		    		
		    		mTvScrResult1.setText(new DecimalFormat ("##.##").format(mgdl) + " mg/dL");
		    		mTvScrResult2.setText(new DecimalFormat ("##.##").format(mmol) + " mmol/l");
		    		mTvResult.setText(msg);						
				}
				
				}
		} catch (Exception e) {
			// A parse failure, such as an entry that is only ".", lands here and leaves the
			// previous results displayed.
			Log.e(TAG, "Error In calculatePoints()--" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Triggers a recalculation on every text change; the other two callbacks do nothing.
	 */
	public class EstAvgGluHgbA1CTextWatcher implements TextWatcher {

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
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
