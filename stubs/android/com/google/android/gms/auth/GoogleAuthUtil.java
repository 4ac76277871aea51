/*
 * Stand-in for Google Play services' GoogleAuthUtil: no sign-in service here, so the token is made
 * from the account name and scope asked for (URL-safe Base64 of "account\nscope").
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getTokenWithNotification(Context context, String accountName, String scope,
            Bundle extras, String authority, Bundle syncBundle)
            throws IOException, UserRecoverableNotifiedException, GoogleAuthException {
        if (TextUtils.isEmpty(accountName)) {
            throw new GoogleAuthException("BadUsername");
        }
        if (TextUtils.isEmpty(scope)) {
            throw new GoogleAuthException("InvalidScope");
        }
        // Made locally from the two arguments, where Play services fetches an OAuth token from
        // Google's servers.
        byte[] raw = (accountName + "\n" + scope).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(raw, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
