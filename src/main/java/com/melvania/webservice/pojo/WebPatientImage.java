/*
 * A data holder for one image attached to a patient. It carries server and device attachment ids,
 * the patient and user ids, an image reference id and file name, a note, created and updated times
 * with their user ids, and delete, sync and pull flags. It can be built empty and filled through
 * setters, or filled at once by the fourteen-argument constructor.
 */
package com.melvania.webservice.pojo;

public class WebPatientImage {
	private long serverPatientAttachId ;
	private long devicePatientAttachId;
	private long serverPatientId;
	/**
	 * imageRefId and fileName are separate strings. Nothing here derives one from the other.
	 */
	private String imageRefId;
	private String fileName;
	private long createdTime;
	private long updatedTime;
	private int delFlag;
	private long createdById;
	/**
	 * The field and its accessors are spelled updatedbyId with a lowercase b, so callers and any
	 * name-based mapping must use that exact spelling.
	 */
	private long updatedbyId;
	private int syncFlag;
	/**
	 * pullFlag is a bare int next to syncFlag and delFlag. The class gives none of them meaning or
	 * limits.
	 */
	private int pullFlag;
	private long userId;
	private String note;
	
	/**
	 * The empty constructor leaves every long and int at 0 and every String at null. It lets the
	 * object be created first and filled field by field.
	 */
	public WebPatientImage(){
		
	}
	/**
	 * Arguments are taken positionally in field order, and several neighbouring ones share a type.
	 * Swapping, say, createdById and updatedbyId compiles without error and silently stores wrong
	 * values.
	 */
	public WebPatientImage(long serverPatientAttachId,
			long devicePatientAttachId, long serverPatientId,
			String imageRefId, String fileName, long createdTime,
			long updatedTime, int delFlag, long createdById, long updatedbyId,
			int syncFlag, int pullFlag, long userId, String note) {
		// Explicit call to Object's constructor. It behaves the same as the implicit one.
		super();
		this.serverPatientAttachId = serverPatientAttachId;
		this.devicePatientAttachId = devicePatientAttachId;
		this.serverPatientId = serverPatientId;
		this.imageRefId = imageRefId;
		this.fileName = fileName;
		this.createdTime = createdTime;
		this.updatedTime = updatedTime;
		this.delFlag = delFlag;
		this.createdById = createdById;
		this.updatedbyId = updatedbyId;
		this.syncFlag = syncFlag;
		this.pullFlag = pullFlag;
		this.userId = userId;
		this.note = note;
	}
	public long getServerPatientAttachId() {
		return serverPatientAttachId;
	}
	public void setServerPatientAttachId(long serverPatientAttachId) {
		this.serverPatientAttachId = serverPatientAttachId;
	}
	public long getDevicePatientAttachId() {
		return devicePatientAttachId;
	}
	public void setDevicePatientAttachId(long devicePatientAttachId) {
		this.devicePatientAttachId = devicePatientAttachId;
	}
	public long getServerPatientId() {
		return serverPatientId;
	}
	public void setServerPatientId(long serverPatientId) {
		this.serverPatientId = serverPatientId;
	}
	public String getImageRefId() {
		return imageRefId;
	}
	public void setImageRefId(String imageRefId) {
		this.imageRefId = imageRefId;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public long getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
	public long getUpdatedTime() {
		return updatedTime;
	}
	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}
	public int getDelFlag() {
		return delFlag;
	}
	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}
	public long getCreatedById() {
		return createdById;
	}
	public void setCreatedById(long createdById) {
		this.createdById = createdById;
	}
	public long getUpdatedbyId() {
		return updatedbyId;
	}
	public void setUpdatedbyId(long updatedbyId) {
		this.updatedbyId = updatedbyId;
	}
	public int getSyncFlag() {
		return syncFlag;
	}
	public void setSyncFlag(int syncFlag) {
		this.syncFlag = syncFlag;
	}
	public int getPullFlag() {
		return pullFlag;
	}
	public void setPullFlag(int pullFlag) {
		this.pullFlag = pullFlag;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	 
	
}
