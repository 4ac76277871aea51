/*
 * Stand-in for the Apptentive SDK's rating provider interface.
 */
package com.apptentive.android.sdk.module.rating;

import android.content.Context;

import java.util.Map;

public interface IRatingProvider {
    void startRating(Context context, Map<String, String> args) throws InsufficientRatingArgumentsException;

    String activityNotFoundMessage(Context context);
}
