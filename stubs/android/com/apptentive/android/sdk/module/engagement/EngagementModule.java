/*
 * Stand-in for the Apptentive SDK's engagement module: it has no interaction screens, so nothing is
 * launched and false is returned.
 */
package com.apptentive.android.sdk.module.engagement;

import android.app.Activity;
import android.util.Log;

import com.apptentive.android.sdk.module.engagement.interaction.model.Interaction;

public class EngagementModule {

    public static boolean launchInteraction(Activity activity, Interaction interaction) {
        Log.d("EngagementModule", "interaction not shown by the stand-in");
        return false;
    }
}
