/*
 * Carries five profile fields, fixed at construction and read back through getters.
 */
package com.melvania.pojo;

/**
 * The profile as entered on the update screen.
 */
public class UpdateUserInfo {

	private String fname;
	private String lname;
	private String title;
	private String position;
	private String email;

	/**
	 * Position comes before title in the arguments, then email. All are Strings, so a swapped call
	 * still compiles.
	 */
	public UpdateUserInfo(String fname, String lname, String position, String title,
			String email) {
		this.fname = fname;
		this.lname = lname;
		this.position = position;
		this.title = title;
		this.email = email;
	}

	public String getFname() {
		return fname;
	}

	public String getLname() {
		return lname;
	}

	public String getTitle() {
		return title;
	}

	public String getPosition() {
		return position;
	}

	public String getEmail() {
		return email;
	}
}
