/*
 * Computes a calculated serum osmolality from five numeric fields and a unit switch, and lets the
 * user bookmark the calculator as a favourite. onCreateView reads the favourite identity from the
 * fragment arguments, binds the views, sets the labels and then wires the listeners. Every
 * keystroke in any field and every unit toggle ends in calculatePoints, which converts the inputs
 * through Converter using the switch's current unit, applies the formula and writes both result
 * views. The star shares the "bookmarks" preferences with the other calculator fragments, and
 * rememberID mirrors whether this calculator's entry is currently stored there.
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
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class SerumOsmolality extends Fragment {

	private static final String TAG = SerumOsmolality.class.getSimpleName();

	/**
	 * Activity captured in onCreateView; used for toasts, the default unit lookup and
	 * favourite-change notifications.
	 */
	Context mCtx;

	private EditText mEdtBUN;
	private EditText mEdtEthanol;
	private EditText mEdtGlucose;
	private EditText mEdtOsm;
	private EditText mEdtSodium;
	
	private TextView mTvBUN;
	private TextView mTvEthanol;
	private TextView mTvSodium;
	private TextView mTvGlucose;
	private TextView mTvOsm;
	private TextView mTvScrResult;
	private TextView mTvResult;

	private Switch mUnitSwitch;
	
	// *** Used for fav_user ***
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	/**
	 * Value stored under mKey when favourited: the class name and display name joined by a comma;
	 * it stays null unless both arguments are non-empty.
	 */
	private String mValueInPref;
	/**
	 * 1 while the star shows as saved and 2 while it shows as not saved; the click handler flips
	 * between the two.
	 */
	int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_serum_osmolality,
				container, false);
		mCtx = getActivity();

		// Must run before the star lookup below, which reads mKey and mValueInPref.
		getDataFromBundle();

		mEdtBUN = (EditText) view.findViewById(R.id.act_serum_edt_BUN);
		mEdtEthanol = (EditText) view.findViewById(R.id.act_serum_edt_Ethanol);
		mEdtGlucose = (EditText) view.findViewById(R.id.act_serum_edt_Glucose);
		mEdtOsm = (EditText) view.findViewById(R.id.act_serum_edt_Osm);
		mEdtSodium = (EditText) view.findViewById(R.id.act_serum_edt_Sodium);

		mTvBUN = (TextView) view.findViewById(R.id.act_serum_tv_BUN);
		mTvEthanol = (TextView) view.findViewById(R.id.act_serum_tv_Ethanol);
		mTvSodium = (TextView) view.findViewById(R.id.act_serum_tv_Sodium);
		mTvGlucose = (TextView) view.findViewById(R.id.act_serum_tv_Glucose);
		mTvOsm = (TextView) view.findViewById(R.id.act_serum_tv_Osm);
		mTvScrResult = (TextView) view.findViewById(R.id.act_serum_tv_Scr_Result);
		mTvResult = (TextView) view.findViewById(R.id.act_serum_tv_Result);
		
		mUnitSwitch = (Switch) view.findViewById(R.id.cms_inches_spinner);
		// Labels start in SI units; calculatePoints also runs here but shows nothing yet, because
		// the fields are still empty.
		refreshLabel(AppContants.SI_UNIT);

		registerEvent();
		
		final SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);
		
		// The empty default for a missing key never equals a non-empty mValueInPref, and a null
		// mValueInPref never matches, so in both cases the star starts off.
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starBmi);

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
				// Off state: store the entry, turn the star on and tell the rest of the app that
				// favourites changed.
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
					// On state: remove the key entirely rather than storing a blank value.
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

	/**
	 * Register event of views in this
	 */
	private void registerEvent() {
		try {			
			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						// The label set follows the switch's reported unit rather than isChecked;
						// relabelling also recomputes the result in the new unit.
						if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
							refreshLabel(AppContants.US_UNIT);
						} else {
							refreshLabel(AppContants.SI_UNIT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
            });
			
			// Applies the app-wide default unit only after the change listener is attached.
			int defaultUnit = Utils.getDefaultUnit(mCtx);
			if(defaultUnit == AppContants.SI_UNIT){
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			}else{
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}
			
			// Each field gets its own watcher instance, and any edit re-runs the whole
			// calculation.
			mEdtBUN.addTextChangedListener(new SerumOsmolalityTextWatcher());
			mEdtEthanol.addTextChangedListener(new SerumOsmolalityTextWatcher());
			mEdtGlucose.addTextChangedListener(new SerumOsmolalityTextWatcher());
			mEdtOsm.addTextChangedListener(new SerumOsmolalityTextWatcher());
			mEdtSodium.addTextChangedListener(new SerumOsmolalityTextWatcher());
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refresh label
	 * 
	 * @param unit
	 */
	private void refreshLabel(int unit) {
		try {
			
		if (unit == AppContants.SI_UNIT) {
			mTvBUN.setText("BUN (mmol/L)");
			mTvEthanol.setText("Ethanol (ETOH) (mmol/L)");
			mTvGlucose.setText("Glucose (mmol/L)");
			mTvOsm.setText("Normal Serum Osm (mmol/kg)");
			mTvSodium.setText("Sodium (mmol/L)");
		} else {
			mTvBUN.setText("BUN (mg/dL)");
			mTvEthanol.setText("Ethanol (ETOH) (mg/dL)");
			mTvGlucose.setText("Glucose (mg/dL)");
			mTvOsm.setText("Normal Serum Osm (mOsm/kg)");
			mTvSodium.setText("Sodium (mg/dL)");
		}
		
		// Recomputes so that the displayed result matches the newly selected units.
		calculatePoints();

	} catch (Exception e) {
		e.printStackTrace();
	}
	}
	
	/**
	 * Fetch stored data from bundle
	 */
	private void getDataFromBundle() {
		// Arguments are optional; absent keys leave the fields null, and mValueInPref is built
		// only when both the class name and the display name are non-empty.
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
	 * Function for calculate serum osmolality
	 */
	public void calculatePoints() {
		try {
			
			// Nothing is recomputed until all five fields hold text, so the previous result stays
			// on screen while any field is empty.
			if(!TextUtils.isEmpty(mEdtBUN.getText().toString())
					&& !TextUtils.isEmpty(mEdtEthanol.getText().toString())
					&& !TextUtils.isEmpty(mEdtGlucose.getText().toString()) 
					&& !TextUtils.isEmpty(mEdtOsm.getText().toString())
					&& !TextUtils.isEmpty(mEdtSodium.getText().toString())){
			// The switch's current unit is passed to every conversion so that the formula below
			// works on a single unit system.
			int status = mUnitSwitch.getUnits();
			
			double na = Converter.convertUS("na", 
					Double.parseDouble(mEdtSodium.getText().toString()), status);
			double bun = Converter.convertUS("bun", 
					Double.parseDouble(mEdtBUN.getText().toString()), status);
			double glu = Converter.convertUS("glu", 
					Double.parseDouble(mEdtGlucose.getText().toString()), status);
			double etoh = Converter.convertUS("etoh", 
					Double.parseDouble(mEdtEthanol.getText().toString()), status);
			Converter.convertUS("osm", 
					Double.parseDouble(mEdtOsm.getText().toString()), status);
			
			// Computes 2 x Na + BUN/2.8 + glucose/18 + ethanol/4.6 on the converted values; for
			// example, 140, 14, 90 and 0 give 280 + 5 + 5 + 0 = 290.
			double scr = na*2 + (bun / 2.8) + (glu / 18) + (etoh / 4.6); 
					
			// Shows at most two decimals, so 290.456 is displayed as 290.46.
			mTvScrResult.setText("Serum Osmolality " + new DecimalFormat("##.##").format(scr) + "mOsm/kg");
			
			// Both bounds are exclusive: 290 is normal, while exactly 284 or 296 is abnormal.
			if(scr > 284 && scr < 296)
				mTvResult.setText("Normal Serum Osmolality");
			else
				mTvResult.setText("Abnormal Serum Osmolality");
		}
		} catch (Exception e) {
			// Text that does not parse, such as a lone ".", lands here and leaves the previous
			// result unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * Only onTextChanged does any work, so the result updates on every keystroke in a watched
	 * field.
	 */
	class SerumOsmolalityTextWatcher implements TextWatcher{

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

		@Override
		public void afterTextChanged(Editable s) {
		}
		
	}
}
