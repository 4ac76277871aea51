/*
 * Bundles WebTask entries with the token for a push and exposes the reply's integer status; the
 * list begins empty and is returned live.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * Tasks pushed with the token, and the server's answer.
 */
public class WebTasks {

	private String token;
	private int status;
	private ArrayList<WebTask> tasks = new ArrayList<WebTask>();

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	public ArrayList<WebTask> getTasks() {
		return tasks;
	}

	public void setTasks(ArrayList<WebTask> tasks) {
		this.tasks = tasks;
	}
}
