/*
 * Shows the team-join requests this user has sent, lets the user invite someone by email, and lets
 * the user leave the current team. onCreate checks the login, builds the views and the custom
 * title bar, then asks Helper for a sync. The request list is rebuilt from local data in onResume,
 * in onRefresh and when an update broadcast arrives. An invite is stored locally and then handed
 * to EmrService. Leaving the team posts to the server and, on status 200, clears the team id and
 * all local tables, then broadcasts an update. The broadcast receiver is registered in onStart and
 * unregistered in onStop.
 */
package com.selterel;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvania.adapters.TeamSendRequestAdapter;
import com.melvania.controller.AlertCommentCntrl;
import com.melvania.controller.DetailCntrl;
import com.melvania.controller.DiagnosisCntrl;
import com.melvania.controller.DosageCntrl;
import com.melvania.controller.NotesNewCntrl;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.PatientImagesCntrl;
import com.melvania.controller.PrescriptionCntrl;
import com.melvania.controller.TaskAssignmentCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.controller.TaskCommentCntrl;
import com.melvania.controller.UserTeamJoinRequestCntrl;
import com.melvania.controller.WebRequestInCntrl;
import com.melvania.entities.UserTeamJoinRequest;
import com.melvania.interfaces.OnRefresh;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.melvania.utility.PollingUtility;
import com.melvania.webservice.service.EmrService;
import com.melvania.webservice.service.WebService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selterel.log.CaddyLog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefresh so a caller can force a list rebuild, and handles every click on its views
 * through the single onClick switch below.
 */
