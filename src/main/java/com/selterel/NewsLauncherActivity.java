/*
 * Builds one NewHorizontalListAdapter per news category and shows them all through a
 * CategoryListAdapter. Online, AsyncRss shows the progress bar, calls RssFeed.fetchNews off the
 * main thread and passes the result to setNews. Offline, the saved text is parsed with Gson and
 * sent to setNews directly. setNews shows the empty text whenever no category adapter was built.
 */
package com.selterel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvania.news.adapter.CategoryListAdapter;
import com.melvania.news.adapter.NewHorizontalListAdapter;
import com.melvania.news.pojo.CategoryNewsList;
import com.melvania.news.pojo.ListOfCategoryNewsList;
import com.melvania.news.util.FileUtil;
import com.melvania.news.util.ImageFetcher;
import com.melvania.news.util.RssFeed;
import com.google.gson.Gson;
import com.selterel.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Shows the news of the chosen categories, one horizontal row per category. Online the feed is
 * fetched through RssFeed, offline its last saved copy is shown.
 */
public class NewsLauncherActivity extends ActionBarActivity {

	Context context;
	ListView categoryListView;
	ProgressBar loadingBar;
	TextView emptyTextView;
	ImageFetcher imageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks orientation only where the portrait_only resource is true, so resource qualifiers
		// decide per device.
		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.news_activity_launcher);
		context = this;
		// One ImageFetcher is shared by every row adapter.
		imageFetcher = new ImageFetcher();
		categoryListView = (ListView) findViewById(R.id.news_category_lv);
		loadingBar = (ProgressBar) findViewById(R.id.news_loading_pb);
		emptyTextView = (TextView) findViewById(R.id.news_empty_tv);
		Button addNews = (Button) findViewById(R.id.news_add_btn);
		addNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, NewsAdderActivity.class));
			}
		});

		if (Utils.isNetworkAvailable(context)) {
			new AsyncRss().execute();
		} else {
			// If Gson returns null here, setNews treats it as no news.
			setNews(new Gson().fromJson(readJsonFromSdCard(), ListOfCategoryNewsList.class));
		}
	}

	void setNews(ListOfCategoryNewsList news) {
		ArrayList<NewHorizontalListAdapter> adapters = new ArrayList<NewHorizontalListAdapter>();
		// A null result or a null category list both leave zero adapters, so the empty text shows.
		if (news != null && news.getNewsList() != null) {
			for (CategoryNewsList categoryNews : news.getNewsList()) {
				adapters.add(new NewHorizontalListAdapter(context, R.layout.news_v_item_news,
						R.id.news_heading, imageFetcher, categoryNews));
			}
		}
		emptyTextView.setVisibility(adapters.isEmpty() ? View.VISIBLE : View.GONE);
		// The adapter is set even when empty, replacing any rows shown before.
		categoryListView.setAdapter(new CategoryListAdapter(context, adapters));
	}

	/** The feed RssFeed saved last, or "" when there is none. */
	String readJsonFromSdCard() {
		StringBuilder json = new StringBuilder();
		try {
			// Reads the file .news inside the directory FileUtil.getDiskStorage returns for .news.
			File myFile = new File(FileUtil.getDiskStorage(context, ".news"), ".news");
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(myFile)));
			String line;
			while ((line = reader.readLine()) != null) {
				json.append(line);
			}
			reader.close();
		} catch (Exception e) {
		}
		return json.toString();
	}

	/**
	 * An inner class, so it reaches the activity's views; onPreExecute and onPostExecute run on
	 * the main thread.
	 */
	class AsyncRss extends AsyncTask<Void, Void, ListOfCategoryNewsList> {

		@Override
		protected void onPreExecute() {
			loadingBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ListOfCategoryNewsList doInBackground(Void... params) {
			// Runs on a worker thread; its return value, null included, goes to onPostExecute.
			return new RssFeed(context).fetchNews();
		}

		@Override
		protected void onPostExecute(ListOfCategoryNewsList result) {
			loadingBar.setVisibility(View.GONE);
			setNews(result);
		}
	}
}
