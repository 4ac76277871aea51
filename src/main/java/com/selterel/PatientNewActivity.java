/*
 * Shows a new-patient form, held in a fragment declared in the layout, under a custom title bar
 * with Cancel and Done buttons. Done asks the fragment to submit, and the fragment closes the
 * activity through onDismiss; Cancel closes it directly. While it is visible, a receiver reacts to
 * a kill-switch broadcast by returning to HomeScreen and to an error broadcast by showing its
 * message.
 */
package com.selterel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.fragments.PatientEntryFragment;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.utility.PollingUtility;

public class PatientNewActivity extends ActionBarActivity implements PatientEntryFragment.DismissListener, View.OnClickListener {

	private ActionBar mActionBar;
	private PatientEntryFragment mFragment;
	private static final String TAG = PatientNewActivity.class.getSimpleName();

	private Context mContext;
	MonitorLogoutCmd reciever;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.pms_activity_new_patient);
		mContext = this;

		setTitlebar();
		// The form comes from the layout rather than a transaction, so it may be null if the
		// layout lacks it; onClick checks for that.
		mFragment = (PatientEntryFragment) getSupportFragmentManager().findFragmentById(R.id.act_np_fragment_new_patient);
	}

	private void setTitlebar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);

		mActionBar.setCustomView(R.layout.pms_v_titlebar_newpatient);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
		View view = mActionBar.getCustomView();
		TextView title = (TextView) view.findViewById(R.id.v_ttl_np_tv_title);
		LinearLayout mLLCancle = (LinearLayout) view.findViewById(R.id.ll_container_Cancel);
		LinearLayout mLLDone = (LinearLayout) view.findViewById(R.id.ll_container_done);
		mLLCancle.setOnClickListener(this);
		mLLDone.setOnClickListener(this);
		mLLCancle.setVisibility(View.VISIBLE);
		mLLDone.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.title_enter_patient_details));

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppCredentialPreferences appCredentialPreferences = new AppCredentialPreferences(mContext);
		if (!TextUtils.isEmpty(appCredentialPreferences.getEmailId())) {
			if (!appCredentialPreferences.isEmailVerified()) {
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Called by PatientEntryFragment, typically after a submit, to close the screen.
	 */
	@Override
	public void onDismiss() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_container_Cancel:
			finish();
			break;
		case R.id.ll_container_done:
			if (mFragment != null) {
				// The submit is delegated to the fragment; this activity only closes when the
				// fragment calls onDismiss.
				mFragment.submitPatient();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Registered on start and unregistered on stop, so broadcasts only arrive while the screen
		// is visible; only senders holding APP_BROADCAST can reach it.
		reciever = new MonitorLogoutCmd();
		IntentFilter filter = new IntentFilter("com.tacktile.testing.killswitch");
		filter.addAction("com.tacktile.testing.errorMsg");
		registerReceiver(reciever, filter, Manifest.permission.APP_BROADCAST, null);
		PollingUtility.notifyForegroundStateChanged(this, true);

	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(reciever);
		PollingUtility.notifyForegroundStateChanged(this, false);

	}

	public class MonitorLogoutCmd extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "recieved logout");

			// The first action is matched ignoring case and returns to HomeScreen with CLEAR_TOP;
			// the error action shows the "errormsg" extra in an OK dialog.
			if (intent.getAction().equalsIgnoreCase("com.tacktile.testing.killswitch")) {

				Intent intent2 = new Intent(mContext, HomeScreen.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent2);
			} else if (intent.getAction().equals("com.tacktile.testing.errorMsg")) {
				String errorMsg = intent.getStringExtra("errormsg");
				Helper.alertDialogOkButton(errorMsg, mContext);
			}

		}

	}

}
