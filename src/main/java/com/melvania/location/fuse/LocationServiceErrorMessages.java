/*
 * Turns a Google Play services ConnectionResult error code into a localized message from the app's
 * string resources. The class holds only static members. Each listed code maps to its own string
 * resource, and every other code, SUCCESS included, maps to the generic unknown-error string.
 */
package com.melvania.location.fuse;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;
import com.selterel.R;

public class LocationServiceErrorMessages {

    /**
     * The private constructor blocks instantiation, so the class is used only through
     * getErrorString.
     */
    private LocationServiceErrorMessages() {
    }

    /**
     * Get a human readable string for Google Play connection errors.
     *
     * @param context the host context
     * @param errorCode the error to translate, as listed in
     *            {@link com.google.android.gms.common.ConnectionResult#getErrorCode}.
     * @return the matching human readable error message
     */
    public static String getErrorString(Context context, int errorCode) {
        // Strings are resolved through the given context's Resources, so the text follows that
        // context's language configuration.
        Resources mResources = context.getResources();
        String errorString;
        // The ConnectionResult codes are compile-time int constants, which lets them serve as case
        // labels. Each case ends in break, so exactly one string is chosen.
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
                errorString = mResources.getString(
                        R.string.connection_error_missing);
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                errorString = mResources.getString(
                        R.string.connection_error_outdated);
                break;
            case ConnectionResult.SERVICE_DISABLED:
                errorString = mResources.getString(
                        R.string.connection_error_disabled);
                break;
            case ConnectionResult.SIGN_IN_REQUIRED:
                errorString = mResources.getString(
                        R.string.connection_error_sign_in_required);
                break;
            case ConnectionResult.INVALID_ACCOUNT:
                errorString = mResources.getString(
                        R.string.connection_error_invalid_account);
                break;
            case ConnectionResult.RESOLUTION_REQUIRED:
                errorString = mResources.getString(
                        R.string.connection_error_needs_resolution);
                break;
            case ConnectionResult.NETWORK_ERROR:
                errorString = mResources.getString(
                        R.string.connection_error_network);
                break;
            case ConnectionResult.INTERNAL_ERROR:
                errorString = mResources.getString(
                        R.string.connection_error_internal);
                break;
            case ConnectionResult.SERVICE_INVALID:
                errorString = mResources.getString(
                        R.string.connection_error_invalid);
                break;
            case ConnectionResult.DEVELOPER_ERROR:
                errorString = mResources.getString(
                        R.string.connection_error_misconfigured);
                break;
            case ConnectionResult.LICENSE_CHECK_FAILED:
                errorString = mResources.getString(
                        R.string.connection_error_license_check_failed);
                break;
            // Any code not matched above, including ConnectionResult.SUCCESS, gets the
            // unknown-error message rather than an exception.
            default:
                errorString = mResources.getString(
                        R.string.connection_error_unknown);
                break;
        }
        return errorString;
    }
}
