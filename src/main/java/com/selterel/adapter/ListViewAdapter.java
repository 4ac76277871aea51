/*
 * Lets ArrayAdapter build and recycle each row, then only sets the row's background. In tablet
 * mode the row whose item key equals mSelectedKey, ignoring case, is highlighted; every other row
 * is made transparent.
 */
package com.selterel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.melvania.interfaces.IListItem;
import com.selterel.R;
import com.selterel.utils.AppContants;

import java.util.List;

/**
 * Search list of calculations by display name. In tablet mode the row whose key is selected is
 * highlighted.
 */
public class ListViewAdapter<T extends IListItem> extends ArrayAdapter<T> {

	private int mMode = AppContants.PHONE_MODE;
	/**
	 * Stays a single space until setSelectedKey is called, so nothing is highlighted at first
	 * unless an item's key is itself a space.
	 */
	private String mSelectedKey = " ";

	public ListViewAdapter(Context context, List<T> items) {
		this(context, android.R.layout.simple_list_item_1, items);
	}

	protected ListViewAdapter(Context context, int resource, List<T> items) {
		super(context, resource, items);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setSelectedKey(String key) {
		mSelectedKey = key;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		boolean selected = mMode == AppContants.TABLET_MODE
				&& mSelectedKey.equalsIgnoreCase(getItem(position).getKey());
		// Both branches set a background, because a recycled view may still carry the highlight
		// from another position.
		view.setBackgroundResource(selected ? R.color.holo_blue_light : R.color.transparent);
		return view;
	}
}
