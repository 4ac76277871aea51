/*
 * Loads an image file from the app's image folder on a background thread and shows it in an
 * ImageView held only through a weak reference, so a view released before the load ends is
 * skipped. The file is located by the Image's file name under the path from ImageHelper. When no
 * bitmap results, the view shows a download icon and becomes clickable; a loaded bitmap makes it
 * non-clickable.
 */
package com.melvania.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.melvania.interfaces.Image;
import com.selterel.R;

import java.lang.ref.WeakReference;

class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewReference;
    Context mContext;
    Image image;
    private String url;

    public BitmapDownloaderTask(ImageView imageView, Context mContext,
                                Image image) {
        this.image = image;
        this.mContext = mContext;
        imageViewReference = new WeakReference<ImageView>(imageView);
    }

    @Override
    // Loads the image in the task thread
    protected Bitmap doInBackground(String... params) {

        return ImageHelper.getImage(mContext, ImageHelper.getImagePath(mContext), image.getFileName());
    }

    @Override
    // Once the image is loaded, associates it to the imageView
    protected void onPostExecute(Bitmap bitmap) {

        // A cancelled task drops its result, so the view falls through to the download icon
        // instead of the loaded image.
        if (isCancelled()) {
            bitmap = null;
        }

        if (imageViewReference != null) {
            ImageView imageView = imageViewReference.get();

            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
                if (bitmap == null) {
                    imageView.setImageResource(R.drawable.ic_action_download);
                    imageView.setClickable(true);
                } else {
                    imageView.setClickable(false);
                    imageView.setImageBitmap(bitmap);

                }

            }

        }
    }
}
