/*
 * Keeps a local copy of incoming patient requests, each a
 * WebPatientRequestsIn.WebPatientRequestIn, in the provider table at
 * ProviderPMS.CONTENT_URI_REQIN. Inserts and updates write the same nine columns from the object's
 * getters. Updates and single deletes find a row by its local _id, which insert never supplies and
 * only getByReqStatus reads back into an object. Reads filter by status, and bulk removal clears
 * either the whole table or all rows for one server patient id. No state is kept between calls.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.webservice.pojo.WebPatientRequestsIn;

import java.util.ArrayList;

public class WebRequestInCntrl {
    private static final String TAG = WebRequestInCntrl.class.getSimpleName();

    /**
     * Inserts one incoming request and returns the new row's Uri, or null if context or the
     * request is null. The sender id goes to user_id and the server's pending request id to
     * pending_req_id; _id is not supplied here.
     */
    public Uri insert(Context context, WebPatientRequestsIn.WebPatientRequestIn patientRequestIn) {
        Uri uri = null;
        if (context != null && patientRequestIn != null) {
            ContentValues conn = new ContentValues();
            conn.put("user_id", patientRequestIn.getFromUserId());
            conn.put("patient_fname", patientRequestIn.getPatientFName());
            conn.put("patient_lname", patientRequestIn.getPatientLName());
            conn.put("pending_req_id", patientRequestIn.getServerPendingRequestId());
            conn.put("rights", patientRequestIn.getRights());
            conn.put("server_patient_id", patientRequestIn.getServerPatientId());
            conn.put("status", patientRequestIn.getRequestStatus());
            conn.put("user_fname", patientRequestIn.getUserFName());
            conn.put("user_lname", patientRequestIn.getUserLName());
            uri = context.getContentResolver().insert(ProviderPMS.CONTENT_URI_REQIN, conn);
        }
        return uri;
    }

    /**
     * Overwrites all nine columns of rows whose _id equals getId() and returns the changed-row
     * count, or 0 on null input. Objects built by getByReqStatus carry the _id this match needs.
     */
    public int update(Context context, WebPatientRequestsIn.WebPatientRequestIn patientRequestIn) {
        int updatedRow = 0;
        if (context != null && patientRequestIn != null) {
            String where = "_id= ? ";
            String[] selectionArgs = {String.valueOf(patientRequestIn.getId())};
            ContentValues conn = new ContentValues();
            conn.put("user_id", patientRequestIn.getFromUserId());
            conn.put("patient_fname", patientRequestIn.getPatientFName());
            conn.put("patient_lname", patientRequestIn.getPatientLName());
            conn.put("pending_req_id", patientRequestIn.getServerPendingRequestId());
            conn.put("rights", patientRequestIn.getRights());
            conn.put("server_patient_id", patientRequestIn.getServerPatientId());
            conn.put("status", patientRequestIn.getRequestStatus());
            conn.put("user_fname", patientRequestIn.getUserFName());
            conn.put("user_lname", patientRequestIn.getUserLName());
            updatedRow = context.getContentResolver().update(ProviderPMS.CONTENT_URI_REQIN, conn, where, selectionArgs);
        }
        return updatedRow;
    }

    /**
     * Removes rows whose _id equals the request's getId() and returns the count; null input gives
     * 0 without a provider call.
     */
    public int delete(Context context, WebPatientRequestsIn.WebPatientRequestIn patientRequestIn) {
        int rowCount = 0;
        if (context != null && patientRequestIn != null) {
            String where = "_id= ? ";
            String[] selectionArgs = {String.valueOf(patientRequestIn.getId())};
            rowCount = context.getContentResolver().delete(ProviderPMS.CONTENT_URI_REQIN, where, selectionArgs);
        }
        return rowCount;
    }


    /**
     * With no selection, this clears the whole table and returns the number of rows removed; a
     * null context gives 0.
     */
    public int delete(Context context) {
        int rowCount = 0;
        if (context != null) {
            rowCount = context.getContentResolver().delete(ProviderPMS.CONTENT_URI_REQIN, null, null);
        }
        return rowCount;
    }


    /**
     * Returns every stored request whose status equals Status, with all columns plus _id filled
     * in. The list is empty when context is null or nothing matches. For Status 1 the query binds
     * "1" and returns only rows with status 1.
     */
    public ArrayList<WebPatientRequestsIn.WebPatientRequestIn> getByReqStatus(Context context, int Status) {
        Cursor cursor = null;
        ArrayList<WebPatientRequestsIn.WebPatientRequestIn> sharePatients = new ArrayList<>();
        if (context != null) {
            String where = "status = ? ";
            String[] selectionARG = {String.valueOf(Status)};
            cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_REQIN, null, where, selectionARG, null);

            while (cursor.moveToNext()) {
                // WebPatientRequestIn is an inner class, so each instance needs an enclosing
                // WebPatientRequestsIn; a new outer object is created for every row for that
                // reason.
                WebPatientRequestsIn.WebPatientRequestIn webPAtientRequestIn = (new WebPatientRequestsIn()).new WebPatientRequestIn();
                webPAtientRequestIn.setFromUserId(cursor.getLong(cursor.getColumnIndex("user_id")));
                webPAtientRequestIn.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                webPAtientRequestIn.setPatientFName(cursor.getString(cursor.getColumnIndex("patient_fname")));
                webPAtientRequestIn.setPatientLName(cursor.getString(cursor.getColumnIndex("patient_lname")));
                webPAtientRequestIn.setRequestStatus(cursor.getInt(cursor.getColumnIndex("status")));
                webPAtientRequestIn.setRights(cursor.getInt(cursor.getColumnIndex("rights")));
                webPAtientRequestIn.setServerPatientId(cursor.getLong(cursor.getColumnIndex("server_patient_id")));
                webPAtientRequestIn.setServerPendingRequestId(cursor.getLong(cursor.getColumnIndex("pending_req_id")));
                webPAtientRequestIn.setUserFName(cursor.getString(cursor.getColumnIndex("user_fname")));
                webPAtientRequestIn.setUserLName(cursor.getString(cursor.getColumnIndex("user_lname")));
                sharePatients.add(webPAtientRequestIn);
            }


        }
        // cursor stays null when context is null, so the close is guarded.
        if (cursor != null) {
            cursor.close();
        }
        return sharePatients;
    }

    /**
     * Deletes every row for one server patient id and returns the count. serverPatientId is a
     * boxed Long, so String.valueOf uses its Object overload, and a null id is bound as the text
     * "null".
     */
    public int deleteByServerPatientId(Context context, Long serverPatientId) {
        int rowCount = 0;
        if (context != null) {
            String where = "server_patient_id= ? ";
            String[] selectionArgs = {String.valueOf(serverPatientId)};
            rowCount = context.getContentResolver().delete(ProviderPMS.CONTENT_URI_REQIN, where, selectionArgs);
        }
        return rowCount;
    }


}
