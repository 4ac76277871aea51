/*
 * Shows a patient's open tasks in an expandable list with two groups, and opens task details or
 * the completed-tasks screen from it. getFilterTask loads the patient's tasks through TaskCntrl
 * and splits them by status. populateList hands that result to TaskListExpandableAdapter and
 * expands both groups. The list is rebuilt in onResume, in onRefresh, and on the task-update
 * broadcast, which is only received between onResume and onPause. Navigation goes through
 * addFragment on whichever host activity PatientListActivity.isTabView selects.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.melvania.adapters.TaskListExpandableAdapter;
import com.melvania.controller.TaskCntrl;
import com.melvania.entities.Task;
import com.melvania.interfaces.OnAllTasksClickListener;
import com.melvania.interfaces.OnPatientTaskRefresh;
import com.selterel.PatientDetailActivityNew;
import com.selterel.PatientDetailActivityTabView;
import com.selterel.PatientListActivity;
import com.selterel.R;

import java.util.ArrayList;

public class PatientDetailTaskFragment extends Fragment implements OnPatientTaskRefresh,
        AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener, OnAllTasksClickListener {

    private static final String TAG = PatientDetailTaskFragment.class.getSimpleName();
    private ExpandableListView mExpTaskList;

    /**
     * A single instance, so the object registered in onResume is the same one unregistered in
     * onPause.
     */
    private BroadcastReceiver mUpdateUiReceiver = new UpdateUiReceiver();

    private TaskListExpandableAdapter mTaskListExpandableAdapter;

    private long mPatientId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.pms_frag_tf, container, false);
        Bundle mBundleData = getArguments();
        if (mBundleData != null) {
            mPatientId = mBundleData.getLong("patient_id");
        }

        mExpTaskList = (ExpandableListView) inflate.findViewById(R.id.pms_frag_tf_exp_taskList);

        mExpTaskList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.d(TAG, "onScrollStateChanged");

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.d(TAG, "onScroll");


            }
        });


        initExpandableList();

        return inflate;
    }

    private void initExpandableList() {
        mExpTaskList.setOnItemLongClickListener(this);
        mExpTaskList.setOnChildClickListener(this);
        // The adapter needs mPatientId, so this must run after the arguments are read in
        // onCreateView.
        mTaskListExpandableAdapter = new TaskListExpandableAdapter(getActivity(), mPatientId);
        // The fragment itself is passed as both listener arguments.
        mTaskListExpandableAdapter.setOnTaskListener(this, this);
        mExpTaskList.setAdapter(mTaskListExpandableAdapter);
    }


    @Override
    public void onResume() {
        IntentFilter filter = new IntentFilter();
        // Only intents with exactly this action reach UpdateUiReceiver.
        filter.addAction("com.tacktile.testing.inappbill.TASKUPDATE");
        getActivity().registerReceiver(mUpdateUiReceiver, filter);
        //load the View
        populateList();
        super.onResume();
    }

    @Override
    public void onPause() {
        // This pairs with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(mUpdateUiReceiver);
        super.onPause();
    }

    /**
     * This method will fetch the data
     * and hand it to the adapter
     */
    private void populateList() {
        // Each call queries the tasks anew: group 0 gets the status 2 tasks and group 1 the status
        // 0 tasks.
        mTaskListExpandableAdapter.setData(getFilterTask(mPatientId));
        mTaskListExpandableAdapter.notifyDataSetChanged();

        // Expand both groups in the ExpandableListView
        mExpTaskList.expandGroup(0);
        // getFilterTask always returns exactly two lists, which is why indexes 0 and 1 are both
        // expanded.
        mExpTaskList.expandGroup(1);
    }

    @Override
    public void onRefresh() {
        populateList();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        Log.d(TAG, "onItemLongClick");
        //task list items long press
        long packedposition = ((ExpandableListView) parent).getExpandableListPosition(position);

        //get the Child position
        int _ChildPosition = ExpandableListView.getPackedPositionChild(packedposition);
        // The flat position counts the visible group and child rows. getExpandableListPosition
        // turns it into a packed value, and the group and child indexes are taken from that; for a
        // group row the child index is -1.
        int _GroupPosition = ExpandableListView.getPackedPositionGroup(packedposition);

        Log.d(TAG, "_GroupPosition " + _GroupPosition);

        // The row type is checked on id, so only rows whose id reports the child type pick a task.
        if ((ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD)) {
            if (mTaskListExpandableAdapter.getChild(_GroupPosition, _ChildPosition) != null) {

                Task _Task = (Task) mTaskListExpandableAdapter.getChild(_GroupPosition, _ChildPosition);

                Log.d(TAG, "_Task.getId()  " + _Task.getId());

                mTaskListExpandableAdapter.setTaskId(_Task.getId());
                mTaskListExpandableAdapter.notifyDataSetChanged();
            }
        }

        // Returning true consumes every long press, including one on a group row, so no normal
        // click follows it.
        return true;
    }

    /**
     * Filter the tasks on basis of their status.
     *
     * @return a list whose first entry holds the status 2 tasks and whose second entry holds the status 0 tasks
     */
    public ArrayList<ArrayList<Task>> getFilterTask(long patientID) {

        // Each call queries TaskCntrl afresh. Status 2 tasks go to index 0, status 0 tasks go to
        // index 1, and every other status is dropped. For example, statuses 0, 2, 1, 0 put one
        // task at index 0 and two at index 1, and the status 1 task appears in neither.
        ArrayList<ArrayList<Task>> CountArrayList = new ArrayList<>();
        TaskCntrl taskcntrl = new TaskCntrl();
        ArrayList<Task> mArrayUnCompletedTask = new ArrayList<>();
        ArrayList<Task> mArrayUnCompletedTaskHP = new ArrayList<>();
        ArrayList<Task> taskByPatientID = taskcntrl.getTaskByPatientID(getActivity(), patientID);

        for (int i = 0; i < taskByPatientID.size(); i++) {
            Task task = taskByPatientID.get(i);
            if (task.getStatus() == 0) {
                mArrayUnCompletedTask.add(task);
            } else {
                if (task.getStatus() == 2) {
                    mArrayUnCompletedTaskHP.add(task);
                }
            }
        }

        // The positional adds fix the order the adapter sees: index 0 is the status 2 group.
        CountArrayList.add(0, mArrayUnCompletedTaskHP);
        CountArrayList.add(1, mArrayUnCompletedTask);
        return CountArrayList;
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The two branches differ only in which host activity getActivity is cast to, chosen by
        // the static flag.
        if (PatientListActivity.isTabView == false) {

            // This reads a fresh query rather than the adapter's data; the bounds check skips the
            // click if the fresh group is shorter than the row position. A second query then reads
            // the task id.
            if (childPosition < getFilterTask(mPatientId).get(groupPosition).size()) {
                Bundle mBundleData = new Bundle();
                long taskId = getFilterTask(mPatientId).get(groupPosition).get(childPosition).getId();
                mBundleData.putLong("task_id", taskId);

                PatientDetailActivityNew main = (PatientDetailActivityNew) getActivity();
                CurrentTaskDetailFragment curTask = new CurrentTaskDetailFragment();
                curTask.setArguments(mBundleData);
                // Pushes the detail fragment with the task id under task_id, tagged with
                // MedicationAddFragment's simple name.
                main.addFragment(curTask, MedicationAddFragment.class.getSimpleName());
            }

            // Returning false reports the click as unhandled to the list view.
            return false;
        } else {
            if (childPosition < getFilterTask(mPatientId).get(groupPosition).size()) {
                Bundle mBundleData = new Bundle();
                long taskId = getFilterTask(mPatientId).get(groupPosition).get(childPosition).getId();
                mBundleData.putLong("task_id", taskId);

                PatientDetailActivityTabView main = (PatientDetailActivityTabView) getActivity();
                CurrentTaskDetailFragment curTask = new CurrentTaskDetailFragment();
                curTask.setArguments(mBundleData);
                main.addFragment(curTask, MedicationAddFragment.class.getSimpleName());
            }
            return false;
        }

    }

    /**
     * On item click of All Task button
     */
    @Override
    public void onAllTasksClicked() {


        // Opens CompletedTasksFragment without arguments, tagged completed_tasks, on the host that
        // isTabView selects.
        if (PatientListActivity.isTabView == false) {
            PatientDetailActivityNew main = (PatientDetailActivityNew) getActivity();
            CompletedTasksFragment completedFrag = new CompletedTasksFragment();
            main.addFragment(completedFrag, "completed_tasks");
        } else {
            PatientDetailActivityTabView main = (PatientDetailActivityTabView) getActivity();
            CompletedTasksFragment completedFrag = new CompletedTasksFragment();
            main.addFragment(completedFrag, "completed_tasks");
        }
    }


    /**
     * Reloads on any intent delivered to it; onResume registers it only for the task-update
     * action.
     */
    public class UpdateUiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("UpdateUiReceiver", "onReceive");
            populateList();
        }
    }


}
