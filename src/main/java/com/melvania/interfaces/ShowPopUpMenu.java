package com.melvania.interfaces;

import android.view.View;

/**
 * This interface provide a method showPopupMenu which takes an anchor view
 * for the pop up menu
 * 
 * 
 * 
 */

public interface ShowPopUpMenu {

	/**
	 * Pass the view the user tapped so the menu appears beside it.
	 */
	public void showPopupMenu(View mView);
}
