/*
 * Computes the LRINEC score for necrotizing soft tissue infection from six spinner choices and
 * shows the total with a risk message, plus the same bookmark star used by the LDL screen. Four
 * spinners use fixed option arrays. The creatinine and glucose spinners get unit-specific options,
 * which refrashLabel swaps when the unit switch changes. Every selection change and every relabel
 * calls calculatePoint, which rereads all six spinners, so the shown score follows the current
 * selections. The star toggles one entry in the "bookmarks" preferences keyed by mKey.
 */
package com.selterel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Utils;

import org.jraf.android.backport.switchwidget.Switch;

public class LRINECScrNecro extends Fragment{
	
	private static final String TAG = LRINECScrNecro.class.getSimpleName();
	private Switch mUnitSwitch;
	private Spinner  mSpnCRP, mSpnWBC, mSpnHemogl, mSpnSodium, mSpnCreatinine, mSpnGlucose, mSpnUnits;
	private TextView mTvGlucose, mTvCreatinine, mTvResult, mTvScoreResult;
	private Context mCtx;
	private String mKey, mClassName, mDisplayName, mValueInPref;
	/**
	 * Entry order sets the points: calculatePoint compares the selected text with index 0, 1 and 2
	 * of these arrays, so reordering entries reassigns points.
	 */
	private String[] arrCRP = {"< 150", ">= 150"};
	private String[] arrWBC = {"< 15", "15-25", "> 25"};
	private String[] arrHemogl = {"> 13.5", "11-13.5", "< 11"};
	private String[] arrSodium = {">= 135", "< 135"};
	/**
	 * The SI and US lists are paired by position; only the selected index is scored, so index 0
	 * and 1 must mean the same range in both units.
	 */
	private String[] arrSICreatinine = {"<= 141 mmol/L", "> 141 mmol/L"};
	private String[] arrUSCreatinine = {"<= 1.6 mg/dL", "> 1.6 mg/dL"};
	private String[] arrSIGlucose = {"<= 10 mmol/L", "> 10 mmol/L"};
	private String[] arrUSGlucose = {"<= 180 mg/dL", "> 180 mg/dL"};
	/**
	 * 1 means the star is on and the bookmark is stored, 2 means it is off.
	 */
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_lrinec_scr_necro, container, false);
		mCtx = getActivity();
		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);
		mSpnCRP = (Spinner) view.findViewById(R.id.act_lsn_spn_CRP);
		mSpnWBC = (Spinner) view.findViewById(R.id.act_lsn_spn_WBC);
		mSpnHemogl = (Spinner) view.findViewById(R.id.act_lsn_spn_Hemogl);
		mSpnSodium = (Spinner) view.findViewById(R.id.act_lsn_spn_Sodium);
		mSpnCreatinine = (Spinner) view.findViewById(R.id.act_lsn_spn_Creatinine);
		mSpnGlucose = (Spinner) view.findViewById(R.id.act_lsn_spn_Glucose);
		mTvGlucose = (TextView) view.findViewById(R.id.act_lsn_tv_Glucose);
		mTvCreatinine = (TextView) view.findViewById(R.id.act_lsn_tv_Creatinine);
		mTvResult = (TextView) view.findViewById(R.id.act_lsn_tv_Result);
		mTvScoreResult = (TextView) view.findViewById(R.id.act_lsn_tv_ScoreResult);
		// Set Adapter
		ArrayAdapter<String> adpCRP = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrCRP);
		ArrayAdapter<String> adpWBC = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrWBC);
		ArrayAdapter<String> adpHemogl = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrHemogl);
		ArrayAdapter<String> adpSodium = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrSodium);

		adpCRP.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpWBC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpHemogl.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpSodium.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpnCRP.setAdapter(adpCRP);
		mSpnWBC.setAdapter(adpWBC);
		mSpnHemogl.setAdapter(adpHemogl);
		mSpnSodium.setAdapter(adpSodium);

		// Attaches the SI creatinine and glucose adapters and computes the first score.
		refrashLabel(AppContants.SI_UNIT);
		registerEvent();
		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks",Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");

		final ImageView starimage;
		starimage = (ImageView) view.findViewById(R.id.starHem);
		// A null mValueInPref never equals the stored string, so the star then starts off.
		if(star.equals(mValueInPref)){
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID=1;
		}
		else{
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID=2;
		}
		starimage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(rememberID==2){
					SharedPreferences sp = getActivity().getApplicationContext()
							.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey,mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID=1;
					Utils.notifyFavoriteModified(mCtx);
				}
				else if(rememberID==1){
					SharedPreferences sp = getActivity().getApplicationContext()
							.getSharedPreferences("bookmarks",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					rememberID=2;
					Utils.notifyFavoriteModified(mCtx);
				}
				else{
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}}});
		return view;
	}

	private void registerEvent() {
		try {
			// Each spinner gets its own listener instance, and every one of them recomputes the
			// whole score.
			mSpnCRP.setOnItemSelectedListener(new LRINECScrNecroItemSelected());
			mSpnWBC.setOnItemSelectedListener(new LRINECScrNecroItemSelected());
			mSpnHemogl.setOnItemSelectedListener(new LRINECScrNecroItemSelected());
			mSpnSodium.setOnItemSelectedListener(new LRINECScrNecroItemSelected());
			mSpnGlucose.setOnItemSelectedListener(new LRINECScrNecroItemSelected());
			mSpnCreatinine.setOnItemSelectedListener(new LRINECScrNecroItemSelected());

			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						// A unit change rebuilds the creatinine and glucose adapters with the
						// matching option texts.
						if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
							refrashLabel(AppContants.US_UNIT);

						} else
							refrashLabel(AppContants.SI_UNIT);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			// The listener is attached before the stored default unit is applied to the switch.
			int defaultUnit = Utils.getDefaultUnit(mCtx);
			if (defaultUnit == AppContants.SI_UNIT) {
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			} else
				mUnitSwitch.setUnits(AppContants.US_UNIT);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class LRINECScrNecroItemSelected implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			try {

				calculatePoint();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	protected void refrashLabel(int unit) {
		ArrayAdapter<String> mAdpCreatinine, mAdpGlucose;
		// Both adapters are built before either is attached; if building fails, the method returns
		// and the spinners keep their old lists.
		if (unit == AppContants.SI_UNIT) {
			try {
				mAdpCreatinine = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrSICreatinine);
				mAdpGlucose = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrSIGlucose);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

		} else {
			try {
				mAdpCreatinine = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrUSCreatinine);
				mAdpGlucose = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrUSGlucose);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

		}
		try {
			mAdpCreatinine.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mAdpGlucose.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// A new adapter starts its spinner at the first entry, so a unit change resets
			// creatinine and glucose to their low range.
			mSpnCreatinine.setAdapter(mAdpCreatinine);
			mSpnGlucose.setAdapter(mAdpGlucose);

			calculatePoint();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getDataFromBundle( ){
		Bundle bundle = getArguments();
		if( bundle != null ){
			if( bundle.containsKey("favorite_key") ){
				mKey = bundle.getString("favorite_key");
			}
			if( bundle.containsKey("class_name") ){
				mClassName = bundle.getString("class_name");
			}
			if( bundle.containsKey("display_name") ){
				mDisplayName = bundle.getString("display_name");
			}
			if( !TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)){
				mValueInPref = mClassName+","+mDisplayName;
			}
		}
	}

	/**
	 * Sums points: CRP >= 150 gives 4; WBC 15-25 gives 1 and > 25 gives 2; hemoglobin 11-13.5
	 * gives 1 and < 11 gives 2; sodium < 135 gives 2; high creatinine gives 2; high glucose gives
	 * 1. Totals therefore range from 0 to 13.
	 */
	public void calculatePoint() {
		try {
			int crp = 0, wbc = 0, hgb = 0, na = 0, glu = 0, cr = 0, v = 0;
			String strCRP, strWBC, strHemogl, strSodium;
			String msg = "";

			// A spinner with no adapter has no selected item, so toString throws here and the
			// catch leaves both result views unchanged.
			strCRP = mSpnCRP.getSelectedItem().toString();
			strWBC = mSpnWBC.getSelectedItem().toString();
			strHemogl = mSpnHemogl.getSelectedItem().toString();
			strSodium = mSpnSodium.getSelectedItem().toString();
			// Creatinine and glucose are scored by position, not by text, because their labels
			// differ between the SI and US lists.
			int intCr = mSpnCreatinine.getSelectedItemPosition();
			int intGlu = mSpnGlucose.getSelectedItemPosition();

			// CRP
			if (strCRP.equals(arrCRP[0])) {
				crp = 0;
			} else if (strCRP.equals(arrCRP[1])) {
				crp = 4;
			}

			// WBC
			if (strWBC.equals(arrWBC[0])) {
				wbc = 0;
			} else if (strWBC.equals(arrWBC[1])) {
				wbc = 1;
			} else if (strWBC.equals(arrWBC[2])) {
				wbc = 2;
			}

			// Hemogl
			if (strHemogl.equals(arrHemogl[0])) {
				hgb = 0;
			} else if (strHemogl.equals(arrHemogl[1])) {
				hgb = 1;
			} else if (strHemogl.equals(arrHemogl[2])) {
				hgb = 2;
			}

			// Sodium
			if (strSodium.equals(arrSodium[0])) {
				na = 0;
			} else if (strSodium.equals(arrSodium[1])) {
				na = 2;
			}

			// Creatinine
			if (intCr == 0) {
				cr = 0;
			} else
				cr = 2;

			// Glucose
			if (intGlu == 0) {
				glu = 0;
			} else
				glu = 1;

			// E.g. CRP >= 150 (4), WBC 15-25 (1) and sodium < 135 (2), with the rest in the low
			// range, sum to 7.
			v = crp + wbc + hgb + na + cr + glu;

			mTvScoreResult.setText(String.valueOf(v));

			// Below 6 is low risk, 6 or 7 intermediate, above 7 high; the three tests don't
			// overlap, so exactly one message is chosen, and the total of 7 above gets the
			// intermediate one.
			if (v < 6)
				msg = "Low risk &mdash but not no risk &mdash for necrotizing soft tissue infections; the LRINEC cannot be used to rule out these types of infections.";

			if (v == 6 || v == 7)
				msg = "PPV of 92% and NPV of 96% for NSTIs. Intermediate Risk for Necrotizing Soft Tissue Infection.\n";

			if (v > 7)
				msg = "PPV of 93.4% for NSTIs. High Risk for Necrotizing Soft Tissue Infection.";

			mTvResult.setText(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
