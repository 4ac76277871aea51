/*
 * Wraps a list of WebAdmissionDischarge rows with the session token for a push and exposes the
 * reply's integer status. The list starts empty rather than null, and the getter returns the live
 * list, not a copy.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * Admission and discharge rows pushed with the token, and the server's answer.
 */
public class WebAdmissionDischarges {

	private String token;
	private int status;
	private ArrayList<WebAdmissionDischarge> admissionsDischarges = new ArrayList<WebAdmissionDischarge>();

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	public ArrayList<WebAdmissionDischarge> getAdmissionsDischarges() {
		return admissionsDischarges;
	}

	public void setAdmissionsDischarges(ArrayList<WebAdmissionDischarge> admissionsDischarges) {
		this.admissionsDischarges = admissionsDischarges;
	}
}
