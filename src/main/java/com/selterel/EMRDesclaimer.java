/*
 * Shows the EMR disclaimer text with the action bar hidden, then waits for the OK button. Tapping
 * OK records acceptance in AppSettingPreferences, calls Utils.getFav when the launching intent
 * asked for it, opens HomeScreen and finishes this activity.
 */
package com.selterel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvania.sharedpreference.AppSettingPreferences;
import com.melvania.utility.Constant;
import com.selterel.utils.Utils;

/**
 * shows the EMR disclaimer and stores its acceptance
 * 
 */
public class EMRDesclaimer extends ActionBarActivity {
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.pms_activity_toolkit_desclaimer);
		this.mContext = this;
		TextView txt = (TextView) findViewById(R.id.toolkit_diclaimer);
		txt.setText(getResources().getString(R.string.caddy_emrdisclaimer));
		getSupportActionBar().hide();
		Button ok = (Button) findViewById(R.id.ok);
		final AppSettingPreferences mPrefSetting = new AppSettingPreferences(
				this);
		// Read once at creation; when the launcher set Constant.KEY_FAVOURITES to true, OK also
		// calls Utils.getFav with the application context.
		final boolean Flag_favourites = getIntent().getBooleanExtra(
				Constant.KEY_FAVOURITES, false);
		ok.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both the EMR and the toolkit disclaimer flags are set, so one acceptance covers
				// both.
				mPrefSetting.setEMRdesclaimer(true);
				mPrefSetting.setToolKitDesclaimerAccepted(true);
				if (Flag_favourites) {
					Utils.getFav(mContext.getApplicationContext());
				}
				Intent intent = new Intent(mContext, HomeScreen.class);
				startActivity(intent);
				// finish removes the disclaimer from the back stack, so pressing back on
				// HomeScreen does not return here.
				finish();
			}

		});
	}
}
