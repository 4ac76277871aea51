/*
 * Wraps WebNoteNew entries with the token for a push and exposes the reply's integer status.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * Notes pushed with the token, and the server's answer. The key is newNotes, as in the pull.
 */
public class WebNotesNew {

	private String token;
	private int status;
	private ArrayList<WebNoteNew> newNotes = new ArrayList<WebNoteNew>();

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The accessors are named for notes but act on newNotes; the list is returned live, not
	 * copied.
	 */
	public ArrayList<WebNoteNew> getNotes() {
		return newNotes;
	}

	public void setNotes(ArrayList<WebNoteNew> notes) {
		this.newNotes = notes;
	}
}
