/*
 * Checks whether the email stored in AppCredentialPreferences is verified, with a GET to
 * "users/isEmailVerified/<email>", and returns the IsVerified field that the response handler
 * sets. Only a JSON status of 200 sets the flag to true. The failure callbacks and a JSONException
 * only log or do nothing, so these cases read as not verified. The field is only ever set to true
 * here, so once it is true an instance keeps returning true. fetch returns the field right after
 * getSynchronous, so the result reflects the response only if the handler has run by then.
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.text.TextUtils;

import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.webservice.service.WebService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selterel.log.CaddyLog;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains necessary code to check if the email is verified or not. 
 * 
 */
public class FetchEmailVerifiedStatuse {

	/**
	 * This is a field and not a local because the anonymous handler cannot assign a local variable
	 * of fetch.
	 */
	boolean IsVerified=false;
	
	protected static final String TAG = FetchEmailVerifiedStatuse.class
			.getSimpleName();
	private static final boolean IS_LOGGABLE = false;
	
	/**
	 * This method will take email id and retrun the verification flag. This class is not an async. Wait till return the flag.
	 */
	public  boolean fetch(Context context){
		String emailId = new AppCredentialPreferences(context
				.getApplicationContext()).getEmailId();
		
		
		String url="users/isEmailVerified/";
		// TextUtils.isEmpty is true for both null and "", and then the path ends in a space, as in
		// "users/isEmailVerified/ ", instead of an email.
		if (TextUtils.isEmpty(emailId)) {
			url=url+" ";
		}else{
			url=url+emailId;
		}
		CaddyLog.d(TAG, "url"+url, IS_LOGGABLE);
		WebService.getSynchronous(url,null,new JsonHttpResponseHandler() {
	
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				CaddyLog.d(TAG, "onSuccess 2", IS_LOGGABLE);
				
				try {
					// A different status, or a response with no "status" field (the JSONException
					// is swallowed), leaves the flag unchanged.
					if (response.getInt("status") == 200) {
						IsVerified=true;
					}
				} catch (JSONException e) {
				}
				
				CaddyLog.d(TAG, "json " + response.toString(), IS_LOGGABLE);

			}

			// There are three overloads, one each for a text, a JSONArray and a JSONObject error
			// body. All of them only log, so a failed request leaves IsVerified as it was.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				CaddyLog.d(TAG, "onFailure 1", IS_LOGGABLE);
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				CaddyLog.d(TAG, "onFailure 2", IS_LOGGABLE);
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				CaddyLog.d(TAG, "onFailure 3", IS_LOGGABLE);
				
			}
		},true);
		
		return IsVerified;
		
	}

	
}
