/*
 * Stores and reads task assignments in the ProviderPMS task-assignment table through the context's
 * ContentResolver, converting TaskAssignmentPojo fields to and from fixed column names. Insert
 * writes twelve columns, and update matches on the local _id held as the device assign task id.
 * The lookups by server task id or by assign server id each return one row or null, while the
 * sync-flag query returns every match as a list. Delete clears the table with no filter. Nothing
 * is cached between calls, so a pojo read back holds only the columns its particular reader
 * copies.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.TaskAssignmentPojo;

import java.util.ArrayList;

public class TaskAssignmentCntrl {
	private final String TAG = TaskAssignmentCntrl.class.getName();

	/**
	 * Only pojo is checked here, so a non-null context is a precondition. A null pojo returns null
	 * without calling the provider. Task_id and send_to_mail are written here, although update
	 * leaves them out.
	 */
	public Uri insert(Context context, TaskAssignmentPojo pojo) {
		Uri uri = null;
		if (pojo != null) {
			ContentValues con = new ContentValues();
			con.put("assign_server_id",
					pojo.getServerAssignTaskId());
			con.put("assign_by_id", pojo.getAssignById());
			con.put("assign_by_name", pojo.getAssignByName());
			con.put("assign_to_id", pojo.getAssignToId());
			con.put("assign_to_name", pojo.getAssignToName());
			con.put("assign_time", pojo.getAssignTime());
			con.put("created_by_name", pojo.getCreatedByName());
			con.put("sync_flag", pojo.getSyncFlag());
			con.put("status", pojo.getStatus());
			con.put("task_server_id", pojo.getTaskServerId());
			con.put("task_id", pojo.getTaskId());
			con.put("send_to_mail", pojo.getSendToMail());
			uri = context.getContentResolver().insert(
					ProviderPMS.CONTENT_URI_TASK_ASSIGNMENT, con);
		}
		return uri;
	}

	/**
	 * Returns null when taskId is 0 or negative or when no row matches. The pojo built here does
	 * not set task id, send-to-mail or sync flag from the row.
	 */
	public TaskAssignmentPojo getTaskAssignmentByServerTaskId(Context context,
			long taskId) {
		TaskAssignmentPojo result = null;
		if (taskId > 0) {
			// the ordering is appended to the selection so the newest row comes first
			String where = "task_server_id = ? ORDER BY _id DESC";
			String[] selectionARG = { String.valueOf(taskId) };
			Cursor cursor = context.getContentResolver().query(
					ProviderPMS.CONTENT_URI_TASK_ASSIGNMENT, null, where,
					selectionARG, null);

			// On a fresh cursor, moveToNext lands on the first row, so this single if reads at
			// most one row: the one with the highest _id.
			if (cursor.moveToNext()) {
				result = new TaskAssignmentPojo();
				result.setDeviceAssignTaskId(cursor.getLong(cursor
						.getColumnIndex("_id")));
				result.setServerAssignTaskId(cursor.getLong(cursor
						.getColumnIndex("assign_server_id")));
				result.setAssignById(cursor.getLong(cursor
						.getColumnIndex("assign_by_id")));
				result.setAssignByName(cursor.getString(cursor
						.getColumnIndex("assign_by_name")));
				result.setAssignToId(cursor.getLong(cursor
						.getColumnIndex("assign_to_id")));
				result.setAssignToName(cursor.getString(cursor
						.getColumnIndex("assign_to_name")));
				result.setAssignTime(cursor.getLong(cursor
						.getColumnIndex("assign_time")));
				result.setCreatedByName(cursor.getString(cursor
						.getColumnIndex("created_by_name")));

				result.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
				result.setTaskServerId(cursor.getLong(cursor
						.getColumnIndex("task_server_id")));
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Same mapping as the lookup by server task id, but it filters on assign_server_id with no
	 * ordering. If several rows share that id, only the first one the provider returns is used,
	 * and null comes back for ids of 0 or below or when nothing matches.
	 */
	public TaskAssignmentPojo getTaskAssignmentByServerId(Context context,
			long taskAssignmentId) {
		TaskAssignmentPojo result = null;
		if (taskAssignmentId > 0) {
			String where = "assign_server_id = ? ";
			String[] selectionARG = { String.valueOf(taskAssignmentId) };
			Cursor cursor = context.getContentResolver().query(
					ProviderPMS.CONTENT_URI_TASK_ASSIGNMENT, null, where,
					selectionARG, null);

			if (cursor.moveToNext()) {
				result = new TaskAssignmentPojo();
				result.setDeviceAssignTaskId(cursor.getLong(cursor
						.getColumnIndex("_id")));
				result.setServerAssignTaskId(cursor.getLong(cursor
						.getColumnIndex("assign_server_id")));
				result.setAssignById(cursor.getLong(cursor
						.getColumnIndex("assign_by_id")));
				result.setAssignByName(cursor.getString(cursor
						.getColumnIndex("assign_by_name")));
				result.setAssignToId(cursor.getLong(cursor
						.getColumnIndex("assign_to_id")));
				result.setAssignToName(cursor.getString(cursor
						.getColumnIndex("assign_to_name")));
				result.setAssignTime(cursor.getLong(cursor
						.getColumnIndex("assign_time")));
				result.setCreatedByName(cursor.getString(cursor
						.getColumnIndex("created_by_name")));

				result.setStatus(cursor.getInt(cursor
						.getColumnIndex("status")));
				result.setTaskServerId(cursor.getLong(cursor
						.getColumnIndex("task_server_id")));
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Neither context nor syncFlag is guarded, and the list is empty when nothing matches. For
	 * example, a syncFlag of 0 collects every row stored with sync_flag 0, one pojo per row in
	 * provider order.
	 */
	public ArrayList<TaskAssignmentPojo> getTaskAssignmentsBySync(
			Context context, int syncFlag) {
		ArrayList<TaskAssignmentPojo> resultList = new ArrayList<TaskAssignmentPojo>();
		String where = "sync_flag = ? ";
		String[] selectionARG = { String.valueOf(syncFlag) };
		Cursor cursor = context.getContentResolver().query(
				ProviderPMS.CONTENT_URI_TASK_ASSIGNMENT, null, where,
				selectionARG, null);

		while (cursor.moveToNext()) {
			TaskAssignmentPojo result = new TaskAssignmentPojo();
			result.setDeviceAssignTaskId(cursor.getLong(cursor
					.getColumnIndex("_id")));
			result.setServerAssignTaskId(cursor.getLong(cursor
					.getColumnIndex("assign_server_id")));
			result.setAssignById(cursor.getLong(cursor
					.getColumnIndex("assign_by_id")));
			result.setAssignByName(cursor.getString(cursor
					.getColumnIndex("assign_by_name")));
			result.setAssignToId(cursor.getLong(cursor
					.getColumnIndex("assign_to_id")));
			result.setAssignToName(cursor.getString(cursor
					.getColumnIndex("assign_to_name")));
			result.setAssignTime(cursor.getLong(cursor
					.getColumnIndex("assign_time")));
			result.setCreatedByName(cursor.getString(cursor
					.getColumnIndex("created_by_name")));
			result.setStatus(cursor.getInt(cursor
					.getColumnIndex("status")));
			result.setTaskServerId(cursor.getLong(cursor
					.getColumnIndex("task_server_id")));
			// Unlike the two single-row lookups, this one also fills task id, send-to-mail and the
			// sync flag.
			result.setTaskId(cursor.getLong(cursor
					.getColumnIndex("task_id")));
			result.setSendToMail(cursor.getString(cursor
					.getColumnIndex("send_to_mail")));
			result.setSyncFlag(cursor.getInt(cursor
					.getColumnIndex("sync_flag")));
			resultList.add(result);
		}
		// The cursor is closed only after the loop has copied every row, because the pojos hold
		// copied values and not the cursor itself.
		if (cursor != null) {
			cursor.close();
		}
		return resultList;

	}

	/**
	 * Updating
	 */
	public int update(Context context, TaskAssignmentPojo pojo) {
		int updatedRow = 0;
		// Matches on the device assign task id, that is, the local _id. Task_id and send_to_mail
		// are not written, so an update never changes them even if the pojo holds new values.
		// Returns the provider's count of changed rows, and 0 when pojo is null.
		if (pojo != null) {
			String where = "_id= ? ";
			String[] selectionArgs = { String.valueOf(pojo
					.getDeviceAssignTaskId()) };
			ContentValues con = new ContentValues();
			con.put("assign_server_id",
					pojo.getServerAssignTaskId());
			con.put("assign_by_id", pojo.getAssignById());
			con.put("assign_by_name", pojo.getAssignByName());
			con.put("assign_to_id", pojo.getAssignToId());
			con.put("assign_to_name", pojo.getAssignToName());
			con.put("assign_time", pojo.getAssignTime());
			con.put("created_by_name", pojo.getCreatedByName());
			con.put("sync_flag", pojo.getSyncFlag());
			con.put("status", pojo.getStatus());
			con.put("task_server_id", pojo.getTaskServerId());
			updatedRow = context.getContentResolver()
					.update(ProviderPMS.CONTENT_URI_TASK_ASSIGNMENT, con,
							where, selectionArgs);
		}
		return updatedRow;
	}

	/**
	 * 
	 * delete All
	 */
	public int delete(Context context) {
		int deletedRow = 0;
		if (context != null) {
			// Passing a null selection and null arguments sends an unfiltered delete, so every
			// task-assignment row goes at once; the return is the provider's deleted-row count,
			// and 0 when context is null.
			deletedRow = context.getContentResolver().delete(
					ProviderPMS.CONTENT_URI_TASK_ASSIGNMENT, null, null);
		}
		return deletedRow;

	}

}
