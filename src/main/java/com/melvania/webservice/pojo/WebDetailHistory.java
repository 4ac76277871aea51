/*
 * A plain data holder for one patient detail history entry. It links a server patient id with
 * server and device detail ids and carries the text, status, category id, creator name, times, a
 * deletion reason, a delete flag and a sync flag. Each field has a getter and setter with no
 * validation.
 */
package com.melvania.webservice.pojo;

public class WebDetailHistory {
	/**
	 * The server and device detail ids name the same entry on each side. Like all longs here, they
	 * read as 0 until set.
	 */
	private long serverPatientId;
	private long serverPatientDetailId;
	private long devicePatientDetailId;
 
	/**
	 * reasonOfDel and delFlag are set on their own. Setting one does not touch the other.
	 */
	private String reasonOfDel;
	private int delFlag;
	private String createdByName;
	private long createdTime;
	private long updatedTime;
	/**
	 * syncFlag is a plain int that this class stores and returns unchanged.
	 */
	private int syncFlag;
	private String text;
	/**
	 * status and categoryId are bare ints whose allowed values are not defined or checked in this
	 * class.
	 */
	private int status;
	private int categoryId;
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getSyncFlag() {
		return syncFlag;
	}
	public void setSyncFlag(int syncFlag) {
		this.syncFlag = syncFlag;
	}
	public int getCategoryId() {
		return categoryId;
	}
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}
	public long getServerPatientId() {
		return serverPatientId;
	}
	public void setServerPatientId(long serverPatientId) {
		this.serverPatientId = serverPatientId;
	}
	public long getUpdatedTime() {
		return updatedTime;
	}
	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}
	public long getDevicePatientDetailId() {
		return devicePatientDetailId;
	}
	public void setDevicePatientDetailId(long devicePatientDetailId) {
		this.devicePatientDetailId = devicePatientDetailId;
	}
	public long getServerPatientDetailId() {
		return serverPatientDetailId;
	}
	public void setServerPatientDetailId(long serverPatientDetailId) {
		this.serverPatientDetailId = serverPatientDetailId;
	}
	public long getCreatedTime() {
		return createdTime;
	}
	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
 
	public String getReasonOfDel() {
		return reasonOfDel;
	}
	public void setReasonOfDel(String reasonOfDel) {
		this.reasonOfDel = reasonOfDel;
	}
	public int getDelFlag() {
		return delFlag;
	}
	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}
	public String getCreatedByName() {
		return createdByName;
	}
	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}
	 
}
