/*
 * Gathers alert comments queried with sync id 1 and 2 and maps each to a WebAlertComment carrying
 * the server ids of the detail and patient it belongs to. It posts them with the stored token as
 * one JSON payload to patient/addPatientDetailComments. creatJson returns null when there is
 * nothing to send, and pushJson skips the request in that case. On success, each returned comment
 * whose sync flag passes Helper.isDataToInsert is written back with the server's ids and flag,
 * after which the push is marked successful; failures and a missing network mark it failed.
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.util.Log;

import com.melvania.controller.AlertCommentCntrl;
import com.melvania.controller.DetailCntrl;
import com.melvania.entities.Comment;
import com.melvania.entities.Detail;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebAlertComment;
import com.melvania.webservice.pojo.WebAlertComments;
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

public class PushAlertComments extends JsonMarkup {
	private static final String TAG = "PushAlertComments";
	private static final boolean IS_LOGABLE = true;
	Context mContext;
	private Boolean mFLAG_INSERTDE = false;

	public PushAlertComments(Context context) {
		this.mContext = context;
	}

	@Override
	protected String creatJson() {

		AlertCommentCntrl alertCommentCntrl = new AlertCommentCntrl();

		ArrayList<Comment> commentList = alertCommentCntrl
				.getCommentsBySyncId(mContext, 1);
		ArrayList<Comment> editCommentList = alertCommentCntrl
				.getCommentsBySyncId(mContext, 2);
		
		// Both groups are merged and sent in query order, without the edit-first sorting used for
		// admissions.
		commentList.addAll(editCommentList);

		ArrayList<WebAlertComment> webCommentList = new ArrayList<WebAlertComment>();
		if (commentList.size() != 0) {

			
			for (Comment comment : commentList) {
				WebAlertComment webComment = new WebAlertComment();
				webComment.setCommentText(comment.getCommentText());
				webComment.setCreatedTime(comment.getCreatedDateTime());
				webComment.setDevicePDetailCommentId(comment.getId());
				webComment.setServerPDetailCommentId(comment
						.getServerCommentId());
				if (comment.getCommentedOnId()==0) {
					// Detail not yet synced: resolve its server id through the local id
					ArrayList<Detail> detailList = new DetailCntrl()
					.getHistoryByID(mContext,comment.getCommentedOnIdLocal());
					
					
					// When no local detail matches the local id, no server detail id is set on the
					// comment.
					if (detailList.size()!=0) {
						long zeroCommentID = detailList.get(0).getServerDetailId();
						webComment.setServerPatientDetailId(zeroCommentID);
					}
					
					
				} else {
					webComment.setServerPatientDetailId(comment
							.getCommentedOnId());
				}

				// The server patient id is taken from the detail found by the server detail id set
				// above, e.g. a comment on local detail 5 whose detail has server id 80 is sent
				// with detail 80 and that detail's server patient id; with no matching detail, the
				// patient id stays unset.
				DetailCntrl detailCntrl =new DetailCntrl();
				Detail detail =detailCntrl.getHistoryByServerDetailId(mContext, webComment.getServerPatientDetailId());
				if (detail!=null) {
					webComment.setServerPatientId(detail.getServerPatientId());
				}
				webComment.setSyncFlag(comment.getSyncFlag());
				webComment.setUserId(comment.getCommentedById());
				webCommentList.add(webComment);
			}

			WebAlertComments comments = new WebAlertComments();
			comments.setPatientDetailComment(webCommentList);
			AppCredentialPreferences preferences = new AppCredentialPreferences(
					mContext);
			String token = preferences.getToken();
			comments.setToken(token);
			Gson gson = new GsonBuilder().create();
			String json = gson.toJson(comments);
			// Only the comment list is logged, not the wrapper that holds the token.
			CaddyLog.d(TAG, "JASON :-" + gson.toJson(webCommentList), IS_LOGABLE);

			return json;
		}
		return null;
	}

	

	@Override
	public Boolean pushJson(final String jasonString) {
		// A null payload means no pending comments, so no request is made and the push-success
		// flag is left as it was.
		if (jasonString == null) {
			Log.d(TAG, "No alerts comments to push");
			return false;
		}
		CaddyLog.d("webservice_debug", "PushAlertComments pushJson", IS_LOGABLE);
		if (Helper.isNetworkAvailable(mContext)) {
		
			CaddyLog.d(TAG, "network available", IS_LOGABLE);
			RequestParams params = new RequestParams();
			params.add("json", jasonString);
			JsonHttpResponseHandler patientResponseHandler = new JsonHttpResponseHandler() {
				// One controller is reused for every comment in the response.
				AlertCommentCntrl cntrl = new AlertCommentCntrl();

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					CaddyLog.d(TAG, " onSuccess  JSONObject2 "
							+ response.toString(), IS_LOGABLE);
					String jasonString = response.toString();
					Gson gson = new GsonBuilder().create();
					WebAlertComments webComments = gson.fromJson(
							jasonString.toString(), WebAlertComments.class);
					// On an invalid token only a refresh is requested; no comments are updated and
					// push success is not set.
					if (webComments.getStatus() == TOKEN_INVALID) {
						CaddyLog.d(TAG, "token invallid fetchtoken called",
								IS_LOGABLE);
						Helper.fetchToken(mContext);
					} else {

						ArrayList<WebAlertComment> pDetailCommentList = webComments
								.getPatientDetailComments();

						for (WebAlertComment webComment : pDetailCommentList) {
							if (Helper.isDataToInsert(webComment.getSyncFlag())) {
								Comment comment = new Comment();
								comment.setCommentText(webComment
										.getCommentText());
								// The device comment id echoed by the server becomes the comment's
								// id, and the server comment id and server detail id are copied
								// onto it before cntrl.update.
								comment.setId(webComment
										.getDevicePDetailCommentId());
								comment.setServerCommentId(webComment
										.getServerPDetailCommentId());
								comment.setCommentedOnId(webComment
										.getServerPatientDetailId());
								Log.d("created_date_time", webComment.getCreatedTime()+" from push comment on success");
								comment.setSyncFlag(webComment.getSyncFlag());
								cntrl.update(mContext, comment);

							}else {
								CaddyLog.e(TAG, "Webcomments is null", IS_LOGABLE);
							}

						}
						// Success is flagged once after the whole list is processed, whatever sync
						// flags the individual comments carried.
						Helper.setPushSucces(true);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String response, Throwable throwable) {
					super.onFailure(statusCode, headers, response, throwable);
					CaddyLog.e(TAG, "Server error :-" + statusCode, IS_LOGABLE);
					// All three failure overloads log the status code and mark the push as failed
					// without touching local comments.
					Helper.setPushSucces(false);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					CaddyLog.e(TAG, "Server error :-" + statusCode, IS_LOGABLE);
					Helper.setPushSucces(false);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					CaddyLog.e(TAG, "Server error :-" + statusCode, IS_LOGABLE);
					Helper.setPushSucces(false);
				}
			};

			WebService.postSynchronous("patient/addPatientDetailComments",
					params, patientResponseHandler, false);
		} else {
			CaddyLog.e(
					TAG,
					"Server error :-"
							+ mContext.getResources().getString(
									R.string.msg_error_connection), IS_LOGABLE);
			// A missing network marks the push as failed and sends nothing.
			Helper.setPushSucces(false);
		}
		return mFLAG_INSERTDE;
	}
}
