/*
 * Counts how many of eleven checkbox criteria are checked and maps that count to a
 * predicted-mortality message. A unit switch only relabels the glucose, BUN and calcium checkboxes
 * between SI and US thresholds and then recounts. Checkbox changes, unit changes and view creation
 * all funnel into calculationPoints, which recounts from the checkbox states each time. A star
 * icon toggles a bookmark in the "bookmarks" SharedPreferences, with rememberID holding its state
 * (1 saved, 2 not) between clicks.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Utils;

import org.jraf.android.backport.switchwidget.Switch;

public class RansonCrPancMort extends Fragment {
	
	private static final String TAG = RansonCrPancMort.class.getSimpleName();
	
	private Context mCtx;
	
	private Switch mUnitSwitch;
	private TextView mTvResult, mTvScoreResult;
	private CheckBox mChkWBC16, mChkAge55, mChkGlucose200, mChkAST250, mChkLDH350, mChkHCT10;
	private CheckBox mChkBUN5, mChkCA8, mChkArterialPO2, mChkBaseDeficit, mChkFluidNeed;
	private String mKey, mClassName, mValueInPref, mDisplayName;
	/**
	 * 1 means the bookmark is saved and 2 means it is not; flipped by the star click handler.
	 */
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_ranson_cr_panc_mort,container,false);
		mCtx = getActivity();
		getDataFromBundle();
		// Hides any open soft keyboard using the activity's decor window token; the cast assumes
		// getActivity returns an Activity.
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity)mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);
		mChkWBC16 = (CheckBox) view.findViewById(R.id.act_rcpm_chk_WBC16);
		mChkAge55 = (CheckBox) view.findViewById(R.id.act_rcpm_chk_Age55);
		mChkGlucose200 = (CheckBox) view.findViewById(R.id.act_rcpm_chk_Glucose200);
		mChkAST250 = (CheckBox) view.findViewById(R.id.act_rcpm_chk_AST250);
		mChkLDH350 = (CheckBox) view.findViewById(R.id.act_rcpm_chk_LDH350);
		mChkHCT10 = (CheckBox) view.findViewById(R.id.act_rcpm_chk_HCT10);
		mChkBUN5 = (CheckBox) view.findViewById(R.id.act_rcpm_chk_BUN5);
		mChkCA8 = (CheckBox) view.findViewById(R.id.act_rcpm_chk_CA8);
		mChkArterialPO2 = (CheckBox) view.findViewById(R.id.act_rcpm_chk_ArterialPO2);
		mChkBaseDeficit = (CheckBox) view.findViewById(R.id.act_rcpm_chk_BaseDeficit);
		mChkFluidNeed = (CheckBox) view.findViewById(R.id.act_rcpm_chk_FluidNeed);
		mTvResult = (TextView) view.findViewById(R.id.act_rcpm_tv_Result);
		mTvScoreResult = (TextView) view.findViewById(R.id.act_rcpm_tv_ScoreResult);
		// Labels start in SI units; registerEvent then applies the saved default unit to the
		// switch.
		refrashLabel(AppContants.SI_UNIT);
		registerEvent();
		// With nothing checked this shows a count of 0 and "1% predicted mortality."
		calculationPoints();
		
		//Favorites
		SharedPreferences sp = this.getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		// Star is lit only when the stored value equals mValueInPref ("className,displayName")
		// exactly.
		final String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);			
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
				// commit() writes synchronously, so the preference is updated before
				// Utils.notifyFavoriteModified runs.
				if (rememberID == 2) {
					SharedPreferences sp = RansonCrPancMort.this.getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = RansonCrPancMort.this.getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				}else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}

			}
		});		
		return view;
	}
	
	private void registerEvent() {
		try {
			// Each checkbox gets a listener that recounts on every check change, including changes
			// made in code.
			mChkAge55.setOnCheckedChangeListener(new RansonCrPancMortOnChkedChange());
			mChkArterialPO2.setOnCheckedChangeListener(new RansonCrPancMortOnChkedChange());
			mChkAST250.setOnCheckedChangeListener(new RansonCrPancMortOnChkedChange());
			mChkBaseDeficit.setOnCheckedChangeListener(new RansonCrPancMortOnChkedChange());
			mChkBUN5.setOnCheckedChangeListener(new RansonCrPancMortOnChkedChange());
			mChkCA8.setOnCheckedChangeListener(new RansonCrPancMortOnChkedChange());
			mChkFluidNeed.setOnCheckedChangeListener(new RansonCrPancMortOnChkedChange());
			mChkGlucose200.setOnCheckedChangeListener(new RansonCrPancMortOnChkedChange());
			mChkHCT10.setOnCheckedChangeListener(new RansonCrPancMortOnChkedChange());
			mChkLDH350.setOnCheckedChangeListener(new RansonCrPancMortOnChkedChange());
			mChkWBC16.setOnCheckedChangeListener(new RansonCrPancMortOnChkedChange());
			
			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						// Reads the unit from the switch itself rather than from isChecked, so the
						// label choice follows the switch's unit value.
						if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
							refrashLabel(AppContants.US_UNIT);
						}else{
							refrashLabel(AppContants.SI_UNIT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Any default other than SI is treated as US units.
			final int defaultUnit = Utils.getDefaultUnit(mCtx);
			if (defaultUnit == AppContants.SI_UNIT) {
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			}else{
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Only three labels depend on units; checkbox states are untouched, so the recount that
	 * follows yields the same number.
	 */
	protected void refrashLabel(int units) {
		try {
			if (units == AppContants.SI_UNIT) {
				mChkGlucose200.setText("Glucose > 10 mmol/L  on admission");
				mChkBUN5.setText("BUN increase > 1.79 mmol/L from admission");
				mChkCA8.setText("Ca < 2 mmol/L within 48 hours");
			}else{
				mChkGlucose200.setText("Glucose >200 mg/dL on admission");
				mChkBUN5.setText("BUN increase >5 mg/dL from admission");
				mChkCA8.setText("Ca <8 mg/dL within 48 hours");
			}
			calculationPoints();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void getDataFromBundle() {
		Bundle bundle = getArguments();
		if(bundle != null) {
			if (bundle.containsKey("favorite_key")) {
				mKey = bundle.getString("favorite_key");
			}		
			if (bundle.containsKey("class_name")) {
				mClassName = bundle.getString("class_name");
			}
			if (bundle.containsKey("display_name")) {
				mDisplayName = bundle.getString("display_name");
			}
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = new StringBuilder(mClassName).append(",").append(mDisplayName).toString();
			}
		}
	}
	
	/**
	 * The score is a plain count of checked boxes (0 to 11), so the order of the checks does not
	 * matter.
	 */
	public void calculationPoints () {
		try {
			int u = 0;
			String msg = "";
			if (mChkAge55.isChecked()) {
				u++;
			}
			if (mChkArterialPO2.isChecked()) {
				u++;
			}
			if (mChkAST250.isChecked()) {
				u++;
			}
			if (mChkBaseDeficit.isChecked()) {
				u++;
			}
			if (mChkBUN5.isChecked()) {
				u++;
			}
			if (mChkCA8.isChecked()) {
				u++;
			}
			if (mChkFluidNeed.isChecked()) {
				u++;
			}
			if (mChkGlucose200.isChecked()) {
				u++;
			}
			if (mChkHCT10.isChecked()) {
				u++;
			}
			if (mChkLDH350.isChecked()) {
				u++;
			}
			if (mChkWBC16.isChecked()) {
				u++;
			}
			// The four ranges are disjoint, so exactly one message is set: 0-2 gives 1%, 3-4 gives
			// 15%, 5-6 gives 40% and 7-11 gives 100%. For example, five checked boxes show "40%
			// predicted mortality."
			if (u < 3) {
				msg = "1% predicted mortality.";
			}
			if ((u == 3)|| (u == 4)) {
				msg = "15% predicted mortality.";
			}
			if ((u == 5)|| (u == 6)) {
				msg = "40% predicted mortality.";
			}
			if (u > 6) {
				msg = "100% predicted mortality.";
			}
			mTvScoreResult.setText(String.valueOf(u));
			mTvResult.setText(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inner class, so it can call the enclosing fragment's calculationPoints; it ignores which box
	 * changed and its new state.
	 */
	class RansonCrPancMortOnChkedChange implements CompoundButton.OnCheckedChangeListener {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				calculationPoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
