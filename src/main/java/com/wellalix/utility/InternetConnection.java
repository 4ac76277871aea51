/*
 * Reports whether the device currently has a connected active network, returning false when none
 * is active or when a NullPointerException is thrown.
 */
package com.wellalix.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetConnection {
	/****** Check Internet connection availble or not ********/

	public static boolean checkNetworkConnection(Context context) {
		boolean networkStatus = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when no network is active, which leaves the result
			// false.
			if (networkInfo != null) {
				networkStatus = networkInfo.isConnected();
			}
		} catch (NullPointerException nullPointException) {
			// A null connectivityManager throws inside the try, so the failure is printed and the
			// method returns false instead of throwing.
			System.out.println(nullPointException.getMessage());
		}
		return networkStatus;
	}
	
	
}
