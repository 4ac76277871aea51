/*
 * Backs a vertical list in which each row shows a category title above a horizontal HListView.
 * That strip is driven by the NewHorizontalListAdapter held for the row. Certain fixed rows also
 * show a banner AdView, while every other row hides it.
 */
package com.melvania.news.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.selterel.R;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseAdapter {

	protected static final String TAG = CategoryListAdapter.class
			.getSimpleName();

	Context context;
	ArrayList<NewHorizontalListAdapter> mNewsAdapter;
	private LayoutInflater mInflater;
	int count = 0;

	public CategoryListAdapter(Context context,
			ArrayList<NewHorizontalListAdapter> testadapter) {
		this.context = context;
		mNewsAdapter = testadapter;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mNewsAdapter.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CategoriesViewHolder categoriesViewHolder;
		// A new row is inflated only when no recycled view is offered. Its holder is stored as the
		// view's tag, so later binds skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.news_v_item_category, null,
					false);
			TextView categoryName = (TextView) convertView
					.findViewById(R.id.news_categoryName);
			HListView categoryNewsList = (HListView) convertView
					.findViewById(R.id.hListView1);
			Log.v("position", position + " ");

			categoriesViewHolder = new CategoriesViewHolder();
			AdView adView = (AdView) convertView.findViewById(R.id.adView);
			categoriesViewHolder.adView = adView;
			categoriesViewHolder.categoryName = categoryName;
			categoriesViewHolder.categoryNewsList = categoryNewsList;
			
			convertView.setTag(categoriesViewHolder);
		} else {

			categoriesViewHolder = (CategoriesViewHolder) convertView.getTag();

		}
		categoriesViewHolder.categoryName.setText(mNewsAdapter.get(position).getmCategoryName());
		// The strip's adapter is replaced on every bind, because a recycled row may have last
		// shown a different category.
		categoriesViewHolder.categoryNewsList.setAdapter(mNewsAdapter.get(position));
		// Ads are shown only on rows 0, 6 and 12
		if (position == 0||position ==6||position ==12) {
	        categoriesViewHolder.adView.setVisibility(View.VISIBLE);
	        // A new AdRequest is built and loaded each time an ad row is bound, so scrolling an ad
	        // row back into view loads a fresh ad. The builder also registers a test device id.
	        AdRequest adRequest = new AdRequest.Builder()
            .addTestDevice("5249767B5D1BF35AACE3006C6A18CA65").build();

			 		categoriesViewHolder.adView.loadAd(adRequest);
	    } else {
	    	// GONE, unlike INVISIBLE, takes no layout space, so a recycled row that last showed an
	    	// ad does not keep an empty gap.
	    	categoriesViewHolder.adView.setVisibility(View.GONE);
	    }
		return convertView;
	}

	static class CategoriesViewHolder {
		TextView categoryName;
		HListView categoryNewsList;
		AdView adView;
	}

	public void loadAd() {

	}
}
