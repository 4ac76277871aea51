package com.melvania.interfaces;

/**
 * 
 * 
 *         A interace which will be used for listening click event of certain
 *         New Patient.
 * 
 */
public interface OnNewPatientClickListner {
	
	/**
	 * Takes no arguments, unlike FooterListener, which passes a patient id.
	 */
	public void onNewPatientClick();
	
}
