/*
 * Pairs one patient with that patient's tasks; AllTaskListAdapter titles the group with the
 * patient and uses the list, as stored, for its rows.
 */
package com.melvania.entities;

import java.util.ArrayList;

/**
 * A patient with the open tasks shown under it.
 */
public class PatientTaskMaping {

	private Patient patient;
	private ArrayList<Task> tasks;

	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public ArrayList<Task> getTasks() {
		return tasks;
	}

	public void setTasks(ArrayList<Task> tasks) {
		this.tasks = tasks;
	}
}
