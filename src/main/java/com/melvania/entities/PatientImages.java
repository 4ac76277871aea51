/*
 * Holds metadata for one image attached to a patient: device and server ids, the patient's local
 * and server ids, creation time and creator id, a reference id, file name, note, sync flag, and
 * upload and download status. As an Image, getId returns the device id, getFileName the image
 * name, getImgRefId the reference id and getDisplayName a date-time string built from createdTime.
 * getPojoFromWebPojo converts a WebPatientImage into this form.
 */
package com.melvania.entities;

import com.melvania.interfaces.Image;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebPatientImage;

public class PatientImages implements Image {
	private long deviceId;
	private long serverId;
	private long patientLocalId;
	private long patientServerId;
	private long createdTime;
	private long createdById;
	private String imageReferanceId;
	private String imageName;
	private int syncFlag;
	private String imageNote;
	private int downloadStatus;
	private int uploadStatus;
	
	public PatientImages() {
	}
	/**
	 * Takes uploadStatus before dowloadStatus, the reverse of the field order; both are int, so
	 * swapping them at a call site still compiles.
	 */
	public PatientImages(long deviceId, long serverId, long patientLocadId,
			long patientServerId, long createdTime, long createdById,
			String imageReferanceId,String imageName, int syncFlag,
			String imageNote,int uploadStatus,int dowloadStatus) {
		this.deviceId = deviceId;
		this.serverId =serverId;
		this.patientLocalId = patientLocadId;
		this.patientServerId = patientServerId;
		this.createdTime = createdTime;
		this.createdById = createdById;
		this.imageReferanceId = imageReferanceId;
		this.imageName = imageName;
		this.syncFlag = syncFlag;
		this.imageNote = imageNote;		
		this.downloadStatus = dowloadStatus;
		this.uploadStatus = uploadStatus;
	}
	/**
	 * Copies the web fields by position, with the device id taken from getDevicePatientAttachId.
	 * patientLocalId is set to 0, so a caller needing it must use setPatientLocalId; the fixed
	 * arguments make uploadStatus 1 and downloadStatus 0.
	 */
	public static PatientImages getPojoFromWebPojo(WebPatientImage image ){
		PatientImages pojo;
		pojo = new PatientImages(image.getDevicePatientAttachId(),image.getServerPatientAttachId(),0,image.getServerPatientId(),image.getCreatedTime(), 
				image.getCreatedById(), image.getImageRefId(), image.getFileName(), image.getSyncFlag(), image.getNote(), 1, 0);
		 return pojo;
	}
	public long getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(long deviceId) {
		this.deviceId = deviceId;
	}
	public long getServerId() {
		return serverId;
	}
	public void setServerId(long serverId) {
		this.serverId = serverId;
	}
	public long getPatientLocalId() {
		return patientLocalId;
	}
	public void setPatientLocalId(long patientLocalId) {
		this.patientLocalId = patientLocalId;
	}
	public long getPatientServerId() {
		return patientServerId;
	}
	public void setPatientServerId(long patientServerId) {
		this.patientServerId = patientServerId;
	}
	public long getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
	public long getCreatedById() {
		return createdById;
	}
	public void setCreatedById(long createdById) {
		this.createdById = createdById;
	}
	public String getImageReferanceId() {
		return imageReferanceId;
	}
	public void setImageReferanceId(String imageReferanceId) {
		this.imageReferanceId = imageReferanceId;
	}
	public int getSyncFlag() {
		return syncFlag;
	}
	public void setSyncFlag(int syncFlag) {
		this.syncFlag = syncFlag;
	}
	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public String getImageNote() {
		return imageNote;
	}
	public void setImageNote(String imageNote) {
		this.imageNote = imageNote;
	}
	@Override
	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}

	@Override
	public int getDownloadStatus() {
		return this.downloadStatus;
	}
	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
	@Override
	public String getDisplayName() {
		// Passes createdTime unchanged; the text format is whatever Helper.getNotesDateTime
		// produces.
		return Helper.getNotesDateTime(createdTime);
	}
	@Override
	public String getImgRefId() {
		return this.imageReferanceId;
	}
	@Override
	public int getTypeId() {
		return 1;
	}
	@Override
	public long getId() {
		return this.deviceId;
	}
	@Override
	public String getFileName() {
		return this.imageName;
	}


}
