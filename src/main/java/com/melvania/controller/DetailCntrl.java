/*
 * Reads and writes detail (history) rows through the content resolver, always addressing
 * ProviderPMS.CONTENT_URI_HISTORY. Writes turn a Detail into a ContentValues keyed by column name,
 * and reads copy each cursor row back into a new Detail by looking columns up by name. The query
 * methods differ only in their selection and in which columns they copy back. The class holds no
 * state, so the methods can be called in any order. A column added to the table has to be added
 * separately to insert, both updates and each reader that should see it.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.Detail;

import java.util.ArrayList;

/*
 * This class should handle database tuple for detail (history) table.
 */
public class DetailCntrl {

	/**
	 * Returns the new row's Uri from the provider, or null without touching the provider when
	 * context or detail is null. All eleven columns are written, including created_by_name, which
	 * updateByLocalID does not write.
	 */
	public Uri insert(Context context, Detail detail) {
		Uri uri = null;
		ContentValues value;
		if (context != null && detail != null) {
			value = new ContentValues();
			value.put("patient_id", detail.getPatientID());
			value.put("server_detail_id", detail.getServerDetailId());
			value.put("status", detail.getStatuse());
			value.put("sync_flag", detail.getSyncFlag());
			value.put("text", detail.getText());
			value.put("category_id", detail.getCategoryId());
			value.put("server_patient_id", detail.getServerPatientId());
			value.put("created_date_time", detail.getCreatedDateTime());
			value.put("reason_of_del", detail.getReasonOfDel());
			value.put("del_flag", detail.getDelFlag());
			value.put("created_by_name", detail.getCreatedBy());
			// The local _id is not put into the values, so the provider assigns it and the
			// returned Uri is the only way to learn it here.
			uri = context.getContentResolver().insert(
					ProviderPMS.CONTENT_URI_HISTORY, value);

		}
		return uri;
	}

	/* Get all details from database. */
	public ArrayList<Detail> getHistory(Context context) {
		// An empty table gives an empty list, never null.
		ArrayList<Detail> detailList = new ArrayList<Detail>();
		// Null selection and arguments mean no filter, so soft-deleted rows (del_flag 1) are
		// returned too. del_flag and reason_of_del are not read in this method, so callers cannot
		// tell those rows apart from live ones.
		Cursor cursor = context.getContentResolver().query(
				ProviderPMS.CONTENT_URI_HISTORY, null, null, null, null);
		// A fresh cursor sits before the first row, so moveToNext visits every row starting with
		// the first.
		while (cursor.moveToNext()) {
			Detail detail = new Detail();

			detail.setId(cursor.getLong(cursor
					.getColumnIndex("_id")));
			detail.setCategoryId(cursor.getInt(cursor
					.getColumnIndex(("category_id"))));
			detail.setPatientID(cursor.getLong(cursor
					.getColumnIndex(("patient_id"))));
			detail.setServerDetailId(cursor.getLong(cursor
					.getColumnIndex(("server_detail_id"))));
			detail.setServerPatientId(cursor.getLong(cursor
					.getColumnIndex(("server_patient_id"))));
			detail.setStatuse(cursor.getInt(cursor
					.getColumnIndex(("status"))));
			detail.setSyncFlag(cursor.getInt(cursor
					.getColumnIndex(("sync_flag"))));
			detail.setText(cursor.getString(cursor
					.getColumnIndex(("text"))));
			detail.setCreatedDateTime(cursor.getLong(cursor
					.getColumnIndex(("created_date_time"))));
			detail.setCreatedBy(cursor.getString(cursor
					.getColumnIndex(("created_by_name"))));

			detailList.add(detail);

		}
		// Closing after mapping releases the cursor; the Detail objects keep copies of the values,
		// so the list stays usable.
		if (cursor != null)
			cursor.close();

		return detailList;
	}

