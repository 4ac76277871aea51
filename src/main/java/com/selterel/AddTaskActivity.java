/*
 * Lets the user pick task templates for one patient from an expandable list grouped by category,
 * then creates a Task for each picked template. onCreate loads the patient from the "patient_id"
 * extra, builds the footer text, builds the grouped list with filterList and hands it to
 * GeneralTaskAdapterNew. The adapter calls back through onChecked, onUnchecked, onDialogShow and
 * onDialogDismis, which record checked positions and dialog state.
 * onRetainCustomNonConfigurationInstance packs that record into an AddTaskStatePojo so it survives
 * rotation. onCreate reads it back, and onResume applies it once and clears it. Tapping the footer
 * inserts the tasks and starts EmrService.
 */
package com.selterel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.adapters.GeneralTaskAdapterNew;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.controller.TaskGeneralCategoryCntrl;
import com.melvania.controller.TaskGeneralCntrl;
import com.melvania.entities.AddTaskStatePojo;
import com.melvania.entities.GeneralCategoryTaskListNew;
import com.melvania.entities.GeneralTaskChecks;
import com.melvania.entities.Patient;
import com.melvania.entities.Task;
import com.melvania.entities.TaskGeneral;
import com.melvania.entities.TaskGeneralCategory;
import com.melvania.interfaces.AddNewTaskState;
import com.melvania.interfaces.OnGeneralTaskRefresh;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.CocoaApplication;
import com.melvania.utility.Helper;
import com.melvania.utility.PollingUtility;
import com.melvania.webservice.service.EmrService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AddTaskActivity extends ActionBarActivity implements
		View.OnClickListener, OnGeneralTaskRefresh, AddNewTaskState {

	/**
	 * Index into mArraycategoryTaskListNew, not a category id. filterList also adds every
	 * favourite template to the group at this index, so at least two categories must exist
	 * whenever a favourite template does.
	 */
	private final int FAVOURITE_POSITION = 1;

	private Patient mPatient;
	private String footer;
	private TextView mTXTFooter;
	private LinearLayout mLLFooter, mLLEditConatiner;
	private ExpandableListView mExpGeneralCategory;
	private Context mContext;

	private GeneralTaskAdapterNew mGeneralTaskAdapter;
	/**
	 * One entry per category, in the order the database returns them. For a favourite template the
	 * same GeneralTaskChecks object sits both in its own group and in the group at
	 * FAVOURITE_POSITION, so a check state set through either group shows in both.
	 */
	private ArrayList<GeneralCategoryTaskListNew> mArraycategoryTaskListNew;

	private long mPatientId;

	private PatientCntrl mPatientCntrl;

	protected static final String TAG = AddTaskActivity.class.getName();
	private AppSharedUserPreferences mUser;
	private AddTaskStatePojo state;

	private ActionBar mActionBar;
	/**
	 * Null until the first onChecked. Each map holds one checked position under
	 * KEY_CHECKED_GROUP_POS and KEY_CHECKED_CHILD_POS.
	 */
	private ArrayList<HashMap<String, Integer>> listState;
	/**
	 * Set by the adapter through onDialogShow and onDialogDismis; dismissing clears the flag but
	 * leaves dialogText as it was.
	 */
	boolean dialogVisibility;
	String dialogText;
	public final static String KEY_CHECKED_GROUP_POS = "grouppos";
	public final static String KEY_CHECKED_CHILD_POS = "childPos";

	/**
	 * Override method for init and setup Activity
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (this.getResources().getBoolean(R.bool.portrait_only)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setTitleBar();

		setContentView(R.layout.pms_activity_addtaskactivitynew);

		mContext = this;
		mUser = new AppSharedUserPreferences(mContext);
		// The starting Intent must carry a long "patient_id" extra, and PatientCntrl must find
		// that patient, because mPatient is dereferenced straight away.
		mPatientId = getIntent().getExtras().getLong("patient_id");
		mPatientCntrl = new PatientCntrl();
		mPatient = mPatientCntrl.getPatient(this, mPatientId);
		String lastName = mPatient.getLastName();
		int gender = mPatient.getGender();

		String lastNameString = null;

		// Only a gender that Helper.getGender maps to "M" gives "Mr"; every other value gives
		// "Ms". The footer then reads "Add selected task(s) to Mr <lastName>'s list".
		if (Helper.getGender(gender).equalsIgnoreCase("M")) {

			lastNameString = "Mr";
		} else {

			lastNameString = "Ms";
		}

		footer = "Add selected task(s) to " + lastNameString + " " + lastName
				+ "'s list";
		getViewByID();
		filterList();
		state = (AddTaskStatePojo) getLastCustomNonConfigurationInstance();
		if (state != null) {
			populateExpandableList(mArraycategoryTaskListNew, state);
		} else {
			populateExpandableList(mArraycategoryTaskListNew, null);
		}
	}

	/**
	 * Method use for initialise the variables
	 */
	private void getViewByID() {
		mExpGeneralCategory = (ExpandableListView) findViewById(R.id.exp_taskgeneralcategory);
		mExpGeneralCategory.setSaveEnabled(true);
		mLLFooter = (LinearLayout) findViewById(R.id.ll_conatiner_footer);
		mTXTFooter = (TextView) findViewById(R.id.tv_footer);
		mTXTFooter.setText(footer);
		// For a managed user without add-patient-operation rights only the footer text is hidden;
		// mLLFooter still gets the click listener below.
		if(mUser.isMannaged()){
			if(!mUser.canAddPatientOperationsRights()){
				mTXTFooter.setVisibility(View.GONE);
			}
		}
		mLLFooter.setOnClickListener(this);

	}

	/**
	 * onRetainCustomNonConfigurationInstance return the saved state of the
	 * activity after rotating the device
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Builds a fresh snapshot from the fields that the adapter callbacks keep up to date. The
		// activity instance that follows rotation gets it from
		// getLastCustomNonConfigurationInstance.
		state = new AddTaskStatePojo();
		state.setDialogText(dialogText);
		state.setDialogVisibility(dialogVisibility);
		state.setListState(listState);
		return state;

	}

	private void setTitleBar() {

		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(R.layout.pms_v_titlebar_newpatient);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.titlebar));

		View view = mActionBar.getCustomView();

		TextView title = (TextView) view.findViewById(R.id.v_ttl_np_tv_title);
		TextView checkmark = (TextView) view.findViewById(R.id.v_ttl_np_btn_done);
		checkmark.setText("Edit List");
		LinearLayout mLLCancle = (LinearLayout) view.findViewById(R.id.ll_container_Cancel);
		// This container holds the "Edit List" label set above, so its click opens
		// EditCategoryActivity rather than confirming the selection.
		mLLEditConatiner = (LinearLayout) view.findViewById(R.id.ll_container_done);
		mLLCancle.setOnClickListener(this);
		mLLEditConatiner.setOnClickListener(this);

		title.setText(getResources().getString(R.string.title_new_task));
	}

	/**
	 * Override method of the {@link View.OnClickListener} return {@link View} as its
	 * callback
	 */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// This is method cal on calling footer
		case R.id.ll_conatiner_footer:
			TaskGeneralCntrl taskGeneralCntrl = new TaskGeneralCntrl();
			// to add all the task update in database after calling this if block
			for (int i = 0; i < mArraycategoryTaskListNew.size(); i++) {
				// Groups whose category id is 2 are skipped entirely, so their templates are
				// neither inserted nor updated from this loop.
				if(mArraycategoryTaskListNew.get(i).getCategoryId() != 2){
					ArrayList<GeneralTaskChecks> generalTaskCheckslist = mArraycategoryTaskListNew
							.get(i).getGeneralTaskCheckslist();
	
					for (int j = 0; j < generalTaskCheckslist.size(); j++) {
	
						GeneralTaskChecks taskGeneralChecks = generalTaskCheckslist
								.get(j);
						TaskGeneral taskGeneral = taskGeneralChecks.getTaskGeneral();
	
						// A check state of 1 builds the Task with 0 as its fifth argument, and a
						// state of 2 builds it with 2; state 0 creates nothing. Analytics and the
						// TASKUPDATE broadcast fire only when the insert returns a Uri.
						if (taskGeneralChecks.getCheckState() == 1) {
	
							TaskCntrl taskCntrl = new TaskCntrl();
							Task task = new Task(mPatient.getId(), taskGeneral
									.getNote(), System.currentTimeMillis(), 0, 0,
									taskGeneral.getTask_category_id(), 0, 1, mPatient
											.getUserId(), 0, mPatient.getServerId(), 0);
							Uri insert = taskCntrl.insert(this, task);
							if (insert != null) {
								Tracker t1 = ((CocoaApplication) getApplication())
										.getTracker(CocoaApplication.TrackerName.APP_TRACKER);
								t1.setScreenName(getString(R.string.action_task_created));
								t1.send(new HitBuilders.EventBuilder()
										.setCategory(getString(R.string.category_emr))
										.setAction(
												getString(R.string.action_task_created))
										.build());
//								Make call for broadcast
								Helper.sendUIBroadCast(this, "com.tacktile.testing.inappbill.TASKUPDATE");
							}
							// EmrService is started with the PUSH action for every template
							// checked with state 1, whether or not the insert above succeeded.
							Intent intent = new Intent(mContext, EmrService.class);
							intent.setAction("com.tacktile.testing.inappbill.PUSH");
							startService(intent);
	
						}
	
						if (taskGeneralChecks.getCheckState() == 2) {
							TaskCntrl taskCntrl = new TaskCntrl();
							Task task = new Task(mPatient.getId(), taskGeneral
									.getNote(), System.currentTimeMillis(), 0, 2,
									taskGeneral.getTask_category_id(), 0, 1, mPatient
											.getUserId(), 0, mPatient.getServerId(), 0);
							Uri insert = taskCntrl.insert(this, task);
							if (insert != null) {
								Tracker t1 = ((CocoaApplication) getApplication())
										.getTracker(CocoaApplication.TrackerName.APP_TRACKER);
								t1.setScreenName(getString(R.string.action_task_created));
								t1.send(new HitBuilders.EventBuilder()
										.setCategory(getString(R.string.category_emr))
										.setAction(
												getString(R.string.action_task_created))
										.build());
//								Make call for broadcast
								Helper.sendUIBroadCast(this, "com.tacktile.testing.inappbill.TASKUPDATE");
							}
							Intent intent = new Intent(mContext, EmrService.class);
							intent.setAction("com.tacktile.testing.inappbill.PUSH");
							startService(intent);
						}
	
						// Every template in the group is updated unless its category id is 1,
						// checked or not, so its stored check state follows the list.
						if (taskGeneral.getTask_category_id() != 1) {
							taskGeneralCntrl.update(this, taskGeneral); // to update
							
							// the task checked field in database
	
						}
					}
					// finish only schedules closing the activity, so the outer loop goes on
					// through the remaining groups.
					finish();
				}
			}
			break;

		// Method for get the other view if click on cancle button
		case R.id.ll_container_Cancel:
			finish();
			break;

		// Method for get the other view if click on edit button
		case R.id.ll_container_done:
			startActivity(new Intent(this, EditCategoryActivity.class));
			break;

		}
	}

	/**
	 * Method used to creating the expandable list
	 * 
	 * @param mArraycategoryTaskListNew
	 *            : List contains all the data
	 * @param state
	 *            : saved state value after rotating the device
	 */

	public void populateExpandableList(
			ArrayList<GeneralCategoryTaskListNew> mArraycategoryTaskListNew,
			AddTaskStatePojo state) {
		// A new adapter is built on every call. A non-null state lets the adapter restore the
		// checks and dialog that were recorded before rotation.
		mGeneralTaskAdapter = new GeneralTaskAdapterNew(this,
				mArraycategoryTaskListNew, state);
		mGeneralTaskAdapter.setOnGeneralTaskRefresh(this);
		mGeneralTaskAdapter.setAddNewtaskState(this);
		mExpGeneralCategory.setAdapter(mGeneralTaskAdapter);

		mGeneralTaskAdapter.notifyDataSetChanged();
		mGeneralTaskAdapter.notifyDataSetInvalidated();
		mExpGeneralCategory.expandGroup(0);
		// Expands every group, so all templates are visible without tapping a category header.
		for (int i = 0; i < mGeneralTaskAdapter.getGroupCount(); i++) {
			mExpGeneralCategory.expandGroup(i);
		}

	}

	/**
	 * Method to get all the date contains in general task and its
	 * category also calculate which task is in which posittion
	 */

	private void filterList() {
		// Rebuilds the grouped list from the database. Groups follow the order getTaskCategory
		// returns. Templates, sorted by TaskGeneral's own comparator, go into the group whose id
		// equals their category id. Templates matching no category are dropped. Each template keeps
		// the check state it had in the list being replaced, matched by template id.
		HashMap<Integer, Integer> checkStates = new HashMap<Integer, Integer>();
		// On the first call the field is still null, so the map stays empty and every template
		// starts with check state 0.
		for (int i = 0; mArraycategoryTaskListNew != null && i < mArraycategoryTaskListNew.size(); i++) {
			for (GeneralTaskChecks checks : mArraycategoryTaskListNew.get(i).getGeneralTaskCheckslist()) {
				checkStates.put(checks.getTaskGeneral().getId(), checks.getCheckState());
			}
		}
		TaskGeneralCategoryCntrl taskGeneralCategoryCntrl = new TaskGeneralCategoryCntrl();
		TaskGeneralCntrl taskGeneralCntrl = new TaskGeneralCntrl();

		ArrayList<TaskGeneralCategory> taskGeneralCategoryList = taskGeneralCategoryCntrl
				.getTaskCategory(this);

		mArraycategoryTaskListNew = new ArrayList<GeneralCategoryTaskListNew>();

		for (int i = 0; i < taskGeneralCategoryList.size(); i++) {

			TaskGeneralCategory taskGeneralCategory = taskGeneralCategoryList
					.get(i);

			GeneralCategoryTaskListNew gctl = new GeneralCategoryTaskListNew();
			gctl.setCategoryName(taskGeneralCategory.getName());
			gctl.setCategoryId(taskGeneralCategory.getId());
			this.mArraycategoryTaskListNew.add(gctl);
		}

		ArrayList<TaskGeneral> taskGeneralList = taskGeneralCntrl
				.getTask(this);

		Collections.sort(taskGeneralList, new TaskGeneral());

		for (int i = 0; i < taskGeneralList.size(); i++) {

			TaskGeneral taskGeneral = taskGeneralList.get(i);
			GeneralCategoryTaskListNew generalCategoryTaskListNew;

			Log.v(TAG,
					" task " + taskGeneral.getTask_category_id());
			for (int j = 0; j < mArraycategoryTaskListNew.size(); j++) {
				generalCategoryTaskListNew = mArraycategoryTaskListNew.get(j);
				if (taskGeneral.getTask_category_id() == generalCategoryTaskListNew
						.getCategoryId()) {
					GeneralTaskChecks taskGeneralChecks = new GeneralTaskChecks();
					// A template id missing from the previous list, such as one added in
					// EditCategoryActivity, starts unchecked.
					taskGeneralChecks.setCheckState(checkStates.containsKey(taskGeneral.getId())
							? checkStates.get(taskGeneral.getId()) : 0);
					taskGeneralChecks.setTaskGeneral(taskGeneral);
					if (taskGeneral.getFavourite() == 1) {
						this.mArraycategoryTaskListNew.get(FAVOURITE_POSITION)
								.addGeneralTaskChecks(taskGeneralChecks);
					}
					Log.v(TAG, " task added"
							+ generalCategoryTaskListNew
									.getCategoryId());
					generalCategoryTaskListNew
							.addGeneralTaskChecks(taskGeneralChecks);
					// A template is placed only in the first group whose id matches its category
					// id. Favourites are the exception, also being added to FAVOURITE_POSITION
					// above.
					break;
				}
			}
		}
	}

	/**
	 * Override method of the {@link OnGeneralTaskRefresh} return task list
	 */

	@Override
	public void onRefresh(
			ArrayList<GeneralCategoryTaskListNew> mArraycategoryTaskListNew) {

		// Sort and notifyDataSetChanged.

		for (int j = 0; j < mArraycategoryTaskListNew.size(); j++) {

			// The parameter shadows the field, so this sorts whatever list the adapter passes in.
			// notifyDataSetChanged then redraws the adapter's list.
			ArrayList<GeneralTaskChecks> generalTaskCheckslist = mArraycategoryTaskListNew
					.get(j).getGeneralTaskCheckslist();

			Collections.sort(generalTaskCheckslist, new GeneralTaskChecks());
		}
		mGeneralTaskAdapter.notifyDataSetChanged();

	}

	/**
	 * Override method of the activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// The list is rebuilt on every resume, for example after returning from
		// EditCategoryActivity, keeping the templates' check states; retained state is applied on
		// the first resume only. On a first start it is therefore built twice, once here and once
		// in onCreate.
		filterList();
		if (state != null) {
			populateExpandableList(mArraycategoryTaskListNew, state);
		} else {
			populateExpandableList(mArraycategoryTaskListNew, null);
		}
		// Clearing state means later resumes rebuild the list without reapplying the positions
		// saved before rotation.
		state = null;
		AppCredentialPreferences appCredentialPreferences = new AppCredentialPreferences(mContext);

		// The email verification check runs only when an email id is stored; its return value is
		// not used here.
		if (!TextUtils.isEmpty(appCredentialPreferences.getEmailId())) {
			appCredentialPreferences.isEmailVerified();
		}
	}

	/**
	 * Override method of the activity
	 */
	@Override
	protected void onPause() {
		super.onPause();
	
	}

	/**
	 * Override method of the activity
	 */
	@Override
	protected void onStart() {
		super.onStart();
		PollingUtility.notifyForegroundStateChanged(this, true);
	}

	/**
	 * Override method of the activity
	 */
	@Override
	protected void onStop() {

		super.onStop();
		PollingUtility.notifyForegroundStateChanged(this, false);
	}

	@Override
	public void onChecked(int groupPos, int childPos) {
		Log.d(TAG, "checked:" + childPos);
		// The list is created lazily. The same position can be appended twice if the adapter
		// reports it twice.
		if (listState == null) {

			listState = new ArrayList<HashMap<String, Integer>>();
		}
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put(AddTaskActivity.KEY_CHECKED_GROUP_POS, groupPos);
		map.put(AddTaskActivity.KEY_CHECKED_CHILD_POS, childPos);
		listState.add(map);

	}

	@Override
	public void onUnchecked(int groupPos, int childPos) {

		// Removes every entry whose group and child positions both match the unchecked item.
		if (listState != null) {
			for (int i = 0; i < listState.size(); i++) {
				int grPos = listState.get(i).get(KEY_CHECKED_GROUP_POS);
				int chPos = listState.get(i).get(KEY_CHECKED_CHILD_POS);

				if (groupPos == grPos && childPos == chPos) {
					listState.remove(i);
				}
			}
		}
	}

	@Override
	public void onDialogShow(String text) {
		// Recorded so onRetainCustomNonConfigurationInstance can ask the adapter to reopen the
		// dialog with the same text after rotation.
		dialogVisibility = true;
		dialogText = text;
	}

	@Override
	public void onDialogDismis() {
		dialogVisibility = false;
	}

}
