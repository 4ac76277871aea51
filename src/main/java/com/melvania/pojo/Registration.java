/*
 * Carries the six registration fields, fixed at construction and read back through getters.
 */
package com.melvania.pojo;

/**
 * The new account as entered on the registration screen.
 */
public class Registration {

	private String firstName;
	private String lastName;
	private String email;
	/**
	 * The password is kept as entered, in plain form.
	 */
	private String password;
	private String position;
	private String title;

	/**
	 * The arguments run first name, last name, email, password, position, title. All are Strings,
	 * so swapping position and title would compile but store the two crossed.
	 */
	public Registration(String firstName, String lastName, String email, String password,
			String position, String title) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.password = password;
		this.position = position;
		this.title = title;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
