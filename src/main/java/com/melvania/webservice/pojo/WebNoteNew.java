/*
 * A plain data holder for one patient note. It carries server and device note ids, the server
 * patient id, the text and author, a note type, created, updated and end times, the last editor's
 * id, the linked admission and discharge id, and a sync flag. Each field has a plain getter and
 * setter.
 */
package com.melvania.webservice.pojo;

public class WebNoteNew {
	/**
	 * serverNoteId and deviceNoteId name the same note on each side. Both read as 0 until set.
	 */
	private long serverNoteId;
	private long serverPatientId;
	private String note;
	private String author;
	/**
	 * noteType is a bare int. This class defines no allowed values and accepts any number.
	 */
	private int noteType;
	private long createdTime;
	private long updatedTime;
	private long lastUpdatedBy;
	private int syncFlag;
	private long deviceNoteId;
	/**
	 * endTime is a raw long like the other times. Unset, it reads as 0.
	 */
	private long endTime;
	/**
	 * Links the note to an admission and discharge record by id only, with no object held.
	 */
	private long patientAdmissionDischargeId; 
 
	
	public long getServerNoteId() {
		return serverNoteId;
	}
	public void setServerNoteId(long serverNoteId) {
		this.serverNoteId = serverNoteId;
	}
	public long getServerPatientId() {
		return serverPatientId;
	}
	public void setServerPatientId(long serverPatientId) {
		this.serverPatientId = serverPatientId;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public int getNoteType() {
		return noteType;
	}
	public void setNoteType(int noteType) {
		this.noteType = noteType;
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
	public long getLastUpdatedBy() {
		return lastUpdatedBy;
	}
	public void setLastUpdatedBy(long lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}
	public int getSyncFlag() {
		return syncFlag;
	}
	public void setSyncFlag(int syncFlag) {
		this.syncFlag = syncFlag;
	}
	public long getDeviceNoteId() {
		return deviceNoteId;
	}
	public void setDeviceNoteId(long deviceNoteId) {
		this.deviceNoteId = deviceNoteId;
	}
	public long getEndTime() {
		return endTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public long getPatientAdmissionDischargeId() {
		return patientAdmissionDischargeId;
	}
	public void setPatientAdmissionDischargeId(long patientAdmissionDischargeId) {
		this.patientAdmissionDischargeId = patientAdmissionDischargeId;
	}
	
	
	
}
