/*
 * Wraps WebUserImage records, held as userAttachmentsInfo, with the token for a push and exposes
 * the reply's integer status. The getter returns the live list, which starts empty.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

/**
 * User image records pushed with the token, and the server's answer.
 */
public class WebUserImages {

	private String token;
	private int status;
	private ArrayList<WebUserImage> userAttachmentsInfo = new ArrayList<WebUserImage>();

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	public ArrayList<WebUserImage> getUserAttachmentsInfo() {
		return userAttachmentsInfo;
	}

	public void setUserAttachmentsInfo(ArrayList<WebUserImage> userAttachmentsInfo) {
		this.userAttachmentsInfo = userAttachmentsInfo;
	}
}
