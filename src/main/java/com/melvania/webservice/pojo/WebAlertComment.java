/*
 * A plain data holder for one comment on a patient detail record. It carries server and device
 * ids, the commenting user's id and name parts, the text, created and updated times, a delete flag
 * and a sync flag, each exposed through a getter and setter with no validation.
 */
package com.melvania.webservice.pojo;

public class WebAlertComment {
	/**
	 * All ids are primitive longs that default to 0, so an id never set cannot be told apart from
	 * an explicit 0.
	 */
	private long serverPatientId ;
	private long userId ;
	private String commentText;
	/**
	 * Created and updated times are stored as raw long values exactly as set.
	 */
	private long createdTime;
	private long updatedTime;
	/**
	 * delFlag and syncFlag are bare ints. This class gives no meaning to their values and accepts
	 * any number.
	 */
	private int delFlag;
	private int syncFlag;
	/**
	 * The device-side and server-side comment ids name the same comment in two id spaces.
	 * serverPatientDetailId, in contrast, points to the detail the comment belongs to.
	 */
	private long devicePDetailCommentId;
	private long serverPatientDetailId;
	private long serverPDetailCommentId;
	/**
	 * The commenter's title, first name and last name are kept as separate strings. Nothing joins
	 * them or checks them against userId.
	 */
	private String commentedByTitle;
	private String commentedByFname;
	private String commentedByLname;
	
	public long getDevicePDetailCommentId() {
		return devicePDetailCommentId;
	}
	public void setDevicePDetailCommentId(long devicePDetailCommentId) {
		this.devicePDetailCommentId = devicePDetailCommentId;
	}
	public long getServerPDetailCommentId() {
		return serverPDetailCommentId;
	}
	public void setServerPDetailCommentId(long serverPDetailCommentId) {
		this.serverPDetailCommentId = serverPDetailCommentId;
	}
	public int getSyncFlag() {
		return syncFlag;
	}
	public void setSyncFlag(int syncFlag) {
		this.syncFlag = syncFlag;
	}
	 
	
	public String getCommentText() {
		return commentText;
	}
	public void setCommentText(String commentText) {
		this.commentText = commentText;
	}
	
	public long getServerPatientDetailId() {
		return serverPatientDetailId;
	}
	public void setServerPatientDetailId(long serverPatientDetailId) {
		this.serverPatientDetailId = serverPatientDetailId;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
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
	 
	public String getCommentedByTitle() {
		return commentedByTitle;
	}
	public void setCommentedByTitle(String commentedByTitle) {
		this.commentedByTitle = commentedByTitle;
	}
	public String getCommentedByFname() {
		return commentedByFname;
	}
	public void setCommentedByFname(String commentedByFname) {
		this.commentedByFname = commentedByFname;
	}
	public String getCommentedByLname() {
		return commentedByLname;
	}
	public void setCommentedByLname(String commentedByLname) {
		this.commentedByLname = commentedByLname;
	}
	public long getServerPatientId() {
		return serverPatientId;
	}
	public void setServerPatientId(long serverPatientId) {
		this.serverPatientId = serverPatientId;
	}
}
