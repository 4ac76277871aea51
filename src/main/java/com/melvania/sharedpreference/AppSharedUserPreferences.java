/*
 * Stores the signed-in user's profile and permission settings in the private preference file named
 * "user". Names, email, user id and password go through LocalSecurity.encrypt on write and
 * LocalSecurity.Decrypt on read. Title, position, remembered mail, role, team, organization, the
 * rights flags and a cached pull-request JSON string are stored as they are. Rights are kept as
 * ints and read as true only when equal to 1, and their defaults differ, so an unset right may
 * read as allowed or denied. wipeData removes everything at once.
 */
package com.melvania.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melvania.utility.LocalSecurity;
import com.selterel.log.CaddyLog;

public class AppSharedUserPreferences {

    /**
     * This file is separate from the "pin" file used by AppCredentialPreferences, so keys here
     * such as "email" and "userid" do not collide with that class's keys of the same name.
     */
    private static String USERPREF = "user";
    private static String USER_EMAIL = "email";
    private static String USER_PASSWORD = "pwd";
    private static String USER_FNAME = "fname";
    private static String USER_LNAME = "lname";
    private static String USER_USERID = "userid";
    private static String USER_TITLE = "title";
    private static String USER_POSITION = "position";
    private static String REMBERED_MAIL = "remembered_mail";
    private static String ORGANIZATIONID = "organizationId";
    private static String TEAM_ID = "team_id";
    private static String PATIENT_RIGHTS_ADD = "patientRightsAdd";
    private static String PATIENT_RIGHTS_EDIT = "patientRightsEdit";
    private static String PATIENT_RIGHTS_VIEW = "patientRightsView";
    private static String PATIENT_RIGHTS_DELETE = "patientRightsDelete";
    private static String PATIENT_RIGHTS_ROLE = "patientRightsRole";
    private static String PATIENT_OPERATIONS_RIGHTS_ADD = "patientOperationsRightsAdd";
    private static String PATIENT_OPERATIONS_RIGHTS_EDIT = "patientOperationsRightsEdit";
    private static String PATIENT_OPERATIONS_RIGHTS_VIEW = "patientOperationsRightsView";
    private static String PATIENT_OPERATIONS_RIGHTS_DELETE = "patientOperationsRightsDelete";

    private SharedPreferences mSharedPreferences;

    public AppSharedUserPreferences(Context mContext) {
        mSharedPreferences = mContext.getSharedPreferences(USERPREF,
                Context.MODE_PRIVATE);
    }

    public String getFirstName() {
        String eFName = mSharedPreferences.getString(USER_FNAME, "");
        // An empty or missing value returns "" with no Decrypt call; otherwise the method returns
        // whatever Decrypt yields.
        return (TextUtils.isEmpty(eFName)) ? "" : LocalSecurity.Decrypt(eFName);
    }

    public void setFirstName(String fname) {
        String eFName = fname;
        eFName = LocalSecurity.encrypt(eFName);
        mSharedPreferences.edit().putString(USER_FNAME, eFName).commit();
    }

    public String getLastName() {

        String eLName = mSharedPreferences.getString(USER_LNAME, "");
        return (TextUtils.isEmpty(eLName)) ? "" : LocalSecurity.Decrypt(eLName);
    }

    public void setLastName(String lname) {
        String eLName = lname;
        eLName = LocalSecurity.encrypt(eLName);
        mSharedPreferences.edit().putString(USER_LNAME, eLName).commit();
    }

    public String getEmailName() {
        String eMail = mSharedPreferences.getString(USER_EMAIL, "");
        return (TextUtils.isEmpty(eMail)) ? "" : LocalSecurity.Decrypt(eMail);
    }

    public void setEmailName(String email) {
        String eMail = email;
        eMail = LocalSecurity.encrypt(eMail);
        mSharedPreferences.edit().putString(USER_EMAIL, eMail).commit();

    }

    public Long getUserId() {
        String eUId = String.valueOf(mSharedPreferences.getString(USER_USERID, "0"));
        // A missing id falls back to "0", which returns 0 directly; anything else must decrypt to
        // a number, or Long.valueOf throws NumberFormatException.
        return eUId.equals("0") ? 0 : Long.valueOf(LocalSecurity.Decrypt(eUId));

    }

    public void setUserId(Long id) {
        // String.valueOf turns a null id into the text "null", which is then encrypted and stored.
        String eUId = String.valueOf(id);
        eUId = LocalSecurity.encrypt(eUId);
        mSharedPreferences.edit().putString(USER_USERID, eUId).commit();
    }

    public String getPasswrd() {
        String ePasswrd = mSharedPreferences.getString(USER_PASSWORD, "");
        return (TextUtils.isEmpty(ePasswrd)) ? ""
                : LocalSecurity.Decrypt(ePasswrd);
    }

    public void setPasswrd(String passwrd) {
        String ePasswrd = passwrd;
        ePasswrd = LocalSecurity.encrypt(ePasswrd);
        mSharedPreferences.edit().putString(USER_PASSWORD, ePasswrd).commit();
    }

    public String getPosition() {
        // Position, title and remembered mail are plain text and do not pass through
        // LocalSecurity.
        return mSharedPreferences.getString(USER_POSITION, "");
    }

    public void setPosition(String title) {
        mSharedPreferences.edit().putString(USER_POSITION, title).commit();
    }

    public String getTitle() {
        return mSharedPreferences.getString(USER_TITLE, "");
    }

    public void setTitle(String title) {
        mSharedPreferences.edit().putString(USER_TITLE, title).commit();
    }

    public String getRememberedMail() {
        return mSharedPreferences.getString(REMBERED_MAIL, "");
    }

