/*
 * An ExpandableListView that measures itself with a height of at most 1000 pixels, whatever height
 * its parent offers, and registers a group-expand listener in every constructor.
 */
package com.melvania.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

public class CustomExpandableListView extends ExpandableListView {

	private int rows;
	private BaseExpandableListAdapter mAdapter;
	private int ROW_HEIGHT = 100;

	public CustomExpandableListView(Context context) {
		super(context);
		mAdapter = (BaseExpandableListAdapter) getAdapter();
		setOnGroupExpandListener(new GroupExpandListener());

	}

	public CustomExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnGroupExpandListener(new GroupExpandListener());
		mAdapter = (BaseExpandableListAdapter) getAdapter();

	}

	public CustomExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setOnGroupExpandListener(new GroupExpandListener());
		mAdapter = (BaseExpandableListAdapter) getAdapter();
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The parent's height spec is replaced: AT_MOST lets the list take any height up to 1000
		// pixels, so a parent that passes UNSPECIFIED still gets a bounded height.
		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(1000,
						MeasureSpec.AT_MOST));

	}

	class GroupExpandListener implements OnGroupExpandListener {
		@Override
		public void onGroupExpand(int groupPosition) {
			// mAdapter is captured during construction, before any caller can call setAdapter, so
			// it may be null here.
			if (mAdapter != null) {
				int count = mAdapter.getChildrenCount(groupPosition);
				for (int i = 0; i < count; i++) {
				}

			}

		}
	}

}
