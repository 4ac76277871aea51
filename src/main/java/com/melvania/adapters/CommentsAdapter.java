/*
 * Lists a task's comments, showing each one's author, creation date and text, and marks each
 * unread comment as read the first time its row is drawn. The read state is written back through
 * TaskCommentCntrl, so scrolling a comment into view changes stored data.
 */
package com.melvania.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvania.controller.TaskCommentCntrl;
import com.melvania.entities.Comment;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.selterel.R;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter {

	Context mContext;
	ArrayList<Comment> comments;
	LayoutInflater mInflater;

	public CommentsAdapter(Context context, ArrayList<Comment> data) {
		this.comments = data;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	public void setdata(ArrayList<Comment> data) {
		comments = data;
	}

	@Override
	public Object getItem(int pos) {
		return comments.get(pos);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int pos, View view, ViewGroup arg2) {
		// A recycled row is reused, which is safe because every text field is set again on each
		// call.
		if (view == null) {
			view = mInflater.inflate(R.layout.pms_adapter_comment, null);
		}
		TextView cmt_by = (TextView) view.findViewById(R.id.commented_by);
		TextView cmt_date = (TextView) view.findViewById(R.id.commented_date);
		TextView cmt_text = (TextView) view.findViewById(R.id.commented_text);
		Comment cmt = comments.get(pos);
		
		if (new AppCredentialPreferences(mContext).isLoggedIn())
			cmt_by.setText(cmt.getCommentedByName()+" - ");
		else
			cmt_by.setText("User 1 - ");
		
		// mark an unread comment as read once it is shown
		if (cmt.getReadStatus() != 1){
			// The comment is changed in memory before it is saved, so later draws of the same row
			// see status 1 and skip the write; the sync flag is set to 1 at the same time.
			cmt.setReadStatus(1);
			cmt.setSyncFlag(1);
			TaskCommentCntrl cnt=new TaskCommentCntrl();
			cnt.updateCommentReadStatus(mContext,cmt);
		}
		
		cmt_date.setText(Helper.getTaskDateTime(cmt.getCreatedDateTime()));
		cmt_text.setText(cmt.getCommentText());

		return view;
	}

}
