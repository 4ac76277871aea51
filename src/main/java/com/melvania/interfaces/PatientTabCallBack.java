/*
 * Three no-argument callbacks, one each for the image, task and patient tabs.
 */
package com.melvania.interfaces;

public interface PatientTabCallBack {
	
	public void imageTabClicked();
	public void taskTabClicked();
	public void patientTabClicked();

}
