/*
 * Sends task assignments, in the list assignTasksRequests, together with the token, and reads back
 * the integer status of the reply. The list starts empty and is returned live, not copied.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * Task assignments sent with the token, and the server's answer.
 */
public class WebTaskAssignments {

	private String token;
	private int status;
	private ArrayList<WebTaskAssignment> assignTasksRequests = new ArrayList<WebTaskAssignment>();

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	public ArrayList<WebTaskAssignment> getAssignTasksRequests() {
		return assignTasksRequests;
	}

	public void setAssignTasksRequests(ArrayList<WebTaskAssignment> assignTasksRequests) {
		this.assignTasksRequests = assignTasksRequests;
	}
}
