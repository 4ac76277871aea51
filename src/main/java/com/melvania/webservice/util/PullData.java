/*
 * Downloads server-side changes since the last pull and merges them into the local tables, and
 * separately sends accepted patient requests back to the server. pull() posts the stored token and
 * pull epoch, turns the JSON reply into a WebPullData with Gson, then upserts each list through
 * its controller by server id, turning server patient, task, detail and prescription ids into
 * local row ids. The loop order matters because parents must already be stored when their children
 * look them up: patients, then admissions, notes, diagnoses and tasks, then details, prescriptions
 * and dosages, then comments, assignments and images. After the merge it sends one UI broadcast
 * per changed category, may ask PullIndividualTable for empty tables, saves the new epoch and
 * repairs admission records for the pulled patients. pullPendingRequest() builds accept messages
 * for incoming patient requests and passes the server reply to AsyncPullDataInsert.
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.melvania.controller.AlertCommentCntrl;
import com.melvania.controller.DetailCntrl;
import com.melvania.controller.DiagnosisCntrl;
import com.melvania.controller.DosageCntrl;
import com.melvania.controller.NotesNewCntrl;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.PatientImagesCntrl;
import com.melvania.controller.PrescriptionCntrl;
import com.melvania.controller.TaskAssignmentCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.controller.TaskCommentCntrl;
import com.melvania.controller.TaskCommentImagesCntrl;
import com.melvania.controller.UserImagesCntrl;
import com.melvania.controller.UserTeamJoinRequestCntrl;
import com.melvania.controller.WebRequestInCntrl;
import com.melvania.entities.Comment;
import com.melvania.entities.Detail;
import com.melvania.entities.Diagnosis;
import com.melvania.entities.Dosage;
import com.melvania.entities.NotesNew;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.entities.PatientImages;
import com.melvania.entities.Prescription;
import com.melvania.entities.Task;
import com.melvania.entities.TaskAssignmentPojo;
import com.melvania.entities.TaskCommentImage;
import com.melvania.entities.UserImages;
import com.melvania.entities.UserTeamJoinRequest;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSettingPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Constant;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebAdmissionDischarge;
import com.melvania.webservice.pojo.WebAlertComment;
import com.melvania.webservice.pojo.WebDetailHistory;
import com.melvania.webservice.pojo.WebDosageTaken;
import com.melvania.webservice.pojo.WebNoteNew;
import com.melvania.webservice.pojo.WebPatient;
import com.melvania.webservice.pojo.WebPatientImage;
import com.melvania.webservice.pojo.WebPatientRequestsIn;
import com.melvania.webservice.pojo.WebPatientRequestsOut;
import com.melvania.webservice.pojo.WebPrescription;
import com.melvania.webservice.pojo.WebPullData;
import com.melvania.webservice.pojo.WebSeconderyDiagnosis;
import com.melvania.webservice.pojo.WebTask;
import com.melvania.webservice.pojo.WebTaskAssignment;
import com.melvania.webservice.pojo.WebTaskComment;
import com.melvania.webservice.pojo.WebTaskCommentImage;
import com.melvania.webservice.pojo.WebUserImage;
import com.melvania.webservice.pojo.WebUserTeamJoinRequest;
import com.melvania.webservice.service.WebService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selterel.log.CaddyLog;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.Header;
import org.json.JSONObject;

public class PullData {

	/**
	 * Passed as the third argument of every CaddyLog.d call in this class, so all of this class's
	 * debug logging shares one setting.
	 */
	private static final boolean IS_LAGGABLE = true;
	/**
	 * Context for every controller, preference and broadcast call, kept for the life of this
	 * object.
	 */
	private Context mContext;
	protected static final String TAG = PullData.class.getSimpleName();
	public static final String TAG_ADMISSION = "TAG_ADMISSion";

	/**
	 * Only stores the context; no request is made until pull() or pullPendingRequest() is called.
	 */
	public PullData(Context context) {
		mContext = context;
	}

	/**
	 * Runs one pull cycle. Without a network the pull is marked unsuccessful and no request is
	 * made. The team-data check at the end runs after the request call returns, whatever the
	 * network state or result.
	 */
	public void pull() {

		if (Helper.isNetworkAvailable(mContext)) {

			// The token and epoch come from stored credentials. The epoch sent here is the
			// lastPullTime saved at the end of the previous successful pull, so each request
			// carries the time value the server returned last time.
			AppCredentialPreferences mPin = new AppCredentialPreferences(mContext);
			RequestParams requestParams = new RequestParams();
			String token = mPin.getToken();
			// Logs only whether a token exists, never the token itself.
			CaddyLog.d(TAG, "token present " + !TextUtils.isEmpty(token), IS_LAGGABLE);
			requestParams.add("token", token);
			requestParams.add("pullEpoch", String.valueOf(mPin.getEpoch()));

			// The handler below does all the merging; everything in onSuccess happens inside this
			// call's callback.
			WebService.postSynchronous("patient/pull1", requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					CaddyLog.d(TAG, "pull data length :-" + response.toString().length(), IS_LAGGABLE);

					// Change flags, one per broadcast category. They are only set inside the loops
					// below and read once after all loops finish, so each broadcast goes out at
					// most once per pull however many rows changed.
					boolean mIsTaskUpdated = false, mIsTaskCommentUpdated = false, mIsAlertCommentUpdated = false;
					boolean mIsDetailHistoryUpdated = false, mIsPatientUpdate = false,
							mIsNotesUpdated = false, mIsMedicationUpdated = false, mIsTaskAssignmentUpdated = false, mIsTeamJoinUpdated = false;
					boolean mIsPatientImagesUpadted = false, mIsUserImagesUpadted = false;

					// The whole response is mapped into WebPullData in one step; field names in
					// the JSON must match the pojo for lists to be filled.
					String mPulldataJson = response.toString();
					Gson gson = new GsonBuilder().create();
					WebPullData webPulldata = gson.fromJson(mPulldataJson, WebPullData.class);
					// An invalid-token status skips every write, including the epoch, and falls to
					// the else branch that fetches a new token.
					if (webPulldata.getStatus() != JsonMarkup.TOKEN_INVALID) {

						/**
						 * Iterate through patient array list, insert the new
						 * patient
						 */
						PatientCntrl c_patientCntrl = new PatientCntrl();

						/**
						 * Insert new Notes to Note Table
						 */
						NotesNewCntrl c_notesCntrl = new NotesNewCntrl();

						/**
						 * Insert new Task to Task Table
						 */
						TaskCntrl c_taskCntrl = new TaskCntrl();
						DiagnosisCntrl c_diagnosisCntrl = new DiagnosisCntrl();
						DetailCntrl c_detailCntrl = new DetailCntrl();
						PatientAdmissionDischCntrl c_patientAdmissionDischCntrl = new PatientAdmissionDischCntrl();
						PrescriptionCntrl c_prescriptionCntrl = new PrescriptionCntrl();
						DosageCntrl c_dosageCntrl = new DosageCntrl();
						TaskCommentCntrl taskCommentCntrl = new TaskCommentCntrl();
						AlertCommentCntrl alertCommentCntrl = new AlertCommentCntrl();
						TaskAssignmentCntrl taskAssignmentCntrl = new TaskAssignmentCntrl();
						UserTeamJoinRequestCntrl teamJoinRequestCntrl = new UserTeamJoinRequestCntrl();

						PatientImagesCntrl patientImagesCntrl = new PatientImagesCntrl();
						UserImagesCntrl userImagesCntrl = new UserImagesCntrl();
						TaskCommentImagesCntrl taskCommentImagesCntrl = new TaskCommentImagesCntrl();

						// Read now but saved only after all upserts, so if a step throws before
						// setEpoch the old epoch stays and the next pull asks for the same range
						// again.
						long lastPullTime = webPulldata.getLastPullTime();
						/**
						 * Fill the WEb patient list with pulled patients
						 */
						ArrayList<WebPatient> webPatients = webPulldata.getPatients();

						ArrayList<WebNoteNew> webNotes = webPulldata.getNotes();
						ArrayList<WebSeconderyDiagnosis> webSecondaryDiagnosisList = webPulldata.getSecondaryDiagnosisList();
						ArrayList<WebTask> webTasks = webPulldata.getTasks();
						ArrayList<WebDetailHistory> patientDetails = webPulldata.getPatientDetails();
						ArrayList<WebAdmissionDischarge> admissionsDischarges = webPulldata.getAdmissionsDischarges();
						ArrayList<WebPrescription> prescriptions = webPulldata.getPrescriptions();
						ArrayList<WebDosageTaken> dosagesTaken = webPulldata.getDosagesTaken();
						ArrayList<WebTaskComment> taskComment = webPulldata.getTaskComment();
						ArrayList<WebAlertComment> alertComment = webPulldata.getPatientDetailComments();
						ArrayList<WebTaskAssignment> taskAssignments = webPulldata.getAssignTasksRequests();
						ArrayList<WebUserTeamJoinRequest> userTeamJoinRequests = webPulldata.getUserTeamJoinRequests();

						ArrayList<WebPatientImage> patientImages = webPulldata.getPatientAttachmentsInfo();
						ArrayList<WebUserImage> userImages = webPulldata.getUserAttachmentsInfo();
						ArrayList<WebTaskCommentImage> taskCommentImages = webPulldata.getTaskCommentAttachmentsInfo();

						// Logs the size of each list so the amount of data in a pull can be
						// checked from the log.
						CaddyLog.d(TAG, "webPatient Size: " + webPatients.size(), IS_LAGGABLE);
						CaddyLog.d(TAG, "webNotes: " + webNotes.size(), IS_LAGGABLE);
						CaddyLog.d(TAG, "webSecD: " + webSecondaryDiagnosisList.size(), IS_LAGGABLE);
						CaddyLog.d(TAG, "webTask: " + webTasks.size(), IS_LAGGABLE);
						CaddyLog.d(TAG, "patienDetail: " + patientDetails.size(), IS_LAGGABLE);
						CaddyLog.d(TAG, "AdmissionDischargedTable : " + admissionsDischarges.size(), IS_LAGGABLE);
						CaddyLog.d(TAG, "prescription: " + prescriptions.size(), IS_LAGGABLE);
						CaddyLog.d(TAG, "dosagesTaken : " + dosagesTaken.size(), IS_LAGGABLE);
						CaddyLog.d(TAG, "task comments : " + taskComment.size(), IS_LAGGABLE);
						CaddyLog.d(TAG, "alert comments : " + alertComment.size(), IS_LAGGABLE);
						CaddyLog.d(TAG, "task assignments : " + taskAssignments.size(), IS_LAGGABLE);
						CaddyLog.d(TAG, "TEAM REQUESTS : " + userTeamJoinRequests.size(), IS_LAGGABLE);
						CaddyLog.d(TAG, "Patient Images  : " + patientImages.size(), IS_LAGGABLE);
						CaddyLog.d(TAG, "USER Images  : " + userImages.size(), IS_LAGGABLE);
						CaddyLog.d(TAG, "taskComment Images  : " + taskCommentImages.size(), IS_LAGGABLE);

						// Patients are merged first because every later loop except team joins and
						// user images looks up a local parent row. Each pulled patient sets the
						// patient flag, and a status of 0, handled as discharged further down,
						// also raises the notes flag.
						for (WebPatient webPatient : webPatients) {
							// The server gender value is converted by Helper.getGender into the
							// int the local Patient stores.
							int gender = Helper.getGender(webPatient.getGender());
							long admittedTimestamp = webPatient.getAdmittedTimestamp();
							long age = webPatient.getAge();
							long dischargedTimestamp = webPatient.getDischargedTimestamp();
							String firstName = webPatient.getFirstName();
							String lastName = webPatient.getLastName();
							String nationality = webPatient.getNationality();
							String primaryDiagnosis = webPatient.getPrimaryDiagnosis();
							String roomId = webPatient.getRoomId();
							long serverPatientId = webPatient.getServerPatientId();
							int status = webPatient.getStatus();
							int syncFlag = webPatient.getSyncFlag();
							long updatedTime = webPatient.getUpdatedTime();
							long user_id = webPatient.getUser_id();
							String ward = webPatient.getWard();
							String healthIndexNumber = webPatient.getHealthIndexNumber();
							mIsPatientUpdate = true;
							if (status == 0) {
								mIsNotesUpdated = true;
							}
							WebRequestInCntrl webRequestInCntrl = new WebRequestInCntrl();
							// Removes any stored incoming-request rows for this server patient id
							// before the patient itself is stored. Requests from this same pull
							// are inserted later, so this deletion does not reach them.
							webRequestInCntrl.deleteByServerPatientId(mContext, serverPatientId);
							Patient patient = new Patient(firstName, lastName, primaryDiagnosis, roomId,
									admittedTimestamp, dischargedTimestamp, gender, nationality, age, status,
									syncFlag, user_id, updatedTime, serverPatientId, 0L, ward, healthIndexNumber);

							// The lookup decides insert or update. On update the existing local id
							// is copied onto the new object so the existing row is overwritten
							// instead of a second row being added; for example, a patient whose
							// server id is already stored as local row 12 is written back to row
							// 12.
							Patient patientByServerId = c_patientCntrl.getPatientByServerId(mContext,
									webPatient.getServerPatientId());
							if (patientByServerId == null) {
								Uri insert = c_patientCntrl.insert(mContext, patient);
								// The last path segment of the returned Uri is logged alongside
								// the first name.
								CaddyLog.d(TAG, "Patient inserted : " + insert.getLastPathSegment() + " fname " + patient.getFirstName(), IS_LAGGABLE);
							} else {
								patient.setID(patientByServerId.getId());
								int update = c_patientCntrl.update(mContext, patient);
								CaddyLog.d(TAG, "Patient Updated : " + update + " fname " + patient.getFirstName(), IS_LAGGABLE);
							}
						}

						// / ***************ADDMISSION BROKER
						for (WebAdmissionDischarge webAdD : admissionsDischarges) {
							long admissionTime = webAdD.getAdmissionTime();
							long admittedById = webAdD.getAdmittedById();
							String admittedByName = webAdD.getAdmittedByName();
							long dischargeById = webAdD.getDischargeById();
							String dischargeByName = webAdD.getDischargeByName();
							long dischargeTime = webAdD.getDischargeTime();
							long admisionServerId = webAdD.getServerPatientAdmissionDischargeId();
							long serverPatientId = webAdD.getServerPatientId();
							int syncFlag = webAdD.getSyncFlag();

							Patient patientByServerId1 = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
							if (patientByServerId1 != null && patientByServerId1.getId() != 0) {
								/**
								 * check if the downloaded admissionId is
								 * present in admission table. If exits update
								 * else insert
								 */
								PatientAdmissionDisch patientAdmissionByServerId = c_patientAdmissionDischCntrl
										.getPatientAdmissionByServerId(mContext, admisionServerId);
								long patientId = patientByServerId1.getId();
								// The record carries both the local patient id and the server
								// patient id, plus the server admission id that the upsert below
								// matches on.
								PatientAdmissionDisch patientAdmissionDisch = new PatientAdmissionDisch(
										admisionServerId, patientId, serverPatientId, admissionTime, dischargeTime,
										admittedById, admittedByName, dischargeById, dischargeByName, syncFlag);

								if (patientAdmissionByServerId == null) {
									c_patientAdmissionDischCntrl.insert(mContext, patientAdmissionDisch);
								} else {
									// Matches on the server admission id, not the local id, so no
									// local id has to be copied here.
									c_patientAdmissionDischCntrl.updateByServerID(mContext, patientAdmissionDisch);
								}
							}
						}

						// Notes must point to a local admission row, which is why this loop
						// follows the admission loop. The notes flag is raised as soon as the
						// patient is found, even if the note is then skipped for a missing
						// admission.
						for (WebNoteNew webNote : webNotes) {
							String author = webNote.getAuthor();
							long createdTime = webNote.getCreatedTime();
							long endTime = webNote.getEndTime();
							long patientAdmissionDischargeId = webNote.getPatientAdmissionDischargeId();
							String note = webNote.getNote();
							int noteType = webNote.getNoteType();
							long serverNoteId = webNote.getServerNoteId();
							long serverPatientId = webNote.getServerPatientId();
							int syncFlag = webNote.getSyncFlag();

							Patient patientByServerId1 = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
							// update the added patient onto the note table
							if (patientByServerId1 != null && patientByServerId1.getId() != 0) {
								mIsNotesUpdated = true;
								NotesNew notesByNotesServerId = c_notesCntrl.getNotesByServerId(mContext, serverNoteId);
								long patientId = patientByServerId1.getId();
								PatientAdmissionDisch patientAdmissionByServerId = c_patientAdmissionDischCntrl
										.getPatientAdmissionByServerId(mContext, patientAdmissionDischargeId);
								// A note whose admission is unknown locally is logged and skipped;
								// continue moves on to the next note without writing anything.
								if (patientAdmissionByServerId == null) {
									Log.e(TAG, "note admission is null : " + serverNoteId);
									continue;
								}
								// The last argument is the local admission id taken from the
								// lookup, not the server admission id in the payload.
								NotesNew notesNew = new NotesNew(serverNoteId, patientId, note, createdTime, author,
										noteType, syncFlag, serverPatientId, endTime, patientAdmissionByServerId.getId());

								/**
								 * check if the downloaded noteId is present in
								 * local. if exits update else insert
								 */
								if (notesByNotesServerId == null) {
									c_notesCntrl.insert(mContext, notesNew);
								} else {
									c_notesCntrl.updateByServerId(mContext, notesNew);
								}

							}
						}

						// Secondary diagnoses are upserted by server secondary-diagnosis id, and
						// only for patients known locally.
						for (WebSeconderyDiagnosis webSecDiagnosis : webSecondaryDiagnosisList) {
							long serverPatientId = webSecDiagnosis.getServerPatientId();
							int syncFlag = webSecDiagnosis.getSyncFlag();
							String text = webSecDiagnosis.getText();
							long updatedTime = webSecDiagnosis.getUpdatedTime();
							long serverSecondaryDiagnosisId = webSecDiagnosis.getServerSecondaryDiagnosisId();

							Patient patientByServerId1 = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
							// update the added patient onto the secd table
							if (patientByServerId1 != null && patientByServerId1.getId() != 0) {
								Diagnosis diagnosisBySecServerId = c_diagnosisCntrl.getDiagnosisBySecServerId(mContext,
										serverSecondaryDiagnosisId);
								long patientId = patientByServerId1.getId();
								// The user id is taken from the stored patient row rather than
								// from the diagnosis payload.
								long userId = patientByServerId1.getUserId();
								Diagnosis diagnosis = new Diagnosis(syncFlag, userId, updatedTime, 0L, patientId,
										text, serverPatientId, serverSecondaryDiagnosisId);

								/**
								 * check if the downloaded secDiag is present
								 * in local. if exits update else insert
								 */
								if (diagnosisBySecServerId == null) {
									c_diagnosisCntrl.insert(mContext, diagnosis);
								} else {
									c_diagnosisCntrl.updateByDignosisServerId(mContext, diagnosis);
								}
							}
						}

						// Tasks are merged before task comments and task assignments, which look
						// tasks up by server task id. The task flag is raised only when the
						// patient exists locally.
						for (WebTask webTask : webTasks) {

							long createdtimeStamp = webTask.getCreatedTimestamp();
							long duetimestamp = webTask.getDueTimestamp();
							String note = webTask.getNote();
							long serverPatientId = webTask.getServerPatientId();
							int status = webTask.getStatus();
							int syncFlag = webTask.getSyncFlag();
							int taskCategoryId = webTask.getTaskCategoryId();
							long updatedTime = webTask.getUpdatedTime();
							long serverTaskId = webTask.getServerTaskId();

							Patient patientByServerId1 = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
							if (patientByServerId1 != null && patientByServerId1.getId() != 0) {
								mIsTaskUpdated = true;
								// The lookup result chooses between insert and update by server
								// task id.
								Task taskByTaskServerId = c_taskCntrl.getTaskByTaskServerId(mContext, serverTaskId);
								long patientId = patientByServerId1.getId();
								long userId = patientByServerId1.getUserId();
								Task task = new Task(patientId, note, createdtimeStamp, duetimestamp, status,
										taskCategoryId, 0L, syncFlag, userId, updatedTime, serverPatientId,
										serverTaskId);

								/**
								 * check if the downloaded task is present in
								 * local. if exits update else insert
								 */
								if (taskByTaskServerId == null) {
									c_taskCntrl.insert(mContext, task);
								} else {
									c_taskCntrl.updateByTaskServerId(mContext, task);
								}

							}
						}

						// Patient details are stored before alert comments, which attach to these
						// rows by server patient detail id.
						for (WebDetailHistory webDetailHistory : patientDetails) {
							int categoryId = webDetailHistory.getCategoryId();
							long serverPatientDetailId = webDetailHistory.getServerPatientDetailId();
							long serverPatientId = webDetailHistory.getServerPatientId();

							int status = webDetailHistory.getStatus();
							int syncFlag = webDetailHistory.getSyncFlag();
							String text = webDetailHistory.getText();
							long createdTime = webDetailHistory.getCreatedTime();

							Patient patientByServerId1 = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
							mIsDetailHistoryUpdated = true;
							if (patientByServerId1 != null && patientByServerId1.getId() != 0) {
								Detail historyByServerDetailId = c_detailCntrl.getHistoryByServerDetailId(mContext,
										serverPatientDetailId);
								long patientId = patientByServerId1.getId();
								Detail detail = new Detail(0l, text, categoryId, patientId, createdTime, syncFlag,
										status, serverPatientId, serverPatientDetailId);

								/**
								 * check if the downloaded patientDetail is
								 * present in local. if exits update else insert
								 */
								if (historyByServerDetailId == null) {
									// The creator name is set on both branches because it is not
									// one of the constructor's arguments.
									detail.setCreatedBy(webDetailHistory.getCreatedByName());
									c_detailCntrl.insert(mContext, detail);
								} else {
									detail.setCreatedBy(webDetailHistory.getCreatedByName());
									c_detailCntrl.updateByServerID(mContext, detail);
								}
							}
						}

						// The medication flag is set for every pulled prescription before its
						// patient is checked. Prescriptions are stored before dosages so that
						// dosages in the same pull can resolve them.
						for (WebPrescription webPrescription : prescriptions) {
							mIsMedicationUpdated = true;
							int activeFlag = webPrescription.getActiveFlag();
							String author = webPrescription.getAuthor();
							String comments = webPrescription.getComments();
							long createdById = webPrescription.getCreatedById();
							long createdTime = webPrescription.getCreatedTime();
							long endDate = webPrescription.getEndDate();
							String frequency = webPrescription.getFrequency();
							String indication = webPrescription.getIndication();
							String medicineName = webPrescription.getMedicineName();
							String quantity = webPrescription.getQuantity();
							String route = webPrescription.getRoute();
							long serverMedPrescriptionId = webPrescription.getServerMedPrescriptionId();
							long serverPatientId = webPrescription.getServerPatientId();

							long startDate = webPrescription.getStartDate();
							int syncFlag = webPrescription.getSyncFlag();
							String unit = webPrescription.getUnit();

							Patient patientByServerId = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);

							// Only a null patient is rejected here; the server id lookup below
							// decides between update and insert.
							if (patientByServerId != null) {
								Prescription prescriptionByServerID = c_prescriptionCntrl
										.getPrescriptionByServerID(mContext, serverMedPrescriptionId);
								Prescription prescription = new Prescription(serverMedPrescriptionId,
										patientByServerId.getId(), medicineName, quantity, route, frequency, unit,
										indication, startDate, endDate, comments, syncFlag, author, createdTime,
										activeFlag, createdById);

								if (prescriptionByServerID != null) {
									c_prescriptionCntrl.updateByServerId(mContext, prescription);
								} else {
									c_prescriptionCntrl.insert(mContext, prescription);
								}
							}
						}

						// A dosage is stored only when both its patient and its prescription exist
						// locally, and it keeps their local ids, not the server ids in the
						// payload.
						for (WebDosageTaken webDosageTaken : dosagesTaken) {
							String author = webDosageTaken.getAuthor();
							String comments = webDosageTaken.getComments();
							long createdById = webDosageTaken.getCreatedById();
							long dosageTime = webDosageTaken.getDosageTime();
							long medPrescriptionId = webDosageTaken.getMedPrescriptionId();
							long serverDosageTakenId = webDosageTaken.getServerDosageTakenId();
							long serverPatientId = webDosageTaken.getServerPatientId();
							int syncFlag = webDosageTaken.getSyncFlag();

							Patient patientByServerId = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
							Prescription prescriptionByServerID = c_prescriptionCntrl
									.getPrescriptionByServerID(mContext, medPrescriptionId);
							if (patientByServerId != null && prescriptionByServerID != null) {
								Dosage dosageByServerID = c_dosageCntrl.getDosageByServerID(mContext,
										serverDosageTakenId);
								Dosage dosage = new Dosage(prescriptionByServerID.getId(), patientByServerId.getId(),
										comments, author, dosageTime, syncFlag, createdById, serverDosageTakenId);
								// Either branch raises the medication flag, so any stored dosage
								// triggers the medication broadcast.
								if (dosageByServerID != null) {
									c_dosageCntrl.updateByServerId(mContext, dosage);
									mIsMedicationUpdated = true;
								} else {
									c_dosageCntrl.insert(mContext, dosage);
									mIsMedicationUpdated = true;
								}
							}
						}

						// Incoming patient requests are stored as received through
						// WebRequestInCntrl, with no lookup or update path, and each one raises
						// the patient flag.
						for (WebPatientRequestsIn.WebPatientRequestIn webPatientRequest : webPulldata.getPatientRequests()) {

							mIsPatientUpdate = true;
							WebRequestInCntrl wrcntrl = new WebRequestInCntrl();
							wrcntrl.insert(mContext, webPatientRequest);
						}

						// Task comments attach to tasks by server task id; comments for tasks not
						// stored locally are dropped.
						for (WebTaskComment webComment : taskComment) {

							String commentText = webComment.getCommentText();
							long serverCID = webComment.getServerTaskCommentId();
							long serverTaskId = webComment.getServerTaskId();
							long commentedById = webComment.getUserId();
							// Title, first name and last name joined by single spaces. Java string
							// concatenation turns a null part into the text "null".
							String commentedByName = webComment.getCommentedByTitle() + " " + webComment.getCommentedByFname()
									+ " " + webComment.getCommentedByLname();
							Log.d("commentedByName", commentedByName);
							long createdDateTime = webComment.getCreatedTime();
							int syncFlag = webComment.getSyncFlag();

							Task taskByServerId = c_taskCntrl.getTaskByTaskServerId(mContext, serverTaskId);
							if (taskByServerId != null) {

								long commentedOnLocal = taskByServerId.getId();
								Comment comment = new Comment();
								comment.setCommentText(commentText);
								comment.setServerCommentId(serverCID);
								// The comment keeps the server task id as its target and,
								// separately, the local task id from the lookup.
								comment.setCommentedOnId(serverTaskId);
								comment.setCommentedOnIdLocal(commentedOnLocal);
								comment.setCommentedById(commentedById);
								comment.setCommentedByName(commentedByName);
								comment.setCreatedDateTime(createdDateTime);
								comment.setSyncFlag(syncFlag);

								// An existing comment's local id is copied onto the new object so
								// updateByServerId rewrites the same row.
								if (taskCommentCntrl.getCommentByServerId(mContext, serverCID) != null) {
									comment.setId((taskCommentCntrl.getCommentByServerId(mContext, serverCID)).getId());
									taskCommentCntrl.updateByServerId(mContext, comment);
									mIsTaskCommentUpdated = true;
								} else {
									taskCommentCntrl.insert(mContext, comment);
									mIsTaskCommentUpdated = true;
								}
							}

						}

						// Alert comments attach to patient detail rows, looked up by server
						// patient detail id with the same lookup the detail loop uses.
						for (WebAlertComment webComment : alertComment) {

							String commentText = webComment.getCommentText();
							long serverCID = webComment.getServerPDetailCommentId();
							long serverAlertId = webComment.getServerPatientDetailId();
							long commentedById = webComment.getUserId();
							String commentedByName = webComment.getCommentedByTitle() + " " + webComment.getCommentedByFname()
									+ " " + webComment.getCommentedByLname();
							long createdDateTime = webComment.getCreatedTime();
							int syncFlag = webComment.getSyncFlag();

							Detail alertByServerId = c_detailCntrl.getHistoryByServerDetailId(mContext, serverAlertId);
							if (alertByServerId != null) {

								long commentedOnLocal = alertByServerId.getId();

								Comment comment = new Comment();

								comment.setCommentText(commentText);
								comment.setServerCommentId(serverCID);
								comment.setCommentedOnId(serverAlertId);
								comment.setCommentedOnIdLocal(commentedOnLocal);
								comment.setCommentedById(commentedById);
								comment.setCommentedByName(commentedByName);
								Log.d("created_date_time", createdDateTime + " from pull data");
								comment.setCreatedDateTime(createdDateTime);
								comment.setSyncFlag(syncFlag);

								// Same upsert pattern as task comments: copy the local id when the
								// server id is known, otherwise insert.
								if (alertCommentCntrl.getCommentByServerId(mContext, serverCID) != null) {
									comment.setId((alertCommentCntrl.getCommentByServerId(mContext, serverCID))
											.getId());
									alertCommentCntrl.updateByServerId(mContext, comment);
									mIsAlertCommentUpdated = true;
								} else {
									alertCommentCntrl.insert(mContext, comment);
									mIsAlertCommentUpdated = true;

								}
							}
						}

						// Task assignments need their task stored locally and are upserted by
						// server assign-task id.
						for (WebTaskAssignment webTaskAssignment : taskAssignments) {
							long serverTaskId = webTaskAssignment.getServerTaskId();
							long serverAssignId = webTaskAssignment.getServerAssignTaskId();
							Task taskByTaskServerId = c_taskCntrl.getTaskByTaskServerId(mContext, serverTaskId);
							if (taskByTaskServerId != null) {
								TaskAssignmentPojo pojo = new TaskAssignmentPojo();
								pojo.setServerAssignTaskId(webTaskAssignment.getServerAssignTaskId());
								pojo.setTaskServerId(webTaskAssignment.getServerTaskId());
								pojo.setAssignById(webTaskAssignment.getAssignById());
								pojo.setAssignByName(webTaskAssignment.getAssignByName());
								pojo.setAssignToId(webTaskAssignment.getAssignToId());
								pojo.setAssignToName(webTaskAssignment.getAssignToName());
								pojo.setAssignTime(webTaskAssignment.getAssignTime());
								pojo.setCreatedByName(webTaskAssignment.getCreatedByName());
								pojo.setStatus(webTaskAssignment.getAssignStatus());
								pojo.setSyncFlag(webTaskAssignment.getSyncFlag());
								// On update the device assignment id of the stored row is copied
								// so update() targets that row.
								if (taskAssignmentCntrl.getTaskAssignmentByServerId(mContext, serverAssignId) != null) {
									pojo.setDeviceAssignTaskId(taskAssignmentCntrl
											.getTaskAssignmentByServerId(mContext, serverAssignId).getDeviceAssignTaskId());

									taskAssignmentCntrl.update(mContext, pojo);
									mIsTaskAssignmentUpdated = true;
								} else {
									taskAssignmentCntrl.insert(mContext, pojo);
									mIsTaskAssignmentUpdated = true;

								}
							}

						}

						// Team join requests have no parent lookup, so every pulled request is
						// stored. The pojo is built by getPojoFromWebPojo and then given the team
						// id.
						for (WebUserTeamJoinRequest joinRequest : userTeamJoinRequests) {
							long serverID = joinRequest.getServerTeamJoinRequestId();
							UserTeamJoinRequest pojo = UserTeamJoinRequest.getPojoFromWebPojo(joinRequest);
							pojo.setTeamId(joinRequest.getTeamId());
							// The stored device join-request id is copied before update so the
							// existing row is rewritten.
							if (teamJoinRequestCntrl.getTeamJoinRequestByServerId(mContext, serverID) != null) {
								pojo.setDeviceTeamJoinRequestId(teamJoinRequestCntrl
										.getTeamJoinRequestByServerId(mContext, serverID).getDeviceTeamJoinRequestId());
								teamJoinRequestCntrl.update(mContext, pojo);
								mIsTeamJoinUpdated = true;
							} else {
								teamJoinRequestCntrl.insert(mContext, pojo);
								mIsTeamJoinUpdated = true;
							}
						}

						// Patient images are kept only for patients stored locally, and both
						// branches set the local patient id from that lookup.
						for (WebPatientImage patientImage : patientImages) {

							Patient patient = c_patientCntrl.getPatientByServerId(mContext,
									patientImage.getServerPatientId());
							if (patient != null) {
								long serverID = patientImage.getServerPatientAttachId();
								PatientImages pojo = PatientImages.getPojoFromWebPojo(patientImage);
								Log.d(TAG, "image" + pojo);
								// On update the device id of the stored image row is carried over
								// before the write.
								if (patientImagesCntrl.getImagesByServerId(mContext, serverID) != null) {
									pojo.setDeviceId(patientImagesCntrl.getImagesByServerId(mContext, serverID)
											.getDeviceId());

									pojo.setPatientLocalId(patient.getId());

									patientImagesCntrl.update(mContext, pojo);
									mIsPatientImagesUpadted = true;
								} else {

									pojo.setPatientLocalId(patient.getId());

									patientImagesCntrl.insert(mContext, pojo);
									mIsPatientImagesUpadted = true;
								}
							}
						}

						// User images have no parent check and are upserted by server user-attach
						// id alone.
						for (WebUserImage userImage : userImages) {

							long serverID = userImage.getServerUserAttachId();
							UserImages pojo = UserImages.getPojoFromWebPojo(userImage);
							Log.d(TAG, "image" + pojo);
							if (userImagesCntrl.getImagesByServerId(mContext, serverID) != null) {
								pojo.setDeviceUserAttachId(userImagesCntrl.getImagesByServerId(mContext, serverID)
										.getDeviceUserAttachId());
								userImagesCntrl.update(mContext, pojo);
								mIsUserImagesUpadted = true;
							} else {
								userImagesCntrl.insert(mContext, pojo);
								mIsUserImagesUpadted = true;
							}
						}

						// Task comment images are upserted by server attach id; the local comment id
						// is 0 when the comment is not local.
						for (WebTaskCommentImage taskCommentImage : taskCommentImages) {

							long serverID = taskCommentImage.getServerTaskCommentAttachId();
							Comment comment = taskCommentCntrl.getCommentByServerId(mContext, taskCommentImage.getServerTaskCommentId());
							TaskCommentImage pojo = new TaskCommentImage(serverID, taskCommentImage.getDeviceTaskCommentAttachId(),
									taskCommentImage.getServerTaskCommentId(), comment != null ? comment.getId() : 0,
									taskCommentImage.getServerPatientId(), taskCommentImage.getImageRefId(), taskCommentImage.getFileName(),
									taskCommentImage.getCreatedTime(), taskCommentImage.getCreatedById(), taskCommentImage.getSyncFlag(), 1, 0);
							// No change flag is set in this loop, so stored comment images send no
							// broadcast. On update the stored device attach id is copied onto the
							// new object.
							if (taskCommentImagesCntrl.getImagesByServerId(mContext, serverID) != null) {
								pojo.setDeviceTaskCommentAttachId(taskCommentImagesCntrl.getImagesByServerId(mContext, serverID)
										.getDeviceTaskCommentAttachId());
								taskCommentImagesCntrl.update(mContext, pojo);
							} else {
								taskCommentImagesCntrl.insert(mContext, pojo);
							}
						}

						// sending brodcast to notes fragment to refresh data

						if (mIsNotesUpdated) {
							// Each flag sends one broadcast with its action string; receivers of
							// those actions reload their data.
							Helper.sendUIBroadCast(mContext, Constant.ACTION_WEB_NOTES_UPDATE);
						}
						if (mIsDetailHistoryUpdated) {
							Helper.sendUIBroadCast(mContext, "com.tacktile.testing.inappbill.PATIENTHISTORYUPDATE");
						}
						if (mIsTaskUpdated) {
							Helper.sendUIBroadCast(mContext, "com.tacktile.testing.inappbill.TASKUPDATE");
						}
						if (mIsPatientUpdate) {
							Helper.sendUIBroadCast(mContext, "com.tacktile.testing.inappbill.PATIENTUPDATE");
						}

						if (mIsMedicationUpdated) {
							Helper.sendUIBroadCast(mContext, "com.tacktile.testing.inappbill.MEDICATIONUPDATE");
						}
						if (mIsAlertCommentUpdated) {
							Helper.sendUIBroadCast(mContext, "com.tacktile.testing.inappbill.ALERTCOMMENTSUPDATE");
						}
						if (mIsTaskCommentUpdated) {
							Helper.sendUIBroadCast(mContext, "com.tacktile.testing.inappbill.TASKCOMMENTUPDATE");
						}
						if (mIsTaskAssignmentUpdated) {
							Helper.sendUIBroadCast(mContext, "com.tacktile.testing.inappbill.TASKASSIGNMENTUPDATED");
						}
						if (mIsTeamJoinUpdated) {
							Helper.sendUIBroadCast(mContext, "com.tacktile.testing.inappbill.TEAMJOINREQUESTUPDATED");
						}

						if (mIsPatientImagesUpadted) {
							Helper.sendUIBroadCast(mContext, Constant.ACTION_WEB_PATIENT_IMAGES_UPDATE);
						}
						if (mIsUserImagesUpadted) {
							Helper.sendUIBroadCast(mContext, "com.tacktile.testing.inappbill.USER_IMAGES_UPDATE");
						}

						// After the merge, notes and prescriptions are checked separately. A table
						// that is still empty and whose setting says it was never pulled is marked
						// for a full pull. getTable() is called even when neither table was
						// marked.
						AppSettingPreferences setting = new AppSettingPreferences(mContext);
						boolean notesIsEmpty = c_notesCntrl.isNotesIsEmpty(mContext);

						boolean prescriptionEmpty = c_prescriptionCntrl.isPrescriptionEmpty(mContext);
						PullIndividualTable pullIndividualTable = new PullIndividualTable(mContext);
						if (notesIsEmpty && !setting.isNotesPulled()) {
							pullIndividualTable.setNoteTable(true);
						}
						if (prescriptionEmpty && !setting.isMedicationPulled()) {
							pullIndividualTable.setMedicationTable(true);
						}
						pullIndividualTable.getTable();

						// update the pull time
						AppCredentialPreferences shPermission = new AppCredentialPreferences(mContext);
						// The server's lastPullTime becomes the next pullEpoch. It is saved before
						// the admission repair below, so a failure in that repair does not change
						// the epoch.
						shPermission.setEpoch(lastPullTime);
						/**
						 * if a pulled patient has no admission record, insert
						 * a new one
						 */
						/**
						 * 
						 * check pullData contains the patient as discharge, and
						 * have open admission i.e is the discharge time is 0 in
						 * admission list then update the discharge time
						 */
						for (int i = 0; i < webPatients.size(); i++) {
							Patient _patient = c_patientCntrl.getPatientByServerId(mContext,
									webPatients.get(i).getServerPatientId());
							long dischargedTime;
							if (_patient.getDischargedTimstamp() == 0) {
								dischargedTime = System.currentTimeMillis();
							} else {
								dischargedTime = _patient.getDischargedTimstamp();
							}
							// Reads all admission rows for the local patient id.
							ArrayList<PatientAdmissionDisch> patientAdmissionList = c_patientAdmissionDischCntrl
									.getPatientAdmissionList(mContext, _patient.getId());
							
							// Sorted by the natural order that PatientAdmissionDisch defines, so
							// the scan below takes the first open admission in that order.
							Collections.sort(patientAdmissionList);
							/** update or insert the admission Discharge table **/
							if (patientAdmissionList.size() == 0) { // case where
																	// discharged
																	// without
																	// adding
																	// admission
																	// but set
																	// discharge
																	// time.
								Long userId = new AppSharedUserPreferences(mContext.getApplicationContext())
										.getUserId();
								long currentTimeMillis = System.currentTimeMillis();
								PatientAdmissionDisch patientAdmissionDisch;
								if (_patient.getStatus() == 0) { // if patient is
																	// discharged
									patientAdmissionDisch = new PatientAdmissionDisch(0L, _patient.getId(),
											_patient.getServerId(), currentTimeMillis, dischargedTime,
											userId.longValue(), Helper.getUserName(mContext), 0L, "", 1);
								} else {
									patientAdmissionDisch = new PatientAdmissionDisch(0L, _patient.getId(),
											_patient.getServerId(), currentTimeMillis, userId.longValue(),
											Helper.getUserName(mContext.getApplicationContext()), 1);
								}
								c_patientAdmissionDischCntrl.insert(mContext.getApplicationContext(),
										patientAdmissionDisch);
							}

							// Runs only when rows were already there before this step; an
							// admission inserted just above is not in this list.
							if (_patient.getStatus() == 0 && patientAdmissionList.size() > 0) {
								for (int j = 0; j < patientAdmissionList.size(); j++) {
									PatientAdmissionDisch patientAdmissionDisch = patientAdmissionList.get(j);
									// Only an open admission (discharge time 0) with a nonzero
									// admitting user is closed. A sync flag of 1 is kept as 1 and
									// any other value becomes 2. The update uses the local id, and
									// break makes sure at most one admission per patient is
									// closed.
									if (patientAdmissionDisch.getDischargeTime() == 0
											&& patientAdmissionDisch.getAdmittedByUid() != 0L) {
										patientAdmissionDisch.setDischargeTime(dischargedTime);
										if (patientAdmissionDisch.getSyncFlag() == 1) {
											patientAdmissionDisch.setSyncFlag(1);
										} else {
											patientAdmissionDisch.setSyncFlag(2);
										}
										c_patientAdmissionDischCntrl.updateByLocalID(mContext, patientAdmissionDisch);
										break;
									}
								}
							}
						}
					} else {
						// Invalid token: nothing is stored and the epoch is left as it is;
						// Helper.fetchToken is asked for a new token.
						CaddyLog.d(TAG, "token invallid fetchtoken called", IS_LAGGABLE);
						Helper.fetchToken(mContext);
					}
				}

				/**
				 * mark the pull as not successful
				 */
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					Helper.setPullSucces(false);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);

				}
			}, false);
		} else {
			// Offline: marked unsuccessful without any request.
			Helper.setPullSucces(false);
		}
		// Team data is pulled whenever a pull-request value is stored, independent of whether the
		// main pull ran or succeeded.
		if (!TextUtils.isEmpty(new AppSharedUserPreferences(mContext).getPullRequest())) {
			PullTeamData data = new PullTeamData(mContext);
			data.pull(data.createJson());
		}
	}

	/**
	 * Accepts the given incoming requests on the server and merges the reply. Nothing happens
	 * offline. When online, the toast is shown before the request is sent, whatever its result.
	 */
	public void pullPendingRequest(ArrayList<WebPatientRequestsIn.WebPatientRequestIn> patientByReqStatus) {
		
		if (Helper.isNetworkAvailable(mContext)) {
			
			Toast.makeText(mContext, "Request Accepted", Toast.LENGTH_SHORT).show();
		ArrayList<WebPatientRequestsOut.WebPatientRequestOut> WebPatientRequestOutlist = new ArrayList<>();
		for (WebPatientRequestsIn.WebPatientRequestIn webPatientRequestIn : patientByReqStatus) {
			// WebPatientRequestOut is an inner class, so Java needs an outer WebPatientRequestsOut
			// instance to create each item. Each item gets request type 4 and copies the server
			// patient id and sender id from the incoming request.
			WebPatientRequestsOut.WebPatientRequestOut webPatientRequestOut = (new WebPatientRequestsOut()).new WebPatientRequestOut();
			webPatientRequestOut.setRequestType(4);
			webPatientRequestOut.setServerPatientId(webPatientRequestIn.getServerPatientId());
			webPatientRequestOut.setFromUserId(webPatientRequestIn.getFromUserId());
			WebPatientRequestOutlist.add(webPatientRequestOut);
		}
		WebPatientRequestsOut webPatientRequestsOut = new WebPatientRequestsOut();
		webPatientRequestsOut.setPatientRequests(WebPatientRequestOutlist);

		// The whole list is serialized with Gson and sent as the requestJson form field.
		Gson create = new GsonBuilder().create();
		String json = create.toJson(webPatientRequestsOut);

		// This request sends the stored email and password instead of the token that pull() uses.
		AppCredentialPreferences mPin = new AppCredentialPreferences(mContext);
		String mEmail = mPin.getEmailId();
		String mPWD = mPin.getPasswrd();

		RequestParams requestParams = new RequestParams();
		requestParams.add("email", mEmail);
		requestParams.add("pass", mPWD);
		requestParams.add("requestJson", json);

		WebService.postSynchronous("patient/pullPatient1", requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// The raw response text and the context are passed to AsyncPullDataInsert, which
				// does the storing; this handler writes nothing itself.
				new AsyncPullDataInsert().execute(response.toString(), mContext);
				super.onSuccess(statusCode, headers, response);

			}

		}, false);
		}
		
	}
}
