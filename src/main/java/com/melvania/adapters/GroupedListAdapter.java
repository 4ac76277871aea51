/*
 * A two-level list adapter: subclasses say how a group's children and title are found, and this
 * base class answers the expandable list's count, lookup and group-row calls from them. Every call
 * reads the data list by position, so data must match what the view was last told through
 * notifyDataSetChanged.
 */
package com.melvania.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups with a title row and their items as children, for the all-tasks, alerts and messages
 * lists. Taps are handled by the list's owner, so rows here only show.
 */
public abstract class GroupedListAdapter<G, C> extends BaseExpandableListAdapter {
	/**
	 * Subclasses replace this list in their setData; the view rereads it only after
	 * notifyDataSetChanged.
	 */
	protected ArrayList<G> data;
	protected LayoutInflater mInflator;

	protected GroupedListAdapter(Context context, ArrayList<G> groups) {
		data = groups;
		mInflator = LayoutInflater.from(context);
	}

	protected abstract List<C> children(G group);

	protected abstract String title(G group);

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int gposition) {
		return children(data.get(gposition)).size();
	}

	@Override
	public Object getGroup(int gposition) {
		return data.get(gposition);
	}

	@Override
	public C getChild(int gposition, int cposition) {
		return children(data.get(gposition)).get(cposition);
	}

	@Override
	public long getGroupId(int gposition) {
		// Ids are plain positions, which is why hasStableIds is false: after a change, the same id
		// can name a different row.
		return gposition;
	}

	@Override
	public long getChildId(int gposition, int cposition) {
		return cposition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int gposition, boolean isExpanded, View gview, ViewGroup parent) {
		if (gview == null) {
			gview = mInflator.inflate(R.layout.pms_v_patient_catogory, null);
		}
		TextView title = (TextView) gview.findViewById(R.id.tv_patient_category);
		ImageView groupindicator = (ImageView) gview.findViewById(R.id.exp_groupIndicator);
		title.setText(title(data.get(gposition)));
		groupindicator.setVisibility(View.GONE);
		return gview;
	}

	@Override
	public boolean isChildSelectable(int gposition, int cposition) {
		// Returning true lets the ExpandableListView pass child clicks on to the owner's listener;
		// with false, child rows would not report clicks.
		return true;
	}
}
