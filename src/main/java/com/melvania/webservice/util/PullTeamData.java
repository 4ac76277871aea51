/*
 * Downloads the team's data from the server and merges it into the local store, keyed by server
 * ids. createJson builds the request body holding the stored token. pull posts it, parses the
 * reply with Gson into WebPullData and upserts each list in parent-before-child order: patients
 * before their admissions, notes, diagnoses, tasks, details and prescriptions; prescriptions
 * before dosages; tasks before task comments and assignments; details before alert comments.
 * Per-category flags set during the merge decide which UI broadcasts fire at the end; after that,
 * empty note or medication tables are requested separately and every pulled patient's admission
 * records are reconciled. pullPendingRequest sends accepted incoming patient requests and hands
 * the reply to AsyncPullDataInsert for storage.
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.net.Uri;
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
import com.melvania.webservice.pojo.WebUserTeamJoinRequest;
import com.melvania.webservice.pojo.WebUserTeamJoinRequests;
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

/**
 * Holds only the Context; each call to pull or pullPendingRequest builds its own preferences,
 * controllers and request parameters, so one instance can be reused for repeated pulls.
 */
public class PullTeamData {

    /**
     * Tag shared by the plain Log calls and the CaddyLog calls throughout the class.
     */
    protected static final String     TAG             = PullTeamData.class.getSimpleName();
    /**
     * Context passed to every controller, preference and broadcast call; a few calls use its
     * application context instead.
     */
    private Context         mContext;
    private long            serverId;
	/**
	 * Passed as the third argument of every CaddyLog.d call here, so all of those log lines share
	 * one setting.
	 */
	private static final boolean IS_LAGGABLE = true;

    public static final String TAG_ADMISSION = "TAG_ADMISSion";

    /**
     * The context is kept for the object's lifetime and is used on the thread that runs the
     * response handler.
     */
    public PullTeamData(Context context) {
        mContext = context;
    }

    /**
     * Builds the body normally passed to pull: a WebUserTeamJoinRequests carrying the stored token
     * and a platform value, serialised with a default Gson instance.
     */
    public String createJson() {
        WebUserTeamJoinRequests webJoinRequests = new WebUserTeamJoinRequests();

        String token = new AppCredentialPreferences(mContext).getToken();
        webJoinRequests.setToken(token);
        // The platform is always sent as 0 from here; no other value is set anywhere in this
        // class.
        webJoinRequests.setPlatform(0l);
        GsonBuilder gb = new GsonBuilder();
        Gson mGSon = gb.create();
        String json = mGSon.toJson(webJoinRequests);
        // Only the length is logged, so the token inside the JSON never reaches the log.
        Log.d(TAG, "sent json length :" + json.length());
        return json;
    }


