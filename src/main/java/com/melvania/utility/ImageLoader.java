/*
 * Starts a new BitmapDownloaderTask on each call, so each ImageView load runs as its own
 * asynchronous task on a background thread.
 */
package com.melvania.utility;

import android.content.Context;
import android.widget.ImageView;

import com.melvania.interfaces.Image;

public class ImageLoader {

    public void download(String url, ImageView imageView, Context mContext,
                         Image image) {

        BitmapDownloaderTask task = new BitmapDownloaderTask(imageView,
                mContext, image);
        task.execute(url);
    }

}
