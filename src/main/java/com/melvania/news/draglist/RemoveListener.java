/*
 * Callback reporting the list position of an item to remove.
 */
package com.melvania.news.draglist;

public interface RemoveListener {
	public void onRemove(int which);
}
