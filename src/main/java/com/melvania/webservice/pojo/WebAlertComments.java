/*
 * Bundles WebAlertComment rows, held in patientDetailComments, with the token for a push and
 * exposes the integer status of the reply.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * Patient detail comments pushed with the token, and the server's answer.
 */
public class WebAlertComments {

	private String token;
	private int status;
	private ArrayList<WebAlertComment> patientDetailComments = new ArrayList<WebAlertComment>();

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	public ArrayList<WebAlertComment> getPatientDetailComments() {
		return patientDetailComments;
	}

	/**
	 * Replaces the whole list rather than adding one comment; a null argument is stored as given.
	 */
	public void setPatientDetailComment(ArrayList<WebAlertComment> patientDetailComments) {
		this.patientDetailComments = patientDetailComments;
	}
}