    /**
     * Sends json to the team pull endpoint and merges the reply; json must be non-null because its
     * length is logged before sending. Without a network connection nothing is sent and the pull
     * is marked unsuccessful through Helper.
     */
    public void pull(String json) {

        if (Helper.isNetworkAvailable(mContext)) {
            // get the credentials from shared preferences
            AppCredentialPreferences mPin = new AppCredentialPreferences(mContext);
            RequestParams requestParams = new RequestParams();
            String token = mPin.getToken();
            // Logs only whether a token exists, never its value.
            CaddyLog.d(TAG, "token present: " + (token != null), IS_LAGGABLE);
            // The token travels as its own form field as well as inside json when json came from
            // createJson.
            requestParams.add("token", token);
            requestParams.add("json", json);
            Log.d(TAG, "request Json length :" + json.length());
            // All merging happens inside this handler's onSuccess; the trailing false is passed
            // through unchanged to WebService.postSynchronous.
            WebService.postSynchronous("team/pullPatients", requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    CaddyLog.d(TAG, "pull data length :-" + response.toString().length(), IS_LAGGABLE);
                    // Each flag starts false for every response and is set during the merge when
                    // its category receives rows; the flags are read only after all writes, to
                    // choose which broadcasts to send.
                    boolean mIsTaskUpdated = false,           //boolean for task table insertion
                            mIsTaskCommentUpdated = false,  //boolean for task Comment table insertion
                            mIsAlertCommentUpdated = false, //boolean for Alert comment table insertion
                            mIsDetailHistoryUpdated = false,
                            mIsPatientUpdate = false,
                            mIsNotesUpdated = false,
                            mIsMedicationUpdated = false,
                            mIsTaskAssignmentUpdated = false,
                            mIsTeamJoinUpdated = false;
                    // The JSONObject is turned back into text so Gson can map it onto the typed
                    // WebPullData tree.
                    String mPulldataJson = response.toString();

                    GsonBuilder gb = new GsonBuilder();
                    Gson mGSon = gb.create();
                    WebPullData webPulldata = mGSon.fromJson(mPulldataJson, WebPullData.class);

                    // Only the invalid-token status stops the merge; any other status value falls
                    // through to the merge below.
                    if (webPulldata.getStatus() != JsonMarkup.TOKEN_INVALID) {

                        // Controllers are created fresh for each response; every call on them
                        // takes mContext explicitly.
                        PatientCntrl c_patientCntrl = new PatientCntrl();
                        NotesNewCntrl c_notesCntrl = new NotesNewCntrl();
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
                        // The size() calls below dereference every list, so each getter must
                        // return a non-null list or the handler throws before any row is written.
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
                        // Patients are merged first because every other list resolves its rows to
                        // a local patient through getPatientByServerId.
                        for (WebPatient webPatient : webPatients) {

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
                            // Set for every patient in the reply, whether or not anything changed,
                            // so any non-empty patient list triggers the patient broadcast.
                            mIsPatientUpdate = true;
                            // A patient with status 0 also raises the notes flag, so the notes
                            // broadcast fires even when the reply carries no notes.
                            if (status == 0) {
                                mIsNotesUpdated = true;
                            }
                            WebRequestInCntrl webRequestInCntrl = new WebRequestInCntrl();

                            // Pending incoming requests for this server patient are removed before
                            // the patient is written; the request list is inserted later in this
                            // handler, so requests present in the same reply are stored again
                            // afterwards.
                            webRequestInCntrl.deleteByServerPatientId(mContext, serverPatientId);
                            // Built before the lookup; on the update path it receives the existing
                            // local id so the stored row is overwritten rather than duplicated.
                            Patient patient = new Patient(firstName, lastName, primaryDiagnosis, roomId, admittedTimestamp, dischargedTimestamp, gender, nationality, age, status, syncFlag, user_id, updatedTime, serverPatientId, 0, ward, healthIndexNumber);
                            Patient _patient = c_patientCntrl.getPatientByServerId(mContext, webPatient.getServerPatientId());
                            if (_patient == null) {
                                // The returned Uri's last path segment is only logged; nothing
                                // else here reads it.
                                Uri insertPatient = c_patientCntrl.insert(mContext, patient);
                                CaddyLog.d(TAG, "Patient inserted : " + insertPatient.getLastPathSegment() + " fname " + patient.getFirstName(), IS_LAGGABLE);

                            } else {
                                // Copying the local id is what makes update target the existing
                                // row.
                                patient.setID(_patient.getId());
                                int patientUpdated = c_patientCntrl.update(mContext, patient);
                                CaddyLog.d(TAG, "Patient Updated : " + patientUpdated + " fname " + patient.getFirstName(), IS_LAGGABLE);
                            }
                        }

                        // Admissions come straight after patients so the notes loop below can
                        // resolve its admission ids, including admissions delivered in this same
                        // reply.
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
                            Patient _patient = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
                            // Rows whose patient is missing locally, or has local id 0, are
                            // skipped silently and not retried within this pull.
                            if (_patient != null) {
                                if (_patient.getId() != 0) {
                                    PatientAdmissionDisch oldPatientAdD = c_patientAdmissionDischCntrl.getPatientAdmissionByServerId(mContext, admisionServerId);
                                    long localPatientId = _patient.getId();
                                    // Stores both the local patient id and the server patient id;
                                    // the upsert below is decided by the admission's server id.
                                    PatientAdmissionDisch newPatientAdD = new PatientAdmissionDisch(admisionServerId, localPatientId, serverPatientId, admissionTime, dischargeTime, admittedById, admittedByName, dischargeById, dischargeByName, syncFlag);

                                    if (oldPatientAdD == null) {

                                        c_patientAdmissionDischCntrl.insert(mContext, newPatientAdD);
                                    } else {
                                        c_patientAdmissionDischCntrl.updateByServerID(mContext, newPatientAdD);
                                    }
                                }
                            }
                        }

                        // Notes need both a local patient and a local admission; the notes flag is
                        // raised before the admission check, so a note that is later skipped still
                        // triggers the notes broadcast.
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
                            Patient _patient = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);

                            if (_patient != null) {
                                if (_patient.getId() != 0) {
                                    mIsNotesUpdated = true;
                                    NotesNew oldNotes = c_notesCntrl.getNotesByServerId(mContext, serverNoteId);
                                    long localPatientId = _patient.getId();

                                    // The note carries a server admission id, resolved here to the
                                    // local admission row; a note whose admission is absent is
                                    // logged and dropped entirely, not stored without one.
                                    PatientAdmissionDisch admissionDischarge = c_patientAdmissionDischCntrl.getPatientAdmissionByServerId(mContext, patientAdmissionDischargeId);
                                    if (admissionDischarge == null) {
                                        Log.e(TAG, "note admission is null : " + serverNoteId);
                                        continue;
                                    }

                                    // The last argument is the local admission id, not the server
                                    // one received in the note.
                                    NotesNew newNotes = new NotesNew(serverNoteId, localPatientId, note, createdTime, author, noteType, syncFlag, serverPatientId, endTime, admissionDischarge.getId());
                                    if (oldNotes == null) {
                                        c_notesCntrl.insert(mContext, newNotes);
                                    } else {
                                        c_notesCntrl.updateByServerId(mContext, newNotes);
                                    }
                                }
                            }
                        }

                        // Secondary diagnoses are upserted by their own server id; rows for
                        // unknown patients are skipped.
                        for (WebSeconderyDiagnosis webSecDiagnosis : webSecondaryDiagnosisList) {
                            long serverPatientId = webSecDiagnosis.getServerPatientId();
                            int syncFlag = webSecDiagnosis.getSyncFlag();
                            String text = webSecDiagnosis.getText();
                            long updatedTime = webSecDiagnosis.getUpdatedTime();
                            long serverSecondaryDiagnosis = webSecDiagnosis.getServerSecondaryDiagnosisId();
                            Patient _patient = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
                            if (_patient != null) {
                                if (_patient.getId() != 0) {
                                    Diagnosis oldDiagnosis = c_diagnosisCntrl.getDiagnosisBySecServerId(mContext, serverSecondaryDiagnosis);
                                    long localPatientId = _patient.getId();
                                    // The user id comes from the local patient, not from the
                                    // diagnosis record in the reply.
                                    long userId = _patient.getUserId();
                                    Diagnosis newDiagnosis = new Diagnosis(syncFlag, userId, updatedTime, 0, localPatientId, text, serverPatientId, serverSecondaryDiagnosis);
                                    if (oldDiagnosis == null) {
                                        c_diagnosisCntrl.insert(mContext, newDiagnosis);
                                    } else {
                                        c_diagnosisCntrl.updateByDignosisServerId(mContext, newDiagnosis);
                                    }
                                }
                            }
                        }

                        // Tasks are merged before task comments and assignments, which look up
                        // their parent by server task id.
                        for (WebTask webTask : webTasks) {
                            long createdTimestamp = webTask.getCreatedTimestamp();
                            long dueTimestamp = webTask.getDueTimestamp();
                            String note = webTask.getNote();
                            long serverPatientId = webTask.getServerPatientId();
                            int status = webTask.getStatus();
                            int syncFlag = webTask.getSyncFlag();
                            int taskCategoryId = webTask.getTaskCategoryId();
                            long updatedTime = webTask.getUpdatedTime();
                            long serverTaskId = webTask.getServerTaskId();
                            Patient _patient = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
                            if (_patient != null) {
                                if (_patient.getId() != 0) {
                                    // Unlike details, the task flag is set only when the task's
                                    // patient exists locally.
                                    mIsTaskUpdated = true;
                                    Task oldTask = c_taskCntrl.getTaskByTaskServerId(mContext, serverTaskId);
                                    long localPatientId = _patient.getId();
                                    // As with diagnoses, the task's user id is taken from the
                                    // local patient row.
                                    long userId = _patient.getUserId();
                                    Task newTask = new Task(localPatientId, note, createdTimestamp, dueTimestamp, status, taskCategoryId, 0, syncFlag, userId, updatedTime, serverPatientId, serverTaskId);
                                    if (oldTask == null) {
                                        c_taskCntrl.insert(mContext, newTask);
                                    } else {
                                        c_taskCntrl.updateByTaskServerId(mContext, newTask);
                                    }
                                }
                            }
                        }

                        // Detail rows also act as parents for the alert comments merged later.
                        for (WebDetailHistory webDetailHistory : patientDetails) {
                            int categoryId = webDetailHistory.getCategoryId();

                            long patientDetailServerId = webDetailHistory.getServerPatientDetailId();

                            long patientServerId = webDetailHistory.getServerPatientId();
                            int status = webDetailHistory.getStatus();
                            int syncFlag = webDetailHistory.getSyncFlag();
                            String text = webDetailHistory.getText();
                            long createdTime = webDetailHistory.getCreatedTime();
                            Patient _patient = c_patientCntrl.getPatientByServerId(mContext, patientServerId);
                            // Raised before the patient check, so any detail in the reply triggers
                            // the history broadcast even if every row is skipped.
                            mIsDetailHistoryUpdated = true;
                            if (_patient != null) {
                                if (_patient.getId() != 0) {
                                    Detail oldHistory = c_detailCntrl.getHistoryByServerDetailId(mContext, patientDetailServerId);
                                    long localPatientId = _patient.getId();
                                    Detail newHistory = new Detail(0, text, categoryId, localPatientId, createdTime, syncFlag, status, patientServerId, patientDetailServerId);
                                    if (oldHistory == null) {
                                        // The creator name is not part of the Detail constructor,
                                        // so it is set separately on both the insert and the
                                        // update path.
                                        newHistory.setCreatedBy(webDetailHistory.getCreatedByName());
                                        c_detailCntrl.insert(mContext, newHistory);
                                    } else {
                                        newHistory.setCreatedBy(webDetailHistory.getCreatedByName());
                                        c_detailCntrl.updateByServerID(mContext, newHistory);
                                    }
                                }

                            }
                        }

                        // The medication flag is raised for every prescription in the reply,
                        // before checking that its patient exists.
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
                            Patient _patient = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
                            // Only the patient's existence is checked; its local id is passed into
                            // the prescription as found.
                            if (_patient != null) {
                                Prescription _prescription = c_prescriptionCntrl.getPrescriptionByServerID(mContext, serverMedPrescriptionId);
                                Prescription prescription = new Prescription(serverMedPrescriptionId, _patient.getId(), medicineName, quantity, route, frequency, unit, indication, startDate, endDate, comments, syncFlag, author, createdTime, activeFlag, createdById);

                                if (_prescription != null) {
                                    c_prescriptionCntrl.updateByServerId(mContext, prescription);
                                } else {
                                    c_prescriptionCntrl.insert(mContext, prescription);
                                }
                            }
                        }

