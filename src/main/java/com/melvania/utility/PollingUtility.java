package com.melvania.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melvania.sharedpreference.AppSettingPreferences;
import com.melvania.webservice.broadcast.AlarmPull;

/**
 * <p>
 * Static manager class that keeps a repeating alarm running, which triggers
 * {@link AlarmPull} to start a sync, as long as we have an activity in the foreground.
 * </p>
 */
public class PollingUtility {
    // alarm interval in ms
    private static final int ALARM_DURATION = 15 * 60 * 1000;
    // keep track of how many activities are in the foreground so we know when to start & stop the alarm
    private static int sForegroundActivities = 0;
    /**
     * Tag for the start/stop log lines below.
     */
    public static final String TAG = PollingUtility.class.getSimpleName();
    /**
     * Request code shared by the cancel and the start PendingIntent. Both must use the same value
     * and target, or cancel() will not match the alarm that setRepeating() scheduled.
     */
    private static final int ALARM_SERVICE_ID = 42367;
    /**
     * Mirrors whether this class believes an alarm is scheduled. Both fields are static, so they
     * reset to their initial values whenever the process restarts.
     */
    private static boolean mAlarmRunning = false;

    /*
	 * To be run when an activity enters or leaves the foreground.
	 * Restarts the alarm when the first activity comes to the foreground
	 * and stops it when the last one leaves.
	 */
    public static void notifyForegroundStateChanged(Context context, boolean foreground) {

        // Captured before the update so a 0 -> 1 transition can be told apart from 1 -> 2.
        int oldValue = sForegroundActivities;
        // Each call with true must be paired with exactly one call with false, or the count drifts
        // and the alarm starts or stops at the wrong time.
        if (foreground) {
            sForegroundActivities++;
        } else {
            sForegroundActivities--;
        }

        // the first activity came to the foreground or the last one left
        if (oldValue == 0 || sForegroundActivities == 0) {
            Log.d(TAG, "Stopping alarm");

            // Cleared here so the next block re-arms the alarm when activities remain. For
            // example, 0 -> 1 cancels and then restarts with an immediate first trigger.
            mAlarmRunning = false;
            // stop alarm
            Intent intentStopAlarm = new Intent(context, AlarmPull.class);
            // Flags do not affect matching, so 0 still finds the PendingIntent created with
            // FLAG_UPDATE_CURRENT.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), ALARM_SERVICE_ID,
                    intentStopAlarm, 0);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }

        // if an alarm was off, and now we need it
        if (sForegroundActivities > 0 && !mAlarmRunning) {
            Log.d(TAG, "Starting alaram");
            mAlarmRunning = true;

            // start alarm
            Intent intentAlarm = new Intent(context, AlarmPull.class);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), ALARM_SERVICE_ID,
                    intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

            // first trigger is immediate, then every ALARM_DURATION
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), ALARM_DURATION, pendingIntent);
            // Runs on every fresh start of the alarm, not on every foreground change.
            resetCrountonPreference(context);

        }
    }

    private static void resetCrountonPreference(Context c) {
        AppSettingPreferences pref = new AppSettingPreferences(c);
        pref.setDismissCrouton(false);
    }
}
