/*
 * Starts one background download per loadImage call and hands the decoded bitmap back to the view
 * on the main thread, but only if the view still wants that url.
 */
package com.melvania.news.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a thumbnail url into an ImageView off the main thread. The view's tag holds the url it
 * waits for, so a recycled view shows only the last image asked for it.
 */
public class ImageFetcher {

	private static final String TAG = ImageFetcher.class.getSimpleName();

	public void loadImage(final String url, final ImageView imageView) {
		// Setting the tag before the task starts marks any earlier load for this view as stale.
		imageView.setTag(url);
		// Clears the recycled view so its previous image does not linger while the new one loads.
		imageView.setImageDrawable(null);
		// Runs on the thread pool, so several thumbnails load at once instead of one after
		// another.
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					InputStream in = connection.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					return bitmap;
				} catch (Exception e) {
					Log.d(TAG, "image not loaded " + url + " " + e);
					// Any failure, in the network or in decoding, yields null and leaves the view
					// blank.
					return null;
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
