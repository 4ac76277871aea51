/*
 * Carries WebDetailHistory rows, held in patientDetails, with the token for a push and reads back
 * the reply's integer status.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * Patient detail rows pushed with the token, and the server's answer.
 */
public class WebDetailHistories {

	private String token;
	private int status;
	private ArrayList<WebDetailHistory> patientDetails = new ArrayList<WebDetailHistory>();

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Returns the live list, so rows added here go out with this object.
	 */
	public ArrayList<WebDetailHistory> getPatientDetails() {
		return patientDetails;
	}

	public void setPatientDetails(ArrayList<WebDetailHistory> patientDetails) {
		this.patientDetails = patientDetails;
	}
}
