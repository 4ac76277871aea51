package com.melvania.interfaces;

import com.melvania.entities.GeneralCategoryTaskListNew;

import java.util.ArrayList;

/**
 * 
 *         Interface which provide a callback for task refresh or Download
 *         of general tasks
 * 
 */

public interface OnGeneralTaskRefresh {

	/**
	 * Same name as OnRefresh.onRefresh but takes a list, so one class can implement both.
	 */
	public void onRefresh(ArrayList<GeneralCategoryTaskListNew> category);
}
