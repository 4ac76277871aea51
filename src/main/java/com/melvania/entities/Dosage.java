/*
 * Holds one dosage record: the local prescription and patient it belongs to, the giver's name and
 * id, the time given, comments, a server-side id and a sync flag. Its natural order, from
 * compareTo, is by DosageTime with the latest first, so sorting a list of these puts the newest
 * dosage at the head.
 */
package com.melvania.entities;

public class Dosage implements Comparable<Dosage> {
	private long Id;
	private long DosageIdServer;
	private long PrescriptionIDLocal;
	private long PatientIDLocal;
	private String Comments;
	private String GivenBY;
	private long DosageTime;
	private int SyncFlag;
	private long GivenById;
	
	/**
	 * Leaves every long and int field at 0 and both strings null; callers fill values through the
	 * setters.
	 */
	public Dosage(){
		
	}
	public Dosage(long id, long DosageIdServer,long PrescriptionIDLocal,long PatientIDLocal,String comments,String GivenBy,long dosageTime,int SyncFlag,long GivenById){
		this.Id = id;
		this.DosageIdServer = DosageIdServer;
		this.PrescriptionIDLocal = PrescriptionIDLocal;
		this.PatientIDLocal = PatientIDLocal;
		this.Comments = comments;
		this.GivenBY = GivenBy;
		this.DosageTime = dosageTime;
		this.SyncFlag = SyncFlag;
		this.GivenById = GivenById;
	}
	
	/**
	 * Sets the same fields as the full constructor except Id, which stays 0. DosageTime arrives
	 * boxed and is unboxed on assignment, so passing null throws NullPointerException.
	 */
	public Dosage (long PrescriptionIDLocal, long PatientIDLocal,String comments ,String GivenBY,Long DosageTime,int SyncFlag,long GivenById,long DosageIdServer){
		this.PrescriptionIDLocal = PrescriptionIDLocal;
		this.PatientIDLocal = PatientIDLocal;
		this.Comments = comments;
		this.GivenBY = GivenBY;
		this.DosageTime = DosageTime;
		this.SyncFlag = SyncFlag;
		this.GivenById = GivenById;
		this.DosageIdServer = DosageIdServer;
	}
	

	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}
	
	public long getDosageIdServer() {
		return DosageIdServer;
	}
	public void setDosageIdServer(long dosageIdServer) {
		DosageIdServer = dosageIdServer;
	}
	public long getPrescriptionIDLocal() {
		return PrescriptionIDLocal;
	}

	
	public void setPrescriptionIDLocal(long prescriptionIDLocal) {
		PrescriptionIDLocal = prescriptionIDLocal;
	}


	public long getPatientIDLocal() {
		return PatientIDLocal;
	}

	public void setPatientIDLocal(long patientIDLocal) {
		PatientIDLocal = patientIDLocal;
	}

	
	public String getComments() {
		return Comments;
	}

	public void setComments(String comments) {
		Comments = comments;
	}

	/**
	 * Boxes the stored long on each call, while setDosageTime unboxes its argument, so setting
	 * null throws NullPointerException.
	 */
	public Long getDosageTime() {
		return DosageTime;
	}

	public void setDosageTime(Long dosageTime) {
		DosageTime = dosageTime;
	}
	
	public int getSyncFlag() {
		return SyncFlag;
	}

	public void setSyncFlag(int syncFlag) {
		SyncFlag = syncFlag;
	}

	public String getGivenBy() {
		return GivenBY;
	}

	public void setGivenBy(String givenBY) {
		GivenBY = givenBY;
	}
	@Override
	public int compareTo(Dosage another) {
		// Returns -1 only when this dosage is strictly later. Dosages with equal times
		// compare as equal and return 0.
		return(this.DosageTime > another.DosageTime ? -1 : (this.DosageTime == another.DosageTime ? 0 : 1)); //descending order

	}
	public long getGivenById() {
		return GivenById;
	}
	public void setGivenById(long givenById) {
		GivenById = givenById;
	}



}
