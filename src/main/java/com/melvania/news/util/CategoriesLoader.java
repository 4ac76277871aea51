/*
 * Fetches the news category list from the web service path News/getNewsCategories, turns the JSON
 * reply into a CategoriesList with Gson and saves the raw JSON to a hidden file for offline use.
 * getCategoriesList passes a handler whose success callback calls writeJsonFileForOffline and then
 * replaces the categoriesList field. The method returns whatever that field holds once
 * WebService.getSynchronous returns. Failure callbacks only log, so callers then get the object
 * made in the constructor or the last one fetched.
 */
package com.melvania.news.util;

import android.content.Context;
import android.util.Log;

import com.melvania.news.pojo.CategoriesList;
import com.melvania.webservice.service.WebService;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesLoader {
	
	/**
	 * The directory and the file share one name, so the copy lands at
	 * .newsCategories/.newsCategories inside the location FileUtil.getDiskStorage gives for that
	 * name.
	 */
	public static final String NEWS_CAT_DIR = ".newsCategories";
	public static final String NEWS_CAT_FILE = ".newsCategories";

	private CategoriesList categoriesList;
	public static final String TAG = CategoriesLoader.class.getSimpleName();

	Context context;
	public CategoriesLoader(Context context) {
		this.context = context;
		if (categoriesList != null) {
			categoriesList = null;
			System.gc();
		}
		// A fresh object here means getCategoriesList does not return null when no success
		// callback runs.
		categoriesList = new CategoriesList();
	}
	

	public CategoriesList getCategoriesList() {

		String subUrl = "News/getNewsCategories";
		// The result is read from the field after this call, so it reflects the handler's
		// assignment only if the handler has run before getSynchronous returns.
		WebService.getSynchronous(subUrl, null, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "json object:" + response);
				if(response != null)
				{
					// The raw JSON is stored before parsing, so the offline copy is written even
					// if Gson then rejects it.
					writeJsonFileForOffline(response);
					categoriesList = new Gson().fromJson(response.toString(), CategoriesList.class);	
				}
				
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.d(TAG, "statusCode Throwable" + statusCode);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				Log.d(TAG, "statusCode JSONArray" + statusCode);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Log.d(TAG, "statusCode JSONObject" + statusCode);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}


		}, true);
		return categoriesList; 
	}
	
	public void writeJsonFileForOffline(JSONObject response) {
		File rssFeedDir = FileUtil.getDiskStorage(context, NEWS_CAT_DIR);
		if (!rssFeedDir.exists()) {
			rssFeedDir.mkdir();
		}
		// Any exception here is swallowed, which can leave no offline copy or a partly written
		// one.
		try {
			System.out.println("W1");
			File myFile = new File(rssFeedDir.getAbsolutePath(), NEWS_CAT_FILE);
			System.out.println("W2");
			// createNewFile does nothing for an existing file, and the FileOutputStream below
			// truncates it, so each response replaces the previous copy.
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
