/*
 * Shows the signed-in user's first name, last name and position in editable fields and sends the
 * edited values to the server. The fields start out with values read from the user preferences.
 * Tapping the done area of the custom title bar shows a progress dialog and runs AsyncOAuthToken.
 * Its onPostExecute gathers the trimmed fields, plus the title and email from preferences, into an
 * UpdateUserInfo for validationNetworkUPdateUser. That method posts the request and, on a success
 * status, writes the new values back to preferences; mPd is the single progress dialog shared by
 * the click handler and the response callbacks.
 */
package com.selterel;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvania.pojo.UpdateUserInfo;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.ChangePasswordRESP;
import com.melvania.webservice.pojo.UserInfoUpdateREQ;
import com.melvania.webservice.pojo.UserInfoUpdateRESP;
import com.melvania.webservice.service.WebService;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateUserDetails extends ActionBarActivity {

	private EditText mEdtFirstName;
	private EditText mEdtLastName;
	private EditText mEdtPosition;

	private ActionBar mActionBar;
	/**
	 * Progress dialog shared across the flow: the done click creates it, onStart recreates it only
	 * if none is showing, and every response callback dismisses it.
	 */
	private ProgressDialog mPd;

	/**
	 * Supplies the initial field values and the title and email sent with each update, and is
	 * written back only when the server reports success.
	 */
	private AppSharedUserPreferences mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pms_activity_update_uuser_info);
		setTitleBar();

		mEdtFirstName = (EditText) findViewById(R.id.updateuser_firstanme);
		mEdtLastName = (EditText) findViewById(R.id.updateuser_lastname);
		mEdtPosition = (EditText) findViewById(R.id.updateuser_position);
		// Get data from app preferences
		mUser = new AppSharedUserPreferences(this);

		// Pre-filling means a field the user leaves untouched is sent back with its stored value.
		mEdtFirstName.setText(mUser.getFirstName());
		mEdtLastName.setText(mUser.getLastName());
		mEdtPosition.setText(mUser.getPosition());

	}

	/**
	 * Replaces the default action bar with a custom view. The cancel container just calls
	 * onBackPressed, while the done container starts the update.
	 */
	private void setTitleBar() {
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(R.layout.pms_v_titlebar_newpatient);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.titlebar));
		View titleView = mActionBar.getCustomView();

		TextView titleView2 = (TextView) titleView
				.findViewById(R.id.v_ttl_np_tv_title);
		titleView2.setText("Update Details");

		LinearLayout mLLCancle = (LinearLayout) titleView
				.findViewById(R.id.ll_container_Cancel);
		TextView btnDone = (TextView) titleView
				.findViewById(R.id.v_ttl_np_btn_done);
		LinearLayout mLLEditConatiner = (LinearLayout) titleView
				.findViewById(R.id.ll_container_done);

		// Only the cancel container is made visible here; the done container keeps whatever
		// visibility the title bar layout gives it.
		mLLCancle.setVisibility(View.VISIBLE);

		mLLCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		mLLEditConatiner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if (mUser.equals("")) {

					Toast.makeText(getApplicationContext(), "Please login.",
							Toast.LENGTH_SHORT).show();
				}

				else {

					// The dialog is already showing when the request starts, so the guard in
					// onStart does not create a second one.
					mPd = Helper.getProgressDialog(UpdateUserDetails.this);
					mPd.show();
					// A fresh task is built on every tap because an AsyncTask instance can be
					// executed only once.
					AsyncOAuthToken async = new AsyncOAuthToken();
					async.execute();

				}
			}
		});
	}

	/**
	 * Builds the update request from the given values, but takes the password from the credential
	 * preferences rather than from UpdateUserInfo.
	 */
	private void validationNetworkUPdateUser(final UpdateUserInfo updateInfo) {

		UserInfoUpdateREQ updateREQ = new UserInfoUpdateREQ();

		UserInfoUpdateREQ.UserUpdate updateinfo = updateREQ.new UserUpdate();
		// The request holds a reference to the same UserUpdate object, so the setters below still
		// reach the serialized request even though they run after setUpdate.
		updateREQ.setUpdate(updateinfo);

		// Get pass from app preferences
		AppCredentialPreferences mPin = new AppCredentialPreferences(this);

		updateinfo.setFname(updateInfo.getFname());
		updateinfo.setLname(updateInfo.getLname());
		updateinfo.setTitle(updateInfo.getTitle());
		updateinfo.setPosition(updateInfo.getPosition());
		updateinfo.setEmail(updateInfo.getEmail());
		updateinfo.setPass(mPin.getPasswrd());

		Gson gson = new Gson();
		String json = gson.toJson(updateREQ);

		RequestParams requestParams = new RequestParams();
		// The whole request goes out as one JSON string in a single form parameter named "json".
		requestParams.add("json", json);

		WebService.postAsynchronous(
				"users/updateUserWithoutEmailVerification", requestParams,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						if (mPd == null || !mPd.isShowing()) {
							mPd = Helper.getProgressDialog(UpdateUserDetails.this);
							mPd.show();
							// Non-cancelable is set only when onStart creates the dialog itself; a
							// dialog created by the click handler keeps Helper's setting.
							mPd.setCancelable(false);
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						Log.d("validationNetworkReg",
								"reg Response " + response);
						mPd.dismiss();

						UserInfoUpdateRESP fromJson = new Gson().fromJson(
								response.toString(), UserInfoUpdateRESP.class);
						String status = fromJson.getStatus();

						// The status is compared case-insensitively against three known values;
						// any other status dismisses the dialog and shows nothing.
						if (status
								.equalsIgnoreCase(UserInfoUpdateRESP.STATUS_UPDATE_SUCCESS)) {
							// The stored names and position are re-read from the EditTexts at
							// response time, without the trimming that was applied to the request.
							mUser.setFirstName(mEdtFirstName.getText()
									.toString());
							mUser.setLastName(mEdtLastName.getText().toString());
							// The title came from preferences in onPostExecute, so the same value
							// is stored back.
							mUser.setTitle(updateInfo.getTitle());
							mUser.setPosition(mEdtPosition.getText().toString());
							Helper.alertDialogCancelButton(
									"updated successfully.",
									UpdateUserDetails.this);

						} else if (status
								.equalsIgnoreCase(UserInfoUpdateRESP.STATUS_UPDATE_INVALID)) {
							Helper.alertDialogCancelButton(
									"Server error. Please try again later. Sorry for the inconvenience",
									UpdateUserDetails.this);

						} else if (status
								.equalsIgnoreCase(ChangePasswordRESP.STATUS_UNABLE_TO_ChHANGE)) {

							Toast.makeText(UpdateUserDetails.this,
									"Unable to change password.",
									Toast.LENGTH_SHORT).show();
						}

					}

					// The three onFailure overloads cover a plain-text, JSON-array or JSON-object
					// error body; each dismisses the dialog and shows the same server-error alert.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						mPd.dismiss();
						Log.e("validationNetworkReg", " onFailure Throwable : "
								+ responseString);
						Helper.alertDialogCancelButton(
								"Server error. Please try again later. Sorry for the inconvenience",
								UpdateUserDetails.this);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						mPd.dismiss();
						Log.e("validationNetworkReg",
								" onFailure JSONArray : " + statusCode);
						Helper.alertDialogCancelButton(
								"Server error. Please try again later. Sorry for the inconvenience",
								UpdateUserDetails.this);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.e("validationNetworkReg", " onFailure JSONObject : "
								+ statusCode + " error :"
								+ throwable.getLocalizedMessage());
						mPd.dismiss();
						Helper.alertDialogCancelButton(
								"Server error. Please try again later. Sorry for the inconvenience",
								UpdateUserDetails.this);
					}
				});
	}

	/**
	 * The background step returns null immediately, so onPostExecute runs on the main thread,
	 * where the EditTexts and preferences can be read.
	 */
	public class AsyncOAuthToken extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Names and position come from the form and are trimmed; title and email come from
			// preferences and cannot be edited on this screen.
			String firstname = mEdtFirstName.getText().toString().trim();
			String lastname = mEdtLastName.getText().toString().trim();
			// get title from app prefernces
			String title = mUser.getTitle();
			String position = mEdtPosition.getText().toString().trim();
			String email = mUser.getEmailName();

			// Arguments are passed in the order first name, last name, position, title, email.
			UpdateUserInfo update = new UpdateUserInfo(firstname, lastname,
					position, title, email);

			validationNetworkUPdateUser(update);
		}
	}
}
