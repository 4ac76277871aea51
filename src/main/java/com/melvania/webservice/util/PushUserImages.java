/*
 * Pushes locally stored user images to the server in two stages. uploadImages sends each image
 * file whose upload status is 0 through FetchImage and records the returned reference id with
 * upload status 1. creatJson gathers image records with sync flag 1 or 2, together with the stored
 * token, into one WebUserImages JSON string. pushJson posts a given JSON string to the
 * attachments-info push endpoint. The outcome of the post is reported through
 * Helper.setPushSucces, and records the server returns are written back through UserImagesCntrl.
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melvania.controller.PatientCntrl;
import com.melvania.controller.UserImagesCntrl;
import com.melvania.entities.UserImages;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebUserImage;
import com.melvania.webservice.pojo.WebUserImages;
import com.melvania.webservice.service.WebService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selterel.R;
import com.selterel.log.CaddyLog;

import java.util.ArrayList;

public class PushUserImages extends JsonMarkup {
	private boolean mFLAG_INSERTDE = false;
	private Context mContext;
	private static final String TAG = PushUserImages.class.getSimpleName();
	private final static boolean IS_LOGABLE = true;

	public PushUserImages(Context context) {
		mContext = context;
	}

	/**
	 * uploading the images.
	 */
	public void uploadImages() {
		// Only images still at upload status 0 are selected; one whose upload returns an empty or
		// null reference id is left at 0, so the next call picks it up again.
		UserImagesCntrl cntrl = new UserImagesCntrl();
		ArrayList<UserImages> list = cntrl.getImagesByUploadStatus(mContext, 0L);
		for (UserImages userImages : list) {
			String iamgeRefId = new FetchImage().uploadImage(mContext,
					userImages.getFileName());
			if (!TextUtils.isEmpty(iamgeRefId)) {
				userImages.setImageRefId(iamgeRefId);
				// The reference id and status 1 are set on the object before updateUpload so the
				// stored row carries both; the status passed to updateUpload is also 1.
				userImages.setUploadStatus(1);
				new UserImagesCntrl().updateUpload(mContext, userImages, 1);
				Log.d(TAG, "Image uploaded :-" + iamgeRefId);
			}
		}

	}

	/**
	 * creates json from the user images waiting to be synced.
	 */
	@Override
	protected String creatJson() {

		String token = new AppCredentialPreferences(
				mContext.getApplicationContext()).getToken();


		UserImagesCntrl cntrl = new UserImagesCntrl();
		// Sync flags 1 and 2 go out in one payload, and records with any other flag are left out;
		// if both queries return empty lists, the payload still carries the token with an empty
		// attachments list.
		ArrayList<UserImages> list = cntrl.getImagesBySyncFlag(mContext, 1L);
		list.addAll(cntrl.getImagesBySyncFlag(mContext, 2L));
		ArrayList<WebUserImage> userImages = new ArrayList<WebUserImage>();
		for (UserImages image : list) {
			WebUserImage userImage = new WebUserImage(
					image.getServerUserAttachId(),
					image.getDeviceUserAttachId(), image.getUserId(),
					image.getImageRefId(), image.getFileName(),
					image.getCreatedTime(), image.getCreatedById(),
					image.getSyncFlag(),image.getNote());
			userImages.add(userImage);

		}
		WebUserImages webUserImages = new WebUserImages();
		webUserImages.setUserAttachmentsInfo(userImages);
		webUserImages.setToken(token);

		
		// Only whether a token is present and the payload length are logged, not their contents.
		CaddyLog.d(TAG, "token present: " + !TextUtils.isEmpty(token), IS_LOGABLE);

		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(webUserImages);
		CaddyLog.d(TAG, "JASON length :" + json.length(), IS_LOGABLE);
		
		return json;

	}

	@Override
	protected Boolean pushJson(String json) {
		if (json == null) {
			Log.d(TAG, "NO patients Images to push");
			return false;
		}
		CaddyLog.d("webservice_debug", "PushPatientImage pushJson",
				IS_LOGABLE);

		CaddyLog.d(TAG, "pushJson", IS_LOGABLE);

		// Without a network the request is skipped and the push is marked failed before returning.
		if (Helper.isNetworkAvailable(mContext) == true) {
			CaddyLog.d(TAG, "network available", IS_LOGABLE);
			RequestParams requestParams = new RequestParams();
			// The whole payload travels as a single form parameter named json.
			requestParams.add("json", json);

			WebService.postSynchronous("user/attachmentsInfo/push",
					requestParams, new JsonHttpResponseHandler() {
						UserImagesCntrl cntrl = new UserImagesCntrl();
						PatientCntrl p_cntrl = new PatientCntrl();

						@Override
						public void onSuccess(
								int statusCode,
								org.apache.http.Header[] headers,
								org.json.JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							CaddyLog.d(TAG, " onSuccess  JSONObject2 "
									+ response.toString(), IS_LOGABLE);

							String responseJsonObject = response.toString();
							Gson gson = new GsonBuilder().create();
							WebUserImages webImages = gson.fromJson(
									responseJsonObject.toString(),
									WebUserImages.class);
							// An invalid token triggers a token refetch instead of applying the
							// response, and Helper.setPushSucces is not called in that branch.
							if (webImages.getStatus() != TOKEN_INVALID) {
								ArrayList<WebUserImage> webImagesList = webImages
										.getUserAttachmentsInfo();
								for (WebUserImage userImage : webImagesList) {
									// Only records whose sync flag Helper.isDataToInsert accepts
									// are copied back; each is converted with getPojoFromWebPojo
									// and stored with download status 1.
									if (Helper.isDataToInsert(userImage
											.getSyncFlag()) == true) {

										UserImages image = UserImages
												.getPojoFromWebPojo(userImage);
										image.setDownloadStatus(1);
										cntrl.update(mContext, image);

									}
								}
								// Success is reported only after every accepted record has been
								// written locally.
								Helper.setPushSucces(true);
							} else {
								CaddyLog.d(TAG,
										"token invallid fetchtoken called",
										IS_LOGABLE);
								Helper.fetchToken(mContext); // fetching the
																// token

							}

						}

						// The three onFailure overloads cover a plain-text, a JSON-array and a
						// JSON-object error body, and each marks the push failed, so the outcome
						// does not depend on the body's form.
						@Override
						public void onFailure(int statusCode,
								org.apache.http.Header[] headers,
								java.lang.String responseString,
								java.lang.Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							CaddyLog.e(TAG, "Server error :-" + statusCode,
									IS_LOGABLE);
							Helper.setPushSucces(false);

						}

						@Override
						public void onFailure(int statusCode,
								org.apache.http.Header[] headers,
								java.lang.Throwable throwable,
								org.json.JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							CaddyLog.e(TAG, "Server error :-" + statusCode,
									IS_LOGABLE);
							Helper.setPushSucces(false);

						}

						@Override
						public void onFailure(int statusCode,
								org.apache.http.Header[] headers,
								java.lang.Throwable throwable,
								org.json.JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							CaddyLog.e(TAG, "Server error :-" + statusCode,
									IS_LOGABLE);
							Helper.setPushSucces(false);
						}

					}, false);
		} else {
			Helper.setPushSucces(false);
			CaddyLog.e(
					TAG,
					mContext.getResources().getString(
							R.string.msg_error_connection), IS_LOGABLE);
			mFLAG_INSERTDE = false;

		}
		return mFLAG_INSERTDE;

	}

}
