/*
 * Builds paths for camera output and for the saved-images folder, saves bitmaps there as PNG, and
 * reads them back whole or as thumbnails. Saving and reading meet by file name:
 * saveImageToExternalStorage returns the name, and getImage or getThumb take that name together
 * with the folder from getImagePath.
 */
package com.melvania.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files in the app's own storage: the camera's output file, and the saved images, which
 * live in one folder and are known by file name.
 */
public class ImageHelper {

	private static final String TAG = ImageHelper.class.getSimpleName();
	private static final String IMAGE_FOLDER = "images";

	/**
	 * A new file Uri for the camera to write a picture to, in the app's pictures folder.
	 */
	public static Uri getOutputMediaFileUri(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir returns null when external storage is unavailable, so the picture
		// falls back to a folder in internal storage.
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		dir.mkdirs();
		// The name comes from the current time in milliseconds, so two calls within the same
		// millisecond give the same file.
		return Uri.fromFile(new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg"));
	}

	/**
	 * The folder saved images are kept in; it is made when missing.
	 */
	public static String getImagePath(Context context) {
		File dir = context.getExternalFilesDir(IMAGE_FOLDER);
		if (dir == null) {
			dir = new File(context.getFilesDir(), IMAGE_FOLDER);
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * Writes the bitmap as a PNG under the given name in the images folder. Returns the name, or
	 * null when nothing was written.
	 */
	public static String saveImageToExternalStorage(Context context, Bitmap bitmap, String imageName) {
		if (bitmap == null) {
			return null;
		}
		// A file of the same name already in the folder is overwritten.
		File file = new File(getImagePath(context), imageName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect. A false from compress
			// means nothing usable was written.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				return null;
			}
			return imageName;
		} catch (IOException e) {
			Log.e(TAG, "image not saved: " + imageName, e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e(TAG, "close failed", e);
				}
			}
		}
	}

	/**
	 * The image of that name in the folder, or null when there is no such file.
	 */
	public static Bitmap getImage(Context context, String path, String imageName) {
		if (imageName == null) {
			return null;
		}
		File file = new File(path, imageName);
		if (!file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * The image scaled and cropped to width by height, read at the smallest sample size that
	 * still covers it; null when there is no such file.
	 */
	public static Bitmap getThumb(Context context, String path, String imageName, int width, int height) {
		if (imageName == null) {
			return null;
		}
		File file = new File(path, imageName);
		if (!file.isFile()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first decode reads only the image size, so no pixels are allocated yet.
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sample = 1;
		// Doubles the sample while the halved image still covers the target. Going from 4000 x
		// 3000 to 200 x 150, it steps 2, 4, 8, 16 and stops at 16, because 4000 / 32 = 125 is
		// under 200. About 250 x 187 pixels are then decoded.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		// Fresh options are needed, because inJustDecodeBounds is still set on the old ones and
		// the decode would return no bitmap.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			return null;
		}
		// extractThumbnail scales and centre-crops to exactly width by height.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	/**
	 * The bitmap as PNG bytes.
	 */
	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// The quality argument is ignored for PNG, so the bytes are lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
}
