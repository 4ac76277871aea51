/*
 * Bundles WebPatientImage records, held in patientAttachmentsInfo, with the session token for a
 * push and exposes the reply's integer status.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * Patient image records pushed with the token, and the server's answer.
 */
public class WebPatientImages {

	private String token;
	private int status;
	private ArrayList<WebPatientImage> patientAttachmentsInfo = new ArrayList<WebPatientImage>();

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Returns the live list, so adding to it changes what this object carries.
	 */
	public ArrayList<WebPatientImage> getPatientAttachmentsInfo() {
		return patientAttachmentsInfo;
	}

	public void setPatientAttachmentsInfo(ArrayList<WebPatientImage> patientAttachmentsInfo) {
		this.patientAttachmentsInfo = patientAttachmentsInfo;
	}
}
