/*
 * Shows, inside a WebView under a header fragment, the page named by the launching intent's "url"
 * extra. onCreate stores that URL, with spaces encoded, in a static field. The nested fragment
 * reads that field when it builds its views. The fragment downloads the page on a background task,
 * looks in its text for a clinical article link, and loads either that link or the original URL.
 * The chrome client feeds load progress to a bar that hides at its maximum, and the back key walks
 * the WebView's history before leaving.
 */
package com.wellalix;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellalix.fragments.HeaderFragment;
import com.wellalix.utility.InternetConnection;
import com.wellalix.webservices.HttpResponseGetter;
import com.selterel.R;

public class KnowledgeWebActivity extends ActionBarActivity {
	/**
	 * Static so that the fragment, which assigns it, and onBackPressed, which reads its history,
	 * work on the same view.
	 */
	static WebView knowledgeWebView;
	static String url;
	private static final String TAG = KnowledgeWebActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.isabel_activity_knowledge_web);
		getSupportActionBar().hide();
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putString("title", " ");
			bundle.putBoolean("back", true);
			HeaderFragment fragment = new HeaderFragment();
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.title_bar, fragment).commit();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
		// Spaces become %20 before the fragment hands this URL to the fetch task.
		url = getIntent().getStringExtra("url");
		url = url.replace(" ", "%20");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static class PlaceholderFragment extends Fragment {
		ProgressBar knowledgeProgressBar;
		String htmlResponse;
		TextView networkTextView;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.isabel_fragment_knowledge_web, container, false);
			knowledgeProgressBar = (ProgressBar) rootView
					.findViewById(R.id.knowledgeProgressBar);
			networkTextView = (TextView) rootView
					.findViewById(R.id.knowledge_newtwork_text);
			knowledgeWebView = (WebView) rootView
					.findViewById(R.id.knowledge_webView);
			// With no connection, the web view and progress bar are hidden and the network message
			// is shown in their place.
			if (InternetConnection.checkNetworkConnection(getActivity())) {
				knowledgeProgressBar.setVisibility(ProgressBar.VISIBLE);
				knowledgeWebView.setVisibility(WebView.VISIBLE);
				networkTextView.setVisibility(TextView.GONE);
			} else {
				knowledgeProgressBar.setVisibility(ProgressBar.GONE);
				knowledgeWebView.setVisibility(WebView.GONE);
				networkTextView.setVisibility(TextView.VISIBLE);
			}
			setWebView();
			setUrlToWebView();
			return rootView;
		}

		private void setWebView() {
			knowledgeWebView.setWebViewClient(new MyWebViewClient());
			knowledgeWebView
					.setWebChromeClient(new MyWebViewChromeClient());
		}

		private class MyWebViewClient extends WebViewClient {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the clicked link itself. The bar is shown
				// again so that setValue can hide it when that load ends.
				knowledgeProgressBar.setVisibility(ProgressBar.VISIBLE);
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		}

		private class MyWebViewChromeClient extends WebChromeClient {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Passes the 0–100 load progress on to setValue.
				setValue(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		}

		private void setUrlToWebView() {
			// The page is downloaded off the main thread. onPostExecute then runs on the main
			// thread, where the WebView may be touched.
			AsyncTask<String, Integer, String> obj = new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					HttpResponseGetter httpResponse = new HttpResponseGetter();
					String diagnosesUrl = "";
					htmlResponse = httpResponse.getJsonFromUrl(params[0]);
					// Prefer the clinical Medscape article linked from the page, if any
					int diagnosesStartIndex = htmlResponse
							.indexOf("http://emedicine.medscape.com/article/");
					// The search for the end marker starts at the link's index, so it only finds a
					// marker after the link. If the link is missing, the start is -1, which
					// indexOf treats as 0, and the check below rejects the pair anyway.
					int diagnosesEndIndex = htmlResponse.indexOf("-clinical",
							diagnosesStartIndex);
					if ((diagnosesStartIndex != -1 && diagnosesEndIndex != -1)) {
						// Adding 9, the length of "-clinical", keeps that marker in the URL. For
						// example, a link at 40 with the marker at 70 yields characters 40 to 78,
						// and then "#showall" is appended.
						diagnosesUrl = htmlResponse.substring(
								diagnosesStartIndex, diagnosesEndIndex + 9)
								+ "#showall";
					} else {
						// Without a matching link, the original URL is loaded unchanged.
						diagnosesUrl = params[0];
					}
					return diagnosesUrl;
				}

				@Override
				protected void onPostExecute(String result) {
					knowledgeWebView.loadUrl(result);
					knowledgeWebView.getSettings()
							.setJavaScriptEnabled(true);
					knowledgeWebView.getSettings()
							.setBuiltInZoomControls(true);
					// Resets the bar for the load just started; onProgressChanged then advances
					// it.
					knowledgeProgressBar.setProgress(0);
				}
			}.execute(url);
		}

		/**
		 * Moves the bar to the reported progress. When that equals the bar's maximum, it pins the
		 * bar at 100 and hides it.
		 */
		public void setValue(int progress) {
			knowledgeProgressBar.setProgress(progress);
			if (progress == knowledgeProgressBar.getMax()) {
				knowledgeProgressBar.setProgress(100);
				Log.d(TAG, "LAST PROGRESS: " + progress);
				knowledgeProgressBar.setVisibility(ProgressBar.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first steps back in the WebView's history and closes the activity only when there
		// is no earlier page.
		if (knowledgeWebView.canGoBack())
			knowledgeWebView.goBack();
		else
			super.onBackPressed();
	}
}
