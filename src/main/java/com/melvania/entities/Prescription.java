/*
 * Holds one prescription as a plain record: medicine name, quantity, unit, route, frequency,
 * indication, start and end values, comments and creator details, plus a local patient id, a
 * server prescription id and active and sync flags. It has no behaviour beyond its constructors,
 * getters and setters, so every value is stored exactly as passed in. Of the three constructors,
 * one takes every field, one takes every field except Id, and one takes nothing, leaving setters
 * to fill the record.
 */
package com.melvania.entities;

public class Prescription {

	/**
	 * Set only by the full constructor or by setId; a record built with the constructor that takes
	 * no id reads 0 from getId until setId is called.
	 */
	private long Id;
	private long PrescriptionIDServer;
	private long PatientIdLocal;
	private String MedicineName;
	/**
	 * Quantity is kept as a String beside a separate Unit, so the value is stored as given with no
	 * numeric parsing or range check.
	 */
	private String Quantity;
	private String Route;
	private String Frequency;
	private String Unit;

	private String Indication;
	/**
	 * StartDate and EndDate are plain longs; nothing in this class checks that EndDate is not
	 * before StartDate.
	 */
	private long StartDate;
	private long EndDate;

	private String Comments;

	private int ActiveFlag;

	private int SyncFlag;

	private String CreatedBy;

	private long CreatedTime;

	private long CreatedByID;

	public long getId() {
		return Id;
	}

	/**
	 * Full form: the id comes first and the active flag sits just before the sync flag.
	 */
	public Prescription(long id, long prescriptionIDServer,
			long patientIdLocal, String medicineName, String quantity,
			String route, String frequency, String unit, String indication,
			long startDate, long endDate, String comments, int activeFlag,
			int syncFlag, String createdBy, long createdTime, long createdByID) {
		super();
		Id = id;
		PrescriptionIDServer = prescriptionIDServer;
		PatientIdLocal = patientIdLocal;
		MedicineName = medicineName;
		Quantity = quantity;
		Route = route;
		Frequency = frequency;
		Unit = unit;
		Indication = indication;
		StartDate = startDate;
		EndDate = endDate;
		Comments = comments;
		ActiveFlag = activeFlag;
		SyncFlag = syncFlag;
		CreatedBy = createdBy;
		CreatedTime = createdTime;
		CreatedByID = createdByID;
	}

	/**
	 * Leaves every long and int field at 0 and every String field null, so callers must fill the
	 * record through the setters.
	 */
	public Prescription() {

	}

	/**
	 * Form without an id. After comments, its arguments run syncFlag, createdBy, createdTime, then
	 * the active flag and creator id, unlike the full form, so an argument list cannot be moved
	 * between the two constructors unchanged.
	 */
	public Prescription(long prescriptionIDServer, long patientIdLocal,
			String medicineName, String quantity, String route,
			String frequency, String unit, String indication, long startDate,
			long endDate, String comments, int syncFlag, String createdBy,
			long createdTime, int PrescriptionActiveFlag, long createdById) {
		super();
		PrescriptionIDServer = prescriptionIDServer;
		PatientIdLocal = patientIdLocal;
		MedicineName = medicineName;
		Quantity = quantity;
		Route = route;
		Frequency = frequency;
		Unit = unit;
		Indication = indication;
		StartDate = startDate;
		EndDate = endDate;
		Comments = comments;

		SyncFlag = syncFlag;
		// The active flag comes from the fifteenth argument, after createdTime, whereas the full
		// constructor takes it before syncFlag.
		ActiveFlag = PrescriptionActiveFlag;
		CreatedBy = createdBy;
		CreatedTime = createdTime;
		CreatedByID = createdById;
	}

	public void setId(long id) {
		Id = id;
	}

	public long getPatientIdLocal() {
		return PatientIdLocal;
	}

	public void setPatientIdLocal(long patientIdLocal) {
		PatientIdLocal = patientIdLocal;
	}

	public String getMedicineName() {
		return MedicineName;
	}

	public void setMedicineName(String medicineName) {
		MedicineName = medicineName;
	}

	public String getQuantity() {
		return Quantity;
	}

	public void setQuantity(String quantity) {
		Quantity = quantity;
	}

	public String getRoute() {
		return Route;
	}

	public void setRoute(String route) {
		Route = route;
	}

	public String getFrequency() {
		return Frequency;
	}

	public void setFrequency(String frequency) {
		Frequency = frequency;
	}

	public String getIndication() {
		return Indication;
	}

	public void setIndication(String indication) {
		Indication = indication;
	}

	public long getStartDate() {
		return StartDate;
	}

	public void setStartDate(long startDate) {
		StartDate = startDate;
	}

	public long getEndDate() {
		return EndDate;
	}

	public void setEndDate(long endDate) {
		EndDate = endDate;
	}

	public String getComments() {
		return Comments;
	}

	public void setComments(String comments) {
		Comments = comments;
	}

	public int getSyncFlag() {
		return SyncFlag;
	}

	public void setSyncFlag(int syncFlag) {
		SyncFlag = syncFlag;
	}

	public long getPrescriptionIDServer() {
		return PrescriptionIDServer;
	}

	public void setPrescriptionIDServer(long prescriptionIDServer) {
		PrescriptionIDServer = prescriptionIDServer;
	}

	public String getCreatedBy() {
		return CreatedBy;
	}

	public void setCreatedBy(String createdBy) {
		CreatedBy = createdBy;
	}

	public String getUnit() {
		return Unit;
	}

	public void setUnit(String unit) {
		Unit = unit;
	}

	public long getCreatedTime() {
		return CreatedTime;
	}

	public void setCreatedTime(long createdTime) {
		CreatedTime = createdTime;
	}

	public int getActiveFlag() {
		return ActiveFlag;
	}

	public void setActiveFlag(int activeFlag) {
		ActiveFlag = activeFlag;
	}

	public long getCreatedByID() {
		return CreatedByID;
	}

	public void setCreatedByID(long createdByID) {
		CreatedByID = createdByID;
	}

}
