/*
 * Applies one pull-sync JSON payload to the local store on a background thread. doInBackground
 * parses the payload with Gson into a WebPullData, then walks its lists in a fixed order:
 * patients, admissions, notes, secondary diagnoses, tasks, details, prescriptions, dosages, task
 * comments, alert comments and task assignments. Each record is upserted by its server id through
 * the matching controller, and a record is skipped when its parent row is not yet stored locally.
 * Flags raised along the way decide which UI broadcasts go out afterwards. It then stores incoming
 * patient requests, saves the payload's last pull time, and reconciles admission/discharge rows
 * for each pulled patient.
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.melvania.controller.AlertCommentCntrl;
import com.melvania.controller.DetailCntrl;
import com.melvania.controller.DiagnosisCntrl;
import com.melvania.controller.DosageCntrl;
import com.melvania.controller.NotesNewCntrl;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.PrescriptionCntrl;
import com.melvania.controller.TaskAssignmentCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.controller.TaskCommentCntrl;
import com.melvania.controller.WebRequestInCntrl;
import com.melvania.entities.Comment;
import com.melvania.entities.Detail;
import com.melvania.entities.Diagnosis;
import com.melvania.entities.Dosage;
import com.melvania.entities.NotesNew;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.entities.Prescription;
import com.melvania.entities.Task;
import com.melvania.entities.TaskAssignmentPojo;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Constant;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebAdmissionDischarge;
import com.melvania.webservice.pojo.WebAlertComment;
import com.melvania.webservice.pojo.WebDetailHistory;
import com.melvania.webservice.pojo.WebDosageTaken;
import com.melvania.webservice.pojo.WebNoteNew;
import com.melvania.webservice.pojo.WebPatient;
import com.melvania.webservice.pojo.WebPatientRequestsIn;
import com.melvania.webservice.pojo.WebPrescription;
import com.melvania.webservice.pojo.WebPullData;
import com.melvania.webservice.pojo.WebSeconderyDiagnosis;
import com.melvania.webservice.pojo.WebTask;
import com.melvania.webservice.pojo.WebTaskAssignment;
import com.melvania.webservice.pojo.WebTaskComment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Runs as an AsyncTask whose caller passes the pull JSON string at index 0 and a Context at index
 * 1; the String result is always null.
 */
public class AsyncPullDataInsert extends AsyncTask<Object, Context, String>
{
	private static final String TAG = AsyncPullDataInsert.class.getSimpleName();
	/**
	 * Set from the second task parameter at the start of doInBackground; every controller call,
	 * preference read and broadcast in the run uses it.
	 */
	private Context mContext;

