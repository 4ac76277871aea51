/*
 * Estimates the Gupta perioperative cardiac risk as a percentage from age and four dropdown
 * choices, and lets the user bookmark the screen. onCreateView finds the views, registers
 * listeners, computes once, and then reads the bookmark state from the "bookmarks" preferences.
 * Every age edit or spinner selection calls calculatePoint. calculatePoint maps each selected
 * item's text to a coefficient through the lookup methods, adds them to an intercept and an age
 * term, and passes the sum through a logistic function.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;
import java.util.HashMap;

public class GuptaPeriCarRisk extends Fragment {

	private static final String TAG = GuptaPeriCarRisk.class.getSimpleName();

	private TextView mTvResult;
	private Spinner mSpnProcedure, mSpnASAClass, mSpnPreopFunc, mSpnCreatinine;
	private EditText mEdtAge;
	private Context mCtx;

	/**
	 * mKey is the preferences key for the bookmark; mValueInPref is "className,displayName" and
	 * stays null unless both arguments are non-empty.
	 */
	private String mKey, mValueInPref, mDisplayName, mClassName;

	/**
	 * Bookmark toggle state: 1 means the screen is stored as a favourite, 2 means it is not, and
	 * each star click flips between them.
	 */
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.medi_frag_gupta_peri_car_risk,
				container, false);
		mCtx = getActivity();
		// Must run before the bookmark lookup below, which reads mKey and mValueInPref.
		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow()
				.getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mEdtAge = (EditText) view.findViewById(R.id.act_gpcr_edt_age);

		mSpnCreatinine = (Spinner) view.findViewById(R.id.act_gpcr_spn_Creatinine);
		mSpnASAClass = (Spinner) view.findViewById(R.id.act_gpcr_spn_ASAClass);
		mSpnPreopFunc = (Spinner) view.findViewById(R.id.act_gpcr_spn_PreopFunc);
		mSpnProcedure = (Spinner) view.findViewById(R.id.act_gpcr_spn_Procedure);
		mTvResult = (TextView) view.findViewById(R.id.act_gpcr_tv_result);

		registerEvent();
		// Computes once at start-up, after the listeners are in place; with the age field empty
		// the result text is left as laid out.
		calculatePoint();
		final SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks",
						Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");

		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);

		// A bookmark counts only if the stored value matches exactly; a null mValueInPref never
		// matches, so the star starts off.
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}

		starimage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Adding writes mKey -> mValueInPref and removing deletes mKey; commit writes
				// synchronously before the favourites listeners are notified.
				if (rememberID == 2) {
					final SharedPreferences sp = getActivity()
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
					final SharedPreferences sp = getActivity()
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
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}

			}
		});

		return view;
	}

	/**
	 * This function will get data from the fragment arguments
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
			// mValueInPref is built only when both names are present, so a screen opened without
			// them can never show as bookmarked.
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	/**
	 * Adds a text change listener to the age field and item selected
	 * listeners to all drop down spinners.
	 */
	private void registerEvent() {
		try {
			// Age is the only free-text input; the other four inputs are spinners, handled by
			// GuptaPeriItemSelected.
			mEdtAge.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

					try {
						calculatePoint();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				public void afterTextChanged(Editable s) {

				}

			});
			mSpnASAClass
					.setOnItemSelectedListener(new GuptaPeriItemSelected());
			mSpnCreatinine
					.setOnItemSelectedListener(new GuptaPeriItemSelected());
			mSpnPreopFunc
					.setOnItemSelectedListener(new GuptaPeriItemSelected());
			mSpnProcedure
					.setOnItemSelectedListener(new GuptaPeriItemSelected());


		} catch (Exception e) {
			Log.e(TAG, "Error In registerEvent()--" + e.getMessage());
		}
	}

	/**
	 * GupatPeriCardiac Drop down item selected listener
	 */
	class GuptaPeriItemSelected implements AdapterView.OnItemSelectedListener {

		/**
		 * Any selection change recalculates; errors are printed so that a bad lookup never crashes
		 * the fragment.
		 */
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				calculatePoint();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * This function will calculate Gupta Perioperative Cardiac Risk total
	 * points and Risk of Major Complications.
	 */
	private void calculatePoint() {
		try {
			// Nothing is computed while age is empty, and the result view keeps its last text
			// rather than being cleared.
			if (!TextUtils.isEmpty(mEdtAge.getText().toString())) {
				double intercept = -5.2529;
				// Age must parse as a whole number; a decimal such as 45.5 throws, is logged, and
				// leaves the previous result shown.
				int age_temp = Integer.parseInt(mEdtAge.getText().toString());
				double age = 0.0198 * age_temp;
				String strProcedure = mSpnProcedure.getSelectedItem()
						.toString();
				String strASAClass = mSpnASAClass.getSelectedItem().toString();
				String strFuncStatus = mSpnPreopFunc.getSelectedItem()
						.toString();
				String strCreatinine = mSpnCreatinine.getSelectedItem()
						.toString();
				double proc = getProc(strProcedure);
				double asaclass = getAsaclass(strASAClass);
				double preopFunc = getPreopFunc(strFuncStatus);
				double creatin = getCreatine(strCreatinine);
				double sumVal = intercept + age + proc + asaclass + preopFunc
						+ creatin;
				// Logistic transform e^s / (1 + e^s), shown as a percentage. Example: age 60 gives
				// 0.0198 * 60 = 1.188; Hernia, Moribund patient, Totally Independent and <1.5
				// mg/dL each add 0, so s = -5.2529 + 1.188 = -4.0649, which gives about 1.69%. The
				// "##.##" pattern drops trailing zeros.
				double result = (Math.exp(sumVal) / (1 + Math.exp(sumVal))) * 100;
				mTvResult.setText(new DecimalFormat("##.##").format(result)
						+ "%");
			}

		} catch (Exception e) {
			Log.e(TAG, "Error In calculatePoint()-- " + e.getMessage());
		}
	}

	/**
	 * Returns the coefficient for the selected creatinine value
	 * 
	 * @param strCreatinine
	 */
	private double getCreatine(String strCreatinine) {

		HashMap<String, Double> hashval = getCreatinine();
		// The spinner text must equal a key exactly; an unmatched item returns null and the
		// unboxing throws, which calculatePoint catches and logs without updating the result.
		double result = hashval.get(strCreatinine).doubleValue();
		Log.d(TAG, "getCreatine()-- " + result);
		return result;
	}

	/**
	 * Returns the coefficient for the selected preoperative functional status
	 * 
	 * @param strFuncStatus
	 */
	private double getPreopFunc(String strFuncStatus) {

		HashMap<String, Double> hashval = getPreoperFunc();
		// Same exact-text lookup as getCreatine, against the functional status table.
		double result = hashval.get(strFuncStatus).doubleValue();
		Log.d(TAG, "getPreopFunc()-- " + result);
		return result;

	}

	/**
	 * Returns the coefficient for the selected ASA class
	 * 
	 * @param strASAClass
	 */
	private double getAsaclass(String strASAClass) {

		HashMap<String, Double> hashval = getASAClass();
		// Same exact-text lookup, against the ASA class table.
		double result = hashval.get(strASAClass).doubleValue();
		Log.d(TAG, "getAsaclass()-- " + result);
		return result;

	}

	/**
	 * Returns the coefficient for the selected procedure
	 * 
	 * @param strProcedure
	 */
	private double getProc(String strProcedure) {

		HashMap<String, Double> hashval = getProcedure();
		// Same exact-text lookup, against the procedure table.
		double result = hashval.get(strProcedure).doubleValue();
		Log.d(TAG, "getProc()-- " + result);
		return result;

	}

	/**
	 * Builds a fresh map on every call. The keys must match the procedure spinner's item texts
	 * character for character, and Hernia is the zero baseline.
	 */
	private HashMap<String, Double> getProcedure() {
		HashMap<String, Double> hashProc = new HashMap<String, Double>();

		hashProc.put("Anorectal", new Double(-0.1592));
		hashProc.put("Aortic", new Double(1.6009));
		hashProc.put("Bariatric", new Double(-0.2544));
		hashProc.put("Brain", new Double(1.3969));
		hashProc.put("Breast", new Double(-1.6067));
		hashProc.put("Cardiac", new Double(1.0092));
		hashProc.put("ENT(except thyroid/parathyroid)", new Double(0.713));
		hashProc.put("Foregut/Hepatopancreatobiliary", new Double(1.3918));
		hashProc.put("Gallbladder, appendix, adrenal and spleen", new Double(
				0.5932));
		hashProc.put("Hernia(ventral, inguinal, femoral)", new Double(0.0000));
		hashProc.put("Intestinal", new Double(1.1375));
		hashProc.put("Neck(Thyoid and Parathyroid)", new Double(0.1834));
		hashProc.put("Obstetric/Gynecologic", new Double(0.7616));
		hashProc.put("Orthopedic and non-vascular Extremity", new Double(0.7957));
		hashProc.put("Other abdominal", new Double(1.1333));
		hashProc.put("Peripheral Vascular", new Double(0.8601));
		hashProc.put("Skin", new Double(0.5423));
		hashProc.put("Spine", new Double(0.2144));
		hashProc.put("non-esophageal Thoracic", new Double(0.3981));
		hashProc.put("Vein", new Double(-1.0945));
		hashProc.put("Urology", new Double(-0.2619));

		return hashProc;
	}

	/**
	 * Moribund patient is the zero baseline, and every lower class subtracts, so a healthier class
	 * lowers the sum and the risk; e.g. "Normal healthy patient." takes 5.1735 off the sum.
	 */
	private HashMap<String, Double> getASAClass() {
		HashMap<String, Double> hashASAClass = new HashMap<String, Double>();

		hashASAClass.put("Normal healthy patient.", new Double(-5.1735));
		hashASAClass.put("Mild systemic disease.", new Double(-3.2895));
		hashASAClass.put("Severe systemic disease.", new Double(-1.9227));
		hashASAClass.put("Severe life-threatening systemic disease", new Double(
				-0.9527));
		hashASAClass.put("Moribund patient", new Double(0.0000));

		return hashASAClass;
	}

	/**
	 * Totally Independent is the zero baseline; greater dependence adds to the sum.
	 */
	private HashMap<String, Double> getPreoperFunc() {
		HashMap<String, Double> hashPropFunc = new HashMap<String, Double>();

		hashPropFunc.put("Totally Independent", new Double(0.0000));
		hashPropFunc.put("Partially Dependent", new Double(0.6496));
		hashPropFunc.put("Totally Dependent", new Double(1.0269));

		return hashPropFunc;
	}

	/**
	 * Below 1.5 mg/dL is the zero baseline; Unknown carries its own small negative coefficient
	 * rather than being treated as that baseline.
	 */
	private HashMap<String, Double> getCreatinine() {

		HashMap<String, Double> hashCreatinine = new HashMap<String, Double>();

		hashCreatinine.put("<1.5 mg/dL", new Double(0.0000));
		hashCreatinine.put(">=1.5 mg/dL", new Double(0.6120));
		hashCreatinine.put("Unknown", new Double(-0.0952));

		return hashCreatinine;
	}

}
