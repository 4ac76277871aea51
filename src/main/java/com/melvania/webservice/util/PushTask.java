/*
 * Uploads locally changed tasks to the server and writes the server's reply back into the local
 * task store. creatJson gathers the tasks with sync value 1 and then those with value 2. It
 * converts each to a WebTask carrying server-side ids, adds the stored auth token and serializes
 * the batch with Gson. pushJson posts that string to patient/addTasks1, and its response handler
 * updates the matching local tasks. The outcome is recorded through Helper.setPushSucces, or
 * Helper.fetchToken is called when the server reports TOKEN_INVALID; a null from creatJson means
 * there is nothing to send.
 */
package com.melvania.webservice.util;

import android.content.Context;

import com.melvania.controller.PatientCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.entities.Patient;
import com.melvania.entities.Task;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebTask;
import com.melvania.webservice.pojo.WebTasks;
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

public class PushTask extends JsonMarkup {
	protected final static String TAG = PushTask.class.getSimpleName();
	private static final boolean IS_LOGABLE = true;
	private Context mContext;
	/**
	 * Nothing in this class assigns this field, so pushJson always returns its initial false; the
	 * request's outcome is published through Helper.setPushSucces instead.
	 */
	private boolean mFLAG_INSERTDE = false;

	public PushTask(Context context) {
		mContext = context;
	}

	/**
	 * Returns null when no task has sync value 1 or 2, which pushJson treats as nothing to push.
	 * For example, two tasks at value 1 and one at value 2 give one payload whose tasks list holds
	 * three entries in that order.
	 */
	@Override
	protected String creatJson() {
		TaskCntrl t_cntrl = new TaskCntrl();
		ArrayList<Task> noteslist = t_cntrl.getTaskBySynId(mContext, 1);
		ArrayList<Task> noteslistEDIT = t_cntrl.getTaskBySynId(mContext, 2);
		// The value-2 rows are appended after the value-1 rows, and the first list, now holding
		// both, is reused as the whole batch.
		noteslist.addAll(noteslistEDIT);
		WebTasks webTasks;
		Gson gson;
		String json = null;
		if (noteslist.size() != 0) {
			ArrayList<WebTask> webnoteslist = new ArrayList<WebTask>();
			for (int i = 0; i < noteslist.size(); i++) {
				Task task = noteslist.get(i);
				WebTask webTask = new WebTask();
				webTask.setCreatedTimestamp(task.getCreatedTimestamp());
				// The local row id is sent as deviceTaskId; the response handler reads it back
				// from the reply and passes it into the Task it rebuilds for update.
				webTask.setDeviceTaskId(task.getId());
				webTask.setDueTimestamp(task.getDueTimestamp());
				webTask.setNote(task.getNote());
				
				// A task with no stored patient server id takes it from its local patient record.
				// For example, patient server id 0 with local patient 7 sends patient 7's server
				// id.
				if(task.getPatientServerId() == 0){
					long psID = new PatientCntrl().getPatientById(mContext,
							task.getPatientId()).getServerId();
					webTask.setServerPatientId(psID);
					
				}else{
					webTask.setServerPatientId(task.getPatientServerId());
				}
				
				
				webTask.setStatus(task.getStatus());
				webTask.setSyncFlag(task.getSync());
				webTask.setTaskCategoryId(task.getTaskCategoryId());
				webTask.setUpdatedTime(task.getUpdatedTime());
				webTask.setServerTaskId(task.getTaskServerId());
				webnoteslist.add(webTask);
			}
			webTasks = new WebTasks();
			webTasks.setTasks(webnoteslist);

			AppCredentialPreferences mPrefoScred = new AppCredentialPreferences(
					mContext);
			String token = mPrefoScred.getToken();
			// The token travels inside the JSON body, not as a separate request field.
			webTasks.setToken(token);

			gson = new GsonBuilder().create();
			json = gson.toJson(webTasks);

			// the json carries the auth token, so only its size is logged
			CaddyLog.d(TAG, "JASON :-" + webnoteslist.size() + " tasks", IS_LOGABLE);

		} else {
			json = null;
		}
		return json;
	}

