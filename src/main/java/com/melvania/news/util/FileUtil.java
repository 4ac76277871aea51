/*
 * Builds the cache folder path for a given name, preferring external storage over internal.
 */
package com.melvania.news.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where the news caches live: a folder of the given name in the app's external cache when the
 * card is mounted, else in its internal cache.
 */
public class FileUtil {

	public static File getDiskStorage(Context context, String uniqueName) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		// The internal cache is also used when the card reports mounted but getExternalCacheDir
		// still returns null.
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		// Only the path is built here; the folder itself is not created.
		return new File(cacheDir, uniqueName);
	}
}
