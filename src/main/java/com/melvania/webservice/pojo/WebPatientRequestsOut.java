/*
 * Sends the token with a list of WebPatientRequestOut answers, each naming a server patient id, a
 * from-user id and a request type. Both classes only have setters. The inner class is not static,
 * so each answer has to be created through an enclosing WebPatientRequestsOut.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * Answers to incoming patient requests: request type 4 accepts, 5 rejects.
 */
public class WebPatientRequestsOut {

	private String token;
	private ArrayList<WebPatientRequestOut> patientRequests = new ArrayList<WebPatientRequestOut>();

	public void setToken(String token) {
		this.token = token;
	}

	public void setPatientRequests(ArrayList<WebPatientRequestOut> patientRequests) {
		this.patientRequests = patientRequests;
	}

	public class WebPatientRequestOut {

		private long serverPatientId;
		private long fromUserId;
		private int requestType;

		public void setServerPatientId(long serverPatientId) {
			this.serverPatientId = serverPatientId;
		}

		public void setFromUserId(long fromUserId) {
			this.fromUserId = fromUserId;
		}

		public void setRequestType(int requestType) {
			this.requestType = requestType;
		}
	}
}
