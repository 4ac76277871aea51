/*
 * Keeps the signed-in user's credentials in the private preference file named "pin". Email,
 * password, pin, user id and epoch go through LocalSecurity.encrypt on write and
 * LocalSecurity.Decrypt on read, while the email-verified flag and the token are kept as they are.
 * Each setter commits its one key at once. isLoggedIn needs both email and password to be present,
 * and wipeData clears every key in the file.
 */
package com.melvania.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melvania.utility.LocalSecurity;

public class AppCredentialPreferences {

    /**
     * The file name and USER_PIN share the text "pin": one names the preference file, the other a
     * key inside it.
     */
    private static String USERPREF = "pin";
    private static String USER_EMAIL = "email";
    private static String USER_PASSWORD = "pwd";
    private static String USER_PIN = "pin";
    private static String USER_USERID = "userid";
    private static String USER_EPOCH = "epoch";
    private static String USER_VERIFIED_EMAIL = "verified_email";
    private static String USER_TOKEN = "token";

    private SharedPreferences mSharedPreferences;

    public AppCredentialPreferences(Context mContext) {
        mSharedPreferences = mContext.getSharedPreferences(USERPREF,
                Context.MODE_PRIVATE);

    }

    /**
     * Writes email, then password, then pin, each as its own encrypted commit.
     */
    public AppCredentialPreferences(String emailId, String pin, String passwrd,
                                    Context mContext) {
        mSharedPreferences = mContext.getSharedPreferences(USERPREF,
                Context.MODE_PRIVATE);


        setEmailId(emailId);
        setPasswrd(passwrd);
        setPin(pin);
    }

    public String getPin() {
        String ePin = mSharedPreferences.getString(USER_PIN, "");
        // An empty or missing value returns "" without calling Decrypt.
        return (TextUtils.isEmpty(ePin)) ? "" : LocalSecurity.Decrypt(ePin);
    }

    public void setUserId(Long id) {
        String uId = String.valueOf(id);
        uId = LocalSecurity.encrypt(uId);
        mSharedPreferences.edit().putString(USER_USERID, uId).commit();
    }

    public Long getUserId() {
        String uId = String.valueOf(mSharedPreferences.getString(USER_USERID, "0"));
        // The default "0" means no stored id and returns 0 without decrypting. Any other text is
        // decrypted and parsed, so a result that is not a number throws NumberFormatException.
        return uId.equals(String.valueOf(0)) ? 0 : Long.valueOf(LocalSecurity.Decrypt(uId));
    }

    public void setPin(String pin) {
        // String.valueOf turns a null pin into the text "null" before it is encrypted.
        String ePin = String.valueOf(pin);
        ePin = LocalSecurity.encrypt(ePin);
        mSharedPreferences.edit().putString(USER_PIN, ePin).commit();
    }

    public String getEmailId() {
        String eMail = mSharedPreferences.getString(USER_EMAIL, "");
        return (TextUtils.isEmpty(eMail)) ? "" : LocalSecurity.Decrypt(eMail);
    }

    public void setEmailId(String emailId) {
        String eMail = emailId;
        eMail = LocalSecurity.encrypt(eMail);
        mSharedPreferences.edit().putString(USER_EMAIL, eMail).commit();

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

    public long getEpoch() {
        long epoch = 0;
        String eEpoch = String.valueOf(mSharedPreferences.getString(USER_EPOCH, "0"));
        try {
            // With nothing stored, the default "0" parses to 0 and is returned directly. A stored
            // value either parses as a nonzero number and is decrypted here, or fails to parse and
            // lands in the catch, which decrypts it; both paths end in the same Decrypt and parse.
            epoch = Long.valueOf(eEpoch) == 0 ? 0 : Long.valueOf(LocalSecurity.Decrypt(eEpoch));
        } catch (Exception e) {
            epoch = Long.valueOf(LocalSecurity.Decrypt(eEpoch));
        }
        return epoch;

    }

    public void setEpoch(long epoch) {
        String eEpoch = String.valueOf(epoch);

        eEpoch = LocalSecurity.encrypt(eEpoch);
        mSharedPreferences.edit().putString(USER_EPOCH, eEpoch).commit();

    }

    public boolean isEmailVerified() {
        return mSharedPreferences.getBoolean(USER_VERIFIED_EMAIL, false);
    }

    public void setEmailVerified(boolean isVerified) {
        mSharedPreferences.edit().putBoolean(USER_VERIFIED_EMAIL, isVerified)
                .commit();
    }

    public String getToken() {
        // Unlike the credential fields, the token is read and written without LocalSecurity.
        return mSharedPreferences.getString(USER_TOKEN, "");
    }

    public void setToken(String token) {
        mSharedPreferences.edit().putString(USER_TOKEN, token).commit();

    }

    public void wipeData() {
        mSharedPreferences.edit().clear().commit();
    }

    public boolean isLoggedIn() {
        // Decrypts both values on every call; if either is empty, the user is not logged in.
        return !TextUtils.isEmpty(getEmailId())
                && !TextUtils.isEmpty(getPasswrd());
    }
}
