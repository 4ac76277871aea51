package com.melvania.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvania.entities.Comment;
import com.melvania.utility.Helper;
import com.selterel.R;

import java.util.ArrayList;

/**
 * Each inner list is one group of task comments; a comment row shows who wrote it, when, and the
 * text.
 */
public class AllMessagesAdapter extends BaseExpandableListAdapter {
	private ArrayList<ArrayList<Comment>> data;
	private LayoutInflater mInflator;

	public AllMessagesAdapter(Context context, ArrayList<ArrayList<Comment>> comments) {
		data = comments;
		mInflator = LayoutInflater.from(context);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int gposition) {
		return data.get(gposition).size();
	}

	@Override
	public Object getGroup(int gposition) {
		return data.get(gposition);
	}

	@Override
	public Object getChild(int gposition, int cposition) {
		return data.get(gposition).get(cposition);
	}

	@Override
	public long getGroupId(int gposition) {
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
		title.setText("Messages (" + data.get(gposition).size() + ")");
		groupindicator.setVisibility(View.GONE);
		return gview;
	}

	@Override
	public View getChildView(int gposition, int cposition, boolean isLastChild, View cview, ViewGroup parent) {
		if (cview == null) {
			cview = mInflator.inflate(R.layout.pms_adapter_comment, null);
		}
		Comment comment = data.get(gposition).get(cposition);
		TextView by = (TextView) cview.findViewById(R.id.commented_by);
		TextView date = (TextView) cview.findViewById(R.id.commented_date);
		TextView text = (TextView) cview.findViewById(R.id.commented_text);
		by.setText(comment.getCommentedByName() + " - ");
		date.setText(Helper.getTaskDateTime(comment.getCreatedDateTime()));
		text.setText(comment.getCommentText());
		return cview;
	}

	@Override
	public boolean isChildSelectable(int gposition, int cposition) {
		return true;
	}
}
