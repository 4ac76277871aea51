/*
 * Maps Diagnosis objects to and from rows of the diagnosis content provider, using the same string
 * column keys in every method. Writes copy the entity's getters into ContentValues. Reads run a
 * selection query and copy each cursor row into a new Diagnosis through its setters. Rows are
 * matched by local _ID, sync flag, patient id, diagnosis_serverId or userId. No fields are kept;
 * each call takes a Context and opens and closes its own cursor.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.Diagnosis;
import com.melvania.sharedpreference.AppSharedUserPreferences;

import java.util.ArrayList;

/**
 * With no instance fields, behaviour depends only on the Context and arguments passed to each
 * call.
 */
public class DiagnosisCntrl {

	/**
	 * Returns null without calling the provider when diagnosis is null, otherwise the URI the
	 * provider returns for the new row. BaseColumns._ID is never put, so the provider assigns the
	 * local id.
	 */
	public Uri insert(Context context, Diagnosis diagnosis) {
		Uri uri = null;
		if (diagnosis != null) {
			ContentValues values = new ContentValues();
			// Every key here must match the provider's column names exactly as spelled. The read
			// methods below use the same keys, so renaming one means changing it everywhere in
			// this class.
			values.put("secodery_diagnosis",
					diagnosis.getDiagnosis());
			values.put("patient_id",
					diagnosis.getPatientId());
			values.put("sync",
					diagnosis.getSync());
			values.put("updated_time",
					diagnosis.getUpdatedTime());
			values.put("userId", diagnosis.getUserId());
			values.put(
					"server_Id", diagnosis.getServerId());

			// Both server_Id and diagnosis_serverId are stored. getDiagnosisBySecServerId and
			// updateByDignosisServerId match rows on diagnosis_serverId.
			values.put("diagnosis_serverId", diagnosis.getDiangnosisServerId());
			uri = context.getContentResolver().insert(
					ProviderPMS.CONTENT_URI_DIAGNOSIS, values);
		}
		return uri;
	}

	/**
	 * Returns the row with the given local _ID, or null when no row matches. A negative id returns
	 * null without running a query.
	 */
	public Diagnosis getDiagnosis(Context context, long id) {
		Diagnosis tempDiagnosis = null;
		if (id >= 0) {
			// The id is bound as a string argument to the "?" placeholder rather than joined into
			// the SQL text.
			String selection = BaseColumns._ID + " = ? ";
			String selectionArgs[] = new String[] { String.valueOf(id) };
			Cursor cursor = context.getContentResolver().query(
					ProviderPMS.CONTENT_URI_DIAGNOSIS, null, selection,
					selectionArgs, null);
			// A new cursor sits before its first row, so one moveToNext reads the first match. On
			// an empty result it returns false, and tempDiagnosis stays null.
			if (cursor.moveToNext()) {
				tempDiagnosis = new Diagnosis();
				tempDiagnosis.setId(cursor.getLong(cursor
						.getColumnIndex(BaseColumns._ID)));
				tempDiagnosis
						.setDiagnosis(cursor.getString(cursor
								.getColumnIndex("secodery_diagnosis")));
				tempDiagnosis
						.setPatientId(cursor.getLong(cursor
								.getColumnIndex("patient_id")));
				tempDiagnosis.setSync(cursor.getInt(cursor
						.getColumnIndex("sync")));
				tempDiagnosis
						.setUpdatedTime(cursor.getLong(cursor
								.getColumnIndex("updated_time")));
				tempDiagnosis.setUserId(cursor.getLong(cursor
						.getColumnIndex("userId")));
				tempDiagnosis.setServerId(cursor.getLong(cursor
						.getColumnIndex("server_Id")));

				tempDiagnosis.setDiangnosisServerId(cursor.getLong(cursor
						.getColumnIndex("diagnosis_serverId")));

			}

			if (cursor != null) {
				cursor.close();
			}
		}
		return tempDiagnosis;
	}
	/**
	 * Returns all rows whose sync column equals synFlag; for example, synFlag 0 selects rows
	 * stored with sync 0. There is no range check on the flag. The list is empty, not null, when
	 * nothing matches.
	 */
	public ArrayList<Diagnosis> getDiagnosisBySynId(Context context, int synFlag) {
		ArrayList<Diagnosis> diagnosisList = new ArrayList<Diagnosis>();
			String selection = "sync = ? ";
			String selectionArgs[] = new String[] { String.valueOf(synFlag) };
			Cursor cursor = context.getContentResolver().query(
					ProviderPMS.CONTENT_URI_DIAGNOSIS, null, selection,
					selectionArgs, null);
			// Each iteration adds a separate Diagnosis, so entries in the returned list share no
			// state.
			while (cursor.moveToNext()) {
				Diagnosis tempDiagnosis = new Diagnosis();
				tempDiagnosis = new Diagnosis();
				tempDiagnosis.setId(cursor.getLong(cursor
						.getColumnIndex(BaseColumns._ID)));
				tempDiagnosis
						.setDiagnosis(cursor.getString(cursor
								.getColumnIndex("secodery_diagnosis")));
				tempDiagnosis
						.setPatientId(cursor.getLong(cursor
								.getColumnIndex("patient_id")));
				tempDiagnosis.setSync(cursor.getInt(cursor
						.getColumnIndex("sync")));
				tempDiagnosis
						.setUpdatedTime(cursor.getLong(cursor
								.getColumnIndex("updated_time")));
				tempDiagnosis.setUserId(cursor.getLong(cursor
						.getColumnIndex("userId")));
				tempDiagnosis.setServerId(cursor.getLong(cursor
						.getColumnIndex("server_Id")));

				tempDiagnosis.setDiangnosisServerId(cursor.getLong(cursor
						.getColumnIndex("diagnosis_serverId")));
				diagnosisList.add(tempDiagnosis);
			}

			if (cursor != null) {
				cursor.close();
			}

		return diagnosisList;
	}

