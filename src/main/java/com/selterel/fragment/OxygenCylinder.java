/*
 * Estimates remaining flow time in minutes as pressure × tank factor ÷ flow rate, from a tank
 * pressure, a flow rate and a tank type picked in a radio group. Both text fields share one
 * watcher and the radio group has its own listener; all of them call calculatePoints, which
 * re-reads every input on each call. The star in the header saves or removes a "bookmarks"
 * preferences entry built from the fragment arguments, with rememberID tracking which state is
 * current.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

public class OxygenCylinder extends Fragment{
	private EditText mTankPressureEdt, mFlowRateEdt;
	private TextView mTimeRemainingTxt;
	private RadioGroup mTankGroup;
	private OxygCylinderTextWatcher mOxygCylinderTextWatcher;
	private Context mContext;
	private String mClassName;
	private String mDisplayName;
	private String mKey;
	/**
	 * 1 means bookmarked and 2 means not; the star click handler switches on it and flips it after
	 * each write.
	 */
	private int rememberID;
	private String mValueInPref;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.medi_frag_oxygen_cylinder, container, false);
		mContext = getActivity();
		// Fills mKey and mValueInPref before the star state is read further down.
		getDataFromBundle();
		// One watcher instance is reused for both fields, since it only triggers a full
		// recalculation.
		mOxygCylinderTextWatcher = new OxygCylinderTextWatcher();
		
		 mTimeRemainingTxt = (TextView) view
				.findViewById(R.id.oxy_cyl_time_remaining);
		 mTankPressureEdt = (EditText) view
				.findViewById(R.id.oxy_cyl_tank_pressure_edt);
		 mFlowRateEdt = (EditText) view
				.findViewById(R.id.oxy_cyl_flow_rate_edt);

		 mTankGroup = (RadioGroup) view
				.findViewById(R.id.oxy_cyl_tank_radio_grp);
		// Changing the tank type recomputes without any text edit, so the result follows the new
		// factor at once.
		mTankGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup arg0, int arg1) {
						calculatePoints();
					}
				});

		mTankPressureEdt.addTextChangedListener(mOxygCylinderTextWatcher);
		mFlowRateEdt.addTextChangedListener(mOxygCylinderTextWatcher);
		

		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// Only an exact match with "className,displayName" lights the star; a missing entry
		// returns "" and a null mValueInPref never matches.
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}

		starimage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saving stores mValueInPref under mKey with a synchronous commit, then updates
				// the icon, flag and toast and calls Utils.notifyFavoriteModified.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mContext, "Saved as Favourite",
							Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mContext);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mContext, "Removed from Favourites",
							Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mContext);
				} else {
					Toast.makeText(mContext, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		return view;
	}

	private void calculatePoints() {
		String pressureStr = mTankPressureEdt.getText().toString();
		String flowRateStr = mFlowRateEdt.getText().toString();
		// If either field is blank, the result resets to "0 min" and no tank check is made, so the
		// tank prompt appears only once both numbers are present.
		if (!TextUtils.isEmpty(pressureStr) && !TextUtils.isEmpty(flowRateStr)) {
			try {
				double pressure = Double.parseDouble(pressureStr);
				double flowRate = Double.parseDouble(flowRateStr);
				double tankFactor = 0;
				// Each tank radio id maps to a fixed factor; with no button checked the id matches
				// no case, a prompt is shown and the method returns, leaving the previous result
				// text.
				switch (mTankGroup.getCheckedRadioButtonId()) {
				case R.id.oxy_cyl_e_tank_radio:
					tankFactor = 0.28;
					break;
				case R.id.oxy_cyl_g_tank_radio:
					tankFactor = 2.41;
					break;
				case R.id.oxy_cyl_h_k_tank_radio:
					tankFactor = 3.14;
					break;
				case R.id.oxy_cyl_d_tank_radio:
					tankFactor = 0.16;
					break;
				case R.id.oxy_cyl_m_tank_radio:
					tankFactor = 1.56;
					break;
				default:
					Toast.makeText(mContext, "Please select a tank type",
							Toast.LENGTH_LONG).show();
					return;
				}
				// Example: pressure 2000 with factor 0.28 and flow rate 2 gives 2000 × 0.28 ÷ 2 =
				// 280, shown as "280 min". A flow rate of 0 yields an infinite or NaN double
				// instead of throwing.
				double durationOfFlow = (pressure * tankFactor) / flowRate;
				mTimeRemainingTxt.setText((new DecimalFormat("##.##")
						.format(durationOfFlow)) + " min");

			} catch (NumberFormatException e) {
				Toast.makeText(mContext, getString(R.string.invalid_number),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			mTimeRemainingTxt.setText(0 + " min");
		}
	}
	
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
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}
	
	/**
	 * Only onTextChanged recalculates; the other two methods are empty but required by
	 * TextWatcher.
	 */
	public class OxygCylinderTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			calculatePoints();
		}
	}


	
}
