/*
 * Holds one user row: the local id, the server's user id and the contact fields, all set through
 * plain setters.
 */
package com.melvania.entities;

/**
 * A user known to this device, as kept in the user table: the local _id and the server's user id.
 */
public class User {

	/**
	 * The local row id. It is separate from userId, the server's id for the same user, and the two
	 * need not be equal.
	 */
	private long id;
	private long userId;
	private String email;
	private String firstName;
	private String lastNAme;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastNAme() {
		return lastNAme;
	}

	public void setLastNAme(String lastNAme) {
		this.lastNAme = lastNAme;
	}
}
