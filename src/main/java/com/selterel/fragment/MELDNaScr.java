/*
 * Computes a sodium-adjusted variant of the same liver score from bilirubin, creatinine, INR and
 * sodium fields plus a yes/no dialysis radio pair. The result is refreshed on every edit, radio
 * click or unit switch change. onCreateView hides the soft keyboard, binds the views and sets SI
 * labels with a first calculation. registerEvent then wires one MELDNaScrTextWatcher per field,
 * the unit switch and both radio buttons. The star icon toggles a "bookmarks" SharedPreferences
 * entry keyed by mKey, using the value built in getDataFromBundle, which runs first so the lookup
 * sees both.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import org.jraf.android.backport.switchwidget.Switch;

public class MELDNaScr extends Fragment {
	private static final String TAG = MELDNaScr.class.getSimpleName();
	private Context mCtx;
	private Switch mUnitSwitch;
	private TextView mTvBilirubin, mTvCreatinine, mTvSodium, mTvResult,mTvScrResult;
	private EditText mEdtBilirubin, mEdtCreatinine, mEdtINR, mEdtSodium;
	private RadioGroup mRGrDialysis;
	private RadioButton mRBtnYes, mRBtnNo;
	private String mKey,mValueInPref, mClassName, mDisplayName;
	/**
	 * Star state: 1 means the bookmark is stored and 2 means it is not.
	 */
	private int rememberID;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_meldna_scr, container,false);
		mCtx = getActivity();
		getDataFromBundle();
		// getActivity returns the hosting activity, so the cast to Activity holds; the keyboard is
		// hidden using the decor view's window token.
		InputMethodManager im=(InputMethodManager)mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity)mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);		
		
		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);
		mTvBilirubin = (TextView) view.findViewById(R.id.act_meldns_tv_Bilirubin);
		mTvCreatinine = (TextView) view.findViewById(R.id.act_meldns_tv_Creatinine);
		mTvSodium = (TextView) view.findViewById(R.id.act_meldns_tv_Sodium);
		mTvResult = (TextView) view.findViewById(R.id.act_meldns_tv_Result);
		mTvScrResult = (TextView) view.findViewById(R.id.act_meldns_tv_ScoreResult);
		mEdtBilirubin = (EditText) view.findViewById(R.id.act_meldns_edt_Bilirubin);
		mEdtCreatinine = (EditText) view.findViewById(R.id.act_meldns_edt_Creatinine);
		mEdtINR = (EditText) view.findViewById(R.id.act_meldns_edt_INR);
		mEdtSodium = (EditText) view.findViewById(R.id.act_meldns_edt_Sodium);
		mRGrDialysis = (RadioGroup) view.findViewById(R.id.act_meldns_rgr_Dialysis);
		mRBtnYes = (RadioButton) view.findViewById(R.id.act_meldns_radio_Yes);
		mRBtnNo = (RadioButton) view.findViewById(R.id.act_meldns_radio_No);
		// Placed after every view is bound, because it triggers calculatePoints, which reads all
		// the fields and TextViews.
		refrashLabel(AppContants.SI_UNIT);
		registerEvent();
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
		String star=sp.getString(mKey, ""); 
		final ImageView starimage = (ImageView)view.findViewById(R.id.starHem);
		// String.equals returns false for null, so a missing class or display name always starts
		// the star off.
		if (star.equals(mValueInPref)){
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID=1;
	    }
	    else{
	    	starimage.setImageResource(R.drawable.btn_star_big_off);
	    	rememberID=2;
	    }
		
		starimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not yet bookmarked: store mValueInPref under mKey with a synchronous commit,
				// show the filled star, set state 1 and broadcast the change.
				if (rememberID==2){
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();					
					editor.putString(mKey, mValueInPref);
					editor.commit();	
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID=1;
					Utils.notifyFavoriteModified(mCtx);
				}
				else if (rememberID==1){
					// Already bookmarked: remove the key, show the empty star and return to state
					// 2.
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					rememberID=2;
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
	 * Attaches four separate watcher instances, then the unit listener before the saved default
	 * unit is applied, then click listeners on each radio button rather than a group listener. Any
	 * exception is logged, and the registrations after the failing one are skipped.
	 */
	private void registerEvent(){
		try{
			mEdtSodium.addTextChangedListener(new MELDNaScrTextWatcher());
			mEdtCreatinine.addTextChangedListener(new MELDNaScrTextWatcher());
			mEdtINR.addTextChangedListener(new MELDNaScrTextWatcher());
			mEdtBilirubin.addTextChangedListener(new MELDNaScrTextWatcher());
			
			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					try{
						// The unit is read from the switch rather than from isChecked, so the
						// labels follow getUnits.
						if(mUnitSwitch.getUnits() == AppContants.US_UNIT){//US
							refrashLabel(AppContants.US_UNIT);
						}else{
							//UK
							refrashLabel(AppContants.SI_UNIT);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		int defaultUnit =  Utils.getDefaultUnit(mCtx);
		if(defaultUnit==AppContants.SI_UNIT){//UK
			mUnitSwitch.setUnits(AppContants.SI_UNIT);
		}else{
			mUnitSwitch.setUnits(AppContants.US_UNIT);
		}
		mRBtnNo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				calculatePoints();
			}
		});
		mRBtnYes.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						calculatePoints();
					}
				});
		}catch(Exception e){
			Log.e(TAG, "Error In registrEvent()--"+e.getMessage());
			e.printStackTrace();	
		}
	}
	
	/**
	 * Each instance only forwards onTextChanged to calculatePoints and the other two callbacks do
	 * nothing, so recalculation happens on every keystroke in any field.
	 */
	public class MELDNaScrTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {

				calculatePoints();
			} catch (Exception e) {
				Log.e(TAG, "Error In onTextChanged()--"+e.getMessage());
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	
	
		}

		@Override
		public void afterTextChanged(Editable s) {
	
	
		}

	}

	/**
	 * Same as the plain score's labels plus sodium, and it recomputes afterwards so the displayed
	 * result matches the chosen unit.
	 */
	protected void refrashLabel(int imperialUnits) {
		try{
			if(imperialUnits==AppContants.SI_UNIT){//UK
				mTvBilirubin.setText("Bilirubin (\u00b5mol/L)");
				mTvCreatinine.setText("Creatinine (\u00b5mol/L)");
				mTvSodium.setText("Sodium (mmol/L)");
			}else{
				mTvBilirubin.setText("Bilirubin (mg/dL)");
				mTvCreatinine.setText("Creatinine (mg/dL)");
				mTvSodium.setText("Sodium (mEq/L)");
			}
			calculatePoints();
		}catch(Exception ex){
			Log.e(TAG, "Error In refrashView()--"+ex.getMessage());
		}
		
	}
	/**
	 * Reads the favourite key, class name and display name from the arguments; mValueInPref is
	 * built only when both names are non-empty.
	 */
	private void getDataFromBundle() {
		// Fetch arguments from bundle
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("favorite_key"))
				mKey = bundle.getString("favorite_key");

			if (bundle.containsKey("class_name"))
				mClassName = bundle.getString("class_name");
			
			if (bundle.containsKey("display_name"))
				mDisplayName = bundle.getString("display_name");

			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}
	/**
	 * Needs all four fields non-empty; otherwise the score shows the zero string resource and the
	 * heading label is left as it was. Parse errors are caught and printed, leaving the previous
	 * output.
	 */
	public void calculatePoints() {
		try {

			if (!TextUtils.isEmpty(mEdtBilirubin.getText().toString())
					&& !TextUtils.isEmpty(mEdtCreatinine.getText().toString())
					&& !TextUtils.isEmpty(mEdtINR.getText().toString())
					&& !TextUtils.isEmpty(mEdtSodium.getText().toString())) {
				int status = mUnitSwitch.getUnits();

				double bili = Converter.convertUS("bili",Double.parseDouble(mEdtBilirubin.getText().toString()), status);
				double cr = Converter.convertUS("cr",Double.parseDouble(mEdtCreatinine.getText().toString()), status);
				double inr = Converter.convertUS("inr",Double.parseDouble(mEdtINR.getText().toString()), status);
				double na = Converter.convertUS("na",Double.parseDouble(mEdtSodium.getText().toString()), status);

				// Sodium is held within 125..140, so 140 − na stays in 0..15 and the adjustment
				// term below stays within a fixed range.
				if (na < 125) {
					na = 125;
				}
				if (na > 140) {
					na = 140;
				}
				// Clamping to at least 1 keeps every logarithm at zero or above, so the base score
				// is at least 6.43.
				if (bili < 1) {
					bili = 1;
				}
				if (cr < 1) {
					cr = 1;
				}
				if (inr < 1) {
					inr = 1;
				}
				// The Yes radio forces creatinine to 4; otherwise creatinine is only capped at 4.
				if (mRBtnYes.isChecked()) {
					cr = 4;
				} else if (cr > 4) {
					cr = 4;
				}

				// Calculate Result
				double value = 10 * (0.378 * Math.log(bili) + 1.12 * Math.log(inr) + 0.957 * Math.log(cr) + 0.643);
				// value is the unrounded base score. At na = 140 the adjustment vanishes and
				// meldna equals value. At na = 125 it becomes 0.625 × value + 15; for example, the
				// minimum base of 6.43 gives about 19.02, shown as 19.
				double meldna = value - na - 0.025 * value * (140 - na) + 140;
				
				// Only the final MELD-Na value is rounded, never the intermediate base score.
				mTvScrResult.setText(Math.round(meldna) + "");
				// The heading text is set only once a full set of inputs has produced a score.
				mTvResult.setText("MELD-Na Score");
			}else{
				mTvScrResult.setText(getString(R.string.zero));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
