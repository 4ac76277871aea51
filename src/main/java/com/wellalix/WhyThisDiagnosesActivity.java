/*
 * Explains why a diagnosis was suggested, using the terms fetched from the "whyUrl" extra and the
 * "weightage" extra passed with it. onCreate keeps both extras in static fields. The nested
 * fragment reads these fields when it requests the URL. A progress bar replaces the two text lines
 * while the request runs, and the lines reappear when it finishes. The wrapped reply is unwrapped
 * and parsed in the failure callback.
 */
package com.wellalix;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellalix.fragments.HeaderFragment;
import com.wellalix.utility.InternetConnection;
import com.wellalix.webservices.HttpServices;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selterel.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WhyThisDiagnosesActivity extends ActionBarActivity {
	public static String url;
	public static String weightage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.isabel_activity_why_this_diagnoses);
		getSupportActionBar().hide();
		// The static fields change only when the intent carries "whyUrl". Otherwise, values from
		// an earlier launch remain.
		if (getIntent().hasExtra("whyUrl")) {
			url = getIntent().getStringExtra("whyUrl");
			weightage = getIntent().getStringExtra("weightage");
		}
		if (savedInstanceState == null) {
			Bundle bundle = new Bundle();
			bundle.putString("title", " ");
			bundle.putBoolean("back", true);
			HeaderFragment fragment = new HeaderFragment();
			fragment.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.title_bar2, fragment).commit();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, new PlaceholderFragment()).commit();
		}
	}

	public static class PlaceholderFragment extends Fragment {
		TextView line1TextView, line2TextView;
		ProgressBar bar;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.isabel_fragment_why_this_diagnoses, container,
					false);
			line1TextView = (TextView) rootView.findViewById(R.id.line1);
			line2TextView = (TextView) rootView.findViewById(R.id.line2);
			bar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
			if (InternetConnection.checkNetworkConnection(getActivity())) {
				// Sends no request parameters. The handler's start and finish callbacks swap the
				// progress bar and the text lines.
				HttpServices.get(url, null, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						bar.setVisibility(ProgressBar.VISIBLE);
						line1TextView.setVisibility(TextView.GONE);
						line2TextView.setVisibility(TextView.GONE);
						super.onStart();
					}


					@Override
					public void onFinish() {
						bar.setVisibility(ProgressBar.GONE);
						line1TextView.setVisibility(TextView.VISIBLE);
						line2TextView.setVisibility(TextView.VISIBLE);
						super.onFinish();
					}

					// The response is JSONP, so it arrives here as a string even on status 200
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String res, Throwable throwable) {
						Log.e("json4", statusCode + "");
						// Any other status leaves both lines with their layout text.
						if (statusCode == 200) {
							// Strips the callback wrapper so the body parses as plain JSON:
							// WhyDiagnosisCallback({...}); becomes {...}.
							res = res.replace("WhyDiagnosisCallback(", "")
									.replace(");", "");
							try {
								// A malformed body, or a missing Why_Diagnosed or Matched_Terms
								// key, throws JSONException. That exception is printed and leaves
								// the lines unchanged.
								JSONObject obj = new JSONObject(res);
								String line1 = obj.getJSONObject(
										"Why_Diagnosed").getString(
										"Matched_Terms");
								line1TextView.setText("We match the Terms: "
										+ line1);
								line2TextView
										.setText("Degree of match between query entered and Isabel database (Not clinical probability): "
												+ weightage);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						super.onFailure(statusCode, headers, res, throwable);
					}
				});
			} else {
				// Offline, no request is made and only the second line receives the message.
				line2TextView.setText("No internet connection");
			}
			return rootView;
		}
	}
}
