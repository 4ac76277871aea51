/*
 * Wraps WebTaskComment entries with the session token for a push and exposes the reply's integer
 * status. The list starts empty, not null, and the getter returns it live.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * Task comments pushed with the token, and the server's answer.
 */
public class WebTaskComments {

	private String token;
	private int status;
	private ArrayList<WebTaskComment> taskComments = new ArrayList<WebTaskComment>();

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	public ArrayList<WebTaskComment> getTaskComments() {
		return taskComments;
	}

	public void setTaskComments(ArrayList<WebTaskComment> taskComments) {
		this.taskComments = taskComments;
	}
}