	/**
	 * Returns every row for the local patient id, soft-deleted rows included. Unlike the category
	 * readers, this one also copies del_flag and reason_of_del, so callers can tell deleted
	 * entries apart.
	 */
	public ArrayList<Detail> getHistoryByPatientID(Context context,
			long patientId) {
		ArrayList<Detail> detailList = new ArrayList<Detail>();
		String selection = "patient_id = ? ";
		// Selection arguments are bound as strings; for example patientId 42 becomes "42" and
		// replaces the ? placeholder.
		String[] selectionArgs = { String.valueOf(patientId) };
		Cursor cursor = context.getContentResolver().query(
				ProviderPMS.CONTENT_URI_HISTORY, null, selection,
				selectionArgs, null);
		while (cursor.moveToNext()) {
			Detail detail = new Detail();

			detail.setId(cursor.getLong(cursor
					.getColumnIndex("_id")));
			detail.setCategoryId(cursor.getInt(cursor
					.getColumnIndex(("category_id"))));
			detail.setPatientID(cursor.getLong(cursor
					.getColumnIndex(("patient_id"))));
			detail.setServerDetailId(cursor.getLong(cursor
					.getColumnIndex(("server_detail_id"))));
			detail.setServerPatientId(cursor.getLong(cursor
					.getColumnIndex(("server_patient_id"))));
			detail.setStatuse(cursor.getInt(cursor
					.getColumnIndex(("status"))));
			detail.setSyncFlag(cursor.getInt(cursor
					.getColumnIndex(("sync_flag"))));
			detail.setText(cursor.getString(cursor
					.getColumnIndex(("text"))));
			detail.setCreatedDateTime(cursor.getLong(cursor
					.getColumnIndex(("created_date_time"))));
			detail.setDelFlag(cursor.getInt(cursor
					.getColumnIndex(("del_flag"))));
			detail.setReasonOfDel(cursor.getString(cursor
					.getColumnIndex(("reason_of_del"))));
			detail.setCreatedBy(cursor.getString(cursor
					.getColumnIndex(("created_by_name"))));
			detailList.add(detail);
		}
		if (cursor != null)
			cursor.close();

		return detailList;
	}

	/**
	 * Returns the rows for one category and patient, leaving out soft-deleted rows. Under SQL
	 * rules a row whose del_flag is NULL also fails del_flag != 1, so it is excluded as well.
	 */
	public ArrayList<Detail> getHistoryByCategory(Context context,
			int CategoryType, long patientId) {
		ArrayList<Detail> detailList = new ArrayList<Detail>();
		String selection = "category_id = ?  and "
				+ "patient_id = ? AND del_flag"
				+ " != 1";
		// The argument order must match the placeholders in the selection: category first, then
		// patient.
		String[] selectionArgs = { String.valueOf(CategoryType),
				String.valueOf(patientId) };
		Cursor cursor = context.getContentResolver().query(
				ProviderPMS.CONTENT_URI_HISTORY, null, selection,
				selectionArgs, null);
		while (cursor.moveToNext()) {
			Detail detail = new Detail();

			detail.setId(cursor.getLong(cursor
					.getColumnIndex("_id")));
			detail.setCategoryId(cursor.getInt(cursor
					.getColumnIndex(("category_id"))));
			detail.setPatientID(cursor.getLong(cursor
					.getColumnIndex(("patient_id"))));
			detail.setServerDetailId(cursor.getLong(cursor
					.getColumnIndex(("server_detail_id"))));
			detail.setServerPatientId(cursor.getLong(cursor
					.getColumnIndex(("server_patient_id"))));
			detail.setStatuse(cursor.getInt(cursor
					.getColumnIndex(("status"))));
			detail.setSyncFlag(cursor.getInt(cursor
					.getColumnIndex(("sync_flag"))));
			detail.setText(cursor.getString(cursor
					.getColumnIndex(("text"))));
			detail.setCreatedDateTime(cursor.getLong(cursor
					.getColumnIndex(("created_date_time"))));
			detail.setCreatedBy(cursor.getString(cursor
					.getColumnIndex(("created_by_name"))));

			detailList.add(detail);
		}
		if (cursor != null)
			cursor.close();

		return detailList;
	}

	/**
	 * Same filter as getHistoryByCategory plus an exact status match. The three arguments bind in
	 * the order category, patient, status.
	 */
	public ArrayList<Detail> getHistoryByCategoryPatientStaus(Context context,
			int CategoryType, long patientId, int Status) {
		ArrayList<Detail> detailList = new ArrayList<Detail>();
		String selection = "category_id = ?  and "
				+ "patient_id = ?  and  status"
				+ " = ? AND del_flag != 1";
		String[] selectionArgs = { String.valueOf(CategoryType),
				String.valueOf(patientId), String.valueOf(Status) };
		Cursor cursor = context.getContentResolver().query(
				ProviderPMS.CONTENT_URI_HISTORY, null, selection,
				selectionArgs, null);
		while (cursor.moveToNext()) {
			Detail detail = new Detail();

			detail.setId(cursor.getLong(cursor
					.getColumnIndex("_id")));
			detail.setCategoryId(cursor.getInt(cursor
					.getColumnIndex(("category_id"))));
			detail.setPatientID(cursor.getLong(cursor
					.getColumnIndex(("patient_id"))));
			detail.setServerDetailId(cursor.getLong(cursor
					.getColumnIndex(("server_detail_id"))));
			detail.setServerPatientId(cursor.getLong(cursor
					.getColumnIndex(("server_patient_id"))));
			detail.setStatuse(cursor.getInt(cursor
					.getColumnIndex(("status"))));
			detail.setSyncFlag(cursor.getInt(cursor
					.getColumnIndex(("sync_flag"))));
			detail.setText(cursor.getString(cursor
					.getColumnIndex(("text"))));
			detail.setCreatedDateTime(cursor.getLong(cursor
					.getColumnIndex(("created_date_time"))));
			detail.setCreatedBy(cursor.getString(cursor
					.getColumnIndex(("created_by_name"))));
			detailList.add(detail);
		}
		if (cursor != null)
			cursor.close();

		return detailList;
	}

