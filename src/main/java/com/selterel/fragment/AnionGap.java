/*
 * Computes the plain anion gap live from sodium, chloride, bicarbonate and optional potassium,
 * with a unit switch and a favourite star. onCreateView reads the bookmark arguments, sets the
 * field captions to mmol/L, moves the switch to the stored default unit, then attaches a watcher
 * to each input that calls calculateAnionGap. The switch only relabels the fields through
 * refreshLabel, which also recomputes; the entered numbers are used as typed and the result is
 * always suffixed with mEq/L. A star click updates an entry in the "bookmarks" preferences and the
 * rememberID flag together.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class AnionGap extends Fragment {
	private static final String TAG = AnionGap.class.getSimpleName();
	EditText Na;
	EditText K;
	EditText Cl;
	EditText HCO3;
	TextView bResult;
	Context mCtx;
	TextView interpretation;
	/**
	 * Backport switch whose getUnits value picks the caption set inside its change listener.
	 */
	private Switch mUnitSwitch;
	/**
	 * 1 when the favourite entry is stored, 2 when it is not; flipped on each star click.
	 */
	int rememberID;
	private String mKey;

	/**
	 * Class name and display name joined by a comma; stays null unless both arguments are
	 * non-empty.
	 */
	private String mValueInPref;
	private String mDisplayName;
	private String mClassName;
	private TextView mTvSodium;
	private TextView mTvPotassium;
	private TextView mTvChloride;
	private TextView mTvBicarbonate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_anion_gap, container, false);
		mCtx = getActivity();
		getDataFromBundle();
		mUnitSwitch = (Switch) view.findViewById(R.id.cms_inches_spinner);
		Na = (EditText) view.findViewById(R.id.bmiMass);
		K = (EditText) view.findViewById(R.id.anionK);
		Cl = (EditText) view.findViewById(R.id.anionCl);
		HCO3 = (EditText) view.findViewById(R.id.anionHCO3);
		mTvSodium = (TextView) view.findViewById(R.id.textView2);
		mTvPotassium = (TextView) view.findViewById(R.id.textView3);
		mTvChloride = (TextView) view.findViewById(R.id.textView1);
		mTvBicarbonate = (TextView) view.findViewById(R.id.textView4);
		bResult = (TextView) view.findViewById(R.id.bmiResult);
		interpretation = (TextView)view.findViewById(R.id.textView5);
		// Runs before the text watchers exist and while all fields are empty, so calculateAnionGap
		// takes its final branch and shows 0 with the normal label.
		refreshLabel(AppContants.SI_UNIT);
		// Only the captions depend on the unit; calculateAnionGap uses none, so toggling changes
		// the captions and recomputes the same number.
		mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				// unit 1 = mEq/L, unit 0 = mmol/L
				if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {

					refreshLabel(AppContants.US_UNIT);
				} else {


					refreshLabel(AppContants.SI_UNIT);
				}
			}
		});
		// The switch starts at the unit Utils.getDefaultUnit returns; any value other than SI_UNIT
		// selects US_UNIT.
		int defaultUnit = Utils.getDefaultUnit(mCtx);
		if (defaultUnit == AppContants.SI_UNIT) {
			mUnitSwitch.setUnits(AppContants.SI_UNIT);
		} else {
			mUnitSwitch.setUnits(AppContants.US_UNIT);
		}

		// Each watcher recomputes on every character change; a half-typed number such as "-"
		// reaches the parse inside calculateAnionGap and raises the invalid-number toast.
		Na.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				calculateAnionGap();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		K.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				calculateAnionGap();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		Cl.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {


				calculateAnionGap();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		HCO3.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {


			calculateAnionGap();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", mCtx.MODE_PRIVATE);
		// An absent key yields "", which does not match mValueInPref, so the star starts off
		// unless this exact pair was saved earlier.
		String star = sp.getString(mKey, "");
		final ImageView starimage =(ImageView)view.findViewById(R.id.starBmi);
		if (star.equals(mValueInPref)){
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID =1;
		}else{
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID=2;
		}

		starimage.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not yet saved: store the pair under mKey, fill the star and let the rest of the
				// app know through Utils.notifyFavoriteModified.
				if (rememberID ==2){
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", mCtx.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID =1;
					Utils.notifyFavoriteModified(mCtx);
				}	else if(rememberID ==1){
					// Already saved: removing the key un-stars the screen, and the flag returns to
					// 2 so the next click saves again.
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", mCtx.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					rememberID =2;
					Utils.notifyFavoriteModified(mCtx);
				}else{
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;
	}

	/**
	 * Swaps the four captions between mmol/L and mEq/L, then recomputes; an exception from either
	 * step is printed and swallowed, and the log line is written either way.
	 */
	private void refreshLabel(int unit) {
		try {
			if (unit == AppContants.SI_UNIT) {
				mTvSodium.setText("Serum Sodium (mmol/L)");
				mTvChloride.setText("Serum Chloride (mmol/L)");
				mTvPotassium.setText("Serum Potassium(Optional) (mmol/L)");
				mTvBicarbonate.setText("Serum Bicarbonate (mmol/L)");
			} else {
				mTvSodium.setText("Serum Sodium (mEq/L)");
				mTvChloride.setText("Serum Chloride (mEq/L)");
				mTvPotassium.setText("Serum Potassium(Optional) (mEq/L)");
				mTvBicarbonate.setText("Serum Bicarbonate (mEq/L)");
			}
			calculateAnionGap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("Anion Gap","refresh cal add");
	}
	/**
	 * Copies the three optional arguments into fields; a missing bundle or key leaves the field
	 * null.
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

			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)){
				mValueInPref = mClassName + "," + mDisplayName;
			}

		}
	}
 
	/**
	 * Uses the four-term formula when all fields are filled and the three-term one when only
	 * potassium is blank: with Na 140, K 4, Cl 104 and HCO3 24 it shows "16 mEq/L", and without K
	 * "12 mEq/L". A blank sodium, chloride or bicarbonate resets the result to 0 with the normal
	 * label. Unlike the albumin screen, a parse failure shows a short toast and keeps the previous
	 * result.
	 */
	private void calculateAnionGap() {
		String test = Na.getText().toString();
		String test2 = K.getText().toString();
		String test3 = Cl.getText().toString();
		String test4 = HCO3.getText().toString();

		if (!TextUtils.isEmpty(test)  && !TextUtils.isEmpty(test2) && !TextUtils.isEmpty(test3) && !TextUtils.isEmpty(test4)) {
			try {
				double NaInput = Double.parseDouble(Na.getText().toString());
				double KInput = Double.parseDouble(K.getText().toString());
				double ClInput = Double.parseDouble(Cl.getText().toString());
				double HCO3Input = Double.parseDouble(HCO3.getText().toString());


				double anion = NaInput + KInput - ClInput - HCO3Input;
				// "##.##" drops trailing zeros and keeps at most two decimals, so 16.0 prints as
				// "16" and 15.456 as "15.46".
				bResult.setText(new DecimalFormat("##.##").format(anion) + " mEq/L");


				// The three checks overlap and run in order, so the last true one wins: 12.5 ends
				// "normal", 7.5 ends "low", and only 13 or more stays "high".
				if (anion > 12.0) {
					interpretation.setText("Anion gap is high");
				}

				if (anion > 7.0 && anion < 13.0) {
					interpretation.setText("Anion gap is normal");
				}

				if (anion < 8) {
					interpretation.setText("Anion gap is low");

				}


			} catch (NumberFormatException nfe) {
				Toast.makeText(mCtx, getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
			}
		}
		else if (!TextUtils.isEmpty(test)  && !TextUtils.isEmpty(test3) && !TextUtils.isEmpty(test4)) {
			// Potassium is optional
			try {
				double NaInput = Double.parseDouble(Na.getText().toString());

				double ClInput = Double.parseDouble(Cl.getText().toString());
				double HCO3Input = Double.parseDouble(HCO3.getText().toString());


				double anion = NaInput - ClInput - HCO3Input;
				bResult.setText(new DecimalFormat("##.##").format(anion)+" mEq/L");



				// Same overlapping order as above, so 8 up to just under 13 reads normal.
				if (anion > 12.0) {
					interpretation.setText("Anion gap is high");
				}

				if (anion > 7.0 && anion < 13.0) {
					interpretation.setText("Anion gap is normal");
				}

				if (anion < 8) {
					interpretation.setText("Anion gap is low");

				}


			} catch (NumberFormatException nfe) {
				Toast.makeText(mCtx, getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
			}
		}
		else {

			// The reset value carries no unit suffix, unlike the computed results above.
			interpretation.setText("Anion gap is normal");
			bResult.setText("0");
		}
	}
	

}