	/**
	 * Only logs when json is null; without a network it marks the push failed and sends nothing.
	 */
	@Override
	protected Boolean pushJson(String json) {
		if (json == null) {
			CaddyLog.d(TAG, "NO Task to push", IS_LOGABLE);
		} else {
			CaddyLog
					.d("webservice_debug", "PushTask pushJson", IS_LOGABLE);
			if (Helper.isNetworkAvailable(mContext)) {
				CaddyLog.d(TAG, "network available", IS_LOGABLE);
				RequestParams req = new RequestParams();
				new AppCredentialPreferences(mContext);
				// The whole serialized batch goes in a single form field named json.
				req.add("json", json);
				WebService.postSynchronous("patient/addTasks1", req,
						new JsonHttpResponseHandler() {
							// These controllers are created once per request and shared by the
							// callbacks below.
							TaskCntrl t_cntrl = new TaskCntrl();
							PatientCntrl p_cntrl = new PatientCntrl();
							WebTasks pVitalst;

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers,
										response);
								CaddyLog.d(TAG,
										" onSuccess  JSONObject2 "
												+ response.toString(),
										IS_LOGABLE);
								String responseJsonObject = response
										.toString();
								Gson gson = new GsonBuilder().create();
								pVitalst = gson.fromJson(
										responseJsonObject.toString(),
										WebTasks.class);
								
								// Any status other than TOKEN_INVALID is handled as an accepted
								// reply, and each returned task is examined.
								if (pVitalst.getStatus() != TOKEN_INVALID) {

									ArrayList<WebTask> webTasksList = pVitalst
											.getTasks();
									int syncFlag;
									for (WebTask webTask : webTasksList) {
										syncFlag = webTask.getSyncFlag();
										// Only entries whose returned sync flag passes
										// Helper.isDataToInsert are written back; all others are
										// just logged.
										if (Helper
												.isDataToInsert(syncFlag)) {
											long createdTimestamp = webTask
													.getCreatedTimestamp();
											long deviceTaskId = webTask
													.getDeviceTaskId();
											long dueTimestamp = webTask
													.getDueTimestamp();
											String note = webTask.getNote();
											long serverPatientId = webTask
													.getServerPatientId();
											int status = webTask.getStatus();
											int syncFlag1 = webTask
													.getSyncFlag();
											int taskCategoryId = webTask
													.getTaskCategoryId();
											long updatedTime = webTask
													.getUpdatedTime();
											long serverTaskId = webTask
													.getServerTaskId();
											
											// The reply identifies the patient by server id, so it
											// is mapped back to a local patient; if none is found,
											// the entry is skipped without a log.
											Patient patientByServerId = p_cntrl.getPatientByServerId(mContext, serverPatientId);
											if(patientByServerId!=null){
												
												// The rebuilt task takes its local patient id, user
												// id and patient server id from the local patient
												// record, and its server task id, sync flag and
												// other fields from the reply.
												Task task = new Task(patientByServerId.getId(),
														note, createdTimestamp, dueTimestamp, status,
														taskCategoryId, deviceTaskId, syncFlag1,
														patientByServerId.getUserId(), updatedTime,
														patientByServerId.getServerId(), serverTaskId);

												t_cntrl.update(mContext, task);
											}

										} else {
											CaddyLog.e(TAG, "patient null",
													IS_LOGABLE);
										}
									}
									// Success is reported after the loop no matter how many
									// entries were written or skipped.
									Helper.setPushSucces(true);
								} else {
									CaddyLog.d(TAG, "token invallid fetchtoken called", IS_LOGABLE);
									// With an invalid token, no local row changes and
									// setPushSucces is not called here; a new token is requested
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
								CaddyLog.e(TAG, "Server error :-"
										+ statusCode, IS_LOGABLE);
								// Each onFailure overload, whatever form the error body takes,
								// logs the status code and marks the push failed.
								Helper.setPushSucces(false);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONArray errorResponse) {
								super.onFailure(statusCode, headers,
										throwable, errorResponse);
								CaddyLog.e(TAG, "Server error :-"
										+ statusCode, IS_LOGABLE);
								Helper.setPushSucces(false);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers,
										throwable, errorResponse);
								CaddyLog.e(TAG, "Server error :-"
										+ statusCode, IS_LOGABLE);
								Helper.setPushSucces(false);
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
