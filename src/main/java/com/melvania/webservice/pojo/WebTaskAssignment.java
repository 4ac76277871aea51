/*
 * Plain data holder for one task assignment, linking a task, a patient, the assigning user and the
 * assignee by their ids, with a device-side and a server-side id for the assignment itself.
 * Accessors are uneven: serverPatientId and assignToEmail can only be written, while assignTime,
 * createdByName and assignStatus can only be read.
 */
package com.melvania.webservice.pojo;

/**
 * One task assignment as sent to the server and read back from it.
 */
public class WebTaskAssignment {

	/**
	 * These are the assignment's id on each side; both start at 0 until set.
	 */
	private long serverAssignTaskId;
	private long deviceAssignTaskId;
	private long serverTaskId;
	private long serverPatientId;
	private long assignById;
	private String assignByName;
	private long assignToId;
	private String assignToName;
	private String assignToEmail;
	/**
	 * assignTime, createdByName and assignStatus have no setters, so code using this class can
	 * read them but not assign them.
	 */
	private long assignTime;
	private String createdByName;
	private int assignStatus;
	/**
	 * A plain int whose values are left to callers; it starts at 0.
	 */
	private int syncFlag;

	public long getServerAssignTaskId() {
		return serverAssignTaskId;
	}

	public void setServerAssignTaskId(long serverAssignTaskId) {
		this.serverAssignTaskId = serverAssignTaskId;
	}

	public long getDeviceAssignTaskId() {
		return deviceAssignTaskId;
	}

	public void setDeviceAssignTaskId(long deviceAssignTaskId) {
		this.deviceAssignTaskId = deviceAssignTaskId;
	}

	public long getServerTaskId() {
		return serverTaskId;
	}

	public void setServerTaskId(long serverTaskId) {
		this.serverTaskId = serverTaskId;
	}

	public void setServerPatientId(long serverPatientId) {
		this.serverPatientId = serverPatientId;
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

	public void setAssignToEmail(String assignToEmail) {
		this.assignToEmail = assignToEmail;
	}

	public long getAssignTime() {
		return assignTime;
	}

	public String getCreatedByName() {
		return createdByName;
	}

	public int getAssignStatus() {
		return assignStatus;
	}

	public int getSyncFlag() {
		return syncFlag;
	}

	public void setSyncFlag(int syncFlag) {
		this.syncFlag = syncFlag;
	}
}
