/*
 * Fills the screen with a WebView and loads the address passed under
 * NewHorizontalListAdapter.KEY_NEWS_URL.
 */
package com.selterel;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvania.news.adapter.NewHorizontalListAdapter;

/**
 * Shows the news article at the url the "url" extra carries.
 */
public class NewsDetailsActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_activity_details);
		// The client is set before loadUrl so the first page and its redirects already go through
		// it.
		WebView webView = (WebView) findViewById(R.id.news_details_wv);
		// Links the article opens stay in this screen.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(NewHorizontalListAdapter.KEY_NEWS_URL));
	}
}
