/*
 * Shows completed tasks as read-only rows with each task's note, creation date and owning
 * patient's name, and the row checkbox is hidden. For each drawn row the patient is looked up by
 * id through PatientCntrl, so every row costs one lookup.
 */
package com.melvania.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvania.controller.PatientCntrl;
import com.melvania.entities.Patient;
import com.melvania.entities.Task;
import com.melvania.utility.Helper;
import com.selterel.R;

import java.util.ArrayList;

public class CompletedListAdapter extends BaseAdapter{
	ArrayList<Task> data;
	Context mContext;
	LayoutInflater mInflator;
	private Typeface mFontTypeFaceREgular;
	private Typeface mFontTypeFaceBOld;

	public CompletedListAdapter(Context context, ArrayList<Task> data) {
		mContext=context;
		this.data=data;
		mFontTypeFaceREgular = Typeface.createFromAsset(mContext.getAssets(),
				"Helvetica_reg.ttf");
		mFontTypeFaceBOld = Typeface.createFromAsset(mContext.getAssets(),
				"HelveticaNeue-Medium.otf");
		mInflator=LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int pos) {
		return data.get(pos);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the list position.
		return position;
	}

	@Override
	public View getView(int pos, View view, ViewGroup viewgroup) {
		// A new row is inflated on every call and the recycled view is ignored, so no earlier row
		// state needs clearing.
		View itemView=mInflator.inflate(R.layout.pms_v_task_list, null);
		Task task=data.get(pos);
		TextView taskname = (TextView) itemView.findViewById(R.id.tv_tasklist_taskName);
		TextView date = (TextView) itemView.findViewById(R.id.tv_tasklist_date);
		TextView patientName=(TextView)itemView.findViewById(R.id.tv_tasklist_userName);
		CheckBox check=(CheckBox) itemView.findViewById(R.id.chk_Task);
		check.setVisibility(View.GONE);
		taskname.setText(task.getNote());
		date.setText(Helper.getTaskDateTime(task.getCreatedTimestamp()));
		PatientCntrl patientCntrl=new PatientCntrl();
		// getPatientById must return a patient for the task's patient id, because its display name
		// is read directly; the name is shown with a leading dash, so patient A B appears as -A B.
		Patient patient=patientCntrl.getPatientById(mContext,task.getPatientId());
		patientName.setText("-"+patient.getDisplayName());
		return itemView;
	}
}
