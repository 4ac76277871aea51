/*
 * A plain data holder for one admission and discharge record of a patient, pairing the server-side
 * record id with the device-side one. It carries the admitting and discharging users by both id
 * and name, times, last editor and a sync flag, with a getter and setter for each field and no
 * checks or conversions.
 */
package com.melvania.webservice.pojo;

public class WebAdmissionDischarge {

	/**
	 * The server id and the device id below name the same record on each side. Every long field
	 * defaults to 0, so an id or time never set reads as 0.
	 */
	private long serverPatientAdmissionDischargeId;
	private long serverPatientId;
	/**
	 * Times are kept as raw long values exactly as set. No unit or time zone is applied here.
	 */
	private long admissionTime;
	private long dischargeTime;
	/**
	 * Each user is stored twice, as a numeric id and as a display name. Setting one does not
	 * update the other.
	 */
	private long admittedById;
	private String admittedByName;
	private long dischargeById;
	private String dischargeByName;
	private long lastUpdatedBy;
	private long updatedTime;
	/**
	 * syncFlag is a bare int. The class gives no meaning to its values and accepts any number.
	 */
	private int syncFlag;
	/**
	 * The device-side id, read and written through the last getter and setter pair.
	 */
	private long devicePatientAdmissionDischargeId;
	
	public long getServerPatientAdmissionDischargeId() {
		return serverPatientAdmissionDischargeId;
	}
	public void setServerPatientAdmissionDischargeId(
			long serverPatientAdmissionDischargeId) {
		this.serverPatientAdmissionDischargeId = serverPatientAdmissionDischargeId;
	}
	public long getServerPatientId() {
		return serverPatientId;
	}
	public void setServerPatientId(long serverPatientId) {
		this.serverPatientId = serverPatientId;
	}
	public long getAdmissionTime() {
		return admissionTime;
	}
	public void setAdmissionTime(long admissionTime) {
		this.admissionTime = admissionTime;
	}
	public long getDischargeTime() {
		return dischargeTime;
	}
	public void setDischargeTime(long dischargeTime) {
		this.dischargeTime = dischargeTime;
	}
	public long getAdmittedById() {
		return admittedById;
	}
	public void setAdmittedById(long admittedById) {
		this.admittedById = admittedById;
	}
	public String getAdmittedByName() {
		return admittedByName;
	}
	public void setAdmittedByName(String admittedByName) {
		this.admittedByName = admittedByName;
	}
	public long getDischargeById() {
		return dischargeById;
	}
	public void setDischargeById(long dischargeById) {
		this.dischargeById = dischargeById;
	}
	public String getDischargeByName() {
		return dischargeByName;
	}
	public void setDischargeByName(String dischargeByName) {
		this.dischargeByName = dischargeByName;
	}
	public long getLastUpdatedBy() {
		return lastUpdatedBy;
	}
	public void setLastUpdatedBy(long lastUpdatedBy) {
		this.lastUpdatedBy = lastUpdatedBy;
	}
	public long getUpdatedTime() {
		return updatedTime;
	}
	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}
	public int getSyncFlag() {
		return syncFlag;
	}
	public void setSyncFlag(int syncFlag) {
		this.syncFlag = syncFlag;
	}
	public long getDevicePatientAdmissionDischargeId() {
		return devicePatientAdmissionDischargeId;
	}
	public void setDevicePatientAdmissionDischargeId(
			long devicePatientAdmissionDischargeId) {
		this.devicePatientAdmissionDischargeId = devicePatientAdmissionDischargeId;
	}
}
