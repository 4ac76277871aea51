/*
 * Gathers local secondary diagnoses with sync flag 1 or 2, wraps them with the stored token and
 * serializes them to JSON. pushJson posts that JSON to the patient/addSecondaryDiagnosis1
 * endpoint. It rebuilds each returned entry that Helper.isDataToInsert accepts into a Diagnosis
 * tied to the matching local patient and updates the local row. The shared push-success flag is
 * set true after a processed list, false on any failure or missing network. A null JSON string
 * means nothing is pending and stops the push early.
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.util.Log;

import com.melvania.controller.DiagnosisCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.entities.Diagnosis;
import com.melvania.entities.Patient;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebSeconderyDiagnosis;
import com.melvania.webservice.pojo.WebSeconderyDiagnosisS;
import com.melvania.webservice.service.WebService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selterel.R;
import com.selterel.log.CaddyLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PushSeconderyDiagnosis extends JsonMarkup {

	// Global variable
	private static String TAG = PushSeconderyDiagnosis.class.getSimpleName();
	private static final boolean IS_LOGABLE = true;

	private Context mContext;

	public PushSeconderyDiagnosis(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * <pre>
	 *	{@link Diagnosis} with sync flag 1 and 2 encoded into json string.
	 *	created entity {@link WebSeconderyDiagnosisS}
	 *	return json string if no diagnosis found return null
	 *  </pre>
	 */
	@Override
	public String creatJson() {

		// reterive from db all diagnosis
		DiagnosisCntrl d_cntrl = new DiagnosisCntrl();
		// Flag-1 rows form the base list and flag-2 rows are appended, so the JSON lists flag-1
		// diagnoses first: D1 (flag 2) and D2 (flag 1) go out as [D2, D1].
		ArrayList<Diagnosis> diagnosis1 = d_cntrl.getDiagnosisBySynId(mContext, 1);
		ArrayList<Diagnosis> diagnosis2 = d_cntrl.getDiagnosisBySynId(mContext, 2);

		// merg in to one array list
		diagnosis1.addAll(diagnosis2);

		// make list of web pojos
		ArrayList<WebSeconderyDiagnosis> webSeconderydiagnosislist = new ArrayList<WebSeconderyDiagnosis>();
		// With no pending diagnoses creatJson returns null, which pushJson treats as nothing to
		// send and answers with false.
		if (diagnosis1.size() != 0) {
			// looping out diagnosis
			for (int i = 0; i < diagnosis1.size(); i++) {

				Diagnosis diagnosis = diagnosis1.get(i);
				WebSeconderyDiagnosis webSeconderydiagnosis = new WebSeconderyDiagnosis();
				// copy into pojos from Pojos
				webSeconderydiagnosis
						.setDeviceSecondaryDiagnosisId(diagnosis.getId());
				// The diagnosis row's getServerId value is sent as the patient server id; the
				// reply's same field is later used to look up the local patient.
				webSeconderydiagnosis.setServerPatientId(diagnosis
						.getServerId());
				webSeconderydiagnosis.setSyncFlag(diagnosis.getSync());
				webSeconderydiagnosis.setText(diagnosis.getDiagnosis());
				webSeconderydiagnosis.setUpdatedTime(diagnosis.getUpdatedTime());
				webSeconderydiagnosis.setServerSecondaryDiagnosisId(diagnosis
						.getDiangnosisServerId());
				// add into List
				webSeconderydiagnosislist.add(webSeconderydiagnosis);

			}
		} else {
			return null;
		}

		// creating object of WebSeconderyDiagnosisS that JSON site pojos
		WebSeconderyDiagnosisS webSeconderyDiagnosisS = new WebSeconderyDiagnosisS();
		webSeconderyDiagnosisS
				.setSecondaryDiagnosisList(webSeconderydiagnosislist);

		// The token travels inside the JSON body; a rejected token comes back as the TOKEN_INVALID
		// status checked in onSuccess.
		AppCredentialPreferences cred_pref = new AppCredentialPreferences(
				mContext);
		String token = cred_pref.getToken();
		webSeconderyDiagnosisS.setToken(token);
		// Json Data
		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(webSeconderyDiagnosisS);
		CaddyLog.d(TAG, "JSON created, diagnoses: " + webSeconderydiagnosislist.size(), IS_LOGABLE);
		return json;

	}

	/**
	 * <pre>
	 *	Pushes the secondary diagnosis json to the webserver synchronously.
	 *	On success the returned diagnoses are updated in the local db.
	 *	Returns true if json was pushed, false if there was no json.
	 *</pre>
	 */
	@Override
	public Boolean pushJson(String json) {

		if (json == null) {

			Log.d(TAG, "no Secondary diagnosis to push");
			return false;
		} else {
			CaddyLog.d("webservice_debug", "PushSeconderyDiagnosis pushJson",
					IS_LOGABLE);
			// Without network nothing is posted and the push-success flag is cleared, yet the
			// method still returns true below.
			if (Helper.isNetworkAvailable(mContext)) {
				CaddyLog.d(TAG, "network available", IS_LOGABLE);

				RequestParams param = new RequestParams();
				AppCredentialPreferences cred_pref = new AppCredentialPreferences(
						mContext);
				param.add("json", json);

				WebService.postSynchronous(
						"patient/addSecondaryDiagnosis1", param,
						new JsonHttpResponseHandler() {
							// creating cntrl object for db opration
							DiagnosisCntrl diag_cntrl = new DiagnosisCntrl();
							// These controllers live as long as the handler instance and are
							// reused for every entry of one response.
							PatientCntrl p_cntrl = new PatientCntrl();

							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								CaddyLog.d("webservice_debug","PushSeconderyDiagnosis onSuccess", IS_LOGABLE);
								CaddyLog.d(TAG,	" onSuccess  JSONObject2 status " + statusCode, IS_LOGABLE);
								String responseJsonObject = response.toString();
								Gson gson = new GsonBuilder().create();
								// The reply has the same shape as the request wrapper, so its list
								// carries back the device ids that were sent.
								WebSeconderyDiagnosisS webSeconderyDiagnosisS = gson.fromJson(responseJsonObject,WebSeconderyDiagnosisS.class);


								// Any status other than TOKEN_INVALID is treated as a list
								// response and written back; TOKEN_INVALID only triggers
								// Helper.fetchToken, leaving rows pending for a later push.
								if (webSeconderyDiagnosisS.getStatus() != TOKEN_INVALID) {
									List<WebSeconderyDiagnosis> patientlist = webSeconderyDiagnosisS.getSecondaryDiagnosisList();
									for (WebSeconderyDiagnosis patientn : patientlist) {
										// Entries whose sync flag Helper.isDataToInsert rejects
										// are skipped without logging.
										if (Helper.isDataToInsert(patientn.getSyncFlag())) {
											long local_diagnosis_id = patientn.getDeviceSecondaryDiagnosisId();
											long server_patient_id = patientn.getServerPatientId();

											int syncFlag = patientn.getSyncFlag();
											String newDiagonisis = patientn.getText();
											long updatedTime = patientn.getUpdatedTime();
											long server_diangnosis_id = patientn.getServerSecondaryDiagnosisId();

											Patient patient = p_cntrl.getPatientByServerId(mContext, server_patient_id);
											if (patient != null) {
												// The rebuilt row keeps the device id as its local
												// id, takes the local patient id and user id from
												// the matched patient, and stores both server ids.
												Diagnosis diagnosis = new Diagnosis(syncFlag, patient.getUserId(), updatedTime,
														local_diagnosis_id, patient.getId(), newDiagonisis,server_patient_id, server_diangnosis_id);

												diag_cntrl.update(mContext,diagnosis);

											} else {
												CaddyLog.e(TAG,"patient null",IS_LOGABLE);
											}
										}
									}
									// Success is set after the loop even when some entries were
									// skipped for a missing patient or a rejected sync flag.
									Helper.setPushSucces(true);
								} else {
									CaddyLog.d(TAG,"token invallid fetchtoken called",IS_LOGABLE);
									Helper.fetchToken(mContext);
								}
							}
							// The array and string success overloads only defer to the library, so
							// such replies update no rows and leave the push-success flag
							// unchanged.
							public void onSuccess(int statusCode,
									Header[] headers, JSONArray response) {
								super.onSuccess(statusCode, headers, response);
							}
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								super.onSuccess(statusCode, headers, responseString);
							}
							// Each failure overload logs the response and clears the shared
							// push-success flag.
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								CaddyLog.d("secDignosis","json push response throwable " + throwable,IS_LOGABLE);
								super.onFailure(statusCode, headers,responseString, throwable);
								CaddyLog.d(TAG, " onFailure throwable1 statusCode"+ statusCode, IS_LOGABLE);
								Helper.setPushSucces(false);
							}

							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,JSONArray errorResponse) {
								CaddyLog.d("secDignosis","json push response errorResponse " + errorResponse,IS_LOGABLE);
								super.onFailure(statusCode, headers,throwable, errorResponse);
								Helper.setPushSucces(false);
							}
							public void onFailure(int statusCode,Header[] headers, Throwable throwable,JSONObject errorResponse) {
								CaddyLog.d("secDignosis","json push response errorResponse " + errorResponse,IS_LOGABLE);
								super.onFailure(statusCode, headers,throwable, errorResponse);
								Helper.setPushSucces(false);
								CaddyLog.e(TAG, "Server error :-" + statusCode,IS_LOGABLE);
							}
						}, false);

			} else {
				CaddyLog.e(TAG, this.mContext.getResources().getString(
						R.string.msg_error_connection), IS_LOGABLE);
				Helper.setPushSucces(false);
			}
			// True is returned for any non-null JSON, whether it was posted or skipped for lack of
			// network.
			return true;
		}
	}
}