                        // Dosages come after prescriptions because each one needs its prescription
                        // stored locally; dosages set no flag of their own, so a medication
                        // broadcast follows only when the reply also held prescriptions.
                        for (WebDosageTaken webDosageTaken : dosagesTaken) {
                            String author = webDosageTaken.getAuthor();
                            String comments = webDosageTaken.getComments();
                            long createdById = webDosageTaken.getCreatedById();
                            long dosageTime = webDosageTaken.getDosageTime();
                            long medPrescriptionId = webDosageTaken.getMedPrescriptionId();
                            long serverDosageTakenId = webDosageTaken.getServerDosageTakenId();
                            long serverPatientId = webDosageTaken.getServerPatientId();
                            int syncFlage = webDosageTaken.getSyncFlag();
                            Patient _patient = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
                            // getMedPrescriptionId is resolved as a server prescription id; the
                            // dosage then stores the local prescription id and the local patient
                            // id.
                            Prescription _prescription = c_prescriptionCntrl.getPrescriptionByServerID(mContext, medPrescriptionId);

                            if (_patient != null && _prescription != null) {
                                Dosage _dosage = c_dosageCntrl.getDosageByServerID(mContext, serverDosageTakenId);
                                Dosage dosage = new Dosage(_prescription.getId(), _patient.getId(), comments, author, dosageTime, syncFlage, createdById, serverDosageTakenId);
                                if (_dosage != null) {
                                    c_dosageCntrl.updateByServerId(mContext, dosage);
                                } else {
                                    c_dosageCntrl.insert(mContext, dosage);
                                }
                            }
                        }
        /* Pulling pending patient requests */


