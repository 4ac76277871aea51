/*
 * Shows the settings defined in the calculations_settings XML as a preference screen. The home
 * action closes the screen, and any other menu item goes to the superclass. onStart and onStop
 * report foreground state to PollingUtility.
 */
package com.selterel;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.melvania.utility.PollingUtility;

public class CalculationPreference extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.calculations_settings);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		switch (item.getItemId()) {
		// The action-bar home item closes the screen instead of navigating up, and returning true
		// marks the event as consumed.
		case android.R.id.home:
			finish();
			retValue = true;
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		PollingUtility.notifyForegroundStateChanged(this, true);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		PollingUtility.notifyForegroundStateChanged(this, false);
	}
}
