/*
 * Shows the settings screen for the signed-in user. onCreate copies the stored profile from
 * AppSharedUserPreferences into three text views, highlights the unit toggle that matches
 * Utils.getDefaultUnit, and sends every tap to onClick. A unit tap restyles both toggles and
 * stores "0" or "1" through AppContants. A password change collects the current password in a
 * dialog, puts it and the shown email in the static fields, then opens MediChangePasswordDialog. A
 * confirmed logout runs TruncateTables, which clears tables on a background thread and then resets
 * preferences, credentials and the saved location on the UI thread.
 */
package com.selterel;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvania.dialog.MediChangePasswordDialog;
import com.melvania.location.LocationHelper;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableNotifiedException;
import com.selterel.utils.AppContants;
import com.selterel.utils.Utils;

import java.io.IOException;

public class MedicalSettingActivity extends ActionBarActivity implements View.OnClickListener {
	private static final String TAG	= MedicalSettingActivity.class.getSimpleName();
    /**
     * Static and public, so the values outlive the dialog that fills them and are reachable
     * without a reference to this activity; alertDialog_ChangePassword sets the email and old
     * password, while mNew_Password is never assigned in this file.
     */
    public static String  mEmail_Password = "",mOld_Password="",mNew_Password="";
    private TextView mTVEMail,mTVFullName, mTVPostion;
    private ProgressDialog mPd;
    private String mOauthToken = "";
    private MedicalSettingActivity mContext;
    private AppCredentialPreferences mPin;
    private AppSharedUserPreferences mUser;
    private ActionBar mActionBar;
    private TextView mSi_unit,mUs_unit;
    private AppContants mUnit;
    /**
     * The three tappable rows; all of them use this activity as their click listener, so their ids
     * must stay as cases in onClick.
     */
    RelativeLayout  mRL_Logout, mRL_Updateinfo, mRL_changePassword;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A resource boolean, so each device configuration can decide whether the screen is locked
        // to portrait.
        if(getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }	mContext = this;
        setContentView(R.layout.pms_setting);

        setTitlebar();
        mPin 			= new AppCredentialPreferences(this);
        mUser 			= new AppSharedUserPreferences(this);
        mUnit 			= new AppContants(this);
        mSi_unit 		= (TextView) findViewById(R.id.si_unit);
        mUs_unit 		= (TextView) findViewById(R.id.us_unit);
        mTVEMail 		= (TextView) findViewById(R.id.setting_email);
        mTVPostion 		= (TextView) findViewById(R.id.setting_position);
        mTVFullName 	= (TextView) findViewById(R.id.setting_fullname);

        mRL_Logout 			= (RelativeLayout) findViewById(R.id.setting_BtnLogout);
        mRL_Updateinfo 		= (RelativeLayout) findViewById(R.id.setting_updateInfo);
        mRL_changePassword 	= (RelativeLayout) findViewById(R.id.setting_password);


        // "0" is the SI unit, "1" the US unit
        if (Utils.getDefaultUnit(this) == AppContants.SI_UNIT) {
            getResources().getDrawable(R.drawable.bg_logout_unit1_chng);
            mSi_unit.setBackgroundResource(R.drawable.bg_logout_unit1_chng);
            mSi_unit.setTextColor(getResources().getColorStateList(R.color.white));
            mUs_unit.setBackgroundResource(R.drawable.bg_logout_unit2);
            mUs_unit.setTextColor(getResources().getColorStateList(R.color.grey));
            // Writes back the code of the toggle just highlighted, so the stored unit and the
            // visible selection agree as soon as the screen opens.
            mUnit.setDefautUnit("0");
            System.out.println("UNIT 0====="+mUnit.getDefautUnit());
        }else {
            System.out.println("UNIT 1====="+mUnit.getDefautUnit());
            mUs_unit.setBackgroundResource(R.drawable.bg_logout_unit2_chng);
            mUs_unit.setTextColor(getResources().getColorStateList(R.color.white));
            mSi_unit.setBackgroundResource(R.drawable.bg_logout_unit1);
            mSi_unit.setTextColor(getResources().getColorStateList(android.R.color.black));
            mUnit.setDefautUnit("1");
        }


        System.out.println("PIn"+mUser.getEmailName());

