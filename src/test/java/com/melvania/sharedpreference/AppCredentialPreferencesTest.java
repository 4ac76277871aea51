/*
 * Stores a PIN through AppCredentialPreferences and checks the raw value in the pin preferences
 * file. That value must be neither empty nor contain the plain PIN, while a fresh instance reads
 * the plain PIN back. Storing an empty PIN then reads back empty.
 */
package com.melvania.sharedpreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PIN as PinActivity stores it and RegistrationScreeen reads it, through LocalSecurity. */
@RunWith(RobolectricTestRunner.class)
public class AppCredentialPreferencesTest {

    @Test
    public void pinIsStoredEncryptedReadBackAndCleared() {
        Context context = RuntimeEnvironment.getApplication();
        new AppCredentialPreferences(context).setPin("4711");

        String stored = context.getSharedPreferences("pin", Context.MODE_PRIVATE).getString("pin", "");
        assertFalse(stored.isEmpty() || stored.contains("4711"));
        assertEquals("4711", new AppCredentialPreferences(context).getPin());

        // A new instance is used each time, which shows the value lives in the preferences and not
        // in the object.
        new AppCredentialPreferences(context).setPin("");
        assertEquals("", new AppCredentialPreferences(context).getPin());
    }
}
