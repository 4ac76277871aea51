/*
 * Sends every GET through one static AsyncHttpClient. Before each call it resets the client's
 * retry count to five and its timeout setting to 10000 ms; results go to the caller's response
 * handler.
 */
package com.wellalix.webservices;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Asynchronous calls to the diagnosis service. The url is the full address the service handed out.
 */
public class HttpServices {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.setMaxRetriesAndTimeout(5, 10000);
		client.get(url, params, responseHandler);
	}
}
