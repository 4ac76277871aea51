/*
 * Collects locally stored admission and discharge records queried with sync id 1 and 2, turns them
 * into WebAdmissionDischarge objects and serializes them with the stored token as one JSON
 * payload. pushJson posts that payload to patient/admissionDischarge, so it is meant to receive
 * creatJson's result, and a null result means nothing is sent. On a successful response, each
 * returned record that qualifies and belongs to a locally known patient is written back over its
 * local row with sync flag 0. Missing network and server errors are reported through
 * Helper.setPushSucces(false).
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.util.Log;

import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebAdmissionDischarge;
import com.melvania.webservice.pojo.WebAdmissionDischarges;
import com.melvania.webservice.service.WebService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selterel.R;
import com.selterel.log.CaddyLog;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PushAdmissionDischarges extends JsonMarkup {
	/**
	 * The only state is the Context, used for database queries, preferences, the network check and
	 * string resources.
	 */
	private Context mContext;
	private static final String TAG = PushAdmissionDischarges.class
			.getSimpleName();
	private static final boolean IS_LOGGABLE = true;

	public PushAdmissionDischarges(Context context) {
		this.mContext = context;
	}

	@Override
	protected String creatJson() {
		// Stays null when both queries return nothing, which pushJson treats as nothing to push.
		String admisDischJASON = null;
		PatientAdmissionDischCntrl patientAdmissionDischCntrl = new PatientAdmissionDischCntrl();
		ArrayList<PatientAdmissionDisch> patientAdmissionList = patientAdmissionDischCntrl
				.getPatientAdmissionListBySyncID(mContext, 1L);

		ArrayList<PatientAdmissionDisch> patientDischList = patientAdmissionDischCntrl
				.getPatientAdmissionListBySyncID(mContext, 2L);
		// Merging lets one payload carry both groups, e.g. 3 records from sync id 1 and 2 from
		// sync id 2 give a list of 5.
		patientAdmissionList.addAll(patientDischList);

		ArrayList<PatientAdmissionDisch> pADEditList = new ArrayList<PatientAdmissionDisch>();
		ArrayList<PatientAdmissionDisch> pADNotUpdateList = new ArrayList<PatientAdmissionDisch>();

		if (patientAdmissionList.size() != 0) {

			// Edited records are sent first, followed by the remaining ones
			for (int i = 0; i < patientAdmissionList.size(); i++) {
				PatientAdmissionDisch pAD = patientAdmissionList.get(i);
				// Records with sync flag 2 go to the edit list and all others to the second list,
				// whichever query they came from.
				if (pAD.getSyncFlag() == 2) {
					pADEditList.add(pAD);
				} else {
					pADNotUpdateList.add(pAD);
				}
			}
			// PatientAdmissionDisch serves as its own Comparator, so a fresh instance sets the
			// order within each group; each group is sorted separately so the edited group still
			// leads after concatenation.
			Collections.sort(pADEditList, new PatientAdmissionDisch());
			Collections.sort(pADNotUpdateList, new PatientAdmissionDisch());
			// The merged list is reused: it is cleared and refilled as edited records followed by
			// the rest, e.g. flags [1,2,1,2] become [2,2,1,1], each half in comparator order.
			patientAdmissionList.clear();

			patientAdmissionList.addAll(pADEditList);
			patientAdmissionList.addAll(pADNotUpdateList);

			ArrayList<WebAdmissionDischarge> webAdmissionDischarges = new ArrayList<WebAdmissionDischarge>();
			for (int i = 0; i < patientAdmissionList.size(); i++) {
				PatientAdmissionDisch patientAdmissionDisch = patientAdmissionList
						.get(i);
				WebAdmissionDischarge webAdmisionDischarge = new WebAdmissionDischarge();

				webAdmisionDischarge.setAdmissionTime(patientAdmissionDisch
						.getAdmissionTime());
				webAdmisionDischarge.setAdmittedById(patientAdmissionDisch
						.getAdmittedByUid());
				webAdmisionDischarge.setAdmittedByName(patientAdmissionDisch
						.getAdmittedByUName());
				webAdmisionDischarge.setDischargeById(patientAdmissionDisch
						.getDischargedByUid());
				webAdmisionDischarge.setDischargeTime(patientAdmissionDisch
						.getDischargeTime());
				webAdmisionDischarge.setDischargeByName(patientAdmissionDisch
						.getDischargedByUname());
				webAdmisionDischarge
						.setServerPatientAdmissionDischargeId(patientAdmissionDisch
								.getServerId());
				webAdmisionDischarge
						.setServerPatientId(patientAdmissionDisch
								.getPatientIdServer());

				webAdmisionDischarge.setSyncFlag(patientAdmissionDisch
						.getSyncFlag());
				// The local row id travels as the device id; the response echoes it back, and
				// onSuccess uses it to find the local row to update.
				webAdmisionDischarge
						.setDevicePatientAdmissionDischargeId(patientAdmissionDisch
								.getId());
				webAdmissionDischarges.add(webAdmisionDischarge);
			}

			// The token is read from preferences each time the payload is built and travels inside
			// the JSON body.
			AppCredentialPreferences mAppCredentialPreferences = new AppCredentialPreferences(
					mContext);
			String token = mAppCredentialPreferences.getToken();
			WebAdmissionDischarges webAdmissionDischarge = new WebAdmissionDischarges();
			webAdmissionDischarge.setAdmissionsDischarges(webAdmissionDischarges);
			webAdmissionDischarge.setToken(token);

			Gson gson = new GsonBuilder().create();
			admisDischJASON = gson.toJson(webAdmissionDischarge);
			// Only the record list is logged, not the wrapper that holds the token.
			CaddyLog.d(TAG, "JSON:--" + gson.toJson(webAdmissionDischarges), IS_LOGGABLE);
		}
		return admisDischJASON;
	}

	@Override
	protected Boolean pushJson(String jasonString) {

		// Returning early skips the request and leaves the push-success flag as it was.
		if (jasonString == null) {
			Log.d(TAG, "No admision discharge to push");
			return false;
		}
		CaddyLog.d("webservice_debug", "PushDetailHistory pushJson", IS_LOGGABLE);
		if (Helper.isNetworkAvailable(mContext)) {
			CaddyLog.d("webservice_debug", "PushDetailHistory network available",
					IS_LOGGABLE);
			Log.d("webservice_debug", "Push admissionDischarge");
			RequestParams params = new RequestParams();
			// The whole payload goes as a single request parameter named json.
			params.add("json", jasonString);

			JsonHttpResponseHandler patientResponseHandler = new JsonHttpResponseHandler() {
				// Both controllers are created once per handler and reused for every record in the
				// response.
				PatientCntrl p_cntrl = new PatientCntrl();
				PatientAdmissionDischCntrl padmissiondisCntrl = new PatientAdmissionDischCntrl();
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					CaddyLog.d(TAG, " onSuccess  JSONObject2 "
							+ response.toString(), IS_LOGGABLE);
					String responseJasonString = response.toString();
					Gson gson = new GsonBuilder().create();
					// The response is parsed into the same wrapper type as the request, so the
					// status and the record list come from one object.
					WebAdmissionDischarges webAdisc = gson.fromJson(
							responseJasonString,
							WebAdmissionDischarges.class);

					// On an invalid token only a token refresh is requested; no records are
					// written back, so local rows keep their current sync flag.
					if (webAdisc.getStatus() == TOKEN_INVALID) {
						CaddyLog.d(TAG, "token invallid fetchtoken called",
								IS_LOGGABLE);
						Helper.fetchToken(mContext);
					} else if (webAdisc.getStatus() == TOKEN_INVALID) {
						CaddyLog.d(TAG, "token invallid fetchtoken called",
								IS_LOGGABLE);
						Helper.fetchToken(mContext);
					} else {
						
						ArrayList<WebAdmissionDischarge> webAdmisDischList = webAdisc
								.getAdmissionsDischarges();
						
						for (WebAdmissionDischarge webAdD : webAdmisDischList) {
							// Only records whose sync flag passes Helper.isDataToInsert, or equals
							// 3, are written back.
							if ((Helper.isDataToInsert(webAdD.getSyncFlag()) || webAdD.getSyncFlag()==3) ) {
								long admissionTime = webAdD.getAdmissionTime();
								long admittedById = webAdD.getAdmittedById();
								String admittedByName = webAdD.getAdmittedByName();
								long devicePatientAdmissionDischargeId = webAdD
										.getDevicePatientAdmissionDischargeId();
								long dischargeById = webAdD.getDischargeById();
								String dischargeByName = webAdD
										.getDischargeByName();
								long dischargeTime = webAdD.getDischargeTime();
								long serverPatientAdmissionDischargeId = webAdD
										.getServerPatientAdmissionDischargeId();
								long serverPatientId = webAdD
										.getServerPatientId();
								int syncFlag = webAdD.getSyncFlag();

								Patient patient = null;
								// The local patient is found by server patient id; when none
								// exists locally, the record is skipped without an update.
								patient = p_cntrl.getPatientByServerId(mContext,
										serverPatientId);
								
								if (patient != null) {
									// Built with the local patient id, the server ids from the
									// response and sync flag 0 as the last argument, then passed
									// to updateByLocalID, e.g. device id 7 with server id 42
									// produces a record for row 7 that carries server id 42 and
									// flag 0.
									PatientAdmissionDisch patientAdmissionDisch = new PatientAdmissionDisch(
											devicePatientAdmissionDischargeId,
											serverPatientAdmissionDischargeId,
											patient.getId(), serverPatientId,
											admissionTime, dischargeTime,
											admittedById, admittedByName,
											dischargeById, dischargeByName,
											0);
									padmissiondisCntrl
											.updateByLocalID(
													mContext,
													patientAdmissionDisch);

								}

							} else {
								CaddyLog.e(TAG, "patient null", IS_LOGGABLE);
							}
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String response, Throwable throwable) {
					super.onFailure(statusCode, headers, response, throwable);
					CaddyLog.d(TAG, " onFailure throwable1 throwable"
							+ throwable.getLocalizedMessage(), IS_LOGGABLE);
					// Each failure overload marks the push as failed and leaves local rows
					// unchanged.
					Helper.setPushSucces(false);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					CaddyLog.d("webservice_debug", "PushDetailHistory onFailure two",
							IS_LOGGABLE);
					Helper.setPushSucces(false);

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					CaddyLog.e(TAG, "Server error :-" + statusCode, IS_LOGGABLE);
					Helper.setPushSucces(false);
				}
			};
			WebService.postSynchronous("patient/admissionDischarge", params,
					patientResponseHandler, false);
		} else {
			CaddyLog.e(TAG,
					mContext.getResources().getString(
							R.string.msg_error_connection),
					IS_LOGGABLE);
			// A missing network marks the push as failed without sending anything.
			Helper.setPushSucces(false);
		}
		return null;
	}

}