        // Joins title, first and last name with single spaces, e.g. "Dr", "Ann", "Lee" gives "Dr
        // Ann Lee"; an empty part still leaves its space.
        mTVFullName.setText(mUser.getTitle()+" "+mUser.getFirstName()+" "+mUser.getLastName());
        mTVEMail.setText(mUser.getEmailName());
        mTVPostion.setText(mUser.getPosition());

        // An empty stored email means no one is signed in, so the update row is disabled; onClick
        // checks the same condition again before opening UpdateUserDetails.
        if (mUser.getEmailName().equalsIgnoreCase("")) {
            mRL_Updateinfo.setEnabled(false);
        }

        mSi_unit.setOnClickListener(this);
        mUs_unit.setOnClickListener(this);
        mRL_Logout.setOnClickListener(this);
        mRL_Updateinfo.setOnClickListener(this);
        mRL_changePassword.setOnClickListener(this);

        // Runs last, after all views and listeners are set, so the keyboard stays hidden when the
        // screen first gets focus.
        hideSoftKeyboard();
    }

    // set titlebar
    @SuppressLint("NewApi") private void setTitlebar() {
        // Swaps the default title for the shared custom title bar layout, hides its search and
        // refresh areas, and routes the back area to this activity's onClick, which calls
        // onBackPressed.
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(R.layout.pms_v_titlebar_tools);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));

        View view = 		mActionBar.getCustomView();
        LinearLayout mBackClick=(LinearLayout)view.findViewById(R.id.pms_a_tools_titlebar_ll_back);
        LinearLayout mLLSearch = (LinearLayout)view.findViewById(R.id.pms_a_tools_titlebar_ll_search);
        mLLSearch.setVisibility(View.INVISIBLE);

        LinearLayout	mrefresh=(LinearLayout)view.findViewById(R.id.pms_a_tools_titlebar_ll_news_Refresh);
        mrefresh.setVisibility(View.INVISIBLE);

        mBackClick.setOnClickListener(this);

        TextView mTitle  = (TextView)view.findViewById(R.id.pms_a_tools_titlebar_tv_title);

        mTitle.setText(getResources().getString(R.string.title_setting));
    }

    @Override
    public void onClick(View v) {
        // One switch serves views from the content layout and from the title bar, because both
        // register this activity as their listener.
        switch (v.getId()) {

            case R.id.si_unit:
                // The selected toggle gets the highlighted "_chng" background and white text, and
                // the other toggle goes back to its plain background; the us_unit case mirrors
                // this.
                mSi_unit.setBackgroundResource(R.drawable.bg_logout_unit1_chng);
                mSi_unit.setTextColor(getResources().getColorStateList(R.color.white));
                mUs_unit.setBackgroundResource(R.drawable.bg_logout_unit2);
                mUs_unit.setTextColor(getResources().getColorStateList(R.color.grey));
                mUnit.setDefautUnit("0");
                break;

            case R.id.us_unit:
                mUs_unit.setBackgroundResource(R.drawable.bg_logout_unit2_chng);
                mUs_unit.setTextColor(getResources().getColorStateList(R.color.white));
                mSi_unit.setBackgroundResource(R.drawable.bg_logout_unit1);
                mSi_unit.setTextColor(getResources().getColorStateList(R.color.grey));
                mUnit.setDefautUnit("1");
                break;
            case R.id.setting_password:

                // The email text view acts as the signed-in flag: TruncateTables empties it on
                // logout, so later taps in this session get the toast instead of the dialog.
                if (mTVEMail.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please login to change password", Toast.LENGTH_SHORT).show();
                }else{
                    alertDialog_ChangePassword();
                }
                break;

            case R.id.setting_updateInfo:


                if (mUser.getEmailName().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please login.", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(mContext, UpdateUserDetails.class);
                    startActivity(intent);
                }

                break;



            case R.id.setting_BtnLogout:

                // Same signed-in test as the password row, so a second logout in one session only
                // shows a toast.
                if (mTVEMail.getText().toString().equals("") ) {
                    Toast.makeText(getApplicationContext(), "You are allready Logout.", Toast.LENGTH_SHORT).show();
                }else{
                    alertDialog_Logout();
                }

                break;

            case R.id.pms_a_tools_titlebar_ll_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    public void alertDialog_Logout() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MedicalSettingActivity.this);

        alertDialogBuilder.setMessage("Do you want to logout..!!");

        alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {

                // A new task is built for each confirmation, because an AsyncTask instance can run
                // only once; doInBackground never reads the string argument.
                TruncateTables trunc =  new TruncateTables();
                trunc.execute("Clear Preferences");
            }
        });

        alertDialogBuilder.setNegativeButton("Cancle",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @SuppressLint("ResourceAsColor") public void alertDialog_ChangePassword() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MedicalSettingActivity.this);
        alertDialogBuilder.setMessage("Please enter your current password. ");

        // The input is built in code and is the dialog's only custom view; its text is read only
        // when the positive button is pressed.
        final EditText input = new EditText(getApplicationContext());
        input.setGravity(Gravity.LEFT);
        input.setTextColor(mContext.getResources().getColor(R.color.black));
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        alertDialogBuilder.setView(input);
        alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialogInterface, int arg1) {

                // Both static fields are set before MediChangePasswordDialog is built, so they
                // already hold this dialog's values when that dialog is created and shown.
                mEmail_Password = mTVEMail.getText().toString();
                mOld_Password = input.getText().toString();
                MediChangePasswordDialog dialog = new MediChangePasswordDialog(MedicalSettingActivity.this);
                dialog.show();
            }
        });

        alertDialogBuilder.setNegativeButton("Cancle",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int arg1) {
            }
        });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    //-----------------------------------------------------------------------------------

    private String getAccountNames() {
        Log.d("", "getAccountName:");
        AccountManager mAccountManager = AccountManager.get(this);
        // Returns the name of the first account of type "com.google" that AccountManager reports.
        Account[] accounts = mAccountManager.getAccountsByType("com.google");

        String possibleEmail = "";

        possibleEmail= accounts[0].name;

        return possibleEmail;
    }


    private String getOAuthToken() {
        String token = "";
        try {
            // Each of the three auth exceptions is printed and swallowed, so on failure the caller
            // gets the empty string that token starts with.
            token = GoogleAuthUtil.getTokenWithNotification(this, getAccountNames(),
                    "audience:server:client_id:YOUR_CLIENT_ID.apps.googleusercontent.com", null, "com.android.contacts", null);
        } catch (UserRecoverableNotifiedException userRecoverableException) {
            userRecoverableException.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GoogleAuthException e) {
            e.printStackTrace();
        }
        return token;
    }

    //------------------------------------------------------------------------------------------------------------
    public void hideSoftKeyboard() {
        // SOFT_INPUT_STATE_HIDDEN keeps the keyboard closed when this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }


    // Truncate all tables and clear the stored user data
    class TruncateTables extends AsyncTask<String, String, String> {
        public void truncateTable_Logout() {
            Log.d("Truncate", "truncating tables");
            // Passes the activity itself as the context for clearing the tables.
            Helper.truncateAllTAble(mContext);
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a background thread and returns null, so onPostExecute always gets a null
            // result.
            truncateTable_Logout();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            System.out.println("RESULt=------" + result);
            mTVEMail.setText("");
            mTVFullName.setText("");
            mTVPostion.setText("");
            // The email is read before wipeData and written back as the remembered mail; doing it
            // after the wipe would lose it.
            String email			= mUser.getEmailName();
            mUser.wipeData();
            mUser.setRememberedMail(email);
            // Identifiers are reset to zero rather than left in place, here and in the credential
            // store below.
            mUser.setUserId(0L);
            mUser.setOrganizationId(0);
            mPin.setEmailId("");
            mPin.setEmailVerified(false);
            mPin.setEpoch(0L);
            mPin.setPasswrd("");
            mPin.setPin("");
            mPin.setToken("");
            mPin.setUserId(0L);

            // A point at latitude 0 and longitude 0 is saved over the previous location, so later
            // reads of the stored location no longer return the signed-out user's position.
            Location location = new Location("POINT_LOCATION");
            location.setLatitude(0);
            location.setLongitude(0);
            LocationHelper.saveLocationInPreferences(mContext, location);
            super.onPostExecute(result);
        }

    }


}
