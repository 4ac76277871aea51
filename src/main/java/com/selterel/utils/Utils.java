/*
 * Static helpers shared across the app: a three-slot recent-search history, the default unit in
 * the default preferences, local broadcasts about favorites, seeding of default bookmarks, and
 * small device queries. The parsed calculation list and the screen density are cached in static
 * fields on first use and reused for the life of the process, whatever context is passed later.
 */
package com.selterel.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvania.entities.AntiBiotics;
import com.melvania.entities.Calculation;
import com.melvania.parsers.AntiBioticsParser;
import com.melvania.parsers.CalculationsParser;
import com.selterel.R;

import java.util.ArrayList;

public class Utils {

    // Search
    private static final String FIRST_SEARCH = "first_search";
    /**
     * Three slots in the "recent_search" file, newest in FIRST_SEARCH.
     */
    private static final String SECOND_SEARCH = "second_search";
    private static final String THIRD_SEARCH = "third_search";

    private static CalculationsParser calculationsParser = null;
    private static ArrayList<Calculation> calculations = null;

    private static AntiBioticsParser antiBioticsParser = null;
    private static ArrayList<AntiBiotics> antiBiotics = null;
    private static int mDensity = -1;

    /**
     * Pushes a new name onto the front of the three-slot history. Example: slots A, B, C plus D
     * become D, A, B, and C is dropped. A name already in any slot, compared ignoring case,
     * changes nothing and is not moved to the front; empty names are ignored.
     */
    public static void addSearchResult(Context context, String displayName) {
        if (!TextUtils.isEmpty(displayName)) {
            SharedPreferences sp = context.getSharedPreferences(
                    "recent_search", 0);
            SharedPreferences.Editor editor = sp.edit();

            String first = sp.getString(FIRST_SEARCH, "");
            String second = sp.getString(SECOND_SEARCH, "");
            String third = sp.getString(THIRD_SEARCH, "");

            if (!first.equalsIgnoreCase(displayName)
                    && !second.equalsIgnoreCase(displayName)
                    && !third.equalsIgnoreCase(displayName)) {
                // Empty slots are not copied down, so an empty first slot never blanks the second.
                if (!TextUtils.isEmpty(second)) {
                    editor.putString(THIRD_SEARCH, second);
                }
                if (!TextUtils.isEmpty(first)) {
                    editor.putString(SECOND_SEARCH, first);
                }
                editor.putString(FIRST_SEARCH, displayName);
                editor.commit();
            }
        }
    }

    /*
     * Get stored default unit
     */
    public static int getDefaultUnit(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        String defaultUnit = sharedPrefs.getString(
                context.getString(R.string.pref_unit_key), null);
        // Nothing stored gives 0 (SI_UNIT); a stored value that is not an integer throws
        // NumberFormatException.
        return (TextUtils.isEmpty(defaultUnit)) ? 0 : Integer
                .parseInt(defaultUnit);
    }

    public static void setDefaultUnit(Context context, int unit) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stored as a string because getDefaultUnit reads it with getString
        editor.putString(context.getString(R.string.pref_unit_key), String.valueOf(unit));
        editor.commit();
    }

    public static void notifyFavoriteModified(Context context) {
        Intent intent = new Intent(AppContants.FAVORITE_MODIFIED);
        // Delivered only to receivers registered in this process with LocalBroadcastManager, such
        // as the one in FavoriteListFragment.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void notifyFavoriteRemoved(Context context, String key) {
        Intent intent = new Intent(AppContants.FAVORITE_REMOVED);
        // Receivers read the removed key from this extra.
        intent.putExtra(AppContants.KEY_FAVORITE_KEY, key);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static int inDp(Context context, int pixel) {
        if (mDensity == -1) {
            // Read once from the first context seen and cast to int before caching; a density of
            // 2.0 with pixel 10 gives 20.
            mDensity = (int) context.getResources().getDisplayMetrics().density;
        }
        return mDensity * pixel;
    }

    public static long getAppFirstInstallTime(Context context) {
        long installTime = 0;
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                PackageInfo packageInfo = context
                        .getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                // installTime stays 0 when the package lookup fails.
                installTime = packageInfo.firstInstallTime;
            } else {
                installTime = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            }
        } catch (PackageManager.NameNotFoundException e) {

        }

        return installTime;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /*
     * Method to get calculations names
     */
    public static ArrayList<String> getCalculationsName(Context context) {
        ArrayList<String> calculationList = new ArrayList<String>();
        // The parser and its result are built once and kept for the process, so later calls ignore
        // their context and never parse again.
        if (calculationsParser == null) {
            calculationsParser = new CalculationsParser(context);
        }
        if (calculations == null) {
            calculations = calculationsParser.parse();
        }
        // "None" takes index 0, so calculation i appears at index i + 1.
        calculationList.add("None");
        for (Calculation calculation : calculations) {
            calculationList.add(calculation.getDisplayName());
        }
        return calculationList;

    }

    /**
     * Seeds default bookmarks only while the disclaimer has not been accepted; every call in that
     * state writes the same entries again. Values use the "target,name" form that
     * FavoriteListFragment.getAllKeys splits on the comma: calculations carry a display name,
     * antibiotics an asset URL matched by getUrl.
     */
    public static void getFav(Context con) {
        if (!Utils.getMedicalOldDesclaimer(con)) {
            SharedPreferences sp = con.getSharedPreferences("bookmarks", 0);
            SharedPreferences.Editor editor = sp.edit();

            String bacteria1 = "CURB";
            String bacteria1Name = "com.selterel.fragment.curb65,"
                    + "CURB-65 (Pneumonia)";
            String bacteria2 = "VASC";
            String bacteria2Name = "com.selterel.fragment.CHADSVASC,"
                    + "CHA2DS2-VASc (Atrial Fibrillation Stroke Risk)";
            String bacteria3 = "WellPE";
            String bacteria3Name = "com.selterel.fragment.WellsScorePE,"
                    + "Well's Criteria (Pulmonary Embolism)";
            String bacteria4Name = "com.selterel.fragment.BestSuggestionFragment,file:///android_asset/antibiotics/Cellulitis.html";
            String bacteria5Name = "com.selterel.fragment.BestSuggestionFragment,file:///android_asset/antibiotics/Pneumonia_-_adult.html";
            editor.putString(bacteria1, bacteria1Name);
            editor.putString(bacteria2, bacteria2Name);
            editor.putString(bacteria3, bacteria3Name);
            editor.putString(bacteria3, bacteria3Name);
            editor.putString("6", bacteria4Name);
            editor.putString("22", bacteria5Name);

            // One commit writes all the puts together.
            editor.commit();
        }
    }


    public static Boolean getMedicalOldDesclaimer(
            Context context) {
        // False when the flag was never stored.
        return context.getSharedPreferences(
                "disclaimerInfo",
                Context.MODE_PRIVATE).getBoolean(
                "accepted", false);
    }
}
