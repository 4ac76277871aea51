/*
 * Stand-in for the Apptentive SDK's interaction: the interaction's JSON definition.
 */
package com.apptentive.android.sdk.module.engagement.interaction.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Interaction extends JSONObject {

    public Interaction(String json) throws JSONException {
        super(json);
    }

    public static class Factory {
        public static Interaction parseInteraction(String json) {
            if (json == null) {
                return null;
            }
            try {
                // Always a plain Interaction, where the Apptentive SDK builds a subclass for each
                // type.
                return new Interaction(json);
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
