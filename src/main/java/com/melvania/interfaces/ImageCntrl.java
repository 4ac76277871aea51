/*
 * Updates an image's upload or download status from a context; both methods return an int.
 */
package com.melvania.interfaces;

import android.content.Context;

public interface ImageCntrl {
	
	public int updateUpload(Context context, Image iImage, int status);

	public int updateDownload(Context context, Image iImage, int downloadStatus);

}
