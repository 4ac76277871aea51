/*
 * Turns locally stored notes that are waiting to sync into one JSON upload, posts it to the server
 * and writes the server's answer back into the local notes table. creatJson collects notes whose
 * sync flag is 1 or 2 and maps each one to a WebNoteNew, adding the server id of its admission
 * record and the stored token. pushJson sends that string to "Notes/addNotes". When the reply
 * arrives it rebuilds each accepted note from the echoed fields and overwrites the local row by
 * its device id. A null from creatJson is the signal to pushJson that there is nothing to send;
 * network and server failures are recorded through Helper.setPushSucces(false).
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.util.Log;

import com.melvania.controller.NotesNewCntrl;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.entities.NotesNew;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebNoteNew;
import com.melvania.webservice.pojo.WebNotesNew;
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

public class PushNotesNew extends JsonMarkup {
	private static final String TAG = PushNotesNew.class.getSimpleName();
	private static final boolean IS_LOGGABLE = true;
	/**
	 * Used for database access, token lookup, the network check and string resources throughout
	 * both methods and the response handler.
	 */
	private Context mContext;

	public PushNotesNew(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	protected String creatJson() {
		NotesNewCntrl notesNewCntrl = new NotesNewCntrl();
		/** get the list where last_synch_id is 1,2 */
		ArrayList<NotesNew> list = notesNewCntrl.getNotesBySynFlag(mContext, 1);
		ArrayList<NotesNew> list2 = notesNewCntrl.getNotesBySynFlag(mContext,
				2);
		// Flag-1 notes come first, followed by flag-2 notes; both kinds go into the same payload.
		list.addAll(list2);
		PatientAdmissionDischCntrl admischCntrl = new PatientAdmissionDischCntrl();

		ArrayList<WebNoteNew> webNoteList = new ArrayList<WebNoteNew>();
		// An empty result returns null instead of an empty JSON array, and pushJson reads null as
		// "nothing to push".
		if (list.size() != 0) {
			for (int i = 0; i < list.size(); i++) {
				NotesNew notes = list.get(i);
				WebNoteNew webNote = new WebNoteNew();
				webNote.setAuthor(notes.getAuther());
				webNote.setCreatedTime(notes.getCreatedTime());
				webNote.setEndTime(notes.getEndTime());
				webNote.setNote(notes.getText());
				webNote.setNoteType(notes.getNotesType());
				webNote.setServerPatientId(notes.getPatientIdServer());
				webNote.setServerNoteId(notes.getNotesIdServer());
				webNote.setSyncFlag(notes.getSynFlag());
				// The local row id goes out as the device note id, so the server's echo can be
				// matched back to this row in onSuccess.
				webNote.setDeviceNoteId(notes.getID());

				// The note keeps only a local admission reference, so it is resolved here to the
				// admission row in order to send that row's server id.
				PatientAdmissionDisch patientAdmissionDisch = admischCntrl
						.getPatientAdmissionByLocalId(mContext,
								notes.getAdmissionRefferenceId());
				webNote.setPatientAdmissionDischargeId(patientAdmissionDisch
						.getServerId());
				webNoteList.add(webNote);
			}
			WebNotesNew webNotesNew = new WebNotesNew();
			webNotesNew.setNotes(webNoteList);
			// The token is read only when at least one note exists, and it goes inside the JSON
			// body rather than as a separate request parameter.
			String token = new AppCredentialPreferences(mContext).getToken();
			webNotesNew.setToken(token);
			Gson gson = new GsonBuilder().create();
			String objectJsonString = gson.toJson(webNotesNew);
			CaddyLog.d(TAG, "JSON created, notes: " + webNoteList.size(), IS_LOGGABLE);
			return objectJsonString;
		} else {
			return null;
		}
	}

	@Override
	protected Boolean pushJson(String json) {
		// Callers get false only for this empty case; every other path falls through to the null
		// return at the end.
		if (json == null) {
			Log.d(TAG, "NO notes t0 push");
			return false;
		} else {
			CaddyLog.d("webservice_debug", "Push NotesNEw pushJson",
					IS_LOGGABLE);
			if (Helper.isNetworkAvailable(mContext)) {
				CaddyLog.d("webservice_debug",
						"Push NotesNew network available", IS_LOGGABLE);
				CaddyLog.d(TAG, "push JASON length :-" + json.length(), IS_LOGGABLE);

				RequestParams params2 = new RequestParams();
				// The whole payload travels as a single form field named "json".
				params2.add("json", json);
				WebService.postSynchronous("Notes/addNotes", params2,
						new JsonHttpResponseHandler() {

							// Created once per request and reused for every note in the reply.
							NotesNewCntrl notesnewCntrl = new NotesNewCntrl();
							PatientCntrl p_cntrl = new PatientCntrl();

							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								CaddyLog.d(TAG,
										" onSuccess  JSONObject2 "
												+ response.toString(),
										IS_LOGGABLE);
								String responseJsonObject = response.toString();

								Gson gson = new GsonBuilder().create();

								WebNotesNew webNotes = gson.fromJson(
										responseJsonObject, WebNotesNew.class);

								// The status is checked against TOKEN_INVALID, which is inherited
								// from JsonMarkup. In that case a new token is fetched and no
								// local note is changed, so the notes keep their current flags and
								// creatJson selects them again on the next run.
								if (webNotes.getStatus() == TOKEN_INVALID) {
									/*
									 * token invalid: fetch a new token
									 */
									CaddyLog.d(TAG, "token invallid fetchtoken called", IS_LOGGABLE);
									Helper.fetchToken(mContext);

								} else if(webNotes.getStatus() == TOKEN_INVALID ){
									CaddyLog.d(TAG, "token invallid fetchtoken called", IS_LOGGABLE);
									Helper.fetchToken(mContext);

								} else {
									List<WebNoteNew> listWeb = webNotes
											.getNotes();

									// Each note the server returns is handled on its own.
									// Helper.isDataToInsert decides from the echoed sync flag
									// whether that note is written back.
									for (WebNoteNew webNote : listWeb) {
										int syncId = webNote.getSyncFlag();
										if (Helper.isDataToInsert(syncId)) {
											String author = webNote.getAuthor();
											long timeCreated = webNote
													.getCreatedTime();
											long endTime = webNote.getEndTime();
											long addmisionID = webNote
													.getPatientAdmissionDischargeId();
											String text = webNote.getNote();
											int notesType = webNote
													.getNoteType();
											long notesServerId = webNote
													.getServerNoteId();
											long patientServerId = webNote
													.getServerPatientId();
											// Despite its name, this holds the device note id. It
											// selects the local row that updateByLocalId
											// overwrites.
											long patientLocalId = webNote
													.getDeviceNoteId();

											// update the local note with the
											// server ids and synch flag
											Patient patient = p_cntrl
													.getPatientByServerId(
															mContext,
															patientServerId);
											PatientAdmissionDischCntrl cntrl = new PatientAdmissionDischCntrl();
											PatientAdmissionDisch admissionDisch = cntrl
													.getPatientAdmissionByServerId(
															mContext,
															addmisionID);

											// A note is written back only when the echoed server
											// patient id matches a local patient, because the
											// rebuilt note needs that patient's local id.
											if (patient != null) {
												// The note is rebuilt entirely from the server's
												// echo, so its stored text, times, type and sync
												// flag become whatever the server returned. It also
												// takes the local id of the admission found by the
												// server admission id.
												NotesNew notes = new NotesNew(
														patientLocalId,
														notesServerId,
														patient.getId(), text,
														timeCreated, author,
														notesType, syncId,
														patientServerId,
														endTime,
														admissionDisch.getId());

												notesnewCntrl.updateByLocalId(
														mContext, notes);
											}

										} else {
											CaddyLog.e(TAG, "patient null",
													IS_LOGGABLE);
										}

									}
								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								CaddyLog.d(TAG, " onFailure throwable1 statusCode"+statusCode, IS_LOGGABLE);
								// This handler and the two JSON-error handlers below all clear the
								// shared push flag, so callers see the same failure whatever shape
								// the error body had.
								Helper.setPushSucces(false);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONArray errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								CaddyLog.d(TAG,
										"push notes new onFailure two",
										IS_LOGGABLE);
								Helper.setPushSucces(false);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								CaddyLog.e(TAG, "Server error :-"
										+ statusCode, IS_LOGGABLE);
								Helper.setPushSucces(false);
							}

						}, false);
			} else {
				// Without a network connection nothing is sent, and the failure is recorded
				// exactly as a server error would be.
				CaddyLog.e(TAG, mContext.getResources().getString(
						R.string.msg_error_connection), IS_LOGGABLE);
				Helper.setPushSucces(false);

			}

		}

		return null;

	}

}
