/*
 * Describes an image: its type constant, numeric and reference ids, file and display names, and
 * integer upload and download status codes.
 */
package com.melvania.interfaces;

public interface Image {

	int PATIENT_IMAGE = 1;
	int USER_IMAGE = 2;
	int TASK_COMMENT_IMAGE = 3;

	public int getTypeId();

	public long getId();

	public String getImgRefId();

	public String getFileName();

	public String getDisplayName();

	public int getUploadStatus();

	public int getDownloadStatus();
	
}
