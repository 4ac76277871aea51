/*
 * Bean for one text entry tied to a patient, with a category id, a creation time, a sync flag, a
 * status, server ids for the patient and the entry, and deletion fields. It also implements
 * Comparator by text, so any instance, even an empty one, can sort a list of Details.
 */
package com.melvania.entities;

import java.util.Comparator;

public class Detail implements Comparator<Detail>  {

	private long Id;
	private String Text;
	private int CategoryId;
	private long PatientID;
	private long CreatedDateTIme;	
	private int SyncFlag;
	private int Statuse;
	private long ServerPatientId;
	private long ServerDetailId;
	
	/**
	 * createdBy, reasonOfDel and delFlag are not in the full constructor, so they stay null, null
	 * and 0 until their setters run.
	 */
	private String createdBy;
	private String reasonOfDel;
	private int delFlag;
	

	public Detail() {

	}

	/**
	 * Takes id first and the two server ids last. createdDateTime is stored in the field
	 * CreatedDateTIme and read back through getCreatedDateTime.
	 */
	public Detail(long id, String text, int categoryId, long patientID,
			long createdDateTime, int syncFlag, int statuse,
			long serverPatientId, long serverDetailId) {
		Id = id;
		Text = text;
		CategoryId = categoryId;
		PatientID = patientID;
		CreatedDateTIme = createdDateTime;	
		SyncFlag = syncFlag;
		Statuse = statuse;
		ServerPatientId = serverPatientId;
		ServerDetailId = serverDetailId;
	}

	public long getId() {
		return Id;
	}

	public void setId(long id) {
		Id = id;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	public int getCategoryId() {
		return CategoryId;
	}

	public void setCategoryId(int categoryId) {
		CategoryId = categoryId;
	}

	public long getPatientID() {
		return PatientID;
	}

	public void setPatientID(long patientID) {
		PatientID = patientID;
	}		

	public int getSyncFlag() {
		return SyncFlag;
	}

	public void setSyncFlag(int syncFlag) {
		SyncFlag = syncFlag;
	}

	public int getStatuse() {
		return Statuse;
	}

	public void setStatuse(int statuse) {
		Statuse = statuse;
	}	

	public long getServerPatientId() {
		return ServerPatientId;
	}

	public void setServerPatientId(long serverPatientId) {
		ServerPatientId = serverPatientId;
	}	

	public long getServerDetailId() {
		return ServerDetailId;
	}

	public void setServerDetailId(long serverDetailId) {
		ServerDetailId = serverDetailId;
	}

	@Override
	public int compare(Detail lhs, Detail rhs) {
		return lhs.getText().compareToIgnoreCase(rhs.getText());
	}

	public long getCreatedDateTime() {
		return CreatedDateTIme;
	}

	public void setCreatedDateTime(long createdDateTIme) {
		CreatedDateTIme = createdDateTIme;
	}

	public String getReasonOfDel() {
		return reasonOfDel;
	}

	public void setReasonOfDel(String reasonOfDel) {
		this.reasonOfDel = reasonOfDel;
	}

	public int getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}


}
