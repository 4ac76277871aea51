/*
 * Shows one stored task with its comments and lets the user complete, delete, assign, accept or
 * comment on it. onCreateView loads the task from the "task_id" argument, binds the views and
 * calls init, which reads the task's assignment and sets button visibility and the entered-by and
 * assigned-to text. onClick opens dialogs that write through the controller classes and start the
 * push service. Assigning and accepting run AsyncTasks that post JSON to the server, store the
 * returned assignment and re-run init. A receiver registered between onStart and onStop refreshes
 * the comments, the task or the assignment display when matching broadcasts arrive.
 */
package com.melvania.fragments;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melvania.adapters.CommentsAdapter;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.TaskAssignmentCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.controller.TaskCommentCntrl;
import com.melvania.entities.Comment;
import com.melvania.entities.Task;
import com.melvania.entities.TaskAssignmentPojo;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebTaskAssignment;
import com.melvania.webservice.pojo.WebTaskAssignments;
import com.melvania.webservice.service.EmrService;
import com.melvania.webservice.service.WebService;
import com.melvania.webservice.util.JsonMarkup;
import com.melvania.webservice.util.PushAllData;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selterel.R;
import com.selterel.log.CaddyLog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment handles clicks on its own action buttons; buttons inside dialogs use anonymous
 * listeners, so onClick switches only on the fragment's button ids.
 */
public class CurrentTaskDetailFragment extends Fragment implements OnClickListener {
	final String TAG = this.getClass().getSimpleName();
	/**
	 * Reassigned by UpdateUiReceiver and by AssignTask after a push, so createJson and getComments
	 * read the latest value through this field.
	 */
	Task task;
	/**
	 * Local id from the "task_id" argument, kept so the task can be read again by id later.
	 */
	long taskId;
	TextView taskNameTv;
	TextView enteredByName;
	TextView entertedByDate;
	TextView asignToName;
	TextView asignToDate;
	ListView commentLV;
	CommentsAdapter adapter;
	Button btnCompleted, btnDelete, btnAsign, btnAddComment, btnAccept;
	Context mContext;
	/**
	 * Registered in onStart and unregistered in onStop; its callbacks call init or populateData,
	 * which touch the views, so it only runs while the fragment is started.
	 */
	UpdateUiReceiver mUiReceiver = new UpdateUiReceiver();
	/**
	 * Display strings computed in init and then written to the four name and date views.
	 */
	String enterBy, enterByTime, assignTo, assignToTime;
	/**
	 * Assignment row for the task's server id, loaded in init; null when none is stored, and read
	 * by AcceptTask to build its request.
	 */
	TaskAssignmentPojo taskAssignment;

	TextView acceptedTV, hpTitleTV;
	private AppSharedUserPreferences mUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// mContext and mUser must be set before getTask and init, because both use them.
		mContext = getActivity();
		mUser = new AppSharedUserPreferences(mContext);
		// The caller must supply a long under "task_id"; the task is loaded here, before any view
		// exists, because init reads it.
		taskId = getArguments().getLong("task_id");
		task = getTask(taskId);

		View view = inflater.inflate(R.layout.pms_frag_ctdetails, null);

		// init views
		hpTitleTV = (TextView) view.findViewById(R.id.ctd_hp_title);
		taskNameTv = (TextView) view.findViewById(R.id.ctd_taskName);
		enteredByName = (TextView) view.findViewById(R.id.ctd_entered_by_name);
		entertedByDate = (TextView) view
				.findViewById(R.id.ctd_rl_entered_by_time);

		asignToName = (TextView) view.findViewById(R.id.ctd_assigned_by_name);
		asignToDate = (TextView) view.findViewById(R.id.ctd_rl_assigned_by_time);

		commentLV = (ListView) view.findViewById(R.id.comments_lv);
		btnCompleted = (Button) view.findViewById(R.id.btn_task_completed);
		btnDelete = (Button) view.findViewById(R.id.btn_task_delete);
		btnAsign = (Button) view.findViewById(R.id.btn_task_asign);
		btnAddComment = (Button) view.findViewById(R.id.btn_add_comment);
		btnAccept = (Button) view.findViewById(R.id.btn_task_accept);
		acceptedTV = (TextView) view.findViewById(R.id.accepted);

