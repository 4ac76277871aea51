/*
 * Collects local prescriptions whose sync flag is 1 or 2, turns each into a web pojo carrying its
 * patient's server id, and serializes the list with the stored token into one JSON string.
 * pushJson posts that string to the medication/addPrescription endpoint and parses the reply back
 * into web pojos. Each returned entry that Helper.isDataToInsert accepts overwrites the local row
 * whose id it echoes, after its server patient id is mapped to a local patient. A null string from
 * creatJson means nothing is pending, and pushJson then returns false without any network call.
 * TOKEN_INVALID is inherited through JsonMarkup.
 */
package com.melvania.webservice.util;

import android.content.Context;

import com.melvania.controller.PatientCntrl;
import com.melvania.controller.PrescriptionCntrl;
import com.melvania.entities.Patient;
import com.melvania.entities.Prescription;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebPrescription;
import com.melvania.webservice.pojo.WebPrescriptions;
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

public class PushPrescription extends JsonMarkup {
	private static final String TAG = PushPrescription.class.getSimpleName();
	private static final boolean IS_LOGGABLE = true;

	private Context mContext = null;
	/**
	 * Both controllers are built once in the constructor and shared by creatJson and the anonymous
	 * response handler, so one instance serves the whole push.
	 */
	private PrescriptionCntrl mPrescriptionCntrl = null;
	private PatientCntrl mPatientCntrl = null;

	public PushPrescription(Context context) {
		super();
		this.mContext = context;
		this.mPrescriptionCntrl = new PrescriptionCntrl();
		this.mPatientCntrl = new PatientCntrl();
	}

	/**
	 * <pre>
	 *	{@link Prescription} with sync flag 1 and 2 encoded into json string.
	 *	created entity {@link WebPrescriptions}
	 *	return json string if no Prescription found return null
	 *  </pre>
	 */
	@Override
	protected String creatJson() {
		//retrive prescription
		ArrayList<Prescription> prescriptions1 = this.mPrescriptionCntrl
				.getPrescriptionBySynId(mContext, 1);
		// The flag-2 list is the base and flag-1 rows are appended to it, so flag-2 rows come
		// first in the JSON: rows A (flag 1) and B (flag 2) are sent as [B, A].
		ArrayList<Prescription> prescriptions2 = this.mPrescriptionCntrl
				.getPrescriptionBySynId(mContext, 2);

		// merg prescription
		prescriptions2.addAll(prescriptions1);

		// make list of web pojos
		ArrayList<WebPrescription> webPrescriptionList = new ArrayList<WebPrescription>();
		
		// An empty merged list means nothing is pending; returning null here makes pushJson log
		// and return false before any network check.
		if (prescriptions2.size() != 0) {
			// We have Prescription object from list and adding to arraylist
			// for web pojos
			for (int i = 0; i < prescriptions2.size(); i++) {

				Prescription prescript = prescriptions2.get(i);
				WebPrescription webPrescription = new WebPrescription();
				webPrescription.setActiveFlag(prescript.getActiveFlag());
				webPrescription.setAuthor(prescript.getCreatedBy());
				webPrescription.setComments(prescript.getComments());
				webPrescription.setCreatedById(prescript.getCreatedByID());
				webPrescription.setCreatedTime(prescript.getCreatedTime());
				// The local row id is sent as the device id; the server echoes it back, and
				// onSuccess uses it as the key for updateByLocalID.
				webPrescription.setDeviceMedPrescriptionId(prescript.getId());
				webPrescription.setServerMedPrescriptionId(prescript
						.getPrescriptionIDServer());
				webPrescription.setEndDate(prescript.getEndDate());
				webPrescription.setFrequency(prescript.getFrequency());
				webPrescription.setIndication(prescript.getIndication());
				webPrescription.setMedicineName(prescript.getMedicineName());
				webPrescription.setQuantity(prescript.getQuantity());
				webPrescription.setRoute(prescript.getRoute());
				webPrescription.setStartDate(prescript.getStartDate());
				webPrescription.setSyncFlag(prescript.getSyncFlag());
				webPrescription.setUnit(prescript.getUnit());
				// sqllite pojo
				Patient patient = this.mPatientCntrl.getPatient(mContext,
						prescript.getPatientIdLocal());
				// The server patient id is not stored on the prescription, so it comes from the
				// local patient row found by the prescription's local patient id.
				webPrescription.setServerPatientId(patient.getServerId());
				webPrescriptionList.add(webPrescription);
			}
		} else {
			return null;
		}
		
		// creating WebPrescriptions object
		WebPrescriptions webPrescriptions = new WebPrescriptions();
		webPrescriptions.setPrescriptions(webPrescriptionList);

		// The token goes inside the JSON body, so the server can answer with a TOKEN_INVALID
		// status instead of a prescription list.
		AppCredentialPreferences cred_pref = new AppCredentialPreferences(
				mContext);
		String token = cred_pref.getToken();
		webPrescriptions.setToken(token);
		
		// Json Data
		Gson gson = new GsonBuilder().create();
		String json = gson.toJson(webPrescriptions);
		CaddyLog.d(TAG, "JSON created, prescriptions: " + webPrescriptionList.size(), IS_LOGGABLE);
		return json;
	}
	
