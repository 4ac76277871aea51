/*
 * Adapts a map of header titles to AntiBiotics lists for an ExpandableListView. Each child is
 * found by looking up the group's header string in the map and then indexing that list. Group 0
 * shows a star on each row instead of an arrow. Tapping the star deletes the item's key from the
 * "bookmarks" preferences, reports the removal through Utils, drops the row from the list headed
 * "Favourites" and refreshes the list.
 */
package com.selterel.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvania.entities.AntiBiotics;
import com.selterel.R;
import com.selterel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableAntibioticAdapter extends BaseExpandableListAdapter {

	private Context _context;
	/**
	 * Group order comes from this list, and each entry must have a matching key in _listDataChild,
	 * otherwise the lookups in getChild and getChildrenCount get null.
	 */
	private List<String> _listDataHeader; // header titles
	private SharedPreferences sp;
	// child data in format of header title, child items
	private HashMap<String, List<AntiBiotics>> _listDataChild;
	ArrayList<Integer> arr;

	public ExpandableAntibioticAdapter(Context mainActivity,
			ArrayList<String> listDataHeader,
			HashMap<String, List<AntiBiotics>> listDataChild) {
		_context = mainActivity;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listDataChild;

		// Uses the application context with the same "bookmarks" file as the other favourite
		// adapters, so a removal here affects them too.
		sp = _context.getApplicationContext().getSharedPreferences("bookmarks",
				Context.MODE_PRIVATE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		if (groupPosition == 0) {

			arr = new ArrayList<Integer>();

			arr.add((int) this._listDataChild.get(
					this._listDataHeader.get(groupPosition))
					.get(childPosititon).getId());
		}

		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final AntiBiotics obj = (AntiBiotics) getChild(groupPosition,
				childPosition);
		String childText = obj.getDisplayName();
		// The position is captured when the row is bound and used later by the star's click
		// handler.
		final int no = childPosition;
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.medi_v_exp_child,
					null);
		}

		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.txt_antibiotic_child);
		txtListChild.setText(childText);

		final ImageView star = (ImageView) convertView.findViewById(R.id.star);
		ImageView arrow = (ImageView) convertView
				.findViewById(R.id.img_arrow_left_med);

		star.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SharedPreferences.Editor ed = sp.edit();
				ed.remove(obj.getKey());
				ed.commit();

				Utils.notifyFavoriteRemoved(
						_context, obj.getKey());

				// Removes at the captured position from the list whose key equals "Favourites"
				// ignoring case. The star is visible only in group 0, so this targets the tapped
				// row only when group 0's header is that list.
				for (String key : _listDataChild.keySet()) {

					List<AntiBiotics> val = _listDataChild.get(key);
					if (key.equalsIgnoreCase("Favourites")) {
						val.remove(no);
						break;
					}

				}
				notifyDataSetChanged();
			}
		});

		// The star and arrow visibility is reset on every bind because convertView may be a
		// recycled row from the other group.
		if (groupPosition == 0) {
			star.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.GONE);
		} else {
			star.setVisibility(View.GONE);
			arrow.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.medi_v_explistantibiotics_group, null);
		}

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.txt_antibiotic_group);
		ImageView catIcon = (ImageView) convertView.findViewById(R.id.cat_icon);
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);

		// Group 0 and group 1 get fixed icons; any later group keeps the icon from the layout or
		// from the recycled view.
		if (groupPosition == 0)
			catIcon.setImageResource(R.drawable.cal_cat0);
		else if (groupPosition == 1)
			catIcon.setImageResource(R.drawable.cat_antibiotics);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