                        ArrayList<WebPatientRequestsIn.WebPatientRequestIn> webPatientRequestInList = webPulldata.getPatientRequests();

                        // Each request is passed to insert as received; unlike the other lists
                        // there is no lookup by server id first, and every entry raises the
                        // patient flag.
                        for (WebPatientRequestsIn.WebPatientRequestIn webPatientRequest : webPatientRequestInList) {

                            mIsPatientUpdate = true;

                            WebRequestInCntrl wrcntrl = new WebRequestInCntrl();

                            wrcntrl.insert(mContext, webPatientRequest);


                        }

			/* Inserting Pending records for task comment */


                        for (WebTaskComment webComment : taskComment) {

                            // Task comments are stored only when their task is found locally; the
                            // tasks merged above make same-reply parents available.
                            String commentText = webComment.getCommentText();


                            long serverCID = webComment.getServerTaskCommentId();


                            long serverTaskId = webComment.getServerTaskId();
                            long commentedById = webComment.getUserId();

                            // The display name is title, first name and last name joined by single
                            // spaces, e.g. "T", "F", "L" gives "T F L"; by Java string
                            // concatenation a null part appears as the text "null".
                            String commentedByName = webComment.getCommentedByTitle() + " " + webComment.getCommentedByFname() + " " + webComment.getCommentedByLname();

                            Log.d("commentedByName", commentedByName);
                            long createdDateTime = webComment.getCreatedTime();

                            int syncFlag = webComment.getSyncFlag();


                            Task _task = c_taskCntrl.getTaskByTaskServerId(mContext, serverTaskId);


                            if (_task != null) {

                                long commentedOnLocal = _task.getId();

                                Comment comment = new Comment();
                                comment.setCommentText(commentText);
                                comment.setServerCommentId(serverCID);
                                // The comment keeps both ids of its parent: the server task id
                                // here and the local task row id on the next setter.
                                comment.setCommentedOnId(serverTaskId);
                                comment.setCommentedOnIdLocal(commentedOnLocal);
                                comment.setCommentedById(commentedById);
                                comment.setCommentedByName(commentedByName);
                                comment.setCreatedDateTime(createdDateTime);
                                comment.setSyncFlag(syncFlag);

                                // The lookup runs twice on the update path, once to test and once
                                // to read the local id, which is copied so updateByServerId writes
                                // the existing row.
                                if (taskCommentCntrl.getCommentByServerId(mContext, serverCID) != null) {

                                    comment.setId(taskCommentCntrl.getCommentByServerId(mContext, serverCID).getId());
                                    taskCommentCntrl.updateByServerId(mContext, comment);
                                    mIsTaskCommentUpdated = true;

                                } else {
                                    taskCommentCntrl.insert(mContext, comment);
                                    mIsTaskCommentUpdated = true;

                                }

                            }


                        }

