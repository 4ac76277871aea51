package com.melvania.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls {@code completeWakefulIntent()} to
 * release the wake lock.
 */
public class GcmIntentService extends IntentService {

    public static final int NOTIFICATION_ID = 1;
    public static final int COMMAND_FIGHTER_JOINED_EVENT = 4321;
    public static final int COMMAND_NEW_EVENT_POSTED = 2143;

    private static final String TAG = GcmIntentService.class.getSimpleName();
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so wiping and syncing stay
     * off the UI thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Messages with no extras skip all handling but still release the wake lock below.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; only regular GCM
             * messages are handled.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {
                // It's an error.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {
                // It's a deleted message.
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // It's a regular GCM message, do some work.
                Log.i(TAG, "MESSAGE "+messageType);

                String message = extras.getString("notification");
                Log.i(TAG, "DATA "+message);
                // getInt throws JSONException when a key is missing or not a number, so a payload
                // lacking any of the three keys neither wipes nor syncs.
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int wipe=jsonObject.getInt("wipe");
                    int pull=jsonObject.getInt("pull");
                    // required key; a missing value aborts handling. 1 asks the next pull to bring
                    // the team's patients too (PullData).
                    if (jsonObject.getInt("teamPatientsPull") == 1) {
                        new AppSharedUserPreferences(getApplicationContext()).setPullRequest(message);
                    }

                    // Only the value 1 acts. Wipe runs before pull, so a message with both set
                    // clears local data and then starts a sync.
                    if (wipe==1){
                        Log.d(TAG, "wipe: "+wipe);
                        truncateAllTables();
                    }
                    if (pull==1){
                        Log.d(TAG, "pull :"+pull);
                        Helper.performSyncOperation(getApplicationContext());
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }



                Log.i(TAG, "Received: " + message);

            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Clears local data, then sends a broadcast so listening UI can react to the wipe.
     */
    private void truncateAllTables() {

        Log.d(TAG,"wiping Data");
        Helper.wipeData(this);
        Helper.sendUIBroadCast(this, "com.tacktile.testing.killswitch");
    }
}
