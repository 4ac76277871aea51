/*
 * Records, in the private file "PREF_APP_LEVEL", a single purchase flag that reads false until it
 * is set.
 */
package com.melvania.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceLevelPref {

	public static final String MEDI_PURCHASE = "medi_purchase";
	private SharedPreferences mPrefSetting;

	public DeviceLevelPref(Context mContext) {
		mPrefSetting = mContext.getSharedPreferences("PREF_APP_LEVEL",
				Context.MODE_PRIVATE);

	}

	public void setMedicalPurchase() {
		// Writes only true; this class has no way to set the flag back to false.
		mPrefSetting.edit().putBoolean(MEDI_PURCHASE, true).commit();
	}

	public boolean getMedicalPurchase() {
		return mPrefSetting.getBoolean(MEDI_PURCHASE, false);
	}

}
