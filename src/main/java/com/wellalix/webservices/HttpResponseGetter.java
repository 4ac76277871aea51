/*
 * Fetches a URL with a blocking GET, copies the whole response stream into memory in 4096-byte
 * chunks, and decodes it as UTF-8 whatever charset the server declares.
 */
package com.wellalix.webservices;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking GET. Returns the body as text, or null when the request fails.
 */
public class HttpResponseGetter {
	private static final String TAG = HttpResponseGetter.class.getSimpleName();

	public String getJsonFromUrl(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// An HTTP error status makes getInputStream throw, so that case also ends in the null
			// return.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "" + e.getLocalizedMessage());
			return null;
		} finally {
			// Runs on both the success and the failure path.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