		// init runs only after every view is found, since it sets their text and visibility; the
		// adapter is created after it and starts with the task's current comments.
		init();
		adapter = new CommentsAdapter(mContext, getComments());
		commentLV.setAdapter(adapter);
		return view;
	}

	/**
	 * Recomputes button visibility, labels and assignment text from the current task and a fresh
	 * query of its assignment. It runs on creation, on an assignment-update broadcast and after a
	 * successful assign or accept. It only changes visibility and never resets it first; Complete
	 * and Delete, once hidden, are never shown again by this code.
	 */
	void init() {
		// Status 1 is the value the completion dialog stores, so a completed task loses every
		// action button except Add Comment.
		if (task.getStatus() == 1) {
			btnCompleted.setVisibility(View.GONE);
			btnDelete.setVisibility(View.GONE);
			btnAsign.setVisibility(View.GONE);
			btnAccept.setVisibility(View.GONE);
		}
		// Accept gets its listener only further down, in the branch where the current user holds
		// an assignment with status 0.
		btnCompleted.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnAsign.setOnClickListener(this);
		btnAddComment.setOnClickListener(this);
		// Any task status other than 2 hides the title view.
		if (task.getStatus() != 2)
			hpTitleTV.setVisibility(View.GONE);
		taskAssignment = new TaskAssignmentCntrl()
				.getTaskAssignmentByServerTaskId(mContext,
						task.getTaskServerId());
		// With no stored assignment, the current user is shown as the creator and the assigned-to
		// line reads "Not yet assigned" with an empty time.
		if (taskAssignment == null) {
			enterBy = Helper.getUserName(mContext);
			enterByTime = Helper.getTaskDateTime(task.getCreatedTimestamp());

			assignTo = "Not yet assigned";
			assignToTime = "";
		} else {
			// The creator name falls back to the assigner's name when the stored created-by name
			// is null or empty.
			if (TextUtils.isEmpty(taskAssignment.getCreatedByName())) {
				enterBy = taskAssignment.getAssignByName();
			} else {
				enterBy = taskAssignment.getCreatedByName();
			}
			enterByTime = Helper.getTaskDateTime(task.getCreatedTimestamp());
			// The stored assignee id is compared with the logged-in user's id as a long; a match
			// means the task is assigned to this user.
			if (taskAssignment.getAssignToId() == new AppSharedUserPreferences(
					mContext).getUserId().longValue()) {
				assignTo = " You ";
				// Assignment status 0 shows Accept in place of Assign, unless the task is
				// completed; any other status hides Accept and shows Assign for an open task.
				if (taskAssignment.getStatus() == 0) {
					btnAsign.setVisibility(View.GONE);
					btnAccept.setVisibility(task.getStatus() == 1 ? View.GONE : View.VISIBLE);
					btnAccept.setOnClickListener(this);
				} else {
					btnAsign.setVisibility(task.getStatus() == 1 ? View.GONE : View.VISIBLE);
					btnAccept.setVisibility(View.GONE);
				}
			} else {
				assignTo = taskAssignment.getAssignToName();
			}
			assignToTime = Helper.getTaskDateTime(taskAssignment
					.getAssignTime());
			// Assignment status 1, which AcceptTask stores after a successful accept, shows the
			// accepted label.
			if (taskAssignment.getStatus() == 1) {
				acceptedTV.setVisibility(View.VISIBLE);
			} else {
				acceptedTV.setVisibility(View.GONE);
			}
		}

		enteredByName.setText(enterBy);
		entertedByDate.setText(enterByTime);
		asignToName.setText(assignTo);
		asignToDate.setText(assignToTime);
		taskNameTv.setText(task.getNote());

		// Rights checks run last, so for managed users they override any visibility chosen above.
		// Without the edit right, Accept, Assign and Complete are hidden; without the add right,
		// Add Comment is hidden; without the delete right, Delete is hidden.
		if (mUser.isMannaged()) {
			if (!mUser.canEditPatientOperationsRights()) {
				btnAccept.setVisibility(View.GONE);
				btnAsign.setVisibility(View.GONE);
				btnCompleted.setVisibility(View.GONE);
			}
			if (!mUser.canAddPatientOperationsRights()) {
				btnAddComment.setVisibility(View.GONE);
			}
			if (!mUser.canDeletePatientOperationsRights()) {
				btnDelete.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Reloads comments from storage into the existing adapter and redraws the list; it is called
	 * after adding a comment and on a comment-update broadcast.
	 */
	void populateData() {
		adapter.setdata(getComments());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reads the task by local id through TaskCntrl using mContext, so mContext must already be
	 * set.
	 */
	public Task getTask(long id) {
		TaskCntrl cntrl = new TaskCntrl();
		return cntrl.getTaskByTaskId(mContext, id);
	}

	@Override
	public void onClick(View view) {
		// Final copy of the current task so the completion dialog's listener can use it.
		final Task tempTask = task;
		switch (view.getId()) {
		case R.id.btn_task_completed:
			Builder builder = new Builder(mContext);
			builder.setTitle("Confirm Task Complete");
			View dilogView = LayoutInflater.from(mContext).inflate(
					R.layout.pms_dialog_taskcompleted, null);
			builder.setView(dilogView);
			TextView edtTask = (TextView) dilogView
					.findViewById(R.id.d_tc_tv_task_detail);
			// Name shown in the confirmation text; it stays "User 1" unless the credential
			// preferences report a login.
			String username = "User 1";
			if (new AppCredentialPreferences(mContext).isLoggedIn())
				username = Helper.getUserName(mContext);

			PatientCntrl pc = new PatientCntrl();
			// Builds the confirmation line; for a note "Call back" it reads "\"Call back\"
			// completed for <patient name> at <current time> by <user>", with the patient looked
			// up by the task's local patient id.
			String text = "\"" + tempTask.getNote() + "\" completed for "
					+ pc.getPatient(mContext, tempTask.getPatientId()).getDisplayName() + " at "
					+ Helper.getTime(System.currentTimeMillis()) + " by "
					+ username;
			edtTask.setText(text);

			Button btnCancle = (Button) dilogView
					.findViewById(R.id.d_tc_btn_cancle);
			Button completTask = (Button) dilogView
					.findViewById(R.id.d_tc_btn_conform);

			// The dialog is created and shown first; the button listeners below capture it so they
			// can dismiss it.
			final AlertDialog dialog = builder.create();
			dialog.show();
			btnCancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			completTask.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					TaskCntrl tc = new TaskCntrl();
					// Completion stores status 1 and overwrites the due timestamp with the
					// completion time.
					tempTask.setStatus(1);
					// A sync value of 1 is kept; any other value is replaced with 2.
					if (tempTask.getSync() == 1) {
						tempTask.setSync(1);
					} else {
						tempTask.setSync(2);
					}
					tempTask.setDueTimestamp(System.currentTimeMillis());
					// After the local update, a broadcast announces the task change and the push
					// service is started, before the dialog closes and the screen is left.
					tc.update(mContext, tempTask);

					Helper.sendUIBroadCast(mContext,
							"com.tacktile.testing.inappbill.TASKUPDATE");
					pushTaskComments();

					dialog.dismiss();
					getActivity().onBackPressed();
				}
			});

			break;
		case R.id.btn_task_delete:
			Builder taskbuilder = new Builder(mContext);
			taskbuilder.setMessage("Are you sure you want to delete \""
					+ task.getNote() + "\" task");

			taskbuilder.setPositiveButton("Confirm",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							TaskCntrl tc = new TaskCntrl();
							// Deletes the task through TaskCntrl, then returns to the previous
							// screen.
							tc.delete(mContext, task);
							getActivity().onBackPressed();
							dialog.dismiss();

						}
					});
			taskbuilder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			taskbuilder.create().show();

			break;
		case R.id.btn_task_asign:
			// Assigning needs both a network connection and a logged-in account; each missing
			// condition shows its own alert instead of the dialog.
			if (Helper.isNetworkAvailable(mContext)) {
				if (new AppCredentialPreferences(mContext).isLoggedIn()) {
					Builder shareBuilder = new Builder(mContext);
					shareBuilder.setTitle("Assign Task");
					View shareView = LayoutInflater.from(mContext).inflate(
							R.layout.pms_dialog_sharepatient, null);
					shareBuilder.setView(shareView);
					final EditText emailET = (EditText) shareView
							.findViewById(R.id.d_sharep_edt_email);
					Button btnCancelAssign = (Button) shareView
							.findViewById(R.id.d_sharep_btn_cancel);
					Button btnSend = (Button) shareView
							.findViewById(R.id.d_sharep_btn_sendMail);
					// The share-patient dialog layout is reused here; its permission choices are
					// hidden and its send button is relabelled.
					RadioGroup group = (RadioGroup) shareView
							.findViewById(R.id.d_sharep_rg_permission);
					group.setVisibility(View.GONE);
					btnSend.setText("Assign");
					final AlertDialog assignDialog = shareBuilder.create();
					assignDialog.show();
					btnCancelAssign.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							assignDialog.dismiss();

						}
					});
					btnSend.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							final String email = emailET.getText().toString();
							// Only non-empty text that matches Android's e-mail pattern goes on;
							// otherwise the field shows an error and the dialog stays open.
							if (!TextUtils.isEmpty(email)
									&& Patterns.EMAIL_ADDRESS
											.matcher(email).matches()) {
								assignDialog.dismiss();
								// Connectivity is checked again when Send is pressed, since it can
								// change while the dialog is open; AssignTask checks it once more
								// in the background.
								if (Helper.isNetworkAvailable(mContext)) {

									AssignTask assignTask = new AssignTask(
											email);
									assignTask.execute();
								} else {
									Toast.makeText(mContext,
											"no network available",
											Toast.LENGTH_LONG).show();
								}
							} else {
								emailET.setError("plz enter valid email address ");
							}

						}
					});
				} else {
					Helper.alertDialogOkButton(
							"You need to sign up for assigning Tasks", mContext);
				}
			} else {
				Helper.alertDialogOkButton(
						"You need internet connection for assigning task ",
						mContext);
			}

			break;
		case R.id.btn_add_comment:
			Builder commentbuilder = new AlertDialog.Builder(mContext);
			commentbuilder.setTitle("Add Comment");

			LayoutInflater inflaterCmment = LayoutInflater.from(mContext);
			View commentView = inflaterCmment.inflate(
					R.layout.pms_dialog_notesdialogfragment, null);
			commentbuilder.setView(commentView);

			final EditText cmtText = (EditText) commentView
					.findViewById(R.id.d_ndf_edt_addNotes);
			Button btnCancel = (Button) commentView.findViewById(R.id.d_ndf_btn_cancel);
			Button btnAddComment = (Button) commentView
					.findViewById(R.id.d_ndf_btn_addNotes);

			btnAddComment.setText("Add Comment");

			final AlertDialog commentDialog = commentbuilder.create();
			commentDialog.show();
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					commentDialog.dismiss();

				}
			});
			btnAddComment.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					String text = cmtText.getText().toString();
					if (TextUtils.isEmpty(text)) {
						cmtText.setError("plz enter comment");
					} else {
						AppSharedUserPreferences user = new AppSharedUserPreferences(
								mContext);
						// The comment carries both the task's server id and its local id;
						// getComments later finds it by the local id.
						Comment comment = new Comment();
						comment.setCommentText(text);
						comment.setCommentedById(user.getUserId());
						comment.setCommentedByName(Helper.getUserName(mContext));
						comment.setCommentedOnId(task.getTaskServerId());
						comment.setCommentedOnIdLocal(task.getId());
						comment.setCreatedDateTime(System.currentTimeMillis());
						// Stored with sync flag 1 before the push service is started below.
						comment.setSyncFlag(1);
						TaskCommentCntrl cntrl = new TaskCommentCntrl();
						// The comment is inserted locally first, so populateData shows it at once,
						// whatever the later push does.
						cntrl.insert(mContext, comment);
						commentDialog.dismiss();
						populateData();
						pushTaskComments();

					}

				}
			});

			break;
		case R.id.btn_task_accept:
			// A new AcceptTask is made on each click, because an AsyncTask instance can run only
			// once.
			AcceptTask acceptTask = new AcceptTask();
			acceptTask.execute();
			break;
		default:
			break;
		}
	}

	/**
	 * Starts EmrService with the push action through the application context; completion and new
	 * comments both call this after their local writes.
	 */
	private void pushTaskComments() {
		Log.d(TAG, "pushTask called");
		Intent pushService = new Intent(mContext.getApplicationContext(),
				EmrService.class);
		pushService.setAction("com.tacktile.testing.inappbill.PUSH");
		mContext.startService(pushService);
	}

	/**
	 * Comments are selected by the task's local id, the same id that new comments store.
	 */
	private ArrayList<Comment> getComments() {
		TaskCommentCntrl cntrl = new TaskCommentCntrl();
		return cntrl.getCommentsByTaskId(mContext, task.getId());
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only the comment-update and assignment-update actions are received; the activity is the
		// context both here and in onStop, so registration and unregistration match.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tacktile.testing.inappbill.TASKCOMMENTUPDATE");
		filter.addAction("com.tacktile.testing.inappbill.TASKASSIGNMENTUPDATED");
		getActivity().registerReceiver(mUiReceiver, filter);
	}

	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(mUiReceiver);
	}

	public class UpdateUiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("UpdateUiReceiver", "onReceive");
			// Assignment updates re-run init; the only other registered action, the comment
			// update, reloads the comments and re-reads the task.
			if (intent.getAction().equalsIgnoreCase(
					"com.tacktile.testing.inappbill.TASKASSIGNMENTUPDATED")) {
				Log.d("UpdateUiReceiver", "task assignment upadated");
				init();
			} else {
				populateData();
				task = getTask(taskId);
			}

		}
	}

	/**
	 * Posts an assignment of the current task to the given e-mail and stores the server's answer.
	 * doInBackground may push local data first, then sends the JSON and leaves an error message in
	 * result, or null on success. onPostExecute then refreshes the display with init or broadcasts
	 * the error.
	 */
	public class AssignTask extends AsyncTask<Void, Void, String> {
		private static final boolean IS_LOGABLE = true;
		/**
		 * Outcome message; it stays null when nothing goes wrong, and onPostExecute reads that as
		 * success.
		 */
		String result = null;
		String mail;

		public AssignTask(String mail) {
			super();
			this.mail = mail;
		}

		/**
		 * Wraps one assignment request with the stored token and serialises it with Gson; it reads
		 * the field task, so it must run after any re-read of the task.
		 */
		private String createJson() {

			WebTaskAssignments assignments = new WebTaskAssignments();
			ArrayList<WebTaskAssignment> assignTasks = new ArrayList<WebTaskAssignment>();
			WebTaskAssignment pojo = new WebTaskAssignment();
			pojo.setServerTaskId(task.getTaskServerId());
			pojo.setAssignById(new AppSharedUserPreferences(mContext)
					.getUserId());
			pojo.setAssignByName(Helper.getUserName(mContext));
			pojo.setAssignToEmail(mail);
			pojo.setSyncFlag(1);

			// The server patient id comes from the local patient row that the task points to.
			pojo.setServerPatientId(new PatientCntrl().getPatientById(mContext,
					task.getPatientId()).getServerId());

			assignTasks.add(pojo);
			assignments.setAssignTasksRequests(assignTasks);
			String token = new AppCredentialPreferences(mContext).getToken();
			assignments.setToken(token);
			Gson create = new GsonBuilder().create();
			String json = create.toJson(assignments);
			Log.d(TAG, "sent json :" + json);
			return json;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {

			CaddyLog.d("webservice_debug", "PushTask pushJson", IS_LOGABLE);
			if (Helper.isNetworkAvailable(mContext)) {
				CaddyLog.d(TAG, "network available", IS_LOGABLE);

				RequestParams requestParams = new RequestParams();
				@SuppressWarnings("unused")
				AppCredentialPreferences preferences = new AppCredentialPreferences(
						mContext);
				// A task not yet pushed has no server id to assign: push it first.
				if (task.getTaskServerId() == 0L) {
					new PushAllData(mContext).push();
					// Re-reads the task so that createJson sends the server id stored by the push.
					task = getTask(taskId);
				}

				String json = createJson();
				requestParams.add("json", json);

				// The handler below writes into result, and doInBackground returns that value once
				// this call comes back.
				WebService.postSynchronous("patient/task/assign",
						requestParams, new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								CaddyLog.d(TAG, " onSuccess  JSONObject2 "
										+ response.toString(), true);
								String responseJsonObject = response.toString();
								Gson gson = new GsonBuilder().create();
								WebTaskAssignments assignments = gson.fromJson(
										responseJsonObject,
										WebTaskAssignments.class);
								// On 401 a token fetch is started and an error message is set in
								// result.
								if (assignments.getStatus() == JsonMarkup.TOKEN_INVALID) {
									CaddyLog.d(TAG,
											"token invallid fetchtoken called",
											true);
									Helper.fetchToken(mContext);
									result = "Server error please try again later";
								} else {
									// Only the first returned assignment is used; a missing or
									// empty list leaves result null, which onPostExecute reports
									// as success.
									ArrayList<WebTaskAssignment> taskAssignments = assignments
											.getAssignTasksRequests();
									if (null != taskAssignments
											&& (0 != taskAssignments.size())) {
										WebTaskAssignment webAssignment = taskAssignments
												.get(0);
										int syncFlag = webAssignment
												.getSyncFlag();
										long serverAssignTaskId = webAssignment
												.getServerAssignTaskId();

										// Data flagged for insertion is upserted: a stored row
										// with the same server assignment id is updated, otherwise
										// a new row is inserted.
										if (Helper.isDataToInsert(syncFlag)) {
											TaskAssignmentCntrl cntrl = new TaskAssignmentCntrl();
											TaskAssignmentPojo assignmentPojo = cntrl
													.getTaskAssignmentByServerId(
															mContext,
															serverAssignTaskId);
											TaskAssignmentPojo pojo = new TaskAssignmentPojo();
											pojo.setServerAssignTaskId(webAssignment
													.getServerAssignTaskId());
											pojo.setTaskServerId(webAssignment
													.getServerTaskId());
											pojo.setAssignById(webAssignment
													.getAssignById());
											pojo.setAssignByName(webAssignment
													.getAssignByName());
											pojo.setAssignToId(webAssignment
													.getAssignToId());
											pojo.setAssignToName(webAssignment
													.getAssignToName());
											pojo.setAssignTime(webAssignment
													.getAssignTime());
											pojo.setCreatedByName(webAssignment
													.getCreatedByName());

											pojo.setStatus(webAssignment
													.getAssignStatus());
											pojo.setSyncFlag(webAssignment
													.getSyncFlag());

											if (assignmentPojo == null) {
												cntrl.insert(mContext, pojo);
											} else {
												// Copying the device id over makes update target the
												// existing local row.
												long localTaskAsignId = assignmentPojo
														.getDeviceAssignTaskId();
												pojo.setDeviceAssignTaskId(localTaskAsignId);
												cntrl.update(mContext, pojo);
											}

										} else if (syncFlag == 3) {
											// Sync flags 3 and 4 get their own messages; any other
											// flag that is not for insertion gives a generic
											// server error.
											result = "Email doesnot exist";
										} else if (syncFlag == 4) {
											result = "Task already assign to this user";
										} else {
											result = "Server Error please try later";
											CaddyLog.e(TAG,
													"TAsk is  null", true);
										}

									}
									// Set for every response that is not a token error, including
									// those that set an error message above.
									Helper.setPushSucces(true);
								}
							}

							// Each failure overload marks the push as failed and sets the same
							// message, which onPostExecute then broadcasts.
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								Helper.setPushSucces(false);
								result = "Server error please try again later";
								CaddyLog.e(TAG, "Server error :-" + statusCode,
										true);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONArray errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								Helper.setPushSucces(false);
								result = "Server error please try again later";
								CaddyLog.e(TAG, "Server error :-" + statusCode,
										true);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								Helper.setPushSucces(false);
								result = "Server error please try again later";
								CaddyLog.e(TAG, "Server error :-" + statusCode,
										true);
							}

						}, false);
			} else {
				// Without a network the request is skipped, and the connection error string is
				// returned with a "Server error:" prefix.
				result = "Server error:"
						+ mContext.getResources().getString(
								R.string.msg_error_connection);
				CaddyLog.e(TAG, "Server error :-"
						+ mContext.getResources().getString(
								R.string.msg_error_connection), true);
				Helper.setPushSucces(false);
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {

			// A null or empty result means success, and init re-reads the newly stored assignment
			// and redraws; any other message goes out through Helper.sendErrorBroadCast.
			if (TextUtils.isEmpty(result)) {
				result = "Task successfully assign to " + mail;
				init();
			} else {
				Helper.sendErrorBroadCast(mContext, result);
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Sends the current user's acceptance of the assignment and stores the returned assignment
	 * with status 1. It only starts from the Accept button, and init attaches that listener only
	 * when taskAssignment was found, so createJson can read it.
	 */
	public class AcceptTask extends AsyncTask<Void, Void, String> {
		private static final boolean IS_LOGABLE = true;
		String result = null;

		private String createJson() {

			WebTaskAssignments assignments = new WebTaskAssignments();
			ArrayList<WebTaskAssignment> assignTasks = new ArrayList<WebTaskAssignment>();
			WebTaskAssignment pojo = new WebTaskAssignment();
			// Request fields are copied from the stored assignment, including its device and
			// server assignment ids; the sync flag is set to 1.
			pojo.setServerTaskId(taskAssignment.getTaskServerId());
			pojo.setAssignById(taskAssignment.getAssignById());
			pojo.setAssignByName(taskAssignment.getAssignByName());

			pojo.setSyncFlag(1);
			pojo.setDeviceAssignTaskId(taskAssignment.getDeviceAssignTaskId());
			pojo.setServerAssignTaskId(taskAssignment.getServerAssignTaskId());
			pojo.setAssignToId(taskAssignment.getAssignToId());
			pojo.setAssignToName(taskAssignment.getAssignToName());
			pojo.setServerPatientId(new PatientCntrl().getPatientById(mContext,
					task.getPatientId()).getServerId());

			assignTasks.add(pojo);
			assignments.setAssignTasksRequests(assignTasks);
			String token = new AppCredentialPreferences(mContext).getToken();
			assignments.setToken(token);
			Gson create = new GsonBuilder().create();
			String json = create.toJson(assignments);
			Log.d(TAG, "sent json :" + json);
			return json;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... params) {

			CaddyLog.d("webservice_debug", "PushTask pushJson", IS_LOGABLE);
			if (Helper.isNetworkAvailable(mContext)) {
				CaddyLog.d(TAG, "network available", IS_LOGABLE);

				RequestParams requestParams = new RequestParams();
				// When the task has no server id yet, the push service is started before the
				// request is built.
				if (task.getTaskServerId() == 0L)
					pushTaskComments();
				String json = createJson();
				requestParams.add("json", json);

				WebService.postSynchronous("patient/task/processRequest",
						requestParams, new JsonHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								CaddyLog.d(TAG, " onSuccess  JSONObject2 "
										+ response.toString(), true);
								String responseJsonObject = response.toString();
								Gson gson = new GsonBuilder().create();
								WebTaskAssignments assignments = gson.fromJson(
										responseJsonObject.toString(),
										WebTaskAssignments.class);
								// On a token error a token fetch starts and an error message is
								// set; otherwise every returned assignment is processed.
								if (assignments.getStatus() != JsonMarkup.TOKEN_INVALID) {
									ArrayList<WebTaskAssignment> taskAssignments = assignments
											.getAssignTasksRequests();
									// Each assignment is stored only when its server task exists
									// locally; a flag that is not for insertion sets the error,
									// but the loop goes on with the rest.
									for (WebTaskAssignment webAssignment : taskAssignments) {
										int syncFlag = webAssignment
												.getSyncFlag();
										long serverAssignTaskId = webAssignment
												.getServerAssignTaskId();

										if (Helper.isDataToInsert(syncFlag)) {
											Task serverTask = new TaskCntrl()
													.getTaskByTaskServerId(
															mContext,
															webAssignment
																	.getServerTaskId());
											if (null != serverTask) {
												TaskAssignmentCntrl cntrl = new TaskAssignmentCntrl();
												TaskAssignmentPojo assignmentPojo = cntrl
														.getTaskAssignmentByServerId(
																mContext,
																serverAssignTaskId);
												TaskAssignmentPojo pojo = new TaskAssignmentPojo();
												pojo.setServerAssignTaskId(webAssignment
														.getServerAssignTaskId());
												pojo.setTaskServerId(webAssignment
														.getServerTaskId());
												pojo.setAssignById(webAssignment
														.getAssignById());
												pojo.setAssignByName(webAssignment
														.getAssignByName());
												pojo.setAssignToId(webAssignment
														.getAssignToId());
												pojo.setAssignToName(webAssignment
														.getAssignToName());
												pojo.setAssignTime(webAssignment
														.getAssignTime());
												pojo.setCreatedByName(webAssignment
														.getCreatedByName());
												pojo.setStatus(webAssignment
														.getAssignStatus());
												pojo.setSyncFlag(webAssignment
														.getSyncFlag());
												// Status 1 replaces the server's assign status
												// copied above, so init then shows the accepted
												// label and offers Assign for this assignment.
												pojo.setStatus(1);

												if (assignmentPojo == null) {
													cntrl.insert(mContext, pojo);
												} else {
													long localTaskAsignId = assignmentPojo
															.getDeviceAssignTaskId();
													pojo.setDeviceAssignTaskId(localTaskAsignId);
													cntrl.update(mContext, pojo);
												}
											}
										} else {
											result = "Unable to process request";
											CaddyLog.e(TAG, "TAsk is  null",
													true);
										}

									}
									Helper.setPushSucces(true);
								} else {
									CaddyLog.d(TAG,
											"token invallid fetchtoken called",
											true);
									Helper.fetchToken(mContext);
									result = "Server error please try again later";
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								Helper.setPushSucces(false);
								result = "Server error please try again later";
								CaddyLog.e(TAG, "Server error :-" + statusCode,
										true);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONArray errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								Helper.setPushSucces(false);
								result = "Server error please try again later";
								CaddyLog.e(TAG, "Server error :-" + statusCode,
										true);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								Helper.setPushSucces(false);
								result = "Server error please try again later";
								CaddyLog.e(TAG, "Server error :-" + statusCode,
										true);
							}

						}, false);
			} else {
				// Without a network, only the connection error string is returned, with no prefix.
				result = "" + mContext.getResources().getString(
						R.string.msg_error_connection);
				CaddyLog.e(TAG, "Server error :-"
						+ mContext.getResources().getString(
								R.string.msg_error_connection), true);
				Helper.setPushSucces(false);
			}
			return result;

		}

		@Override
		protected void onPostExecute(String result) {

			// Same handling as AssignTask: a null or empty result refreshes the screen with init,
			// and anything else is broadcast as an error.
			if (TextUtils.isEmpty(result)) {
				result = "request accepted";
				init();
			} else {
				Helper.sendErrorBroadCast(mContext, result);
			}
			super.onPostExecute(result);
		}

	}

}
