/*
 * Shows two expandable lists for current patients: one groups each patient's unfinished tasks, and
 * the other groups each patient's alert details. getFilterTask and getAllfilteredAlerts build the
 * lists from the controllers, both starting from the current-patient list that getFilterPatient
 * returns. Every rebuild sets the adapter data, expands every group and then notifies the adapter.
 * Rebuilds run on resume, on refreshDetails, and when a broadcast arrives between onStart and
 * onStop: the task action refreshes tasks and the patient-history action refreshes alerts. Tapping
 * any header or row asks the host PatientListActivity to open that patient's details.
 */
package com.melvania.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.melvania.adapters.AllAlertListAdapter;
import com.melvania.adapters.AllTaskListAdapter;
import com.melvania.controller.DetailCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.entities.Detail;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAlertMapping;
import com.melvania.entities.PatientTaskMaping;
import com.melvania.entities.Task;
import com.melvania.interfaces.OnPatientTaskRefresh;
import com.selterel.PatientListActivity;
import com.selterel.R;

import java.util.ArrayList;
import java.util.Collections;

public class AllTaskAndAlerts extends Fragment implements OnPatientTaskRefresh {
	private static final String TAG = AllTaskAndAlerts.class.getSimpleName();
	/**
	 * Set to the activity in onCreateView. getFilterTask reads this field for its detail lookup,
	 * so the builders rely on onCreateView having run.
	 */
	Context context;
	ExpandableListView all_task_exp_lv, all_alerts_exp_lv;
	AllTaskListAdapter adapter;
	AllAlertListAdapter adapter2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(R.layout.pms_all_tasks, null);

		all_alerts_exp_lv = (ExpandableListView) view.findViewById(R.id.all_alerts_epnd_lv);
		all_task_exp_lv = (ExpandableListView) view.findViewById(R.id.all_task_epnd_lv);
		
		
		// The group position indexes a freshly rebuilt alert list, so it points at the tapped
		// patient only while that list still matches the adapter's data. The child position is
		// ignored, so every alert under one patient opens the same patient. The host must be a
		// PatientListActivity for the cast to succeed.
		all_alerts_exp_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				((PatientListActivity)getActivity()).getDetailsOfPatient(getAllfilteredAlerts(context).get(groupPosition).getPatient().getId());
					
