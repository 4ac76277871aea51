/*
 * No-argument refresh callback; TeamRequestFragment implements it to rebuild its list.
 */
package com.melvania.interfaces;

public interface OnRefresh {
	
	public void onRefresh();
}
