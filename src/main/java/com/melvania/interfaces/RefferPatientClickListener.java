/*
 * Declares the single no-argument onRefferPatientClick callback for the refer-patient click.
 */
package com.melvania.interfaces;

public interface RefferPatientClickListener {
	
	public void onRefferPatientClick();

}
