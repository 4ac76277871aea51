/*
 * Computes insulin times fasting glucose, divided by a unit-dependent constant, from two text
 * fields and shows the result with a unit suffix; the user can also bookmark the screen.
 * onCreateView finds the views and sets the glucose label. registerEvent then adds text watchers
 * to both fields and a switch listener, and sets the switch to the default unit from Utils. Every
 * edit and every unit change ends in calculationPoints, which reads the switch's current unit
 * itself. The star uses the same rememberID and "bookmarks" preference scheme as HIVRASP.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class HOMA  extends Fragment {
	private static final String TAG = HOMA.class.getSimpleName();
	private Context mCtx;
	private Switch mUnitSwitch;
	private EditText mEdtGlucose, mEdtInsulin;
	private TextView mTvGlucose, mTvInsulin, mTvResult;
	private String mKey, mClassName, mDisplayName;
	private String mValueInPref;
	/**
	 * 1 means stored as a bookmark and 2 means not; the click handler flips it after each
	 * preference write.
	 */
	private int rememberID;
	private AdView mAdView;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_homa, container, false);
		mCtx = getActivity();
		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx)
				.getWindow().getDecorView().getWindowToken(), 2);
		mTvInsulin = (TextView)view.findViewById(R.id.act_homa_tv_Insulin);
		mTvGlucose = (TextView)view.findViewById(R.id.act_homa_tv_Glucose);
		mTvResult = (TextView)view.findViewById(R.id.act_homa_tv_ScoreResult);
		mEdtGlucose = (EditText)view.findViewById(R.id.act_homa_Edt_Glucose);
		mEdtInsulin = (EditText)view.findViewById(R.id.act_homa_Edt_Insulin);
		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);
		// The label setup calls calculationPoints, which needs the switch and both fields to have
		// been found above.
		refrashLabel(AppContants.SI_UNIT);
		registerEvent();
		// With both fields empty at creation, this writes "0" to the result.
		calculationPoints();
		
		SharedPreferences sp = getActivity()
				.getApplicationContext().getSharedPreferences("bookmarks",
						Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}
		starimage.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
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
					starimage
							.setImageResource(R.drawable.btn_star_big_off);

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

	private void calculationPoints(){
		try {
			// If either field is empty the result shows "0"; text that is not a number, such as
			// ".", throws in parseDouble, and the catch leaves the previous result.
			if (!TextUtils.isEmpty(mEdtGlucose.getText().toString())
					&& !TextUtils.isEmpty(mEdtInsulin.getText().toString())) {
				double ins = Double.parseDouble(mEdtInsulin.getText().toString());
				double glu = Double.parseDouble(mEdtGlucose.getText().toString());
				double res; 
				if(mUnitSwitch.getUnits() == AppContants.SI_UNIT){
					// Example: insulin 10 and glucose 5 give 50 / 22.5 = 2.22; DecimalFormat
					// "##.##" keeps at most two decimals.
					res = ins*glu/22.5;
					mTvResult.setText(new StringBuilder(String.valueOf(new DecimalFormat("##.##").format(res))).append(" mmol/L").toString());
				}
				else{
					// 405 is 22.5 * 18, so glucose 90 here with insulin 10 gives 900 / 405 = 2.22,
					// the same result as 5 in the other unit.
					res = ins*glu/405;
					mTvResult.setText(new StringBuilder(String.valueOf(new DecimalFormat("##.##").format(res))).append(" mg/dL").toString());
				}
				
			} else {
				mTvResult.setText(String.valueOf(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	private void registerEvent(){
		try {
			mEdtGlucose.addTextChangedListener(new HOMATextWatcher());
			mEdtInsulin.addTextChangedListener(new HOMATextWatcher());
			// A switch change refreshes the glucose label, which in turn recalculates with the
			// switch's new unit.
			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					try {
						if(mUnitSwitch.getUnits() == AppContants.US_UNIT){
							refrashLabel(AppContants.US_UNIT);
						}else{
							refrashLabel(AppContants.SI_UNIT);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			// The saved default unit is applied after the listener is attached.
			int defaultUnit = Utils.getDefaultUnit(mCtx);
			if(defaultUnit == AppContants.SI_UNIT){
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			}else{
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Only the glucose label depends on the unit; the insulin label is left as is, and every call
	 * ends by recalculating.
	 */
	private void refrashLabel(int unit){
		try {
			if(unit == AppContants.SI_UNIT){
				mTvGlucose.setText("Fasting glucose (mmol/l)");
			}else{
				mTvGlucose.setText("Fasting glucose (mg/dL)");
			}
			calculationPoints();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * mValueInPref gets "class,display" only when both names are non-empty; otherwise it stays
	 * null and the star starts off.
	 */
	private void getDataFromBundle() {
		Bundle bundle = getArguments();
		if (null != bundle) {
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
	 * Recalculates after every edit to either field; the other two callbacks do nothing.
	 */
	class HOMATextWatcher implements TextWatcher{

		
		public void afterTextChanged(Editable s) {
			try {
				calculationPoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	}
}
