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
import android.widget.Toast;

import com.melvania.entities.Calculation;
import com.selterel.R;
import com.selterel.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapts a map of header titles to Calculation lists for an ExpandableListView, with the groups
 * ordered by the header list. In group 0, each row shows a star that removes the item from
 * favourites. A removal deletes the key from the "bookmarks" preferences, reports it through
 * Utils, drops the row from the "Favourites" list, shows a toast and refreshes. Group headers pick
 * their icon by building a drawable name from the group position.
 */
public class ExpandableListAadpter extends BaseExpandableListAdapter {

	private Context _context;
	/**
	 * Each header must also be a key in _listDataChild; getChild and getChildrenCount look the
	 * child list up by this string.
	 */
	private List<String> _listDataHeader; // header titles
	// child data in format of header title, child items
	private HashMap<String, List<Calculation>> _listDataChild;
	private SharedPreferences sp;

	public ExpandableListAadpter(Context mainActivity,
			ArrayList<String> listDataHeader,
			HashMap<String, List<Calculation>> listDataChild) {
		_context = mainActivity;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listDataChild;

		sp = _context.getApplicationContext().getSharedPreferences("bookmarks",
				Context.MODE_PRIVATE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		final Calculation obj = (Calculation) getChild(groupPosition,
				childPosition);
		String childText = obj.getDisplayName();
		// The position is fixed when the row is bound, and the star's click handler later removes
		// by this index.
		final int no = childPosition;
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.medi_v_exp_child, null);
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

				// Only the list whose key equals "Favourites" ignoring case is changed, at the
				// captured index. Since only group 0 shows the star, this assumes group 0 is that
				// list.
				for (String key : _listDataChild.keySet()) {

					List<Calculation> val = _listDataChild.get(key);
					if (key.equalsIgnoreCase("Favourites")) {
						val.remove(no);
						Toast.makeText(_context, "removed", 200)
								.show();
						break;
					}

				}
				notifyDataSetChanged();
			}
		});

		// Both icons are set on every bind because recycled rows may come from a different group.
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
		ImageView icon = (ImageView) convertView.findViewById(R.id.cat_icon);
		// category icons are named cal_cat0, cal_cat1, ...
		int id = _context.getResources().getIdentifier(
				"cal_cat" + groupPosition, "drawable",
				_context.getPackageName());

		// getIdentifier returns 0 when no drawable has that name, for example "cal_cat5" with five
		// icons, and the icon is then left as it was.
		if (id != 0)
			icon.setImageResource(id);
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);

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