			/* Inserting Pending records for alert comment */

                        for (WebAlertComment webComment : alertComment) {

                            // Alert comments hang off detail records, resolved by the server
                            // patient detail id through the detail controller.
                            String commentText = webComment.getCommentText();


                            long serverCID = webComment.getServerPDetailCommentId();


                            long serverAlertId = webComment.getServerPatientDetailId();
                            long commentedById = webComment.getUserId();

                            String commentedByName = webComment.getCommentedByTitle() + " " + webComment.getCommentedByFname() + " " + webComment.getCommentedByLname();

                            long createdDateTime = webComment.getCreatedTime();

                            int syncFlag = webComment.getSyncFlag();


                            Detail _alert = c_detailCntrl.getHistoryByServerDetailId(mContext, serverAlertId);


                            // Comments whose detail is not stored locally are skipped without
                            // logging.
                            if (_alert != null) {

                                long commentedOnLocal = _alert.getId();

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
                                // Same pattern as task comments: copy the existing local id before
                                // updating, otherwise insert.
                                if (alertCommentCntrl.getCommentByServerId(mContext, serverCID) != null) {
                                    comment.setId(alertCommentCntrl.getCommentByServerId(mContext, serverCID).getId());
                                    alertCommentCntrl.updateByServerId(mContext, comment);
                                    mIsAlertCommentUpdated = true;
                                } else {
                                    alertCommentCntrl.insert(mContext, comment);
                                    mIsAlertCommentUpdated = true;
                                }

                            }


                        }


