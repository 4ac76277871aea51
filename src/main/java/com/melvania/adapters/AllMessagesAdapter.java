/*
 * Lists comments in groups: each inner list is both a group and its own children, and the group is
 * titled by its size. The base class serves counts and group rows; this class formats the comment
 * rows.
 */
package com.melvania.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvania.entities.Comment;
import com.melvania.utility.Helper;
import com.selterel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Each inner list is one group of task comments; a comment row shows who wrote it, when, and the
 * text.
 */
public class AllMessagesAdapter extends GroupedListAdapter<ArrayList<Comment>, Comment> {

	public AllMessagesAdapter(Context context, ArrayList<ArrayList<Comment>> comments) {
		super(context, comments);
	}

	@Override
	protected List<Comment> children(ArrayList<Comment> group) {
		return group;
	}

	@Override
	protected String title(ArrayList<Comment> group) {
		// The title counts the comments in the group, so a group of three gives "Messages (3)".
		return "Messages (" + group.size() + ")";
	}

	@Override
	public View getChildView(int gposition, int cposition, boolean isLastChild, View cview, ViewGroup parent) {
		if (cview == null) {
			// Reusing a recycled row is fine here because all three text fields are set again on
			// every call.
			cview = mInflator.inflate(R.layout.pms_adapter_comment, null);
		}
		Comment comment = getChild(gposition, cposition);
		TextView by = (TextView) cview.findViewById(R.id.commented_by);
		TextView date = (TextView) cview.findViewById(R.id.commented_date);
		TextView text = (TextView) cview.findViewById(R.id.commented_text);
		by.setText(comment.getCommentedByName() + " - ");
		date.setText(Helper.getTaskDateTime(comment.getCreatedDateTime()));
		text.setText(comment.getCommentText());
		return cview;
	}
}
