/*
 * Bean for one diagnosis text linked to a patient, with a sync value, a user id, an update time, a
 * local id and two server ids. It has no logic beyond its getters and setters.
 */
package com.melvania.entities;

public class Diagnosis {

	private int Sync;
	private long Id;
	private long UserId;
	private long UpdatedTime;
	private long patientId;
	private String Diagnosis;
	private long ServerId;
	private long DiangnosisServerId;

	/**
	 * The argument order differs from the field order: id comes fourth, after sync, userId and
	 * updatedTime, so positional calls must follow this signature, e.g. new Diagnosis(sync, user,
	 * time, id, patient, text, server, diagServer).
	 */
	public Diagnosis(int sync, long userId, long updatedTime, long id,
			long patientId, String diagnosis, long serverId,
			long diangnosisServerId) {
		super();
		Sync = sync;
		UserId = userId;
		UpdatedTime = updatedTime;
		Id = id;
		this.patientId = patientId;
		Diagnosis = diagnosis;
		ServerId = serverId;
		DiangnosisServerId = diangnosisServerId;
	}

	public Diagnosis() {

	}

	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	public long getPatientId() {
		return patientId;
	}

	public void setPatientId(long patientId) {
		this.patientId = patientId;
	}

	public String getDiagnosis() {
		return Diagnosis;
	}

	public void setDiagnosis(String diagnosis) {
		Diagnosis = diagnosis;
	}

	public int getSync() {
		return Sync;
	}

	public void setSync(int sync) {
		Sync = sync;
	}

	public long getUserId() {
		return UserId;
	}

	public void setUserId(long userId) {
		UserId = userId;
	}

	public long getUpdatedTime() {
		return UpdatedTime;
	}

	public void setUpdatedTime(long updatedTime) {
		UpdatedTime = updatedTime;
	}

	public long getServerId() {
		return ServerId;
	}

	public void setServerId(long serverId) {
		ServerId = serverId;
	}

	public long getDiangnosisServerId() {
		return DiangnosisServerId;
	}

	public void setDiangnosisServerId(long diangnosisServerId) {
		DiangnosisServerId = diangnosisServerId;
	}
}