                        // Assignments need their task locally; the server task id is both the
                        // lookup key and a stored field of the pojo.
                        for (WebTaskAssignment webTaskAssignment : taskAssignments) {

                            long serverTaskId = webTaskAssignment.getServerTaskId();
                            long serverAssignId = webTaskAssignment.getServerAssignTaskId();
                            Task _task = c_taskCntrl.getTaskByTaskServerId(mContext, serverTaskId);
                            if (_task != null) {
                                TaskAssignmentPojo pojo = new TaskAssignmentPojo();
                                pojo.setServerAssignTaskId(webTaskAssignment.getServerAssignTaskId());
                                pojo.setTaskServerId(webTaskAssignment.getServerTaskId());
                                pojo.setAssignById(webTaskAssignment.getAssignById());
                                pojo.setAssignByName(webTaskAssignment.getAssignByName());
                                pojo.setAssignToId(webTaskAssignment.getAssignToId());
                                pojo.setAssignToName(webTaskAssignment.getAssignToName());
                                pojo.setAssignTime(webTaskAssignment.getAssignTime());
                                pojo.setCreatedByName(webTaskAssignment.getCreatedByName());
                                // The pojo's status is filled from the assignment status, not from
                                // the task's status.
                                pojo.setStatus(webTaskAssignment.getAssignStatus());
                                pojo.setSyncFlag(webTaskAssignment.getSyncFlag());
                                if (taskAssignmentCntrl.getTaskAssignmentByServerId(mContext, serverAssignId) != null) {
                                    // The device-side assignment id is copied from the stored row
                                    // so update can find it; the lookup is repeated to read it.
                                    pojo.setDeviceAssignTaskId(taskAssignmentCntrl.getTaskAssignmentByServerId(mContext, serverAssignId).getDeviceAssignTaskId());
                                    taskAssignmentCntrl.update(mContext, pojo);
                                    mIsTaskAssignmentUpdated = true;

                                } else {
                                    taskAssignmentCntrl.insert(mContext, pojo);
                                    mIsTaskAssignmentUpdated = true;

                                }
                            }

                        }


                        // Join requests need no parent row; the web object is converted by
                        // getPojoFromWebPojo and upserted by its server id.
                        for (WebUserTeamJoinRequest joinRequest : userTeamJoinRequests) {
                            long serverID = joinRequest.getServerTeamJoinRequestId();
                            UserTeamJoinRequest pojo = UserTeamJoinRequest.getPojoFromWebPojo(joinRequest);

                            if (teamJoinRequestCntrl.getTeamJoinRequestByServerId(mContext, serverID) != null) {

                                // Copying the device id from the stored row is what lets update
                                // target it.
                                pojo.setDeviceTeamJoinRequestId(teamJoinRequestCntrl.getTeamJoinRequestByServerId(mContext, serverID).getDeviceTeamJoinRequestId());

                                teamJoinRequestCntrl.update(mContext, pojo);
                                mIsTeamJoinUpdated = true;

                            } else {
                                teamJoinRequestCntrl.insert(mContext, pojo);
                                mIsTeamJoinUpdated = true;

                            }


                        }

                        // Images are upserted by server attachment id with the same
                        // copy-device-id-then-update pattern.
                        for (WebPatientImage patientImage : patientImages) {


                            long serverID = patientImage.getServerPatientAttachId();
                            PatientImages pojo = PatientImages.getPojoFromWebPojo(patientImage);

                            if (patientImagesCntrl.getImagesByServerId(mContext, serverID) != null) {

                                pojo.setDeviceId(patientImagesCntrl.getImagesByServerId(mContext, serverID).getDeviceId());

                                patientImagesCntrl.update(mContext, pojo);
                                // Image upserts raise the team-join flag; there is no separate
                                // image broadcast, so image changes are announced through the
                                // team-join broadcast.
                                mIsTeamJoinUpdated = true;

                            } else {
                                patientImagesCntrl.insert(mContext, pojo);
                                mIsTeamJoinUpdated = true;

                            }
                        }


