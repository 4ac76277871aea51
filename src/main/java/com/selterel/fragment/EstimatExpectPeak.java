/*
 * Estimates peak expiratory flow in L/min from an age, a height and a sex choice, and redraws the
 * result after every edit. onCreateView binds the views, reads the favourite key and label from
 * the arguments, sets the height caption and wires the listeners. Text changes, spinner picks and
 * unit toggles all end in calculatePoint, which reads the widgets afresh each time, so no computed
 * value is kept between calls. The star icon adds or removes this screen in the "bookmarks"
 * preferences, and rememberID tracks which state is current.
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
import android.widget.AdapterView;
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

import org.jraf.android.backport.switchwidget.Switch;

public class EstimatExpectPeak  extends Fragment{

	private Switch mUnitSwitch;
	private Context mCtx;
	private EditText mEdtAge, mEdtHeight;
	private TextView mTvHeight, mTvResult;
	private Spinner mSpnSex;

	/**
	 * mValueInPref is the "className,displayName" string stored under mKey; it stays null unless
	 * both bundle values are non-empty.
	 */
	private String mKey, mClassName, mDisplayName, mValueInPref;
	private static final String TAG = EstimatExpectPeak.class.getSimpleName();
	/**
	 * 1 while the favourite is stored and the star is lit, 2 while it is not; the star click
	 * handler flips between the two.
	 */
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_estimat_expect_peak,
				container, false);
		mCtx = getActivity();
		// Arguments must be read before the favourite block below, which looks up mKey and
		// compares the stored value with mValueInPref.
		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any soft keyboard still open on the activity window when this screen is built.
		im.hideSoftInputFromWindow(((Activity)mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		//init the values
		// unit switch
		mUnitSwitch = (Switch)view.findViewById(R.id.act_spn_units);

		// init edittext
		mEdtAge = (EditText) view.findViewById(R.id.act_eep_Edt_Age);
		mEdtHeight = (EditText) view.findViewById(R.id.act_eep_Edt_Height);

		// init the textview
		mTvHeight = (TextView) view.findViewById(R.id.act_eep_tv_Height);
		mTvResult = (TextView) view.findViewById(R.id.act_eep_tv_Result);

		// init spinner
		mSpnSex = (Spinner) view.findViewById(R.id.act_eep_spn_Sex);

		//set the init value of the Heading label
		refrashLabel(AppContants.SI_UNIT);
		registrEvent();

		// for favorite
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
				"bookmarks", 0);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView)view.findViewById(R.id.starHem);
		// A missing key reads as "", so the star starts lit only when the stored value equals this
		// screen's exact pair.
		if(star.equals(mValueInPref)){
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		}else{
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;	
		}
		starimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(rememberID == 2)
				{
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
							"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					// commit writes synchronously, so the entry is already stored when
					// notifyFavoriteModified runs.
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx,"Saved as Favourite",Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				}else if(rememberID == 1){
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
							"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					// Removing the key rather than storing an empty value makes the next getString
					// fall back to "", so the star opens unlit.
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				}else{
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});
		return view;
	}
	
	/**
	 * Hooks both text fields, the unit switch and the sex spinner to a recalculation, then moves
	 * the switch to the unit chosen in settings; an exception part-way is printed and leaves the
	 * later listeners unset.
	 */
	private void registrEvent(){
		try {
			//adding listener
			mEdtAge.addTextChangedListener(new EstimatExpectPeakTextWatcher());

			mEdtHeight.addTextChangedListener(new EstimatExpectPeakTextWatcher());


			// adding unit change listener
			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					try {
						// 1 = US units (inches), 0 = SI units (cm)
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

			//setting the settings value for the unit button
			int defaultUnit = Utils.getDefaultUnit(mCtx);
			// Any stored default other than SI takes the US branch.
			if(defaultUnit==AppContants.SI_UNIT){
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			}else{
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}

			mSpnSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						calculatePoint();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {	
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes only the height caption and then recalculates, because calculatePoint passes the
	 * switch's current unit to Converter when reading the height.
	 */
	protected void refrashLabel(int unit) {
		try {
			if (unit == AppContants.SI_UNIT) {
				mTvHeight.setText("Height (cm)");
			} else {
				mTvHeight.setText("Height (in)");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		calculatePoint();
	}

	private void getDataFromBundle() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("favorite_key")) {
				mKey = bundle
						.getString("favorite_key");
			}
			if (bundle.containsKey("class_name")) {
				mClassName = bundle
						.getString("class_name");
			}
			if (bundle.containsKey("display_name")) {
				mDisplayName = bundle
						.getString("display_name");
			}
			// The pair is joined only when both parts are non-empty; otherwise mValueInPref stays
			// null and the star can never start lit.
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	class EstimatExpectPeakOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			try {
				calculatePoint();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Only onTextChanged acts, so the result is recomputed on every keystroke in the age or height
	 * field.
	 */
	class EstimatExpectPeakTextWatcher implements TextWatcher{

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
				calculatePoint();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void calculatePoint() {
		double height, peak = 0.0f;
		// Nothing is shown or cleared until both fields hold text; input that fails to parse, such
		// as ".", throws inside the try and leaves the previous result on screen.
		if(!TextUtils.isEmpty(mEdtAge.getText().toString()) && !TextUtils.isEmpty(mEdtHeight.getText().toString())){
			try {
				String strSex = mSpnSex.getSelectedItem().toString();
				int status = mUnitSwitch.getUnits();
				double age = Converter.convertUS(
						"age", Double.parseDouble(mEdtAge
								.getText().toString()), status);
				height = Converter.convertUS("ht", Double.parseDouble(mEdtHeight.getText().toString()), status);
				// Converter gives inches in both units, but the formulas below expect centimetres,
				// e.g. 60 in becomes 152.4 cm.
				height = (height * 2.54);
				// under 19
				if (age < 19) {
					// Example: a height of 150 cm gives 100 + 50 * 5 = 350 L/min.
					peak = 100 + (height - 100) * 5;
				}
				// 19 and over
				if (age > 18) {
					// An age between 18 and 19, such as 18.5, passes both tests, so this adult
					// result replaces the one above; the adult formulas take height in metres.
					height = height / 100;
					// Example: Male, 1.75 m, age 40 gives (1.58 + 9.59 - 1.64) * 60 = 571.8; a sex
					// string other than Male or Female leaves peak at its earlier value.
					if (strSex.equals("Male")) {
						peak = (1.58 + 5.48 * height - 0.041 * age) * 60;
					}
					if (strSex.equals("Female")) {
						peak = (2.24 + 3.72 * height - 0.03 * age) * 60;	
					}
				}
				String msg = "Estimated Peak Flow ";
				// Math.round turns 571.8 into 572, so the result is always a whole number of
				// L/min.
				mTvResult.setText(msg + Math.round(peak) + " L/min ");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