	/**
	 * Returns null when no row has this server id. When several rows share it, only the first one
	 * the provider returns is mapped.
	 */
	public Detail getHistoryByServerDetailId(Context context, long ServerdetailID) {
		Detail detail = null;
		String selection = "server_detail_id = ? ";
		String[] selectionArgs = { String.valueOf(ServerdetailID) };
		Cursor cursor = context.getContentResolver().query(
				ProviderPMS.CONTENT_URI_HISTORY, null, selection,
				selectionArgs, null);
		// An if here rather than a while, so at most one row is copied.
		if (cursor.moveToNext()) {
			detail = new Detail();

			detail.setId(cursor.getLong(cursor
					.getColumnIndex("_id")));
			detail.setCategoryId(cursor.getInt(cursor
					.getColumnIndex(("category_id"))));
			detail.setPatientID(cursor.getLong(cursor
					.getColumnIndex(("patient_id"))));
			detail.setServerDetailId(cursor.getLong(cursor
					.getColumnIndex(("server_detail_id"))));
			detail.setServerPatientId(cursor.getLong(cursor
					.getColumnIndex(("server_patient_id"))));
			detail.setStatuse(cursor.getInt(cursor
					.getColumnIndex(("status"))));
			detail.setSyncFlag(cursor.getInt(cursor
					.getColumnIndex(("sync_flag"))));
			detail.setText(cursor.getString(cursor
					.getColumnIndex(("text"))));
			detail.setCreatedDateTime(cursor.getLong(cursor
					.getColumnIndex(("created_date_time"))));
			detail.setDelFlag(cursor.getInt(cursor
					.getColumnIndex(("del_flag"))));
			detail.setReasonOfDel(cursor.getString(cursor
					.getColumnIndex(("reason_of_del"))));
			detail.setCreatedBy(cursor.getString(cursor
					.getColumnIndex(("created_by_name"))));
		}
		if (cursor != null) {
			cursor.close();
		}
		return detail;
	}

	/**
	 * Filters on sync_flag alone, across all patients and including soft-deleted rows. All columns
	 * are copied, so a caller can send complete records, deletion state included.
	 */
	public ArrayList<Detail> getHistoryBySynFlag(Context context, int SyncFlag) {
		ArrayList<Detail> detailList = new ArrayList<Detail>();
		String selection = "sync_flag = ? ";
		String[] selectionArgs = { String.valueOf(SyncFlag) };
		Cursor cursor = context.getContentResolver().query(
				ProviderPMS.CONTENT_URI_HISTORY, null, selection,
				selectionArgs, null);
		while (cursor.moveToNext()) {
			Detail detail = new Detail();

			detail.setId(cursor.getLong(cursor
					.getColumnIndex("_id")));
			detail.setCategoryId(cursor.getInt(cursor
					.getColumnIndex(("category_id"))));
			detail.setPatientID(cursor.getLong(cursor
					.getColumnIndex(("patient_id"))));
			detail.setServerDetailId(cursor.getLong(cursor
					.getColumnIndex(("server_detail_id"))));
			detail.setServerPatientId(cursor.getLong(cursor
					.getColumnIndex(("server_patient_id"))));
			detail.setStatuse(cursor.getInt(cursor
					.getColumnIndex(("status"))));
			detail.setSyncFlag(cursor.getInt(cursor
					.getColumnIndex(("sync_flag"))));
			detail.setText(cursor.getString(cursor
					.getColumnIndex(("text"))));
			detail.setCreatedDateTime(cursor.getLong(cursor
					.getColumnIndex(("created_date_time"))));
			detail.setDelFlag(cursor.getInt(cursor
					.getColumnIndex(("del_flag"))));
			detail.setReasonOfDel(cursor.getString(cursor
					.getColumnIndex(("reason_of_del"))));
			detail.setCreatedBy(cursor.getString(cursor
					.getColumnIndex(("created_by_name"))));
			detailList.add(detail);
		}
		if (cursor != null)
			cursor.close();

		return detailList;
	}

