/*
 * Plain data holder for one patient as exchanged with the server, pairing a device-side id with a
 * server-side id so the same patient can be matched on both ends. Every field has a getter and a
 * setter except user_id, which can only be read. The class has no logic or checks: any string,
 * null included, and any number is stored as given.
 */
package com.melvania.webservice.pojo;

/**
 * One patient as pushed and pulled. Gender travels as "M" or "F".
 */
public class WebPatient {

	/**
	 * Both ids are longs that start at 0, so an id never assigned also reads as 0.
	 */
	private long devicePatientId;
	private long serverPatientId;
	private String firstName;
	private String lastName;
	private String gender;
	private long age;
	private String nationality;
	private String primaryDiagnosis;
	private String roomId;
	private String ward;
	private String healthIndexNumber;
	/**
	 * Both timestamps are plain longs; this class fixes no unit and does not compare admission
	 * with discharge.
	 */
	private long admittedTimestamp;
	private long dischargedTimestamp;
	/**
	 * status and syncFlag are ints whose values are left to callers; both start at 0.
	 */
	private int status;
	private int syncFlag;
	private long updatedTime;
	/**
	 * Has a getter but no setter, so code using this class cannot assign it through a method.
	 */
	private long user_id;

	public long getDevicePatientId() {
		return devicePatientId;
	}

	public void setDevicePatientId(long devicePatientId) {
		this.devicePatientId = devicePatientId;
	}

	public long getServerPatientId() {
		return serverPatientId;
	}

	public void setServerPatientId(long serverPatientId) {
		this.serverPatientId = serverPatientId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public long getAge() {
		return age;
	}

	public void setAge(long age) {
		this.age = age;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getPrimaryDiagnosis() {
		return primaryDiagnosis;
	}

	public void setPrimaryDiagnosis(String primaryDiagnosis) {
		this.primaryDiagnosis = primaryDiagnosis;
	}

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getWard() {
		return ward;
	}

	public void setWard(String ward) {
		this.ward = ward;
	}

	public String getHealthIndexNumber() {
		return healthIndexNumber;
	}

	public void setHealthIndexNumber(String healthIndexNumber) {
		this.healthIndexNumber = healthIndexNumber;
	}

	public long getAdmittedTimestamp() {
		return admittedTimestamp;
	}

	public void setAdmittedTimestamp(long admittedTimestamp) {
		this.admittedTimestamp = admittedTimestamp;
	}

	public long getDischargedTimestamp() {
		return dischargedTimestamp;
	}

	public void setDischargedTimestamp(long dischargedTimestamp) {
		this.dischargedTimestamp = dischargedTimestamp;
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

	public long getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(long updatedTime) {
		this.updatedTime = updatedTime;
	}

	public long getUser_id() {
		return user_id;
	}
}
