/*
 * Pairs a saved image record with a bitmap; the bitmap can be set here but has no getter.
 */
package com.melvania.pojo;

import android.graphics.Bitmap;
import com.melvania.interfaces.Image;

/**
 * One image of the image lists: the patient or user image row, and the bitmap when it was just
 * taken.
 */
public class ImagesPojo {

	private Image image;
	private Bitmap bitmap;

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
