/*
 * Runs a four-digit PIN keypad that either creates a PIN, typed twice and then saved, or checks
 * the entered PIN against the stored one, and then starts the sync service and opens the patient
 * list. onResume picks the mode from the intent's "class_name" extra and stores it in the static
 * REDIRECTION field. onClick collects digit presses into mPinArray until four are held, then hands
 * the joined string to the redirect method for that mode. The forgot button sends the user to
 * registration, and a receiver registered between onStart and onStop returns to the home screen on
 * a logout broadcast.
 */
package com.selterel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.service.EmrService;

import java.util.ArrayList;

public class PinActivity extends Activity implements View.OnClickListener {
	private static final String TAG = PinActivity.class.getSimpleName();
	/**
	 * Modes held in REDIRECTION: LOGIN and REGISTRATION create a PIN by double entry, and
	 * HOMESCREEN verifies the saved one.
	 */
	private static final int REDIRECT_LOGIN = 0;
	private static final int REDIRECT_REGISTRATION = 1;
	private static final int REDIRECT_HOMESCREEN = 2;
	private static final String KEY_REDIRECTION = "redirection";
	private static final String KEY_PIN = "pin";
	private Button mEdtBtn_0, mEdtBtn_1, mEdtBtn_2, mEdtBtn_3, mEdtBtn_4,
			mEdtBtn_5, mEdtBtn_6, mEdtBtn_7, mEdtBtn_8, mEdtBtn_9,
			mEdtBtn_Erase, mEdtBtn_Forgot;
	private Context mContext;
	/**
	 * Digits typed so far, in order; there are at most four, because digits are only added while
	 * the size is three or less.
	 */
	private ArrayList<Integer> mPinArray;
	/**
	 * Static, so the mode outlives this instance and is shared by every PinActivity; -1 matches no
	 * case, so four digits do nothing until onResume or a restore sets a mode.
	 */
	private static int REDIRECTION = -1;
	/**
	 * First entry of a new PIN; null means the next four digits are the first entry, otherwise
	 * they are the confirmation.
	 */
	private String mPinFirst;
	private String mBackActivity;
	private TextView mTXTtsugestion,mTxtPinPWd;
	private AppCredentialPreferences mPin;
	