                        // Broadcasts are sent only after every write above, and each at most once
                        // per reply no matter how many rows were merged.
                        if (mIsNotesUpdated) {

                            Helper.sendUIBroadCast(mContext, Constant.ACTION_WEB_NOTES_UPDATE);
                        }

                        if (mIsDetailHistoryUpdated) {
                            // The remaining broadcasts use literal action strings rather than
                            // constants, so any receiver must register the identical text.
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

                        // if notes or medication are empty and not pulled yet, request those tables separately
                        AppSettingPreferences setting = new AppSettingPreferences(mContext);
                        // Emptiness is checked after this reply's rows were written, so notes or
                        // prescriptions just pulled count as present.
                        boolean notesIsEmpty = c_notesCntrl.isNotesIsEmpty(mContext);
                        boolean prescriptionEmpty = c_prescriptionCntrl.isPrescriptionEmpty(mContext);

                        PullIndividualTable pullIndividualTable = new PullIndividualTable(mContext);
                        if (notesIsEmpty) {
                            // A table is requested separately only when it is empty and the
                            // matching setting says it has not been pulled yet.
                            if (!setting.isNotesPulled()) {
                                pullIndividualTable.setNoteTable(true);
                            }
                        }
                        if (prescriptionEmpty) {

                            if (!setting.isMedicationPulled()) {
                                pullIndividualTable.setMedicationTable(true);
                            }

                        }

                        // Called even when neither table flag was set above.
                        pullIndividualTable.getTable();

                    /*
                        * Make sure every pulled patient has an admission record, and
                        * close the open admission of a patient with status 0.
                        */

                        for (int i = 0; i < webPatients.size(); i++) {
                            // The closing time is the patient's discharge timestamp, or the
                            // current time when that is 0; e.g. a discharge timestamp of 0 gives
                            // System.currentTimeMillis().
                            long dischargedTime;
                            PatientAdmissionDisch addAdmission;

                            // Every patient in the list was inserted or updated above, so this
                            // lookup is expected to return a row; a null result would throw on the
                            // next line.
                            Patient _patient = c_patientCntrl.getPatientByServerId(mContext, webPatients.get(i).getServerPatientId());

                            if (_patient.getDischargedTimstamp() == 0) {

                                dischargedTime = System.currentTimeMillis();
                            } else {
                                dischargedTime = _patient.getDischargedTimstamp();
                            }

                            ArrayList<PatientAdmissionDisch> patientAdmissionList = c_patientAdmissionDischCntrl.getPatientAdmissionList(mContext, _patient.getId());
                            // Sorted with the natural ordering of PatientAdmissionDisch, so the
                            // loop below closes the first open admission in that order.
                            Collections.sort(patientAdmissionList);

                            // A patient with no admission gets one starting now, admitted by the
                            // current user from preferences; a status 0 patient gets it already
                            // closed at the computed discharge time.
                            if (patientAdmissionList.size() == 0) {

                                Long userId = new AppSharedUserPreferences(mContext.getApplicationContext()).getUserId();

                                long adminTime = System.currentTimeMillis();

                                if (_patient.getStatus() == 0) {

                                    // Matches the ten-argument form used for pulled admissions:
                                    // server id 0, discharged by id 0 with an empty name, and sync
                                    // flag 1.
                                    addAdmission = new PatientAdmissionDisch(0, _patient.getId(), _patient.getServerId(), adminTime, dischargedTime, userId, Helper.getUserName(mContext), 0, "", 1);
                                } else {

                                    addAdmission = new PatientAdmissionDisch(0, _patient.getId(), _patient.getServerId(), adminTime, userId, Helper.getUserName(mContext.getApplicationContext()), 1);

                                }

                                // patientAdmissionList was read before this insert and still has
                                // size 0, so the closing step below skips the new record; a status
                                // 0 patient already got its discharge time through the
                                // constructor.
                                c_patientAdmissionDischCntrl.insert(mContext.getApplicationContext(), addAdmission);
                            }

                            if (_patient.getStatus() == 0) {

                                if (patientAdmissionList.size() > 0) {
                                    for (int j = 0; j < patientAdmissionList.size(); j++) {

                                        PatientAdmissionDisch admissionDisch = patientAdmissionList.get(j);

                                        // An admission is open when its discharge time is 0 and it
                                        // has a non-zero admitting user.
                                        if (admissionDisch.getDischargeTime() == 0 && admissionDisch.getAdmittedByUid() != 0) {

                                            admissionDisch.setDischargeTime(dischargedTime);

                                            // A sync flag of 1 is kept as 1; any other value
                                            // becomes 2, e.g. 0 becomes 2 and 2 stays 2.
                                            if (admissionDisch.getSyncFlag() == 1) {
                                                admissionDisch.setSyncFlag(1);
                                            } else {

                                                admissionDisch.setSyncFlag(2);
                                            }

                                            // Updated by local id, since an admission created on
                                            // the device can carry server id 0.
                                            c_patientAdmissionDischCntrl.updateByLocalID(mContext, admissionDisch);
                                            // At most one open admission is closed per patient per
                                            // pull.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // With an invalid token nothing is written; a new token is fetched instead
                        // and the pull-success state is left unchanged.
                        CaddyLog.d(TAG, "token invallid fetchtoken called", IS_LAGGABLE);

                        Helper.fetchToken(mContext);
                    }
                }

                @Override
                public void
                onFailure(int statusCode, Header[] headers, String responseString,
                          Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // A failure with a text body marks the pull unsuccessful, matching the
                    // no-network branch.
                    Helper.setPullSucces(false);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

            }, false);
        } else {

            // No network: no request is sent and the pull is marked unsuccessful.
            Helper.setPullSucces(false);
        }
    }


    /**
     * Sends each given incoming patient request back to the server as an outgoing request and
     * stores the reply; without a network connection the method does nothing, not even marking
     * failure.
     */
    public void pullPendingRequest(ArrayList<WebPatientRequestsIn.WebPatientRequestIn> patientByReqStatus) {
        if (Helper.isNetworkAvailable(mContext)) {

            // The toast is shown before the request is sent, so the method must run on a thread
            // that can show a Toast.
            Toast.makeText(mContext, "Request Accepted", Toast.LENGTH_SHORT).show();
            ArrayList<WebPatientRequestsOut.WebPatientRequestOut> WebPatientRequestOutlist = new ArrayList<WebPatientRequestsOut.WebPatientRequestOut>();
            for (WebPatientRequestsIn.WebPatientRequestIn webPatientRequestIn : patientByReqStatus) {

                // Creating the inner class needs an outer instance, so a throwaway
                // WebPatientRequestsOut is built for each entry.
                WebPatientRequestsOut.WebPatientRequestOut webPatientRequestOut = new WebPatientRequestsOut().new WebPatientRequestOut();

                // Every outgoing entry carries request type 4 and copies only the server patient
                // id and the sender's user id from the incoming request.
                webPatientRequestOut.setRequestType(4);

                webPatientRequestOut.setServerPatientId(webPatientRequestIn.getServerPatientId());

                webPatientRequestOut.setFromUserId(webPatientRequestIn.getFromUserId());

                WebPatientRequestOutlist.add(webPatientRequestOut);

            }


            WebPatientRequestsOut webPatientRequestsOut = new WebPatientRequestsOut();
            webPatientRequestsOut.setPatientRequests(WebPatientRequestOutlist);


            GsonBuilder gb = new GsonBuilder();
            Gson mGSon = gb.create();
            String json = mGSon.toJson(webPatientRequestsOut); // convert the patient requests to json
            // This endpoint authenticates with the stored email and password fields instead of the
            // token used by pull.
            AppCredentialPreferences mPin = new AppCredentialPreferences(mContext);

            String mEmail = mPin.getEmailId();
            String mPWD = mPin.getPasswrd();
            RequestParams requestParams = new RequestParams();
            requestParams.add("email", mEmail);
            requestParams.add("pass", mPWD);
            requestParams.add("requestJson", json);

            // Only success is overridden, so a failed request falls back to the base handler's
            // behaviour and nothing is stored.
            WebService.postSynchronous("patient/pullPatient1", requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // called when response HTTP status is "200 OK"
                    new AsyncPullDataInsert().execute(response.toString(), mContext);
                    super.onSuccess(statusCode, headers, response);


                }

            }, false);
        }
    }


}
