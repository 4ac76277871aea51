/*
 * Computes an LDL cholesterol estimate from three typed lab values and lets the user bookmark the
 * screen. onCreateView finds the views, labels the inputs, registers listeners and runs a first
 * calculation. After that, every edit in any field and every unit switch change reruns
 * calculatePoints, which reads the current unit from the switch each time it runs. The star image
 * toggles one entry in the "bookmarks" preferences. That entry is keyed by mKey and holds
 * mValueInPref, both built from the fragment arguments.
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

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class LDLCalculated extends Fragment {
	private static final String TAG = LDLCalculated.class.getSimpleName();
	private Switch mUnitSwitch;
	private EditText mEdtTotalChol, mEdtHDLChol, mEdtTriglycer;
	private TextView mTvTotalChol, mTvHDLChol, mTvTriglycer, mTvResult;
	private String mKey, mClassName, mDisplayName, mValueInPref;
	private Context mCtx;
	/**
	 * Star state: 1 means the stored bookmark matches this screen and the star is on, 2 means it
	 * is off; the click handler flips between the two.
	 */
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_ldl_calculated, container, false);
		mCtx = getActivity();
		// Must run before the star setup below, which reads mKey and mValueInPref.
		getDataFromBundle();

		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);
		mTvTotalChol = (TextView) view.findViewById(R.id.act_ldlc_tv_TotalChol);
		mTvHDLChol = (TextView) view.findViewById(R.id.act_ldlc_tv_HDLChol);
		mTvTriglycer = (TextView) view.findViewById(R.id.act_ldlc_tv_Triglycer);

		mEdtTotalChol = (EditText) view.findViewById(R.id.act_ldlc_edt_TotalChol);
		mEdtHDLChol = (EditText) view.findViewById(R.id.act_ldlc_edt_HDLChol);
		mEdtTriglycer = (EditText) view.findViewById(R.id.act_ldlc_edt_Triglycer);
		mTvResult = (TextView) view.findViewById(R.id.act_ldlc_tv_result);
		// Labels start in SI units; registrEvent then applies the user's default unit through the
		// switch.
		refrashLabel(AppContants.SI_UNIT);
		registrEvent();
		calculatePoints();

		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");

		final ImageView starimage;
		starimage = (ImageView) view.findViewById(R.id.starHem);
		// If mValueInPref was never set it is null, equals returns false and the star starts off.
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
							.getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					// Stores the comma-joined class and display names under mKey; on the next
					// creation the value read back above is compared with it.
					editor.putString(mKey,mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID=1;
					Utils.notifyFavoriteModified(mCtx);
				}
				else if(rememberID==1){
					SharedPreferences sp = getActivity().getApplicationContext()
							.getSharedPreferences("bookmarks",0);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					rememberID=2;
					// Called on both add and remove so the rest of the app learns that the
					// favourites changed.
					Utils.notifyFavoriteModified(mCtx);
				}
				else{
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}}});
		return view;
	}

	private void calculatePoints() {
		try {
			// Nothing is computed until all three fields hold text, so a partly filled form keeps
			// the previous result on screen.
			if (!TextUtils.isEmpty(mEdtHDLChol.getText().toString()) && !TextUtils.isEmpty(mEdtTotalChol.getText().toString())
					&& !TextUtils.isEmpty(mEdtTriglycer.getText().toString())) {
				// Each input goes through Converter together with the switch's current units, so
				// the same typed number can give a different value after the switch changes.
				int status = mUnitSwitch.getUnits();
				double totChol = Converter.convertUS("chol_total", Double.parseDouble(mEdtTotalChol.getText().toString()), status);
				double hdlChol = Converter.convertUS("chol_hdl", Double.parseDouble(mEdtHDLChol.getText().toString()), status);
				double trig = Converter.convertUS("trig", Double.parseDouble(mEdtTriglycer.getText().toString()), status);

				// Total minus HDL minus a fifth of triglycerides; e.g. 200, 50 and 150 give 200 -
				// 50 - 30 = 120, shown as "120" because the "##.##" pattern prints at most two
				// decimals and drops trailing zeros.
				double val = totChol - hdlChol - (trig /5);
				mTvResult.setText("LDL Calculated " + new DecimalFormat("##.##").format(val) + " mg/dL");
			}
		} catch (Exception e) {
			Log.e(TAG, "Error In calculatePoints()--");
			e.printStackTrace();
		}
	}

	private void registrEvent() {
		try {
			// Three separate watcher instances, but each only calls calculatePoints, so a change
			// in any field recomputes from all three.
			mEdtHDLChol.addTextChangedListener(new LDLCalculatTextWatcher());
			mEdtTotalChol.addTextChangedListener(new LDLCalculatTextWatcher());
			mEdtTriglycer.addTextChangedListener(new LDLCalculatTextWatcher());

			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					try {
						// The switch's own unit reading, not isChecked, decides which labels are
						// shown.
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
			Log.e(TAG, "Error In registrEvent()--" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Only the caption texts change; the typed numbers stay in place and are recalculated under
	 * the new unit.
	 */
	protected void refrashLabel(int unit) {
		try {
			if (unit == AppContants.SI_UNIT) {
				mTvHDLChol.setText("HDL Cholesterol (mmol/L)");
				mTvTotalChol.setText("Total Cholesterol (mmol/L)");
				mTvTriglycer.setText("Triglycerides (mmol/L)");
			} else {
				mTvHDLChol.setText("HDL Cholesterol (mg/dL)");
				mTvTotalChol.setText("Total Cholesterol (mg/dL)");
				mTvTriglycer.setText("Triglycerides (mg/dL)");
			}
			calculatePoints();
		} catch (Exception e) {
			Log.e(TAG, "Error In refrashView()--" + e.getMessage());
		}
		calculatePoints();
	}

	public class LDLCalculatTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Recomputes as the text changes; the before and after callbacks do nothing.
			try {
				calculatePoints();
			} catch (Exception e) {
				Log.e(TAG, "Error In onTextChanged()--" + e.getMessage());
				e.printStackTrace();
			}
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
			// mValueInPref is built only when both names are present and non-empty, e.g. "X" and
			// "Y" give "X,Y"; otherwise it stays null.
			if( !TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)){
				mValueInPref = mClassName+","+mDisplayName;
			}
		}
	}
}
