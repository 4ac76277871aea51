/*
 * Runs the sign-in and sign-up screen: one layout holds both forms, and paired calls to
 * showLoginUI and showRegUI switch between them. Login and registration follow the same path:
 * input checks and a network check, a purchase pull on EmrService, then AsyncOAuthToken fetches a
 * Google token off the main thread and dispatches on REQUEST_TYPE to validationNewtworkLogin or
 * validationNetworkReg. On success the user profile goes into AppSharedUserPreferences,
 * credentials go into AppCredentialPreferences, and PrepareDataTask builds local data before
 * PinActivity replaces this screen. A push registration id is cached with the app versionCode, and
 * the shared progress dialog pd is carried across configuration changes in RegistrationState.
 */
package com.selterel;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.controller.AlertCommentCntrl;
import com.melvania.controller.DiagnosisCntrl;
import com.melvania.controller.DosageCntrl;
import com.melvania.controller.NotesNewCntrl;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.PatientImagesCntrl;
import com.melvania.controller.PrescriptionCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.controller.TaskCommentCntrl;
import com.melvania.controller.UserImagesCntrl;
import com.melvania.location.LocationHelper;
import com.melvania.pojo.Registration;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.statepojo.RegistrationState;
import com.melvania.utility.CocoaApplication;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.PurchaseRegistraionRESP;
import com.melvania.webservice.pojo.PurchaseRegitsrationREQ;
import com.melvania.webservice.service.EmrService;
import com.melvania.webservice.service.WebService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableNotifiedException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.wellalix.utility.InternetConnection;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selterel.log.CaddyLog;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick serves all five buttons, telling them apart by view id, because regListener
 * registers this activity as their click listener.
 */
public class RegistrationScreeen extends ActionBarActivity implements OnClickListener {
	protected static final String				TAG								= RegistrationScreeen.class
																						.getSimpleName();

	/**
	 * Passed as the class_name extra to PinActivity after a successful login; PrepareDataTask gets
	 * the same text as a literal.
	 */
	public static final String					CLASS_NAME_VALUE_RED_LOGIN		= "LoginScreen";

	/**
	 * Same text as the literal given to PrepareDataTask after a successful registration, so
	 * PinActivity sees it as class_name.
	 */
	public static final String					CLASS_NAME_VALUE_RED_REGISTARTION	= "RegistartionScreen";

	/**
	 * Sent as class_name when onCreate finds a stored PIN and skips straight to PinActivity.
	 */
	public static final String					CLASS_NAME_VALUE_RED_HOMESCREEN	= "HomeScreen";

	/**
	 * An incoming class_name with this value, compared ignoring case, makes onCreate show the
	 * login form.
	 */
	public static final String					CLASS_NAME_VALUE_RED_PINACTIVIIY	= "PinActivity";

	/**
	 * An incoming class_name with this value is handled the same way as the PinActivity one: the
	 * login form is shown.
	 */
	public static final String					CLASS_NAME_VALUE_RED_PURCHASEEXPIRE	= "PurchaseExpire";

	/**
	 * Key under which the push registration id is cached in the preferences file from
	 * getGCMPreferences.
	 */
	public static final String					PROPERTY_REG_ID					= "registration_id";

	/**
	 * Key that stores the versionCode in force when the id was cached; getRegistrationId discards
	 * the id if it differs from the current one.
	 */
	private static final String					PROPERTY_APP_VERSION			= "appVersion";

	/**
	 * Request code handed to the Play Services error dialog so its result can be matched to this
	 * request.
	 */
	private static final int					PLAY_SERVICES_RESOLUTION_REQUEST	= 9000;

	/**
	 * Sender id passed to gcm.register in registerInBackground.
	 */
	static final String							SENDER_ID						= "YOUR_GCM_SENDER_ID";

	/**
	 * Created in onCreate when Play Services is available, and created lazily inside
	 * registerInBackground if still null.
	 */
	GoogleCloudMessaging						gcm;

	private Context								mContext;

	/**
	 * Written by the reset-request callbacks on the worker thread and read by
	 * AsyncForgotPassword.onPostExecute to pick the message.
	 */
	private boolean								mPasswordForgotSuccess			= false;

	/**
	 * Holds the class_name extra from the launching intent; null when there were no extras or
	 * state was restored.
	 */
	private String								mBackActivity;

	private EditText							mEdtEmail, mEdtFirstName, mEdtLastName, mEdtPwd1, mEdtPwd2, mEdtTitle,
			mEdtPosition, mEdtLoginEmailId, mEdtLoginPassword;

	private ImageView							mBtnLoginSignIn;

	private ImageView							mBtnDonthaveAcc, mBtnReg, mBtnForgot, mBtnLogin;

	private LinearLayout						mLLConatinerInfoLogin, mLLConatinerInfoReg, mLLConatinerBtnLogin,
			mLLConatinerBtnRegistartion, mLLConatinerBtnDonthaveAcc, mLLConatinerBtnSignIn, mLLConatinerBtnForgot;

	/**
	 * Credential store with email, password, user id, PIN and the email-verified flag; a non-empty
	 * PIN lets onCreate skip to PinActivity.
	 */
	private AppCredentialPreferences			mPin;
	/**
	 * Push registration id; holds "" when nothing valid is cached, never null after onCreate, and
	 * is sent with login and updatePushId.
	 */
	String										regid;

	/**
	 * Filled by AsyncOAuthToken before either request is built; getOAuthToken leaves it as "" when
	 * there is no Google account or the token fetch fails.
	 */
	private String								mOauthToken;

	/**
	 * Maps a registration status code to the alert text shown when registration does not succeed;
	 * built in getViewById.
	 */
	private HashMap<String, String>				mResponseKeyMap;

	/**
	 * Profile store (names, title, position, ids, rights, password) written after a successful
	 * login or registration.
	 */
	private AppSharedUserPreferences			mUser;

	/**
	 * Captured by inputLoginValidaton from the login field, untrimmed.
	 */
	private String								mEmailId;

	public static final String					KEY_POSITION					= "position";

	public static final String					KEY_TITLE						= "title";

	public static final String					KEY_TOKEN						= "token";

	public static final String					EXTRA_MESSAGE					= "message";

	private String								mPwd;

