/*
 * Uploads locally created or changed patients, then spreads the server-assigned patient ids to
 * every local table that refers to a patient. creatJson gathers patients whose sync flag is 1 or
 * 2, maps each one to a WebPatient (the integer gender becomes "F" or "M") and wraps the list with
 * the stored token. pushJson posts that string to "patient/addPatient1". For each patient that
 * Helper.isDataToInsert accepts from the reply, it rebuilds and updates the patient, then copies
 * the server patient id into that patient's admissions, diagnoses, notes, tasks and details. That
 * propagation is what lets later uploads, such as PushNotesNew's note payload, carry the server
 * patient id.
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.util.Log;

import com.melvania.controller.DetailCntrl;
import com.melvania.controller.DiagnosisCntrl;
import com.melvania.controller.NotesNewCntrl;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.entities.Detail;
import com.melvania.entities.Diagnosis;
import com.melvania.entities.NotesNew;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.entities.Task;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebPatient;
import com.melvania.webservice.pojo.WebPatients;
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

public class PushPatient extends JsonMarkup {

	private static final String TAG = PushPatient.class.getSimpleName();
	private Context mContext;
	/**
	 * This is the value pushJson returns. It starts false and is set to false again on the
	 * no-network path.
	 */
	private boolean mFLAG_INSERTDE = false;

	private static final boolean IS_LOGGABLE = true;

	public PushPatient(Context mContext) {
		this.mContext = mContext;

	}

	@Override
	public String creatJson() {
		// The token comes from preferences through the application context and is read before the
		// lists are checked, so it is fetched even when there is nothing to push.
		String token = new AppCredentialPreferences(
				mContext.getApplicationContext()).getToken();
		PatientCntrl p_cntrl = new PatientCntrl();
		/** get the list where last_synch_id is 1 */
		ArrayList<Patient> list = p_cntrl.getPatientBySynId(1, mContext);
		/** get the list where last_synch_id is 2 */
		ArrayList<Patient> list2 = p_cntrl.getPatientBySynId(2, mContext);
		// Flag-1 patients come first, followed by flag-2 patients, all in one upload.
		list.addAll(list2);

		ArrayList<WebPatient> webPatientList = new ArrayList<WebPatient>();
		// With no pending patients the method returns null, which pushJson treats as nothing to
		// push.
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				WebPatient webPatient = new WebPatient();
				Patient patient = list.get(i);
				webPatient.setAdmittedTimestamp(patient.getAdmittedTimestamp());
				webPatient.setAge(patient.getAge());
				// The local row id goes out as devicePatientId, and the server's echo of it is
				// passed back into the rebuilt Patient in onSuccess.
				webPatient.setDevicePatientId(patient.getId());
				webPatient.setDischargedTimestamp(patient
						.getDischargedTimstamp());
				webPatient.setFirstName(patient.getFirstName());
				webPatient.setLastName(patient.getLastName());
				// Only the value 1 maps to "F". Any other stored value, for example 0 or 2, is
				// sent as "M".
				String gender = patient.getGender() == 1 ? "F" : "M";
				webPatient.setGender(gender);
				webPatient.setNationality(patient.getNationality());
				webPatient.setPrimaryDiagnosis(patient.getDiagnosis());
				webPatient.setRoomId(patient.getRoomId());
				webPatient.setServerPatientId(patient.getServerId());
				webPatient.setStatus(patient.getStatus());
				webPatient.setSyncFlag(patient.getSync());
				webPatient.setUpdatedTime(patient.getUpdatedTime());
				webPatient.setWard(patient.getWard());
				webPatient.setHealthIndexNumber(patient.getHealthIndexNumber());
				webPatientList.add(webPatient);
			}
			WebPatients webPatients = new WebPatients();
			webPatients.setPatients(webPatientList);
			webPatients.setToken(token);
			// Only whether the token is present is logged, never its value.
			CaddyLog.d(TAG, "tokent " + (token == null ? "missing" : "set"), IS_LOGGABLE);
			Gson gson = new GsonBuilder().create();
			String objectJsonString = gson.toJson(webPatients);
			CaddyLog.d(TAG, "JASON : patients " + webPatientList.size(), IS_LOGGABLE);
			return objectJsonString;
		} else {
			return null;
		}
	}

	@Override
	public Boolean pushJson(String jsonPatient) {
		if (jsonPatient == null) {
			Log.d(TAG, "NO patients to push");

		} else {
			CaddyLog.d("webservice_debug", "PushPatient pushJson",
					IS_LOGGABLE);
			CaddyLog.d(TAG, "pushJson", IS_LOGGABLE);
			if (Helper.isNetworkAvailable(mContext)) {
				CaddyLog.d("webservice_debug",
						"PushPatient network available", IS_LOGGABLE);
				RequestParams params = new RequestParams();
				params.add("json", jsonPatient);
				// The JSON is posted as the single form field "json". The reply is handled by the
				// anonymous handler below.
				WebService.postSynchronous("patient/addPatient1", params,
						new JsonHttpResponseHandler() {

							// These controllers are created once per request and shared by every
							// patient processed in onSuccess.
							DiagnosisCntrl c_diag_cntrl = new DiagnosisCntrl();
							PatientCntrl c_p_cntrl = new PatientCntrl();
							NotesNewCntrl c_notes_cntrl = new NotesNewCntrl();
							TaskCntrl c_task_cntrl = new TaskCntrl();
							DetailCntrl c_detail_cntrl = new DetailCntrl();
							PatientAdmissionDischCntrl c_padmCntrl = new PatientAdmissionDischCntrl();

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								CaddyLog.d(TAG, " onSuccess  JSONObject2 "
										+ response.toString(), IS_LOGGABLE);
								String responseJsonObject = response.toString();
								Gson gson = new GsonBuilder().create();
								WebPatients webPatientsJson = gson.fromJson(
										responseJsonObject, WebPatients.class);
								// When the server reports TOKEN_INVALID, a new token is fetched
								// and none of the local tables are touched. The push flag is also
								// left as it was, because setPushSucces(true) runs only in the
								// else branch.
								if (webPatientsJson.getStatus() == TOKEN_INVALID) {
									/*
									 * token invalid: fetch a new token
									 */
									CaddyLog.d(TAG,
											"token invallid fetchtoken called",
											IS_LOGGABLE);
									Helper.fetchToken(mContext);

								} else {
									for (WebPatient p : webPatientsJson
											.getPatients()) {
										int DbSynchId = p.getSyncFlag();
										// Only entries whose echoed sync flag passes
										// Helper.isDataToInsert are written back; the others are
										// skipped with no log entry.
										if (Helper.isDataToInsert(DbSynchId)) {

											long admittedTimestamp = p
													.getAdmittedTimestamp();
											long age = p.getAge();
											long deviceId = p
													.getDevicePatientId();
											long dischargeTimeStamp = p
													.getDischargedTimestamp();
											String firstName = p.getFirstName();
											String genderString = p.getGender();
											int gender;
											// The comparison ignores case, so "F" or "f" gives 1
											// and any other string gives 0. A patient stored
											// locally with gender 2 is therefore sent as "M" and
											// comes back as 0.
											if (genderString
													.equalsIgnoreCase("F")) {
												gender = 1;
											} else {
												gender = 0;
											}
											String lastName = p.getLastName();

											String ethinicity = p
													.getNationality();

											String primaryDiagnosis = p
													.getPrimaryDiagnosis();
											String roomId = p.getRoomId();
											long serverId = p
													.getServerPatientId();
											int status = p.getStatus();
											int synchFlag = p.getSyncFlag();
											long updatedTime = p
													.getUpdatedTime();
											String ward = p.getWard();

											String healthIndexNo = p
													.getHealthIndexNumber();

											// The patient is rebuilt from the server's echo,
											// including its server id, device id and sync flag,
											// and then replaces the stored record through update.
											Patient patient = new Patient(
													firstName, lastName,
													primaryDiagnosis, roomId,
													admittedTimestamp,
													dischargeTimeStamp, gender,
													ethinicity, age, status,
													synchFlag, 0L, updatedTime,
													serverId, deviceId, ward,
													healthIndexNo);
											CaddyLog.d(TAG, "patient >> "
													+ patient.toString(),
													IS_LOGGABLE);
											c_p_cntrl.update(mContext, patient);

											/** update admission */
											ArrayList<PatientAdmissionDisch> list = c_padmCntrl
													.getPatientAdmissionList(
															mContext,
															patient.getId());
											for (PatientAdmissionDisch patientAdmissionDisch : list) {
												patientAdmissionDisch
														.setPatientIdServer(patient
																.getServerId());
												c_padmCntrl
														.updateByLocalID(
																mContext,
																patientAdmissionDisch);

												CaddyLog.d(TAG,
														"admission updated by patient local id"
																+ patient
																		.getId(),
														IS_LOGGABLE);

											}

											/** diagnosis update */
											ArrayList<Diagnosis> list_diag = c_diag_cntrl
													.getDiagnosisByPatientID(
															mContext,
															patient.getID());
											// Each diagnosis of the patient receives the server id
											// through setServerId and is then updated.
											for (Diagnosis diagnosis : list_diag) {
												diagnosis.setServerId(patient
														.getServerId());
												c_diag_cntrl.update(mContext,
														diagnosis);
											}
											/** notes update */
											ArrayList<NotesNew> list_notes = c_notes_cntrl
													.getNotesByPatientID(
															mContext,
															patient.getID());
											// PushNotesNew reads getPatientIdServer when it builds
											// its payload, so notes updated here carry the server
											// patient id on their next upload.
											for (NotesNew notes : list_notes) {
												CaddyLog.d(TAG, "notes :-"
														+ notes.getID(),
														IS_LOGGABLE);
												notes.setPatientIdServer(patient
														.getServerId());
												c_notes_cntrl.updateByLocalId(
														mContext, notes);
											}

											/** task update */
											ArrayList<Task> list_task = c_task_cntrl
													.getTaskByPatientID(
															mContext,
															patient.getID());
											// Tasks and details below follow the same pattern:
											// load by the local patient id, set the server patient
											// id, save.
											for (Task task : list_task) {
												task.setPatientServerId(patient
														.getServerId());
												c_task_cntrl.update(mContext,
														task);
											}

											/** detail update */
											ArrayList<Detail> list_detail = c_detail_cntrl
													.getHistoryByPatientID(
															mContext,
															patient.getId());
											for (Detail detail : list_detail) {
												detail.setServerPatientId(patient
														.getServerId());

												c_detail_cntrl
														.updateByLocalID(
																mContext,
																detail);
											}

										}

									}
									
									// This is reached once for every reply that is not
									// TOKEN_INVALID, even when no entry passed isDataToInsert.
									Helper.setPushSucces(true);
								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								CaddyLog.d(TAG, " onFailure throwable1 throwable"
										+ throwable.getLocalizedMessage(),
										IS_LOGGABLE);
								// Each failure handler only logs and clears the shared push flag.
								// No local row is modified, so the patients stay flagged for the
								// next run.
								Helper.setPushSucces(false);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONArray errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								CaddyLog.e(
										TAG,
										"Server error :-" + statusCode,
										IS_LOGGABLE);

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
										IS_LOGGABLE);

								Helper.setPushSucces(false);

							}

						}, false);

			} else {
				// Without a network connection nothing is sent, and the push flag and the return
				// value are both left false.
				Helper.setPushSucces(false);
				CaddyLog.e(
						TAG,
						mContext.getResources().getString(
								R.string.msg_error_connection), IS_LOGGABLE);

				mFLAG_INSERTDE = false;

			}

		}

		// When the input is null, this returns the field's current value without changing the push
		// flag.
		return mFLAG_INSERTDE;

	}

}
