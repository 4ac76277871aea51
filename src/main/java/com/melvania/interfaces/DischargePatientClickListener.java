package com.melvania.interfaces;

/**
 * 
 * 
 *         A interace which will be used for listening click event of certain
 *         Discharge button.
 * 
 */
public interface DischargePatientClickListener {

	/**
	 * Takes no arguments, so the listener must already know which patient is meant.
	 */
	public void onDischargePatientClick();
}
