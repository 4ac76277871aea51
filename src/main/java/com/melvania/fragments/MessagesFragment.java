/*
 * Shows all task comments in an expandable list with every group already open. onCreateView
 * inflates the layout, then populate builds an AllMessagesAdapter from the two lists that
 * getComments loads by status 0 and 1. It then expands each group the adapter reports.
 */
package com.melvania.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.melvania.adapters.AllMessagesAdapter;
import com.melvania.controller.TaskCommentCntrl;
import com.melvania.entities.Comment;
import com.selterel.R;

import java.util.ArrayList;

public class MessagesFragment extends Fragment {
	
	public static final String TAG = "MessagesFragment";
	
	Context mContext;
	
	ExpandableListView messagesLv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		// Inflated with a null parent, so the root's layout parameters from the XML are not
		// applied.
		View mView = inflater.inflate(R.layout.pms_v_fragment_messages, null);
		messagesLv = (ExpandableListView) mView.findViewById(R.id.messages_exp_lv);
		populate();
		return mView;
	}
	
	private void populate() {
		AllMessagesAdapter adapter = new AllMessagesAdapter(mContext, getComments());
		messagesLv.setAdapter(adapter);
		// The loop bound comes from the adapter, so the number of groups expanded follows whatever
		// the adapter reports.
		for(int i = 0; i < adapter.getGroupCount(); i ++)
			messagesLv.expandGroup(i);
	}
	
	/**
	 * Each inner list becomes one group in the adapter: comments with sync status 0, then those
	 * with status 1.
	 */
	private ArrayList<ArrayList<Comment>> getComments() {
		TaskCommentCntrl commentCntrl = new TaskCommentCntrl();
		ArrayList<ArrayList<Comment>> mAllComments = new ArrayList<ArrayList<Comment>>();
		mAllComments.add(commentCntrl.getCommentsByStatus(mContext, 0));
		mAllComments.add(commentCntrl.getCommentsByStatus(mContext, 1));
		return mAllComments;
	}
	
}
