/*
 * Stand-in for the Apptentive feedback and rating SDK's entry point: keeps the rating provider and its
 * arguments, starts it when the rating dialog's rate answer is chosen, and counts engaged events.
 */
package com.apptentive.android.sdk;

import android.app.Activity;
import android.util.Log;

import com.apptentive.android.sdk.model.CodePointStore;
import com.apptentive.android.sdk.module.rating.IRatingProvider;
import com.apptentive.android.sdk.module.rating.InsufficientRatingArgumentsException;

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

    /** The rating dialog's rate answer: the rating provider, with the arguments put so far. */
    public static void startRating(Activity activity) {
        try {
            ratingProvider.startRating(activity, ratingProviderArgs);
        } catch (InsufficientRatingArgumentsException e) {
            Log.w("Apptentive", e.getMessage());
        }
    }

    public static synchronized boolean engage(Activity activity, String event) {
        CodePointStore.record(event);
        // Always false here, since no interaction is shown; the Apptentive SDK's engage returns
        // true when it shows one.
        return false;
    }
}
