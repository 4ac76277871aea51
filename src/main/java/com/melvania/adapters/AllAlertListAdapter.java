/*
 * Shows each patient as a group row titled with the display name, with that patient's alerts as
 * rows beneath it, by supplying the children and title hooks of GroupedListAdapter. The base class
 * handles counts, lookups and group rows; this class only draws the alert rows.
 */
package com.melvania.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvania.entities.Detail;
import com.melvania.entities.PatientAlertMapping;
import com.melvania.utility.Helper;
import com.selterel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One group per patient with clinical alerts, the alerts as its children with their dates. Taps
 * are handled by the list's owner, so rows here only show.
 */
public class AllAlertListAdapter extends GroupedListAdapter<PatientAlertMapping, Detail> {

	public AllAlertListAdapter(Context context, ArrayList<PatientAlertMapping> patientAlerts) {
		super(context, patientAlerts);
	}

	/**
	 * This does not call notifyDataSetChanged; the caller does.
	 */
	public void setData(ArrayList<PatientAlertMapping> patientAlerts) {
		// The list is held as given, not copied. Until the view is refreshed, group and child
		// counts still come from whatever list it last read.
		data = patientAlerts;
	}

	@Override
	protected List<Detail> children(PatientAlertMapping group) {
		return group.getAlerts();
	}

	@Override
	protected String title(PatientAlertMapping group) {
		return group.getPatient().getDisplayName();
	}

	@Override
	public View getChildView(int gposition, int cposition, boolean isLastChild, View cview, ViewGroup parent) {
		if (cview == null) {
			// The row layout carries a bullet and a check box that these rows don't use, so both
			// are hidden below on every bind.
			cview = mInflator.inflate(R.layout.pms_v_exp_detailhistory, null);
		}
		Detail detail = getChild(gposition, cposition);
		TextView alert = (TextView) cview.findViewById(R.id.tv_tasklist_taskName);
		TextView bullet = (TextView) cview.findViewById(R.id.bullet);
		TextView date = (TextView) cview.findViewById(R.id.tv_tasklist_taskdate);
		CheckBox check = (CheckBox) cview.findViewById(R.id.chk_Task);
		alert.setText(detail.getText());
		// The created time is formatted by Helper.getTaskDateTime, the same formatter the message
		// rows use.
		date.setText(Helper.getTaskDateTime(detail.getCreatedDateTime()));
		bullet.setVisibility(View.GONE);
		check.setVisibility(View.GONE);
		return cview;
	}
}
