/*
 * Uploads locally stored patient detail history to the server and writes the server's reply back
 * into the local database. creatJson gathers the detail rows with sync flag 1 and 2, maps each one
 * to a WebDetailHistory carrying the patient's server id, wraps them with the stored token and
 * serializes them with Gson. pushJson posts that string as the json parameter to
 * patient/addDetails1. The response handler parses the reply into the same wrapper type and
 * updates each accepted row by its device id. A failed request or a missing network clears the
 * shared push-success flag through Helper.setPushSucces(false).
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.util.Log;

import com.melvania.controller.DetailCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.entities.Detail;
import com.melvania.entities.Patient;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebDetailHistories;
import com.melvania.webservice.pojo.WebDetailHistory;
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

/**
 * Implements the two JsonMarkup hooks; pushJson treats a null argument as nothing to send, which
 * is exactly what creatJson returns when no rows match.
 */
public class PushDetailHistory extends JsonMarkup {

    private static final String TAG = PushDetailHistory.class.getSimpleName();
    private static final boolean IS_LOGGABLE = true;
    /**
     * Used for every database query, preference read, network check and resource lookup, including
     * inside the response handler, so it has to stay usable for as long as a push can run.
     */
    private Context mContext;

    public PushDetailHistory(Context context) {
        this.mContext = context;
    }




    /**
     * <p>Gets PatientDetail history from the DB with sync flag 1 and 2</p>
     * <p>Add the Details history to list </p>
     * <p>Create JSON String from list</p>
     */
    @Override
    protected String creatJson() {

        // Returns null when neither query finds a row; otherwise returns the whole batch as one
        // JSON string.
        DetailCntrl detailCntrl = new DetailCntrl();
        ArrayList<Detail> detailList;
        ArrayList<Detail> detailListTemp;

        // One query per sync flag value; each row's flag is later copied unchanged into its
        // payload entry.
        detailList = detailCntrl.getHistoryBySynFlag(mContext, 1);
        detailListTemp = detailCntrl.getHistoryBySynFlag(mContext, 2);

        //<b><code>resources</code> is the combined list of detailList and detailListTemp</b>
        ArrayList<Detail> resources = detailList;
        // resources is the same list object as detailList, so this appends the flag 2 rows to it
        // in place; flag 1 rows come first, e.g. 3 and 2 rows give a 5-entry list with the flag 2
        // rows at indices 3 and 4.
        resources.addAll(detailListTemp);
        //<b>webServiceList</b> is the list of Details which is need to convert to JSON
        ArrayList<com.melvania.webservice.pojo.WebDetailHistory> webServiceList = new ArrayList<com.melvania.webservice.pojo.WebDetailHistory>();
        Detail history;
        PatientCntrl p_cntrl;
        Patient patientList;
        long server_id;

        // With both queries empty, serialization is skipped and null is returned, so pushJson
        // sends nothing for an empty batch.
        if (resources.size() != 0) {

            for (int i = 0; i < resources.size(); i++) {
                //get Detail details from resources list
                history = resources.get(i);
                //webDetailHistory overview of details history fetch from DB
                com.melvania.webservice.pojo.WebDetailHistory webDetailHistory = new com.melvania.webservice.pojo.WebDetailHistory();
                webDetailHistory.setCategoryId(history.getCategoryId());
                // The local row id goes out as the device id; the response handler reads the same
                // field back as detail_local_id to pick the row for updateByLocalID.
                webDetailHistory.setDevicePatientDetailId(history.getId());
                webDetailHistory.setServerPatientDetailId(history.getServerDetailId());
                webDetailHistory.setStatus(history.getStatuse());
                webDetailHistory.setSyncFlag(history.getSyncFlag());
                webDetailHistory.setText(history.getText());

                // A stored server patient id of 0 is treated as absent and resolved from the local
                // patient record by local patient id; any other value is sent as is.
                if (history.getServerPatientId() == 0L) {

                    p_cntrl = new PatientCntrl();
                    //get patient from DB by PatientId
                    patientList = p_cntrl.getPatientById(mContext, history.getPatientID());

                    // If the local patient is not found either, setServerPatientId is never called
                    // and the entry keeps whatever default WebDetailHistory holds.
                    if (patientList != null) {

                        //get Server patient ID from Patient Object
                        server_id = patientList.getServerId();
                        webDetailHistory.setServerPatientId(server_id);

                    }

                } else {
                    webDetailHistory.setServerPatientId(history.getServerPatientId());
                }

                webDetailHistory.setCreatedTime(history.getCreatedDateTime());
                webDetailHistory.setDelFlag(history.getDelFlag());
                webDetailHistory.setReasonOfDel(history.getReasonOfDel());

                webServiceList.add(webDetailHistory);
            }

            WebDetailHistories webDetailHistories = new WebDetailHistories();

            webDetailHistories.setPatientDetails(webServiceList);
            // The token is read from AppCredentialPreferences on each build and placed inside the
            // JSON body itself.
            String tokenValue = new AppCredentialPreferences(mContext).getToken();
            webDetailHistories.setToken(tokenValue);
            //Converts JAVA objects to their JSON representation
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(webDetailHistories);
            // the JSON carries the token, so only its length is logged
            CaddyLog.d(TAG, "JSON length:--" + json.length(), IS_LOGGABLE);

            return json;

        }
        return null;
    }

