/*
 * Computes an absolute neutrophil count from neutrophil percentage, band percentage and white cell
 * count, recalculating on every keystroke and on every unit change, and lets the user bookmark
 * this calculator. onCreateView binds the views, reads the bookmark identity from the fragment
 * arguments, wires the unit switch and three text watchers to refrashLabel and getCalculation,
 * then syncs the star icon with the "bookmarks" preferences. Labels and results both read the unit
 * from the same switch each time, so they always follow its current state.
 */
package com.selterel.fragment;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class AbsoluteNeutrophils extends Fragment{

	private static final String TAG = AbsoluteNeutrophils.class.getSimpleName();
	private Context mCtx;

	/**
	 * Preference key under which this calculator's bookmark is stored; filled from the
	 * "favorite_key" argument.
	 */
	private String mKey;

	private String mClassName;

	private String mDisplayName;

	/**
	 * "class_name,display_name" string written as the bookmark value; it stays null unless both
	 * arguments are non-empty, in which case the star always starts off.
	 */
	private String mValueInPref;

	private Switch mUnitSwitch;

	private TextView mTvWBCs;

	private TextView mTvNewtro;

	private TextView mTvBands;

	private EditText neutrophils;

	private EditText bands;

	private TextView bResult;

	private EditText wbc;

	/**
	 * Bookmark state for the star: 1 means stored in preferences, 2 means not; each click flips
	 * it.
	 */
	private int rememberID;
	private AdView mAdView;

	/**
	 * Inflate the calculator layout and set up inputs, unit switch and
	 * favourite star
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_absolute_neutrophils,
				container, false);
		mCtx = getActivity();
		// Must run before the bookmark lookup below, which reads mKey and mValueInPref.
		getDataFromBundle();

		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);
		mTvWBCs = (TextView) view.findViewById(R.id.textView1);
		mTvNewtro = (TextView) view.findViewById(R.id.textView2);
		mTvBands = (TextView) view.findViewById(R.id.textView3);
		 neutrophils = (EditText) view.findViewById(R.id.bmiMass);
		 bands = (EditText) view.findViewById(R.id.bmiHeight);
		wbc = (EditText) view.findViewById(R.id.WBC);
		bResult = (TextView) view.findViewById(R.id.bmiResult);
		// Runs only after every view above is bound, because refrashLabel ends in getCalculation,
		// which reads all three inputs; while they are still empty the result shows "0".
		refrashLabel(AppContants.SI_UNIT);
		
		
		/**
		 * Switch unit text according to selection
		 */
		mUnitSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						try {
							// The isChecked flag is not used; the unit is read back from the
							// switch, so labels follow whatever getUnits reports.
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
		// The listener is attached before the stored default unit is applied, so if setUnits fires
		// a change the labels refresh for that unit.
		int defaultUnit = Utils.getDefaultUnit(mCtx);
		if (defaultUnit == AppContants.SI_UNIT) {
			mUnitSwitch.setUnits(AppContants.SI_UNIT);
		} else {
			mUnitSwitch.setUnits(AppContants.US_UNIT);

		}
		// Each of the three watchers recalculates on every text change, so the result tracks
		// partial input; an incomplete number such as "." lands in the NumberFormatException path.
		neutrophils.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				getCalculation();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		bands.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				getCalculation();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		wbc.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				getCalculation();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Reads this calculator's entry in the private "bookmarks" preferences; an absent key
		// yields "", which never equals a non-null mValueInPref, so the star starts off.
		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");
		 final ImageView starimage= (ImageView) view.findViewById(R.id.starBmi);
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

				// Not bookmarked: store mValueInPref under mKey, show the filled star and notify
				// others of the favourite change.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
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
					SharedPreferences sp = getActivity()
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
					 Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG)
					 .show();
				}
			}
		});
		return view;
	}

	/**
	 * Do calculation and update calculation according to the selected unit and
	 * also update TextView unit text
	 * 
	 * @param siUnit
	 *            : 0 for Si and 1 for US
	 */
	private void refrashLabel(int siUnit) {
		try {
			// The siUnit argument is not read; labels follow the switch state. Only the WBC label
			// differs: ×10^9/L for SI, cells/µL otherwise.
			int status = mUnitSwitch.getUnits();
			if (status == AppContants.SI_UNIT) {
				mTvBands.setText("Bands(%)");
				mTvNewtro.setText("Neutrophils (%)");
				mTvWBCs.setText(Html
						.fromHtml("WBCs (\u00d710<sup>9</sup>/L)"));
			} else {
				mTvBands.setText("Bands(%)");
				mTvNewtro.setText("Neutrophils (%)");
				mTvWBCs.setText(Html.fromHtml("WBCs (cells/\u00b5L)"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Recalculates so the result reflects the newly selected unit.
		getCalculation();

	}

	/**
	 * Initialize element from the bundle.
	 */
	private void getDataFromBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("favorite_key")) {
				mKey = bundle.getString("favorite_key");// Get favorite
																	// key
			}
			if (bundle.containsKey("class_name")) {
				mClassName = bundle.getString("class_name");// Get
																				// class
																				// name
			}
			if (bundle.containsKey("display_name")) {
				mDisplayName = bundle
						.getString("display_name");// Get
																	// display
																	// name
			}

			// Both name parts must be non-empty; otherwise mValueInPref stays null and the
			// bookmark comparison never matches.
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName; // Set data
																// string to a
																// Preference
			}
		}
	}
	/**
	 * This is calculation function for neutrophiles.
	 */
void getCalculation(){
	String test= neutrophils.getText().toString();
	String test2= bands.getText().toString();
	String test3= wbc.getText().toString();
	// Any empty field shows a bare "0" without the unit suffix.
	if(TextUtils.isEmpty(test) || TextUtils.isEmpty(test2) || TextUtils.isEmpty(test3) ){
		 bResult.setText("0");
	}else{
		try{
			double answer;
			// Each input goes through Converter.convertUS with the current switch state before the
			// formula, so the same typed numbers can give different results per unit.
			int status = mUnitSwitch.getUnits();
			double neutrphilInput =Converter.convertUS("neut", Double.parseDouble(neutrophils.getText()
			.toString()),status);
			double bandInput= Converter.convertUS("band", Double.parseDouble(bands.getText()
					.toString()),status);
			double wbcInput= Converter.convertUS("wbc", Double.parseDouble(wbc.getText()
					.toString()),status);
			
			// Example with converted values neutrophils 60, bands 5 and WBC 8: (60 + 5) × 8 × 10 =
			// 5200.
			answer=((neutrphilInput+bandInput)*wbcInput*10);
			// The "##.##" pattern keeps at most two decimals and drops trailing zeros, so 5200
			// shows as "5200 cells/mL" and 2.5 as "2.5 cells/mL".
			bResult.setText(new DecimalFormat("##.##").format(answer)+" cells/mL");

		}
		catch (NumberFormatException e) {
			// On a parse failure the previous result text is left unchanged and only a short toast
			// is shown.
			Toast toast = Toast.makeText(mCtx,
					getString(R.string.invalid_number),
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}

}
