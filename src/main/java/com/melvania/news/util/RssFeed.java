/*
 * Fetches news for the categories marked visible. It posts the JSON from
 * NewsPreferances.getVisibleCatJson as the "json" parameter to News/getNews, parses the JSON reply
 * with Gson into a ListOfCategoryNewsList and saves the raw reply to a hidden .news/.news file for
 * offline reading. fetchNews returns the news field after WebService.postSynchronous returns. The
 * success callback replaces that field and failure callbacks only log, so the caller otherwise
 * gets the object made in the constructor or the last one fetched.
 */
package com.melvania.news.util;

import android.content.Context;
import android.util.Log;

import com.melvania.news.pojo.ListOfCategoryNewsList;
import com.melvania.webservice.service.WebService;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class RssFeed {

	private Context mContext;
	protected static final String TAG = RssFeed.class.getSimpleName();
	String RSS_FEED = "News/getNews";

	private ListOfCategoryNewsList news;

	private static final String RSS_FEED_DIR = ".news";
	private static final String RSS_FEED_FILE = ".news";

	public RssFeed(Context context) {
		mContext = context;
		if (news != null) {
			news = null;
			System.gc();
		}
		// A non-null default, so fetchNews does not return null when no success callback runs.
		news = new ListOfCategoryNewsList();
	}

	public ListOfCategoryNewsList fetchNews() {

		RequestParams params = new RequestParams();

		// The category JSON is built twice, once for the log and once for the request, and both
		// reads use the same preferences.
		Log.d(TAG, NewsPreferances.getVisibleCatJson(mContext));
		params.put("json", NewsPreferances.getVisibleCatJson(mContext));
		WebService.postSynchronous(RSS_FEED, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {

						Log.d(TAG, "statusCode  onSuccess" + response);

						// A null body leaves news unchanged and writes no file.
						if (response != null) {
							writeJsonFileForOffline(response);
							news = new Gson().fromJson(response.toString(),
									ListOfCategoryNewsList.class);
						}

						super.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Log.d(TAG, "statusCode Throwable" + statusCode);
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONArray errorResponse) {
						Log.d(TAG, "statusCode JSONArray" + statusCode);
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Log.d(TAG, "statusCode JSONObject" + statusCode);

						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				}, true);
		return news;
	}

	/**
	 * Overwrites .news/.news with the raw reply: createNewFile does nothing for an existing file,
	 * and FileOutputStream truncates it. Any exception is swallowed, so a failed write may leave
	 * no file or a partial one.
	 */
	public void writeJsonFileForOffline(JSONObject response) {
		File rssFeedDir = FileUtil.getDiskStorage(mContext, RSS_FEED_DIR);
		if (!rssFeedDir.exists()) {
			rssFeedDir.mkdir();
		}
		try {
			System.out.println("W1");
			File myFile = new File(rssFeedDir.getAbsolutePath(), RSS_FEED_FILE);
			System.out.println("W2");
			myFile.createNewFile();
			System.out.println("W3");
			FileOutputStream fOut = new FileOutputStream(myFile);
			System.out.println("W4");
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			System.out.println("W5");
			myOutWriter.append(response.toString());
			System.out.println("W6");
			myOutWriter.close();
			System.out.println("W7");
			fOut.close();
		} catch (Exception e) {
		}

	}

}
