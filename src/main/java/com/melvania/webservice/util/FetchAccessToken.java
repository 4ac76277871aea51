/*
 * Posts the email and password stored in AppCredentialPreferences to "authenticate/fetchToken"
 * through WebService.postSynchronous, and saves the returned token back into the same preferences.
 * Only a status equal to JsonMarkup.TOKEN_VALID updates the token; the invalid and
 * unverified-email statuses are only logged.
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.util.Log;

import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.webservice.service.WebService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchAccessToken {
	
	public static final String TAG = FetchAccessToken.class.getSimpleName();
	
	/**
	 * Kept so that AppCredentialPreferences can be built both before the request and again inside
	 * the success handler.
	 */
	private Context mContext;
	
	public FetchAccessToken (Context context){
		mContext=context;
	}
	
	public void getToken() {
		
		AppCredentialPreferences appCredentialPreferences = new AppCredentialPreferences(
				mContext);
		RequestParams requestParams = new RequestParams();
		// The credentials are read when getToken runs, so a change saved in preferences takes
		// effect on the next call.
		requestParams.put("email", appCredentialPreferences.getEmailId());
		requestParams.put("pass", appCredentialPreferences.getPasswrd());
		
		Log.d(TAG, "in asyncronouse");
		WebService.postSynchronous("authenticate/fetchToken",requestParams,
			
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// A status matching none of the three JsonMarkup constants falls
							// through with nothing done. A missing "status" or "token" field
							// throws JSONException, which is printed, and the stored token stays
							// as it was.
							if (response.getInt("status")==JsonMarkup.TOKEN_VALID) {
								Log.d(TAG, "Token valid");
								Log.d(TAG, "Token received");
								AppCredentialPreferences appCredentialPreferences = new AppCredentialPreferences(
										mContext);
								appCredentialPreferences.setToken(response.getString("token"));
							}else if(response.getInt("status")==JsonMarkup.TOKEN_INVALID){
								Log.d(TAG, "Token invalid");
							}else if(response.getInt("status")==JsonMarkup.TOKEN_EMAIL_NOT_VERIFIED){
								Log.d(TAG, "Token invalid email id");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, true);
	}
}
