/*
 * A background task that saves each news article's web page as an HTML file under Caddy/NewsPages
 * in external storage. doInBackground hands its first list argument to DownloadFromUrl, which
 * walks every category and every article in it and calls storeWebPage for each. Exceptions are
 * caught outside both loops, so the first failure stops all remaining downloads and is only
 * logged. The task returns null and never publishes progress.
 */
package com.melvania.news.adapter;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.melvania.news.pojo.CategoryNewsList;
import com.melvania.news.pojo.News;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class NewsLinkDownloder extends
		AsyncTask<ArrayList<CategoryNewsList>, ArrayList<CategoryNewsList>, Integer> {
	URL WebPageUrl;
	URL ImageUrl;
	String webPages;
	String newsImages;

	public void DownloadFromUrl(ArrayList<CategoryNewsList> newsInfo) {

		try {
			// The target folder is built from the external storage root.
			webPages = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Caddy"
					+ "/NewsPages";
			File myDir = new File(webPages);
			// mkdirs also creates the missing parent Caddy folder.
			if (!myDir.exists()) {
				myDir.mkdirs();
			}

			
			int i = 0;
			try {
				for (i = 0; i < newsInfo.size(); i++) {
					CategoryNewsList newsObj = newsInfo.get(i);
					System.out.println("Categories ="
							+ newsObj.getCategoryName());
					for (int j = 0; j < newsObj.getNews().size(); j++) {
						News imgObj = newsObj.getNews().get(j);
						System.out.println("newws feed=" + imgObj.getHeading());
						storeWebPage(newsObj, j);
					}

				}

			} catch (MalformedURLException mue) {
				Log.e("SYNC getUpdate",
						"malformed url error", mue);
			} catch (IOException ioe) {
				Log.e("SYNC getUpdate", "io error",
						ioe);
			} catch (SecurityException se) {
				Log.e("SYNC getUpdate",
						"security error", se);
			}

		} catch (Exception e) {

			System.out.println("EX--" + e);

		}
	}

	@Override
	protected Integer doInBackground(ArrayList<CategoryNewsList>... params) {
		// Only the first list passed to execute is processed, and the Integer result is always
		// null.
		DownloadFromUrl(params[0]);
		return null;
	}

	/**
	 * This stores the referred webpages in the NewsPages folder on external storage
	 */
	private void storeWebPage(CategoryNewsList newsObj, int position)
			throws Exception {
		News urlObj = newsObj.getNews().get(position);
		WebPageUrl = new URL(urlObj.getUrl());
		InputStream is = WebPageUrl.openStream();
		DataInputStream dis = new DataInputStream(is);
		byte[] buffer = null;
		buffer = new byte[1024];
		
		FileOutputStream fos = null;
		try {
			// For example, category 3, article index 2 is saved as Webpage_3_2.html. A later run
			// writes to the same name and overwrites the file.
			fos = new FileOutputStream(new File(webPages + "/"
					+ "Webpage_" + newsObj.getCategoryId() + "_" + position
					+ ".html"));

			int length = 0;
			// read returns -1 at end of stream. With a 1024-byte buffer it never returns 0, so the
			// loop stops only at the end of the stream.
			while ((length = dis.read(buffer)) > 0) {
				fos.write(buffer, 0, length);
			}
		} finally {
			if (fos != null) {
				fos.close();
			}
			dis.close();
		}

	}
}
