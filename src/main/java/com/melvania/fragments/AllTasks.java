/*
 * Lists the current tasks of current patients in two groups, each entry pairing one patient with
 * one task. Group 0 holds highlighted tasks (status 2) and group 1 holds not-performed tasks
 * (status 0). getFilteredTasks rebuilds both groups with patients sorted by last name, and
 * populate loads them into the adapter and re-expands both groups on resume and on onRefresh.
 * Tapping a task opens PatientDetailActivityNew with the patient and task ids. The new-task button
 * opens NewTaskMessageFragment through the host PatientListActivity.
 */
package com.melvania.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.melvania.adapters.AllTaskOrgAdapter;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientHpTaskMapping;
import com.melvania.entities.Task;
import com.melvania.interfaces.OnPatientTaskRefresh;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.selterel.PatientDetailActivityNew;
import com.selterel.PatientListActivity;
import com.selterel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AllTasks extends Fragment implements OnPatientTaskRefresh,
		ExpandableListView.OnChildClickListener, View.OnClickListener {
	private static final String TAG = "AllTasks";
	Context mContext;
	AllTaskOrgAdapter adapter;
	ExpandableListView listView;
	private Button btnNewTaskMessage;

	private RelativeLayout newTaskMewssageRL;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.pms_fragment_alltaskslist, null);

		// getFilteredTasks always returns exactly two lists, so index 1 exists even when it is
		// empty.
		Log.d(TAG, "result :"+getFilteredTasks().get(1).size());

		btnNewTaskMessage = (Button) view.findViewById(R.id.alltask_newTaskMessage);
		btnNewTaskMessage.setOnClickListener(this);

		newTaskMewssageRL = (RelativeLayout) view.findViewById(R.id.alltask_newTaskMessage_rl);

		AppSharedUserPreferences user = new AppSharedUserPreferences(mContext);
		
		// The button and its container are hidden only when both conditions hold: the account is
		// managed and it lacks patient-operation rights.
		if(user.isMannaged() && !user.canAddPatientOperationsRights()){
			newTaskMewssageRL.setVisibility(View.GONE);
			btnNewTaskMessage.setVisibility(View.GONE);
		}
		
		listView = (ExpandableListView) view.findViewById(R.id.alltask_exp_lv);




		initListView();

		return view;
	}

	public void initListView(){

		adapter = new AllTaskOrgAdapter(mContext, getFilteredTasks(),AllTasks.this);
		listView.setOnChildClickListener(AllTasks.this);
		listView.setAdapter(adapter);
		// Groups 0 and 1 are the highlighted and not-performed lists, in the order
		// getFilteredTasks adds them.
		listView.expandGroup(0);
		listView.expandGroup(1);
	}

	public void populate() {
		adapter.setData(getFilteredTasks());
		adapter.notifyDataSetChanged();
		listView.expandGroup(0);
		listView.expandGroup(1);
	}

	@Override
	public void onResume() {
		// Reloads from the controllers before the superclass resume, on every return to this
		// fragment.
		populate();
		super.onResume();
	}

	public ArrayList<ArrayList<PatientHpTaskMapping>> getFilteredTasks(){
		ArrayList<ArrayList<PatientHpTaskMapping>> result = new ArrayList<ArrayList<PatientHpTaskMapping>>();
		ArrayList<Patient> patients = null;
		ArrayList<Task> allTasks = null;

		ArrayList<PatientHpTaskMapping> listsNp = new ArrayList<PatientHpTaskMapping>();
		ArrayList<PatientHpTaskMapping> listsHp = new ArrayList<PatientHpTaskMapping>();

		patients=getFilterPatient(mContext);
		Log.d(TAG, "patient size "+patients.size());
		for (int i = 0; i < patients.size(); i++) {
			// Any task with a status other than 0 or 2 is dropped. Example: a patient with tasks
			// of status 0, 1 and 2 contributes one entry to each group, and the status-1 task is
			// skipped.
			allTasks = new TaskCntrl().getCurrentTask(patients.get(i).getID(),mContext);
			Log.d(TAG, "tsak size "+allTasks.size());
			for (int j = 0; j < allTasks.size(); j++) {
				PatientHpTaskMapping p = new PatientHpTaskMapping();
				PatientHpTaskMapping p2 = new PatientHpTaskMapping();
				// status 0: not performed, status 2: highlighted
				if (allTasks.get(j).getStatus() == 0) {
					p.setPatient(patients.get(i));
					p.setTask(allTasks.get(j));
					listsNp.add(p);
				} else if (allTasks.get(j).getStatus() == 2) {
					p2.setPatient(patients.get(i));
					p2.setTask(allTasks.get(j));
					listsHp.add(p2);
				}
			}
		}
		// This order fixes index 0 as highlighted and index 1 as not performed, which onChildClick
		// and the expandGroup calls depend on.
		result.add(listsHp);
		result.add(listsNp);
		return result;
	}

	public ArrayList<Patient> getFilterPatient(Context mcontex){
		ArrayList<Patient> mArrayListPatientCurrent = new ArrayList<Patient>();
		PatientCntrl mPatientContrl = new PatientCntrl();
		Log.d(TAG, mcontex+"context");
		ArrayList<Patient> patientList = mPatientContrl.getPatient(mcontex);
		for(int i=0;i<patientList.size();i++){
			Patient tempPatient = patientList.get(i);
			if(tempPatient.getStatus() == 1){
				mArrayListPatientCurrent.add(tempPatient);
			}
		}
		// Uses case-sensitive String comparison, so "adams" sorts after "Baker". Within each
		// group, one patient's tasks stay together in controller order.
		Collections.sort(mArrayListPatientCurrent,new Comparator<Patient>() {

			@Override
			public int compare(Patient lhs, Patient rhs) {
				return lhs.getLastName().compareTo(rhs.getLastName());
			}
		});
		return mArrayListPatientCurrent;
	}

	@Override
	public void onRefresh() {
		populate();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
								int childPosition, long id) {
		Bundle data = new Bundle();
		// The lists are rebuilt on each click and indexed by group and then child, which matches
		// the tapped row only while the data equals what the adapter shows.
		data.putLong("patient_id", Long.valueOf(getFilteredTasks().get(groupPosition).get(childPosition).getPatient().getID()));
		data.putLong("task_id", Long.valueOf(getFilteredTasks().get(groupPosition).get(childPosition).getTask().getId()));
		Intent intent = new Intent(mContext, PatientDetailActivityNew.class);
		intent.putExtras(data);
		mContext.startActivity(intent);
		return true;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Sets the host's title, then adds the new-task fragment under the tag NEWTASKMESSAGE.
			case R.id.alltask_newTaskMessage:
				((PatientListActivity) getActivity()).setTitle("New Task");
				((PatientListActivity) getActivity()).addFragment(
						new NewTaskMessageFragment(), "NEWTASKMESSAGE");
				break;

			default:
				break;
		}
	}
}
