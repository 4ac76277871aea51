/*
 * Holds one note on a patient: text, author, creation time, type, sync flag, local and server ids
 * for the note and the patient, an end time and an admission reference id. The note id, note
 * server id, patient id and CreatedTime are boxed Longs that can stay null, while the other ids
 * and EndTime are primitives that default to 0. Natural order, from compareTo, puts the newest
 * CreatedTime first.
 */
package com.melvania.entities;

public class NotesNew implements Comparable<NotesNew> {

	private Long ID;
	private Long NotesIdServer;
	private Long PatientId;
	private String Text;
	private Long CreatedTime;
	private String Auther;
	private int NotesType;
	private int SynFlag;
	private long PatientIdServer;
	private long EndTime;
	private long AdmissionRefferenceId;
	public static final String END_TIME = "end_time";
	
	/**
	 * Leaves every boxed field null and every primitive 0, so compareTo throws on an instance
	 * whose CreatedTime was never set.
	 */
	public NotesNew (){	}
	
	public NotesNew(Long iD, Long notesIdServer,
			Long patientId, String text, Long createdTime, String auther,
			int notesType, int synFlag, long PatientIdServer , long EndTime , long AdmissionRefferenceId) {
		ID = iD;
		NotesIdServer = notesIdServer;
		PatientId= patientId;
		Text = text;
		CreatedTime = createdTime;
		Auther = auther;
		NotesType= notesType;
		SynFlag = synFlag;
		this.PatientIdServer = PatientIdServer;
		this.EndTime = EndTime;
		this.AdmissionRefferenceId =AdmissionRefferenceId;
	}

	/**
	 * Sets every field except ID, which stays null until setID.
	 */
	public NotesNew(Long notesIdServer2,
			Long patientId2, String text2, Long createdTime2, String auther2,
			int notesType2, int synFlag2, long patientIdServer , long EndTime , long AdmissionRefferenceId) {
		this.NotesIdServer= notesIdServer2;
		this.PatientId = patientId2;
		this.Text = text2;
		this.CreatedTime = createdTime2;
		this.Auther = auther2;
		this.NotesType = notesType2;
		this.SynFlag = synFlag2;
		this.PatientIdServer = patientIdServer;
		this.EndTime = EndTime;
		this.AdmissionRefferenceId = AdmissionRefferenceId;
		
	}

	/**
	 * Sets only text, time, author, sync flag, both patient ids and the admission reference; ID
	 * and NotesIdServer stay null, NotesType and EndTime stay 0. The long patientId2 is boxed into
	 * the Long PatientId.
	 */
	public NotesNew(String text2, Long createdTime2, String auther2,
			int synFlag2, long patientId2, long patientIdServer , long AdmissionRefferenceId) {
		this.Text = text2;
		this.CreatedTime = createdTime2;
		this.Auther = auther2;
		this.SynFlag = synFlag2;
		this.PatientId = patientId2;
		this.PatientIdServer = patientIdServer;
		this.AdmissionRefferenceId = AdmissionRefferenceId;
	}

	/**
	 * Returns the boxed value, which is null unless the full constructor or setID supplied one.
	 */
	public Long getID() {
		return ID;
	}

	public void setID(Long iD) {
		ID = iD;
	}

	public Long getNotesIdServer() {
		return NotesIdServer;
	}

	public void setNotesIdServer(Long notesIdServer) {
		NotesIdServer = notesIdServer;
	}

	public Long getPatientId() {
		return PatientId;
	}

	public void setPatientId(Long patientId) {
		PatientId = patientId;
	}

	public String getText() {
		return Text;
	}

	public void setText(String text) {
		Text = text;
	}

	/**
	 * Can be null; any caller that unboxes it, as compareTo does, then throws
	 * NullPointerException.
	 */
	public Long getCreatedTime() {
		return CreatedTime;
	}

	public void setCreatedTime(Long createdTime) {
		CreatedTime = createdTime;
	}

	public String getAuther() {
		return Auther;
	}

	public void setAuther(String auther) {
		Auther = auther;
	}

	public int getNotesType() {
		return NotesType;
	}

	public void setNotesType(int notesType) {
		NotesType = notesType;
	}

	public int getSynFlag() {
		return SynFlag;
	}

	public void setSynFlag(int synFlag) {
		SynFlag = synFlag;
	}

	public long getPatientIdServer() {
		return PatientIdServer;
	}

	public void setPatientIdServer(long patientIdServer) {
		PatientIdServer = patientIdServer;
	}
	public long getEndTime() {
		return EndTime;
	}

	public void setEndTime(long endTime) {
		EndTime = endTime;
	}

	@Override
	public int compareTo(NotesNew another) {
		// Unboxes both CreatedTime values, so a null one throws NullPointerException. Returns -1
		// only when this note is strictly newer. Ties return 0, so two notes with the same
		// CreatedTime compare as equal.
		return (this.CreatedTime > another.CreatedTime ? -1 : (this.CreatedTime < another.CreatedTime ? 1 : 0));
	}

	public long getAdmissionRefferenceId() {
		return AdmissionRefferenceId;
	}

	public void setAdmissionRefferenceId(long admissionRefferenceId) {
		AdmissionRefferenceId = admissionRefferenceId;
	}


}
