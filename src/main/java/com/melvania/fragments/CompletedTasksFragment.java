/*
 * Shows the completed tasks (status 1) of current patients as one flat list, with patients ordered
 * by last name and each patient's tasks in controller order. The adapter receives this list once,
 * in onCreateView. Tapping an item opens CurrentTaskDetailFragment for that task. It opens inside
 * whichever detail activity hosts this fragment, chosen by the static
 * PatientListActivity.isTabView flag.
 */
package com.melvania.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvania.adapters.CompletedListAdapter;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.entities.Patient;
import com.melvania.entities.Task;
import com.selterel.PatientDetailActivityNew;
import com.selterel.PatientDetailActivityTabView;
import com.selterel.PatientListActivity;
import com.selterel.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CompletedTasksFragment extends Fragment implements AdapterView.OnItemClickListener{	
	private static final String TAG = "CompletedTasksFragment";
	private Context mContext;
	ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.pms_frag_completed_tasks, null);
		listView = (ListView) view.findViewById(R.id.ct_copleted_tasks);	

		CompletedListAdapter adapter=new CompletedListAdapter(mContext, getFilteredTasks());

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(CompletedTasksFragment.this);
		return view;
	}

	void setTitle() {

		// The static flag decides which activity class getActivity is cast to, so it must agree
		// with the actual host or the cast fails.
		if (PatientListActivity.isTabView) {
			((PatientDetailActivityTabView) getActivity()).setTitle("Comleted Tasks");
		} else {
			((PatientDetailActivityNew) getActivity()).setTitle("Comleted Tasks");
		}
	}

	/**
	 * Flattens the tasks of all patients into one list, so the entries carry no patient grouping
	 * beyond their order.
	 */
	public ArrayList<Task> getFilteredTasks(){
		ArrayList<Task> result = new ArrayList<Task>();
		ArrayList<Patient> patients = null;
		ArrayList<Task> allTasks = null;

		patients=getFilterPatient(mContext);
		Log.d(TAG, "patient size "+patients.size());
		for (int i = 0; i < patients.size(); i++) {
			allTasks = new TaskCntrl().getTaskByPatientID(mContext, patients.get(i).getID());
			Log.d(TAG, "tsak size "+allTasks.size());
			for (int j = 0; j < allTasks.size(); j++) {
				// status 1: completed task
				if (allTasks.get(j).getStatus() == 1) {
					result.add(allTasks.get(j));
				} 
			}
		}
		return result;
	}

	public ArrayList<Patient> getFilterPatient(Context mcontex){
		ArrayList<Patient> mArrayListPatientCurrent = new ArrayList<Patient>();
		PatientCntrl mPatientContrl = new PatientCntrl();
		Log.d(TAG, mcontex+"context");
		ArrayList<Patient> patientList = mPatientContrl.getPatient(mcontex);
		for(int i=0;i<patientList.size();i++){
			Patient tempPatient = patientList.get(i);
			// Status 1 marks a current patient, as in the other task fragments.
			if(tempPatient.getStatus() == 1){
				mArrayListPatientCurrent.add(tempPatient);
			}
		}

		Collections.sort(mArrayListPatientCurrent,new Comparator<Patient>() {

			@Override
			public int compare(Patient lhs, Patient rhs) {
				return lhs.getLastName().compareTo(rhs.getLastName());
			}
		});
		return mArrayListPatientCurrent;
	} 




	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

		// Rebuilds the list and takes the item at the clicked position. This matches the displayed
		// row only while the data is unchanged since the adapter received it.
		long taskId = getFilteredTasks().get(position).getId();

		// Both branches pass only task_id and use the same fragment tag; they differ only in the
		// activity type they cast to.
		if (!PatientListActivity.isTabView) {

			Bundle mBundleData = new Bundle();
			mBundleData.putLong("task_id", taskId);
			PatientDetailActivityNew main = (PatientDetailActivityNew) getActivity();
			CurrentTaskDetailFragment curTask = new CurrentTaskDetailFragment();
			curTask.setArguments(mBundleData);
			main.addFragment(curTask,MedicationAddFragment.class.getSimpleName());

		} else {

			Bundle mBundleData = new Bundle();
			mBundleData.putLong("task_id", taskId);
			PatientDetailActivityTabView main = (PatientDetailActivityTabView) getActivity();
			CurrentTaskDetailFragment curTask = new CurrentTaskDetailFragment();
			curTask.setArguments(mBundleData);
			main.addFragment(curTask,MedicationAddFragment.class.getSimpleName());
		}
	}
}
