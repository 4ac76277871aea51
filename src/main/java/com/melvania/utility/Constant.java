/*
 * Shared constants for the app: patient and task status codes, sync states, intent extra keys,
 * broadcast action names, in-app product identifiers, drawer labels and icons, and a sample
 * patient. The values are written to and compared against stored records, preferences and intents,
 * so changing one changes what existing data and senders mean to the code that reads them.
 */
package com.melvania.utility;

import com.selterel.R;

public class Constant {

    public static final String TAG_PatientDetailFragment = "patientdetailfragment";

    /**
     * Patient status codes; the admission back-fill task treats status 0 as discharged and creates
     * an entry with a discharge time.
     */
    public static final int PATIENT_STATUS_ADMITED = 1;
    public static final int PATIENT_STATUS_DISCHARGED = 0;
    /**
     * Task completion codes; 2 is a third state alongside complete and incomplete.
     */
    public static final int TASK_COMPLETE = 1;
    public static final int TASK_UNCOMPLETE = 0;
    public static final int TASK_UNCOMPLETE_HP = 2;


    /*
      SYNC STATES
     */
    public static final int SYNC_UPDATED = 0;
    /**
     * Record sync states; new admission entries from the back-fill task are stored as
     * SYNC_NOT_UPDATED (1).
     */
    public static final int SYNC_NOT_UPDATED = 1;
    public static final int SYNC_EDITED = 2;
    public static final int SYN_UNIQUE_UPDATED = 3;

    public static final String KEY_SHARED_PREF_KEY = "shared_pref_key";


    /**
     * KEY_TYPE carries one of the codes 5 to 7, which stay distinct from the KEY_FROM_ACTIVITY
     * codes below.
     */
    public static final String KEY_TYPE = "key_insertType";
    public static final int FROM_IMAGES_ACTIVITY = 5;
    public static final int FROM_ADD_NEW_TASK = 6;
    public static final int FROM_ADD_NEW_PATIENT = 7;
    public static final String KEY_TYPE_VALUE_DETAIL = "detail";
    /**
     * Joins several values into one string; the same sequence must be used to split them back
     * apart.
     */
    public static final String STRING_SEPERATOR = "@@%%//@@^";
    public static final String KEY_TITLE = "title";

    public static final String KEY_DISPALY_NAME = "display_name";
    public static final String KEY_TASK_ID = "task_id";
    public static final String KEY_LAUNCH_INVALID_TOKEN = "key_launch_for_invalidtoken";
    public static final String VALUE_LAUNCH_INVALID_TOKEN = "invalid_token";
    public static final String KEY_FROM_ACTIVITY = "FromActivity";
    /**
     * Codes carried under KEY_FROM_ACTIVITY: 1 to 4 and 11, none of which overlap the KEY_TYPE
     * codes 5 to 7.
     */
    public static final int FROM_TASK_ACTIVITY = 4;
    public static final int FROM_MEDICAL_ACTIVITY = 2;
    public static final int FROM_EMR_ACTIVITY = 1;
    public static final int FROM_PATIENT_ACTIVITY = 3;
    public static final int FROM_SHARE_ACTIVITY = 11;


    /**
     * Numeric gender codes and their matching single-letter forms; 0 pairs with M and 1 with F.
     */
    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;
    public static final String GENDER_MALE_STRING = "M";
    public static final String GENDER_FEMALE_STRING = "F";

    public final static String KEY_CLASS_NAME = "class_name";


    public final static String KEY_CALCULATION_REFERENCE = "calculation_reference";
    public static final String KEY_FROM_SHARE_ACTIVITY = "fromshare";

    public static final String KEY_FAVORITE_KEY = "favorite_key";
    public static String KEY_FAVOURITES = "key_medical_favourites";


    public static final String KEY_EMR_PURCHASE = "emr_purchase";
    public static final String KEY_EMR_PURCHASE_TIER_TWO = "emr_purchase_tier_two";
    public static final String KEY_ISABEL_SUBCRIBED = "isabel_purchase";
    public static final String KEY_TOOLKIT_PURCHASED = "toolkit_purchase";
    public static final String KEY_TOOLKIT_MANAGED = "toolkit_managed";


    /**
     * Name and fixed id for a sample patient record.
     */
    public static final String DUMMY_PATIENT_FNAME = "Joe";
    public static final String DUMMY_PATIENT_LNAME = "Bloggs";
    public static final long DUMMY_PATIENT_ID = 1234567890123456L;


    public static final String KEY_ALERT_ID = "alert_id";

    /**
     * DRAWER_ICON, DRAWER_ARRAY and the INDEX_DRAWER constants are parallel: position 0 is
     * Favorites, 1 Calculations and 2 Antibiotics, so an item added to one must be added to the
     * others at the same position.
     */
    public static final int DRAWER_ICON[] = {R.drawable.btn_star_big_on_pressed, R.drawable.ic_calculator
            , R.drawable.ic_antibiotics};

