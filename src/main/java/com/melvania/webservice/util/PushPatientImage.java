package com.melvania.webservice.util;

import android.content.Context;
import android.util.Log;

import com.melvania.controller.PatientCntrl;
import com.melvania.controller.PatientImagesCntrl;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientImages;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebPatientImage;
import com.melvania.webservice.pojo.WebPatientImages;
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

/**
 * Collects local patient images whose sync flag is 1 or 2 and posts them to
 * "patient/attachmentsInfo/push". Rows the server sends back are written into the local db.
 */
public class PushPatientImage extends JsonMarkup {

	// Global Variable
	private static final String TAG = PushPatientImage.class.getSimpleName();
	private static final boolean IS_LOGABLE = true;
	/**
	 * The value pushJson returns. pushJson only ever assigns false to it.
	 */
	private boolean mFLAG_INSERTDE = false;

	private Context mContext;

	public PushPatientImage(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Uploads the images which are not uploaded yet
	 */
	public void uploadImages() {
		PatientImagesCntrl pImagesCntrl = new PatientImagesCntrl();
		// upload status 0: not uploaded yet
		ArrayList<PatientImages> pImages = pImagesCntrl.getImagesByUploadStatus(mContext, 0L);
		PatientImages img;

		for (PatientImages imgs : pImages) {
			img = FetchImage.uploadPatientImage(mContext, imgs);
			if (img != null) {
				// upload status 1: uploaded
				if (img.getUploadStatus() == 1) {
					Log.d(TAG, "Image uploaded");
				}
			}
		}
	}

	/**
	 * <pre>
	 *	{@link PatientImages} with sync flag 1 and 2 encoded into json string.
	 *	created entity {@link WebPatientImages}
	 *	return json string
	 *  </pre>
	 */
	@Override
	protected String creatJson() {
		AppCredentialPreferences cred_pref = new AppCredentialPreferences(
				mContext.getApplicationContext());
		String token = cred_pref.getToken();

		// reterive patient images from DB by flag sync
		PatientImagesCntrl pImagesCntrl = new PatientImagesCntrl();
		// The JSON lists sync-flag 1 images first, then sync-flag 2 images.
		ArrayList<PatientImages> pImages = pImagesCntrl.getImagesBySyncFlag(
				mContext, 1);
		// add to array list images with sync flag 2
		pImages.addAll(pImagesCntrl.getImagesBySyncFlag(mContext, 2));
		// creating object of WebPatientImage list WEB entity
		ArrayList<WebPatientImage> webPatients_imgs = new ArrayList<WebPatientImage>();

		// retrive patient from local db
		PatientCntrl p_cntrl = new PatientCntrl();

		// This never returns null. With no flagged images the JSON still goes out with an empty
		// list, so the null check in pushJson is not reached through this path.
		for (PatientImages imgs : pImages) {
			// if patient server id is zero, take the server id from the
			// local patient
			if (imgs.getPatientServerId() == 0) {
				Patient pat = p_cntrl.getPatientById(mContext, imgs.getPatientLocalId());
				if (pat != null) {
					imgs.setPatientServerId(pat.getServerId());
				}
			}
			// upload image to the WebServer
			FetchImage.uploadPatientImage(mContext, imgs);
			// creating web image entity from sqllite pojo
			WebPatientImage webPatients_img = new WebPatientImage(
					imgs.getServerId(), imgs.getDeviceId(),
					imgs.getPatientServerId(), imgs.getImageReferanceId(),
					imgs.getImageName(), imgs.getCreatedTime(), 0, 0,
					imgs.getCreatedById(), 0, imgs.getSyncFlag(), 0, 0,
					imgs.getImageNote());
			// add to list
			webPatients_imgs.add(webPatients_img);
		}
		// creating entity for image list JSON entity
		WebPatientImages webPatientImages = new WebPatientImages();
		// adding image list into web pojo entity
		webPatientImages.setPatientAttachmentsInfo(webPatients_imgs);
		webPatientImages.setToken(token);
		// Only logs whether a token is present, never the token itself.
		CaddyLog.d(TAG, "token set: " + (token != null), IS_LOGABLE);
		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(webPatientImages);
		CaddyLog.d(TAG, "JSON created, images: " + webPatients_imgs.size(), IS_LOGABLE);
		return json;
	}

	/**
	 * Pushes json string to web.<br>
	 * Adds json in request param and posts it synchronously. <br>
	 * On success the returned images are updated in the local db.<br>
	 * Returns false
	 */
	@Override
	protected Boolean pushJson(String json) {

		if (json == null) {
			Log.d(TAG, "NO patients Images to push");
			// Null json returns the flag without any network call.
			return mFLAG_INSERTDE;
		} else {
			CaddyLog.d("webservice_debug", "PushPatientImage pushJson", IS_LOGABLE);
			CaddyLog.d(TAG, "pushJson", IS_LOGABLE);
			if (Helper.isNetworkAvailable(mContext)) {
				CaddyLog.d(TAG, "network available", IS_LOGABLE);
				// add parameter to http post request
				RequestParams params = new RequestParams();
				// The whole payload is sent as one form parameter named "json".
				params.add("json", json);
				// post to server
				WebService.postSynchronous(
						"patient/attachmentsInfo/push", params,
						new JsonHttpResponseHandler() {
							PatientImagesCntrl cntrl = new PatientImagesCntrl();
							PatientCntrl p_cntrl = new PatientCntrl();

							// When the response returned by REST has HTTP
							// response code '200' update the data updated by
							// push
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								CaddyLog.d(TAG, " onSuccess  JSONObject2 status "
										+ statusCode, IS_LOGABLE);
								// reterive response string
								String responseJsonObject = response.toString();
								// creating gson
								Gson gson = new GsonBuilder().create();
								// creating image pojo of web for model
								WebPatientImages webImages = gson.fromJson(
										responseJsonObject.toString(),
										WebPatientImages.class);
								// A 401 arrives inside a 2xx response body, not as the HTTP
								// status. In that case a new token is requested and no local rows
								// are updated.
								if (webImages.getStatus() != TOKEN_INVALID) {
									// reterive list from response pojos
									ArrayList<WebPatientImage> webImagesList = webImages
											.getPatientAttachmentsInfo();
									if (webImagesList == null) {
										CaddyLog.e(TAG, "Server error :-"
												+ webImages.getStatus(), IS_LOGABLE);
										Helper.setPushSucces(false);
										return;
									}
									// repeting loop for each image
									for (WebPatientImage patientImage : webImagesList) {
										// checking for sync status
										if (Helper.isDataToInsert(patientImage
												.getSyncFlag())) {
											// get patient server id from web
											// pojo
											Patient patByServerId = p_cntrl
													.getPatientByServerId(
															mContext,
															patientImage
																	.getServerPatientId());
											// A row whose server patient id has no local patient
											// is dropped without logging.
											if (patByServerId != null) {
												PatientImages images = PatientImages
														.getPojoFromWebPojo(patientImage);
												// The server reply carries only the server patient
												// id. The local patient id is taken from the matched
												// record before the update.
												images.setPatientLocalId(patByServerId
														.getId());
												// updated into db
												cntrl.update(mContext, images);
											}
										} else {
											CaddyLog.e(TAG,
													"PushPatientImage null",
													IS_LOGABLE);
										}
									}
									// Set to true once every row has been processed, even if some
									// were skipped.
									Helper.setPushSucces(true);
								} else {
									CaddyLog.d(TAG,
											"token invallid fetchtoken called",
											IS_LOGABLE);
									Helper.fetchToken(mContext);
								}

							}

							// When the response returned by REST has Http
							// response code other than '200' such as '404',
							// '500' or '403' etc
							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								CaddyLog.e(
										TAG,
										"Server error :-" + statusCode,
										IS_LOGABLE);
								Helper.setPushSucces(false);
							}

							// When the response returned by REST has Http
							// response code other than '200' such as '404',
							// '500' or '403' etc
							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONArray errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								CaddyLog.e(
										TAG,
										"Server error :-" + statusCode,
										IS_LOGABLE);
								Helper.setPushSucces(false);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								CaddyLog.e(
										TAG,
										"Server error :-" + statusCode,
										IS_LOGABLE);
								Helper.setPushSucces(false);
							}
						}, false);
			} else {
				// With no network, nothing is sent and the push is marked failed.
				Helper.setPushSucces(false);
				CaddyLog.e(TAG, this.mContext.getResources().getString(
						R.string.msg_error_connection), IS_LOGABLE);
				mFLAG_INSERTDE = false;
			}

		}
		// The result of the request is reported only through Helper.setPushSucces, not through
		// this return value.
		return mFLAG_INSERTDE;
	}
}