	@Override
	protected String doInBackground(Object... params)
	{
		// Each flag is raised when a loop below reaches a record whose patient is stored locally,
		// and later decides which UI broadcast is sent. The detail-history flag is shared by the
		// secondary-diagnosis and detail loops, and the patient flag is raised for any pulled
		// patient at all.
		boolean mIsTaskUpdated = false, mIsDetailHistoryUpdated = false, mIsPatientUpdate = false, mIsNotesUpdated = false;
		String mPulldataJson = (String) params[0];
		mContext = (Context) params[1];
		// controller instances
		PatientCntrl c_patientCntrl = new PatientCntrl();
		NotesNewCntrl c_notesCntrl = new NotesNewCntrl();
		TaskCntrl c_taskCntrl = new TaskCntrl();
		DiagnosisCntrl c_diagnosisCntrl = new DiagnosisCntrl();
		DetailCntrl c_detailCntrl = new DetailCntrl();
		
		PatientAdmissionDischCntrl c_patientAdmissionDischCntrl = new PatientAdmissionDischCntrl();
		DosageCntrl c_dosageCntrl = new DosageCntrl();
		PrescriptionCntrl c_prescriptionCntrl = new PrescriptionCntrl();
		TaskCommentCntrl taskCommentCntrl = new TaskCommentCntrl();
		AlertCommentCntrl alertCommentCntrl = new AlertCommentCntrl();
		TaskAssignmentCntrl taskAssignmentCntrl = new TaskAssignmentCntrl();
		
		Log.d(TAG, " pull data length " + (mPulldataJson != null ? mPulldataJson.length() : 0));
		Gson gson = new GsonBuilder().create();
		// Gson maps the JSON keys onto WebPullData's fields; every list read below is walked by a
		// for-each loop, so the parsed object has to supply each of them.
		WebPullData webPulldata = gson.fromJson(mPulldataJson, WebPullData.class);
		// Held until all records and requests are written, and only then saved as the epoch.
		long lastPullTime = webPulldata.getLastPullTime();
		ArrayList<WebPatient> webPatients = webPulldata.getPatients();
		ArrayList<WebNoteNew> webNotes = webPulldata.getNotes(); 
		ArrayList<WebTask>webTasks = webPulldata.getTasks();
		ArrayList<WebSeconderyDiagnosis> webSecondaryDiagnosisList = webPulldata.getSecondaryDiagnosisList();
		ArrayList<WebDetailHistory>webDetailHistoryArrayList = webPulldata.getPatientDetails();
		ArrayList<WebAdmissionDischarge> admissionsDischarges = webPulldata.getAdmissionsDischarges();
		ArrayList<WebDosageTaken> dosagesTaken = webPulldata.getDosagesTaken();	
		ArrayList<WebPrescription>prescriptions = webPulldata.getPrescriptions();
		ArrayList<WebTaskComment>taskComment = webPulldata.getTaskComment();
		ArrayList<WebAlertComment>alertComment = webPulldata.getPatientDetailComments();
		ArrayList<WebTaskAssignment>taskAssignments = webPulldata.getAssignTasksRequests();
		// Patients go first because every later loop finds its parent patient by server id in the
		// local store; reordering the loops would make children of new patients be skipped.
		for(WebPatient webPatient : webPatients)
		{
			// The payload's gender value is converted by Helper.getGender into the int the local
			// Patient row stores.
			int gender =Helper.getGender(webPatient.getGender());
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
			
			WebRequestInCntrl webRequestInCntrl=new WebRequestInCntrl();			
				// Any stored incoming request for this server patient id is deleted before the
				// patient itself is upserted.
				webRequestInCntrl.deleteByServerPatientId(mContext,serverPatientId);
				
			
			// Built with local id 0; on the update path the existing row's local id is copied in,
			// so the update targets that row.
			Patient patient = new Patient(firstName, lastName, primaryDiagnosis, roomId, admittedTimestamp, dischargedTimestamp, gender, nationality, age, status, syncFlag, user_id, updatedTime, serverPatientId, 0l, ward,healthIndexNumber);
			Patient patientByServerId = c_patientCntrl.getPatientByServerId(mContext, webPatient.getServerPatientId());
			// Raised for every pulled patient, whether it is then inserted or updated.
			mIsPatientUpdate = true;
			if(patientByServerId == null)
			{
				
				Uri insert = c_patientCntrl.insert(mContext,patient);
				Log.d(TAG, "Patient inserted : "+insert.getLastPathSegment());
			}
			else
			{
				patient.setID(patientByServerId.getId());
				int update = c_patientCntrl.update(mContext, patient);
				Log.d(TAG, "Patient Updated : "+update);
			}
		}
		
		// Admissions run before notes because each note resolves its admission row locally. A row
		// is skipped when its patient is absent or has local id 0.
		for(WebAdmissionDischarge webAdD : admissionsDischarges)
		{
			long admissionTime = webAdD.getAdmissionTime();
			long admittedById = webAdD.getAdmittedById();
			String admittedByName = webAdD.getAdmittedByName();
			long dischargeById = webAdD.getDischargeById();
			String dischargeByName = webAdD.getDischargeByName();
			long dischargeTime = webAdD.getDischargeTime();
			long admisionServerId = webAdD.getServerPatientAdmissionDischargeId();
			long serverPatientId = webAdD.getServerPatientId();
			int syncFlag = webAdD.getSyncFlag();
			Patient patientByServerId = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
			if(patientByServerId!=null && patientByServerId.getId()!=0)
			{
				PatientAdmissionDisch patientAdmissionByServerId = c_patientAdmissionDischCntrl.getPatientAdmissionByServerId(mContext, admisionServerId);
				long patientId = patientByServerId.getId();
				// Combines the local patient id with the server admission and patient ids; an
				// existing row is matched and updated by the server admission id.
				PatientAdmissionDisch patientAdmissionDisch = new PatientAdmissionDisch(admisionServerId, patientId, serverPatientId, admissionTime, dischargeTime, admittedById, admittedByName, dischargeById, dischargeByName, syncFlag);
				if (patientAdmissionByServerId == null)
				{
					c_patientAdmissionDischCntrl.insert(mContext, patientAdmissionDisch);
					Log.d(TAG, "push admission  Inserted "+patientAdmissionDisch.getServerId());
				} 
				else
				{
					c_patientAdmissionDischCntrl.updateByServerID(mContext, patientAdmissionDisch);
					Log.d(TAG, "push admission NEw Updated "+patientAdmissionDisch.getServerId());
				}
			}
			
			
		}

		// A note's admission row is found locally, from an earlier pull or from the loop above; a
		// note without one is skipped.
		for(WebNoteNew webNote : webNotes)
		{
			String author = webNote.getAuthor();
			long createdTime = webNote.getCreatedTime();
			long endTime = webNote.getEndTime();
			long patientAdmissionDischargeId = webNote.getPatientAdmissionDischargeId();
			String note = webNote.getNote();
			int noteType = webNote.getNoteType();
			long serverNoteId = webNote.getServerNoteId();
			long serverPatientId = webNote.getServerPatientId();
			int syncFlag = webNote.getSyncFlag();
			Patient patientByServerId = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
			
			if(patientByServerId!=null && patientByServerId.getId()!=0)
			{
				// Raised once the patient is found, before the admission check below, so a note
				// that is then skipped still leads to the notes broadcast.
				mIsNotesUpdated = true;
				NotesNew notesByServerId = c_notesCntrl.getNotesByServerId(mContext, serverNoteId);
				long patientId = patientByServerId.getId();
				PatientAdmissionDisch patientAdmissionByServerId = c_patientAdmissionDischCntrl.getPatientAdmissionByServerId(mContext, patientAdmissionDischargeId);
				if (patientAdmissionByServerId == null)
				{
					Log.e(TAG, "note admission is null : "+serverNoteId);
					continue;
				}
				// Stores the local id of the admission row, not the server admission id carried in
				// the payload.
				NotesNew notesNew =  new NotesNew(serverNoteId, patientId, note, createdTime, author, noteType, syncFlag, serverPatientId, endTime, patientAdmissionByServerId.getId());
				if(notesByServerId == null)
				{
					c_notesCntrl.insert(mContext, notesNew);
					Log.d(TAG, "<<<shared notes  inserted>>>");
				}
				else
				{
					c_notesCntrl.updateByServerId(mContext, notesNew);
					Log.d(TAG, "<<<shared notes  updated>>>");
				}
			}
			
			
		}

		for(WebSeconderyDiagnosis webSecDiagnosis : webSecondaryDiagnosisList)
		{
			long serverPatientId = webSecDiagnosis.getServerPatientId();
			int syncFlag = webSecDiagnosis.getSyncFlag();
			String text = webSecDiagnosis.getText();
			long updatedTime = webSecDiagnosis.getUpdatedTime();
			long serverSecondaryDiagnosisId = webSecDiagnosis.getServerSecondaryDiagnosisId();
			
			// These debug lines use their own log tag rather than TAG.
			Log.d("secDignosis", "json pull serverPatientId  "+serverPatientId);
			Log.d("secDignosis", "json pull syncFlag "+syncFlag);
			Log.d("secDignosis", "json pull serverSecondaryDiagnosisId "+serverSecondaryDiagnosisId);
			Patient patientByServerId = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
			if(patientByServerId!=null && patientByServerId.getId()!=0)
			{
				mIsDetailHistoryUpdated = true;
				Diagnosis diagnosisBySecServerId = c_diagnosisCntrl.getDiagnosisBySecServerId(mContext, serverSecondaryDiagnosisId);
				long patientId = patientByServerId.getId();
				long userId = patientByServerId.getUserId();
				// Takes the user id from the local patient row rather than from the payload, and
				// passes local id 0; an existing row is updated by its server secondary-diagnosis
				// id.
				Diagnosis diagnosis = new Diagnosis(syncFlag, userId, updatedTime, 0l, patientId, text, serverPatientId, serverSecondaryDiagnosisId);
				if (diagnosisBySecServerId == null)
				{
					c_diagnosisCntrl.insert(mContext, diagnosis);
					Log.d(TAG, "inserted  seconderydiagnossis "+diagnosis.getServerId());
				} 
				else
				{
					c_diagnosisCntrl.updateByDignosisServerId(mContext, diagnosis);
					Log.d(TAG, "updated  seconderydiagnossis "+diagnosis.getServerId());
				}	
			}
			
		}

		// Tasks run before task comments and assignments, which only attach to tasks already
		// stored locally.
		for(WebTask webTask : webTasks)
		{
			long createdTimestamp = webTask.getCreatedTimestamp();
			long dueTimestamp = webTask.getDueTimestamp();
			String note = webTask.getNote();
			long serverPatientId = webTask.getServerPatientId();
			int status = webTask.getStatus();
			int syncFlag = webTask.getSyncFlag();
			int taskCategoryId = webTask.getTaskCategoryId();
			long updatedTime = webTask.getUpdatedTime();
			long serverTaskId = webTask.getServerTaskId();
			Patient patientByServerId = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
			if(patientByServerId!=null && patientByServerId.getId()!=0)
			{
				mIsTaskUpdated = true;
				Task taskByTaskServerId = c_taskCntrl.getTaskByTaskServerId(mContext, serverTaskId);
				long patientId = patientByServerId.getId();
				long userId = patientByServerId.getUserId();
				// Uses the local patient id and the patient's stored user id, with local id 0; an
				// existing task is matched by its server task id.
				Task  task = new Task(patientId, note,createdTimestamp, dueTimestamp, status, taskCategoryId, 0l, syncFlag, userId, updatedTime, serverPatientId, serverTaskId);
				if (taskByTaskServerId == null)
				{
					
					Log.d(TAG, "<<<WebTask  inserted>>>");
					
					c_taskCntrl.insert(mContext, task);
				} 
				else 
				{
					Log.d(TAG, "<<<WebTask  updated>>>");
					c_taskCntrl.updateByTaskServerId(mContext, task);
				}
			}
			
		}

		for(WebDetailHistory webDetailHistory : webDetailHistoryArrayList)
		{
			int categoryId = webDetailHistory.getCategoryId();
			long serverPatientDetailId = webDetailHistory.getServerPatientDetailId();
			long serverPatientId = webDetailHistory.getServerPatientId();
			int status = webDetailHistory.getStatus();
			int syncFlag = webDetailHistory.getSyncFlag();
			String text = webDetailHistory.getText();
			long createdTime = webDetailHistory.getCreatedTime();
			Patient patientByServerId = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
			if(patientByServerId!=null && patientByServerId.getId()!=0)
			{
				mIsDetailHistoryUpdated = true;
				Detail historyByServerDetailId = c_detailCntrl.getHistoryByServerDetailId(mContext, serverPatientDetailId);
				long patientId = patientByServerId.getId();
				// Detail rows run before alert comments, which look up their parent detail by
				// server detail id.
				Detail detail = new Detail(0l, text, categoryId, patientId, createdTime, syncFlag, status, serverPatientId, serverPatientDetailId);
				if(historyByServerDetailId == null)
				{
					Log.d(TAG, "<<<detail history  inserted>>>");
					c_detailCntrl.insert(mContext, detail);
				}
				else
				{
					Log.d(TAG, "<<<detail history  updated>>>");
					c_detailCntrl.updateByServerID(mContext, detail);
				}
			}			
			
		}

		// Prescriptions run before dosages, which resolve their prescription locally; unlike the
		// earlier loops, this check only tests for a missing patient, not for local id 0.
		for(WebPrescription webPrescription : prescriptions)
		{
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
			if(patientByServerId!=null)
			{
				Prescription prescriptionByServerID = c_prescriptionCntrl.getPrescriptionByServerID(mContext, serverMedPrescriptionId);
				// Links the prescription to the local patient id; an existing row is updated by
				// its server prescription id.
				Prescription prescription=new Prescription(serverMedPrescriptionId, patientByServerId.getId(), medicineName, quantity, route, frequency, unit, indication, startDate, endDate, comments, syncFlag, author, createdTime, activeFlag, createdById);
				if(prescriptionByServerID!=null)
				{
					Log.d(TAG,"updating prescription :"+ prescriptionByServerID.getPrescriptionIDServer());
					c_prescriptionCntrl.updateByServerId(mContext, prescription);
				}
				else
				{
					Log.d(TAG,"inserting prescription :");
					c_prescriptionCntrl.insert(mContext, prescription);
				}
			}
			
		}

		for(WebDosageTaken webDosageTaken : dosagesTaken)
		{
			String author = webDosageTaken.getAuthor();
			String comments = webDosageTaken.getComments();
			long createdById = webDosageTaken.getCreatedById();
			long dosageTime = webDosageTaken.getDosageTime();
			long medPrescriptionId = webDosageTaken.getMedPrescriptionId();
			long serverDosageTakenId = webDosageTaken.getServerDosageTakenId();
			long serverPatientId = webDosageTaken.getServerPatientId();
			int syncFlag = webDosageTaken.getSyncFlag();
			Patient patientByServerId = c_patientCntrl.getPatientByServerId(mContext, serverPatientId);
			// The dosage's prescription is looked up by the server prescription id from the
			// payload; both parents must be stored locally, or the dosage is only logged and
			// skipped.
			Prescription prescriptionByServerID  = c_prescriptionCntrl.getPrescriptionByServerID(mContext, medPrescriptionId);
			if(patientByServerId!=null && prescriptionByServerID!=null)
			{
				Dosage dosageByServerID = c_dosageCntrl.getDosageByServerID(mContext, serverDosageTakenId);
				// Stores the local prescription and patient ids alongside the server dosage id.
				Dosage dosage = new Dosage(prescriptionByServerID.getId(), patientByServerId.getId(), comments, author, dosageTime, syncFlag, createdById, serverDosageTakenId);
				if(dosageByServerID!=null)
				{
					c_dosageCntrl.updateByServerId(mContext, dosage);
					Log.d(TAG, "dosage update : "+dosageByServerID.getDosageIdServer());
				}
				else
				{
					c_dosageCntrl.insert(mContext, dosage);
					Log.d(TAG, "dosage inserted : "+serverDosageTakenId);
				}
			}
			else
				Log.e(TAG, "dosage patient or prescription is null : "+serverDosageTakenId);
		}
		for(WebTaskComment webComment:taskComment)
		{
			String commentText=webComment.getCommentText();
			long serverCID=webComment.getServerTaskCommentId();
			long serverTaskId=webComment.getServerTaskId();
			long commentedById=webComment.getUserId();
			// Title, first and last name are joined with single spaces, e.g. "Dr", "A", "B" gives
			// "Dr A B"; a null part is written as the text "null" by Java string concatenation.
			String commentedByName=webComment.getCommentedByTitle()+" "+webComment.getCommentedByFname()+" "+webComment.getCommentedByLname();
			long createdDateTime=webComment.getCreatedTime();
			int syncFlag=webComment.getSyncFlag();
			Task taskByServerId=c_taskCntrl.getTaskByTaskServerId(mContext, serverTaskId);
			if(taskByServerId!=null)
			{
				long commentedOnLocal=taskByServerId.getId();
				Comment comment=new Comment();
				comment.setCommentText(commentText);
				comment.setServerCommentId(serverCID);
				// The comment keeps both the server task id and the local task id it belongs to.
				comment.setCommentedOnId(serverTaskId);
				comment.setCommentedOnIdLocal(commentedOnLocal);
				comment.setCommentedById(commentedById);
				comment.setCommentedByName(commentedByName);
				comment.setCreatedDateTime(createdDateTime);
				comment.setSyncFlag(syncFlag);
				// The stored comment is looked up a second time inside the branch so its local id
				// can be copied in before updating by server id.
				if(taskCommentCntrl.getCommentByServerId(mContext, serverCID)!=null)
				{
					comment.setId(taskCommentCntrl.getCommentByServerId(mContext, serverCID).getId());
					taskCommentCntrl.updateByServerId(mContext, comment);
				}
				else
				
					taskCommentCntrl.insert(mContext,comment);
			}
			
			
		}
		for(WebAlertComment webComment:alertComment)
		{
			String commentText=webComment.getCommentText();
			long serverCID=webComment.getServerPDetailCommentId();
			// Alert comments attach to detail rows, found by the server detail id carried in the
			// comment.
			long serverAlertId=webComment.getServerPatientDetailId();
			long commentedById=webComment.getUserId();
			String commentedByName=webComment.getCommentedByTitle()+" "+webComment.getCommentedByFname()+" "+webComment.getCommentedByLname();
			
			long createdDateTime=webComment.getCreatedTime();
			int syncFlag=webComment.getSyncFlag();
			Detail alertByServerId=c_detailCntrl.getHistoryByServerDetailId(mContext, serverAlertId);
			if(alertByServerId!=null)
			{
				long commentedOnLocal=alertByServerId.getId();
				Comment comment=new Comment();
				comment.setCommentText(commentText);
				comment.setServerCommentId(serverCID);
				// Records the server detail id as the commented-on id and the detail's local id
				// beside it, as the task-comment loop does for tasks.
				comment.setCommentedOnId(serverAlertId);
				comment.setCommentedOnIdLocal(commentedOnLocal);
				comment.setCommentedById(commentedById);
				comment.setCommentedByName(commentedByName);
				comment.setCreatedDateTime(createdDateTime);
				comment.setSyncFlag(syncFlag);
				// Same pattern as task comments: an existing comment is looked up again for its
				// local id, then updated by server id; otherwise it is inserted.
				if(alertCommentCntrl.getCommentByServerId(mContext, serverCID)!=null)
				{
					comment.setId(alertCommentCntrl.getCommentByServerId(mContext, serverCID).getId());
					alertCommentCntrl.updateByServerId(mContext, comment);
				}
				else
				
					alertCommentCntrl.insert(mContext,comment);
			}
			
			
		}
		for(WebTaskAssignment webTaskAssignment:taskAssignments)
		{
			long serverTaskId=webTaskAssignment.getServerTaskId();
			long serverAssignId=webTaskAssignment.getServerAssignTaskId();
			// An assignment is applied only when its task is already stored locally; otherwise it
			// is dropped for this run.
			if(c_taskCntrl.getTaskByTaskServerId(mContext, serverTaskId)!=null)
			{
				TaskAssignmentPojo pojo=new TaskAssignmentPojo();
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
				if(taskAssignmentCntrl.getTaskAssignmentByServerId(mContext, serverAssignId)!=null)
				{
					// Keeps the device-side assignment id of the stored row so the update targets
					// it; the second lookup repeats the query just made in the condition.
					pojo.setDeviceAssignTaskId(taskAssignmentCntrl.getTaskAssignmentByServerId(mContext, serverAssignId).getDeviceAssignTaskId());
					taskAssignmentCntrl.update(mContext, pojo);
				}
				else
				{
					taskAssignmentCntrl.insert(mContext, pojo);
				}
				
			}
			
		
		}
		// Broadcasts go out only after all record loops finish, one per raised flag; secondary
		// diagnoses and details share the patient-history broadcast.
		if (mIsDetailHistoryUpdated)
			// notify the UI that the patient history changed
			Helper.sendUIBroadCast(mContext,"com.tacktile.testing.inappbill.PATIENTHISTORYUPDATE");
		if (mIsTaskUpdated)
			// notify the UI that the tasks changed
			Helper.sendUIBroadCast(mContext,	"com.tacktile.testing.inappbill.TASKUPDATE");
		if (mIsPatientUpdate)
			// notify the UI that the patients changed
			Helper.sendUIBroadCast(mContext,"com.tacktile.testing.inappbill.PATIENTUPDATE");
		if(mIsNotesUpdated)
			// notify the UI that the notes changed
			Helper.sendUIBroadCast(mContext, Constant.ACTION_WEB_NOTES_UPDATE);
		
		
		
		// Each incoming patient request is inserted as received, with no lookup for an existing
		// row first.
		ArrayList<WebPatientRequestsIn.WebPatientRequestIn> patientRequests=webPulldata.getPatientRequests();
		Log.d(TAG, "BEfore  WebPatientRequestIn patient");
		for(WebPatientRequestsIn.WebPatientRequestIn webPatientRequest:patientRequests)
		{
			Log.d(TAG, "in for WebPatientRequestIn  patient");
			WebRequestInCntrl wrcntrl=new WebRequestInCntrl();
			Uri insert = wrcntrl.insert(mContext, webPatientRequest);
			Log.d(TAG, "response : - insert id "+insert);
		}
		AppCredentialPreferences shPermission = new AppCredentialPreferences(mContext);
		
		// The epoch is saved after all upserts and request inserts, before the discharge
		// reconciliation below.
		shPermission.setEpoch(lastPullTime);
		// Reconciles admission/discharge rows for each pulled patient, re-reading the patient that
		// the first loop stored by server id.
		for (int i = 0; i < webPatients.size(); i++) {
			Log.d(TAG, "checking for discharged patient");
			Patient _patient = c_patientCntrl.getPatientByServerId(mContext, webPatients.get(i).getServerPatientId());

			long dischargedTime;
			// A stored discharge timestamp of 0 is replaced by the current time; e.g. a patient
			// with status 0 and no discharge timestamp gets now as the discharge time used below.
			if (_patient.getDischargedTimstamp() == 0)
				dischargedTime = System.currentTimeMillis();
			else
				dischargedTime = _patient.getDischargedTimstamp();

			// Fetched before any row is inserted below, so the later status check sees this list
			// and not a row added in this iteration.
			ArrayList<PatientAdmissionDisch> patientAdmissionList = c_patientAdmissionDischCntrl
					.getPatientAdmissionList(mContext, _patient.getId());

			// Ordered by PatientAdmissionDisch's own natural ordering.
			Collections.sort(patientAdmissionList);
			// With no admission rows stored, one is created from the current user and the current
			// time, so every pulled patient ends up with at least one row.
			if (patientAdmissionList.size() == 0) {
				Log.d(TAG, "discharged   list not present in local db");

				// The current user's id and name become the admitting user of the new row.
				Long userId = new AppSharedUserPreferences(
						mContext.getApplicationContext()).getUserId();
				PatientAdmissionDisch patientAdmissionDisch;

				long currentTimeMillis = System.currentTimeMillis();

				// Status 0 gets a closed row: admitted now, discharged at dischargedTime,
				// discharger id 0 with an empty name, sync flag 1.
				if (_patient.getStatus() ==0) {
					Log.d(TAG, "patient discharged and updated in db");
					patientAdmissionDisch = new PatientAdmissionDisch(
							0,
							 _patient.getId(),_patient.getServerId(),
							currentTimeMillis,
							dischargedTime,
							userId,
							Helper.getUserName(mContext), 0, "", 1);
					Log.d(TAG, "admission dischargeentry created ");
				} else {
					Log.d(TAG, "patient created and updated in db");
					// Any other status gets a row built with the shorter constructor, which takes
					// no discharge time or discharger, admitted now by the current user, sync flag
					// 1.
					patientAdmissionDisch = new PatientAdmissionDisch(
							0,
							 _patient.getId(),_patient.getServerId(),
							currentTimeMillis,
							 userId,
							Helper.getUserName(mContext
									.getApplicationContext()), 1);
					Log.d(TAG, "admission entry created ");
				}

				// Inserted through the application context rather than the task's context.
				c_patientAdmissionDischCntrl.insert(
						mContext.getApplicationContext(), patientAdmissionDisch);
				Log.d(TAG, "admission entry created submiteed ");
			}
			// When the list was empty, this falls to the else branch, because the row just
			// inserted already carries the discharge time.
			if (_patient.getStatus()== 0) {
				Log.d(TAG, " patient dichareged for discharged patient");

				if (patientAdmissionList.size() > 0) {
					Log.d(TAG, " admission size is greated than 0");

					for (int j = 0; j < patientAdmissionList.size(); j++) {
						PatientAdmissionDisch patientAdmissionDisch = patientAdmissionList
								.get(j);

						// Matches the first row, in sorted order, that has no discharge time and a
						// nonzero admitting user.
						if (patientAdmissionDisch.getDischargeTime() == 0
								&& patientAdmissionDisch.getAdmittedByUid() != 0) {
							Log.d(TAG, " got active entry in discharged table");

							patientAdmissionDisch
									.setDischargeTime(dischargedTime);
							// A sync flag of 1 is kept, and any other value becomes 2; e.g. 0
							// becomes 2, and 2 stays 2.
							if (patientAdmissionDisch.getSyncFlag() == 1)
								patientAdmissionDisch.setSyncFlag(1);
							else
								patientAdmissionDisch.setSyncFlag(2);
							Log.d(TAG,
									"  active to discharge conversion entry in discharged table");
							// Updated by local id, since a row created on the device may have no
							// server id yet.
							c_patientAdmissionDischCntrl.updateByLocalID(
									mContext, patientAdmissionDisch);
							// Only the first matching open row is closed; later open rows are left
							// as they are.
							break;
						}
					}
				} else {
					Log.d(TAG,
							" patient allready discharged by new  decvices");
					// do nothing allready discharged
				}
			}
		}
		// Always returns null; all effects are the database writes, broadcasts and stored epoch
		// above.
		return null;
	}

	/**
	 * Only defers to AsyncTask; no work follows the import on the main thread.
	 */
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
	}
}
