/*
 * Wraps a list of WebPatient records with the token for a push and exposes the reply's integer
 * status; the list starts empty rather than null.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * Patients pushed with the token, and the server's answer to that push.
 */
public class WebPatients {

	private String token;
	private int status;
	private ArrayList<WebPatient> patients = new ArrayList<WebPatient>();

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	public ArrayList<WebPatient> getPatients() {
		return patients;
	}

	public void setPatients(ArrayList<WebPatient> patients) {
		this.patients = patients;
	}
}