	/**
	 * _id is the local key, so the list holds at most one entry when the provider treats _id as
	 * unique, and is empty when the id is absent. del_flag and reason_of_del are not copied.
	 */
	public ArrayList<Detail> getHistoryByID(Context context, long Id) {
		ArrayList<Detail> detailList = new ArrayList<Detail>();
		String selection = "_id = ? ";
		String[] selectionArgs = { String.valueOf(Id) };
		Cursor cursor = context.getContentResolver().query(
				ProviderPMS.CONTENT_URI_HISTORY, null, selection,
				selectionArgs, null);
		while (cursor.moveToNext()) {
			Detail detail = new Detail();

			detail.setId(cursor.getLong(cursor
					.getColumnIndex("_id")));
			detail.setCategoryId(cursor.getInt(cursor
					.getColumnIndex(("category_id"))));
			detail.setPatientID(cursor.getLong(cursor
					.getColumnIndex(("patient_id"))));
			detail.setServerDetailId(cursor.getLong(cursor
					.getColumnIndex(("server_detail_id"))));
			detail.setServerPatientId(cursor.getLong(cursor
					.getColumnIndex(("server_patient_id"))));
			detail.setStatuse(cursor.getInt(cursor
					.getColumnIndex(("status"))));
			detail.setSyncFlag(cursor.getInt(cursor
					.getColumnIndex(("sync_flag"))));
			detail.setText(cursor.getString(cursor
					.getColumnIndex(("text"))));
			detail.setCreatedDateTime(cursor.getLong(cursor
					.getColumnIndex(("created_date_time"))));
			detail.setCreatedBy(cursor.getString(cursor
					.getColumnIndex(("created_by_name"))));

			detailList.add(detail);
		}
		if (cursor != null)
			cursor.close();

		return detailList;
	}

	/* Update detail by local ID (_id). */
	public int updateByLocalID(Context context, Detail detail) {
		int rowCount = 0;
		if (detail != null) {
			String where = "_id = ? ";
			String[] selection = { String.valueOf(detail.getId()) };
			// created_by_name is not in these values, so an update through this method leaves the
			// stored creator name as it was.
			ContentValues value = new ContentValues();
			value.put("patient_id", detail.getPatientID());
			value.put("server_detail_id", detail.getServerDetailId());
			value.put("status", detail.getStatuse());
			value.put("sync_flag", detail.getSyncFlag());
			value.put("text", detail.getText());
			value.put("category_id", detail.getCategoryId());
			value.put("server_patient_id", detail.getServerPatientId());
			value.put("created_date_time", detail.getCreatedDateTime());
			value.put("reason_of_del", detail.getReasonOfDel());
			value.put("del_flag", detail.getDelFlag());
			rowCount = context.getContentResolver().update(
					ProviderPMS.CONTENT_URI_HISTORY, value, where, selection);

		}
		return rowCount;
	}

	/* Update detail by server ID. */
	public int updateByServerID(Context context, Detail detail) {
		int rowCount = 0;
		if (detail != null) {
			String where = "server_detail_id = ? ";
			String[] selection = { String.valueOf(detail.getServerDetailId()) };
			ContentValues value = new ContentValues();
			value.put("patient_id", detail.getPatientID());
			// The match value is written back unchanged, so the row keeps the server id it was
			// found by.
			value.put("server_detail_id", detail.getServerDetailId());
			value.put("status", detail.getStatuse());
			value.put("sync_flag", detail.getSyncFlag());
			value.put("text", detail.getText());
			value.put("category_id", detail.getCategoryId());
			value.put("server_patient_id", detail.getServerPatientId());
			value.put("created_date_time", detail.getCreatedDateTime());
			value.put("reason_of_del", detail.getReasonOfDel());
			value.put("del_flag", detail.getDelFlag());
			value.put("created_by_name", detail.getCreatedBy());
			rowCount = context.getContentResolver().update(
					ProviderPMS.CONTENT_URI_HISTORY, value, where, selection);

		}
		return rowCount;
	}

	/* Delete detail by local ID (_id). */
	public int delete(Context context, Detail detail) {
		int rowCount = 0;
		if (detail != null) {
			String where = "_id = ? ";
			String[] selection = { String.valueOf(detail.getId()) };
			rowCount = context.getContentResolver().delete(
					ProviderPMS.CONTENT_URI_HISTORY, where, selection);

		}
		return rowCount;
	}

	/**
	 * Removes every row with this local patient id and returns how many went.
	 */
	public int delete(Context context, long patientID) {
		int rowCount = 0;
		// Ids from -1 upward pass. For example, -2 returns 0 without calling the provider, while
		// -1 runs a delete against patient_id = "-1".
		if (patientID >= -1) {
			String where = "patient_id = ? ";
			String[] selection = { String.valueOf(patientID) };
			rowCount = context.getContentResolver().delete(
					ProviderPMS.CONTENT_URI_HISTORY, where, selection);

		}
		return rowCount;
	}

	/* Delete all details. */
	public int delete(Context context) {
		int rowCount = 0;
		if (context != null) {
			// A null where clause matches every row, so the whole history table is cleared in one
			// call.
			rowCount = context.getContentResolver().delete(
					ProviderPMS.CONTENT_URI_HISTORY, null, null);
		}
		return rowCount;
	}
}
