/*
 * Callback reporting that an item moved from one list position to another.
 */
package com.melvania.news.draglist;

public interface DropListener {
	public void onDrop(int from, int to);
}
