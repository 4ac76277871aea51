package com.melvania.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvania.entities.Detail;
import com.melvania.entities.PatientAlertMapping;
import com.melvania.utility.Helper;
import com.selterel.R;

import java.util.ArrayList;

/**
 * One group per patient with clinical alerts, the alerts as its children with their dates. Taps
 * are handled by the list's owner, so rows here only show.
 */
public class AllAlertListAdapter extends BaseExpandableListAdapter {
	private ArrayList<PatientAlertMapping> data;
	private LayoutInflater mInflator;

	public AllAlertListAdapter(Context context, ArrayList<PatientAlertMapping> patientAlerts) {
		data = patientAlerts;
		mInflator = LayoutInflater.from(context);
	}

	/**
	 * This does not call notifyDataSetChanged; the caller does.
	 */
	public void setData(ArrayList<PatientAlertMapping> patientAlerts) {
		data = patientAlerts;
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int gposition) {
		return data.get(gposition).getAlerts().size();
	}

	@Override
	public Object getGroup(int gposition) {
		return data.get(gposition);
	}

	@Override
	public Object getChild(int gposition, int cposition) {
		return data.get(gposition).getAlerts().get(cposition);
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
			cview = mInflator.inflate(R.layout.pms_v_exp_detailhistory, null);
		}
		Detail detail = data.get(gposition).getAlerts().get(cposition);
		TextView alert = (TextView) cview.findViewById(R.id.tv_tasklist_taskName);
		TextView bullet = (TextView) cview.findViewById(R.id.bullet);
		TextView date = (TextView) cview.findViewById(R.id.tv_tasklist_taskdate);
		CheckBox check = (CheckBox) cview.findViewById(R.id.chk_Task);
		alert.setText(detail.getText());
		date.setText(Helper.getTaskDateTime(detail.getCreatedDateTime()));
		bullet.setVisibility(View.GONE);
		check.setVisibility(View.GONE);
		return cview;
	}

	@Override
	public boolean isChildSelectable(int gposition, int cposition) {
		return true;
	}
}
