/*
 * Shows a five-button footer for one patient's detail screen and tells the hosting activity,
 * through FooterListener.onFooterClick, which section was chosen, passing a section index and the
 * patient id. onCreateView reads the patient id and optional task id from the arguments, picks the
 * initially highlighted button, then restores the last clicked view id saved by
 * onSaveInstanceState. A badge beside the task button shows how many of the patient's tasks have
 * status 0 or 2. The badge is refreshed in onResume and whenever a TASKUPDATE broadcast arrives,
 * because the receiver is registered in onResume and removed in onPause.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvania.controller.TaskCntrl;
import com.melvania.entities.Task;
import com.melvania.interfaces.FooterListener;
import com.selterel.R;

import java.util.ArrayList;

public class PatientDetailFooterFragment extends Fragment  implements View.OnClickListener{	
	private static final String TAG = PatientDetailFooterFragment.class
			.getSimpleName();
	private ImageView mBtnMedication;
	private ImageView mBtnTask;
	private ImageView mBtnDetails;
	private ImageView mBtnTools;
	private ImageView mBtnNotes;
	private RelativeLayout mLLBtnTask;
	private TextView mTVTaskCount;
	private long mPatientId;
	/**
	 * Stays 0 when the arguments carry no task_id, and onCreateView treats 0 as no task being
	 * opened.
	 */
	private long mTaskId;
	public static final String KEY_CLICKED = "clicked";
	/**
	 * View id of the last clicked footer control, or 0 if none was clicked; it is saved under
	 * KEY_CLICKED so the highlight can be rebuilt after recreation.
	 */
	int clickTrack;
 
	/**
	 * One receiver instance is reused so the same object registered in onResume can be
	 * unregistered in onPause.
	 */
	private UpdateUiReceiver mUpdateUiReceiver = new UpdateUiReceiver();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pms_frag_patient_footer,
				container, false);		
		Bundle mBundleData = getArguments();
		if (mBundleData != null) {
			mPatientId = mBundleData.getLong("patient_id");
			// The key is checked first, so an absent task_id leaves mTaskId at its initial 0.
			if(mBundleData.containsKey("task_id")) {
			mTaskId = mBundleData.getLong("task_id"); 
			}
		}
		mBtnDetails = (ImageView) rootView.findViewById(R.id.pms_frag_pf_deatails);
		mLLBtnTask = (RelativeLayout) rootView.findViewById(R.id.pms_frag_pf_RLtask);
		mBtnTask = (ImageView) rootView.findViewById(R.id.pms_frag_pf_task);
		mBtnTools = (ImageView) rootView.findViewById(R.id.pms_frag_pf_tools);
		mBtnNotes = (ImageView) rootView.findViewById(R.id.pms_frag_pf_notes);
		mBtnMedication = (ImageView) rootView.findViewById(R.id.pms_frag_pf_medicaton);		
		mTVTaskCount  = (TextView) rootView.findViewById(R.id.pms_frag_pf_tv_TaskCount);
		
		
			
		// The task listener is set on the surrounding RelativeLayout, not on mBtnTask, so a task
		// click reports the layout's id pms_frag_pf_RLtask, which both onClick and the restore
		// switch match on.
		mLLBtnTask.setOnClickListener(this);
		mBtnTools.setOnClickListener(this);
		mBtnDetails.setOnClickListener(this);
		mBtnNotes.setOnClickListener(this);
		mBtnMedication.setOnClickListener(this);		
		
		// With no task id, the details section is selected and the activity is notified at once.
		// With a task id, only the icons show the task section and no listener call is made here.
		if(mTaskId==0)
			manualDetailClick();
		else 	{
			mBtnDetails.setImageResource(R.drawable.img_deatail_unpressed);
			mBtnTask.setImageResource(R.drawable.img_task_pressed);
			mBtnTools.setImageResource(R.drawable.img_images_unpressed);
		}			
		// This runs after the default selection above, so a restored click overrides its icons,
		// though the activity has already received the details callback when mTaskId is 0. A saved
		// value of 0 falls to the default case and keeps the default icons.
		if (savedInstanceState != null) {		
			clickTrack = savedInstanceState.getInt(KEY_CLICKED);
			switch (clickTrack) {

			case R.id.pms_frag_pf_deatails:
				Log.d(TAG, "detail clicked");
				mBtnDetails.setImageResource(R.drawable.img_deatail_pressed);
				mBtnTask.setImageResource(R.drawable.img_task_unpressed);
				mBtnTools.setImageResource(R.drawable.img_images_unpressed);	
				mBtnNotes.setImageResource(R.drawable.img_notes_unpressed);
				mBtnMedication.setImageResource(R.drawable.img_medication_unpressed);
				break;
			case R.id.pms_frag_pf_RLtask:
				Log.d(TAG, "TASK clicked");
				mBtnDetails.setImageResource(R.drawable.img_deatail_unpressed);
				mBtnTask.setImageResource(R.drawable.img_task_pressed);
				mBtnTools.setImageResource(R.drawable.img_images_unpressed);
				mBtnNotes.setImageResource(R.drawable.img_notes_unpressed);
				mBtnMedication.setImageResource(R.drawable.img_medication_unpressed);
				break;
			case R.id.pms_frag_pf_notes:
				Log.d(TAG, "Notes clicked");
				mBtnDetails.setImageResource(R.drawable.img_deatail_unpressed);
				mBtnTask.setImageResource(R.drawable.img_task_unpressed);
				mBtnTools.setImageResource(R.drawable.img_images_unpressed);
				mBtnNotes.setImageResource(R.drawable.img_notes_pressed);
				mBtnMedication.setImageResource(R.drawable.img_medication_unpressed);
				break;
			case R.id.pms_frag_pf_medicaton:
				Log.d(TAG, "Notes clicked");
				mBtnDetails.setImageResource(R.drawable.img_deatail_unpressed);
				mBtnTask.setImageResource(R.drawable.img_task_unpressed);
				mBtnTools.setImageResource(R.drawable.img_images_unpressed);
				mBtnNotes.setImageResource(R.drawable.img_notes_unpressed);
				mBtnMedication.setImageResource(R.drawable.img_medication_pressed);
				break;
			case R.id.pms_frag_pf_tools:
				Log.d(TAG, "tool clicked");
				mBtnDetails.setImageResource(R.drawable.img_deatail_unpressed);
				mBtnTask.setImageResource(R.drawable.img_task_unpressed);
				mBtnTools.setImageResource(R.drawable.img_images_pressed);
				mBtnNotes.setImageResource(R.drawable.img_notes_unpressed);
				mBtnMedication.setImageResource(R.drawable.img_medication_unpressed);
				break;
			default:
				break;
			}
		}
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the view id, not the section index, which is why the restore switch in
		// onCreateView matches on view ids.
		outState.putInt(KEY_CLICKED, clickTrack);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {		
		// Recorded before dispatch so onSaveInstanceState keeps the latest id, even for ids that
		// reach the default case.
		clickTrack = v.getId();
		// Each case passes the activity a fixed section index (details 0, task 1, notes 2,
		// medication 3, tools 4) and then marks only that button pressed. The cast throws
		// ClassCastException if the host activity does not implement FooterListener.
		switch (v.getId()) {
		case R.id.pms_frag_pf_deatails:
			Log.d(TAG, "detail clicked");
			((FooterListener)getActivity()).onFooterClick(v,0,mPatientId);
			mBtnDetails.setImageResource(R.drawable.img_deatail_pressed);
			mBtnTask.setImageResource(R.drawable.img_task_unpressed);
			mBtnTools.setImageResource(R.drawable.img_images_unpressed);
			mBtnNotes.setImageResource(R.drawable.img_notes_unpressed);
			mBtnMedication.setImageResource(R.drawable.img_medication_unpressed);
			break;
		case R.id.pms_frag_pf_RLtask:
			Log.d(TAG, "TASK clicked");
			((FooterListener)getActivity()).onFooterClick(v,1,mPatientId);
			mBtnDetails.setImageResource(R.drawable.img_deatail_unpressed);
			mBtnTask.setImageResource(R.drawable.img_task_pressed);
			mBtnTools.setImageResource(R.drawable.img_images_unpressed);
			mBtnNotes.setImageResource(R.drawable.img_notes_unpressed);
			mBtnMedication.setImageResource(R.drawable.img_medication_unpressed);
			break;
		case R.id.pms_frag_pf_notes:
			Log.d(TAG, "Notes clicked");
			((FooterListener)getActivity()).onFooterClick(v,2,mPatientId);
			mBtnDetails.setImageResource(R.drawable.img_deatail_unpressed);
			mBtnTask.setImageResource(R.drawable.img_task_unpressed);
			mBtnTools.setImageResource(R.drawable.img_images_unpressed);
			mBtnNotes.setImageResource(R.drawable.img_notes_pressed);
			mBtnMedication.setImageResource(R.drawable.img_medication_unpressed);
			break;
		case R.id.pms_frag_pf_medicaton:
			Log.d(TAG, "medication clicked");
			((FooterListener)getActivity()).onFooterClick(v,3,mPatientId);
			mBtnDetails.setImageResource(R.drawable.img_deatail_unpressed);
			mBtnTask.setImageResource(R.drawable.img_task_unpressed);
			mBtnTools.setImageResource(R.drawable.img_images_unpressed);
			mBtnNotes.setImageResource(R.drawable.img_notes_unpressed);			
			mBtnMedication.setImageResource(R.drawable.img_medication_pressed);
			break;
		case R.id.pms_frag_pf_tools:
			Log.d(TAG, "tool clicked");
			((FooterListener)getActivity()).onFooterClick(v,4,mPatientId);
			mBtnDetails.setImageResource(R.drawable.img_deatail_unpressed);
			mBtnTask.setImageResource(R.drawable.img_task_unpressed);
			mBtnTools.setImageResource(R.drawable.img_images_pressed);
			mBtnNotes.setImageResource(R.drawable.img_notes_unpressed);			
			mBtnMedication.setImageResource(R.drawable.img_medication_unpressed);
			break;
		default:
			
			break;
		}
	}
	
	
	@Override
	public void onResume() {
		// getUnCompleteTAsk is called twice here, so the tasks are fetched twice. The badge is
		// hidden when the count is 0.
		if(getUnCompleteTAsk()>0){
			mTVTaskCount.setVisibility(TextView.VISIBLE);	
			mTVTaskCount.setText(getUnCompleteTAsk()+"");
		}else{
			mTVTaskCount.setVisibility(TextView.GONE);
		}
		
		 IntentFilter filter = new IntentFilter();
		 filter.addAction("com.tacktile.testing.inappbill.TASKUPDATE");
			// Registered on the activity and removed in onPause, so updates arrive only while this
			// fragment is resumed; the two calls must stay paired.
			getActivity().registerReceiver(mUpdateUiReceiver, filter);
		super.onResume();
	}
	
	
	@Override
	public void onPause() {
		getActivity().unregisterReceiver(mUpdateUiReceiver);
		super.onPause();
	}
	
	/**
	 * A non-static inner class, so onReceive can reach the fragment's badge view and patient id.
	 */
	public class UpdateUiReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Log.d("UpdateUiReceiver","onReceive");
			String action = intent.getAction();
						
			
			// The action is matched case-insensitively; a null action or any other action leaves
			// the badge unchanged.
			if(action != null && action.equalsIgnoreCase("com.tacktile.testing.inappbill.TASKUPDATE"))
			{
				if(getUnCompleteTAsk()>0){
					mTVTaskCount.setVisibility(TextView.VISIBLE);	
					mTVTaskCount.setText(getUnCompleteTAsk()+"");
				}else{
					mTVTaskCount.setVisibility(TextView.GONE);
				}
			
				
			}
			
		}
		
	}
	
	/**
	 * Counts the patient's tasks whose status is 0 or 2 by copying them into a list and returning
	 * its size; for statuses 0, 1, 2, 2 it returns 3. The list from getTaskByPatientID is iterated
	 * directly, so it must not be null.
	 */
	private int getUnCompleteTAsk(){
		TaskCntrl taskcntrl = new TaskCntrl();
		ArrayList<Task> mArrayUnCompletedTask = new ArrayList<Task>();	
		ArrayList<Task> taskByPatientID = taskcntrl.getTaskByPatientID(getActivity(), mPatientId);
		for(int i=0;i<taskByPatientID.size();i++){
			Task task = taskByPatientID.get(i);
			if(task.getStatus()==0||task.getStatus()==2){
				mArrayUnCompletedTask.add(task);
			}
		}
		return mArrayUnCompletedTask.size();
	}

	/**
	 * Public, so the details selection can be triggered as if the user had clicked it. It sets
	 * only the details, task and tools icons and leaves the notes and medication icons as they
	 * were.
	 */
	public void manualDetailClick() {
		Log.d(TAG," manual tool clicked");			
		((FooterListener)getActivity()).onFooterClick(mBtnDetails,0,mPatientId);
		mBtnDetails.setImageResource(R.drawable.img_deatail_pressed);
		mBtnTask.setImageResource(R.drawable.img_task_unpressed);
		mBtnTools.setImageResource(R.drawable.img_images_unpressed);
	}
}