	/**
	 * Prompts shown in mTXTtsugestion for each step; TITLE_ENTER gets " for " and the saved email
	 * appended.
	 */
	private String TITLE_CREATE="Please create a four digit pin",
			TITLE_RE_ENTER="Please re-enter your four digit pin",
			TITLE_ENTER="Please enter  your pin",
			TITLE_MISMACHED="Pin numbers do not match. Please re-enter four digit pin";

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getResources().getBoolean(R.bool.portrait_only)){
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	   }
		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pms_a_pinactivty);
		mContext = this;
		getViewById();
		regListener();
		// Store for the saved PIN and email; onResume, which runs after onCreate, reads it.
		mPin=new AppCredentialPreferences(this);
		
	}

	private void regListener() {
		mEdtBtn_0.setOnClickListener(this);
		mEdtBtn_1.setOnClickListener(this);
		mEdtBtn_2.setOnClickListener(this);
		mEdtBtn_3.setOnClickListener(this);
		mEdtBtn_4.setOnClickListener(this);
		mEdtBtn_5.setOnClickListener(this);
		mEdtBtn_6.setOnClickListener(this);
		mEdtBtn_7.setOnClickListener(this);
		mEdtBtn_8.setOnClickListener(this);
		mEdtBtn_9.setOnClickListener(this);
		mEdtBtn_Erase.setOnClickListener(this);
		mEdtBtn_Forgot.setOnClickListener(this);

	}

	private void getViewById() {
		mEdtBtn_0 = (Button)findViewById(R.id.pms_a_pinactivity_btn_0);
		mEdtBtn_1 = (Button)findViewById(R.id.pms_a_pinactivity_btn_1);
		mEdtBtn_2 = (Button)findViewById(R.id.pms_a_pinactivity_btn_2);
		mEdtBtn_3 = (Button) findViewById(R.id.pms_a_pinactivity_btn_3);
		mEdtBtn_4 = (Button)findViewById(R.id.pms_a_pinactivity_btn_4);
		mEdtBtn_5 = (Button)findViewById(R.id.pms_a_pinactivity_btn_5);
		mEdtBtn_6 = (Button) findViewById(R.id.pms_a_pinactivity_btn_6);
		mEdtBtn_7 = (Button) findViewById(R.id.pms_a_pinactivity_btn_7);
		mEdtBtn_8 = (Button) findViewById(R.id.pms_a_pinactivity_btn_8);
		mEdtBtn_9 = (Button)findViewById(R.id.pms_a_pinactivity_btn_9);
		mEdtBtn_Forgot = (Button)findViewById(R.id.pms_a_pinactivity_btn_forgot);
		mEdtBtn_Erase = (Button) findViewById(R.id.pms_a_pinactivity_btn_erase);
		
		mTXTtsugestion=(TextView)findViewById(R.id.text_suggestion);
		mTxtPinPWd=(TextView)findViewById(R.id.pms_a_pinactivity_tv_pwd);
	}

	@Override
	protected void onResume() {

		super.onResume();
		Bundle data = getIntent().getExtras();
		// Kept when already set, so digits restored by onRestoreInstanceState, which runs before
		// onResume, survive.
		if(mPinArray==null){
			mPinArray = new ArrayList<Integer>();
		}
		
		if (data != null) {
	
			mBackActivity = data.getString("class_name");
			Log.d(TAG, "class name :-" + mBackActivity);

			// Registration and login both start PIN creation; a name matching none of the three
			// leaves REDIRECTION at its previous static value.
			if (mBackActivity
					.equalsIgnoreCase("RegistartionScreen")) {

				REDIRECTION = REDIRECT_REGISTRATION;
				mTXTtsugestion.setText(TITLE_CREATE);
			} else if (mBackActivity
					.equalsIgnoreCase("LoginScreen")) {
				mTXTtsugestion.setText(TITLE_CREATE);
				REDIRECTION = REDIRECT_LOGIN;
			}else if (mBackActivity
					.equalsIgnoreCase("HomeScreen")) {
				Log.d(TAG, "REDIRECTIONe :-" + "REDIRECT_DIRECT");
				REDIRECTION = REDIRECT_HOMESCREEN;
				mTXTtsugestion.setText(TITLE_ENTER
						+" for "+mPin.getEmailId());
				}

		} else {
	
			// With no extras the activity verifies the saved PIN.
			Log.d(TAG, "REDIRECTIONe :-" + "REDIRECT_DIRECT");
			REDIRECTION = REDIRECT_HOMESCREEN;
		
				mTXTtsugestion.setText(TITLE_ENTER
						+" for "+mPin.getEmailId());
			Log.d(TAG, "class name :- bundle null");
		}

	}
	
	@Override
	protected void onPause() {
		// Clears only the displayed digits; mPinArray keeps them.
		mTxtPinPWd.setText("");
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pms_a_pinactivity_btn_erase:
			Log.d(TAG, "mPinarray size  erase" + mPinArray.size());

			// Drops the last digit and rebuilds the display from the rest, e.g. [1,2,3] becomes
			// [1,2] showing "12"; the size-zero check is needed because the loop sets no text when
			// nothing is left.
			if (mPinArray.size() >= 1) {
				String mPinText = "";
				mPinArray.remove(mPinArray.size() - 1);
				if(mPinArray.size()==0){
					mTxtPinPWd.setText("");
				}
				for (int i = 0; i < mPinArray.size(); i++) {
					mPinText += String.valueOf(mPinArray.get(i));
					mTxtPinPWd.setText(mPinText);

				}

			} else {
				mTxtPinPWd.setText("");
			}

			break;
			
			case R.id.pms_a_pinactivity_btn_forgot:
				
				// Confirming sets the forgot-PIN flag, which launchByLogin later checks, and
				// replaces this screen with registration.
				AlertDialog.Builder builder = new AlertDialog.Builder(PinActivity.this);
    			builder.setMessage(getResources().getString(R.string.msg_forgot_pin));
    			builder.setTitle(getResources().getString(R.string.title_forgot_pin));
    			builder.setNeutralButton("Ok",
    					new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int which) {
    							Helper.setForgotPin(true);
    			
    							startRegisterScreen();
    							dialog.dismiss();
    							  }
    							});
    			builder.show();
				break;

		default:
			Button mButton = (Button) v;
			// Every other button is a digit key, so its label parses as the digit value.
			Integer pin = Integer.valueOf(mButton.getText().toString());
			String test = "";
			if (mPinArray.size() <= 3) {
				mPinArray.add(pin);
				for (int i = 0; i < mPinArray.size(); i++) {

					test += String.valueOf(mPinArray.get(i));
					mTxtPinPWd.setText(test);
				}
				// The fourth digit clears the display and dispatches the joined string, e.g.
				// presses 1,2,3,4 give "1234"; further presses are ignored while four digits are
				// held.
				if(mPinArray.size()==4){
					mTxtPinPWd.setText("");
					switch (REDIRECTION) {
					case REDIRECT_LOGIN:
						loginRedirect(test);
						
						break;
					case REDIRECT_REGISTRATION:
						regRedirect(test);
						break;
					case REDIRECT_HOMESCREEN:
						directRedirect(test);
					default:
						break;
					}
				}

			}

		break;
		}
	}
	/**
	 * Verifies against the saved PIN; a match opens the patient list, and a miss shows the
	 * mismatch prompt and clears the digits for another try.
	 */
	private void directRedirect(String test) {
		if(mPin.getPin().equalsIgnoreCase(test)){
			Log.d(TAG, " directed by reg screen  launchByLogin");
			startSyncService();
			Intent i = new Intent(this,PatientListActivity.class);
			i.putExtra("FromActivity", getIntent().getIntExtra("FromActivity", 0));
			startActivity(i);
			finish();
		}else{
			mTXTtsugestion.setText(TITLE_MISMACHED);
			mPinArray = new ArrayList<Integer>();
			mPinFirst = null;
		}
		
		
	}

	private void startSyncService(){
    	// Starts EmrService with a sync action; called just before each switch to the patient
    	// list.
    	Intent i = new Intent(mContext,EmrService.class);
		i.setAction("com.tacktile.testing.inappbill.SYNC");
		startService(i);
    }

	/**
	 * Two-pass creation: the first four digits are kept in mPinFirst and the keypad is cleared,
	 * and the second entry must equal them, e.g. 1234 then 1234 saves "1234" and opens the patient
	 * list, while 1234 then 1243 clears both and starts over.
	 */
	private void regRedirect(String pin) {
		if(mPinFirst==null){
			mPinFirst=pin;
			mPinArray = new ArrayList<Integer>();
			mTXTtsugestion.setText(TITLE_RE_ENTER);
		}else if(mPinFirst.equalsIgnoreCase(pin)){
			Log.d(TAG, " directed by reg screen  launchTNC");
			AppCredentialPreferences prefPin=new AppCredentialPreferences(this);
			prefPin.setPin(pin);
				
			luanchPatientList();
			
		}else{
			mTXTtsugestion.setText(TITLE_MISMACHED);
			mPinArray = new ArrayList<Integer>();
			mPinFirst = null;
		}
		
	}
	
	private void startRegisterScreen() {
		// Sends "PinActivity" in the same class_name extra this screen reads, then finishes so
		// this screen leaves the back stack.
		Intent i = new Intent(this,RegistrationScreeen.class);
		 Bundle bundle = new Bundle();
		bundle.putString("class_name", "PinActivity");
		i.putExtras(bundle);
		startActivity(i);
		finish();
		}

	
	
	/**
	 * Same two-pass creation as regRedirect, but a confirmed PIN goes through launchByLogin
	 * instead of straight to the patient list.
	 */
	private void loginRedirect(String pin) {
		if(mPinFirst==null){
			mPinFirst=pin;
			mPinArray = new ArrayList<Integer>();
			mTXTtsugestion.setText(TITLE_RE_ENTER);
		}else if(mPinFirst.equalsIgnoreCase(pin)){
			Log.d(TAG, " directed by reg screen  launchTNC");
			AppCredentialPreferences prefPin=new AppCredentialPreferences(this);
			prefPin.setPin(pin);
			launchByLogin();
		}else{
			mTXTtsugestion.setText(TITLE_MISMACHED);
			mPinArray = new ArrayList<Integer>();
			mPinFirst = null;
		}
		
	}

	private void launchByLogin() {
		// After a forgotten PIN, the patient list opens only once the email-accepted flag is set,
		// and both flags are then cleared; otherwise nothing happens and the four digits stay
		// held.
		if(Helper.isForgotPin()){
			if(Helper.isEmailAccepted()){
				Helper.setForgotPin(false);
				Helper.setEmailAccepted(false);
				luanchPatientList();
			}
		}else{
			
			luanchPatientList();
			}
	
		
	}


	private void luanchPatientList() {
		startSyncService();
		Intent i = new Intent(this,PatientListActivity.class);
		// Passes on the caller's FromActivity extra, or 0 if it is absent.
		i.putExtra("FromActivity", getIntent().getIntExtra("FromActivity", 0));
		startActivity(i);
		finish();

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		Log.d(TAG, mTxtPinPWd.getText() + ": mpinarray OnSAve");

		// Saves mode and digits so a recreated activity, for example after rotation when not
		// locked to portrait, keeps its partial entry.
		outState.putInt(KEY_REDIRECTION, REDIRECTION);
		outState.putIntegerArrayList(KEY_PIN, mPinArray);

		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		if (savedInstanceState != null) {
			// Rebuilds the displayed digits; onResume runs afterwards and may reset REDIRECTION
			// from the intent.
			REDIRECTION = savedInstanceState.getInt(KEY_REDIRECTION);
			mPinArray = savedInstanceState.getIntegerArrayList(KEY_PIN);
			String test = "";
			Log.d(TAG, mPinArray + ": mpinarray");
			if (mPinArray != null) {
				for (int i = 0; i < mPinArray.size(); i++) {
					test += String.valueOf(mPinArray.get(i));
					mTxtPinPWd.setText(test);
				}

			}
		}

		super.onRestoreInstanceState(savedInstanceState);
	}
	
	MonitorLogoutCmd reciever = new MonitorLogoutCmd();

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter("com.tacktile.testing.killswitch");
		 // Accepts broadcasts only from senders holding the app's broadcast permission; onStop
		 // unregisters it, so the two calls must stay paired.
		 registerReceiver(reciever, filter, Manifest.permission.APP_BROADCAST, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(reciever);
	}

	/**
	 * On the logout action, brings HomeScreen to the front, closing activities above it if it is
	 * already in the task.
	 */
	public class MonitorLogoutCmd extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "recieved logout");
			if(intent.getAction().equalsIgnoreCase("com.tacktile.testing.killswitch")){
				Intent i = new Intent(mContext,HomeScreen.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		}
		
	}

	
}