	/**
	 * Chooses the request AsyncOAuthToken sends once the token is ready; 0 matches neither case,
	 * so nothing is sent.
	 */
	private int									REQUEST_TYPE					= 0;

	private final int							REQUEST_LOGIN					= 1;

	private final int							REQUEST_REG						= 2;

	/**
	 * Login status that marks bad credentials; any other statusCode value in a parsed login
	 * response is handled as success.
	 */
	private static final String					KEY_RESPONSE_FAIL				= "401";

	private static final String					RESPONSE_SUCCESS				= "200";

	private static final String					RESPONSE_IMPROPER_DATA			= "400";

	private static final String					RESPONSE_IMPROPER_DATA_MSG		= "Improper data format";

	private static final String					RESPONSE_EMAIL_EXISTS			= "409";

	private static final String					RESPONSE_EMAIL_EXISTS_MSG		= "Email already exist";

	private static final String					RESPONSE_EMAIL_ALREADY_ASSOCIATE		= "403";

	private static final String					RESPONSE_EMAIL_ALREADY_ASSOCIATE_MSG	= "This device has already done registration with other email account.";

	/**
	 * Shares the code 401 with KEY_RESPONSE_FAIL; the registration message map uses it for the
	 * storage error text.
	 */
	private static final String					RESPONSE_UNABLE_TO_STORE		= "401";

	private static final String					RESPONSE_UNABLE_TO_STORE_MSG	= "Unable to store in database";

	/**
	 * Progress dialog shared by the request handlers and PrepareDataTask; each shows a new one
	 * only if this is null or hidden, so one dialog covers the whole chain.
	 */
	ProgressDialog								pd;

	/**
	 * Paths are relative and are passed to WebService, which turns them into full requests.
	 */
	private static final String					URL_REG							= "users/registerUser";

	private static final String					URL_PUSHID_UPDATE				= "users/updatePushId";

	private static final String					PARAM_GCM_REG					= "pushId";

	private static final String					PARAM_DEVICE_TYPE				= "loginDeviceType";

	private static final String					PARAM_OAUTH_TOKEN				= "token";

	private static final String					PARAM_EMAIL						= "email";

	private static final String					URL_LOGIN						= "users/login";

	/**
	 * Field names read from the login JSON response.
	 */
	private static final String					KEY_STATUS						= "statusCode";

	private static final String					KEY_USERID						= "userId";

	private static final String					KEY_FNAME						= "fname";

	private static final String					KEY_LNAME						= "lname";

	private static final String					KEY_EMAIL						= "email";

	private static final String					PARAM_PWD						= "pass";

	/**
	 * Extra message that getViewById shows only for one value of the fromshare extra.
	 */
	private TextView							signUpMsgTv;

