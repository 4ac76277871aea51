/*
 * Static helpers that drive the app under Robolectric the way a user and the platform would.
 * idleUntil and settle pump the main looper so results posted from worker threads arrive, and
 * runStartedServices executes queued service intents on the test thread. The account helpers
 * chain: register fills the form and hands over to setPin, which waits for the form to finish,
 * presses the PIN keys twice and launches the patient list; signUp then follows the mailed link
 * and runs the email check before fetching a token. All state lives in the shared Robolectric
 * application, its preferences and its database.
 */
package com.selterel;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.service.EmrService;
import com.melvania.contentprovider.DBHelper;
import com.selterel.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the patient-records tests share: the device's Google account, the services the app starts,
 * and waiting for the app's background work (loopj calls and AsyncTasks run on their own threads
 * and hand their results to the main looper), and an account to work in: signUp, logIn, logOut
 * through the app's own screens against the server stand-in.
 */
public final class Records {

    /**
     * Private constructor: the class holds only static helpers and is never instantiated.
     */
    private Records() {
    }

    /** The one Google account a user's phone has; the app asks it for a token. */
    public static void addGoogleAccount(String name) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        // 400 rounds of a 25 ms sleep give the ten seconds; the looper is idled before each check
        // so tasks posted by worker threads are handled first.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // One last check after the loop, so a condition that became true during the final sleep
        // still passes; otherwise the assertion fails with the timeout message.
        assertTrue("timed out waiting", done.call());
    }

    /** Lets the background work started so far finish and hand on its results. */
    public static void settle() throws Exception {
        // Eight rounds of a 50 ms sleep and an idle, about 400 ms in all, with no condition: work
        // that takes longer is not waited for.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Gives the app a new, seeded database. The provider's DBHelper is one per process, so without
     * this every test in the JVM shares one database; call it before a test and after it.
     */
    public static void freshDatabase() {
        // The path is taken from the handle the process-wide helper holds, so the file deleted is
        // the one the app uses; the handle is closed before its file is deleted.
        SQLiteDatabase database = DBHelper.getInstance(RuntimeEnvironment.getApplication()).mSqLiteDatabase;
        String path = database.getPath();
        database.close();
        SQLiteDatabase.deleteDatabase(new File(path));
    }

    /**
     * Runs the services the app has started, in the order it started them, as the platform would
     * run an IntentService's intents one at a time; returns how many ran.
     */
    public static int runStartedServices() throws Exception {
        int ran = 0;
        Intent intent;
        // Each pass takes the oldest queued start intent; a service started while another is
        // handled joins the queue and runs in a later pass, so the loop ends only when nothing new
        // was started.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            // The class comes from the intent's explicit component, and asSubclass throws
            // ClassCastException if the started service is not an IntentService.
            Class<? extends IntentService> type = Class.forName(component.getClassName()).asSubclass(IntentService.class);
            // create, handleIntent and destroy run synchronously on the test thread, one intent
            // per service instance.
            Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
            // Idling after each service lets whatever it posted to the main thread be handled
            // before the next intent runs.
            shadowOf(Looper.getMainLooper()).idle();
            ran++;
        }
        return ran;
    }

    /**
     * Button ids indexed by digit, so PIN_KEYS[3] is the key for '3'; enterPin relies on this
     * order.
     */
    private static final int[] PIN_KEYS = {R.id.pms_a_pinactivity_btn_0, R.id.pms_a_pinactivity_btn_1,
            R.id.pms_a_pinactivity_btn_2, R.id.pms_a_pinactivity_btn_3, R.id.pms_a_pinactivity_btn_4,
            R.id.pms_a_pinactivity_btn_5, R.id.pms_a_pinactivity_btn_6, R.id.pms_a_pinactivity_btn_7,
            R.id.pms_a_pinactivity_btn_8, R.id.pms_a_pinactivity_btn_9};

    /**
     * Registers as register does, then opens the mailed link, lets the home screen's email check
     * store the account as verified and fetches the token as the app does; returns the patient list.
     */
    public static Activity signUp(String email, String pass, String first, String last) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity list = register(email, pass, first, last);
        // The link is opened before the email check runs, so the check started next can find the
        // account verified; the assertion after it depends on this order.
        openMailedLink(email);
        // The email-verification action is started directly and run at once by runStartedServices.
        app.startService(new Intent(app, EmrService.class).setAction(EmrService.ACTION_EMAIL_VERIFICATION));
        runStartedServices();
        assertTrue(new AppCredentialPreferences(app).isEmailVerified());
        // The token is fetched only after verification is stored; the following assertion fails if
        // it stays empty.
        Helper.fetchToken(app);
        assertFalse(new AppCredentialPreferences(app).getToken().isEmpty());
        return list;
    }

    /** Registers through the login tile's RegistrationScreeen and sets the PIN 1234 twice; returns the patient list. */
    static Activity register(String email, String pass, String first, String last) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The screen opens on the login fields; the don't-have-account button switches it to the
        // registration fields.
        Activity form = LaunchExample.start(new Intent(app, RegistrationScreeen.class));
        form.findViewById(R.id.btn_donthaveaccount).performClick();
        // fields and ids are parallel arrays: entry i of one fills the field at entry i of the
        // other, so both password fields receive pass and title and position are fixed.
        String[] fields = {"Dr", first, last, "Physician", email, pass, pass};
        int[] ids = {R.id.pms_a_registration_edt_Title, R.id.pms_a_registration_edt_FirstName, R.id.pms_a_registration_edt_LastName,
                R.id.pms_a_registration_edt_postion, R.id.pms_a_registration_edt_email, R.id.pms_a_registration_edt_pwd1,
                R.id.pms_a_registration_edt_pwd2};
        for (int i = 0; i < ids.length; i++) {
            ((EditText) form.findViewById(ids[i])).setText(fields[i]);
        }
        form.findViewById(R.id.pms_a_registration_btn_registration).performClick();
        // Submitting is asynchronous; setPin waits for the form to finish before looking for the
        // PIN screen.
        return setPin(form, "1234");
    }

    /** Logs in on an install with no user through the login tile's form, sets the PIN 1234; returns the patient list. */
    public static Activity logIn(String email, String pass) throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        Activity form = LaunchExample.start(new Intent(app, RegistrationScreeen.class));
        ((EditText) form.findViewById(R.id.pms_a_ls_edt_EmailId)).setText(email);
        ((EditText) form.findViewById(R.id.pms_a_ls_edt_Password)).setText(pass);
        form.findViewById(R.id.pms_a_ls_btn_SIgnIn).performClick();
        // After the PIN is set, the wait runs until a non-empty token is stored, so callers get a
        // session that can reach the server.
        Activity list = setPin(form, "1234");
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !new AppCredentialPreferences(app).getToken().isEmpty();
            }
        });
        return list;
    }

    /** Opens a screen as the platform does and keeps it in screens, for leave(screens). */
    static Activity open(Intent intent, List<ActivityController<? extends Activity>> screens) throws Exception {
        // setup runs the activity up to resumed and visible, and the controller is recorded so
        // leave can pause and stop it later.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** Stops the screens open(intent, screens) opened, as when the user goes on. */
    static void leave(List<ActivityController<? extends Activity>> screens) {
        // Only pause and stop are called, never destroy; the list is cleared so the same
        // controllers are not stopped twice.
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop();
        }
        screens.clear();
    }

    /** The settings screen's logout, confirmed; returns the settings screen. */
    public static Activity logOut() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        Activity settings = LaunchExample.start(new Intent(app, MedicalSettingActivity.class));
        settings.findViewById(R.id.setting_BtnLogout).performClick();
        // The positive button of the most recent dialog confirms the logout, so no other dialog
        // may open between the click and this line.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logout finishes in the background, so the wait runs until the logged-in flag is cleared.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !new AppCredentialPreferences(app).isLoggedIn();
            }
        });
        return settings;
    }

    /**
     * Waits for the form to open the PIN screen, enters the PIN twice there and returns the patient
     * list it opens.
     */
    static Activity setPin(final Activity form, String pin) throws Exception {
        // The form finishes itself when it moves on to the PIN screen; waiting on isFinishing
        // ensures the PIN intent has been started before it is read.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        Activity pinScreen = LaunchExample.start(shadowOf(form).getNextStartedActivity());
        assertTrue(pinScreen instanceof PinActivity);
        // The second entry confirms the first; only after both does the screen start the next
        // activity, which the null check catches.
        enterPin(pinScreen, pin);
        enterPin(pinScreen, pin);
        Intent next = shadowOf(pinScreen).getNextStartedActivity();
        assertNotNull("PIN screen stayed", next);
        return LaunchExample.start(next);
    }

    static void enterPin(Activity pinScreen, String pin) {
        for (char digit : pin.toCharArray()) {
            // digit - '0' maps '0'..'9' to 0..9, e.g. '4' gives index 4; a non-digit character
            // would index outside PIN_KEYS and throw.
            pinScreen.findViewById(PIN_KEYS[digit - '0']).performClick();
        }
    }

    /** Reads the account's latest mail at the stand-in and opens the link it carries, as the user would. */
    static String openMailedLink(String email) throws Exception {
        // Reads the newest mail for the address and takes the first run of non-space characters
        // starting with http as the link.
        Matcher link = Pattern.compile("http\\S+").matcher(read(StandInServer.start() + "/mail/" + email));
        assertTrue("no link mailed", link.find());
        return read(link.group());
    }

    static String read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            // The \A delimiter makes Scanner return the whole stream as one token; an empty
            // response makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            // The stream is closed in finally even when reading fails.
            in.close();
        }
    }
}
