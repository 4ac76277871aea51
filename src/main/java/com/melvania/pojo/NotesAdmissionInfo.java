/*
 * Groups the notes of one patient admission, holding the admission record, its id and a growing
 * list of notes, and orders instances newest admission first.
 */
package com.melvania.pojo;

import com.melvania.entities.NotesNew;
import com.melvania.entities.PatientAdmissionDisch;

import java.util.ArrayList;

public class NotesAdmissionInfo implements Comparable<NotesAdmissionInfo> {

	private PatientAdmissionDisch patientAdmissionDischarge;
	private ArrayList<NotesNew> notes;
	private long patientAdmisssionId;

	public NotesAdmissionInfo() {

		// The list starts empty so addNotes can append without a null check; getNotes returns this
		// same list, not a copy.
		notes = new ArrayList<NotesNew>();

	}

	public ArrayList<NotesNew> getNotes() {
		return notes;
	}

	public void addNotes(NotesNew notes) {
		this.notes.add(notes);
	}

	public long getPatientAdmisssionId() {
		return patientAdmisssionId;
	}

	public void setPatientAdmisssionId(long patientAdmisssionId) {
		this.patientAdmisssionId = patientAdmisssionId;
	}

	public PatientAdmissionDisch getPatientAdmissionDischarge() {
		return patientAdmissionDischarge;
	}

	public void setPatientAdmissionDischarge(PatientAdmissionDisch patientAdmissionDischarge) {
		this.patientAdmissionDischarge = patientAdmissionDischarge;
	}

	@Override
	public int compareTo(NotesAdmissionInfo another) {
		// Sorts by admission time, descending: with times 500 and 300, the 500 instance gets -1
		// and sorts first. Both sides need an admission record set, or this throws
		// NullPointerException.
		return patientAdmissionDischarge.getAdmissionTime() > another.patientAdmissionDischarge.getAdmissionTime()?-1:(patientAdmissionDischarge.getAdmissionTime() == another.patientAdmissionDischarge.getAdmissionTime()?0:1);
	}

}
