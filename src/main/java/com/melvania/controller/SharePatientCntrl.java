/*
 * Maps SharePatient objects to and from rows of the patient-share table that the ProviderPMS
 * content provider exposes, always going through the context's ContentResolver. Insert and update
 * copy fields into ContentValues under fixed column names, while update and delete find a row by
 * its local _id. The two queries filter by server patient id or by status and rebuild each object
 * column by column. No state is kept between calls, and every method returns null, zero or an
 * empty list when its context is null.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.SharePatient;

import java.util.ArrayList;

public class SharePatientCntrl {
	private static final String TAG = SharePatientCntrl.class.getSimpleName();
	/**
	 * Insertion
	 */
	public Uri insert(Context context, SharePatient sharePatient) {
		// Returns the URI the provider gives for the new row, or null when context or sharePatient
		// is null; all four columns, rights included, are written.
		Uri uri = null;
		if (context != null && sharePatient != null) {
			ContentValues conn = new ContentValues();
			conn.put("patient_Server_id",
					sharePatient.getPatientServerID());
			conn.put("user_id", sharePatient.getUserID());
			conn.put("status", sharePatient.getStatus());
			conn.put("rights", sharePatient.getRights());
			uri = context.getContentResolver().insert(
					ProviderPMS.CONTENT_URI_PATIENTSHARE, conn);
		}
		return uri;
	}

	/**
	 * Updating
	 */
	public int update(Context context, SharePatient sharePatient) {
		// The row is found by the object's local _id, not by its server patient id. Rights is not
		// put into the values, so an update leaves the stored rights as they were. Returns the
		// provider's count of changed rows, and 0 on null input.
		int updatedRow = 0;
		if (context != null && sharePatient != null) {
			String where = "_id= ? ";
			String[] selectionArgs = { String.valueOf(sharePatient.getId()) };
			ContentValues conn = new ContentValues();
			conn.put("patient_Server_id",
					sharePatient.getPatientServerID());
			conn.put("user_id", sharePatient.getUserID());
			conn.put("status", sharePatient.getStatus());
			updatedRow = context.getContentResolver().update(
					ProviderPMS.CONTENT_URI_PATIENTSHARE, conn, where,
					selectionArgs);
		}
		return updatedRow;
	}

	/**
	 * Delete share patient on id
	 */
	public int delete(Context context, SharePatient sharepatient) {
		// Removes the row whose _id equals the object's id; no other field of the object is used
		// to choose the row.
		int rowCount = 0;
		if (context != null && sharepatient != null) {
			String where = "_id= ? ";
			String[] selectionArgs = { String.valueOf(sharepatient.getId()) };
			rowCount = context.getContentResolver().delete(
					ProviderPMS.CONTENT_URI_PATIENTSHARE, where, selectionArgs);
		}
		return rowCount;
	}

	/**
	 * 
	 * get PatientByServePatientID
	 */
	public ArrayList<SharePatient> getSharedUserByServePatientID(
			Context context, long patietnServerId) {
		ArrayList<SharePatient> sharePatients = new ArrayList<SharePatient>();
		Cursor cursor = null;
		// Ids below 1 skip the query and give an empty list; for example, an id of 0 returns an
		// empty list without touching the provider.
		if (context != null && patietnServerId >= 1) {
			String where = "patient_Server_id = ? ";
			String[] selectionARG = { String.valueOf(patietnServerId) };
			cursor = context.getContentResolver().query(
					ProviderPMS.CONTENT_URI_PATIENTSHARE, null, where,
					selectionARG, null);
			// Builds one SharePatient per matching row in provider order; the rights column is not
			// read, so returned objects carry no rights from the row.
			while (cursor.moveToNext()) {
				SharePatient sharePatient = new SharePatient();
				sharePatient
						.setId(cursor.getLong(cursor
								.getColumnIndex("_id")));
				sharePatient.setPatientServerID(cursor.getLong(cursor
						.getColumnIndex("patient_Server_id")));
				sharePatient.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
				sharePatient.setUserID(cursor.getLong(cursor
						.getColumnIndex("user_id")));
				sharePatients.add(sharePatient);
			}
		}
		// When the query was skipped, the cursor is still null and there is nothing to close.
		if (cursor != null) {
			cursor.close();
		}
		return sharePatients;
	}

	/**
	 * get Patients based on status
	 */
	public ArrayList<SharePatient> getPatientByStatues(Context context,
			int Status) {
		ArrayList<SharePatient> sharePatients = new ArrayList<SharePatient>();
		Cursor cursor = null;
		// There is no range check on Status, so any int, negative ones included, is passed as the
		// only selection argument.
		if (context != null) {
			String where = "status = ? ";
			String[] selectionARG = { String.valueOf(Status) };
			cursor = context.getContentResolver().query(
					ProviderPMS.CONTENT_URI_PATIENTSHARE, null, where,
					selectionARG, null);
			while (cursor.moveToNext()) {
				SharePatient sharePatient = new SharePatient();
				sharePatient
						.setId(cursor.getLong(cursor
								.getColumnIndex("_id")));
				sharePatient.setPatientServerID(cursor.getLong(cursor
						.getColumnIndex("patient_Server_id")));
				sharePatient.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
				sharePatient.setUserID(cursor.getLong(cursor
						.getColumnIndex("user_id")));
				sharePatients.add(sharePatient);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return sharePatients;
	}
}
