/*
 * Uploads pending task assignments and stores the server's assignment details locally. creatJson
 * collects the assignments with sync value 1 and then those with value 2. For each one it looks up
 * the task and patient to attach their server ids, then adds the assigning user's id and name, the
 * recipient email and the auth token, and serializes the batch with Gson. pushJson posts it to
 * patient/task/assign; the handler rebuilds each returned insert-type assignment as a
 * TaskAssignmentPojo and updates it through TaskAssignmentCntrl. The outcome goes through
 * Helper.setPushSucces, and a TOKEN_INVALID reply triggers Helper.fetchToken.
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.util.Log;

import com.melvania.controller.PatientCntrl;
import com.melvania.controller.TaskAssignmentCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.entities.Patient;
import com.melvania.entities.Task;
import com.melvania.entities.TaskAssignmentPojo;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebTaskAssignment;
import com.melvania.webservice.pojo.WebTaskAssignments;
import com.melvania.webservice.service.WebService;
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

public class PushTaskAssignment extends JsonMarkup{
	protected final static String TAG = PushTaskAssignment.class
			.getSimpleName();
	private static final boolean IS_LOGABLE = true;
	private Context mContext;
	/**
	 * Nothing in this class assigns this field, so pushJson returns false in every branch; callers
	 * learn the outcome from Helper.setPushSucces.
	 */
	private boolean mFLAG_INSERTDE = false;

	public PushTaskAssignment(Context context) {
		mContext = context;
	}

	/**
	 * Returns null when no assignment has sync value 1 or 2. For example, one pending assignment
	 * yields a payload with a single assignTasksRequests entry plus the token.
	 */
	@Override
	protected String creatJson() {
		TaskAssignmentCntrl mTaskAssignmentCntrl = new TaskAssignmentCntrl();
		ArrayList<TaskAssignmentPojo> noteListByStatus1 = mTaskAssignmentCntrl.getTaskAssignmentsBySync(mContext, 1);
		ArrayList<TaskAssignmentPojo> noteListByStatus4 = mTaskAssignmentCntrl.getTaskAssignmentsBySync(mContext, 2);
		
		// The value-2 assignments are appended after the value-1 ones, and the first list serves
		// as the combined batch.
		noteListByStatus1.addAll(noteListByStatus4);
		WebTaskAssignments mArrPojoTaskAssignments;
		Gson gson;
		String json;
		if (noteListByStatus1.size() != 0) {
			 mArrPojoTaskAssignments =  new WebTaskAssignments();
			 ArrayList<WebTaskAssignment> assignTasks = new ArrayList<WebTaskAssignment>();

			
			for(TaskAssignmentPojo taskAssignment : noteListByStatus1){
				WebTaskAssignment webTaskAssignment =new WebTaskAssignment();
				
				TaskCntrl taskCntrl = new TaskCntrl();
				// The assignment stores only the local task id, so the task is loaded to get its
				// server task id and, through its local patient, the server patient id; if the
				// task is missing, neither id is set on that entry.
				Task task = taskCntrl.getTask(mContext, taskAssignment.getTaskId());
				if(task!=null){
					webTaskAssignment.setServerTaskId(task.getTaskServerId());
					PatientCntrl patientCntrl = new PatientCntrl();
					Patient patientById = patientCntrl.getPatientById(mContext, task.getPatientId());
					webTaskAssignment.setServerPatientId(patientById.getServerId());
				}
				// The device assignment id is sent and comes back in the reply, where it is copied
				// into the rebuilt assignment passed to update.
				webTaskAssignment.setDeviceAssignTaskId(taskAssignment.getDeviceAssignTaskId());
				// The assigner's id and name come from the signed-in user's stored preferences and
				// user name, not from the assignment row.
				webTaskAssignment.setAssignById(new AppSharedUserPreferences(mContext).getUserId());
				webTaskAssignment.setAssignByName(Helper.getUserName(mContext));
				// Only the recipient's email is sent; the handler later reads assignToId and
				// assignToName from the server's entries.
				webTaskAssignment.setAssignToEmail(taskAssignment.getSendToMail());
				webTaskAssignment.setSyncFlag(taskAssignment.getSyncFlag());
				assignTasks.add(webTaskAssignment);
			}
			
			mArrPojoTaskAssignments.setAssignTasksRequests(assignTasks);
			
			AppCredentialPreferences mPrefoScred = new AppCredentialPreferences(
					mContext);
			String token = mPrefoScred.getToken();
			// The token is placed inside the JSON body that pushJson sends as one form field.
			mArrPojoTaskAssignments.setToken(token);

			gson = new GsonBuilder().create();
			
			json = gson.toJson(mArrPojoTaskAssignments);
			// the json carries the auth token, so only its size is logged
			Log.d(TAG,"sent json :"+assignTasks.size()+" assignments");
		} else {
			json = null;
		}
		return json;
	}

	/**
	 * Only logs when the string is null; without a network it marks the push failed and sends
	 * nothing.
	 */
	@Override
	protected Boolean pushJson(String mJsonTaskAssignments) {
		/*
		 * do webservice call to push task assignments
		 */
		if (mJsonTaskAssignments == null) {
			CaddyLog.d(TAG, "NO TaskAssignments to push", IS_LOGABLE);
		} else {
			CaddyLog.d("webservice_debug", "TaskAssignments pushJson",
					IS_LOGABLE);
			if (Helper.isNetworkAvailable(mContext)) {
				CaddyLog.d(TAG, "network available", IS_LOGABLE);
				RequestParams mReqParma = new RequestParams();

				new AppCredentialPreferences(mContext);

				// The whole serialized batch goes in a single form field named json.
				mReqParma.add("json", mJsonTaskAssignments);
				WebService.postSynchronous("patient/task/assign", mReqParma,
						new JsonHttpResponseHandler() {

							WebTaskAssignments pVital;

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								CaddyLog.d(TAG, " onSuccess  JSONObject2 "
										+ response.toString(), IS_LOGABLE);
								String responseJsonObject = response.toString();
								Gson gson = new GsonBuilder().create();
								pVital = gson.fromJson(responseJsonObject,
										WebTaskAssignments.class);

								// Any status other than TOKEN_INVALID is handled as an accepted
								// reply, and each returned assignment is examined by its sync
								// flag.
								if (pVital.getStatus() != TOKEN_INVALID) {

									ArrayList<WebTaskAssignment> mArrWebTaskAssignment = pVital
											.getAssignTasksRequests();
									int mDeviceFlag;
									for (WebTaskAssignment mWebTaskAssignment : mArrWebTaskAssignment) {
										mDeviceFlag = mWebTaskAssignment
												.getSyncFlag();
										
										mWebTaskAssignment
												.getServerAssignTaskId();
										// Insert-type flags rebuild a full TaskAssignmentPojo from
										// the reply, including server ids, assigner, recipient,
										// assign time, creator name and status, and hand it to
										// update.
										if (Helper
												.isDataToInsert(mDeviceFlag)) {
											
											TaskAssignmentPojo taskAssignment = new TaskAssignmentPojo();
											taskAssignment
													.setServerAssignTaskId(mWebTaskAssignment
															.getServerAssignTaskId());
											taskAssignment
													.setTaskServerId(mWebTaskAssignment
															.getServerTaskId());
											taskAssignment
													.setAssignById(mWebTaskAssignment
															.getAssignById());
											taskAssignment
													.setAssignByName(mWebTaskAssignment
															.getAssignByName());
											taskAssignment
													.setAssignToId(mWebTaskAssignment
															.getAssignToId());
											taskAssignment
													.setAssignToName(mWebTaskAssignment
															.getAssignToName());
											taskAssignment
													.setAssignTime(mWebTaskAssignment
															.getAssignTime());
											taskAssignment
													.setCreatedByName(mWebTaskAssignment
															.getCreatedByName());
											// The server's assignStatus is stored in the local
											// status field.
											taskAssignment
													.setStatus(mWebTaskAssignment
															.getAssignStatus());
											taskAssignment
													.setSyncFlag(mWebTaskAssignment
															.getSyncFlag());
											taskAssignment
													.setDeviceAssignTaskId(mWebTaskAssignment
															.getDeviceAssignTaskId());
											// A new controller is created for each updated entry
											// rather than once per request.
											TaskAssignmentCntrl mTaskAssignmentCntrl = new TaskAssignmentCntrl();
											mTaskAssignmentCntrl.update(mContext,taskAssignment);

										} else if (mDeviceFlag == 4 || mDeviceFlag == 3) {
											// delete flags need no local update
										} else {
											// Flags that are neither insert-type nor 3 or 4 are
											// only logged.
											CaddyLog.e(TAG, "TAsk is  null",
													IS_LOGABLE);

										}
									}
									// Success is reported after the loop whether or not any entry
									// was written.
									Helper.setPushSucces(true);

								} else {
									CaddyLog.d(TAG, "token invallid fetchtoken called", IS_LOGABLE);
									// With an invalid token, nothing is written locally and
									// setPushSucces is not called; a new token is requested
									// instead.
									Helper.fetchToken(mContext);
								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								// Each onFailure overload, whatever the error body's form, marks
								// the push failed and logs the status code.
								Helper.setPushSucces(false);
								CaddyLog.e(TAG, "Server error :-" + statusCode,
										IS_LOGABLE);

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONArray errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								Helper.setPushSucces(false);
								CaddyLog.e(TAG, "Server error :-" + statusCode,
										IS_LOGABLE);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								Helper.setPushSucces(false);
								CaddyLog.e(TAG, "Server error :-" + statusCode,
										IS_LOGABLE);
							}

						}, false);
			} else {
				CaddyLog.e(TAG, "Server error :-"
						+ mContext.getResources().getString(
								R.string.msg_error_connection), IS_LOGABLE);
				// With no network, the push is marked failed without attempting the request.
				Helper.setPushSucces(false);
			}

		}

		return mFLAG_INSERTDE;
	}
}