    /**
     * Returns false only for a null payload; every other path returns null, and failures are
     * reported solely through Helper.setPushSucces(false).
     */
    @Override
    protected Boolean pushJson(String json) {
        if (json == null) {
            Log.d(TAG, "No history to push");
            return false;
        } else {
            CaddyLog.d("webservice_debug", TAG + " pushJson", IS_LOGGABLE);

            // Without network nothing is posted and the push-success flag is cleared, the same
            // outcome as a failed request.
            if (Helper.isNetworkAvailable(mContext)) {
                CaddyLog.d("webservice_debug", TAG + " network available", IS_LOGGABLE);

                RequestParams param = new RequestParams();

                // The entire payload travels as a single form field named json.
                param.add("json", json);

                WebService.postSynchronous("patient/addDetails1", param,
                        new JsonHttpResponseHandler() {

                            // Created once per handler instance and reused for every entry in the
                            // reply.
                            DetailCntrl detailCntrl = new DetailCntrl();
                            PatientCntrl p_cntrl = new PatientCntrl();

                            @Override
                            public void onSuccess(int statusCode, Header[] headers,
                                                  JSONObject response) {
                                super.onSuccess(statusCode, headers, response);
                                Log.d("webservice_debug", TAG + " onSuccess");
                                CaddyLog.d(TAG, " onSuccess  JSONObject2 " + response.toString(),
                                        IS_LOGGABLE);
                                String res = response.toString();

                                Gson gson = new GsonBuilder().create();
                                // The reply is parsed with the same wrapper type that was sent, so
                                // it is read as a status plus the list returned by
                                // getPatientDetails.
                                WebDetailHistories webDetailHistories = gson.fromJson(res,
                                        WebDetailHistories.class);

                                // A status equal to TOKEN_INVALID, inherited from JsonMarkup,
                                // triggers Helper.fetchToken and abandons the reply, so no local
                                // rows are updated in this pass.
                                if (webDetailHistories.getStatus() == TOKEN_INVALID) {
                                    CaddyLog.d(TAG, "token invallid fetchtoken called", IS_LOGGABLE);
                                    Helper.fetchToken(mContext);
                                    return;
                                }
                                if (webDetailHistories.getStatus() == TOKEN_INVALID) {
                                    CaddyLog.d(TAG, "token invallid fetchtoken called", IS_LOGGABLE);
                                    Helper.fetchToken(mContext);
                                    return;
                                }
                                List<WebDetailHistory> webDetailHistoriesList = webDetailHistories.getPatientDetails();
                                for (WebDetailHistory detail : webDetailHistoriesList) {
                                    // Only entries whose returned sync flag Helper.isDataToInsert
                                    // accepts are written back; for the rest the else branch just
                                    // logs.
                                    if (Helper.isDataToInsert(detail.getSyncFlag())) {
                                        int category_local_id = detail.getCategoryId();
                                        long detail_local_id = detail.getDevicePatientDetailId();
                                        long detail_server_id = detail.getServerPatientDetailId();
                                        long patientId = detail.getServerPatientId();
                                        int status = detail.getStatus();
                                        int syncFlag = detail.getSyncFlag();
                                        String text = detail.getText();
                                        long createdOn = detail.getCreatedTime();
                                        long patientLocalID;

                                        // The reply names the patient by server id, so the local
                                        // patient is looked up to get the local id the Detail row
                                        // needs; an entry whose patient is not stored locally is
                                        // skipped without a log.
                                        Patient patient = p_cntrl.getPatientByServerId(mContext,
                                                patientId);
                                        if (patient != null) {
                                            patientLocalID = patient.getId();
                                            // The device id from the request selects the row to
                                            // update, while the server detail id, server patient
                                            // id, sync flag and status taken from the reply are
                                            // stored on it.
                                            Detail detailObj = new Detail(detail_local_id, text,
                                                    category_local_id, patientLocalID, createdOn, syncFlag,
                                                    status, patientId, detail_server_id);
                                            detailObj.setDelFlag(detail.getDelFlag());
                                            detailObj.setReasonOfDel(detail.getReasonOfDel());

                                            detailCntrl.updateByLocalID(mContext, detailObj);
                                        }
                                    } else {
                                        CaddyLog.e(TAG, "patient null", IS_LOGGABLE);
                                    }
                                }
                            }

                            // All three failure overloads end the same way by clearing the shared
                            // push-success flag; they differ only in what they log.
                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString,
                                        throwable);
                                CaddyLog.d("webservice_debug", TAG + " onFailure", IS_LOGGABLE);
                                CaddyLog.d(TAG, " onFailure throwable1 statusCode" + statusCode,
                                        IS_LOGGABLE);
                                CaddyLog.d(TAG, " onFailure throwable1  responseString"
                                        + responseString, IS_LOGGABLE);
                                CaddyLog.d(TAG, " onFailure throwable1 throwable"
                                        + throwable.getLocalizedMessage(), IS_LOGGABLE);
                                Helper.setPushSucces(false);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  Throwable throwable, JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                CaddyLog.d("webservice_debug", TAG + " onFailure two", IS_LOGGABLE);
                                Helper.setPushSucces(false);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  Throwable throwable, JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable, errorResponse);
                                CaddyLog.d("webservice_debug", TAG + " onFailure three", IS_LOGGABLE);
                                Helper.setPushSucces(false);
                            }
                        }, false);


            } else {
                CaddyLog.e(TAG, mContext.getResources().getString(R.string.msg_error_connection),
                        IS_LOGGABLE);
                Helper.setPushSucces(false);

            }
        }

        return null;
    }
}
