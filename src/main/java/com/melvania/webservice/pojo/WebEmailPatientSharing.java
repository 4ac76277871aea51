/*
 * Describes one sharing request from a user id to an email address for a server patient id, with
 * optional rights, and reads back requestStatus. WebEmailPatientSharings is a non-static inner
 * class, so creating one needs an enclosing WebEmailPatientSharing instance.
 */
package com.melvania.webservice.pojo;

/**
 * A request to share a patient with the user of an email address; the inner class carries it with
 * the token and the reply's status.
 */
public class WebEmailPatientSharing {

	private String toEmail;
	private long fromUserId;
	private long serverPatientId;
	/**
	 * An Integer rather than an int, so it can stay null when no rights are given.
	 */
	private Integer rights;
	private int requestStatus;

	public void setToEmail(String toEmail) {
		this.toEmail = toEmail;
	}

	public void setFromUserId(long fromUserId) {
		this.fromUserId = fromUserId;
	}

	public void setServerPatientId(long serverPatientId) {
		this.serverPatientId = serverPatientId;
	}

	public void setRights(Integer rights) {
		this.rights = rights;
	}

	public int getRequestStatus() {
		return requestStatus;
	}

	public class WebEmailPatientSharings {

		private String token;
		private int status;
		private WebEmailPatientSharing patientRequest;

		public void setToken(String token) {
			this.token = token;
		}

		public int getStatus() {
			return status;
		}

		public WebEmailPatientSharing getPatientRequest() {
			return patientRequest;
		}

		public void setPatientRequest(WebEmailPatientSharing patientRequest) {
			this.patientRequest = patientRequest;
		}
	}
}