	/**
	 * <pre>
	 *	Pushes the prescriptions json to the webserver synchronously.
	 *	On success the returned prescriptions are updated in the local db.
	 *	Returns null if json was pushed, false if there was no json.
	 *</pre>
	 */
	@Override
	protected Boolean pushJson(String json) {
		// Send this json to server
		if (json == null) {
			CaddyLog.d("webservice_debug", "No Prescription to push", IS_LOGGABLE);
			return false;
		}
		CaddyLog.d("webservice_debug", "Push Prescription pushJson", IS_LOGGABLE);
		// With no network nothing is posted; the shared push-success flag is cleared, and the
		// method still falls through to return null.
		if (Helper.isNetworkAvailable(mContext)) {
			CaddyLog.d("webservice_debug", "Push Prescription network available",
					IS_LOGGABLE);
			RequestParams param = new RequestParams();
			param.add("json", json);
			// The server reads the JSON from the "json" form field of this POST.
			WebService.postSynchronous(
					"medication/addPrescription", param,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							CaddyLog.d(TAG,
									" onSuccess  JSONObject2 status "
											+ statusCode, IS_LOGGABLE);
							String responseJsonObject = response.toString();
							Gson gson = new GsonBuilder().create();
							WebPrescriptions webPrescriptions = gson.fromJson(
									responseJsonObject,
									WebPrescriptions.class);
							// On TOKEN_INVALID only a new token is fetched; no local rows are
							// updated, so their sync flags stay at 1 or 2 and a later creatJson
							// selects them again.
							if (webPrescriptions.getStatus() == TOKEN_INVALID) {
								CaddyLog.d(TAG,
										"token invallid fetchtoken called",
										IS_LOGGABLE);
								Helper.fetchToken(mContext);
							} else if (webPrescriptions.getStatus() == TOKEN_INVALID) {
								CaddyLog.d(TAG,
										"token invallid fetchtoken called",
										IS_LOGGABLE);
								Helper.fetchToken(mContext);
							} else {
								List<WebPrescription> patientlist = webPrescriptions
										.getPrescriptions();

								for (WebPrescription patientn : patientlist) {
									// Only entries whose returned sync flag Helper.isDataToInsert
									// accepts are written back; the rest only produce an error log
									// line.
									if (Helper.isDataToInsert(patientn
											.getSyncFlag())) {
										int active_flag = patientn
												.getActiveFlag();

										String author = patientn.getAuthor();
										String comments = patientn
												.getComments();
										long createdById = patientn
												.getCreatedById();
										long createdTime = patientn
												.getCreatedTime();
										// The device id is the local row id that was sent in
										// creatJson, which is how the reply is matched to the
										// right local prescription.
										long id = patientn
												.getDeviceMedPrescriptionId();
										long endDate = patientn.getEndDate();
										String frequency = patientn
												.getFrequency();
										String indication = patientn
												.getIndication();
										String medicineName = patientn
												.getMedicineName();
										String quantity = patientn
												.getQuantity();
										String route = patientn.getRoute();
										long server_prescription_id = patientn
												.getServerMedPrescriptionId();
										long server_patient_id = patientn
												.getServerPatientId();

										long startDate = patientn
												.getStartDate();
										int syncFlag = patientn.getSyncFlag();
										String unit = patientn.getUnit();
										// get local patient id
										Patient localPatient = mPatientCntrl
												.getPatientByServerId(
														mContext,
														server_patient_id);
										// An entry whose server patient id matches no local
										// patient is skipped without logging.
										if (localPatient != null) {
											// Arguments follow the constructor order: local id,
											// server prescription id, local patient id, then the
											// clinical fields, the flags and the author data.
											Prescription prescription = new Prescription(
													id,
													server_prescription_id,
													localPatient.getId(),
													medicineName, quantity,
													route, frequency, unit,
													indication, startDate,
													endDate, comments,
													active_flag, syncFlag,
													author, createdTime,
													createdById);

											mPrescriptionCntrl
													.updateByLocalID(mContext,
															prescription);

											CaddyLog.d(TAG,
													" prescription updated ",
													IS_LOGGABLE);
										}
									} else {
										CaddyLog.e(TAG, "patient null",
												IS_LOGGABLE);
									}

								}
							}
						}


						// Every failure overload clears the shared push-success flag; onSuccess
						// here never sets it, so this class only ever changes the flag to false.
						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							CaddyLog.d(TAG,
									" onFailure throwable1 throwable"
											+ throwable.getLocalizedMessage(),
									IS_LOGGABLE);

							Helper.setPushSucces(false);

						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONArray errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							CaddyLog.e(TAG, "onFailure   JSONArray:-"
									+ statusCode, IS_LOGGABLE);
							Helper.setPushSucces(false);
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, Throwable throwable,
								JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							CaddyLog.e(TAG, "Server error :-" + statusCode,
									IS_LOGGABLE);
							Helper.setPushSucces(false);

						}
					}, false);
		} else {
			CaddyLog.e(
					TAG,
					this.mContext.getResources().getString(
							R.string.msg_error_connection), IS_LOGGABLE);
			Helper.setPushSucces(false);

		}

		// Null is returned both after a post attempt and after the no-network branch, so callers
		// cannot tell those two cases apart from the return value.
		return null;
	}
}
