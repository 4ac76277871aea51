/*
 * Plain data holder for one prescription, tied to its patient by serverPatientId alone. Every
 * field can be both read and written, and nothing that is stored gets checked. Dosing values are
 * free text, so numbers and units travel as whatever strings the caller gives.
 */
package com.melvania.webservice.pojo;

/**
 * One prescription as pushed and pulled, with its server and device ids.
 */
public class WebPrescription {

	/**
	 * The two prescription ids are separate longs that both start at 0, so 0 is also what an
	 * unassigned id reads as.
	 */
	private long serverMedPrescriptionId;
	private long deviceMedPrescriptionId;
	private long serverPatientId;
	private String medicineName;
	private String indication;
	private String route;
	private String frequency;
	/**
	 * quantity is a String, not a number, so no arithmetic or range check happens here; unit is
	 * likewise free text.
	 */
	private String quantity;
	private String unit;
	/**
	 * startDate and endDate are longs with no unit fixed here and no check that the end follows
	 * the start.
	 */
	private long startDate;
	private long endDate;
	private String comments;
	private String author;
	/**
	 * createdById is a numeric id while author is text; nothing here keeps the two consistent.
	 */
	private long createdById;
	private long createdTime;
	/**
	 * activeFlag and syncFlag are plain ints whose meaning is left to callers; both start at 0.
	 */
	private int activeFlag;
	private int syncFlag;

	public long getServerMedPrescriptionId() {
		return serverMedPrescriptionId;
	}

	public void setServerMedPrescriptionId(long serverMedPrescriptionId) {
		this.serverMedPrescriptionId = serverMedPrescriptionId;
	}

	public long getDeviceMedPrescriptionId() {
		return deviceMedPrescriptionId;
	}

	public void setDeviceMedPrescriptionId(long deviceMedPrescriptionId) {
		this.deviceMedPrescriptionId = deviceMedPrescriptionId;
	}

	public long getServerPatientId() {
		return serverPatientId;
	}

	public void setServerPatientId(long serverPatientId) {
		this.serverPatientId = serverPatientId;
	}

	public String getMedicineName() {
		return medicineName;
	}

	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}

	public String getIndication() {
		return indication;
	}

	public void setIndication(String indication) {
		this.indication = indication;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public long getCreatedById() {
		return createdById;
	}

	public void setCreatedById(long createdById) {
		this.createdById = createdById;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}

	public int getActiveFlag() {
		return activeFlag;
	}

	public void setActiveFlag(int activeFlag) {
		this.activeFlag = activeFlag;
	}

	public int getSyncFlag() {
		return syncFlag;
	}

	public void setSyncFlag(int syncFlag) {
		this.syncFlag = syncFlag;
	}
}
