/*
 * Shows each ChildDiagnoses as one row whose text is its child diagnosis name. The list is kept as
 * it was passed in, and getCount, getItem and getView all index into it by position.
 */
package com.wellalix.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellalix.pojo.ChildDiagnoses;
import com.selterel.R;

import java.util.ArrayList;

/**
 * Lists the child diagnoses of one diagnosis by name.
 */
public class childDiagnosesAdapter extends BaseAdapter {
	private ArrayList<ChildDiagnoses> data;
	private LayoutInflater inflater;

	public childDiagnosesAdapter(Activity a, ArrayList<ChildDiagnoses> arraylist) {
		this.data = arraylist;
		inflater = (LayoutInflater) a
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so an id follows the position rather than the item when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Inflates only when no recycled view is offered; a recycled row is reused with its text
		// overwritten. Passing parent with false uses its layout params without attaching the row.
		if (vi == null) {
			vi = inflater.inflate(R.layout.isabel_adapter_child_dignosis, parent, false);
		}
		TextView name = (TextView) vi.findViewById(R.id.child_diagnoses_name);
		name.setText(data.get(position).getChildDiagnosesName());
		return vi;
	}
}
