/*
 * Reads and writes app-wide flags and counters in one private SharedPreferences file named
 * emr_preference: purchase status per product, whether a purchase has been synced to a server,
 * usage counters and the times upsell prompts were last shown. Every accessor opens the same file
 * and writes with commit(), so each setter blocks until the value is written. The decision methods
 * combine these values: isShowRateUs weighs a reviewed flag against two usage counters, and the
 * two subscribe checks gate a prompt on purchase status, a one-day interval and a usage threshold.
 * The shown-time setters are separate methods, so the decision methods never update the last-shown
 * times themselves.
 */
package com.melvania.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melvania.controller.PatientImagesCntrl;
import com.melvania.controller.UserImagesCntrl;

public class AppPreferences {
    public static final String TAG = AppPreferences.class.getSimpleName();
    /**
     * Purchase status codes; 200 is the only value the subscribe checks treat as purchased, so any
     * other stored value, including 0 or 400, lets a prompt show.
     */
    public static final int PURCHASE_EMR_STAUSE = 0;
    public static final int PURCHASE_EMR_STAUSE_ALLOW = 200;
    public static final int PURCHASE_EMR_STAUSE_EXPIRED = 400;
    /**
     * Keys for the last-shown times, declared outside PREF but stored in the same preference file
     * as every other value here.
     */
    private static final String MEDI_CALC_SUB_SHOWN_DATE = "medicalcsubshowndate";
    private static final String PATIENT_SUB_SHOWN_DATE = "Patientsubshowndate";
    /**
     * Sync codes for the EMR purchase; the getter returns SYNCED (1) when nothing has been stored
     * yet.
     */
    public static final int PURCHASE_EMR_SERVER_SYNCED = 1;
    public static final int PURCHASE_EMR_SERVER_NOT_SYNCED = 2;

    public static final int PURCHASE_ISABEL_SERVER_SYNCED = 1;
    public static final int PURCHASE_ISABEL_SERVER_NOT_SYNCED = 2;

    /**
     * Subscription codes; UN_SUBSCRIBED (2) is the default returned by all three purchase-status
     * getters.
     */
    public static final int SUBSCRIBED_PURCHASED = 1;
    public static final int SUBSCRIBED_TRIAL = 3;
    public static final int UN_SUBSCRIBED = 2;

    /**
     * File name and keys; all values share one file, so each key must stay unique, and renaming a
     * key leaves the value stored under the old name unread.
     */
    static class PREF {
        public static final String NAME = "emr_preference";
        public static final String REVIEWED = "reviewed";
        private static final String EMR_SYNC_PLAYSTORE = "emr_sync_playstore";
        private static final String CALCULATOR_LAUNCH = "calculator_launch";
        private static final String PATIENT_LIST_VIEWS = "patient_list_views";
        private static final String CALCULATION_VIEWS = "calculation_views";
        private static final String EMR_PURCHASE_STATUSE = "emr_purchase_statuse";
        private static final String EMR_PURCHASE_STATUSE_SERVER_SYNC = "emr_purchase_statuse_sync";
        private static final String ISABEL_PURCHASE_STATUSE_SERVER_SYNC = "isabe_purchase_statuse_server_sync";
        private static final String MEDICALC_PURCHASE_STATUSE = "medicalc_purchase_statuse";
        private static final String ISABEL_PURCHASE_STATUSE = "IABEL_purchase_statuse";
        private static final String IMAGES_COUNT = "images_count";

    }

