/*
 * A plain data holder for one recorded medication dose. It ties a server and device dose id to a
 * prescription id and a patient id, with a dose time, free-text comments, the creator's id and
 * author name, and a sync flag, all reached through getters and setters with no checks.
 */
package com.melvania.webservice.pojo;

public class WebDosageTaken {
	/**
	 * The server and device ids name the same dose record in two id spaces. They default to 0
	 * until set.
	 */
	private long serverDosageTakenId;
	private long deviceDosageTakenId;
	/**
	 * This links the dose to its prescription by id only. No prescription object is held here.
	 */
	private long medPrescriptionId;
	private long serverPatientId;
	private String comments;
	/**
	 * The dose time is a raw long stored exactly as set.
	 */
	private long dosageTime;
	private int syncFlag;
	/**
	 * The creator is kept both as an id and as the author name. The two are not kept in step here.
	 */
	private long createdById;
	private String author;
 

	
	public long getServerDosageTakenId() {
		return serverDosageTakenId;
	}
	public void setServerDosageTakenId(long serverDosageTakenId) {
		this.serverDosageTakenId = serverDosageTakenId;
	}
	public long getDeviceDosageTakenId() {
		return deviceDosageTakenId;
	}
	public void setDeviceDosageTakenId(long deviceDosageTakenId) {
		this.deviceDosageTakenId = deviceDosageTakenId;
	}
	public long getMedPrescriptionId() {
		return medPrescriptionId;
	}
	public void setMedPrescriptionId(long medPrescriptionId) {
		this.medPrescriptionId = medPrescriptionId;
	}
	public long getServerPatientId() {
		return serverPatientId;
	}
	public void setServerPatientId(long serverPatientId) {
		this.serverPatientId = serverPatientId;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public long getDosageTime() {
		return dosageTime;
	}
	public void setDosageTime(long dosageTime) {
		this.dosageTime = dosageTime;
	}
	public int getSyncFlag() {
		return syncFlag;
	}
	public void setSyncFlag(int syncFlag) {
		this.syncFlag = syncFlag;
	}
	public long getCreatedById() {
		return createdById;
	}
	public void setCreatedById(long createdById) {
		this.createdById = createdById;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	
	 	 
	
	
}
