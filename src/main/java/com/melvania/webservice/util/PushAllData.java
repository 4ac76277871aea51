/*
 * Runs every push step in a fixed order, each building its JSON and passing it straight to the
 * same pusher's pushJson, so a pusher with nothing pending receives null. The network is checked
 * once before any step runs. Order matters where a step resolves server ids from rows synced
 * earlier: patients precede admissions and discharges, whose response is stored only for patients
 * found by server id, and detail history precedes alert comments, which look up server detail ids
 * from local details.
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.util.Log;

import com.melvania.utility.Helper;

public class PushAllData {
	private Context mContext;

	public PushAllData(Context context) {
		this.mContext = context;
	}

	public void push() {
		Log.d("webservice_debug",
				"----------------------Pushall Data push---------------------------");

		// Offline, the method returns before any pusher is created and sets no push-success flag.
		if (!Helper.isNetworkAvailable(mContext)) {

			Log.d("webservice_debug",
					"----------------------Pushall Data push--- no newtwork available------------------------");
			return;
		}
		PushPatient pPatient = new PushPatient(mContext);
		pPatient.pushJson(pPatient.creatJson());
		
		PushAdmissionDischarges pushAdmissionDischarges= new PushAdmissionDischarges(mContext);
		pushAdmissionDischarges.pushJson(pushAdmissionDischarges.creatJson());


		Log.d("webservice_debug",
				"Pushall pushed patient. Pushing Secondary Diagnosis");
		PushSeconderyDiagnosis pSeconderyDiagnosis = new PushSeconderyDiagnosis(
				mContext);
		pSeconderyDiagnosis.pushJson(pSeconderyDiagnosis.creatJson());
		

		Log.d("webservice_debug",
				"Pushall pushed secondary diagnosis. Pushing Detail History");
		PushDetailHistory pDetail = new PushDetailHistory(mContext);
		pDetail.pushJson(pDetail.creatJson());

		Log.d("webservice_debug", "Pushall pushed detail history. Pushing note");
		PushNotesNew pushnote = new PushNotesNew(mContext);
		pushnote.pushJson(pushnote.creatJson());

		Log.d("webservice_debug", "Pushall pushed note. Pushing task");
		PushTask pushTask = new PushTask(mContext);
		pushTask.pushJson(pushTask.creatJson());

		PushPrescription pushPrescription = new PushPrescription(mContext);
		pushPrescription.pushJson(pushPrescription.creatJson());

		PushDosage pushDosage = new PushDosage(mContext);
		pushDosage.pushJson(pushDosage.creatJson());

		PushTaskComments pushTaskComments = new PushTaskComments(mContext);
		pushTaskComments.pushJson(pushTaskComments.creatJson());
		
		PushAlertComments pushAlertComments = new PushAlertComments(mContext);
		pushAlertComments.pushJson(pushAlertComments.creatJson());
		
		
		PushTaskAssignment pushTaskAssignment = new PushTaskAssignment(mContext);
		pushTaskAssignment.pushJson(pushTaskAssignment.creatJson());
		
		PushTeamRequestSend pushTeamRequestSend = new PushTeamRequestSend(mContext);
		pushTeamRequestSend.pushJson(pushTeamRequestSend.creatJson());
		
		PushTeamRequestedAccept pushTeamRequestAccept = new PushTeamRequestedAccept(mContext);
		pushTeamRequestAccept.pushJson(pushTeamRequestAccept.creatJson());
	
		PushTeamRequestedReject pushTeamRequestReject=new PushTeamRequestedReject(mContext);
		pushTeamRequestReject.pushJson(pushTeamRequestReject.creatJson());
		
	
//		Push patient image
		PushPatientImage pPatientImage = new PushPatientImage(mContext);
		// Both image pushers upload their image files through uploadImages before building and
		// pushing their JSON.
		pPatientImage.uploadImages();
		pPatientImage.pushJson(pPatientImage.creatJson());
		
		
		
		PushUserImages pushUSERImage = new PushUserImages(mContext);
		pushUSERImage.uploadImages();
		pushUSERImage.pushJson(pushUSERImage.creatJson());
		
	
	}
}
