/*
 * Callbacks for a dialog shown with a time stamp and owner type, or dismissed.
 */
package com.melvania.interfaces;

public interface PatientDetailHistoryState {

	void dialogDismis();
	void dialogVisible(String timeStamp ,int ownerType);

	public static final String DIALOG_DISMISED = "dialog_dimissed";
}