    public static final String[] DRAWER_ARRAY = {"Favorites", "Calculations", "Antibiotics"};


    public static final int INDEX_DRAWER_FAVORITES = 0;
    public static final int INDEX_DRAWER_CALCULATION = 1;
    public static final int INDEX_DRAWER_ANTIBIOTICS = 2;

    public static final String KEY_ID = "id";


    public static final String KEY_PRESCRIPTION_ID = "prescriprtion_id";
    /**
     * Broadcast action names; a sender and its receivers must use the identical string for a
     * broadcast to match.
     */
    public static final String ACTION_USER_LOGOUT = "com.tacktile.testing.killswitch";
    public static final String ACTION_ERROR = "com.tacktile.testing.errorMsg";
    public static final String KEY_ANITBIOTICS_URL = "best_suggestion";


    public static final String ACTION_WEB_PATIENT_HISTORY_UPDATE = "com.tacktile.testing.inappbill.PATIENTHISTORYUPDATE";
    public static final String ACTION_WEB_ALERT_COMMENT_UPDATE = "com.tacktile.testing.inappbill.ALERTCOMMENTSUPDATE";
    public static final String ACTION_WEB_PATIENT_UPDATE = "com.tacktile.testing.inappbill.PATIENTUPDATE";
    public static final String ACTION_WEB_MEDICATION_UPDATE = "com.tacktile.testing.inappbill.MEDICATIONUPDATE";
    public static final String ACTION_WEB_TASK_UPDATE = "com.tacktile.testing.inappbill.TASKUPDATE";
    public static final String ACTION_WEB_TASK_ASSIGNMENT_UPDATE = "com.tacktile.testing.inappbill.TASKASSIGNMENTUPDATED";
    public static final String ACTION_WEB_TEAM_SEND_REQUEST_UPDATED = "com.tacktile.testing.inappbill.TEAMSENDREQUESTUPDATED";
    public static final String ACTION_WEB_TEAM_JOIN_REQUEST_UPDATED = "com.tacktile.testing.inappbill.TEAMJOINREQUESTUPDATED";
    public static final String ACTION_WEB_USER_IMAGES_UPDATE = "com.tacktile.testing.inappbill.USER_IMAGES_UPDATE";

    public static String ACTION_WEB_NOTES_UPDATE = "com.tacktile.testing.inappbill.NOTESUPDATE";
    public static String ACTION_WEB_PATIENT_IMAGES_UPDATE = "com.tacktile.testing.inappbill.PATIENT_IMAGES_UPDATE";


    public static final String ACTION_WEB_TASK_COMMENT_UPDATE = "com.tacktile.testing.inappbill.TASKCOMMENTUPDATE";

    /**
     * In-app product identifiers; each must match a product id registered with the store.
     */
    public static final String SKU_PMS_FULL = "com.caddy.pro";
    public static final String SKU_PMS_FULL_TIER_TWO = "com.caddy.pro.tiertwopricing";
    public static final String SKU_MEDI_CALC_MANAGED_PRODUCT = "com.medicalcalculation.adfree";
    public static final String SKU_MEDI_CALC_FULL = "com.medicalcalculation.toolkit";
    public static final String SKU_ISABEL = "isabel";


    public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    public final static String IN_APP_TEST_JSON = "{\"orderId\": \"\", \"packageName\": \"\", \"productId\":0\"\", \"purchaseState\":0, \"purchaseTime\":0, \"purchaseToken\": \"\"}";

    /**
     * Numeric product type codes; each product has its own number, and the codes are not declared
     * in numeric order.
     */
    public static final int PRODUCT_TYPE_TOOLKIT_PURCHASE = 1;
    public static final int PRODUCT_TYPE_EMR = 2;
    public static final int PRODUCT_TYPE_TOOLKIT_MANAGED = 4;
    public static final int PRODUCT_TYPE_EMR_TIER_TWO = 6;
    public static final int PRODUCT_TYPE_ISABEL = 5;


    /**
     * Device type kept as a string rather than a number.
     */
    public static final String DEVICE_TYPE = "0";


    /* TASK HEADER STATUS  **/


    public static final int GENERALTASK_STATE_CHECK = 1;
    /**
     * Task header states; 5 stands apart from the check and uncheck codes 0 to 2.
     */
    public static final int GENERALTASK_STATE_CHECK_HP = 2;
    public static final int GENERALTASK_STATE_CHECK_NULL = 5;
    public static final int GENERALTASK_STATE_UNCHECK = 0;


    /**
     * Operation permission flags: 0 means not allowed and 1 means allowed.
     */
    public static final int OPR_NOT_ALLOWED = 0;
    public static final int OPR_ALLOWED = 1;
}
