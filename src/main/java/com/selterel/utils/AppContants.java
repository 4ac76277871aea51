/*
 * Shared constants (preference keys, broadcast actions, unit, sex and mode codes) plus a small
 * instance wrapper that keeps the default unit encrypted in the "shared_pref_key" preferences.
 * setDefautUnit also copies the value, as an int, into the default preferences that
 * Utils.getDefaultUnit reads, so both stores are written together.
 */
package com.selterel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melvania.utility.LocalSecurity;

import java.text.SimpleDateFormat;

public class AppContants {
    public static final String TAG = "singleChoiceThree";
    public static final String KEY_CLASS_NAME = "class_name";
    public static final String KEY_FRAGMENT_TYPE = "fragment_type";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DISPALY_NAME = "display_name";
    public static final String KEY_ANITBIOTICS_URL = "best_suggestion";
    public static final String KEY_ID = "id";
    public static final String KEY_CALCULATION_REFERENCE = "calculation_reference";
    public static final String KEY_FAVORITE_KEY = "favorite_key";
    public static final String KEY_SHARED_PREF_KEY = "shared_pref_key";
    public static final String KEY_ISABEL_APP_VALUE = "Cocoa";

    public static final String DEFAULT_UNIT = "0";
    public static final int NUMBER_OF_DAYS = 0;
    public static final int DAY_DURATION_BETWEEN_SYNC = 0;

    /**
     * Local broadcast action sent by Utils.notifyFavoriteModified; FavoriteListFragment reloads
     * its list when it receives it.
     */
    public static final String FAVORITE_MODIFIED = "favorite_modified";
    public static final String FAVORITE_REMOVED = "favorite_removed";

    /**
     * Unit codes compared by Converter.convertSI and convertUS; Utils.getDefaultUnit returns 0,
     * that is SI_UNIT, when nothing is stored.
     */
    public static final int SI_UNIT = 0;
    public static final int US_UNIT = 1;
    public static final int MALE = 1;
    public static final int FEMALE = 0;
    public static final int PHONE_MODE = 1938;
    /**
     * Set on FavoriteListAdapter when the host activity handles item clicks.
     */
    public static final int TABLET_MODE = 1939;

    public static final int CALCULATION_FRAGMENT = 1231;
    public static final int UNKNOWN_FRAGMENT = 1232;
    /**
     * Passed along with the clicked item so the listener knows the selection came from the
     * favorites list.
     */
    public static final int FAVORITE_FRAGMENT = 1233;
    public static final int ANTIBIOTIC_FRAGMENT = 1278;

    public static final int AUTOCOMPLETE_THRESHOLD = 0;
    public static final int CALCULATION_LIMIT = 5;
    public static final int AD_LIMIT = 5;

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd");

    public static final int FAV_ANTIBIOTIC = 4;
    public static final int FAV_CALCULATION = 5;

    private SharedPreferences mSharedPreferences;
    private Context mContext;

    public AppContants(Context context) {
        mContext = context;
        // This file is separate from the default preferences used by Utils.
        mSharedPreferences = context.getSharedPreferences(KEY_SHARED_PREF_KEY,
                Context.MODE_PRIVATE);
    }

    public String getDefautUnit() {
        String encrypted = mSharedPreferences.getString(DEFAULT_UNIT, "");
        // Nothing stored returns an empty string without calling Decrypt.
        if (TextUtils.isEmpty(encrypted)) {
            return "";

        }
        return LocalSecurity.Decrypt(encrypted);
    }

    /**
     * Encrypted before storing so getDefautUnit can decrypt it. commit writes synchronously. The
     * calculators read the unit through Utils.getDefaultUnit, so it is stored there too.
     */
    public void setDefautUnit(String unit) {
        String encryptedUnit = unit;
        encryptedUnit = LocalSecurity.encrypt(encryptedUnit);
        mSharedPreferences.edit().putString(DEFAULT_UNIT, encryptedUnit)
                .commit();
        // unit must parse as an int, or this throws NumberFormatException after the encrypted
        // value has already been committed.
        Utils.setDefaultUnit(mContext, Integer.parseInt(unit));
    }

}
