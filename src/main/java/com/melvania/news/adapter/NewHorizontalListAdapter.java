/*
 * Backs one category's horizontal news strip. Each item shows a heading and a thumbnail loaded
 * through the shared ImageFetcher. The adapter itself is the click and long-click listener for
 * every item view. A tap reads the article URL from the NewsViewHolder in the view's tag and opens
 * NewsDetailsActivity with it under the "url" extra. The category name and id are copied from the
 * CategoryNewsList at construction, and CategoryListAdapter reads them back through the getters.
 */
package com.melvania.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvania.news.pojo.CategoryNewsList;
import com.melvania.news.pojo.News;
import com.melvania.news.util.ImageFetcher;
import com.selterel.NewsDetailsActivity;
import com.selterel.R;

public class NewHorizontalListAdapter extends BaseAdapter implements
		View.OnLongClickListener, View.OnClickListener {

	private static final String LOG_TAG = "SimpleHListActivity";
	private static final String TAG = NewHorizontalListAdapter.class
			.getSimpleName();
	public static String KEY_NEWS_URL = "url";

	LayoutInflater mInflater;
	CategoryNewsList mItems;
	int mResource;
	int mTextResId;
	private Context mContext;
	private ImageFetcher imageFetcher;
	private String mCategoryName;
	private int imgStartPostion;
	private String[] newsArray;
	String mCatId;

	/**
	 * The layout given by resourceId must contain a TextView with textViewResourceId and an
	 * ImageView with id back_newsImage, or getView gets nulls from findViewById.
	 */
	public NewHorizontalListAdapter(Context context, int resourceId,
			int textViewResourceId, ImageFetcher imageFetcher,
			CategoryNewsList items) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mResource = resourceId;
		mTextResId = textViewResourceId;
		mItems = items;
		this.setmCategoryName(items.getCategoryName());
		// The numeric category id is kept as a string, so id 7 is stored as "7".
		setmCategoryId(items.getCategoryId() + "");
		this.imageFetcher = imageFetcher;
	}

	@Override
	public int getCount() {
		return mItems.getNews().size();
	}

	@Override
	public News getItem(int position) {
		return mItems.getNews().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder newsViewHolder;

		if (convertView == null) {

			// Passing parent with attachToRoot false applies the parent's layout params without
			// adding the view; the list adds it itself.
			convertView = mInflater.inflate(mResource, parent, false);
			TextView textView = (TextView) convertView
					.findViewById(mTextResId);
			ImageView backImage = (ImageView) convertView
					.findViewById(R.id.back_newsImage);
			newsViewHolder = new NewsViewHolder();
			newsViewHolder.newsHeading = textView;
			newsViewHolder.thumbnail = backImage;

			convertView.setTag(newsViewHolder);
		} else {
			newsViewHolder = (NewsViewHolder) convertView.getTag();
		}
		Log.d(TAG,
				"image url " + mItems.getNews().get(position).getThumbnailUrl());
		// loadImage runs on every bind, so a recycled view has its old thumbnail request replaced
		// by the one for the current position.
		imageFetcher.loadImage(mItems.getNews().get(position).getThumbnailUrl(),
				newsViewHolder.thumbnail);
		newsViewHolder.newsHeading.setText(mItems.getNews().get(position)
				.getHeading());
		// The URL is stored in the holder so onClick can find the tapped article without knowing
		// its position.
		newsViewHolder.url = mItems.getNews().get(position).getUrl();
		convertView.setOnLongClickListener(this);
		convertView.setOnClickListener(this);
		return convertView;
	}

	static class NewsViewHolder {
		TextView newsHeading;
		ImageView thumbnail;
		String url;
	}

	@Override
	public boolean onLongClick(View v) {
		Log.d(LOG_TAG, "on long clickd");
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public void onClick(View v) {
		Log.d(LOG_TAG, "on  clickd");
		Intent intent = new Intent(mContext, NewsDetailsActivity.class);
		// The tag is the NewsViewHolder set in getView, and its url was refreshed on the latest
		// bind of this view.
		intent.putExtra(KEY_NEWS_URL, ((NewsViewHolder) v.getTag()).url);
		mContext.startActivity(intent);

	}

	public String getmCategoryName() {
		return mCategoryName;
	}

	public void setmCategoryName(String mCategoryName) {
		this.mCategoryName = mCategoryName;
	}

	public String getmCategoryId() {
		return mCatId;
	}

	public void setmCategoryId(String mCatId) {
		this.mCatId = mCatId;
	}

}
