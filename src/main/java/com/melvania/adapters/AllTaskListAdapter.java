package com.melvania.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvania.controller.TaskCommentCntrl;
import com.melvania.entities.Comment;
import com.melvania.entities.PatientTaskMaping;
import com.melvania.entities.Task;
import com.selterel.R;

import java.util.ArrayList;

/**
 * One group per patient with open tasks, the tasks as its children, each with its latest comment.
 * Taps are handled by the list's owner, so rows here only show.
 */
public class AllTaskListAdapter extends BaseExpandableListAdapter {
	private ArrayList<PatientTaskMaping> data;
	private Context mContext;
	private LayoutInflater mInflator;

	public AllTaskListAdapter(Context context, ArrayList<PatientTaskMaping> patientTasks) {
		mContext = context;
		data = patientTasks;
		mInflator = LayoutInflater.from(context);
	}

	/**
	 * This does not call notifyDataSetChanged; the caller does.
	 */
	public void setData(ArrayList<PatientTaskMaping> patientTasks) {
		data = patientTasks;
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int gposition) {
		return data.get(gposition).getTasks().size();
	}

	@Override
	public Object getGroup(int gposition) {
		return data.get(gposition);
	}

	@Override
	public Object getChild(int gposition, int cposition) {
		return data.get(gposition).getTasks().get(cposition);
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
		title.setText(data.get(gposition).getPatient().getDisplayName());
		groupindicator.setVisibility(View.GONE);
		return gview;
	}

	@Override
	public View getChildView(int gposition, int cposition, boolean isLastChild, View cview, ViewGroup parent) {
		if (cview == null) {
			cview = mInflator.inflate(R.layout.pms_org_adapter_alltask, null);
		}
		Task task = data.get(gposition).getTasks().get(cposition);
		TextView taskname = (TextView) cview.findViewById(R.id.tv_tasklist_taskName);
		TextView patientName = (TextView) cview.findViewById(R.id.tv_tasklist_patientname);
		TextView recentComment = (TextView) cview.findViewById(R.id.tv_tasklist_recent_comment);
		CheckBox check = (CheckBox) cview.findViewById(R.id.chk_Task);
		taskname.setText(task.getNote());
		patientName.setVisibility(View.GONE);
		check.setVisibility(View.GONE);
		Comment comment = new TaskCommentCntrl().getRecentComment(mContext, task.getId());
		if (comment != null) {
			recentComment.setVisibility(View.VISIBLE);
			recentComment.setText(comment.getCommentedByName() + ": " + comment.getCommentText());
		} else {
			recentComment.setVisibility(View.GONE);
		}
		return cview;
	}

	@Override
	public boolean isChildSelectable(int gposition, int cposition) {
		return true;
	}
}
