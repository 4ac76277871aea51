/*
 * Shows tasks in an expandable list with two kinds of header. Group 0 is titled as high-priority
 * tasks on a light red background, and every other group as other tasks on light green. Each child
 * row shows one PatientHpTaskMapping's task note, patient name and latest comment. The outer
 * list's index picks the group and the inner index picks the row, so the counts, getChild and both
 * views all read the same nested data, which setData can swap. Ticking a row's checkbox opens a
 * confirmation dialog. Confirming saves the task as done through TaskCntrl, broadcasts a task
 * update, starts EmrService with a push action and then calls the OnPatientTaskRefresh listener so
 * the host can reload.
 */
package com.melvania.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvania.controller.TaskCntrl;
import com.melvania.controller.TaskCommentCntrl;
import com.melvania.entities.Comment;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientHpTaskMapping;
import com.melvania.entities.Task;
import com.melvania.interfaces.OnPatientTaskRefresh;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.service.EmrService;
import com.selterel.R;

import java.util.ArrayList;

public class AllTaskOrgAdapter extends BaseExpandableListAdapter {
	Context mContext;
	ArrayList<ArrayList<PatientHpTaskMapping>> data;
	private Typeface mFontTypeFaceREgular;
	private Typeface mFontTypeFaceBOld;
	private LayoutInflater mInflator;
	private AppSharedUserPreferences mUser;
	private static final String TAG = "AllTaskOrgAdapter";
	private OnPatientTaskRefresh mOnPatientTaskRefresh;
	/**
	 * Both typefaces are loaded from assets once here and reused for every row, and the user
	 * preferences object is built once and then read for each row's checkbox visibility.
	 */
	public AllTaskOrgAdapter(Context context,
			ArrayList<ArrayList<PatientHpTaskMapping>> organizedTasks,OnPatientTaskRefresh listner) {
		mContext = context;
		mUser=new AppSharedUserPreferences(mContext);
		data = organizedTasks;
		mInflator=LayoutInflater.from(context);
		mFontTypeFaceREgular = Typeface.createFromAsset(
				mContext.getAssets(), "Helvetica_reg.ttf");
		mFontTypeFaceBOld = Typeface.createFromAsset(mContext.getAssets(),
				"HelveticaNeue-Medium.otf");
		mOnPatientTaskRefresh=listner;
	}

	@Override
	public Object getChild(int gposition, int cpostion) {
		return data.get(gposition).get(cpostion);
	}

	@Override
	public long getChildId(int gposition, int cpostion) {
		return cpostion;
	}

	@Override
	public int getChildrenCount(int gposition) {
		return data.get(gposition).size();
	}

	@Override
	public Object getGroup(int gposition) {
		return data.get(gposition);
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public long getGroupId(int id) {
		return id;
	}

	@Override
	public View getGroupView(int gposition, boolean arg1, View gview, ViewGroup arg3) {
		// A recycled header is reused as is, so both branches below must set the title, colour and
		// background, or values from another group would remain.
		if (gview == null) {
			gview = mInflator.inflate(R.layout.pms_v_patient_catogory, null);
		}

		RelativeLayout rl = (RelativeLayout) gview
				.findViewById(R.id.RelativeLayout1);
		TextView tv_title = (TextView) gview.findViewById(R.id.tv_patient_category);
		tv_title.setTextColor(Color.BLACK);
		ImageView groupindicator = (ImageView) gview
				.findViewById(R.id.exp_groupIndicator);
		if (gposition == 0) {
			tv_title.setText("High Priority Tasks");
			rl.setBackgroundResource(R.color.light_red);
		} else {
			tv_title.setText("Other Task");
			rl.setBackgroundResource(R.color.light_green);
		}
		// The layout's own group indicator image is hidden for every header.
		groupindicator.setVisibility(View.GONE);
		
		return gview;
	}

	@Override
	public View getChildView(int gposition, int cpostion, boolean isLastChild, View cview, ViewGroup parent) {
		// Each call inflates a fresh row and does not reuse cview, so bold faces or hidden views
		// set for one row never carry over to another.
		View itemView=mInflator.inflate(R.layout.pms_org_adapter_alltask, null);
		final Patient patient=data.get(gposition).get(cpostion).getPatient();
		final Task task=data.get(gposition).get(cpostion).getTask();
		TextView taskname = (TextView) itemView.findViewById(R.id.tv_tasklist_taskName);
		TextView patientName = (TextView) itemView.findViewById(R.id.tv_tasklist_patientname);
		TextView recentComment=(TextView) itemView.findViewById(R.id.tv_tasklist_recent_comment);
		taskname.setTypeface(mFontTypeFaceBOld);
		patientName.setTypeface(mFontTypeFaceREgular);
		if(gposition==0){
			taskname.setTextColor(Color.RED);
		}else{
			taskname.setTextColor(Color.parseColor("#71B888"));
		}
		
		CheckBox check=(CheckBox) itemView.findViewById(R.id.chk_Task);
		// The checkbox is hidden only for a managed user who lacks patient operation edit rights;
		// every other user can complete tasks from this list.
		if (mUser.isMannaged() && !mUser.canEditPatientOperationsRights()){
			check.setVisibility(View.GONE);
		}
		
		// The task rides on the checkbox tag, and the click handler reads it back from the clicked
		// view rather than from the enclosing row.
		check.setTag(task);
		check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isChecked = ((CheckBox) v).isChecked();
				// Only a tick opens the dialog; unticking runs no code here.
				if (isChecked) {
					AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
					builder.setTitle("Confirm Task Complete");
					LayoutInflater inflater=LayoutInflater.from(mContext);
					 final View dialogView = inflater.inflate(R.layout.pms_dialog_taskcompleted, null); 
					 builder.setView(dialogView);
					 TextView edtTask=(TextView) dialogView.findViewById(R.id.d_tc_tv_task_detail);
					 String username;
					 // When no one is logged in, the message names a fixed placeholder user
					 // instead of the account name.
					 if(new AppCredentialPreferences(mContext).isLoggedIn()){
						 username=Helper.getUserName(mContext);
					 }else{
						 username="User 1";
					 }
					 final Task tempTask= (Task) v.getTag();
					 // For a task note Check vitals and patient A B, the text reads "Check vitals"
					 // completed for A B at the current time by the user name.
					 String text="\""+tempTask.getNote()+"\" completed for "+patient.getDisplayName()+" at "+Helper.getTime(System.currentTimeMillis())+" by "+username;
					 edtTask.setText(text);
					 final Button btnCancle=(Button) dialogView.findViewById(R.id.d_tc_btn_cancle);
					 Button btnAddTask=(Button) dialogView.findViewById(R.id.d_tc_btn_conform);
					 final AlertDialog dialog = builder.create();
					 dialog.show();
					 btnCancle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							
						}
					});
					 
