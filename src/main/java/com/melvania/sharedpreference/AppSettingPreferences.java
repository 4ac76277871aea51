/*
 * Holds app-wide on/off flags in the private preference file named "setting": which disclaimers
 * were accepted, whether a crouton was dismissed, whether notes and medications were already
 * pulled, and whether an admission was created once. Each getter defaults to false when its key is
 * absent, and each setter commits one key, so a fresh install reads all flags as false until they
 * are set.
 */
package com.melvania.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettingPreferences {

    private static final String NOTES_NEW_PULLED = "is_notes_pulled";
    private static final String MEDICATION_PULLED = "is_medication_pulled";
    private static final String ADMISSION_CREATED_ONCE = "admission_created_once";
    /**
     * The key text differs from the constant name, and saved data is found by the text, so
     * changing the string makes earlier saved values unreachable.
     */
    private static final String SETTING_ACCEPTED = "ds_accepted";
    private static final String SETTING_DISMISS_CROUTON = "dismiss_crouton";
    private static final String DESCLAIMER_CADDY = "ds_caddy";
    private static final String DESCLAIMER_EMR = "ds_EMR";
    private static final String DESCLAIMER_ISABEL = "ds_Isabel";

    private SharedPreferences mPrefSetting;

    private Context mContext;

    /**
     * Changing this file name would make existing flags read as their false defaults.
     */
    private static final String PREF_SETTING = "setting";

    public AppSettingPreferences(Context mContext) {
        this.mContext = mContext;
        mPrefSetting = mContext.getSharedPreferences(PREF_SETTING,
                Context.MODE_PRIVATE);
    }

    public boolean isToolKitDesclaimerAccepted() {
        return mPrefSetting.getBoolean(SETTING_ACCEPTED, false);
    }

    public void setToolKitDesclaimerAccepted(boolean accepptd) {
        // commit writes to disk before returning, so a read right after sees the new value.
        mPrefSetting.edit().putBoolean(SETTING_ACCEPTED, accepptd).commit();
    }

    public void setDismissCrouton(boolean dismiss) {
        mPrefSetting.edit().putBoolean(SETTING_DISMISS_CROUTON, dismiss)
                .commit();
    }

    public boolean isCroutonDismissed() {
        return mPrefSetting.getBoolean(SETTING_DISMISS_CROUTON, false);
    }

    public boolean isCaddyDesclaimerAccepted() {
        return mPrefSetting.getBoolean(DESCLAIMER_CADDY, false);
    }

    public void setCaddyDesclaimer(boolean accepted) {
        mPrefSetting.edit().putBoolean(DESCLAIMER_CADDY, accepted).commit();
    }

    public boolean isEMRDesclaimerAccepted() {
        return mPrefSetting.getBoolean(DESCLAIMER_EMR, false);
    }

    public void setEMRdesclaimer(boolean accepted) {
        mPrefSetting.edit().putBoolean(DESCLAIMER_EMR, accepted).commit();
    }

    public void setNotesPull(boolean pulled) {
        // Records only what the caller passes; nothing in this class resets it apart from a call
        // with false.
        mPrefSetting.edit().putBoolean(NOTES_NEW_PULLED, pulled).commit();
    }

    public boolean isNotesPulled() {
        return mPrefSetting.getBoolean(NOTES_NEW_PULLED, false);
    }

    public void setMedicationPulled(boolean pulled) {
        mPrefSetting.edit().putBoolean(MEDICATION_PULLED, pulled).commit();
    }

    public boolean isMedicationPulled() {
        return mPrefSetting.getBoolean(MEDICATION_PULLED, false);
    }

    public void setAdmissionCreatedOnce(boolean pulled) {
        mPrefSetting.edit().putBoolean(ADMISSION_CREATED_ONCE, pulled).commit();
    }

    public boolean isAdmissionCreatedOnce() {
        return mPrefSetting.getBoolean(ADMISSION_CREATED_ONCE, false);
    }

    /*******************************
     * Isabel Desclaimer...
     ******************************/
    public boolean isIsabelDisclaimerAccepted() {
        // Uses a key separate from the toolkit, caddy and EMR flags, so accepting one disclaimer
        // leaves the others false.
        return mPrefSetting.getBoolean(DESCLAIMER_ISABEL, false);
    }
    public void setIsabelDisclaimer(boolean accepted) {
        mPrefSetting.edit().putBoolean(DESCLAIMER_ISABEL, accepted).commit();
    }
}
