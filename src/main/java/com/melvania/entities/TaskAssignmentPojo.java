/*
 * Holds one task assignment: the task ids, who assigned it to whom by id and name, a status, a
 * sync flag, an assignment time, device and server assignment ids, a creator name and a mail
 * target. There is no explicit constructor, so a new instance starts with every number at 0 and
 * every String null, and it is filled only through the setters.
 */
package com.melvania.entities;

public class TaskAssignmentPojo {

	/**
	 * taskId is a separate field from serverTaskId; each has its own getter and setter.
	 */
	private long taskId;
	private long assignToId;
	private String assignToName;
	private long assignById;
	private String assignByName;
	private int status;
	private int syncFlag;
	private long assignTime;
	private long deviceAssignTaskId;
	private long serverAssignTaskId;
	/**
	 * Read and written through getTaskServerId and setTaskServerId, whose names differ from the
	 * field's.
	 */
	private long serverTaskId;
	private String createdByName;
	private String sendToMail;

	public long getTaskServerId() {
		return serverTaskId;
	}

	public void setTaskServerId(long taskServerId) {
		this.serverTaskId = taskServerId;
	}

	public String getCreatedByName() {
		return createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	public long getAssignToId() {
		return assignToId;
	}

	public void setAssignToId(long assignToId) {
		this.assignToId = assignToId;
	}

	public String getAssignToName() {
		return assignToName;
	}

	public void setAssignToName(String assignToName) {
		this.assignToName = assignToName;
	}

	public long getAssignById() {
		return assignById;
	}

	public void setAssignById(long assignById) {
		this.assignById = assignById;
	}

	public String getAssignByName() {
		return assignByName;
	}

	public void setAssignByName(String assignByName) {
		this.assignByName = assignByName;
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

	/**
	 * The parameter named delFlag is stored as syncFlag unchanged.
	 */
	public void setSyncFlag(int delFlag) {
		this.syncFlag = delFlag;
	}

	public long getAssignTime() {
		return assignTime;
	}

	public void setAssignTime(long assignTime) {
		this.assignTime = assignTime;
	}

	public long getDeviceAssignTaskId() {
		return deviceAssignTaskId;
	}

	public void setDeviceAssignTaskId(long deviceAssignTaskId) {
		this.deviceAssignTaskId = deviceAssignTaskId;
	}

	public long getServerAssignTaskId() {
		return serverAssignTaskId;
	}

	public void setServerAssignTaskId(long serverAssignTaskId) {
		this.serverAssignTaskId = serverAssignTaskId;
	}

	public String getSendToMail() {
		return sendToMail;
	}

	public void setSendToMail(String sendToMail) {
		this.sendToMail = sendToMail;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}

}