	/**
	 * Sets up the push id, binds views and stores, then decides what to show. A retained state
	 * restores the form and dialog. Otherwise the extras route to the login form or, when a PIN is
	 * stored, hand off to PinActivity and finish.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A boolean resource decides whether the screen is locked to portrait.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		getSupportActionBar().hide();
		
		setContentView(R.layout.pms_a_registration);

		mContext = this;
		// Check device for Play Services APK. If check succeeds, proceed with
		// GCM registration.
		if (checkPlayServices()) {
			gcm = GoogleCloudMessaging.getInstance(this);
			regid = getRegistrationId(mContext);
			// regid is safe to dereference here because getRegistrationId returns either the
			// cached id or "".
			Log.d(TAG, "regId : " + regid.toString());
			// An empty id means none is cached or the app version changed, so a new one is
			// requested in the background.
			if (regid.isEmpty()) {
				registerInBackground();
			}
		} else {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
		// Must run before any showLoginUI or showRegUI call below, because those methods use the
		// containers it binds.
		getViewById();
		mPin = new AppCredentialPreferences(this);

		mUser = new AppSharedUserPreferences(this);

		Bundle extras = getIntent().getExtras();
		mBackActivity = null;
		// Non-null only after a configuration change; it brings back the visible form and the
		// shared progress dialog.
		state = (RegistrationState) getLastCustomNonConfigurationInstance();
		if (state != null) {
			showLoginUI(state.isLoginShowing());
			showRegUI(state.isRegShowing());
			pd = state.getPd();
		} else {
			// Routing by extras only matters on a first start; getViewById has already shown the
			// login form as the default.
			if (extras != null) {
				mBackActivity = extras.getString("class_name");
				// No class_name: FromActivity 0 shows login; any other FromActivity with a stored
				// PIN opens PinActivity for the home screen and closes this screen.
				if (TextUtils.isEmpty(mBackActivity)) {
					if (getIntent().getIntExtra("FromActivity", 0) == 0) {
						showRegUI(false);
						showLoginUI(true);
					} else {
						if (!TextUtils.isEmpty(mPin.getPin())) {
							Bundle data = new Bundle();
							data.putString("class_name", CLASS_NAME_VALUE_RED_HOMESCREEN);
							Intent intent = new Intent(this, PinActivity.class);
							intent.putExtras(data);
							// Forwards the caller's FromActivity value so PinActivity sees the
							// same origin.
							intent.putExtra("FromActivity", getIntent().getIntExtra("FromActivity", 0));
							startActivity(intent);
							finish();
						}
					}
				} else if (mBackActivity.equalsIgnoreCase(CLASS_NAME_VALUE_RED_PINACTIVIIY)) {
					showLoginUI(true);
					showRegUI(false);
				} else if (mBackActivity.equalsIgnoreCase(CLASS_NAME_VALUE_RED_PURCHASEEXPIRE)) {
					showLoginUI(true);
					showRegUI(false);
				}
			} else {
				// With no extras at all, a stored PIN alone is enough to skip this screen.
				if (!TextUtils.isEmpty(mPin.getPin())) {
					Bundle data = new Bundle();
					data.putString("class_name", CLASS_NAME_VALUE_RED_HOMESCREEN);
					Intent intent = new Intent(this, PinActivity.class);
					intent.putExtra("FromActivity", getIntent().getIntExtra("FromActivity", 0));
					intent.putExtras(data);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	/**
	 * Returns true without inflating anything, so the menu stays empty.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			return true;
	}

	/**
	 * Binds every view, pre-fills the login email from the remembered address, shows the login
	 * form by default, attaches listeners and builds the status-to-message map.
	 */
	private void getViewById() {
		mBtnLogin = (ImageView) findViewById(R.id.pms_a_registration_btn_login);
		mBtnReg = (ImageView) findViewById(R.id.pms_a_registration_btn_registration);
		mBtnForgot = (ImageView) findViewById(R.id.btn_forgotpwd);
		mBtnDonthaveAcc = (ImageView) findViewById(R.id.btn_donthaveaccount);
		mEdtEmail = (EditText) findViewById(R.id.pms_a_registration_edt_email);
		mEdtFirstName = (EditText) findViewById(R.id.pms_a_registration_edt_FirstName);
		mEdtLastName = (EditText) findViewById(R.id.pms_a_registration_edt_LastName);
		mEdtPwd1 = (EditText) findViewById(R.id.pms_a_registration_edt_pwd1);
		mEdtPwd2 = (EditText) findViewById(R.id.pms_a_registration_edt_pwd2);
		mEdtTitle = (EditText) findViewById(R.id.pms_a_registration_edt_Title);
		mEdtPosition = (EditText) findViewById(R.id.pms_a_registration_edt_postion);
		mEdtLoginEmailId = (EditText) findViewById(R.id.pms_a_ls_edt_EmailId);
		mEdtLoginEmailId.setText(new AppSharedUserPreferences(mContext).getRememberedMail());
		mEdtLoginPassword = (EditText) findViewById(R.id.pms_a_ls_edt_Password);
		mBtnLoginSignIn = (ImageView) findViewById(R.id.pms_a_ls_btn_SIgnIn);
		mLLConatinerInfoLogin = (LinearLayout) findViewById(R.id.ll_information_login);
		mLLConatinerInfoReg = (LinearLayout) findViewById(R.id.ll_information_reg);
		mLLConatinerBtnRegistartion = (LinearLayout) findViewById(R.id.ll_button_Registration);
		mLLConatinerBtnLogin = (LinearLayout) findViewById(R.id.ll_btn_login);
		mLLConatinerBtnSignIn = (LinearLayout) findViewById(R.id.ll_button_sifgnIN);
		mLLConatinerBtnForgot = (LinearLayout) findViewById(R.id.ll_button_forgot);
		mLLConatinerBtnDonthaveAcc = (LinearLayout) findViewById(R.id.ll_button_donthaveaccount);
		signUpMsgTv = (TextView) findViewById(R.id.signUpMsg);
		
		// The sign-up message is shown only when the launching intent carries fromshare equal to
		// 11; -1 is the default when the extra is absent.
		if(getIntent().getIntExtra("fromshare", -1) == 11){
			signUpMsgTv.setVisibility(View.VISIBLE);
		}
		showRegUI(false);
		showLoginUI(true);
		regListener();
		// Keys are status strings from the registration response; a status with no entry gives a
		// null message to the alert in validationNetworkReg.
		mResponseKeyMap = new HashMap<String, String>();
		mResponseKeyMap.put(RESPONSE_EMAIL_EXISTS, RESPONSE_EMAIL_EXISTS_MSG);
		mResponseKeyMap.put(RESPONSE_IMPROPER_DATA, RESPONSE_IMPROPER_DATA_MSG);
		// a success status that is not recognised as success is reported as improper data
		mResponseKeyMap.put(RESPONSE_SUCCESS, RESPONSE_IMPROPER_DATA_MSG);
		// This 401 entry is the only mapping for that code, so every registration response with
		// status 401 shows the storage error text.
		mResponseKeyMap.put(RESPONSE_UNABLE_TO_STORE, RESPONSE_UNABLE_TO_STORE_MSG);
		mResponseKeyMap.put(RESPONSE_EMAIL_ALREADY_ASSOCIATE, RESPONSE_EMAIL_ALREADY_ASSOCIATE_MSG);
	}

	/**
	 * Replaced in onCreate by the retained instance, which is null on a first start, and rebuilt
	 * in onRetainCustomNonConfigurationInstance.
	 */
	RegistrationState	state			= new RegistrationState();

	/**
	 * Kept in step by showLoginUI and showRegUI so the form can be restored after a configuration
	 * change.
	 */
	boolean				isLoginShowing	= false;

	boolean				isRegShowing	= false;

	/**
	 * Copied into RegistrationState together with the two form flags.
	 */
	boolean				isDialogShowing	= false;

	/**
	 * Shows or hides the four login containers and records the choice; callers pair it with
	 * showRegUI(!isShow) so only one form is visible.
	 */
	private void showLoginUI(boolean isShow) {
		this.isLoginShowing = isShow;
		if (isShow) {
			mLLConatinerInfoLogin.setVisibility(View.VISIBLE);
			mLLConatinerBtnForgot.setVisibility(View.VISIBLE);
			mLLConatinerBtnSignIn.setVisibility(View.VISIBLE);
			mLLConatinerBtnDonthaveAcc.setVisibility(View.VISIBLE);
		} else {
			mLLConatinerInfoLogin.setVisibility(View.GONE);
			mLLConatinerBtnForgot.setVisibility(View.GONE);
			mLLConatinerBtnSignIn.setVisibility(View.GONE);
			mLLConatinerBtnDonthaveAcc.setVisibility(View.GONE);
		}

	}

	/**
	 * Same pattern for the three registration containers, keeping isRegShowing in step for state
	 * retention.
	 */
	private void showRegUI(boolean isShow) {
		this.isRegShowing = isShow;
		if (isShow) {
			mLLConatinerInfoReg.setVisibility(View.VISIBLE);
			mLLConatinerBtnRegistartion.setVisibility(View.VISIBLE);
			mLLConatinerBtnLogin.setVisibility(View.VISIBLE);
		} else {
			mLLConatinerInfoReg.setVisibility(View.GONE);
			mLLConatinerBtnRegistartion.setVisibility(View.GONE);
			mLLConatinerBtnLogin.setVisibility(View.GONE);
		}
	}

