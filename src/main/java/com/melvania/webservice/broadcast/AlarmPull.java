/*
 * Receives the repeating alarm broadcast and turns each one into a start request for EmrService,
 * logging every receipt.
 */
package com.melvania.webservice.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melvania.webservice.service.EmrService;

public class AlarmPull extends BroadcastReceiver {
	private static final String TAG = AlarmPull.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "AlarmSync");

		// The application context is used so the service intent does not depend on the receiver's
		// short-lived context.
		Intent serviceIntent = new Intent(context.getApplicationContext(),
				EmrService.class);
		serviceIntent.setAction("com.tacktile.testing.inappbill.SYNC");
		context.startService(serviceIntent);

	}
}
