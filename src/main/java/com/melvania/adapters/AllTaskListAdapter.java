/*
 * Shows each patient as a group row titled with the display name, with that patient's tasks as
 * rows under it. Each task row also shows the latest comment when there is one. The base class
 * handles counts and group rows; this class draws task rows and looks up each comment as the row
 * is bound.
 */
package com.melvania.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvania.controller.TaskCommentCntrl;
import com.melvania.entities.Comment;
import com.melvania.entities.PatientTaskMaping;
import com.melvania.entities.Task;
import com.selterel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One group per patient with open tasks, the tasks as its children, each with its latest comment.
 * Taps are handled by the list's owner, so rows here only show.
 */
public class AllTaskListAdapter extends GroupedListAdapter<PatientTaskMaping, Task> {
	/**
	 * Kept because the base class keeps only an inflater, and the comment lookup needs a context.
	 */
	private Context mContext;

	public AllTaskListAdapter(Context context, ArrayList<PatientTaskMaping> patientTasks) {
		super(context, patientTasks);
		mContext = context;
	}

	/**
	 * This does not call notifyDataSetChanged; the caller does.
	 */
	public void setData(ArrayList<PatientTaskMaping> patientTasks) {
		data = patientTasks;
	}

	@Override
	protected List<Task> children(PatientTaskMaping group) {
		return group.getTasks();
	}

	@Override
	protected String title(PatientTaskMaping group) {
		return group.getPatient().getDisplayName();
	}

	@Override
	public View getChildView(int gposition, int cposition, boolean isLastChild, View cview, ViewGroup parent) {
		if (cview == null) {
			cview = mInflator.inflate(R.layout.pms_org_adapter_alltask, null);
		}
		Task task = getChild(gposition, cposition);
		TextView taskname = (TextView) cview.findViewById(R.id.tv_tasklist_taskName);
		TextView patientName = (TextView) cview.findViewById(R.id.tv_tasklist_patientname);
		TextView recentComment = (TextView) cview.findViewById(R.id.tv_tasklist_recent_comment);
		CheckBox check = (CheckBox) cview.findViewById(R.id.chk_Task);
		taskname.setText(task.getNote());
		// The group row already names the patient, so the layout's patient line is hidden.
		patientName.setVisibility(View.GONE);
		check.setVisibility(View.GONE);
		// A controller lookup runs each time a row is bound, scrolling included, so the comment
		// shown is the latest one at bind time.
		Comment comment = new TaskCommentCntrl().getRecentComment(mContext, task.getId());
		if (comment != null) {
			recentComment.setVisibility(View.VISIBLE);
			// A comment by writer W with text T shows as "W: T".
			recentComment.setText(comment.getCommentedByName() + ": " + comment.getCommentText());
		} else {
			// Hiding it again matters: a recycled row may still show another task's comment.
			recentComment.setVisibility(View.GONE);
		}
		return cview;
	}
}
