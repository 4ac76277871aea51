/*
 * Pairs one Patient with one Task; both fields are package-private and null until set.
 */
package com.melvania.entities;

public class PatientHpTaskMapping {
	Patient patient;
	Task task;
	public Patient getPatient() {
		return patient;
	}
	public void setPatient(Patient patient) {
		this.patient = patient;
	}
	public Task getTask() {
		return task;
	}
	public void setTask(Task task) {
		this.task = task;
	}

}