	/**
	 * A negative patientID returns an empty list without querying. Otherwise the list holds every
	 * diagnosis row stored for that patient.
	 */
	public ArrayList<Diagnosis> getDiagnosisByPatientID(Context context, long patientID) {
		ArrayList<Diagnosis> diagnosisList = new ArrayList<Diagnosis>();

		if (patientID >= 0) {
			String selection = "patient_id = ? ";
			String selectionArgs[] = new String[] { String.valueOf(patientID) };
			Cursor cursor = context.getContentResolver().query(
					ProviderPMS.CONTENT_URI_DIAGNOSIS, null, selection,
					selectionArgs, null);
			while (cursor.moveToNext()) {
				Diagnosis tempDiagnosis = new Diagnosis();
				tempDiagnosis.setId(cursor.getLong(cursor
						.getColumnIndex(BaseColumns._ID)));
				tempDiagnosis
						.setDiagnosis(cursor.getString(cursor
								.getColumnIndex("secodery_diagnosis")));
				tempDiagnosis
						.setPatientId(cursor.getLong(cursor
								.getColumnIndex("patient_id")));
				tempDiagnosis.setSync(cursor.getInt(cursor
						.getColumnIndex("sync")));
				tempDiagnosis
						.setUpdatedTime(cursor.getLong(cursor
								.getColumnIndex("updated_time")));
				tempDiagnosis.setUserId(cursor.getLong(cursor
						.getColumnIndex("userId")));
				tempDiagnosis.setServerId(cursor.getLong(cursor
						.getColumnIndex("server_Id")));

				tempDiagnosis.setDiangnosisServerId(cursor.getLong(cursor
						.getColumnIndex("diagnosis_serverId")));
				diagnosisList.add(tempDiagnosis);
			}

			if (cursor != null) {
				cursor.close();
			}
			return diagnosisList;
		} else {
			return diagnosisList;
		}
	}

