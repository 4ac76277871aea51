/*
 * Common view of a list entry: a type id from the four constants, a numeric id and key, a display
 * and class name, and an Intent built for a given context.
 */
package com.melvania.interfaces;

import android.content.Context;
import android.content.Intent;

public interface IListItem {

	int CALCULATIONS = 1;
	int ANTIBIOTICS = 2;
	int PATIENT = 3;
	int TASK = 4;

	public int getTypeId();

	public long getId();

	public String getKey();

	public String getDisplayName();

	public String getClassName();

	public Intent getIntent(Context context);
}
