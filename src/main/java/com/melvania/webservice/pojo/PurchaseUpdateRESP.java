/*
 * Holds the status string of a purchase update reply, read through its getter.
 */
package com.melvania.webservice.pojo;

/**
 * The server's answer to a purchase update; the status is a string such as "200".
 */
public class PurchaseUpdateRESP {

	private String status;

	public String getStatus() {
		return status;
	}
}
