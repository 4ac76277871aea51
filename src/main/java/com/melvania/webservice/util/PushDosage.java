/*
 * Uploads locally recorded medication doses with sync flag 1 to the server and stores the server's
 * reply against the local rows. creatJson maps each dose to a WebDosageTaken, translating its
 * local patient and prescription ids into their server ids, and serializes the list together with
 * the stored token via Gson. pushJson posts it as the json parameter to
 * medication/addDosagesTaken. On success the reply's server ids are mapped back to local ids and
 * saved through DosageCntrl.updateByLocalID, while a failed request or a missing network clears
 * the push-success flag through Helper.setPushSucces(false).
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.util.Log;

import com.melvania.controller.DosageCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.PrescriptionCntrl;
import com.melvania.entities.Dosage;
import com.melvania.entities.Patient;
import com.melvania.entities.Prescription;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebDosageTaken;
import com.melvania.webservice.pojo.WebDosagesTaken;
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

public class PushDosage extends JsonMarkup {
    private static final String TAG = PushDosage.class.getSimpleName();
    private static final boolean IS_LOGGABEL = true;
    private Context mContext;
    /**
     * Created once in the constructor and shared by creatJson and the response handler, so both
     * phases use the same instances.
     */
    private PrescriptionCntrl mPrescriptionCntrl;
    private PatientCntrl mPatientCntrl;
    private DosageCntrl mDosageCntrl;


    public PushDosage(Context mContext) {
        this.mContext = mContext;
        mPrescriptionCntrl = new PrescriptionCntrl();
        mPatientCntrl = new PatientCntrl();
        mDosageCntrl = new DosageCntrl();
    }

    @Override
    protected String creatJson() {
        // Only rows with sync flag 1 are collected for upload.
        ArrayList<Dosage> dosagelist = mDosageCntrl.getDosageBySyncFlag(mContext, 1);
        WebDosageTaken webDosagesObj;
        ArrayList<WebDosageTaken> webDosageList = new ArrayList<WebDosageTaken>();
        Dosage dosageTaken;
        Patient patient;
        Prescription priscription;

        // An empty query returns null and no request is made; if rows exist but every one is
        // skipped below, JSON with an empty dosages list is still produced and returned.
        if (dosagelist.size() != 0) {
            for (int i = 0; i < dosagelist.size(); i++) {
                dosageTaken = dosagelist.get(i);
                webDosagesObj = new WebDosageTaken();
                webDosagesObj.setAuthor(dosageTaken.getGivenBy());
                webDosagesObj.setComments(dosageTaken.getComments());
                webDosagesObj.setCreatedById(dosageTaken.getGivenById());
                // The local dosage id is sent as the device id and read back from the reply as
                // dosage_local_id to select the row to update.
                webDosagesObj.setDeviceDosageTakenId(dosageTaken.getId());
                webDosagesObj.setDosageTime(dosageTaken.getDosageTime());
                webDosagesObj.setServerDosageTakenId(dosageTaken.getDosageIdServer());
                webDosagesObj.setSyncFlag(dosageTaken.getSyncFlag());
                // The patient and prescription are looked up by local id. A dosage whose patient
                // or prescription is missing locally is skipped.
                patient = mPatientCntrl.getPatient(mContext, dosageTaken.getPatientIDLocal());
                if (patient == null) {
                    continue;
                }
                long serverPatientID = patient.getServerId();
                webDosagesObj.setServerPatientId(serverPatientID);
                priscription = mPrescriptionCntrl.getPrescriptionByLocalId(mContext, dosageTaken.getPrescriptionIDLocal());
                if (priscription == null) {
                    continue;
                }
                // The prescription is sent by its server id, so each entry refers to patient and
                // prescription only by server ids; e.g. 4 dosages where one lacks a local patient
                // and another a local prescription yield 2 entries.
                webDosagesObj.setMedPrescriptionId(priscription.getPrescriptionIDServer());
                webDosageList.add(webDosagesObj);
            }
            // The token is read from AppCredentialPreferences on each build and carried inside the
            // JSON body.
            String token = new AppCredentialPreferences(mContext).getToken();
            WebDosagesTaken webDosages = new WebDosagesTaken();
            webDosages.setDosagesTaken(webDosageList);
            webDosages.setToken(token);
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(webDosages);
            // the JSON carries the token, so only its length is logged
            CaddyLog.d(TAG, "JSON length:--" + json.length(), IS_LOGGABEL);
            return json;
        }
        return null;

    }

    @Override
    protected Boolean pushJson(String json) {
        // Returns false only for a null payload; every other path returns null, with failures
        // signalled through Helper.setPushSucces(false).
        if (json == null) {
            Log.d(TAG, "NO prescriptions to push");
            return false;
        } else {
            CaddyLog.d("webservice_debug", "Push Prescription pushJson", IS_LOGGABEL);

            if (Helper.isNetworkAvailable(mContext)) {
                Log.d("webservice_debug", "Push Prescription network available");
                Log.d(TAG, "JASON length :-" + json.length());
                Log.d("webservice_debug", "Push Prescription length : " + json.length());
                RequestParams param = new RequestParams();
                // The entire payload travels as a single form field named json.
                param.add("json", json);
                WebService.postSynchronous("medication/addDosagesTaken", param, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                CaddyLog.d(TAG, " onSuccess  JSONObject2 " + response.toString(), IS_LOGGABEL);
                                String res = response.toString();
                                Gson gson = new GsonBuilder().create();
                                WebDosagesTaken WebDosages = gson.fromJson(res, WebDosagesTaken.class);
                                // A status equal to TOKEN_INVALID, inherited from JsonMarkup,
                                // triggers Helper.fetchToken and drops the reply, so no dosage
                                // rows are updated in this pass.
                                if (WebDosages.getStatus() == TOKEN_INVALID) {
                                    CaddyLog.d(TAG, "token invallid fetchtoken called", IS_LOGGABEL);
                                    Helper.fetchToken(mContext);
                                    return;
                                }
                                if (WebDosages.getStatus() == TOKEN_INVALID) {
                                    CaddyLog.d(TAG, "token invallid fetchtoken called", IS_LOGGABEL);
                                    Helper.fetchToken(mContext);
                                    return;
                                }
                                List<WebDosageTaken> webDosagesList = WebDosages.getDosagesTaken();
                                for (WebDosageTaken dosage : webDosagesList) {
                                    // Only entries whose returned sync flag Helper.isDataToInsert
                                    // accepts are written back; for the rest the else branch just
                                    // logs.
                                    if (Helper.isDataToInsert(dosage.getSyncFlag())) {
                                        String author = dosage.getAuthor();
                                        String comments = dosage.getComments();
                                        long given_by_id = dosage.getCreatedById();
                                        long dosage_local_id = dosage.getDeviceDosageTakenId();
                                        long dosageTime = dosage.getDosageTime();
                                        long medPriscription_id = dosage.getMedPrescriptionId();
                                        long dosage_server_id = dosage.getServerDosageTakenId();
                                        long patientId = dosage.getServerPatientId();
                                        int syncFlag = dosage.getSyncFlag();
                                        // Both server ids from the reply are translated back to
                                        // local records; if either record is missing locally the
                                        // entry is skipped and nothing is updated for it.
                                        Patient patient = mPatientCntrl.getPatientByServerId(mContext, patientId);
                                        Prescription prescription = mPrescriptionCntrl.getPrescriptionByServerID(mContext, medPriscription_id);
                                        if (patient != null && prescription != null) {
                                            // The model holds the local prescription and patient
                                            // ids alongside the server dosage id, so the stored
                                            // row links to local records while keeping the id the
                                            // server assigned.
                                            Dosage dosageModel = new Dosage(dosage_local_id, dosage_server_id, prescription.getId(), patient.getId(), comments, author, dosageTime, syncFlag, given_by_id);
                                            mDosageCntrl.updateByLocalID(mContext, dosageModel);
                                            CaddyLog.d(TAG, " Dosage updated ", IS_LOGGABEL);
                                        }

                                    } else {
                                        CaddyLog.e(TAG, "patient null", IS_LOGGABEL);
                                    }
                                }
                            }


                            // All three failure overloads end the same way by clearing the shared
                            // push-success flag; they differ only in what they log.
                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                CaddyLog.d(TAG, " onFailure throwable1 throwable" + throwable.getLocalizedMessage(), IS_LOGGABEL);
                                Helper.setPushSucces(false);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                CaddyLog.e(TAG, "onFailure   JSONArray:-" + statusCode, IS_LOGGABEL);
                                Helper.setPushSucces(false);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                CaddyLog.e(TAG, "Server error :-" + statusCode, IS_LOGGABEL);
                                Helper.setPushSucces(false);
                            }
                        }, false);
            } else {
                // Without network nothing is posted and the push-success flag is cleared, the same
                // outcome as a failed request.
                CaddyLog.e(TAG, mContext.getResources().getString(R.string.msg_error_connection), IS_LOGGABEL);
                Helper.setPushSucces(false);

            }
        }
        return null;

    }


}
