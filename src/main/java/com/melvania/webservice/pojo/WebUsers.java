/*
 * Holds a reply's integer status and a list of WebUser entries, each with a first name, last name
 * and email. No method here writes any of them, and WebUser is a non-static inner class.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * The users a patient can be shared with, as the server lists them.
 */
public class WebUsers {

	private int status;
	private ArrayList<WebUser> users = new ArrayList<WebUser>();

	public int getStatus() {
		return status;
	}

	public ArrayList<WebUser> getUsers() {
		return users;
	}

	public class WebUser {

		private String fname;
		private String lname;
		private String email;

		public String getFname() {
			return fname;
		}

		public String getLname() {
			return lname;
		}

		public String getEmail() {
			return email;
		}
	}
}
