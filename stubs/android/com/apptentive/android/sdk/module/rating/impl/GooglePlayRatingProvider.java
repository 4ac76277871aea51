/*
 * Stand-in for the Apptentive SDK's Play Store rating provider: opens the store page of the
 * "package" argument.
 */
package com.apptentive.android.sdk.module.rating.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.apptentive.android.sdk.module.rating.IRatingProvider;
import com.apptentive.android.sdk.module.rating.InsufficientRatingArgumentsException;

import java.util.Map;

public class GooglePlayRatingProvider implements IRatingProvider {

    @Override
    public void startRating(Context context, Map<String, String> args) throws InsufficientRatingArgumentsException {
        if (args == null || args.get("package") == null) {
            throw new InsufficientRatingArgumentsException("Missing required argument 'package'");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + args.get("package")));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public String activityNotFoundMessage(Context context) {
        return "No store app found to rate with";
    }
}
