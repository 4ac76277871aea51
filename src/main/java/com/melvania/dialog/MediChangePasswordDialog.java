/*
 * Collects a new password twice, through two instances of this same dialog shown one after the
 * other, and if both entries match it posts the change to the server and saves the new password
 * locally on success. The static countPassword records which entry is showing: 1 for the first
 * prompt and 2 for the confirmation, and every way out sets it back to 1. The first entry is kept
 * in a static field of MedicalSettingActivity, which also supplies the email and old password for
 * the request. While the request runs a progress dialog is shown, and the outcome is reported in
 * alert dialogs.
 */
package com.melvania.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.ChangePasswordRESP;
import com.melvania.webservice.service.WebService;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selterel.MedicalSettingActivity;
import com.selterel.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediChangePasswordDialog extends Dialog implements android.view.View.OnClickListener {

    EditText    edit_password;
    Button      button_changePass, button_ok;
    Context     context; 
    ProgressDialog pd;
    TextView    titleText;
    
    /* Shared Preferences */
    private AppCredentialPreferences mPin;
    private AppSharedUserPreferences mUser;


    protected static final String TAG = MediChangePasswordDialog.class.getSimpleName();

    private static String USER_CHNGPASS = "users/resetPassFromDevice";
    private static String PARAM_EMAIL    = "email" ;
    private static String PARAM_OLDPASS   = "oldPassword";
    private static String PARAM_NEWPASS   = "newPassword";

    
    /**
     * Static because the first dialog dismisses itself and creates a fresh instance for the
     * confirmation step. onCreate reads it to pick the title, and onClick reads it to decide
     * whether this is the first or the second entry.
     */
    public static int countPassword = 1;
    
    private String mOaut;
    public  MediChangePasswordDialog(Context context) {
        super(context);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.medi_change_password_dialog);
        mPin = new AppCredentialPreferences(context);
        mUser = new AppSharedUserPreferences(context);
        titleText = (TextView)findViewById(R.id.dialogPassword_title);
        edit_password       = (EditText)findViewById(R.id.dialogPassword_editchngPassword);
        button_changePass   = (Button)findViewById(R.id.dialogPassword_buttonchngPassword);
        button_ok           = (Button)findViewById(R.id.dialogPassword_buttoncancle);
     
        // A fresh start has countPassword 1, so the title asks for the new password. After the
        // first click it is 2, so the next instance asks the user to re-enter it.
        if(countPassword == 1){
            titleText.setText("Please enter you new password.");
        }else{
            titleText.setText("Please re-enter your new password.");
        }
        button_changePass.setOnClickListener(this);
        button_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.dialogPassword_buttonchngPassword:
               // First pass: store the typed text and advance the counter. Then replace this
               // dialog with a new instance, which acts as the confirmation step because the
               // counter is now 2.
               if(countPassword == 1){
                   MedicalSettingActivity.mNew_Password =edit_password.getText().toString();
                   countPassword = countPassword+1;
                   dismiss();
                   MediChangePasswordDialog  notePopUp =  new MediChangePasswordDialog(context);
                   notePopUp.show();
               }else{
                   // Reset before comparing so the next run of the flow starts at the first
                   // prompt, whichever branch follows.
                   countPassword = 1;
                   
                   // The comparison is exact and case-sensitive, and the request is sent only when
                   // the confirmation equals the stored first entry.
                   if(MedicalSettingActivity.mNew_Password.equals(edit_password.getText().toString())){
                       validationNetworkPasswordChange();
                       dismiss();
                   }else {
                       Helper.alertDialogCancelButton("Password not matched.", context);
                       dismiss();
                   }
               }
                break;
            // Cancelling at either step resets the counter, so a later opening starts again at the
            // first prompt.
            case R.id.dialogPassword_buttoncancle:
                countPassword = 1;
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Builds form parameters from the email, old password and new password held in
     * MedicalSettingActivity and posts them asynchronously to the change-password endpoint. The
     * callbacks run after onClick has already dismissed this dialog, so they show their progress
     * and alert dialogs on the saved context.
     */
    private void validationNetworkPasswordChange() {
        RequestParams requestParams = new RequestParams();

        requestParams.add(PARAM_EMAIL, MedicalSettingActivity.mEmail_Password );
        requestParams.add(PARAM_OLDPASS, MedicalSettingActivity.mOld_Password);
        requestParams.put(PARAM_NEWPASS, MedicalSettingActivity.mNew_Password);
        WebService.postAsynchronous(USER_CHNGPASS, requestParams,new JsonHttpResponseHandler()
        {
            public void onStart() {
                super.onStart();
                // Reuses a progress dialog that is already showing rather than stacking a second
                // one. It is made non-cancelable so the user waits for a result.
                if (pd == null || !pd.isShowing()) {
                    pd = Helper.getProgressDialog(context);
                    pd.show();
                    pd.setCancelable(false);
                }
            }

            public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);

                Log.d(TAG, "reg Response " + response);
                pd.dismiss();

                // The JSON body is mapped onto ChangePasswordRESP, and its status string picks the
                // message, matched without regard to case. A status that matches none of the three
                // constants shows nothing after the progress dialog closes.
                ChangePasswordRESP changePasswordRESP = new Gson().fromJson(response.toString(), ChangePasswordRESP.class);

                String status = changePasswordRESP.getStatus();
                if (status.equalsIgnoreCase(ChangePasswordRESP.STATUS_SUCCESS)) {
                    // Both preference stores receive the new password only on a success status, so
                    // the saved password is left unchanged by any other outcome.
                    mUser.setPasswrd(MedicalSettingActivity.mNew_Password);
                    mPin.setPasswrd(MedicalSettingActivity.mNew_Password);
                    Helper.alertDialogCancelButton("Password has been updated.", context);
                    dismiss();
                }else if (status.equalsIgnoreCase(ChangePasswordRESP.STATUS_INVALID)) {
                    Helper.alertDialogOkButton("Invalid Username and password.", context);
                }else if (status.equalsIgnoreCase(ChangePasswordRESP.STATUS_UNABLE_TO_ChHANGE)) {
                    Helper.alertDialogOkButton("Unable to update password.", context);
                }
            }

            // The three failure overloads cover a plain-text body, a JSON array body and a JSON
            // object body. Each one dismisses the progress dialog and shows the same server-error
            // alert.
            public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                pd.dismiss();
                Log.e("validationNetworkReg", " onFailure Throwable : " + responseString);
                Helper.alertDialogCancelButton("Server error. Please try again later. Sorry for the inconvenience", context);
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                pd.dismiss();
                Log.e("validationNetworkReg", " onFailure JSONArray : " + statusCode);
                Helper.alertDialogCancelButton("Server error. Please try again later. Sorry for the inconvenience", context);
            }

            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Log.e("validationNetworkReg", " onFailure JSONObject : " + statusCode + " error :" + throwable.getLocalizedMessage());
                pd.dismiss();
                Helper.alertDialogCancelButton("Server error. Please try again later. Sorry for the inconvenience", context);
            }
        });
    }
}
