/*
 * Declares request code 10 alongside the no-argument onTakePicture callback.
 */
package com.melvania.interfaces;

public interface TakePictureListener {
	public static final int REQUIST_CAMERA_CODE = 10;

	public void onTakePicture();
}
