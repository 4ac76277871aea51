/*
 * Keeps the set of visible news category ids in the private SharedPreferences file
 * visiblenewslist. Only a key's presence matters, and the setter here stores the int 1 as its
 * value. Ids are added or removed one at a time or cleared all at once, and each change is saved
 * with a synchronous commit. getVisibleCatJson turns the stored ids into a CategoriesList with one
 * Categories per id and serializes it with Gson; RssFeed sends that JSON as its request parameter.
 */
package com.melvania.news.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.melvania.news.pojo.Categories;
import com.melvania.news.pojo.CategoriesList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NewsPreferances {

	public static final String PREFNAME = "visiblenewslist";
	protected static final String TAG = NewsPreferances.class.getSimpleName();

	/** Set News Visible For News List */
	public static void setNewsVisible(Context context, String id) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFNAME,
				0);
		Map<String, ?> all = sharedPrefs.getAll();
		int numItems = all.size();

		// Adding an id twice just rewrites the same key, so no duplicates appear.
		sharedPrefs.edit().putInt(id, 1).commit();

	}

	/** Clear All News Visible For News List */
	public static void clearAll(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFNAME,
				0);
		Log.d(TAG, "claearall");

		Map<?, ?> all = sharedPrefs.getAll();

		Set<?> disSet = all.keySet();
		sharedPrefs.edit().clear().clear().commit();
		// Reads the file again so the log shows what is left after the commit.
		Log.d(TAG, "After clear :" + getVisibleNewsList(context));

	}

	/** Get All News Visible For News List */
	public static Map<String, ?> getVisibleNewsList(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFNAME,
				0);
		Map<String, ?> all = sharedPrefs.getAll();
		return all;
	}

	/** Remove News Visible For News List */
	public static void removeNewsVisible(Context context, String id) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFNAME,
				0);
		sharedPrefs.edit().remove(id).commit();
	}

	/** Get Visible News Categories As Json */
	public static String getVisibleCatJson(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(PREFNAME,
				0);
		Map<String, ?> all = sharedPrefs.getAll();

		Set<String> disSet = all.keySet();

		ArrayList<Categories> vect = new ArrayList<Categories>();

		// The order follows the key set of the map from getAll, not the order in which ids were
		// added; for example, stored ids 3 and 7 give two Categories entries.
		for (Iterator<String> i = disSet.iterator(); i.hasNext();) {
			Categories obj = new Categories();
			String id = i.next();
			// A key spelled "null" is skipped and never sent.
			if(!id.equals("null"))
			{
			obj.setCategory(id);
			vect.add(obj);
			}

		}

		CategoriesList obj = new CategoriesList();
		obj.setCategories(vect);

		Gson gson = new Gson();
		String json = gson.toJson(obj);
		Log.d(TAG, json);
		return json;
	}
}
