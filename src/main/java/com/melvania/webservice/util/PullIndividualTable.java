/*
 * Pulls chosen server tables and merges them into local storage. A caller sets the note and/or
 * medication flag, then calls getTable, which names the matching table pairs in a request,
 * serialises it with Gson and posts it with WebService.postSynchronous under PARAM_JSON to
 * URL_PULL_TABLE. On status 401 the response handler asks Helper to fetch a new token. Otherwise
 * it upserts each row by server id through the controllers, first mapping server patient,
 * admission and prescription ids to local ids. Rows whose parent is not stored locally are
 * skipped; the no-network case and two of the three failure callbacks call
 * Helper.setPushSucces(false).
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.util.Log;

import com.melvania.controller.DosageCntrl;
import com.melvania.controller.NotesNewCntrl;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.PrescriptionCntrl;
import com.melvania.entities.Dosage;
import com.melvania.entities.NotesNew;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.entities.Prescription;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSettingPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebAdmissionDischarge;
import com.melvania.webservice.pojo.WebDosageTaken;
import com.melvania.webservice.pojo.WebNoteNew;
import com.melvania.webservice.pojo.WebPrescription;
import com.melvania.webservice.pojo.WebPullIndividualTablesREQ;
import com.melvania.webservice.pojo.WebPullIndividualTablesREQ.WebPullTable;
import com.melvania.webservice.pojo.WebPullIndividualTablesRES;
import com.melvania.webservice.service.WebService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selterel.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PullIndividualTable {

	private static final String TAG = PullIndividualTable.class.getSimpleName();
	private Context mContext;
	/**
	 * These two flags choose which table pairs getTable requests and which parts of the response
	 * it merges. Both start false, so getTable sends nothing until a setter has been called.
	 */
	private boolean noteTable;
	private boolean medicationTable;
	/**
	 * Set when at least one table pair is requested, and it gates sending the request. The success
	 * handler clears it only after a merge completes.
	 */
	private boolean pullFlag = false;

	public PullIndividualTable(Context context) {
		super();
		setNoteTable(false);
		setMedicationTable(false);
		this.pullFlag = false;
		this.mContext = context;
	}

	/**
	 * Reads the stored token from AppCredentialPreferences for the request body. With neither flag
	 * set, no request is built and nothing changes.
	 */
	protected void getTable() {
		String token = (new AppCredentialPreferences(mContext)).getToken();


		WebPullIndividualTablesREQ webPullIndividualTablesREQ = new WebPullIndividualTablesREQ();
		webPullIndividualTablesREQ.setToken(token);

		ArrayList<WebPullTable> tables = new ArrayList<WebPullIndividualTablesREQ.WebPullTable>();

		// The notes flag also pulls admissions, because each note is later linked to a local
		// admission found by its server id.
		if (isNoteTable()) {
			Log.d(TAG, "pulling for Notes table .....");
			pullFlag = true;
			// WebPullTable is an inner class, so it needs an enclosing instance. A throwaway
			// WebPullIndividualTablesREQ supplies it, while the table itself goes into the list of
			// the request object built above.
			WebPullTable webPullTable = new WebPullIndividualTablesREQ().new WebPullTable();
			
			webPullTable
			.setTableName("notes_new");
			
			WebPullTable webPullTableA2D = new WebPullIndividualTablesREQ().new WebPullTable();
			
			webPullTableA2D
			.setTableName("patient_admission_discharge");
			
			
			tables.add(webPullTable);
			tables.add(webPullTableA2D);
		}
		
		// Prescriptions and dosages travel together, because each dosage is attached to a local
		// prescription found by its server id.
		if (isMedicationTable()) {
			pullFlag = true;
			Log.d(TAG, "pulling for medication table .....");
			WebPullTable webPullTable = new WebPullIndividualTablesREQ().new WebPullTable();
			webPullTable
					.setTableName("med_prescription");
			
WebPullTable webPullTableA2D = new WebPullIndividualTablesREQ().new WebPullTable();
			
			webPullTableA2D
			.setTableName("med_dosage_taken");
			
			tables.add(webPullTable);
			tables.add(webPullTableA2D);
		}

		// With both flags set, the request lists four tables in this order: notes_new,
		// patient_admission_discharge, med_prescription, med_dosage_taken.
		if (pullFlag) {
			webPullIndividualTablesREQ.setTables(tables);
			Gson gson = new GsonBuilder().create();
			// The whole request, token and table list, becomes one JSON string that is sent as the
			// json form parameter.
			String jsonString = gson.toJson(webPullIndividualTablesREQ);

			Log.d(TAG, "JSON:--" + gson.toJson(tables));
			
			Log.d("webservice_debug", "Push IndividualTable pushJson");
			// Without a network, nothing is sent and the else branch below marks the push as
			// failed.
			if (Helper.isNetworkAvailable(mContext)) {
				 Log.d("webservice_debug", "Push IndividualTable network available");
				 Log.d(TAG, "JASON :-" + gson.toJson(tables));
							RequestParams params = new RequestParams();
							params.add(JsonMarkup.PARAM_JSON, jsonString);
							WebService.postSynchronous(JsonMarkup.URL_PULL_TABLE, params,
									new JsonHttpResponseHandler() {
										
										// These controllers are created once per handler and
										// reused for every row the response carries.
										NotesNewCntrl c_notesnewCntrl = new NotesNewCntrl();
										PatientCntrl c_patientCntrl = new PatientCntrl();
										PatientAdmissionDischCntrl c_admissionDischCntrl = new PatientAdmissionDischCntrl();
										PrescriptionCntrl c_prescriptionCntrl = new PrescriptionCntrl();
										DosageCntrl c_dosageCntrl = new DosageCntrl();

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												JSONObject response) {
											// Gson parses the whole body into
											// WebPullIndividualTablesRES. On status 401 only a
											// token fetch happens and nothing is merged, so
											// getTable has to be called again to get the data.
											super.onSuccess(statusCode, headers,
													response);
											Log.d("webservice_debug", "IndividualTable onSuccess");
											Log.d(TAG, " onSuccess  JSONObject2 "
													+ response.toString());
											String responseJsonObject = response
													.toString();
											Gson gson = new GsonBuilder()
													.create();
											WebPullIndividualTablesRES webIndividualPull = gson
													.fromJson(
															responseJsonObject,
															WebPullIndividualTablesRES.class);

											if (webIndividualPull.getStatus() == JsonMarkup.TOKEN_INVALID) {
												Log.d(TAG, "token invallid fetchtoken called");
												Helper.fetchToken(mContext);
											} else {
												if (webIndividualPull
														.getStatus() == JsonMarkup.TOKEN_INVALID) {
													Log.d(TAG, "token invallid fetchtoken called");
													Helper.fetchToken(mContext);
												} else {
													// The pulled-state flags are stored in app settings
													// so other code can see which tables were fetched.
													AppSettingPreferences setting = new AppSettingPreferences(
															mContext);

													// All four lists are read up front, but only the
													// lists matching the set flags are walked below.
													ArrayList<WebAdmissionDischarge> old_admissionsDischarges = webIndividualPull
															.getAdmissionsDischarges();
													List<WebNoteNew> old_notesnew = webIndividualPull
															.getNewNotes();
													ArrayList<WebDosageTaken> old_dosagesTaken = webIndividualPull
															.getDosagesTaken();
													ArrayList<WebPrescription> old_prescriptions = webIndividualPull
															.getPrescriptions();

													if (isNoteTable()) {
														// Notes are marked as pulled before any row is
														// merged, so the mark is set even when every row is
														// skipped.
														setting.setNotesPull(true);

														// Admissions are merged before notes, so notes in
														// the same response can find admissions inserted in
														// this pass.
														for (WebAdmissionDischarge webAdD : old_admissionsDischarges) {
															long admissionTime = webAdD
																	.getAdmissionTime();
															long admittedById = webAdD
																	.getAdmittedById();
															String admittedByName = webAdD
																	.getAdmittedByName();
															long dischargeById = webAdD
																	.getDischargeById();
															String dischargeByName = webAdD
																	.getDischargeByName();
															long dischargeTime = webAdD
																	.getDischargeTime();
															long admisionServerId = webAdD
																	.getServerPatientAdmissionDischargeId();
															long serverPatientId = webAdD
																	.getServerPatientId();
															int syncFlag = webAdD
																	.getSyncFlag();

															Patient patient_serverID = c_patientCntrl
																	.getPatientByServerId(
																			mContext,
																			serverPatientId);

															// An admission is stored only when its patient
															// exists locally with a non-zero local id; otherwise
															// it is skipped without a log.
															if (patient_serverID != null
																	&& patient_serverID
																			.getId() != 0) {

																// This lookup by server id decides below between
																// insert and update.
																PatientAdmissionDisch pat_admission_serverId = c_admissionDischCntrl
																		.getPatientAdmissionByServerId(
																				mContext,
																				admisionServerId);

																long patientId = patient_serverID
																		.getId();

																// Built from the server values plus the local
																// patient id, and the same object is used for either
																// insert or update.
																PatientAdmissionDisch patAdmissionDischNew = new PatientAdmissionDisch(
																		admisionServerId,
																		patientId,
																		serverPatientId,
																		admissionTime,
																		dischargeTime,
																		admittedById,
																		admittedByName,
																		dischargeById,
																		dischargeByName,
																		syncFlag);

																// No local row with this server id means insert;
																// otherwise the row with that server id is
																// overwritten. Example: server admission 57 is
																// absent locally and gets inserted; a later pull
																// carrying 57 goes through updateByServerID instead.
																if (pat_admission_serverId == null) {

																	c_admissionDischCntrl
																			.insert(mContext,
																					patAdmissionDischNew);
																	Log.d(TAG,
																			"push admission  Inserted "
																					+ patAdmissionDischNew
																							.getServerId());
																} else {
																	// update
																	c_admissionDischCntrl
																			.updateByServerID(
																					mContext,
																					patAdmissionDischNew);
																	Log.d(TAG,
																			"push admission NEw Updated "
																					+ patAdmissionDischNew
																							.getServerId());
																}
															}
														}
														// Only notes whose sync flag Helper.isDataToInsert
														// accepts are merged. The rest reach the else branch
														// and are logged and skipped.
														for (WebNoteNew webNoteNew : old_notesnew) {
															if (Helper
																	.isDataToInsert(webNoteNew
																			.getSyncFlag())) {

																String auther = webNoteNew
																		.getAuthor();
																long createdTime = webNoteNew
																		.getCreatedTime();
																long endTime = webNoteNew
																		.getEndTime();

																long patientAdmissionDischargeId = webNoteNew
																		.getPatientAdmissionDischargeId();

																String note = webNoteNew
																		.getNote();
																int noteType = webNoteNew
																		.getNoteType();
																long serverNoteId = webNoteNew
																		.getServerNoteId();
																long serverPatientId = webNoteNew
																		.getServerPatientId();
																int syncFlag = webNoteNew
																		.getSyncFlag();

																Patient patient = c_patientCntrl
																		.getPatientByServerId(
																				mContext,
																				serverPatientId);

																// Looked up before the patient check, to choose
																// between update and insert further down.
																NotesNew notesNew = c_notesnewCntrl
																		.getNotesByServerId(
																				mContext,
																				serverNoteId);

																if (patient != null) {
																	// The note's admission is found locally, after the
																	// admission loop above; a note without one is
																	// skipped.
																	PatientAdmissionDisch padm = c_admissionDischCntrl
																			.getPatientAdmissionByServerId(
																					mContext,
																					patientAdmissionDischargeId);
																	if (padm == null) {
																		Log.e(TAG,
																				"note admission null : "
																						+ serverNoteId);
																		continue;
																	}

																	// The note keeps the server ids for itself and its
																	// patient, plus local ids: patient.getId() for the
																	// patient and padm.getId() for its admission.
																	NotesNew newNotes = new NotesNew(
																			serverNoteId,
																			patient.getId(),
																			note,
																			createdTime,
																			auther,
																			noteType,
																			syncFlag,
																			serverPatientId,
																			endTime,
																			padm.getId());

																	// An existing local note with the same server id is
																	// updated; otherwise a new row is inserted.
																	if (notesNew != null) {

																		c_notesnewCntrl
																				.updateByServerId(
																						mContext,
																						newNotes);
																	} else {

																		Log.d(TAG,
																				"push notes  Inserted server Id "
																						+ newNotes
																								.getNotesIdServer());

																		c_notesnewCntrl
																				.insert(mContext,
																						newNotes);
																	}

																}
															} else {
																Log.e(TAG,
																		"patient null");

															}

														}

													}

													// Medication is marked as pulled before the rows are
													// merged, as is done for notes above.
													if (isMedicationTable()) {
														setting.setMedicationPulled(true);

														// Prescriptions are merged first, so the dosage loop
														// can find them by server id, including ones
														// inserted in this pass.
														for (WebPrescription webPrescription : old_prescriptions) {

															int activeFlag = webPrescription
																	.getActiveFlag();
															String author = webPrescription
																	.getAuthor();
															String comments = webPrescription
																	.getComments();
															long createdById = webPrescription
																	.getCreatedById();
															long createdTime = webPrescription
																	.getCreatedTime();
															long endDate = webPrescription
																	.getEndDate();
															String frequency = webPrescription
																	.getFrequency();
															String indication = webPrescription
																	.getIndication();
															String medicineName = webPrescription
																	.getMedicineName();
															String quantity = webPrescription
																	.getQuantity();
															String route = webPrescription
																	.getRoute();
															long serverPrescriptionId = webPrescription
																	.getServerMedPrescriptionId();
															long serverPatientId = webPrescription
																	.getServerPatientId();
															long startDate = webPrescription
																	.getStartDate();
															int syncFlag = webPrescription
																	.getSyncFlag();
															String unit = webPrescription
																	.getUnit();

															Patient patient = c_patientCntrl
																	.getPatientByServerId(
																			mContext,
																			serverPatientId);

															// A prescription whose patient is not stored locally
															// is skipped without a log.
															if (patient != null) {

																Prescription pres = c_prescriptionCntrl
																		.getPrescriptionByServerID(
																				mContext,
																				serverPrescriptionId);
																Prescription prescription = new Prescription(
																		serverPrescriptionId,
																		patient.getId(),
																		medicineName,
																		quantity,
																		route,
																		frequency,
																		unit,
																		indication,
																		startDate,
																		endDate,
																		comments,
																		syncFlag,
																		author,
																		createdTime,
																		activeFlag,
																		createdById);
																// Upsert by server id: a found row is updated,
																// otherwise the prescription is inserted with its
																// server id.
																if (pres != null) {
																	Log.d(TAG,
																			"updating prescription :"
																					+ pres.getPrescriptionIDServer());
																	c_prescriptionCntrl
																			.updateByServerId(
																					mContext,
																					prescription);
																} else {
																	Log.d(TAG,
																			"inserting prescription :");
																	c_prescriptionCntrl
																			.insert(mContext,
																					prescription);
																}

															}
														}

														// Each dosage needs both its patient and its
														// prescription stored locally. Its prescription
														// reference is a server id, resolved here to the
														// local prescription.
														for (WebDosageTaken webDosageTaken : old_dosagesTaken) {
															String author = webDosageTaken
																	.getAuthor();
															String comments = webDosageTaken
																	.getComments();
															long createdById = webDosageTaken
																	.getCreatedById();
															long dosageTime = webDosageTaken
																	.getDosageTime();
															long serverMedPrescriptionId = webDosageTaken
																	.getMedPrescriptionId();
															long serverDosageTakenId = webDosageTaken
																	.getServerDosageTakenId();
															long serverPatientId = webDosageTaken
																	.getServerPatientId();
															int syncFlag = webDosageTaken
																	.getSyncFlag();

															Patient patient = c_patientCntrl
																	.getPatientByServerId(
																			mContext,
																			serverPatientId);

															Prescription prescription = c_prescriptionCntrl
																	.getPrescriptionByServerID(
																			mContext,
																			serverMedPrescriptionId);

															if (patient != null
																	&& prescription != null) {
																Dosage dos_serverId = c_dosageCntrl
																		.getDosageByServerID(
																				mContext,
																				serverDosageTakenId);
																// Built with the local prescription and patient ids
																// but the server dosage id, which updateByServerId
																// then matches on.
																Dosage dosages = new Dosage(
																		prescription
																				.getId(),
																		patient.getId(),
																		comments,
																		author,
																		dosageTime,
																		syncFlag,
																		createdById,
																		serverDosageTakenId);

																if (dos_serverId != null) {
																	c_dosageCntrl
																			.updateByServerId(
																					mContext,
																					dosages);

																	Log.d(TAG,
																			"dosage update : "
																					+ dos_serverId
																							.getDosageIdServer());
																} else {

																	c_dosageCntrl
																			.insert(mContext,
																					dosages);
																	Log.d(TAG,
																			"dosage inserted : "
																					+ serverDosageTakenId);
																}
															} else {
																Log.e(TAG,
																		"dosage patient or prescription is null : "
																				+ serverDosageTakenId);
															}
														}
													}
													// Cleared only on this path; after a 401 or any
													// failure callback the flag stays set.
													pullFlag = false;

												}
											}

										}

										// Failure with a text body: the details are logged and the
										// push is reported as failed.
										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												String responseString,
												Throwable throwable) {
											super.onFailure(statusCode,
													headers, responseString,
													throwable);
											Log.d("webservice_debug",
													"push NOtesNew onFailure");
											Log.d(TAG,
													" onFailure throwable1 statusCode"
															+ statusCode);
											Log.d(TAG,
													" onFailure throwable1  responseString"
															+ responseString);
											Log.d(TAG,
													" onFailure throwable1 throwable"
															+ throwable
																	.getLocalizedMessage());
											Helper.setPushSucces(false);
										}

										// Failure with a JSON array body: only logged. Unlike the
										// other two failure callbacks it does not call
										// Helper.setPushSucces.
										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												Throwable throwable,
												JSONArray errorResponse) {
											super.onFailure(statusCode,
													headers, throwable,
													errorResponse);
											Log.d("webservice_debug",
													"push notes new onFailure two");
											Log.e(TAG,
													"onFailure   JSONArray:-"
															+ statusCode);

										}

										// Failure with a JSON object body: the status code is
										// logged and the push is reported as failed.
										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												Throwable throwable,
												JSONObject errorResponse) {
											super.onFailure(statusCode,
													headers, throwable,
													errorResponse);
											Log.d("webservice_debug",
													"PushNotesNew onFailure three");
											Log.e(TAG, "Server error :-"
													+ statusCode);
											Helper.setPushSucces(false);

										}
									}, false);
			} else {
				// The connection error text is read from resources and only logged; no request is
				// made.
				Log.e(TAG, mContext.getResources().getString(
						R.string.msg_error_connection));
				Helper.setPushSucces(false);// noConnection

			}

		}
	}

	/**
	 * The response handler reads these flags again when the reply is processed, so they choose
	 * what is merged as well as what is requested. They should not change between calling getTable
	 * and handling its response.
	 */
	public boolean isMedicationTable() {
		return medicationTable;
	}

	public void setMedicationTable(boolean medicationTable) {
		this.medicationTable = medicationTable;
	}

	public boolean isNoteTable() {
		return noteTable;
	}

	public void setNoteTable(boolean notesTable) {
		this.noteTable = notesTable;
	}
}
