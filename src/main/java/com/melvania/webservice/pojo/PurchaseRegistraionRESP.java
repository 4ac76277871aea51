/*
 * Holds a registration reply's status, user id and email flag, read through getters.
 */
package com.melvania.webservice.pojo;

/**
 * The server's answer to a registration: the status, the new user's id and whether the email is
 * verified (1).
 */
public class PurchaseRegistraionRESP {

	public static final String STATUS_SUCCESS = "200";

	private String status;
	/**
	 * A Long, so it can be null when no id was given, unlike the int flag, which defaults to 0.
	 */
	private Long user_id;
	private int emailVerifiedFlag;

	public String getStatus() {
		return status;
	}

	public Long getUser_id() {
		return user_id;
	}

	public int getEmailVerifiedFlag() {
		return emailVerifiedFlag;
	}
}
