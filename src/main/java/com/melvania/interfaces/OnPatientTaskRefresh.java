/*
 * Declares a single no-argument onRefresh callback, with the same shape as OnRefresh.
 */
package com.melvania.interfaces;

public interface OnPatientTaskRefresh {
	
	public void onRefresh();

}
