/*
 * Backs an expandable list of one patient's tasks, split into groups headed "High Priority Tasks"
 * and "Other Tasks", from the list of task lists passed to setData. Headers and rows are inflated
 * fresh on every call. The last child of group 1 is a button row for adding a task or opening
 * completed tasks; every other child is a task row with a completion checkbox and a remove button.
 * Completing, undoing or removing a task saves it through TaskCntrl, sends a UI broadcast and
 * calls the refresh listener, and completing or undoing also starts EmrService with a push action.
 * setOnTaskListener must be called before any row is clicked, because the click handlers call both
 * listeners directly.
 */
package com.melvania.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvania.controller.PatientCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.entities.Task;
import com.melvania.interfaces.OnAllTasksClickListener;
import com.melvania.interfaces.OnPatientTaskRefresh;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.service.EmrService;
import com.selterel.AddTaskActivity;
import com.selterel.R;

import java.util.ArrayList;

public class TaskListExpandableAdapter extends BaseExpandableListAdapter {

	private final String TAG = getClass().getSimpleName();
	/**
	 * Outer index is the group position and each inner list holds that group's tasks. getGroupView
	 * labels headers from catagory, which has two entries, so at most two inner lists are
	 * expected.
	 */
	private ArrayList<ArrayList<Task>> mCountArrayList;
	private OnPatientTaskRefresh mOnPatientTaskRefresh;
	private Typeface mFontTypeFaceREgular, mFontTypeFaceBOld;
	private LayoutInflater mInflator;
	/**
	 * Called when the completed-tasks button in the button row is clicked.
	 */
	private OnAllTasksClickListener mcompletedTsklistner;
	/**
	 * Id of the one task row whose remove button is toggled and animated when it is next bound. It
	 * starts at 0, so before setTaskId is called a task whose id is 0 would match.
	 */
	private long taskId;

	private Context mContext;
	/**
	 * Header labels, indexed by group position.
	 */
	private String[] catagory = {"High Priority Tasks","Other Tasks"};

	/**
	 * User Preference instance
	 */
	private AppSharedUserPreferences mUser;

	/**
	 * Sent to AddTaskActivity and used to look up the patient's display name for the completion
	 * dialog.
	 */
	private long mPatientID;
	/**
	 * Starts with an empty list, so every count is 0 until setData is called, and loads both fonts
	 * from the app's assets once for reuse by all rows.
	 */
	public TaskListExpandableAdapter(Context context, long patientID) {
		mContext = context;
		mPatientID = patientID;
		mCountArrayList = new ArrayList<ArrayList<Task>>();
		mUser = new AppSharedUserPreferences(mContext);

		mFontTypeFaceREgular = Typeface.createFromAsset(mContext.getAssets(),
				"Helvetica_reg.ttf");

		mFontTypeFaceBOld = Typeface.createFromAsset(mContext.getAssets(),
				"HelveticaNeue-Medium.otf");

		mInflator = LayoutInflater.from(mContext);
	}

	/**
	 * Set data into data stores
	 * 
	 * @param tasklist
	 */
	public void setData(ArrayList<ArrayList<Task>> tasklist) {
		// Keeps the caller's list itself, so changes the caller later makes to it show up on the
		// next bind.
		mCountArrayList = tasklist;
	}

	/**
	 * Click listner for onRefresh
	 * 
	 * @param listner
	 */
	public void setOnTaskListener(OnPatientTaskRefresh listner,
			OnAllTasksClickListener completedlistner) {
		// The refresh listener runs after every checkbox or remove click, and the second listener
		// runs when the completed-tasks button is clicked.
		mOnPatientTaskRefresh = listner;
		mcompletedTsklistner = completedlistner;
	}