	/**
	 * With null selection and null sort order, every diagnosis row is returned in the provider's
	 * default order.
	 */
	public ArrayList<Diagnosis> getDiagnosis(Context context) {
		ArrayList<Diagnosis> Nlist = new ArrayList<Diagnosis>();
		Cursor cursor = context.getContentResolver().query(
				ProviderPMS.CONTENT_URI_DIAGNOSIS, null, null, null, null);
		while (cursor.moveToNext()) {
			Diagnosis tempDiagnosis = new Diagnosis();
			tempDiagnosis = new Diagnosis();
			tempDiagnosis.setId(cursor.getLong(cursor
					.getColumnIndex(BaseColumns._ID)));
			tempDiagnosis
					.setDiagnosis(cursor.getString(cursor
							.getColumnIndex("secodery_diagnosis")));
			tempDiagnosis
					.setPatientId(cursor.getLong(cursor
							.getColumnIndex("patient_id")));
			tempDiagnosis.setSync(cursor.getInt(cursor
					.getColumnIndex("sync")));
			tempDiagnosis
					.setUpdatedTime(cursor.getLong(cursor
							.getColumnIndex("updated_time")));
			tempDiagnosis.setUserId(cursor.getLong(cursor
							.getColumnIndex("userId")));
			tempDiagnosis.setServerId(cursor.getLong(cursor.getColumnIndex("server_Id")));

			tempDiagnosis.setDiangnosisServerId(cursor.getLong(cursor.getColumnIndex("diagnosis_serverId")));
			Nlist.add(tempDiagnosis);
		}
		if (cursor != null) {
			cursor.close();
		}
		return Nlist;
	}


	/**
	 * A server id of 0 returns null without querying. Negative ids are still queried. If several
	 * rows share the id, only the first one the cursor returns is mapped.
	 */
	public Diagnosis getDiagnosisBySecServerId(Context context, long DiagnosisServerId) {
		Diagnosis tempDiagnosis = null;
		if (DiagnosisServerId != 0) {
			String selection = "diagnosis_serverId = ? ";
			String selectionArgs[] = new String[] { String.valueOf(DiagnosisServerId) };
			Cursor cursor = context.getContentResolver().query(
					ProviderPMS.CONTENT_URI_DIAGNOSIS, null, selection,
					selectionArgs, null);
			if (cursor.moveToNext()) {
				tempDiagnosis = new Diagnosis();
				tempDiagnosis.setId(cursor.getLong(cursor
						.getColumnIndex(BaseColumns._ID)));
				tempDiagnosis
						.setDiagnosis(cursor.getString(cursor
								.getColumnIndex("secodery_diagnosis")));
				tempDiagnosis
						.setPatientId(cursor.getLong(cursor
								.getColumnIndex("patient_id")));
				tempDiagnosis.setSync(cursor.getInt(cursor
						.getColumnIndex("sync")));
				tempDiagnosis
						.setUpdatedTime(cursor.getLong(cursor
								.getColumnIndex("updated_time")));
				tempDiagnosis.setUserId(cursor.getLong(cursor
						.getColumnIndex("userId")));
				tempDiagnosis.setServerId(cursor.getLong(cursor
						.getColumnIndex("server_Id")));

				tempDiagnosis.setDiangnosisServerId(cursor.getLong(cursor
						.getColumnIndex("diagnosis_serverId")));

			}

			if (cursor != null) {
				cursor.close();
			}
		}
		return tempDiagnosis;
	}

	/**
	 * Matches on diagnosis.getId() and rewrites every column except _ID. Any field left at its
	 * default in the object overwrites the stored value. Returns the number of rows changed: 0 for
	 * a null diagnosis or when no row has that id.
	 */
	public int update(Context context, Diagnosis diagnosis) {
		int rowCount = 0;
		if (diagnosis != null) {
			String where = BaseColumns._ID + " = ? ";
			String[] selection = { String.valueOf(diagnosis.getId()) };
			ContentValues values = new ContentValues();
			values.put("secodery_diagnosis",
					diagnosis.getDiagnosis());
			values.put("patient_id",
					diagnosis.getPatientId());
			values.put("sync",
					diagnosis.getSync());
			values.put("updated_time",
					diagnosis.getUpdatedTime());
			values.put("userId", diagnosis.getUserId());
			values.put("server_Id", diagnosis.getServerId());

			values.put("diagnosis_serverId", diagnosis.getDiangnosisServerId());

			rowCount = context.getContentResolver().update(
					ProviderPMS.CONTENT_URI_DIAGNOSIS, values, where, selection);
		}
		return rowCount;
	}


