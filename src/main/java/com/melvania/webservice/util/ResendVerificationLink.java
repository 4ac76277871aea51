/*
 * Sends the stored email to the resend-verification endpoint through WebService.getSynchronous and
 * only logs the reply. Nothing is returned, so a caller cannot learn whether the link went out.
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.text.TextUtils;

import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.webservice.service.WebService;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selterel.log.CaddyLog;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Asks the server to mail the verification link again to the stored email. Not an async task:
 * resend returns after the reply has been handled.
 */
public class ResendVerificationLink {

	protected static final String TAG = ResendVerificationLink.class.getSimpleName();
	private static final boolean IS_LOGGABLE = false;
	private Context mContext;

	public ResendVerificationLink(Context context) {
		mContext = context;
	}

	public void resend() {
		String emailId = new AppCredentialPreferences(mContext
				.getApplicationContext()).getEmailId();
		// A null or empty email stops here, before any request is made.
		if (TextUtils.isEmpty(emailId)) {
			CaddyLog.d(TAG, "no email to send the link to", IS_LOGGABLE);
			return;
		}
		// The endpoint is the URL constant with the email appended; null and true are passed to
		// getSynchronous as given.
		WebService.getSynchronous(JsonMarkup.URL_RESEND_VERIFICATION_LINK + emailId, null,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						CaddyLog.d(TAG, "json " + response.toString(), IS_LOGGABLE);
					}

					// Both failure overloads, for a plain-text or a JSON error body, only log the
					// status code.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						CaddyLog.d(TAG, "onFailure " + statusCode, IS_LOGGABLE);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						CaddyLog.d(TAG, "onFailure " + statusCode, IS_LOGGABLE);
					}
				}, true);
	}
}
