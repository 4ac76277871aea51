/*
 * Callbacks for dragging a ListView item: its start, its stop and the x/y positions.
 */
package com.melvania.news.draglist;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
	public void onDrag(int x, int y, ListView listView);
	public void onStartDrag(View itemView);
	public void onStopDrag(View itemView);
}