	/**
	 * Routes all buttons to onClick and makes Enter submit: Enter on the login password starts
	 * login, and Enter on the confirm-password field starts registration.
	 */
	private void regListener() {
		mBtnLogin.setOnClickListener(this);
		mBtnReg.setOnClickListener(this);
		mBtnForgot.setOnClickListener(this);
		mBtnDonthaveAcc.setOnClickListener(this);

		mBtnLoginSignIn.setOnClickListener(this);

		mEdtLoginPassword.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on key-up, so one Enter press submits once; returning true consumes
				// the event, and other keys return false so normal typing still works.
				if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_UP)) {
					doLogin();
				} else {
					return false;
				}
				return true;
			}
		});
		mEdtPwd2.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_UP)) {
					doRegistration();
				} else {
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Checks the sign-up fields in order (title, first, last, position, email, password, confirm,
	 * match) and stops at the first failure, setting an error on that field and clearing it on the
	 * field checked just before. Example: title and first name filled, last name blank gives the
	 * first name's error cleared, the last name flagged, and false returned.
	 */
	private boolean validateInput() {
		boolean valid = false;
		// Email is matched untrimmed, so leading or trailing spaces fail the pattern.
		boolean emailMatcher = Patterns.EMAIL_ADDRESS.matcher(mEdtEmail.getText().toString()).matches();
		if (TextUtils.isEmpty(mEdtTitle.getText().toString().trim())) {
			mEdtTitle.setError(getString(R.string.err_Title));
		} else if (TextUtils.isEmpty(mEdtFirstName.getText().toString().trim())) {
			mEdtTitle.setError(null);
			mEdtFirstName.setError(getString(R.string.err_FirstName));
		} else if (TextUtils.isEmpty(mEdtLastName.getText().toString().trim())) {
			mEdtFirstName.setError(null);
			mEdtLastName.setError(getString(R.string.err_LastName));
		} else if (TextUtils.isEmpty(mEdtPosition.getText().toString().trim())) {
			mEdtLastName.setError(null);
			mEdtPosition.setError(getString(R.string.err_Position));
		} else if (!emailMatcher) {
			mEdtLastName.setError(null);
			mEdtEmail.setError(getString(R.string.err_Email));
		} else if (TextUtils.isEmpty(mEdtPwd1.getText().toString().trim())) {
			mEdtEmail.setError(null);
			mEdtPwd1.setError(getString(R.string.err_Pwd));
		} else if (TextUtils.isEmpty(mEdtPwd2.getText().toString().trim())) {
			mEdtPwd1.setError(null);
			mEdtPwd2.setError(getString(R.string.err_Pwd));
		} else if (!mEdtPwd1.getText().toString().equals(mEdtPwd2.getText().toString())) {
			mEdtPwd1.setError(null);
			mEdtPwd2.setError(getString(R.string.err_Pwd_not_match));
		} else
			valid = true;
		return valid;
	}

	/**
	 * Two buttons switch forms locally; sign-in, register and forgot-password start network work.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pms_a_ls_btn_SIgnIn:
				doLogin();
				break;
			case R.id.pms_a_registration_btn_registration:
				doRegistration();
				break;
			case R.id.pms_a_registration_btn_login:
				showLoginUI(true);
				showRegUI(false);
				break;
			case R.id.btn_forgotpwd:
				callForgotPassword();
				break;
			case R.id.btn_donthaveaccount:
				showRegUI(true);
				showLoginUI(false);
				break;
		}
	}
	
	/**
	 * After local checks and a connection check it starts the purchase pull, applies the
	 * forgot-PIN email check, then starts the token-then-login chain.
	 */
	private void doLogin() {
		if (inputLoginValidaton()) {
			if (Helper.isNetworkAvailable(RegistrationScreeen.this)) {
				// fetch emr and toolkit purchase details
				fetchPurchaseDetails(true, true);
				if (Helper.isForgotPin()) {
					// In forgot-PIN mode the typed email must equal the stored credential email
					// exactly, case included; otherwise login stops with an alert, although the
					// purchase pull has already been started.
					if (!mPin.getEmailId().equals(mEdtLoginEmailId.getText().toString())) {
						Helper.alertDialogCancelButton("email not matched", RegistrationScreeen.this);
						return;
					}
					Helper.setEmailAccepted(true);
				}

				validationNetworkLoginAsyn();

			} else {
				Helper.alertDialogCancelButton("Error in Connection", RegistrationScreeen.this);
			}
		}
	}


	/**
	 * Same chain as doLogin but uses the sign-up validation and ends in validationNetworkReg.
	 */
	private void doRegistration() {
		if (validateInput()) {
			if (Helper.isNetworkAvailable(RegistrationScreeen.this)) {
				// fetch emr and toolkit purchase details
				fetchPurchaseDetails(true, true);

				validationNetworkRegAsyn();

			} else {
				Helper.alertDialogCancelButton(getResources().getString(R.string.msg_error_connection),
						RegistrationScreeen.this);
			}
		}
	}

	/**
	 * The class_name tells PinActivity which flow finished; finish removes this screen so Back
	 * does not return to it.
	 */
	private void launchPinActivity(String redirectionfrom) {
		Bundle data = new Bundle();
		data.putString("class_name", redirectionfrom);
		Intent intent = new Intent(RegistrationScreeen.this, PinActivity.class);
		intent.putExtras(data);
		intent.putExtra("FromActivity", getIntent().getIntExtra("FromActivity", 0));
		startActivity(intent);
		finish();
	}

	/**
	 * REQUEST_TYPE must be set before execute because AsyncOAuthToken.onPostExecute reads it to
	 * choose the request; the non-cancelable dialog stays up across the token fetch.
	 */
	private void validationNetworkRegAsyn() {
		pd = Helper.getProgressDialog(RegistrationScreeen.this);
		pd.show();
		pd.setCancelable(false);
		REQUEST_TYPE = REQUEST_REG;
		AsyncOAuthToken async = new AsyncOAuthToken();
		async.execute();
	}

	private void validationNetworkLoginAsyn() {
		pd = Helper.getProgressDialog(RegistrationScreeen.this);
		pd.show();
		pd.setCancelable(false);
		REQUEST_TYPE = REQUEST_LOGIN;
		AsyncOAuthToken async = new AsyncOAuthToken();
		async.execute();
	}

	/**
	 * Builds the registration body as a Gson-serialised PurchaseRegitsrationREQ around a nested
	 * PurchaseRegistration (device id and product type null, platform 0) and posts it as a single
	 * form field named json.
	 */
	private void validationNetworkReg(final Registration user) {
		PurchaseRegitsrationREQ purchaseREQ = new PurchaseRegitsrationREQ();
		PurchaseRegitsrationREQ.PurchaseRegistration purchaseRegistration = purchaseREQ.new PurchaseRegistration();
		purchaseREQ.setRegister(purchaseRegistration);
		purchaseRegistration.setDeviceId(null);
		purchaseRegistration.setEmail(user.getEmail());
		purchaseRegistration.setFname(user.getFirstName());
		purchaseRegistration.setLname(user.getLastName());
		purchaseRegistration.setTitle(user.getTitle());

		purchaseRegistration.setOauthToken(mOauthToken);

		purchaseRegistration.setPass(user.getPassword());
		purchaseRegistration.setPlatform(0);
		purchaseRegistration.setPosition(user.getPosition());
		purchaseRegistration.setProductType(null);
		Gson gson = new Gson();
		String json = gson.toJson(purchaseREQ);
		CaddyLog.d(TAG, "REG json prepared for : " + user.getEmail(), true);
		RequestParams requestParams = new RequestParams();
		requestParams.add("json", json);
		WebService.postAsynchronous(URL_REG, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (pd == null || !pd.isShowing()) {
					pd = Helper.getProgressDialog(RegistrationScreeen.this);
					pd.show();
					pd.setCancelable(false);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				pd.dismiss();
				Gson gson = new Gson();
				PurchaseRegistraionRESP fromJson = gson.fromJson(response.toString(), PurchaseRegistraionRESP.class);
				String status = fromJson.getStatus();
				if (status.equalsIgnoreCase(PurchaseRegistraionRESP.STATUS_SUCCESS)) {
					pd.dismiss();
					// Both stores are written before updatePushId runs, so the push-id update
					// sends the newly registered email and password.
					mUser.setEmailName(user.getEmail());
					mUser.setLastName(user.getLastName());
					mUser.setPasswrd(user.getPassword());
					mUser.setFirstName(user.getFirstName());
					mUser.setTitle(user.getTitle());
					mUser.setPosition(user.getPosition());
					mUser.setUserId(fromJson.getUser_id());

					mPin.setEmailId(user.getEmail());
					mPin.setPasswrd(user.getPassword());
					mPin.setUserId(fromJson.getUser_id());
					AppCredentialPreferences appCredentialPreferences = new AppCredentialPreferences(mContext);

					// Only a flag of exactly 1 counts as verified; 0 or any other number stores
					// false.
					if (fromJson.getEmailVerifiedFlag() == 1)
						appCredentialPreferences.setEmailVerified(true);
					else
						appCredentialPreferences.setEmailVerified(false);

					// updatePushId posts synchronously, so it runs off the main thread.
					AsyncTask.execute(new Runnable() {
						@Override
						public void run() {
							updatePushId();
						}
					});

					// Start here to go to Pin Activity.
					new PrepareDataTask("RegistartionScreen").execute();

					Tracker tracker = ((CocoaApplication) getApplication())
							.getTracker(CocoaApplication.TrackerName.APP_TRACKER);
					tracker.setScreenName(getString(R.string.action_register));
					tracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.category_emr))
							.setAction(getString(R.string.action_register)).build());

					// Returning here skips the error alert below.
					return;
				}

				// else display the message
				pd.dismiss();
				Helper.alertDialogCancelButton(mResponseKeyMap.get(status), RegistrationScreeen.this);
				return;
			}

			// Each failure overload closes the dialog and shows the same generic server-error
			// alert.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				pd.dismiss();
				Helper.alertDialogCancelButton("Server error. Please try again later. Sorry for the inconvenience",
						RegistrationScreeen.this);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				pd.dismiss();
				Helper.alertDialogCancelButton("Server error. Please try again later. Sorry for the inconvenience",
						RegistrationScreeen.this);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				pd.dismiss();
				Helper.alertDialogCancelButton("Server error. Please try again later. Sorry for the inconvenience",
						RegistrationScreeen.this);
			}

		});

	}

	/**
	 * Saves the raw email and password into fields, then rejects an empty or badly formed email
	 * first and an empty password second; the password is not trimmed or checked any further.
	 */
	private boolean inputLoginValidaton() {
		boolean valid = false;
		mEmailId = mEdtLoginEmailId.getText().toString();
		mPwd = mEdtLoginPassword.getText().toString();
		boolean matches = Patterns.EMAIL_ADDRESS.matcher(mEmailId).matches();
		if (TextUtils.isEmpty(mEmailId) || !matches) {
			mEdtLoginEmailId.setError("add valid Email Id");
		} else if (TextUtils.isEmpty(mPwd)) {
			mEdtLoginPassword.setError("add password");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * Posts the login as form fields (email, pass, token, pushId, device type "0"); regid may be
	 * "" if no push id has been obtained yet.
	 */
	private void validationNewtworkLogin(final String emailId, final String pwd) {
		RequestParams requestParams = new RequestParams();
		requestParams.add(PARAM_EMAIL, emailId);
		requestParams.add(PARAM_PWD, pwd);
		requestParams.add(PARAM_OAUTH_TOKEN, mOauthToken);
		requestParams.add(PARAM_GCM_REG, regid);
		requestParams.add(PARAM_DEVICE_TYPE, "0");
		Log.d(TAG, "login request for " + emailId);
		WebService.postAsynchronous(URL_LOGIN, requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				// Keeps the dialog from validationNetworkLoginAsyn visible rather than stacking a
				// second one.
				if (pd == null || !pd.isShowing()) {
					pd = Helper.getProgressDialog(RegistrationScreeen.this);
					pd.show();
					pd.setCancelable(false);
				}
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Any status except "401" goes down the success path.
				pd.dismiss();
				String status;
				try {
					status = response.getString(KEY_STATUS);
					CaddyLog.d(TAG, "status login:" + status, true);
					if (!status.equalsIgnoreCase(KEY_RESPONSE_FAIL)) {
						// first check if different login then truncate all tables of local DB

						if (!TextUtils.isEmpty(mPin.getEmailId())
								&& (!mPin.getEmailId().equalsIgnoreCase(response.getString("email")))) {
							Log.d(TAG, "truncate all table. ");
							truncateAllTables();
						}

						// save userid, email , pwd, firstname lastname and exit
						// the registration screen
						CaddyLog.d(TAG, "response:" + response, true);
						// Each getX throws JSONException when its key is missing; the catch below
						// then shows the server error, and values saved before the missing key
						// stay stored.
						mUser.setEmailName(response.getString(KEY_EMAIL));
						mUser.setLastName(response.getString(KEY_LNAME));
						mUser.setPasswrd(pwd);
						mUser.setUserId(response.getLong(KEY_USERID));
						mUser.setFirstName(response.getString(KEY_FNAME));
						mUser.setTitle(response.getString(KEY_TITLE));
						mUser.setPosition(response.getString(KEY_POSITION));
						mUser.setOrganizationId(response.getInt("organizationId"));
						mUser.setTeamId(response.getLong("teamId"));
						mUser.setRole(response.getInt("role"));
						// Rights arrive as nested objects with add, edit, delete and view
						// integers, and are copied one by one.
						JSONObject jsonObject = response.getJSONObject("patientRights");
						mUser.setAddPatientRights(jsonObject.getInt("add"));
						mUser.setEditPatientRights(jsonObject
								.getInt("edit"));
						mUser.setDeletePatientRights(jsonObject
								.getInt("delete"));
						mUser.setViewPatientRights(jsonObject
								.getInt("view"));

						jsonObject = response.getJSONObject("patientOperationsRights");
						mUser.setAddPatientOperationsRights(jsonObject
								.getInt("add"));
						mUser.setEditPatientOperationsRights(jsonObject
								.getInt("edit"));
						mUser.setDeletePatientOperationsRights(jsonObject
								.getInt("delete"));
						mUser.setViewPatientOperationsRights(jsonObject
								.getInt("view"));
						// save location
						Location location = new Location("POINT_LOCATION");
						// The server's coordinates are wrapped in a Location only so
						// LocationHelper can store them.
						location.setLatitude(response.getDouble("latitude"));
						location.setLongitude(response.getDouble("longitude"));
						LocationHelper.saveLocationInPreferences(mContext, location);

						// The credential store keeps the email as typed, not the one returned by
						// the server.
						mPin.setEmailId(emailId);
						mPin.setPasswrd(pwd);
						mPin.setUserId(response.getLong(KEY_USERID));
						AppCredentialPreferences appCredentialPreferences = new AppCredentialPreferences(mContext);

						// Only a verified email triggers the background token fetch in
						// AsynFetchToken.
						if (response.getInt("emailVerifiedFlag") == 1 ) {
							appCredentialPreferences.setEmailVerified(true);
							new AsynFetchToken().execute();
						} else
							appCredentialPreferences.setEmailVerified(false);

						// Sync and purchase pull are started before PrepareDataTask, which
						// finishes the screen.
						Helper.performSyncOperation(mContext);

						startPurchaseFetch();

						Tracker tracker = ((CocoaApplication) getApplication())
								.getTracker(CocoaApplication.TrackerName.APP_TRACKER);
						tracker.setScreenName(getString(R.string.action_login));
						tracker.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.category_emr))
								.setAction(getString(R.string.action_login)).build());

						// Now we wil start prepareData here and finish the Registration Screen.
						new PrepareDataTask("LoginScreen").execute();

						return;
					} else {
						Helper.alertDialogCancelButton("Invalid username or password", RegistrationScreeen.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, e.getLocalizedMessage());
					Helper.alertDialogCancelButton("Server error. Please try again later. Sorry for the inconvenience",
							RegistrationScreeen.this);
				}

			}

			@Override
			public void onRetry(int retryNo) {
				// Called when request is retried
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				pd.dismiss();
				Helper.alertDialogCancelButton("Server error. Please try again later. Sorry for the inconvenience",
						RegistrationScreeen.this);
				Log.d(TAG, " onFailure  statusCode " + statusCode + " responseString  : " + responseString);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				Log.d(TAG, "onFailure 1");
				pd.dismiss();
				Helper.alertDialogCancelButton("Server error. Please try again later. Sorry for the inconvenience",
						RegistrationScreeen.this);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.d(TAG, "onFailure 2" + throwable.toString());
				pd.dismiss();
				Helper.alertDialogCancelButton("Server error. Please try again later. Sorry for the inconvenience",
						RegistrationScreeen.this);
			}
		});
	}

	/**
	 * Uses the stored credential email if there is one; otherwise getEmail asks for it. The
	 * address is appended to the reset path as it is.
	 */
	private void callForgotPassword() {
		AppCredentialPreferences appCredentialPreferences = new AppCredentialPreferences(this);
		String emailId = appCredentialPreferences.getEmailId();
		if (Helper.isNetworkAvailable(getApplicationContext())) {
			if (!TextUtils.isEmpty(emailId)) {
				new AsyncForgotPassword().execute("users/reset/" + emailId);
			} else {
				getEmail();
			}
		} else {
			Helper.alertDialogCancelButton(getResources().getString(R.string.msg_error_connection),
					RegistrationScreeen.this);
		}
	}

	/**
	 * Reuses the notes dialog layout as an email prompt; Send closes it only when the text matches
	 * the email pattern, otherwise an error is shown on the field.
	 */
	void getEmail() {
		AlertDialog.Builder emailAddress = new AlertDialog.Builder(this);
		emailAddress.setTitle("email address");
		LayoutInflater factory = LayoutInflater.from(this);
		View inflate = factory.inflate(R.layout.pms_dialog_notesdialogfragment, null);
		emailAddress.setView(inflate);
		final EditText edtEmail = (EditText) inflate.findViewById(R.id.d_ndf_edt_addNotes);
		Button btnCancle = (Button) inflate.findViewById(R.id.d_ndf_btn_cancel);
		Button btnSendEmail = (Button) inflate.findViewById(R.id.d_ndf_btn_addNotes);
		btnSendEmail.setText("Send");
		edtEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		edtEmail.setMaxLines(1);
		final AlertDialog dialog = emailAddress.create();

		dialog.show();
		btnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnSendEmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean emailMatcher = Patterns.EMAIL_ADDRESS.matcher(edtEmail.getText().toString()).matches();
				if (emailMatcher && !TextUtils.isEmpty(edtEmail.getText().toString())) {
					dialog.dismiss();
					if (Helper.isNetworkAvailable(getApplicationContext())) {
						new AsyncForgotPassword().execute("users/reset/" + edtEmail.getText().toString());
					} else {
						Helper.alertDialogCancelButton(getResources().getString(R.string.msg_error_connection),
								RegistrationScreeen.this);
					}
				} else {
					edtEmail.setError("valid email pleaze");
				}
			}
		});
	}

	/**
	 * Each flag adds its own sync extra, and the service starts only if at least one flag is true;
	 * both callers pass true for both.
	 */
	private void fetchPurchaseDetails(boolean fetchEmrStatus, boolean fetchToolkitStatus) {
		Intent intent = new Intent(this, EmrService.class);
		intent.setAction("com.tacktile.testing.inappbill.ACTION_PURCHASE_PULL");
		if(fetchEmrStatus)
			intent.putExtra("sync_emr_status", true);
		if(fetchToolkitStatus)
			intent.putExtra("sync_toolkit_status", true);
		if(fetchEmrStatus||fetchToolkitStatus)
			startService(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Returns the name of the first Google-type account AccountManager reports, or null when there
	 * is none.
	 */
	private String getAccountNames() {
		AccountManager mAccountManager = AccountManager.get(this);
		Account[] accounts = mAccountManager.getAccountsByType("com.google");
		return accounts.length == 0 ? null : accounts[0].name;

	}

	/**
	 * Blocks while fetching an ID token for the server client id, so it runs only inside
	 * AsyncOAuthToken. Returns "" when no account exists or any of the caught exceptions occurs.
	 */
	private String getOAuthToken() {
		String accountName = getAccountNames();
		String SCOPE = "audience:server:client_id:"
				+ "YOUR_CLIENT_ID.apps.googleusercontent.com";
		String token = "";
		if (accountName == null) {
			return token;
		}
		try {
			// getTokenWithNotification posts a system notification for problems the user can fix,
			// and then throws the notified exception caught below.
			token = GoogleAuthUtil.getTokenWithNotification(this, accountName, SCOPE, null, "com.android.contacts",
					null);
		} catch (UserRecoverableNotifiedException userAuthEx) {
			Log.d(TAG, "UserRecoverableNotifiedException Exception: " + userAuthEx.getMessage());
			userAuthEx.printStackTrace();
		} catch (IOException transientEx) {
			// network or server error, the call is expected to succeed if you
			// try again later.
			Log.d(TAG, "IOException Exception: " + transientEx.getMessage());
			transientEx.printStackTrace();
		} catch (GoogleAuthException authEx) {
			// Failure. The call is not expected to ever succeed so it should
			// not be
			// retried.
			Log.d(TAG, "GoogleAuthException Exception: " + authEx.getMessage());
			authEx.printStackTrace();
		}
		return token;
	}

	/**
	 * Shows its own dialog, makes a blocking GET on the worker thread whose callbacks set
	 * mPasswordForgotSuccess, then reports the result on the main thread.
	 */
	class AsyncForgotPassword extends AsyncTask<String, String, String> {

		private ProgressDialog	progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = Helper.getProgressDialog(RegistrationScreeen.this);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(final String... params) {
			// params[0] is the relative reset path built by the caller with the email appended.
			final String url = params[0];
			WebService.getSynchronous(url, null, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Log.d(TAG, "statusCode  onSuccess" + statusCode);
					if (response != null) {
						try {
							int status = response.getInt("status");
							// Success is read from the body's status field, not from the HTTP
							// code; only 200 counts.
							if (status == 200)
								mPasswordForgotSuccess = true;
							else {
								mPasswordForgotSuccess = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					super.onSuccess(statusCode, headers, response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					mPasswordForgotSuccess = false;
					Log.d(TAG, "statusCode Throwable" + statusCode);
					super.onFailure(statusCode, headers, responseString, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
					mPasswordForgotSuccess = false;
					Log.d(TAG, "statusCode JSONArray" + statusCode);
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					mPasswordForgotSuccess = false;
					super.onFailure(statusCode, headers, throwable, errorResponse);
				}
			}, true);
			return null;
		};

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (mPasswordForgotSuccess)
				Helper.alertDialogCancelButton("password link sent on email", RegistrationScreeen.this);
			else
				Helper.alertDialogCancelButton("unable reset password", RegistrationScreeen.this);
			super.onPostExecute(result);
		};
	}

	/**
	 * Fetches the OAuth token on a worker thread, then back on the main thread reads the form
	 * fields as they are at that moment and sends the request chosen by REQUEST_TYPE.
	 */
	public class AsyncOAuthToken extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			mOauthToken = getOAuthToken();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			switch (REQUEST_TYPE) {
				case REQUEST_LOGIN:
					validationNewtworkLogin(mEdtLoginEmailId.getText().toString(), mEdtLoginPassword.getText()
							.toString());
					break;
				case REQUEST_REG:
					// Every registration field is trimmed here, the password included, so the
					// password sent can differ from the one validateInput compared.
					String email = mEdtEmail.getText().toString().trim();
					String firstname = mEdtFirstName.getText().toString().trim();
					String lastname = mEdtLastName.getText().toString().trim();
					String pwd = mEdtPwd1.getText().toString().trim();
					String title = mEdtTitle.getText().toString().trim();
					String position = mEdtPosition.getText().toString().trim();
					Registration registration = new Registration(firstname, lastname, email, pwd, position, title);
					validationNetworkReg(registration);
					break;
			}
		}
	}

	/**
	 * Runs Helper.fetchToken on a worker thread; the result is not used.
	 */
	class AsynFetchToken extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			Helper.fetchToken(getApplicationContext());
			return null;
		}
	}

	/**
	 * Same service action as fetchPurchaseDetails but with no sync extras.
	 */
	private void startPurchaseFetch() {
		Intent intent = new Intent(mContext, EmrService.class);
		intent.setAction("com.tacktile.testing.inappbill.ACTION_PURCHASE_PULL");
		startService(intent);
	}

	/**
	 * Asks EmrService to clear the local tables; used when a different account logs in.
	 */
	private void truncateAllTables() {
		Intent intent = new Intent(mContext, EmrService.class);
		intent.setAction("com.tacktile.testing.inappbill.TRUNCATE_TABLE");
		startService(intent);
	}

	/**
	 * Saves the visible form, the dialog flag and the current dialog so onCreate can restore them
	 * after a configuration change.
	 */
	@Override
	public RegistrationState onRetainCustomNonConfigurationInstance() {
		state = new RegistrationState();
		state.setLoginShowing(isLoginShowing);
		state.setRegShowing(isRegShowing);
		state.setDialogShowing(isDialogShowing);
		state.setPd(pd);

		return state;
	}

	@Override
	protected void onResume() {
		// Re-checks Play Services on every resume, so the error dialog, or finish on an
		// unsupported device, can happen after onCreate too.
		super.onResume();
		checkPlayServices();
	}

	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// Returns false for both a fixable and a fatal problem; onCreate then skips push setup,
		// and a fatal problem also finishes the activity.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(TAG, "This device is not supported.");
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns "" when no id is cached or the cached versionCode differs. Example: an id stored
	 * under versionCode 5 read by versionCode 6 gives "", and onCreate registers again.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * @return Application's SharedPreferences.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		// The preferences file is named after this class, so the push id is shared by every
		// instance of this screen.
		return getSharedPreferences(RegistrationScreeen.class.getSimpleName(), Context.MODE_PRIVATE);
	}

	/**
	 * Reads this package's versionCode; a missing package is turned into a RuntimeException.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously; it is only reached from registerInBackground's worker
		// thread.
		editor.commit();
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		if(InternetConnection.checkNetworkConnection(this)) {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String msg = "";
					try {
						if (gcm == null) {
							gcm = GoogleCloudMessaging.getInstance(mContext);
						}
						// gcm.register blocks, which is why the whole sequence runs in
						// doInBackground.
						regid = gcm.register(SENDER_ID);
						msg = "Device registered, registration ID=" + regid;

						// send the registration ID to the server
						updatePushId();

						// Persist the regID - no need to register again.
						storeRegistrationId(mContext, regid);
					} catch (IOException ex) {
						msg = "Error :" + ex.getMessage();
					}
					return msg;
				}

				@Override
				protected void onPostExecute(String result) {
					Log.d(TAG, "" + result);
				}
			}.execute(null, null, null);
		}
	}

	/**
	 * Sends the stored credentials together with regid to the push-id endpoint; does nothing when
	 * regid is empty. It posts synchronously, so callers run it off the main thread, and replies
	 * are only logged.
	 */
	private void updatePushId() {
		AppCredentialPreferences pref = new AppCredentialPreferences(mContext);
		String pwd = pref.getPasswrd();
		String emailId = pref.getEmailId();
		if (!TextUtils.isEmpty(regid)) {

			RequestParams requestParams = new RequestParams();
			requestParams.add(PARAM_EMAIL, emailId);
			requestParams.add(PARAM_PWD, pwd);
			requestParams.add(PARAM_GCM_REG, regid);
			requestParams.add(PARAM_DEVICE_TYPE, "0");

			WebService.postSynchronous(URL_PUSHID_UPDATE, requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					String status;
					try {
						status = response.getString("status");
						Log.d(TAG, "status:" + status + " message:" + response.getString("msg"));
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e(TAG, e.getLocalizedMessage());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.d(TAG, "onFailure 2" + throwable.toString());
				}

			}, true);
		}

	}

	// Prepare Data (executed in background)
	public void prepareData() {
		PatientCntrl patientCntrl = new PatientCntrl();
		Helper.deleteDummy(mContext);
		patientCntrl.prepareData(mContext);
		NotesNewCntrl notesNewCntrl = new NotesNewCntrl();
		notesNewCntrl.prepareData(mContext);
		DiagnosisCntrl diagnosisCntrl = new DiagnosisCntrl();
		diagnosisCntrl.prepareData(mContext);
		DosageCntrl dosageCntrl = new DosageCntrl();
		dosageCntrl.prepareData(mContext);
		PatientAdmissionDischCntrl admissionDischCntrl = new PatientAdmissionDischCntrl();
		admissionDischCntrl.prepareData(mContext);
		admissionDischCntrl.prepareDischarge(mContext);
		PrescriptionCntrl prescriptionCntrl = new PrescriptionCntrl();
		prescriptionCntrl.prepareData(mContext);
		TaskCntrl taskCntrl = new TaskCntrl();
		taskCntrl.prepareData(mContext);
		TaskCommentCntrl taskCommentCntrl = new TaskCommentCntrl();
		taskCommentCntrl.prepareData(mContext);
		AlertCommentCntrl alertCommentCntrl = new AlertCommentCntrl();
		alertCommentCntrl.prepareData(mContext);
		PatientImagesCntrl patientImagesCntrl = new PatientImagesCntrl();
		patientImagesCntrl.prepareData(mContext);
		UserImagesCntrl userImagesCntrl = new UserImagesCntrl();
		userImagesCntrl.prepareData(mContext);
	}

	/**
	 * Final step of both flows: it reuses or shows a dialog, runs prepareData off the main thread,
	 * then dismisses the dialog and opens PinActivity with fromMethod as class_name.
	 */
	class PrepareDataTask extends AsyncTask<Void, Void, Void> {

		String fromMethod = "";

		public PrepareDataTask(String fromMethod) {
			this.fromMethod = fromMethod;
		}

		@Override
		protected void onPreExecute() {
			if (pd == null || !pd.isShowing()) {
				pd = Helper.getProgressDialog(RegistrationScreeen.this);
				pd.setMessage("Initializing...");
				pd.show();
				pd.setCancelable(false);
			}
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			prepareData();
			return null;
		};

		@Override
		protected void onPostExecute(Void result) {
			// Sets pd to null after dismissing so a later request creates a fresh dialog.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
				pd = null;
			}

			// opens the pin screen and finishes this activity
			launchPinActivity(fromMethod);
			super.onPostExecute(result);
		}

	}

	@Override
	protected void onDestroy() {
		if(pd != null && pd.isShowing()){
			pd.dismiss();
			pd = null;
		}
		super.onDestroy();
	}
}
