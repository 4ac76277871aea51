/*
 * Carries the status string of a profile update reply, which callers compare with the two string
 * codes declared here.
 */
package com.melvania.webservice.pojo;

/**
 * The server's answer to a profile update.
 */
public class UserInfoUpdateRESP {

	public static final String STATUS_UPDATE_SUCCESS = "200";
	public static final String STATUS_UPDATE_INVALID = "400";

	private String status;

	public String getStatus() {
		return status;
	}
}
