/*
 * Wraps WebSeconderyDiagnosis entries, held in secondaryDiagnosisList, with the token for a push
 * and exposes the integer status of the reply.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * Secondary diagnoses pushed with the token, and the server's answer.
 */
public class WebSeconderyDiagnosisS {

	private String token;
	private int status;
	private ArrayList<WebSeconderyDiagnosis> secondaryDiagnosisList = new ArrayList<WebSeconderyDiagnosis>();

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Returns the live list, so additions made here go out with this object.
	 */
	public ArrayList<WebSeconderyDiagnosis> getSecondaryDiagnosisList() {
		return secondaryDiagnosisList;
	}

	public void setSecondaryDiagnosisList(ArrayList<WebSeconderyDiagnosis> secondaryDiagnosisList) {
		this.secondaryDiagnosisList = secondaryDiagnosisList;
	}
}
