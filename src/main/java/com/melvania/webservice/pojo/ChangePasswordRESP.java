/*
 * Holds the status string of a password change reply; it is a String, so it is compared with the
 * constants below through equals.
 */
package com.melvania.webservice.pojo;

/**
 * The server's answer to a password change: 401 when the email and old password don't match.
 */
public class ChangePasswordRESP {

	public static final String STATUS_SUCCESS = "200";
	public static final String STATUS_INVALID = "401";
	public static final String STATUS_UNABLE_TO_ChHANGE = "403";

	private String status;

	public String getStatus() {
		return status;
	}
}
