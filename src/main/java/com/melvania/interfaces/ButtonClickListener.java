/*
 * Receives patient footer button clicks as a type code from 0 to 3, taken from the TYPE_
 * constants.
 */
package com.melvania.interfaces;

public interface ButtonClickListener {
	
	int TYPE_DISCHARG_PATIENT =0;
	int TYPE_DELETE_PATIENT =1;
	int TYPE_REFER_PATIENT =2;
	int TYPE_RE_ADMIT_PATIENT = 3;
	public void onClickButton(int type);
}