	@Override
	public int getGroupCount() {
		Log.d(TAG,
				""+mCountArrayList.size());
		return mCountArrayList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Starts from the number of tasks in the group; for example, group 1 with 3 tasks reports
		// 4 children, the fourth being the button row.
		int count = mCountArrayList.get(groupPosition).size();

		Log.d(TAG, "getChildrenCount "
				+ mCountArrayList.get(groupPosition).size());
		Log.d("notes", "getChildrenCount "
				+ mCountArrayList.get(groupPosition).size());
		// the other tasks group has an extra row for the add/completed buttons
		if (groupPosition == 1) {
			count++;
		}
		else if (groupPosition == 2) {
			count++;
		}

		Log.d("notes", "Count " + count);

		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Every group returns the same value; header text comes from catagory rather than from
		// this method.
		return 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object obj = null;

		if (childPosition >= mCountArrayList.get(groupPosition).size()) { // the button row
			// For group 1 with 3 tasks, childPosition 3 is past the list and gives null, the
			// button row having no task.
			obj = null;
		} else {
			obj = mCountArrayList.get(groupPosition).get(childPosition);
		}

		return obj;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// A new header is inflated on each call and the recycled convertView is not reused.
		convertView = mInflator.inflate(R.layout.pms_v_taskcategory, null);
		RelativeLayout mailRL = (RelativeLayout) convertView
				.findViewById(R.id.RelativeLayout1);

		TextView taskCategory = (TextView) convertView
				.findViewById(R.id.tv_categoryname);

		TextView childCount = (TextView) convertView
				.findViewById(R.id.tv_childcount);

		// Group 0 gets a red background and every other group a green one.
		if (groupPosition == 0) {
			mailRL.setBackgroundResource(R.color.light_red);
		} else {
			mailRL.setBackgroundResource(R.color.light_green);
		}
		taskCategory.setText(catagory[groupPosition]);

		childCount.setTypeface(mFontTypeFaceREgular);
		taskCategory.setTypeface(mFontTypeFaceREgular);

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// last row of the other tasks group shows the add/completed buttons
		if (groupPosition == 1 && isLastChild) {

			// A managed user without add rights still gets the row, hidden with GONE, so the
			// lookups and listeners below still find their views.
			if (mUser.isMannaged()) {
				if (mUser.canAddPatientOperationsRights()) {
					convertView = mInflator.inflate(
							R.layout.pms_v_exp_addnew_generic, null);
				} else {
					convertView = mInflator.inflate(
							R.layout.pms_v_exp_addnew_generic, null);
					convertView.setVisibility(View.GONE);
				}
			} else {
				convertView = mInflator.inflate(
						R.layout.pms_v_exp_addnew_generic, null);
			}
			Button btn_addnewTask = (Button) convertView
					.findViewById(R.id.btn_addnew_generic);

			LinearLayout completedTasklist = (LinearLayout) convertView
					.findViewById(R.id.completed_task_list);

			completedTasklist.setVisibility(View.VISIBLE);

			Button btn_completedTasks = (Button) convertView
					.findViewById(R.id.btn_completed_tasks);

			btn_addnewTask.setText("Add new task");

			// open the screen for adding a new task to this patient
			btn_addnewTask.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The new-task screen receives the patient under the key "patient_id".
					Intent in = new Intent(mContext, AddTaskActivity.class);
					Bundle data = new Bundle();
					data.putLong("patient_id", mPatientID);
					in.putExtras(data);

					mContext.startActivity(in);
				}
			});

			btn_completedTasks.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mcompletedTsklistner.onAllTasksClicked();
				}
			});

		}

		else { // a single task row
			// Only group 1's last child is the button row, so childPosition is inside this group's
			// task list here.
			final Task task = mCountArrayList.get(groupPosition).get(
					childPosition);

			convertView = mInflator.inflate(R.layout.pms_v_task_list, null);

			final Button _BtnRemove = (Button) convertView
					.findViewById(R.id.v_task_list_btn_remove);

			final TextView taskname = (TextView) convertView
					.findViewById(R.id.tv_tasklist_taskName);

			final TextView userName = (TextView) convertView
					.findViewById(R.id.tv_tasklist_userName);

			// Logged-in users see their own name; otherwise the row shows the fixed label " - user
			// 1".
			String user;
			if (new AppCredentialPreferences(mContext).isLoggedIn()) {
				user = " - " + Helper.getUserName(mContext);
			} else {
				user = " - user 1";
			}
			userName.setText(user);
			final TextView taskdate = (TextView) convertView
					.findViewById(R.id.tv_tasklist_date);

			taskname.setTypeface(mFontTypeFaceBOld);
			taskdate.setTypeface(mFontTypeFaceREgular);

			CheckBox check = (CheckBox) convertView.findViewById(R.id.chk_Task);

			// The checkbox is hidden only for a managed user who lacks edit rights.
			if (mUser.isMannaged()) {
				if (!mUser.canEditPatientOperationsRights()) {

					check.setVisibility(View.GONE);
				}
			}

			// The task rides on the checkbox tag so the click handler reads back the task of the
			// row that was clicked.
			check.setTag(task);

			check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					CheckBox view = (CheckBox) v;

					// isChecked already holds the new state: checking asks for confirmation in a
					// dialog, while unchecking reverts the task at once.
					if (view.isChecked()) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setTitle("Confirm Task Complete");
						LayoutInflater inflator = LayoutInflater.from(mContext);
						View _v = inflator.inflate(
								R.layout.pms_dialog_taskcompleted, null);
						builder.setView(_v);

						TextView edtTask = (TextView) _v
								.findViewById(R.id.d_tc_tv_task_detail);

						final Task tempTask = (Task) v.getTag();

						// Built from the task note, the patient's display name, the current time
						// and the user name.
						String text = "\""
								+ tempTask.getNote()
								+ "\" completed for "
								+ new PatientCntrl().getPatient(mContext,
										mPatientID).getDisplayName()
								+ " at "
								+ Helper.getTime(System.currentTimeMillis())
								+ " by " + Helper.getUserName(mContext);
						edtTask.setText(text);

						Button btnCancle = (Button) _v
								.findViewById(R.id.d_tc_btn_cancle);

						Button b_completTask = (Button) _v
								.findViewById(R.id.d_tc_btn_conform);

						final AlertDialog dialog = builder.create();

						dialog.show();

						btnCancle.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								dialog.dismiss();
							}
						});

						b_completTask.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								TaskCntrl tc = new TaskCntrl();
								// Status 1 marks the task complete, the value the bind code shows
								// as checked.
								tempTask.setStatus(1);
								// A sync value of 1 stays 1 and any other value becomes 2; for
								// example, a task with sync 0 is saved with sync 2.
								if (tempTask.getSync() == 1) {
									tempTask.setSync(1);
								} else {
									tempTask.setSync(2);
								}

								// On completion the due timestamp is overwritten with the moment
								// of completion.
								tempTask.setDueTimestamp(System
										.currentTimeMillis());

								tc.update(mContext, tempTask);

								Helper.sendUIBroadCast(
										mContext,
										"com.tacktile.testing.inappbill.TASKUPDATE");

								pushTask();

								dialog.dismiss();

								Log.d(TAG, "onrefresh calling");
								mOnPatientTaskRefresh.onRefresh();
							}
						});

					} else // undo the completed
					{
						// Undo sets status 0, applies the same sync rule and resets the created
						// timestamp to now.
						TaskCntrl tc = new TaskCntrl();
						Task tempTask = (Task) v.getTag();

						tempTask.setStatus(0);

						if (tempTask.getSync() == 1) {
							tempTask.setSync(1);
						} else {
							tempTask.setSync(2);
						}

						tempTask.setCreatedTimestamp(System.currentTimeMillis());

						tc.update(mContext, tempTask);

						Helper.sendUIBroadCast(
								mContext,
								"com.tacktile.testing.inappbill.TASKUPDATE");

						pushTask();
					}

					// Runs for both branches; when checking, it fires just after the dialog is
					// shown, before the user confirms or cancels.
					mOnPatientTaskRefresh.onRefresh();
				}
			});

			// show completed tasks as checked
			if (task.getStatus() == 1) {
				check.setChecked(true);

			} else {
				check.setChecked(false);
			}

			taskname.setText(task.getNote());

			// Both known groups show the created time; any other group keeps the layout's default
			// date text.
			if (groupPosition == 0) {

				taskdate.setText(""
						+ Helper.getTaskDateTime(task.getCreatedTimestamp()));
			}

			else if (groupPosition == 1) {

				taskdate.setText(""
						+ Helper.getTaskDateTime(task.getCreatedTimestamp()));
			}

			// The row is freshly inflated, so its remove button starts at the layout default and
			// is flipped from there.
			if (getTaskId() == task.getId()) {
				// slide in from right
				Animation animationSlideInLeft = AnimationUtils.loadAnimation(
						mContext, R.animator.slide_right_in);

				animationSlideInLeft.setStartOffset(0);

				// toggle the visiblity
				if (_BtnRemove.getVisibility() == View.VISIBLE) {
					_BtnRemove.setVisibility(View.GONE);
				}

				else {
					_BtnRemove.setVisibility(View.VISIBLE);
				}

				// The slide-in animation runs only on Honeycomb or later.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					_BtnRemove.startAnimation(animationSlideInLeft);
				}
			}
			_BtnRemove
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							TaskCntrl tc = new TaskCntrl();

							// Removing deletes the task, broadcasts and refreshes, but unlike
							// completion does not start the push service.
							tc.delete(mContext, task);

							Helper.sendUIBroadCast(
									mContext,
									"com.tacktile.testing.inappbill.TASKUPDATE");

							mOnPatientTaskRefresh.onRefresh();
						}

					});

		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public long getTaskId() {
		return taskId;
	}

	/**
	 * Chooses which task row toggles its remove button on the next bind.
	 */
	public void setTaskId(final long taskId) {
		this.taskId = taskId;
	}
	
	/**
	 * Starts EmrService with the PUSH action, building the intent on the application context.
	 */
	private void pushTask() {

		Log.d(TAG, "pushTask called");

		Intent pushService = new Intent(mContext.getApplicationContext(),
				EmrService.class);

		pushService.setAction("com.tacktile.testing.inappbill.PUSH");

		mContext.startService(pushService);
	}

}
