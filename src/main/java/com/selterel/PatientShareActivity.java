/*
 * Shows the server's list of users for one local patient and lets the signed-in user share that
 * patient with an email address, as either a user or an admin. onCreate reads the patient id from
 * the launching intent, wires the views and custom title bar, fills a status-to-message table,
 * then calls fetchUsers, which posts the token and the patient's server id and hands the parsed
 * WebUsers to populateUerlist. Sharing goes through a dialog whose send button starts
 * AsyncSendRequest, which writes its reply into shared fields that its onPostExecute reads. When
 * either reply carries status 401, FetchToken refreshes the token and uses mOperationId, mPreEmail
 * and mPreRights to repeat the last operation. A receiver registered between onStart and onStop
 * handles a kill-switch broadcast and error-message broadcasts.
 */
package com.selterel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvania.adapters.SharePatientAdapter;
import com.melvania.controller.PatientCntrl;
import com.melvania.entities.Patient;
import com.melvania.interfaces.OnRefresh;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.utility.PollingUtility;
import com.melvania.webservice.pojo.WebEmailPatientSharing;
import com.melvania.webservice.pojo.WebEmailPatientSharing.WebEmailPatientSharings;
import com.melvania.webservice.pojo.WebUsers;
import com.melvania.webservice.service.WebService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnRefresh so a holder of this activity can rebuild the list from the users already
 * fetched without a new request, and OnClickListener for the share button and the back and search
 * containers of the title bar.
 */