    public void setRememberedMail(String title) {
        mSharedPreferences.edit().putString(REMBERED_MAIL, title).commit();
    }

    public int getRole() {
        // Role reads as 0 when it has never been set.
        return mSharedPreferences.getInt(PATIENT_RIGHTS_ROLE, 0);
    }

    public void setRole(int role) {
        mSharedPreferences.edit().putInt(PATIENT_RIGHTS_ROLE, role).commit();
    }

    public long getTeamId() {
        return mSharedPreferences.getLong(TEAM_ID, 0);
    }

    public void setTeamId(long teamId) {
        mSharedPreferences.edit().putLong(TEAM_ID, teamId).commit();
    }

    // org
    public int getOrganizationId() {
        // The default 0 means no organization, and isMannaged relies on that.
        return mSharedPreferences.getInt(ORGANIZATIONID, 0);
    }

    public void setOrganizationId(int organizationId) {
        mSharedPreferences.edit().putInt(ORGANIZATIONID, organizationId).commit();
    }

    // patient right add
    public boolean canAddPatientRights() {
        // The debug line is written before the check. The decision itself uses default 0, so an
        // add right that was never set reads as false.
        CaddyLog.d("AppSharedUserPreferences", "can add :" + mSharedPreferences.getInt(PATIENT_RIGHTS_ADD, 1), true);
        // Only an exact 1 grants the right: storing 2 or -1 reads as false, the same as 0.
        return mSharedPreferences.getInt(PATIENT_RIGHTS_ADD, 0) == 1 ? true : false;
    }

    public void setAddPatientRights(int canAdd) {
        CaddyLog.d("AppSharedUserPreferences", "set add :" + canAdd, true);
        mSharedPreferences.edit().putInt(PATIENT_RIGHTS_ADD, canAdd).commit();
    }

    // patient rights edit
    public boolean canEditPatientRights() {
        // The edit right also defaults to 0, so it is denied when unset.
        return mSharedPreferences.getInt(PATIENT_RIGHTS_EDIT, 0) == 1 ? true : false;

    }

    public void setEditPatientRights(int canEdit) {
        mSharedPreferences.edit().putInt(PATIENT_RIGHTS_EDIT, canEdit).commit();
    }

    // patient rights delete
    public boolean canDeletePatientRights() {
        // Delete and view default to 1, so they read as granted unless set to some value other
        // than 1.
        return mSharedPreferences.getInt(PATIENT_RIGHTS_DELETE, 1) == 1 ? true : false;
    }

    public void setDeletePatientRights(int canDelete) {
        mSharedPreferences.edit().putInt(PATIENT_RIGHTS_DELETE, canDelete).commit();
    }

    // patient rights view
    public boolean canViewPatientRights() {
        return mSharedPreferences.getInt(PATIENT_RIGHTS_VIEW, 1) == 1 ? true : false;
    }

    public void setViewPatientRights(int canView) {
        mSharedPreferences.edit().putInt(PATIENT_RIGHTS_VIEW, canView).commit();
    }

    public void wipeData() {
        // Clears the whole "user" file, including rights, so each can... method returns its
        // default afterwards.
        mSharedPreferences.edit().clear().commit();
    }

    // managed by an organization
    public boolean isMannaged() {
        // Any nonzero organization id, positive or negative, counts as managed.
        return getOrganizationId() == 0 ? false : true;
    }

    // patient operations right add
    public boolean canAddPatientOperationsRights() {
        CaddyLog.d("AppSharedUserPreferences",
                "can add :" + mSharedPreferences.getInt(PATIENT_OPERATIONS_RIGHTS_ADD, 1), true);
        // The operations add right defaults to 0 (denied), while operations edit, delete and view
        // default to 1 (granted).
        return mSharedPreferences.getInt(PATIENT_OPERATIONS_RIGHTS_ADD, 0) == 1 ? true : false;
    }

    public void setAddPatientOperationsRights(int canAdd) {
        CaddyLog.d("AppSharedUserPreferences", "set add :" + canAdd, true);
        mSharedPreferences.edit().putInt(PATIENT_OPERATIONS_RIGHTS_ADD, canAdd).commit();
    }

    // patient operations rights edit
    public boolean canEditPatientOperationsRights() {
        return mSharedPreferences.getInt(PATIENT_OPERATIONS_RIGHTS_EDIT, 1) == 1 ? true : false;

    }

    public void setEditPatientOperationsRights(int canEdit) {
        CaddyLog.d("AppSharedUserPreferences", "set edit :" + canEdit, true);
        mSharedPreferences.edit().putInt(PATIENT_OPERATIONS_RIGHTS_EDIT, canEdit).commit();

    }

    // patient operations rights delete
    public boolean canDeletePatientOperationsRights() {
        return mSharedPreferences.getInt(PATIENT_OPERATIONS_RIGHTS_DELETE, 1) == 1 ? true : false;
    }

    public void setDeletePatientOperationsRights(int canDelete) {
        mSharedPreferences.edit().putInt(PATIENT_OPERATIONS_RIGHTS_DELETE, canDelete).commit();
    }

    // patient operations rights view
    public boolean canViewPatientOperationsRights() {
        return mSharedPreferences.getInt(PATIENT_OPERATIONS_RIGHTS_VIEW, 1) == 1 ? true : false;
    }

    public void setViewPatientOperationsRights(int canView) {
        mSharedPreferences.edit().putInt(PATIENT_OPERATIONS_RIGHTS_VIEW, canView).commit();
    }

	public void setPullRequest(String json) {
		// Stored as raw text under the key "json" and read back as "" when absent; nothing here
		// parses it.
		mSharedPreferences.edit().putString("json", json).commit();

	}

	public String getPullRequest() {
		return mSharedPreferences.getString("json", "");

	}
}
