/*
 * Stand-in for the Apptentive SDK's code point store: how often each event was engaged.
 */
package com.apptentive.android.sdk.model;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class CodePointStore {

    private static final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();

    public static synchronized void record(String event) {
        Integer n = counts.get(event);
        counts.put(event, n == null ? 1 : n + 1);
    }

    public static synchronized String toString(Context context) {
        return "CodePointStore " + counts;
    }
}
