/*
 * Holds one admission-and-discharge record for a patient: local and server ids for the record and
 * the patient, admission and discharge times, the ids and names of the users who admitted and
 * discharged, and a sync flag. It carries two separate orders: compareTo sorts by AdmissionTime
 * with the latest first, while compare, used when an instance is passed as a Comparator, sorts by
 * local Id ascending. A sort with no comparator yields newest admissions first; a sort given any
 * instance as comparator yields the lowest Id first.
 */
package com.melvania.entities;

import java.util.Comparator;

public class PatientAdmissionDisch implements Comparable<PatientAdmissionDisch>,Comparator<PatientAdmissionDisch>{
	private long Id;
	private long ServerId;
	private long PatientIdLocal;
	private long PatientIdServer;
	private long AdmissionTime;
	private long DischargeTime;
	private long AdmittedByUid;
	private String AdmittedByUName;
	private long DischargedByUid;
	private String DischargedByUname;
	private int SyncFlag;
	/**
	 * Leaves all ids and times 0 and both names null.
	 */
	public PatientAdmissionDisch() {
	}
	public PatientAdmissionDisch(long id, long ServerId,
			long patientIdLocal,long patientIdServer, long admissionTime,
			long dischargeTime, long admittedByUid,
			String admittedByUName, long dischargedByUid,
			String dischargedByUname, int syncFalg) {
		this.Id = id;
		this.ServerId = ServerId;
		this.PatientIdLocal = patientIdLocal;
		this.PatientIdServer = patientIdServer;
		this.AdmissionTime = admissionTime;
		this.DischargeTime = dischargeTime;
		this.AdmittedByUid = admittedByUid;
		this.AdmittedByUName = admittedByUName;
		this.DischargedByUid = dischargedByUid;
		this.DischargedByUname = dischargedByUname;
		this.SyncFlag = syncFalg;
	}
	/**
	 * Builds an admission with no discharge yet: Id, DischargeTime and DischargedByUid stay 0 and
	 * DischargedByUname stays null.
	 */
	public PatientAdmissionDisch(long serverId2, long patientID,long patId2,
			long admissionTime2, long admittedByUId,
			String admittedUName,int syncFlag){
		this.ServerId = serverId2;
		this.PatientIdLocal = patientID;
		this.PatientIdServer = patId2;
		this.AdmissionTime = admissionTime2;
		this.AdmittedByUid = admittedByUId;
		this.AdmittedByUName = admittedUName;
		this.SyncFlag = syncFlag;
	}
	/**
	 * Sets every field except Id, which stays 0 until setId.
	 */
	public PatientAdmissionDisch(long serverId2, long patientID,long patId2,
			long admissionTime2, long dischargedtime2, long admittedByUId,
			String admittedUName,long dischargedByUId, String dischargedByUName,
			int syncFlag) {
		this.ServerId = serverId2;
		this.PatientIdLocal = patientID;
		this.PatientIdServer = patId2;
		this.AdmissionTime = admissionTime2;
		this.DischargeTime = dischargedtime2;
		this.AdmittedByUid = admittedByUId;
		this.AdmittedByUName = admittedUName;
		this.DischargedByUid = dischargedByUId;
		this.DischargedByUname = dischargedByUName;
		this.SyncFlag = syncFlag;
	}
	/**
	 * compare orders records by this value; it is 0 for records built by the constructors that do
	 * not take it.
	 */
	public long getId() {
		return Id;
	}
	public void setId(long id) {
		Id = id;
	}
	public long getServerId() {
		return ServerId;
	}
	public void setServerId(long serverId) {
		ServerId = serverId;
	}
	public long getPatientIdLocal() {
		return PatientIdLocal;
	}
	public void setPatientIdLocal(long patientIdLocal) {
		PatientIdLocal = patientIdLocal;
	}
	public long getPatientIdServer() {
		return PatientIdServer;
	}
	public void setPatientIdServer(long patientIdServer) {
		PatientIdServer = patientIdServer;
	}
	public long getAdmissionTime() {
		return AdmissionTime;
	}
	public void setAdmissionTime(long admissionTime) {
		AdmissionTime = admissionTime;
	}
	/**
	 * Returns 0 for records from the no-arg or admission-only constructor until setDischargeTime
	 * is called.
	 */
	public long getDischargeTime() {
		return DischargeTime;
	}
	public void setDischargeTime(long dischargeTime) {
		DischargeTime = dischargeTime;
	}
	public long getAdmittedByUid() {
		return AdmittedByUid;
	}
	public void setAdmittedByUid(long admittedByUid) {
		AdmittedByUid = admittedByUid;
	}
	public String getAdmittedByUName() {
		return AdmittedByUName;
	}
	public void setAdmittedByUName(String admittedByUName) {
		AdmittedByUName = admittedByUName;
	}
	public long getDischargedByUid() {
		return DischargedByUid;
	}
	public void setDischargedByUid(long dischargedByUid) {
		DischargedByUid = dischargedByUid;
	}
	public String getDischargedByUname() {
		return DischargedByUname;
	}
	public void setDischargedByUname(String dischargedByUname) {
		DischargedByUname = dischargedByUname;
	}
	public int getSyncFlag() {
		return SyncFlag;
	}
	public void setSyncFlag(int syncFlag) {
		SyncFlag = syncFlag;
	}
	@Override
	public int compareTo(PatientAdmissionDisch another) {
		// Returns -1 only when this admission is strictly later. Equal times return 0.
		return(	this.AdmissionTime > another.AdmissionTime ? -1 : (this.AdmissionTime == another.AdmissionTime ? 0 : 1)); //descending order
	}
	@Override
	public int compare(PatientAdmissionDisch lhs, PatientAdmissionDisch rhs) {
		// Reads only the two arguments, not this instance. Equal Ids return 0.
		return (lhs.getId()< rhs.getId() ? -1 : (lhs.getId() == rhs.getId() ? 0 : 1));
	}
}
