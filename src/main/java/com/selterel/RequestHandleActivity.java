/*
 * Shows incoming share requests in a list that onRefresh rebuilds from the controller, first from
 * onCreate and again whenever onRefresh is called. Each new adapter gets this activity as its
 * OnRefresh listener. While the screen is started, messages broadcast on the error action appear
 * in an OK dialog.
 */
package com.selterel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;

import com.melvania.adapters.PatientRequestAdapter;
import com.melvania.controller.WebRequestInCntrl;
import com.melvania.interfaces.OnRefresh;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebPatientRequestsIn.WebPatientRequestIn;

/**
 * Lists the incoming patient share requests (status 3), each with its accept and reject buttons.
 * After an answer the list is read again and the server's message shown.
 */
public class RequestHandleActivity extends ActionBarActivity implements OnRefresh {

	private ListView mLVRequests;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pms_a_requesthandle);
		setTitle("Patient requests");
		mLVRequests = (ListView) findViewById(R.id.pms_a_rh_lv_requests);
		// With no rows, the list shows the empty-text view in its place.
		mLVRequests.setEmptyView(findViewById(R.id.pms_a_rh_tv_empty));
		onRefresh();
	}

	/**
	 * Reads the "errormsg" extra of each broadcast and shows it as the dialog text.
	 */
	private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Helper.alertDialogOkButton(intent.getStringExtra("errormsg"), RequestHandleActivity.this);
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Registered in onStart and removed in onStop, so dialogs appear only while the activity
		// is visible. The permission argument delivers only broadcasts from senders that hold
		// APP_BROADCAST.
		registerReceiver(mMessageReceiver, new IntentFilter("com.tacktile.testing.errorMsg"), Manifest.permission.APP_BROADCAST, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(mMessageReceiver);
	}

	@Override
	public void onRefresh() {
		// Each refresh builds a fresh adapter over the rows getByReqStatus returns at that moment.
		// The list never keeps rows from an earlier load.
		PatientRequestAdapter adapter = new PatientRequestAdapter(this, new WebRequestInCntrl()
				.getByReqStatus(this, WebPatientRequestIn.SHAREPATIENT_REQ_IN));
		adapter.setOnRefresh(this);
		mLVRequests.setAdapter(adapter);
	}
}
