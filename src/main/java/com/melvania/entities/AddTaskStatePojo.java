/*
 * Carries a list of string-to-integer maps together with a flag and a text for a dialog, as a bean
 * with getters and setters. listState and dialogText start null and dialogVisibility starts false
 * until they are set.
 */
package com.melvania.entities;

import java.util.ArrayList;
import java.util.HashMap;

public class AddTaskStatePojo {
	private ArrayList<HashMap<String, Integer>> listState;
	private boolean dialogVisibility;
	private String dialogText;

	public ArrayList<HashMap<String, Integer>> getListState() {
		return listState;
	}

	public void setListState(ArrayList<HashMap<String, Integer>> listState) {
		this.listState = listState;
	}

	public boolean isDialogVisibility() {
		return dialogVisibility;
	}

	public void setDialogVisibility(boolean dialogVisibility) {
		this.dialogVisibility = dialogVisibility;
	}

	public String getDialogText() {
		return dialogText;
	}

	public void setDialogText(String dialogText) {
		this.dialogText = dialogText;
	}
}