    public static void setEMRPurchaseStatusSynced(Context mContext, int purchase_statuse) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(PREF.EMR_PURCHASE_STATUSE_SERVER_SYNC, purchase_statuse).commit();
    }

    public static int getEMRPurchaseStatusSynced(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        // With no stored value this reports synced (1), so only an explicit write of NOT_SYNCED
        // (2) marks the purchase as pending.
        return pref.getInt(PREF.EMR_PURCHASE_STATUSE_SERVER_SYNC, PURCHASE_EMR_SERVER_SYNCED);
    }

    public static void setEMRPurchaseStatus(Context mContext, int purchase_statuse) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(PREF.EMR_PURCHASE_STATUSE, purchase_statuse).commit();
    }

    public static int getEMRPurchaseStatus(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        // An unset status reads as UN_SUBSCRIBED (2), which differs from ALLOW (200), so the
        // subscribe checks treat a fresh install as not purchased.
        return pref.getInt(PREF.EMR_PURCHASE_STATUSE, UN_SUBSCRIBED);
    }

    public static void setMediCalcPurchaseStatus(Context mContext, int purchase_statuse) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(PREF.MEDICALC_PURCHASE_STATUSE, purchase_statuse).commit();
    }


    public static int getMediCalcPurchaseStatus(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        return pref.getInt(PREF.MEDICALC_PURCHASE_STATUSE, UN_SUBSCRIBED);
    }

    public static void setIsabelPurchaseStatus(Context mContext, int purchase_statuse) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(PREF.ISABEL_PURCHASE_STATUSE, purchase_statuse).commit();
    }


    public static int getIsabelPurchaseStatus(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        return pref.getInt(PREF.ISABEL_PURCHASE_STATUSE, UN_SUBSCRIBED);
    }


    public static int getIsabelPurchaseServerSynced(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        // Defaults to synced (1) when nothing is stored, the same way the EMR sync getter does.
        return pref.getInt(PREF.ISABEL_PURCHASE_STATUSE_SERVER_SYNC, PURCHASE_ISABEL_SERVER_SYNCED);
    }

    public static void setIsabelPurchaseServerSynced(Context mContext, int sync) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(PREF.ISABEL_PURCHASE_STATUSE_SERVER_SYNC, sync).commit();
    }

    public static void setInstalledSync(Context mContext, Boolean sync) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        pref.edit().putBoolean(PREF.EMR_SYNC_PLAYSTORE, sync).commit();
    }

    public static Boolean getInstalledSyn(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        // Returns false until setInstalledSync has stored a value.
        return pref.getBoolean(PREF.EMR_SYNC_PLAYSTORE, false);
    }

    public static void calculatorLaunchCount(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        // The int counter is read into a long and cast back to int before adding one; for example,
        // a stored 9 becomes 10, the point at which isShowRateUs starts returning true.
        long launchCOunt = pref.getInt(PREF.CALCULATOR_LAUNCH, 0);
        pref.edit().putInt(PREF.CALCULATOR_LAUNCH, (int) launchCOunt + 1).commit();
        Log.d(TAG, "cal launch" + (launchCOunt + 1));
    }

    public static void setReviewed(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        pref.edit().putBoolean(PREF.REVIEWED, true).commit();
    }

    /**
     * Decides whether to ask for a rating and zeroes the counter that triggered it, so the next
     * prompt needs another 10 counts. Once reviewed, both counters are zeroed on every call and
     * the answer is always false. When both counters reach 10, the calculator branch wins and only
     * its counter is reset, so the patient-list counter triggers the following call.
     */
    public static boolean isShowRateUs(Context mContext) {

        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        long launchCount = pref.getInt(PREF.CALCULATOR_LAUNCH, 0);
        long patientListViews = pref.getInt(PREF.PATIENT_LIST_VIEWS, 0);
        boolean isReview = pref.getBoolean(PREF.REVIEWED, false);

        if (isReview) {
            pref.edit().putInt(PREF.CALCULATOR_LAUNCH, 0).commit();
            pref.edit().putInt(PREF.PATIENT_LIST_VIEWS, 0).commit();
            return false;
        } else if (launchCount >= 10) {
            pref.edit().putInt(PREF.CALCULATOR_LAUNCH, 0).commit();
            return true;
        } else if (patientListViews >= 10) {
            pref.edit().putInt(PREF.PATIENT_LIST_VIEWS, 0).commit();
            return true;
        }

        return false;
    }

    /**
     * Adds one to the patient-list counter that isShowRateUs compares against 10.
     */
    public static void patientListLaunchCount(Context mContext) {

        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);

        long launchCOunt = pref.getInt(PREF.PATIENT_LIST_VIEWS, 0);
        pref.edit().putInt(PREF.PATIENT_LIST_VIEWS, (int) launchCOunt + 1).commit();
        Log.d(TAG, "patientList launch" + (launchCOunt + 1));

    }

    /**
     * Adds one to the calculation counter that showMediCalcSubcribe compares against 5 and resets.
     */
    public static void setCalculationLaunchCount(Context mContext) {

        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        long launchCOunt = pref.getInt(PREF.CALCULATION_VIEWS, 0);
        pref.edit().putInt(PREF.CALCULATION_VIEWS, (int) launchCOunt + 1).commit();
        Log.d(TAG, "CalculationLaunchCount" + (launchCOunt + 1));

    }

    public static long getCalculationLaunchCount(Context mContext) {

        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        return pref.getInt(PREF.CALCULATION_VIEWS, 0);

    }

    /**
     * Returns true only when neither the MediCalc nor the EMR status is 200, more than a day
     * (86,400,000 ms) has passed since the stored shown time, and more than 5 calculation views
     * have been counted. With the default shown time of 0, the interval check passes on first use.
     * Example: status 2, last shown 0 and 6 views give true and reset the views to 0.
     */
    public static boolean showMediCalcSubcribe(Context context) {

        boolean status = false;
        int statusCurrent = AppPreferences.getMediCalcPurchaseStatus(context);
        if (statusCurrent != AppPreferences.PURCHASE_EMR_STAUSE_ALLOW &&
                AppPreferences.getEMRPurchaseStatus(context) != AppPreferences.PURCHASE_EMR_STAUSE_ALLOW) {
            long currentTime = System.currentTimeMillis();
            long lastShown = getMediCalcSubShownDate(context);
            // at most once a day
            if (currentTime - lastShown > 86400000L) {
                long calculationViews = getCalculationLaunchCount(context);
                // Strictly greater than 5, so the sixth counted view is the first that can trigger
                // the prompt.
                if (calculationViews > 5L) {
                    status = true;
                    SharedPreferences pref = context.getSharedPreferences(
                            PREF.NAME, Context.MODE_PRIVATE);
                    // Zeroing the counter means the next prompt needs another six views; the shown
                    // time is left for the caller to store.
                    pref.edit().putInt(PREF.CALCULATION_VIEWS, 0).commit();

                }
            }
        }
        return status;
    }

    public static long getMediCalcSubShownDate(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        return pref.getLong(MEDI_CALC_SUB_SHOWN_DATE, 0);
    }

    public static void setMediCalcSubShownDate(Context mContext, long shownDate) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        pref.edit().putLong(MEDI_CALC_SUB_SHOWN_DATE, shownDate).commit();
    }


    /**
     * Sums patient and user image counts and returns true when the EMR status is not 200, more
     * than a day has passed since the stored shown time, and the total exceeds 15, for example 10
     * patient images plus 6 user images. Both image counts are queried before the interval check,
     * so they are read even when the prompt is then withheld.
     */
    public static boolean showPatientSubcribe(Context context) {
        boolean status = false;
        int statusCurrent = AppPreferences.getEMRPurchaseStatus(context);
        if (statusCurrent != AppPreferences.PURCHASE_EMR_STAUSE_ALLOW) {
            PatientImagesCntrl imageTblCntrl = new PatientImagesCntrl();
            UserImagesCntrl userImagesCntrl = new UserImagesCntrl();
            int patientImageCount = imageTblCntrl.getPatientImagesCount(context);
            int userImageCount = userImagesCntrl.getUserImagesCount(context);
            int imagesCount = patientImageCount + userImageCount;

            long currentTime = System.currentTimeMillis();
            long lastShown = getPatientSubShownDate(context);
            // at most once a day
            if (currentTime - lastShown > 86400000L) {
                if (imagesCount > 15) {
                    status = true;
                    SharedPreferences pref = context.getSharedPreferences(
                            PREF.NAME, Context.MODE_PRIVATE);
                    pref.edit().putInt(PREF.IMAGES_COUNT, 0).commit();
                }
            }
        }
        return status;
    }

    public static long getPatientSubShownDate(Context mContext) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        return pref.getLong(PATIENT_SUB_SHOWN_DATE, 0);
    }

    public static void setPatientSubShownDate(Context mContext, long shownDate) {
        SharedPreferences pref = mContext.getSharedPreferences(
                PREF.NAME, Context.MODE_PRIVATE);
        pref.edit().putLong(PATIENT_SUB_SHOWN_DATE, shownDate).commit();
    }
}
