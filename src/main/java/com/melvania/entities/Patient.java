package com.melvania.entities;

import android.content.Context;
import android.content.Intent;

import com.melvania.interfaces.IListItem;
import com.selterel.PatientDetailActivityNew;

public class Patient implements IListItem {

	private String firstName;
	private String lastName;
	private String diagnosis;
	private String roomId;
	private long admittedTimestamp;
	private long dischargedTimstamp;
	private long id;
	private int gender;
	/**
	 * Holds the value passed in and read back as nationality.
	 */
	private String ethinicity;
	/**
	 * Set from admitted_age in the constructor.
	 */
	private long age;
	private int status;
	private int Sync;
	private long UserId;
	private long UpdatedTime;
	private long ServerId;
	private String ward ;
	private String healthIndexNumber;

	/**
	 * Create a new Patient record with all attributes associated
	 * 
	 * @param first_name
	 *            the patient's first name
	 * @param last_name
	 *            the patient's last name
	 * @param disease
	 *            the patient's diagnosis
	 * @param room_id
	 *            the patient's room id number
	 * @param admitted_timestamp
	 *            the data/time since epoch the patient was admitted
	 * @param discharged_timstamp
	 *            the data/time since epoch the patient was discharged
	 */
	public Patient(String first_name, String last_name, String disease,
			String room_id, long admitted_timestamp, long discharged_timstamp,
			int gender, String nationality, long admitted_age, int status,int Sync, 
			long UserId, long UpdatedTime, long ServerId, long id, String ward,String healthIndexNumber) {

		// Parameter order differs from field order. id comes after ServerId, nationality is stored
		// in ethinicity, and admitted_age is stored in age.
		this.firstName = first_name;
		this.lastName = last_name;
		this.diagnosis = disease;
		this.roomId = room_id;
		this.admittedTimestamp = admitted_timestamp;
		this.dischargedTimstamp = discharged_timstamp;
		this.id = id;
		this.gender = gender;
		this.ethinicity = nationality;
		this.age = admitted_age;
		this.status = status;
		
		this.Sync = Sync;
		this.UserId = UserId;
		this.UpdatedTime = UpdatedTime;
		this.ServerId = ServerId;
		this.ward = ward;
		this.healthIndexNumber = healthIndexNumber;
	}

	/**
	 * Leaves every string null, so getDisplayName and toString then return "null null".
	 */
	public Patient() {

	}


	/**
	 * returns the patient's first name
	 * @return the first name
	 */
	public String getFirstName() {
		return firstName;
	}
	/**
	 * set the patient's first name
	 * @param first_name 
	 */
	public void setFirstName(String first_name) {
		this.firstName = first_name;
	}
	
	/**
	 * get the patient's last name inside a String object
	 * @return
	 */
	public String getLastName() {
		
		return lastName;
	}
	
	/**
	 * set the patient's last name
	 * @param last_name
	 */
	public void setLastName(String last_name) {
		this.lastName = last_name;
	}
	
	
	/*
	 * returns the diagnoses of the patient
	 */
	public String getDiagnosis() {
		return diagnosis;
	}
	
	/**
	 * Set DX of patient
	 * @param diagnosis the dx
	 */
	public void setDiagnosis(String diagnosis) {
		this.diagnosis = diagnosis;
	}
	
	/**
	 * return the room id of the patient 
	 * @return the room id
	 */
	public String getRoomId() {
		return roomId;
	}
	/**
	 * sets the room id of the patient 
	 * @param room_id 
	 */
	public void setRoomId(String room_id) {
		this.roomId = room_id;
	}
	
	/**
	 * Get time the patient was admitted
	 * @return the admitted timestamp
	 */
	public long getAdmittedTimestamp() {
		return admittedTimestamp;
	}
	
	/**
	 * Set time the patient was admitted
	 * @param admitted_timestamp
	 */
	public void setAdmittedTimestamp(long admitted_timestamp) {
		this.admittedTimestamp = admitted_timestamp;
	}
	
	/**
	 * Gets time the patient was discharged
	 * @return the discharged timestamp
	 */
	public long getDischargedTimstamp() {
		return dischargedTimstamp;
	}
	
	/**
	 * sets the discharged time of a patient
	 * @param discharged_timstamp
	 */
	public void setDischargedTimstamp(long discharged_timstamp) {
		this.dischargedTimstamp = discharged_timstamp;
	}

	/**
	 * 
	 * @return the patient's id 
	 */
	public long getID() {
		return id;
	}

	public void setID(long iD) {
		id = iD;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	/**
	 * Reads the ethinicity field, which setNationality also writes.
	 */
	public String getNationality() {
		return ethinicity;
	}

	public void setNationality(String nationality) {
		this.ethinicity = nationality;
	}

	public long getAge() {
		return age;
	}

	public void setAge(long age) {
		this.age = age;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public Intent getIntent(Context context) {
		// Always returns null, so callers get no intent from a patient.
		return null;
	}

	@Override
	public String getDisplayName() {
		// Joins first and last name with one space. A null part appears as "null".
		return firstName + " " + lastName;
	}

	@Override
	public String getKey() {
		// Always returns null.
		return null;
	}

	@Override
	public int getTypeId() {
		// Every patient reports type id 3.
		return 3;
	}

	@Override
	public long getId() {
		
		// Same value as getID, since both read the id field.
		return this.getID();
	}
	public String toString(){
		// Gives the same text as getDisplayName.
		return this.firstName + " " + this.lastName;
		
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


		this.UpdatedTime = updatedTime;
	}

	public long getServerId() {
		return ServerId;
	}

	public void setServerId(long serverId) {
		ServerId = serverId;
	}

	@Override
	public String getClassName() {
		// Gives the detail activity's simple class name only, without its package.
		return PatientDetailActivityNew.class.getSimpleName();
	}
	
	public void setWard(String ward){
		this.ward=ward;
	}
	
	public String getWard(){
		return ward;
	}
	
	public void setHealthIndexNumber(String healthIndexNumber){
		this.healthIndexNumber = healthIndexNumber;
	}
	public String getHealthIndexNumber(){
		return healthIndexNumber;
	}

}
