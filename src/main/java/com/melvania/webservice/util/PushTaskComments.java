/*
 * Uploads pending task comments and writes the server's comment data back locally. creatJson
 * gathers the comments with sync value 1 and then those with value 2. It resolves each comment's
 * server task id, either directly or through its local task, and that task's server patient id,
 * then adds the token and serializes the batch with Gson. pushJson posts it to
 * patient/addTaskComments; the handler rebuilds a Comment from each returned insert-type entry and
 * passes it to TaskCommentCntrl.update. Results go through Helper.setPushSucces, and a
 * TOKEN_INVALID status triggers Helper.fetchToken.
 */
package com.melvania.webservice.util;

import android.content.Context;

import com.melvania.controller.TaskCntrl;
import com.melvania.controller.TaskCommentCntrl;
import com.melvania.entities.Comment;
import com.melvania.entities.Task;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebTaskComment;
import com.melvania.webservice.pojo.WebTaskComments;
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

public class PushTaskComments extends JsonMarkup {

	private static final boolean IS_LOGABLE = true;
	private static final String TAG = "PushTaskComments";
	/**
	 * Nothing in this class assigns this field, so pushJson returns false in every branch.
	 */
	private boolean mFLAG_INSERTDE = false;
	Context mContext;

	public PushTaskComments(Context context) {
		mContext = context;
	}

	/**
	 * Returns null when no comment has sync value 1 or 2; otherwise it returns one JSON object
	 * holding every pending comment plus the token.
	 */
	@Override
	protected String creatJson() {
		TaskCommentCntrl n_cntrl = new TaskCommentCntrl();
		ArrayList<Comment> noteslist1 = n_cntrl.getCommentsBySyncId(mContext, 1);
		ArrayList<Comment> noteslist2 = n_cntrl.getCommentsBySyncId(mContext, 2);

		// The value-2 comments are appended after the value-1 ones, and the first list serves as
		// the combined batch.
		noteslist1.addAll(noteslist2);
		WebTaskComments patientVitalst;
		Gson gson;
		String json;
		if (noteslist1.size() != 0) {
			ArrayList<WebTaskComment> webCommentList = new ArrayList<WebTaskComment>();
			
			for (Comment comment : noteslist1) {
				WebTaskComment webCmt = new WebTaskComment();
				
				
				webCmt.setCommentText(comment.getCommentText());
				webCmt.setCreatedTime(comment.getCreatedDateTime());
				// The local comment id is sent as deviceTaskCommentId, and the handler copies it
				// back into the Comment it updates.
				webCmt.setDeviceTaskCommentId(comment.getId());
				webCmt.setServerTaskCommentId(comment.getServerCommentId());
				
				// A commentedOnId of 0 means no server task id is stored, so the local task it
				// points at supplies one; if that task is missing, the server task id is not set.
				// For example, commentedOnId 0 with commentedOnIdLocal 12 sends task 12's server
				// id.
				if (comment.getCommentedOnId() == 0) {
					
					if(new TaskCntrl().getTask(mContext, comment.getCommentedOnIdLocal())!=null){
						long sTID = new TaskCntrl().getTask(mContext, comment.getCommentedOnIdLocal()).getTaskServerId();
						webCmt.setServerTaskId(sTID);
					}

				} else {
					webCmt.setServerTaskId(comment.getCommentedOnId());
				}
				
				// The patient is found by looking the task up again by the server task id just
				// chosen, so if no task matches it, the server patient id is not set.
				TaskCntrl taskCntrl = new TaskCntrl();
				Task task = taskCntrl.getTaskByTaskServerId(mContext, webCmt.getServerTaskId());
				if(task!=null){
					webCmt.setServerPatientId(task.getPatientServerId());
				}
				
				
				webCmt.setSyncFlag(comment.getSyncFlag());
				// The commenter's id is sent as userId.
				webCmt.setUserId(comment.getCommentedById());
				webCommentList.add(webCmt);
			}
			patientVitalst = new WebTaskComments();
			patientVitalst.setTaskComments(webCommentList);

			AppCredentialPreferences mPrefoScred = new AppCredentialPreferences(
					mContext);
			String token = mPrefoScred.getToken();
			// The token is placed inside the JSON body that pushJson sends as one form field.
			patientVitalst.setToken(token);

			gson = new GsonBuilder().create();
			json = gson.toJson(patientVitalst);

			// the json carries the auth token, so only its size is logged
			CaddyLog.d(TAG, "JASON :-" + webCommentList.size() + " comments", IS_LOGABLE);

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
	protected Boolean pushJson(String mJsonComments) {
		/*
		 * do webservice call to push task comments
		 */
		if (mJsonComments == null) {
			CaddyLog.d(TAG, "NO PushTaskComment to push", IS_LOGABLE);
		} else {
			CaddyLog.d("webservice_debug", "PushTaskComment pushJson",
					IS_LOGABLE);
			if (Helper.isNetworkAvailable(mContext)) {
				CaddyLog.d(TAG, "network available", IS_LOGABLE);
				RequestParams mReqParma = new RequestParams();

				mReqParma.add("json", mJsonComments);

				WebService.postSynchronous("patient/addTaskComments", mReqParma,
						new JsonHttpResponseHandler() {

							// One comment controller is created per request and shared by all
							// updates in onSuccess.
							TaskCommentCntrl t_cntrl = new TaskCommentCntrl();
							WebTaskComments pVitalst;

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								CaddyLog.d(TAG, " onSuccess  JSONObject2 "
										+ response.toString(), IS_LOGABLE);
								String responseJsonObject = response.toString();
								Gson gson = new GsonBuilder().create();
								pVitalst = gson.fromJson(
										responseJsonObject.toString(),
										WebTaskComments.class);
								

								// Any status other than TOKEN_INVALID is handled as an accepted
								// reply, and each returned comment is examined.
								if (pVitalst.getStatus() != TOKEN_INVALID) {

									ArrayList<WebTaskComment> webTaskComments = pVitalst
											.getTaskComments();
									int mDeviceFlag;
									for (WebTaskComment webComment : webTaskComments) {
										mDeviceFlag = webComment.getSyncFlag();
										if (Helper
												.isDataToInsert(mDeviceFlag)) {
											// The rebuilt comment carries the local id, text,
											// server comment id, server task id, created time and
											// sync flag from the reply; no commenter id or local
											// task id is set on it.
											Comment comment = new Comment();
											
											
											comment.setId(webComment.getDeviceTaskCommentId());
											comment.setCommentText(webComment.getCommentText());
											comment.setServerCommentId(webComment.getServerTaskCommentId());
											comment.setCommentedOnId(webComment.getServerTaskId());
											comment.setCreatedDateTime(webComment.getCreatedTime());
											comment.setSyncFlag(webComment.getSyncFlag());
											
											t_cntrl.update(mContext,comment);

										} else {
											// Entries whose flag is not insert-type are only
											// logged, not written.
											CaddyLog.e(TAG,
													"Webcomments is null",
													IS_LOGABLE);
										}
									}
									// Success is reported after the loop whether or not any
									// comment was written.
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
								CaddyLog.e(TAG, "Server error :-" + statusCode,
										IS_LOGABLE);
								// Each onFailure overload, whatever the error body's form, logs
								// the status code and marks the push failed.
								Helper.setPushSucces(false);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONArray errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								CaddyLog.e(TAG, "Server error :-" + statusCode,
										IS_LOGABLE);
								Helper.setPushSucces(false);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								CaddyLog.e(TAG, "Server error :-" + statusCode,
										IS_LOGABLE);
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
