/*
 * Stand-in for the Apptentive SDK's engagement module: a rating dialog interaction is shown as a
 * plain dialog with the texts of its configuration; its rate answer starts the rating provider the
 * app set, the other two answers only close it. Other interactions are not shown.
 */
package com.apptentive.android.sdk.module.engagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.module.engagement.interaction.model.Interaction;

import org.json.JSONObject;

public class EngagementModule {

    public static boolean launchInteraction(final Activity activity, Interaction interaction) {
        JSONObject text = interaction.optJSONObject("configuration");
        if (!"RatingDialog".equals(interaction.optString("type")) || text == null) {
            // Other interaction types are never shown here and give false; the Apptentive SDK also
            // launches surveys, notes and other types.
            Log.d("EngagementModule", "interaction not shown by the stand-in");
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(text.optString("title"))
                .setMessage(text.optString("body"))
                .setPositiveButton(text.optString("rate_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Apptentive.startRating(activity);
                    }
                })
                .setNeutralButton(text.optString("remind_text"), null)
                .setNegativeButton(text.optString("decline_text"), null)
                .show();
        return true;
    }
}
