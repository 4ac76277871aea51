/*
 * Pairs WebPrescription entries with the token for a push and exposes the reply's integer status;
 * getPrescriptions hands back the live list, which starts empty.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * Prescriptions pushed with the token, and the server's answer.
 */
public class WebPrescriptions {

	private String token;
	private int status;
	private ArrayList<WebPrescription> prescriptions = new ArrayList<WebPrescription>();

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	public ArrayList<WebPrescription> getPrescriptions() {
		return prescriptions;
	}

	public void setPrescriptions(ArrayList<WebPrescription> prescriptions) {
		this.prescriptions = prescriptions;
	}
}
