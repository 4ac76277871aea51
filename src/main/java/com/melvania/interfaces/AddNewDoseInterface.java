/*
 * Callback reporting a dose choice, where type is one of the DOSE_ constants 1 to 7.
 */
package com.melvania.interfaces;

public interface AddNewDoseInterface {
	
	int DOSE_EXPONENT = 1;
	int DOSE_MANTISSA = 2;
	int DOSE_QUANTITY = 3;
	int DOSE_UNIT = 4;
	int DOSE_FREQUENCY = 5;
	int DOSE_START_DATE = 6;
	int DOSE_END_DATE = 7;

	public void getSelectedDose(int id, int type, String doseName);

}
