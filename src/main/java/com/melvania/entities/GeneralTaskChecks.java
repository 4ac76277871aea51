/*
 * Pairs a TaskGeneral with an integer check state, and also acts as a Comparator that orders such
 * pairs by the task's note text, ignoring case.
 */
package com.melvania.entities;

import java.util.Comparator;

public class GeneralTaskChecks implements Comparator<GeneralTaskChecks> {
	private int checkState;
	private TaskGeneral taskGeneral;
	public int getCheckState() {

		return checkState;
	}
	public void setCheckState(int checkState) {

		this.checkState = checkState;
	}
	public TaskGeneral getTaskGeneral() {
		return taskGeneral;
	}
	public void setTaskGeneral(TaskGeneral taskGeneral) {
		this.taskGeneral = taskGeneral;
	}
	@Override
	public int compare(GeneralTaskChecks lhs, GeneralTaskChecks rhs) {
		// A null TaskGeneral or a null note on either side throws NullPointerException.
		return lhs.getTaskGeneral().getNote().compareToIgnoreCase(rhs.getTaskGeneral().getNote());
	}
	
	

}
