/*
 * Stand-in for the Apptentive SDK's utilities: closing a stream quietly.
 */
package com.apptentive.android.sdk.util;

import java.io.Closeable;
import java.io.IOException;

public class Util {

    public static void ensureClosed(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
