package com.selterel;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.melvania.contentprovider.DBHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the patient-records tests share: the device's Google account, the services the app starts,
 * and waiting for the app's background work (loopj calls and AsyncTasks run on their own threads
 * and hand their results to the main looper).
 */
public final class Records {

    private Records() {
    }

    /** The one Google account a user's phone has; the app asks it for a token. */
    public static void addGoogleAccount(String name) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, "com.google"));
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        assertTrue("timed out waiting", done.call());
    }

    /** Lets the background work started so far finish and hand on its results. */
    public static void settle() throws Exception {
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
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            Class<? extends IntentService> type = Class.forName(component.getClassName()).asSubclass(IntentService.class);
            Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            ran++;
        }
        return ran;
    }
}