public class PatientShareActivity extends ActionBarActivity implements
		OnRefresh, OnClickListener {

	protected static final String TAG = PatientShareActivity.class
			.getSimpleName();
	private ListView mLVUsersList;
	private Bundle mPatientBundle;
	private ActionBar mActionBar;
	private ProgressBar mPB;
	private TextView mTxtReport;
	private Button mBtnShareByMail;
	private SharePatientAdapter mSharePatientAdapter;
	private WebUsers mWebUsers;

	private LinearLayout mSearchContainerOuter;
	private LinearLayout mSearchContainerInner;
	private AutoCompleteTextView mAutoCompleteSearch;

	private long mPatientId;
	private LinearLayout mllContainerBack;
	private LinearLayout mLLSearch;
	private View mHeader;
	/**
	 * Status field of the last send reply, written from the send callback; it stays null when only
	 * a failure callback ran, which onPostExecute reports as a generic server error.
	 */
	private Integer responseCode;
	/*
	 * 
	 * 0= successfully Email sent 1= Email not sent (server error) 2= Already
	 * Email sent
	 */
	private int mRequestStatus = -1;
	private String RequestStatuse_0 = "email send successfully";
	private String RequestStatuse_1 = "Server error. Please try again later. Sorry for the inconvenience";
	private String RequestStatuse_2 = "email allready send";
	private String RequestStatuse_7 = "you don't have admin rights";
	private String RequestStatuse_8 = "This patient allready shared with this user.";
	/**
	 * Maps request status codes 0, 1, 2, 7 and 8 to the message broadcast after a send; any other
	 * code, including the -1 reset value, makes get return null.
	 */
	private SparseArray<String> sparseStringArray = new SparseArray<String>();
	/**
	 * progressDialog dialog
	 */
	private ProgressDialog progressDialog;
	/**
	 * Rights values sent to the server: 1 for admin and 2 for user.
	 */
	private static int RIGHT_ADMIN = 1;
	private static int RIGHT_USER = 2;
	/**
	 * Operation ids stored in mOperationId so FetchToken knows which request to repeat after a
	 * token refresh.
	 */
	private static final int FETCH_USER_LIST = 1;
	private static final int SEND = 2;
	public static final String TOKEN_TAG = "token_debug";
	private int mOperationId;
	/**
	 * mPreEmail and mPreRights keep the last send's arguments so a retry after a 401 resends the
	 * same values.
	 */
	private String mPreEmail;
	private String mPreRights;
	boolean TEST2 = true;
	boolean TOKEN_INVALID = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppCredentialPreferences sharedPrefPermission = new AppCredentialPreferences(
				this);

		// Without a login the registration screen is opened with the extra "fromshare" set to 11
		// and this activity is finished.
		if (!sharedPrefPermission.isLoggedIn()) {
			Intent i = new Intent(this, RegistrationScreeen.class);
			i.putExtra("fromshare", 11);
			startActivity(i);
			finish();
		}

		// Locks the screen to portrait only when the portrait_only resource flag is true.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.pms_activity_sharepatient);
		// With no extras, mPatientId keeps its default of 0 and that id is used for the patient
		// lookup.
		mPatientBundle = getIntent().getExtras();
		if (mPatientBundle != null) {
			mPatientId = mPatientBundle.getLong("patient_id");
		}

		getByID();
		// Starts with the spinner shown and both the report text and the list hidden, until the
		// reply or the network check decides which to show.
		mPB.setVisibility(View.VISIBLE);
		mTxtReport.setVisibility(View.GONE);
		mLVUsersList.setVisibility(View.GONE);
		setTitleBar();
		// Keys match the request status values returned inside a send reply.
		sparseStringArray.put(0, RequestStatuse_0);
		sparseStringArray.put(1, RequestStatuse_1);
		sparseStringArray.put(2, RequestStatuse_2);
		sparseStringArray.put(7, RequestStatuse_7);
		sparseStringArray.put(8, RequestStatuse_8);

		// fetch user list
		fetchUsers(mPatientBundle);

	}

	/**
	 * sets custom title bar for current activity
	 */
	private void setTitleBar() {
		// Replaces the default title with a custom view; the back and search containers inside it
		// send their clicks to onClick.
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(R.layout.pms_v_titlebar_front);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.titlebar));
		mActionBar.show();
		View mActionBarView = mActionBar.getCustomView();

		TextView mTitle = (TextView) mActionBarView.findViewById(R.id.title_text);
		mTitle.setText(getResources().getString(R.string.title_share_patient));
		mllContainerBack = (LinearLayout) mActionBarView.findViewById(R.id.ll_conatiner_backbutton);
		mLLSearch = (LinearLayout) mActionBarView.findViewById(R.id.ll_conatiner_Search);
		mLLSearch.setOnClickListener(this);
		mllContainerBack.setOnClickListener(this);

	}

	private void getByID() {

		mLVUsersList = (ListView) findViewById(R.id.pms_a_sharepatient_lv);
		mPB = (ProgressBar) findViewById(R.id.pms_a_sharepatient_pb);
		mTxtReport = (TextView) findViewById(R.id.pms_a_sharepatient_tv_report);
		mBtnShareByMail = (Button) findViewById(R.id.btn_share_by_mail);
		mBtnShareByMail.setOnClickListener(this);
		mAutoCompleteSearch = (AutoCompleteTextView) findViewById(R.id.edt_searchView);
		mAutoCompleteSearch.setTextColor(getResources().getColor(
				android.R.color.black));
		mSearchContainerOuter = (LinearLayout) findViewById(R.id.ll_search_outer);
		mSearchContainerInner = (LinearLayout) findViewById(R.id.ll_search_inner);

		mAutoCompleteSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The adapter is only created in populateUerlist, which is also the only place the
				// list is made visible, so this check keeps filtering from running before the
				// users have arrived.
				if (mLVUsersList.getVisibility() == View.VISIBLE) {
					mSharePatientAdapter.updateFilter(s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text switches to the blank background; clearing the field restores the
				// search background.
				if (!TextUtils.isEmpty(s.toString())) {
					mSearchContainerInner
							.setBackgroundResource(R.drawable.search_bg_blank);
				} else {
					mSearchContainerInner
							.setBackgroundResource(R.drawable.search_bg);
				}

			}
		});

	}

	private void fetchUsers(final Bundle patientBundle) {
		// Recorded first so that a 401 reply lets FetchToken call this method again.
		mOperationId = FETCH_USER_LIST;
		Log.d(TOKEN_TAG, "fetchUsers");
		Log.d(TAG, "fetch user called");
		if (Helper.isNetworkAvailable(getApplicationContext())) {
			RequestParams params = new RequestParams();
			AppCredentialPreferences sharedPrefPermission = new AppCredentialPreferences(
					getApplicationContext());
			PatientCntrl patientCntrl = new PatientCntrl();
			// The patient is looked up locally by mPatientId; only its server id goes into the
			// request.
			Patient patient = patientCntrl.getPatient(getApplicationContext(),
					mPatientId);
			params.add("token", sharedPrefPermission.getToken());
			Log.d(TOKEN_TAG, "PARAM_SERVER_PATIENT_ID: "
					+ patient.getServerId());
			params.add("serverPatientId", String.valueOf(patient.getServerId()));
			mPB.setVisibility(View.VISIBLE);
			// the token is kept out of the logs
			Log.d(TAG, "get user req param serverPatientId=" + patient.getServerId());
			Log.d(TOKEN_TAG, "PARAM_: serverPatientId=" + patient.getServerId());
			// Posts the token and server patient id; the callbacks below update the views
			// directly.
			WebService.postAsynchronous("users/getUsers1",
					params, new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							Log.d(TOKEN_TAG, "onSucess: " + response.toString());
							super.onSuccess(statusCode, headers, response);
							Log.d(TAG, "JSON-USER:-" + response.toString());

							Gson gson;
							GsonBuilder gsonBuilder = new GsonBuilder();
							gson = gsonBuilder.create();
							// The reply is parsed with a default Gson; status 401 means the token
							// was rejected, so FetchToken refreshes it and reruns this method
							// while the spinner stays visible, and every other status goes
							// straight to the list.
							mWebUsers = gson.fromJson(response.toString(),
									WebUsers.class);
							if (mWebUsers.getStatus() == 401) {
								Log.d(TOKEN_TAG, "mWebUsers.getStatus() : "
										+ mWebUsers.getStatus());
								Log.d(TAG, "token invallid fetchtoken called");
								FetchToken fetchToken = new FetchToken();
								fetchToken.execute();
							} else {

								Log.d(TOKEN_TAG, "mWebUsers.getStatus() : "
										+ mWebUsers.getStatus());
								populateUerlist(mWebUsers, patientBundle);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							Log.d(TOKEN_TAG, "onFailure : ");
							// Each failure overload, for a string, array or object body, hides the
							// spinner and shows the status code, for example "Server error :-
							// 500", while the list stays hidden.
							mPB.setVisibility(View.GONE);
							mTxtReport.setVisibility(View.VISIBLE);
							mTxtReport.setText("Server error :- " + statusCode);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.d(TOKEN_TAG, "onFailure1: ");
							mPB.setVisibility(View.GONE);
							mTxtReport.setVisibility(View.VISIBLE);
							mTxtReport.setText("Server error :- " + statusCode);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.d(TOKEN_TAG, "onFailure2: ");
							mPB.setVisibility(View.GONE);
							mTxtReport.setVisibility(View.VISIBLE);
							mTxtReport.setText("Server error :- " + statusCode);
						}
					});
		} else {
			Log.d(TAG, " net work unavialble");
			// Offline, no request is made and the report text shows the network error instead of
			// the list.
			mPB.setVisibility(View.GONE);
			mTxtReport.setVisibility(View.VISIBLE);
			mLVUsersList.setVisibility(View.GONE);
			mTxtReport.setText(getResources().getString(
					R.string.err_network_not_available));
		}
	}

	private void populateUerlist(WebUsers webUsers, Bundle pBundle) {

		// A new adapter is built from the given users on each call, replacing any earlier one and
		// its filter state.
		mSharePatientAdapter = new SharePatientAdapter(this, webUsers);
		mLVUsersList.setAdapter(mSharePatientAdapter);
		mLVUsersList.setVisibility(View.VISIBLE);
		mPB.setVisibility(View.GONE);
		mTxtReport.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		// Rebuilds the list from the cached mWebUsers of the last successful fetch.
		populateUerlist(mWebUsers, mPatientBundle);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_share_by_mail:
			shareByEmail();
			break;
		case R.id.ll_conatiner_backbutton:
			onBackPressed();
			break;
		case R.id.ll_conatiner_Search:
			
			// Hiding the search clears its text, which through the watcher resets the filter and
			// the background; showing it focuses the field and asks for the soft keyboard.
			if(mSearchContainerOuter.getVisibility()==View.VISIBLE)
			{
				mAutoCompleteSearch.setText("");
				mSearchContainerOuter.setVisibility(View.GONE);
			}
			else
			{
				mSearchContainerOuter.setVisibility(View.VISIBLE);
				mAutoCompleteSearch.setFocusable(true);
				mAutoCompleteSearch.requestFocus();
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(mAutoCompleteSearch, InputMethodManager.SHOW_IMPLICIT);
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * open dialog add email id
	 */
	void shareByEmail() {
		// The dialog uses its own layout buttons rather than builder buttons, so it closes only
		// through cancel or a valid send.
		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(
				this);
		alertDialog.setTitle("share patient");
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View v1 = layoutInflater.inflate(R.layout.pms_dialog_sharepatient,
				null);
		alertDialog.setView(v1);
		final EditText edtTask = (EditText) v1
				.findViewById(R.id.d_sharep_edt_email);
		Button btnCancle = (Button) v1.findViewById(R.id.d_sharep_btn_cancel);
		Button btnSendTask = (Button) v1
				.findViewById(R.id.d_sharep_btn_sendMail);
		final RadioGroup rgPermission = (RadioGroup) v1
				.findViewById(R.id.d_sharep_rg_permission);
		final AlertDialog dialog = alertDialog.create();
		dialog.show();

		btnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnSendTask.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isOperationAllow = false;
				// The text must match the platform email pattern; an invalid value sets an error
				// on the field and leaves the dialog open.
				boolean emailMatcher = android.util.Patterns.EMAIL_ADDRESS
						.matcher(edtTask.getText().toString()).matches();
				if (emailMatcher
						&& !TextUtils.isEmpty(edtTask.getText().toString())) {
					isOperationAllow = true;
					dialog.dismiss();
				} else {
					isOperationAllow = false;
					edtTask.setError("valid mail pleaze");
				}
				if (isOperationAllow) {
					int rights;
					// Only the user radio button gives RIGHT_USER (2); any other choice, including
					// none checked, gives RIGHT_ADMIN (1).
					if (rgPermission.getCheckedRadioButtonId() == R.id.d_sharep_rb_permision_user)
						rights = RIGHT_USER;
					else
						rights = RIGHT_ADMIN;
					if (Helper.isNetworkAvailable(getApplicationContext())) {

						// Marks the send as the operation to repeat and saves its arguments before
						// starting it; rights travel as a string and are parsed back in
						// doInBackground.
						mOperationId = SEND;
						mPreEmail = edtTask.getText().toString();
						mPreRights = String.valueOf(rights);
						new AsyncSendRequest().execute(mPreEmail, mPreRights);
					} else {
						Helper.alertDialogCancelButton(
								getResources().getString(
										R.string.msg_error_connection),
								PatientShareActivity.this);
					}

				}
			}

		});

	}

	/**
	 * Takes the email and the rights string, sends the share request on a background thread and
	 * returns responseCode.
	 */
	private class AsyncSendRequest extends AsyncTask<String, String, Integer> {

		Context context;

		@Override
		protected Integer doInBackground(String... str) {

			context = PatientShareActivity.this;
			responseCode = null;
			// Both shared fields are reset so a result left from an earlier send is not reported
			// for this one.
			mRequestStatus = -1;
			String email = str[0];
			Integer right = Integer.valueOf(str[1]);

			PatientCntrl patientCntrl = new PatientCntrl();
			Patient patient = patientCntrl.getPatient(
					getApplicationContext(), mPatientId);
			long serverId = patient.getServerId();
			long userId = new AppCredentialPreferences(getApplicationContext()).getUserId();

			AppCredentialPreferences sharedPrefPermission = new AppCredentialPreferences(
					getApplicationContext());

			String fromuserEmail = sharedPrefPermission.getEmailId();
			String fromuserPassword = sharedPrefPermission.getPasswrd();

			// Builds the request body: the patient request is wrapped with the token in the inner
			// WebEmailPatientSharings type, serialized to JSON and sent as the single form field
			// "request".
			WebEmailPatientSharing patientRequestData = new WebEmailPatientSharing();
			patientRequestData.setToEmail(email);
			patientRequestData.setFromUserId(userId);
			patientRequestData.setServerPatientId(serverId);
			patientRequestData.setRights(right);
			WebEmailPatientSharing WEPS = new WebEmailPatientSharing();
			WebEmailPatientSharings WEPSS = WEPS.new WebEmailPatientSharings();
			WEPSS.setPatientRequest(patientRequestData);
			AppCredentialPreferences
			appCredentialPreferences = new AppCredentialPreferences(
					getApplicationContext());
		
				String token = appCredentialPreferences
						.getToken();
				Log.d(TOKEN_TAG, "pre token  :  token by system");


		
			WEPSS.setToken(token);

			final Gson gson;
			GsonBuilder gsonBuilder = new GsonBuilder();
			gson = gsonBuilder.create();
			final String json = gson.toJson(WEPSS,
					WebEmailPatientSharings.class);

			RequestParams rp = new RequestParams();
			rp.add("request", json);

			// the token is kept out of the logs
			Log.d(TAG, " json send " + gson.toJson(patientRequestData));

			// doInBackground returns responseCode right after this call, so the result is whatever
			// the callbacks stored by then.
			WebService.postSynchronous("patient/sendRequest1", rp,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {

							Log.d(TAG, " onSuccess " + response.toString());

							WebEmailPatientSharings WebRES = gson.fromJson(
									response.toString(),
									WebEmailPatientSharings.class);
							WebEmailPatientSharing WER = WebRES
									.getPatientRequest();
							
							responseCode = WebRES.getStatus();
							Log.d(TOKEN_TAG, " on suucec  : "+response.toString());
							// On 401, FetchToken resends the saved arguments once the token is
							// refreshed, and responseCode stays 401 so this attempt shows no
							// message; otherwise the request status comes from the inner patient
							// request of the reply.
							if (WebRES.getStatus() == 401) {
								Log.d(TAG, "token invallid fetchtoken called");
								Log.d(TOKEN_TAG, " on suucec  : token invallid fetchtoken called");
								FetchToken fetchToken = new FetchToken();
								fetchToken.execute();

							} else {
								mRequestStatus = WER.getRequestStatus();
								super.onSuccess(statusCode, headers, response);
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// Failure callbacks only log, leaving responseCode null and
							// mRequestStatus at -1.
							Log.d(TAG, statusCode + "");
							super.onFailure(statusCode, headers,
									responseString, throwable);
							Log.d(TOKEN_TAG, " onFailure: " + responseString);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONArray errorResponse) {
							Log.d(TAG, statusCode + "");
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.d(TOKEN_TAG, " onFailure1: ");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							Log.d(TAG, statusCode + "");
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Log.d(TOKEN_TAG, " onFailure2: ");
						}
					}, true);

			return responseCode;

		}

		@Override
		protected void onPostExecute(Integer result) {
			/*
			 * 0= successfully Email sent 1= Email not sent (server error) 2=
			 * Already Email sent
			 */
			if (responseCode == null) {
				Log.d(TAG, "responseCode is null");
			} else {
				Log.d(TAG, "responseCode: " + String.valueOf(responseCode));
			}
			Log.d(TAG, "onPostExecute: AsyncSend ");
			Log.d(TAG, "mRequestType: " + mRequestStatus);
			// For example a reply with status 200 and request status 8 broadcasts "This patient
			// allready shared with this user.", a 401 broadcasts nothing, and a null code
			// broadcasts the generic server error.
			if (responseCode == null) {
				Helper.sendErrorBroadCast(
						PatientShareActivity.this,
						"Server error. Please try again later. Sorry for the inconvenience");
			} else if (responseCode == 401) {
			} else {
				Helper.sendErrorBroadCast(PatientShareActivity.this,
						sparseStringArray.get(mRequestStatus));
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Fetches a new token, then retries the operation given by mOperationId.
	 */
	private class FetchToken extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The token refresh runs off the main thread; the retry below runs in onPostExecute.
			Helper.fetchToken(PatientShareActivity.this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.d(TAG, "FetchToken Post Execut");
			// Repeats whichever operation was last started; any further 401 starts another
			// FetchToken in the same way.
			switch (mOperationId) {
			case FETCH_USER_LIST:
				Log.d(TAG, "again trying to fetch user list");
				fetchUsers(mPatientBundle);
				break;
			case SEND:
				Log.d(TAG, "again trying to send");
				new AsyncSendRequest().execute(mPreEmail, mPreRights);
				break;
			default:
				break;
			}
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The receiver exists only between onStart and onStop, and delivery requires senders to
		// hold the app broadcast permission.
		reciever = new MonitorLogoutCmd();
		IntentFilter filter = new IntentFilter("com.tacktile.testing.killswitch");
		filter.addAction("com.tacktile.testing.errorMsg");
		registerReceiver(reciever, filter, Manifest.permission.APP_BROADCAST, null);

		// Reports the foreground state to polling; onStop reports the opposite value.
		PollingUtility.notifyForegroundStateChanged(this, true);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(reciever);
		PollingUtility.notifyForegroundStateChanged(this, false);
	}

	MonitorLogoutCmd reciever;

	public class MonitorLogoutCmd extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "recieved logout");
			// The kill-switch action is compared ignoring case and opens HomeScreen with
			// FLAG_ACTIVITY_CLEAR_TOP; the error action shows the "errormsg" extra in an OK
			// dialog.
			if (intent.getAction().equalsIgnoreCase("com.tacktile.testing.killswitch")) {

				Intent new_intent = new Intent(context, HomeScreen.class);
				new_intent
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(new_intent);
			} else if (intent.getAction().equals("com.tacktile.testing.errorMsg")) {
				final String errorMsg = intent.getStringExtra("errormsg");
				Helper.alertDialogOkButton(errorMsg,
						PatientShareActivity.this);
			}

		}
	}
}