	/**
	 * Writes the same columns as update, but selects rows by diagnosis_serverId. The
	 * diagnosis_serverId value written back equals the one matched, so it stays the same. All rows
	 * sharing the id are overwritten, and the count can exceed 1.
	 */
	public int updateByDignosisServerId(Context context, Diagnosis diagnosis) {
		int rowCount = 0;
		if (diagnosis != null) {
			String where = "diagnosis_serverId = ? ";
			String[] selection = { String.valueOf(diagnosis.getDiangnosisServerId()) };
			ContentValues values = new ContentValues();
			values.put("secodery_diagnosis",
					diagnosis.getDiagnosis());
			values.put("patient_id",
					diagnosis.getPatientId());
			values.put("sync",
					diagnosis.getSync());
			values.put("updated_time",
					diagnosis.getUpdatedTime());
			values.put("userId", diagnosis.getUserId());
			values.put("server_Id", diagnosis.getServerId());

			values.put("diagnosis_serverId", diagnosis.getDiangnosisServerId());

			rowCount = context.getContentResolver().update(
					ProviderPMS.CONTENT_URI_DIAGNOSIS, values, where, selection);
		}
		return rowCount;
	}

	/**
	 * Deletes only the row whose _ID equals diagnosis.getId() and returns the provider's delete
	 * count. A null diagnosis gives 0.
	 */
	public int delete(Context context, Diagnosis diagnosis) {
		int deletRowCount = 0;
		if (diagnosis != null) {
			String where = BaseColumns._ID + " = ? ";
			String[] selectionArg = { String.valueOf(diagnosis.getId()) };
			deletRowCount = context.getContentResolver().delete(
					ProviderPMS.CONTENT_URI_DIAGNOSIS, where, selectionArg);
		}
		return deletRowCount;
	}

	/**
	 * Passing no where clause removes every diagnosis row. The return value is the number deleted.
	 */
	public int delete(Context context) {
		return context.getContentResolver().delete(
				ProviderPMS.CONTENT_URI_DIAGNOSIS, null, null);
	}

	/**
	 * Deletes all rows for one patient. Because the check is patientId >= -1, an id of -1 still
	 * deletes rows stored with patient_id -1. An id of -2 skips the delete and returns 0.
	 */
	public int delete(Context context,long patientId) {
		int deletRowCount = 0;
		if (patientId >= -1) {
			String where = "patient_id = ? ";
			String[] selectionArg = { String.valueOf(patientId) };
			deletRowCount = context.getContentResolver().delete(
					ProviderPMS.CONTENT_URI_DIAGNOSIS, where, selectionArg);
		}
		return deletRowCount;
	}

	/**
	 * Stamps rows that have no owner. Each row whose userId is 0 or NULL gets the user id read
	 * from AppSharedUserPreferences. Rows already holding another user id are left unchanged.
	 * Returns the number of rows changed.
	 */
	public int prepareData(Context context) {
		int rowCount = 0;
		// Only one placeholder exists, and it is bound to "0". ISNULL is SQLite's postfix test and
		// takes no argument, so NULL userIds match without a bound value.
		String where = "userId = ? OR userId ISNULL ";
		String[] selection = { "0"};
		ContentValues values = new ContentValues();
		values.put("userId", new AppSharedUserPreferences(
				context).getUserId());

		rowCount = context.getContentResolver().update(
				ProviderPMS.CONTENT_URI_DIAGNOSIS, values, where, selection);
		// Logs the updated row count under the prepare_data tag, so each call can be traced in
		// logcat.
		Log.d("prepare_data", "diagnosis prepare_data called row updated="+rowCount);
		return rowCount;
	}
}
