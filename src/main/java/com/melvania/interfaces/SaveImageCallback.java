/*
 * Saves an ImagesPojo, and returns the list of images for a given task id.
 */
package com.melvania.interfaces;

import com.melvania.pojo.ImagesPojo;

import java.util.ArrayList;

public interface SaveImageCallback {
	void onSaveImage(ImagesPojo imagesPojo);

    ArrayList<ImagesPojo> getImages(int taskId);
}