					 btnAddTask.setOnClickListener(new View.OnClickListener() {
						 
						@Override
						public void onClick(View v) {
							TaskCntrl tc=new TaskCntrl();		
							// Status is set to 1 on confirmation. A sync value that is already 1
							// stays 1, while any other value becomes 2. The due timestamp is then
							// overwritten with the moment of completion.
							tempTask.setStatus(1);
							if(tempTask.getSync() == 1){
								tempTask.setSync(1);
							}else{
								tempTask.setSync(2);
							}
							tempTask.setDueTimestamp(System.currentTimeMillis());
							// The local update is saved before the broadcast and the push service
							// start, so both act on the updated record; the listener runs last,
							// after the dialog is dismissed.
							tc.update(mContext, tempTask);
							Helper.sendUIBroadCast(mContext, "com.tacktile.testing.inappbill.TASKUPDATE");
							pushTask();
						   
						   dialog.dismiss();
 						  Log.d(TAG, "onrefresh calling");
 						 mOnPatientTaskRefresh.onRefresh();
						}
					});
				}
			}
		});
		//get Recent Comment
		TaskCommentCntrl commentCntrl=new TaskCommentCntrl();
		// One lookup per drawn row fetches this task's newest comment; null means there is none,
		// and the comment line is hidden.
		Comment comment=commentCntrl.getRecentComment(mContext,task.getId());
		if(comment!=null){
			AppCredentialPreferences preferences=new AppCredentialPreferences(mContext);
			// Comments by the logged-in user get the prefix You, and others get the commenter's
			// name; getUserId is unboxed here, so it must not be null.
			if(preferences.getUserId().longValue()==comment.getCommentedById()){
				recentComment.setText("You: "+ comment.getCommentText());
			}else{
				recentComment.setText(comment.getCommentedByName()+": "+ comment.getCommentText());
			}
			// Any read status other than 1 makes the row bold, and setTypeface(null, BOLD)
			// replaces the custom fonts chosen above with the default bold face.
			if(comment.getReadStatus()!=1){
				//we want to show comment in bold if Comment is unread
				recentComment.setTypeface(null, Typeface.BOLD);
				taskname.setTypeface(null,Typeface.BOLD);
				patientName.setTypeface(null,Typeface.BOLD);
				recentComment.setTypeface(null,Typeface.BOLD);
			}
		}else{
			recentComment.setVisibility(View.GONE);
		}
		taskname.setText(task.getNote());
		
		patientName.setText(patient.getDisplayName());
		return itemView;
	}

	private void pushTask() {
		Log.d(TAG, "pushTask called");
		// The intent is built on the application context, and EmrService is started with the PUSH
		// action string.
		Intent intent=new Intent(mContext.getApplicationContext(), EmrService.class);
		intent.setAction("com.tacktile.testing.inappbill.PUSH");
		mContext.startService(intent);
	}
	
	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	/**
	 * Replaces the nested list by reference; every later count, lookup and view reads the new
	 * list.
	 */
	public void setData(ArrayList<ArrayList<PatientHpTaskMapping>> filteredTasks) {
		data=filteredTasks;
	}

}
