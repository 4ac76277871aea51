/*
 * Shows a web page named by the best_suggestion argument in a WebView, with a star image that
 * bookmarks it. getDataFromBundle must run first, because initComponents needs mUrl to load the
 * page and mKey to read the saved state. Clicks reach onClick through the fragment itself, which
 * sends the star's id to manageFavorite. That method flips rememberID between 1 (saved) and 2
 * (not) and updates the "bookmarks" SharedPreferences.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class BestSuggestionFragment extends Fragment implements View.OnClickListener {

	private final static String TAG = BestSuggestionFragment.class.getSimpleName();

	private String mUrl;
	private ImageView starimage;

	private String mKey, mClassName, mValueInPref;
	private Context mCtx;
	/**
	 * Holds 1 when a bookmark is stored under mKey and 2 when none is; manageFavorite flips it.
	 */
	private int rememberID;
	private RelativeLayout rlLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.medi_frag_best_suggestion, container, false);
		mCtx = getActivity();
		getDataFromBundle();
		initComponents(view);
		return view;
	}

	/**
	 * get data from bundle
	 */
	private void getDataFromBundle() {

		// get data from bundle (favorite_key, class_name, best_suggestion)
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("favorite_key")) {
				mKey = bundle.getString("favorite_key");
			}
			if (bundle.containsKey("class_name")) {
				mClassName = bundle.getString("class_name");
			}
			bundle.containsKey("display_name");
			if (bundle.containsKey("best_suggestion")) {
				mUrl = bundle.getString("best_suggestion");
			}
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mUrl)) {
				// Here the bookmark value pairs the class with the URL; for example, "A" and "u"
				// give "A,u".
				mValueInPref = mClassName + "," + mUrl;
			}
		}
	}

	/**
	 * @param view the inflated fragment layout
	 */
	private void initComponents(View view) {

		// load the suggestion URL in the web view
		if (!TextUtils.isEmpty(mUrl)) {
			// The page loads only when a URL was passed; otherwise the WebView stays empty.
			WebView webView = (WebView) view.findViewById(R.id.webView);
			webView.setVerticalScrollBarEnabled(false);
			webView.loadUrl(mUrl);
		}
		starimage = (ImageView) view.findViewById(R.id.starBmi);
		starimage.setOnClickListener(this);

		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");

		ImageView starimage = (ImageView) view.findViewById(R.id.starBmi);
		// Unlike an exact-match check, any non-empty string stored under mKey counts as saved,
		// whatever class or URL it names.
		if (!TextUtils.isEmpty(star)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the star's id is handled; clicks on other views do nothing.
		switch (id) {

		case R.id.starBmi:
			manageFavorite();
			break;
		}

	}

	private void manageFavorite() {
		// Saving needs a non-empty mValueInPref, so if class_name or the URL is missing, a click
		// in state 2 does nothing. Removal in state 1 has no such guard.
		if (rememberID == 2 && !TextUtils.isEmpty(mValueInPref)) {
			SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(mKey, mValueInPref);
			// commit writes synchronously, so the bookmark is stored before notifyFavoriteModified
			// runs.
			editor.commit();
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
			rememberID = 1;
			Utils.notifyFavoriteModified(mCtx);
		} else if (rememberID == 1) {
			SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
			SharedPreferences.Editor editor = sp.edit();
			editor.remove(mKey);
			editor.commit();
			starimage.setImageResource(R.drawable.btn_star_big_off);
			Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
			rememberID = 2;
			Utils.notifyFavoriteModified(mCtx);
		}
	}


}