public class PatientTeamJoinActivity extends ActionBarActivity implements
		OnRefresh, View.OnClickListener {

	private ActionBar mActionBar;
	/**
	 * Checked only in push(), where it gates one debug log line.
	 */
	protected static final boolean IS_LOGABLE = true;
	protected static final String TAG = PatientTeamJoinActivity.class
			.getSimpleName();

	private AutoCompleteTextView mAutoCompleteSearch;

	private ListView mLVUsersList;

	private ProgressBar mPB;

	private TextView mTxtReport;

	private Button mBtnShareByMail, mBtnLeaveCurrentTeam;

	public static final String TOKEN_TAG = "token_debug";

	private Context mContext;

	/**
	 * A new adapter is created on every populateUerlist call; it is never updated in place.
	 */
	private TeamSendRequestAdapter mRequestAdapter;
	
	private LinearLayout mLLSearch;
	
	private LinearLayout mllContainerBack;
	
	/**
	 * Its background switches between the search icon and a plain background, depending on whether
	 * the search field holds text.
	 */
	private LinearLayout mSearchContainerInner;
	
	/**
	 * Shown and hidden by the search toggle in onClick.
	 */
	private LinearLayout mSearchContainerOuter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Kept so that anonymous listeners, network callbacks and the receiver can reach the
		// activity context.
		mContext = this;

		AppCredentialPreferences mPreference;
		mPreference = new AppCredentialPreferences(this);

		// A user who is not logged in is sent to the registration screen with the extra
		// "fromshare" set to 11, and this activity is finished.
		if (!mPreference.isLoggedIn()) {
			Intent in = new Intent(PatientTeamJoinActivity.this,
					RegistrationScreeen.class);
			in.putExtra("fromshare", 11);
			startActivity(in);
			finish();
		}

		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_patient_team_join);

		getByID();

		// Progress, report and list stay hidden until populateUerlist runs in onResume.
		mPB.setVisibility(View.GONE);
		mTxtReport.setVisibility(View.GONE);
		mLVUsersList.setVisibility(View.GONE);

		setTitleBar();

		fetchUsers();

	}

	/**
	 * Replaces the default action bar with a custom view. The back and search containers inside
	 * that view send their clicks to this activity's onClick.
	 */
	private void setTitleBar() {
		mActionBar = getSupportActionBar();

		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);

		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(R.layout.pms_v_titlebar_front);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.titlebar));

		mActionBar.show();

		// Get reference to the views of Custom View
		View v = mActionBar.getCustomView();

		TextView txtTitle = (TextView) v.findViewById(R.id.title_text);
		txtTitle.setText("Team");
		
		mllContainerBack = (LinearLayout) v.findViewById(R.id.ll_conatiner_backbutton);
		mLLSearch = (LinearLayout) v.findViewById(R.id.ll_conatiner_Search);
		mLLSearch.setOnClickListener(this);
		mllContainerBack.setOnClickListener(this);
	}

	/**
	 * Must run after setContentView, because every lookup here reads from the inflated layout.
	 */
	private void getByID() {
		mLVUsersList = (ListView) findViewById(R.id.pms_a_sharepatient_lv);
		mPB = (ProgressBar) findViewById(R.id.pms_a_sharepatient_pb);
		mTxtReport = (TextView) findViewById(R.id.pms_a_sharepatient_tv_report);
		mBtnShareByMail = (Button) findViewById(R.id.btn_share_by_mail);
		mBtnShareByMail.setOnClickListener(this);

		mBtnLeaveCurrentTeam = (Button) findViewById(R.id.btn_leave_current_team);
		mBtnLeaveCurrentTeam.setOnClickListener(this);

		mAutoCompleteSearch = (AutoCompleteTextView) findViewById(R.id.edt_searchView);
		
		mSearchContainerOuter = (LinearLayout) findViewById(R.id.ll_search_outer);
		mSearchContainerInner = (LinearLayout) findViewById(R.id.ll_search_inner);

		mAutoCompleteSearch.setTextColor(getResources().getColor(
				android.R.color.black));
		mAutoCompleteSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mLVUsersList.getVisibility();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Plain background while text is entered, search icon background when empty
				if (!TextUtils.isEmpty(s.toString()))
					mSearchContainerInner
							.setBackgroundResource(R.drawable.search_bg_blank);
				else
					mSearchContainerInner
							.setBackgroundResource(R.drawable.search_bg);
			}
		});

	}

	/**
	 * Only requests a sync through Helper. The list is still filled from the local store, either
	 * in onResume or when an update broadcast arrives.
	 */
	private void fetchUsers() {
		Helper.performSyncOperation(mContext);
	}

	/**
	 * The leave button is shown only when the stored team id is non-zero. leaveTeam writes 0 after
	 * a successful leave, so the button disappears on the next rebuild. The list is then rebound
	 * to a fresh query of the local request store.
	 */
	private void populateUerlist() {
		
		if (new AppSharedUserPreferences(mContext).getTeamId() == 0) {
			mBtnLeaveCurrentTeam.setVisibility(View.GONE);
		} else {
			mBtnLeaveCurrentTeam.setVisibility(View.VISIBLE);
		}
		
		
		mRequestAdapter = new TeamSendRequestAdapter(this,
				getSendRequests());
		mLVUsersList.setAdapter(mRequestAdapter);
		mLVUsersList.setVisibility(View.VISIBLE);

		mPB.setVisibility(View.GONE);
		mTxtReport.setVisibility(View.GONE);

	}

	@Override
	protected void onResume() {
		// Runs before super.onResume and on every return to the foreground. This picks up requests
		// that were inserted while the activity was hidden.
		populateUerlist();
		super.onResume();
	}

	/**
	 * Reads the sent requests from the local store through the controller and logs how many it
	 * found.
	 */
	private ArrayList<UserTeamJoinRequest> getSendRequests() {
		UserTeamJoinRequestCntrl cntrl = new UserTeamJoinRequestCntrl();
		ArrayList<UserTeamJoinRequest> sendRequest = cntrl
				.getTeamSendRequest(mContext);
		Log.d(TAG, "send request" + sendRequest.size());

		return sendRequest;
	}

	@Override
	public void onRefresh() {
		populateUerlist();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_leave_current_team:
			leaveTeam();
			break;

		case R.id.btn_share_by_mail:
			shareByEmail();
			break;

		case R.id.ll_conatiner_backbutton:

			onBackPressed();

			break;
			
		case R.id.ll_conatiner_Search:
			
			// A second tap on the search icon clears the text, which restores the icon background
			// through afterTextChanged, and then hides the box. Otherwise the box is shown,
			// focused, and the soft keyboard is requested.
			if (mSearchContainerOuter.getVisibility() == View.VISIBLE) {
				mAutoCompleteSearch.setText("");
				
				mSearchContainerOuter.setVisibility(View.GONE);
			} else {
				mSearchContainerOuter.setVisibility(View.VISIBLE);
				mAutoCompleteSearch.setFocusable(true);
				mAutoCompleteSearch.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(mAutoCompleteSearch,
						InputMethodManager.SHOW_IMPLICIT);
			}
			

			break;
		default:
			break;
		}

	}

	/**
	 * The JSON is built by string concatenation and sent as the form field "json". For a token
	 * abc, the field is {"token" : "abc","platform": 0}.
	 */
	private void leaveTeam() {

		String token = new AppCredentialPreferences(mContext).getToken();
		String jsonData = "{\"token\" : \"" + token + "\",\"platform\": 0" + "}";

		RequestParams params = new RequestParams();
		params.add("json", jsonData);

		WebService.postAsynchronous("team/leave", params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Stays 0 if parsing fails. Only a status of 200 triggers the cleanup; any other
				// status just logs the server message.
				int status = 0;
				try {
					status = response.getInt("status");

					String msg = response.getString("msg");

					Log.d(TAG, msg);

					if (status == 200) {
						
						// The team id is reset before the wipe and the broadcast. That way, the
						// populateUerlist run by the receiver sees team id 0 and hides the leave
						// button.
						new AppSharedUserPreferences(mContext).setTeamId(0);
						
						deleteData();
						
						// This action is one that onStart registers, so this activity's own
						// receiver rebuilds the list.
						Helper.sendUIBroadCast(mContext, "com.tacktile.testing.inappbill.TEAMSENDREQUESTUPDATED");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// All three failure overloads do the same thing: mark the push as unsuccessful and
				// log the status code. They differ only in the error body type: text, JSON array
				// or JSON object.
				Helper.setPushSucces(false);

				CaddyLog.e(TAG, "Server error :-" + statusCode, true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Helper.setPushSucces(false);
				CaddyLog.e(TAG, "Server error :-" + statusCode, true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Helper.setPushSucces(false);
				CaddyLog.e(TAG, "Server error :-" + statusCode, true);
			}

		});

	}

	/**
	 * Reuses the share-patient dialog layout for a team invite. The permission radio group is
	 * hidden because an invite has no permission choice.
	 */
	void shareByEmail() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Join/Create Team");

		View view = LayoutInflater.from(this).inflate(
				R.layout.pms_dialog_sharepatient, null);

		alert.setView(view);

		final EditText edtTask = (EditText) view
				.findViewById(R.id.d_sharep_edt_email);
		Button btnCancle = (Button) view.findViewById(R.id.d_sharep_btn_cancel);
		Button btnSendTask = (Button) view
				.findViewById(R.id.d_sharep_btn_sendMail);

		RadioGroup rgForPermission = (RadioGroup) view
				.findViewById(R.id.d_sharep_rg_permission);

		rgForPermission.setVisibility(View.GONE);

		// The dialog is created and shown before the buttons are wired, so the final reference can
		// be captured and dismissed from both listeners.
		final AlertDialog dialog = alert.create();
		dialog.show();

		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		btnSendTask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean isvalid = Patterns.EMAIL_ADDRESS.matcher(
						edtTask.getText().toString()).matches();

				if (!isvalid
						|| TextUtils.isEmpty(edtTask.getText().toString())) {
					edtTask.setError("valid mail pleaze");
				} else {
					UserTeamJoinRequest newRequest = new UserTeamJoinRequest();
					newRequest.setSendToEmail(edtTask.getText().toString());

					// The request is stored locally with sync flag 1, and then push() starts the
					// service. The list is not rebuilt here; it refreshes on onResume or on an
					// update broadcast.
					newRequest.setSyncFlag(1);

					UserTeamJoinRequestCntrl cntrl = new UserTeamJoinRequestCntrl();
					cntrl.insert(mContext, newRequest);
					
					push();
					dialog.dismiss();
				}

			}
		});

	}
	
	/**
	 * Starts EmrService with the PUSH action through the application context, so the request does
	 * not depend on this activity staying alive.
	 */
	private void push() {

		if (IS_LOGABLE)
			Log.d(TAG, "pushTask called");

		Intent pushintent = new Intent(mContext.getApplicationContext(),
				EmrService.class);
		pushintent.setAction("com.tacktile.testing.inappbill.PUSH");
		mContext.startService(pushintent);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new receiver is created on every onStart. It is registered for four actions and only
		// accepts broadcasts from senders holding the app's broadcast permission.
		reciever = new MonitorLogoutCmd();
		IntentFilter intentFilter = new IntentFilter(
				"com.tacktile.testing.killswitch");
		intentFilter.addAction("com.tacktile.testing.errorMsg");
		intentFilter.addAction("com.tacktile.testing.inappbill.TEAMSENDREQUESTUPDATED");
		intentFilter.addAction("com.tacktile.testing.inappbill.TEAMJOINREQUESTUPDATED");

		registerReceiver(reciever, intentFilter, Manifest.permission.APP_BROADCAST, null);

		// Paired with the false notification in onStop, so the polling utility sees this activity
		// as foreground only between onStart and onStop.
		PollingUtility.notifyForegroundStateChanged(this, true);
	}

	MonitorLogoutCmd reciever;

	@Override
	protected void onStop() {
		super.onStop();
		// Unregisters the same instance that onStart registered. Both calls must stay paired, or
		// the receiver leaks or unregistering fails.
		unregisterReceiver(reciever);
		PollingUtility.notifyForegroundStateChanged(this, false);

	}

	/**
	 * Dispatches on the action. Killswitch clears back to HomeScreen with CLEAR_TOP. errorMsg
	 * shows the "errormsg" extra in an OK dialog. Either team-request update rebuilds the list.
	 * Only killswitch is compared ignoring case.
	 */
	public class MonitorLogoutCmd extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "recieved logout");

			if (intent.getAction().equalsIgnoreCase("com.tacktile.testing.killswitch")) {
				Intent i = new Intent(context, HomeScreen.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			} else if (intent.getAction().equals(
					"com.tacktile.testing.errorMsg")) {
				String errormessage = intent.getStringExtra("errormsg");
				Helper.alertDialogOkButton(errormessage,
						PatientTeamJoinActivity.this);
			}else if (intent.getAction().equals(
					"com.tacktile.testing.inappbill.TEAMSENDREQUESTUPDATED") || intent.getAction().equals(
					"com.tacktile.testing.inappbill.TEAMJOINREQUESTUPDATED")) {
				populateUerlist();
			}
		}
	}
	
	/**
	 * Clears every local table that has a controller here, including the join requests, and resets
	 * the stored epoch to 0. It then requests a sync, so whatever comes back replaces the wiped
	 * data.
	 */
	void deleteData() {
		PatientCntrl patientCntrl = new PatientCntrl();
		patientCntrl.delete(mContext);

		TaskCntrl taskCntrl = new TaskCntrl();
		taskCntrl.delete(mContext);

		DiagnosisCntrl diagnosisCntrl = new DiagnosisCntrl();
		diagnosisCntrl.delete(mContext);

		WebRequestInCntrl webRequestInCntrl = new WebRequestInCntrl();
		webRequestInCntrl.delete(mContext);

		DetailCntrl detailCntrl = new DetailCntrl();
		detailCntrl.delete(mContext);

		NotesNewCntrl notesNewCntrl = new NotesNewCntrl();
		notesNewCntrl.deleteAllNotes(mContext);

		PatientAdmissionDischCntrl patientAdmissionDischCntrl = new PatientAdmissionDischCntrl();
		patientAdmissionDischCntrl.delete(mContext);

		DosageCntrl dosageCntrl = new DosageCntrl();
		dosageCntrl.delete(mContext);

		PrescriptionCntrl prescriptionCntrl = new PrescriptionCntrl();
		prescriptionCntrl.delete(mContext);

		TaskCommentCntrl taskCommentCntrl = new TaskCommentCntrl();
		taskCommentCntrl.delete(mContext);

		AlertCommentCntrl alertCommentCntrl = new AlertCommentCntrl();
		alertCommentCntrl.delete(mContext);

		TaskAssignmentCntrl assignmentCntrl = new TaskAssignmentCntrl();
		assignmentCntrl.delete(mContext);

		UserTeamJoinRequestCntrl joinRequestCntrl = new UserTeamJoinRequestCntrl();
		joinRequestCntrl.delete(mContext);

		PatientImagesCntrl patientImagesCntrl = new PatientImagesCntrl();
		patientImagesCntrl.delete(mContext);

		AppCredentialPreferences appCredentialPreferences = new AppCredentialPreferences(
				mContext);

		appCredentialPreferences.setEpoch(0);

		Helper.performSyncOperation(mContext);

	}

}
