/*
 * Exercises the two checks that can stop a user before a screen opens: a location fence for an
 * account tied to an organization, and a rate prompt counted per screen across launches. The
 * server is started once per class, and an account is added on the device before each test.
 * LaunchExample.start drives each Intent to a running activity. Results are read from the shadow
 * activity's started Intents, the latest toast and the latest alert dialog.
 */
package com.selterel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.melvania.sharedpreference.AppSettingPreferences;
import com.selterel.server.AccountArea;
import com.selterel.server.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two gates on the way into the app's parts beside the purchases: the managed user's fence and the rate-us prompt. */
@RunWith(RobolectricTestRunner.class)
public class GatesTest {

    /**
     * Application context used for preferences, the location service and new Intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void addGoogleAccount() {
        Records.addGoogleAccount("doctor@gmail.com");
    }

    /** A fix as the platform's location manager delivers it to the listeners of its provider. */
    private void fix(double latitude, double longitude) {
        // Advancing the looper two seconds first lets any delayed work the screen queued run. Then
        // a GPS fix with 5 m accuracy and current timestamps is pushed to that provider's
        // listeners, and the looper is drained so their handlers run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void managedUserOpensPatientRecordsOnlyNearTheFence() throws Exception {
        Records.signUp("fence@example.com", "secret1", "Fen", "Ce");
        Records.logOut();
        AccountArea.Account account = AccountArea.byEmail("fence@example.com");
        // The organization id and fence centre are set on the server's copy of the account before
        // logging back in, so the new login returns them.
        account.organizationId = 7;
        account.latitude = 48.8566;
        account.longitude = 2.3522;
        Records.logIn("fence@example.com", "secret1");

        // Marking the disclaimer accepted lets HomeScreen open directly instead of
        // LegalDesclaimer.
        new AppSettingPreferences(app).setCaddyDesclaimer(true);
        Activity home = LaunchExample.start(new Intent(app, HomeScreen.class));
        // This fix is about 6 km from the centre: 0.0434 degrees north is roughly 4.8 km, and
        // 0.0478 degrees east is roughly 3.5 km at this latitude.
        fix(48.90, 2.40);
        // the patient lists left open go back to the home screen
        int back = 0;
        // Drains every started Intent, checks that each one points back to HomeScreen, and counts
        // them.
        for (Intent i; (i = shadowOf(home).getNextStartedActivity()) != null; back++) {
            assertEquals(HomeScreen.class.getName(), i.getComponent().getClassName());
        }
        assertTrue(back > 0);
        home.findViewById(R.id.patient_ll).performClick();
        assertEquals("Out of range", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // This fix is 0.0001 degrees off on each axis, roughly 13 m, which is inside the fence.
        // The same tile now opens registration with FromActivity 3.
        fix(48.8567, 2.3523);
        home.findViewById(R.id.patient_ll).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RegistrationScreeen.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("FromActivity", 0));
    }

    @Test
    public void rateUsShowsAfterTenLaunchesAndEachAnswerDoesWhatTheAppHas() throws Exception {
        // Extra id 5 opens MedicalActivity on the calculators, and each launch counts toward that
        // screen's prompt.
        Intent calculators = new Intent(app, MedicalActivity.class).putExtra("id", 5);
        for (int i = 0; i < 10; i++) {
            LaunchExample.start(calculators);
        }
        // Ten launches show no dialog; the eleventh is the first to prompt.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Activity medical = LaunchExample.start(calculators);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate the calculators", shadowOf(prompt).getTitle().toString());
        // The negative answer only dismisses the dialog and starts no activity.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
        assertNull(shadowOf(medical).getNextStartedActivity());

        Intent patients = new Intent(app, PatientListActivity.class);
        for (int i = 0; i < 10; i++) {
            LaunchExample.start(patients);
        }
        // Ten patient list launches add no dialog, so the latest one is still the calculators'
        // prompt; each screen keeps its own count.
        assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());
        Activity list = LaunchExample.start(patients);
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate the patient records", shadowOf(prompt).getTitle().toString());
        // Earlier started Intents are cleared, so the next one read is the store page opened by
        // the positive answer.
        shadowOf(list).clearNextStartedActivities();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.selterel", shadowOf(list).getNextStartedActivity().getDataString());

        // Once the calculators' prompt has been answered, eleven more launches add no new dialog.
        for (int i = 0; i < 11; i++) {
            LaunchExample.start(calculators);
        }
        assertEquals(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }
}