				return true;
			}
		});
		
		
		all_alerts_exp_lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				((PatientListActivity)getActivity()).getDetailsOfPatient(getAllfilteredAlerts(context).get(groupPosition).getPatient().getId());
				
				// Returning true consumes the header tap, so the list does not collapse or expand
				// the group on its own.
				return true;
			}
		});
		
		// Task clicks resolve the patient the same way as alert clicks, using a rebuilt
		// getFilterTask result indexed by group.
		all_task_exp_lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				((PatientListActivity)getActivity()).getDetailsOfPatient(getFilterTask(context).get(groupPosition).getPatient().getId());
				
				return true;
			}
		});
		
		all_task_exp_lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				((PatientListActivity)getActivity()).getDetailsOfPatient(getFilterTask(context).get(groupPosition).getPatient().getId());
				
				return true;
			}
		});
		
		// The adapters are created only here. onResume, refreshDetails and the receiver all call
		// setData on them, so they depend on this having run first.
		adapter = new AllTaskListAdapter( getActivity(), getFilterTask(context));
		all_task_exp_lv.setAdapter(adapter);
		
		// Expanding must follow setAdapter, because the group count comes from the adapter. This
		// keeps every patient's items open without a tap.
		for(int i=0; i<adapter.getGroupCount(); i++)
			all_task_exp_lv.expandGroup(i);
		
		adapter2 = new AllAlertListAdapter(getActivity(), getAllfilteredAlerts(context));

		all_alerts_exp_lv.setAdapter(adapter2);
		
		for(int i=0; i<adapter2.getGroupCount(); i++)
			all_alerts_exp_lv.expandGroup(i);
		

		return view;
	}
	
	public void populate() {

	}

	@Override
	public void onRefresh() {

	}
	
	public void refreshDetails(Context ctx){
		// The order is new data, then expand using the updated group count, then notify. That way
		// patients added since the last load are expanded as well.
		adapter.setData(getFilterTask(context));

		for(int i=0; i<adapter.getGroupCount(); i++)
			all_task_exp_lv.expandGroup(i);

		adapter.notifyDataSetChanged();
		
		adapter2.setData(getAllfilteredAlerts(context));
		
		for(int i=0; i<adapter2.getGroupCount(); i++)
			all_alerts_exp_lv.expandGroup(i);
		
		adapter2.notifyDataSetChanged();

	}
	
	
	@Override
	public void onResume() {
		// Reloads both lists on every resume, so changes made while the fragment was hidden
		// appear.
		super.onResume();
		
		adapter.setData(getFilterTask(context));

		for(int i=0; i<adapter.getGroupCount(); i++)
			all_task_exp_lv.expandGroup(i);

		adapter.notifyDataSetChanged();
		
		adapter2.setData(getAllfilteredAlerts(context));
		
		for(int i=0; i<adapter2.getGroupCount(); i++)
			all_alerts_exp_lv.expandGroup(i);
		
		adapter2.notifyDataSetChanged();

	}

	/**
	 * Keeps patients whose status is 1 (current) in the order the controller returns them; no sort
	 * is applied here.
	 */
	public ArrayList<Patient> getFilterPatient(Context mcontex) {
		ArrayList<Patient> mArrayListPatientCurrent = new ArrayList<Patient>();
		PatientCntrl mPatientContrl = new PatientCntrl();
		Log.d(TAG, mcontex + "context");
		ArrayList<Patient> patientList = null;
		patientList = mPatientContrl.getPatient(mcontex);
		for (int i = 0; i < patientList.size(); i++) {
			Patient tempPatient = patientList.get(i);
			// status 1: current patient
			if (tempPatient.getStatus() == 1) {
				mArrayListPatientCurrent.add(tempPatient);
			}
		}
		return mArrayListPatientCurrent;
	}

	/**
	 * Produces one mapping per current patient, holding that patient's tasks whose status is not
	 * 1. Patients left with no such tasks are omitted. Example: patient A with tasks of status 0
	 * and 1, and patient B with only status-1 tasks, yield a single mapping for A containing one
	 * task.
	 */
	public ArrayList<PatientTaskMaping> getFilterTask(Context ctx) {
		ArrayList<PatientTaskMaping> patientTaskMapings = new ArrayList<PatientTaskMaping>();
		ArrayList<Patient> patients = getFilterPatient(ctx);
		TaskCntrl taskcntrl = new TaskCntrl();
		ArrayList<Task> tasks = null;
		for (int i = 0; i < patients.size(); i++) {
			tasks = taskcntrl.getTaskByPatientID(ctx, patients.get(i)
					.getId());
			ArrayList<Task> mArrayUnCompletedTask = new ArrayList<Task>();
			for (int j = 0; j < tasks.size(); j++) {
				Task task = tasks.get(j);
				// status 1: completed task
				if (task.getStatus() != 1) {
					mArrayUnCompletedTask.add(task);
				}
			}
			DetailCntrl detailCntrl = new DetailCntrl();
			ArrayList<Detail> clinicalAlert = detailCntrl
					.getHistoryByCategoryPatientStaus(context,
							0, patients.get(i).getId(),
							0);
			Collections.sort(clinicalAlert, new Detail());
			if (mArrayUnCompletedTask.size() != 0) {
				PatientTaskMaping patientTaskMaping = new PatientTaskMaping();
				patientTaskMaping.setPatient(patients.get(i));
				patientTaskMaping.setTasks(mArrayUnCompletedTask);
				patientTaskMapings.add(patientTaskMaping);
			}
		}
		return patientTaskMapings;
	}
	
	
	/**
	 * For each current patient, fetches details through getHistoryByCategoryPatientStaus with both
	 * numeric arguments 0. Only patients with at least one result are kept, and their lists are
	 * used as returned.
	 */
	private ArrayList<PatientAlertMapping> getAllfilteredAlerts(Context context) {
		ArrayList<PatientAlertMapping> patientAlertMappings = new ArrayList<PatientAlertMapping>();
		ArrayList<Detail> detailAlertList;
		ArrayList<Patient> mArrayListPatient = getFilterPatient(context);
		for (int i = 0; i < mArrayListPatient.size(); i++) {
			DetailCntrl detailCntrl = new DetailCntrl();

			detailAlertList = detailCntrl.getHistoryByCategoryPatientStaus(
					context, 0, mArrayListPatient.get(i)
							.getId(), 0);
			if (detailAlertList.size() != 0) {
				PatientAlertMapping patientAlertMapping = new PatientAlertMapping();
				patientAlertMapping.setPatient(mArrayListPatient.get(i));
				patientAlertMapping.setAlerts(detailAlertList);
				
				patientAlertMappings.add(patientAlertMapping);
			}
		}
		
		return patientAlertMappings;
	}
	
	
	/**
	 * receiver
	 * 
	 */
	UpdateUiReceiver mUiReceiverTask = new UpdateUiReceiver();
	/**
	 * The receiver listens only while the fragment is started. Broadcasts sent while it is stopped
	 * are not received, and the reload in onResume brings the lists up to date afterwards.
	 */
	@Override
	public void onStart() {
		super.onStart();

		/**
		 * listening for tasks
		 */
		IntentFilter mTaskFilter = new IntentFilter();
		mTaskFilter.addAction("com.tacktile.testing.inappbill.TASKUPDATE");
		getActivity().registerReceiver(mUiReceiverTask, mTaskFilter);

		/**
		 * listening for patient details
		 */
		IntentFilter mPatientHistoryFilter = new IntentFilter();
		mPatientHistoryFilter.addAction("com.tacktile.testing.inappbill.PATIENTHISTORYUPDATE");
		// Both actions are delivered to the same receiver object, which branches on the action
		// string.
		getActivity().registerReceiver(mUiReceiverTask, mPatientHistoryFilter);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Balances the registration made in onStart.
		getActivity().unregisterReceiver(mUiReceiverTask);
	}
	
	
	/**
	 * Refreshes only the list that matches the broadcast's action; any other action does nothing.
	 * The controller calls use the context passed to onReceive.
	 */
	public class UpdateUiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive action:" + intent.getAction());
			if ("com.tacktile.testing.inappbill.TASKUPDATE".equals(intent.getAction())) {
				adapter.setData(getFilterTask(context));
				for(int i=0; i<adapter.getGroupCount(); i++)
					all_task_exp_lv.expandGroup(i);
				adapter.notifyDataSetChanged();
			} else if ("com.tacktile.testing.inappbill.PATIENTHISTORYUPDATE".equals(intent.getAction())) {
				adapter2.setData(getAllfilteredAlerts(context));
				for(int i=0; i<adapter2.getGroupCount(); i++)
					all_alerts_exp_lv.expandGroup(i);
				adapter2.notifyDataSetChanged();
			}
		}
	}

}
