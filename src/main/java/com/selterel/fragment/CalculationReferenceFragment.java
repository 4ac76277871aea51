/*
 * Shows a reference page in a web view. onCreateView first reads the URL from the fragment
 * arguments under "calculation_reference", then initComponents loads it, so the reading step must
 * come first.
 */
package com.selterel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selterel.R;

public class CalculationReferenceFragment extends Fragment {
	private static final String TAG = CalculationReferenceFragment.class.getSimpleName();

	private Context mCtx;

	private String mReferenceUrl;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_calculation_reference, container, false);
		mCtx = getActivity();

		getDataFromBundle();

		initComponents(view);

		return view;
	}
	
	private void initComponents(View view) {
		// With no argument or an empty URL, nothing is loaded and the web view stays blank; the
		// vertical scroll bar is hidden only when a page is loaded.
		if (!TextUtils.isEmpty(mReferenceUrl)) {
			WebView webView = (WebView) view.findViewById(R.id.webView);
			webView.setVerticalScrollBarEnabled(false);
			webView.loadUrl(mReferenceUrl);
		}
	}
	
	private void getDataFromBundle() {
		Bundle bundle = getArguments();
        if (bundle != null) {
        	if (bundle.containsKey("calculation_reference")) {
        		mReferenceUrl = bundle.getString("calculation_reference");
			}
        }
	}
}
