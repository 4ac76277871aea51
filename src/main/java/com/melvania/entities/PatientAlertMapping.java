/*
 * Pairs one patient with the alert details listed under it; AllAlertListAdapter uses the patient's
 * display name as the group title and the list, as stored, as its rows.
 */
package com.melvania.entities;

import java.util.ArrayList;

/**
 * A patient with the clinical alerts shown under it.
 */
public class PatientAlertMapping {

	private Patient patient;
	private ArrayList<Detail> alerts;

	public Patient getPatient() {
		return patient;
	}

	public void setPatient(Patient patient) {
		this.patient = patient;
	}

	public ArrayList<Detail> getAlerts() {
		return alerts;
	}

	public void setAlerts(ArrayList<Detail> alerts) {
		this.alerts = alerts;
	}
}
