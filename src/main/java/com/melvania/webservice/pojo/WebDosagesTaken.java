/*
 * Pairs a list of WebDosageTaken entries with the session token for a push and exposes the reply's
 * integer status; the list begins empty, not null.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * Dosages taken pushed with the token, and the server's answer.
 */
public class WebDosagesTaken {

	private String token;
	private int status;
	private ArrayList<WebDosageTaken> dosagesTaken = new ArrayList<WebDosageTaken>();

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	public ArrayList<WebDosageTaken> getDosagesTaken() {
		return dosagesTaken;
	}

	public void setDosagesTaken(ArrayList<WebDosageTaken> dosagesTaken) {
		this.dosagesTaken = dosagesTaken;
	}
}
