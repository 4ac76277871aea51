/*
 * Stand-in for the Apptentive feedback and rating SDK's entry point: keeps the rating provider and its
 * arguments and counts engaged events; it shows no survey or prompt of its own.
 */
package com.apptentive.android.sdk;

import android.app.Activity;

import com.apptentive.android.sdk.model.CodePointStore;
import com.apptentive.android.sdk.module.rating.IRatingProvider;

import java.util.HashMap;
import java.util.Map;

public class Apptentive {

    static IRatingProvider ratingProvider;
    static final Map<String, String> ratingProviderArgs = new HashMap<String, String>();

    public static void setRatingProvider(IRatingProvider provider) {
        ratingProvider = provider;
    }

    public static void putRatingProviderArg(String key, String value) {
        ratingProviderArgs.put(key, value);
    }

    public static synchronized boolean engage(Activity activity, String event) {
        CodePointStore.record(event);
        return false;
    }
}
