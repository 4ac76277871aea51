/*
 * Reads and writes task comment rows through the content provider's comment URI, translating
 * between Comment objects and the provider's column names. Inserts write nine columns, while the
 * update methods pick rows either by local _ID or by server_comment_id and each write a different
 * subset of columns. The lookups filter by local task id, sync flag or server comment id, build
 * one Comment per row column by column, and close the cursor before returning. prepareData stamps
 * the current user's id and name onto authorless comments, and delete empties the table. The class
 * has no fields, so calls share no state and can come in any order.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.Comment;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;

import java.util.ArrayList;

public class TaskCommentCntrl {

	/**
	 * Returns null without touching the resolver when either argument is null; otherwise returns
	 * the URI the resolver reports for the new row. The comment's own getId() is never written, so
	 * the local _ID of the stored row is only known from that returned URI.
	 */
	public Uri insert(Context context, Comment comment) {
		Uri result_uri = null;
		if (context != null && comment != null) {
			ContentValues value = new ContentValues();
			value.put("comment_text",
					comment.getCommentText());
			value.put("server_comment_id",
					comment.getServerCommentId());
			value.put("commented_on_id_server",
					comment.getCommentedOnId());
			value.put("commented_on_id_local",
					comment.getCommentedOnIdLocal());
			value.put("commented_by_id",
					comment.getCommentedById());
			value.put("commented_by_name",
					comment.getCommentedByName());
			value.put("created_date_time",
					comment.getCreatedDateTime());
			value.put("sync_flag",
					comment.getSyncFlag());
			value.put("read_status",
					comment.getReadStatus());

			result_uri = context.getContentResolver().insert(
					ProviderPMS.CONTENT_URI_COMMENT_TASK, value);
		}
		return result_uri;
	}

	/**
	 * An id below 1, such as 0 or -1, skips the query and yields an empty list, never null.
	 */
	public ArrayList<Comment> getCommentsByTaskId(Context context,
			long commentedOnIdLocal) {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		if (commentedOnIdLocal >= 1) {

			// The id goes in as a bound argument, so the query matches every comment whose local
			// task id equals it. sortOrder is null, so rows arrive in whatever order the provider
			// gives.
			String selection = "commented_on_id_local"
					+ " = ? ";
			String[] selectionARG = { String.valueOf(commentedOnIdLocal) };
			Cursor cursor = context.getContentResolver().query(
					ProviderPMS.CONTENT_URI_COMMENT_TASK, null, selection,
					selectionARG, null);
			// Each row becomes a fresh Comment with all ten columns copied, _ID included as the
			// local id, so callers can pass the objects straight to update or
			// updateCommentReadStatus.
			while (cursor.moveToNext()) {
				Comment comment = new Comment();
				comment.setId(cursor.getLong(cursor
						.getColumnIndex(BaseColumns._ID)));
				comment.setCommentText(cursor.getString(cursor
						.getColumnIndex("comment_text")));
				comment.setCommentedById(cursor.getLong(cursor
						.getColumnIndex("commented_by_id")));
				comment.setCommentedByName(cursor.getString(cursor
						.getColumnIndex("commented_by_name")));
				comment.setCommentedOnId(cursor.getLong(cursor
						.getColumnIndex("commented_on_id_server")));
				comment.setCommentedOnIdLocal(cursor.getLong(cursor
						.getColumnIndex("commented_on_id_local")));
				comment.setCreatedDateTime(cursor.getLong(cursor
						.getColumnIndex("created_date_time")));
				comment.setServerCommentId(cursor.getLong(cursor
						.getColumnIndex("server_comment_id")));
				comment.setSyncFlag(cursor.getInt(cursor
						.getColumnIndex("sync_flag")));
				comment.setReadStatus(cursor.getInt(cursor
						.getColumnIndex("read_status")));
				comments.add(comment);

			}
			if (cursor != null)
				cursor.close();
		}
		return comments;
	}

	/**
	 * Returns the single newest comment for the local task id, or null when the id is below 1 or
	 * no row matches.
	 */
	public Comment getRecentComment(Context context, long commentedOnIdLocal) {
		Comment comment = null;
		if (commentedOnIdLocal >= 1) {

			// the ordering is appended to the selection; orderBy stays null
			String selection = "commented_on_id_local"
					+ " = ? ORDER BY "
					+ "created_date_time" + " DESC ";
			String[] selectionARG = { String.valueOf(commentedOnIdLocal) };
			String orderBy = null;
			Cursor cursor = context.getContentResolver().query(
					ProviderPMS.CONTENT_URI_COMMENT_TASK, null, selection,
					selectionARG, orderBy);
			// Only the first row is read before break. With created_date_time values 100, 300 and
			// 200, the DESC ordering puts 300 first, so that comment is returned.
			while (cursor.moveToNext()) {

				comment = new Comment();
				comment.setId(cursor.getLong(cursor
						.getColumnIndex(BaseColumns._ID)));
				comment.setCommentText(cursor.getString(cursor
						.getColumnIndex("comment_text")));
				comment.setCommentedById(cursor.getLong(cursor
						.getColumnIndex("commented_by_id")));
				comment.setCommentedByName(cursor.getString(cursor
						.getColumnIndex("commented_by_name")));
				comment.setCommentedOnId(cursor.getLong(cursor
						.getColumnIndex("commented_on_id_server")));
				comment.setCommentedOnIdLocal(cursor.getLong(cursor
						.getColumnIndex("commented_on_id_local")));
				comment.setCreatedDateTime(cursor.getLong(cursor
						.getColumnIndex("created_date_time")));
				comment.setServerCommentId(cursor.getLong(cursor
						.getColumnIndex("server_comment_id")));
				comment.setSyncFlag(cursor.getInt(cursor
						.getColumnIndex("sync_flag")));
				comment.setReadStatus(cursor.getInt(cursor
						.getColumnIndex("read_status")));
				break;
			}
			if (cursor != null)
				cursor.close();
		}
		return comment;
	}

	/**
	 * The sync flag is not range-checked, so any int including 0 is queried. Rows come back
	 * unordered, one Comment per row with every column filled.
	 */
	public ArrayList<Comment> getCommentsBySyncId(Context context, int syncId) {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		String selection = "sync_flag" + " = ? ";
		String[] selectionARG = { String.valueOf(syncId) };
		Cursor cursor = context.getContentResolver().query(
				ProviderPMS.CONTENT_URI_COMMENT_TASK, null, selection,
				selectionARG, null);
		while (cursor.moveToNext()) {
			Comment comment = new Comment();
			comment.setId(cursor.getLong(cursor
					.getColumnIndex(BaseColumns._ID)));
			comment.setCommentText(cursor.getString(cursor
					.getColumnIndex("comment_text")));
			comment.setCommentedById(cursor.getLong(cursor
					.getColumnIndex("commented_by_id")));
			comment.setCommentedByName(cursor.getString(cursor
					.getColumnIndex("commented_by_name")));
			comment.setCommentedOnId(cursor.getLong(cursor
					.getColumnIndex("commented_on_id_server")));
			comment.setCommentedOnIdLocal(cursor.getLong(cursor
					.getColumnIndex("commented_on_id_local")));
			comment.setCreatedDateTime(cursor.getLong(cursor
					.getColumnIndex("created_date_time")));
			comment.setServerCommentId(cursor.getLong(cursor
					.getColumnIndex("server_comment_id")));
			comment.setSyncFlag(cursor.getInt(cursor
					.getColumnIndex("sync_flag")));
			comment.setReadStatus(cursor.getInt(cursor
					.getColumnIndex("read_status")));
			comments.add(comment);
		}
		if (cursor != null)
			cursor.close();
		return comments;
	}

	/**
	 * Matches the row by local _ID and rewrites only text, server comment id, server task id and
	 * sync flag. Author, local task id, timestamp and read status keep their stored values.
	 * Returns 0 and skips the resolver when comment is null.
	 */
	public int update(Context context, Comment comment) {
		int row = 0;
		if (comment != null) {
			String selection = BaseColumns._ID + "= ? ";
			String[] selection_Args = { String.valueOf(comment.getId()) };
			ContentValues value = new ContentValues();
			value.put("comment_text",
					comment.getCommentText());
			value.put("server_comment_id",
					comment.getServerCommentId());
			value.put("commented_on_id_server",
					comment.getCommentedOnId());
			value.put("sync_flag",
					comment.getSyncFlag());

			row = context.getContentResolver().update(
					ProviderPMS.CONTENT_URI_COMMENT_TASK, value, selection,
					selection_Args);
		}
		// The count is logged even when comment was null, in which case it is 0.
		Log.d("comment", "row upadated by local Id:" + row);
		return row;
	}

	/**
	 * Touches only read_status and sync_flag on the row with the comment's local _ID, so the text
	 * and ids stay as stored.
	 */
	public int updateCommentReadStatus(Context context, Comment comment) {
		int row = 0;
		if (comment != null) {
			String selection = BaseColumns._ID + "= ? ";
			String[] selection_Args = { String.valueOf(comment.getId()) };
			ContentValues value = new ContentValues();
			value.put("read_status",
					comment.getReadStatus());
			value.put("sync_flag",
					comment.getSyncFlag());

			row = context.getContentResolver().update(
					ProviderPMS.CONTENT_URI_COMMENT_TASK, value, selection,
					selection_Args);
		}
		Log.d("comment", "row updateCommentReadStatus:" + row);
		return row;
	}

	/**
	 * Matches on server_comment_id rather than the local _ID, so it reaches the stored copy of a
	 * server comment without knowing its local id. It writes seven columns but leaves
	 * created_date_time and read_status alone. If several rows share that server id, all of them
	 * are updated and the returned count says how many.
	 */
	public int updateByServerId(Context context, Comment comment) {
		int row = 0;
		if (comment != null) {
			String selection = "server_comment_id" + "= ? ";
			String[] selection_Args = { String.valueOf(comment
					.getServerCommentId()) };
			ContentValues value = new ContentValues();
			value.put("comment_text",
					comment.getCommentText());
			value.put("server_comment_id",
					comment.getServerCommentId());
			value.put("commented_on_id_server",
					comment.getCommentedOnId());
			value.put("commented_on_id_local",
					comment.getCommentedOnIdLocal());
			value.put("commented_by_id",
					comment.getCommentedById());
			value.put("commented_by_name",
					comment.getCommentedByName());
			value.put("sync_flag",
					comment.getSyncFlag());

			row = context.getContentResolver().update(
					ProviderPMS.CONTENT_URI_COMMENT_TASK, value, selection,
					selection_Args);
		}
		Log.d("comment", "row updateByServerId:" + row);
		return row;
	}

	/**
	 * Despite the parameter's name, the filter is on server_comment_id. The method returns null
	 * for values below 1 or when nothing matches, and only the first row when several match.
	 */
	public Comment getCommentByServerId(Context context,
			long commentedOnIdServer) {
		Comment comment = null;
		if (commentedOnIdServer >= 1) {

			String selection = "server_comment_id" + " = ? ";
			String[] selectionARG = { String.valueOf(commentedOnIdServer) };
			Cursor cursor = context.getContentResolver().query(
					ProviderPMS.CONTENT_URI_COMMENT_TASK, null, selection,
					selectionARG, null);
			while (cursor.moveToNext()) {
				comment = new Comment();
				comment.setId(cursor.getLong(cursor
						.getColumnIndex(BaseColumns._ID)));
				comment.setCommentText(cursor.getString(cursor
						.getColumnIndex("comment_text")));
				comment.setCommentedById(cursor.getLong(cursor
						.getColumnIndex("commented_by_id")));
				comment.setCommentedByName(cursor.getString(cursor
						.getColumnIndex("commented_by_name")));
				comment.setCommentedOnId(cursor.getLong(cursor
						.getColumnIndex("commented_on_id_server")));
				comment.setCommentedOnIdLocal(cursor.getLong(cursor
						.getColumnIndex("commented_on_id_local")));
				comment.setCreatedDateTime(cursor.getLong(cursor
						.getColumnIndex("created_date_time")));
				comment.setServerCommentId(cursor.getLong(cursor
						.getColumnIndex("server_comment_id")));
				comment.setSyncFlag(cursor.getInt(cursor
						.getColumnIndex("sync_flag")));
				comment.setReadStatus(cursor.getInt(cursor
						.getColumnIndex("read_status")));
				break;
			}
			if (cursor != null)
				cursor.close();
		}
		return comment;
	}

	/**
	 * Applies the same sync_flag equality filter as getCommentsBySyncId, with the argument built
	 * inline, and returns an empty list when no row matches.
	 */
	public ArrayList<Comment> getCommentsByStatus(Context context,
			int syncFlag) {
		ArrayList<Comment> comments = new ArrayList<Comment>();
		Cursor cursor = context.getContentResolver().query(
				ProviderPMS.CONTENT_URI_COMMENT_TASK, null, "sync_flag" + " = ? ",
				new String[] { String.valueOf(syncFlag) }, null);
		while (cursor.moveToNext()) {
			Comment comment = new Comment();
			comment.setId(cursor.getLong(cursor
					.getColumnIndex(BaseColumns._ID)));
			comment.setCommentText(cursor.getString(cursor
					.getColumnIndex("comment_text")));
			comment.setCommentedById(cursor.getLong(cursor
					.getColumnIndex("commented_by_id")));
			comment.setCommentedByName(cursor.getString(cursor
					.getColumnIndex("commented_by_name")));
			comment.setCommentedOnId(cursor.getLong(cursor
					.getColumnIndex("commented_on_id_server")));
			comment.setCommentedOnIdLocal(cursor.getLong(cursor
					.getColumnIndex("commented_on_id_local")));
			comment.setCreatedDateTime(cursor.getLong(cursor
					.getColumnIndex("created_date_time")));
			comment.setServerCommentId(cursor.getLong(cursor
					.getColumnIndex("server_comment_id")));
			comment.setSyncFlag(cursor.getInt(cursor
					.getColumnIndex("sync_flag")));
			comment.setReadStatus(cursor.getInt(cursor
					.getColumnIndex("read_status")));
			comments.add(comment);
		}
		if (cursor != null)
			cursor.close();
		return comments;
	}

	/**
	 * Fills in the current user for comments that have no author.
	 */
	public int prepareData(Context context) {

		// Returns the number of rows the resolver reports as changed; 0 means every comment
		// already had an author.
		int row = 0;

		// Selects rows whose author id is 0 or NULL. With authors 0, NULL and 42, the first two
		// are rewritten and the row with 42 is left alone.
		String selection = "commented_by_id"
				+ "= ? OR " + "commented_by_id"
				+ " ISNULL ";
		String[] selection_Args = { String.valueOf(0) };

		// The user id is read from shared preferences on every call, so the update uses whoever is
		// signed in at that moment.
		AppSharedUserPreferences prefs = new AppSharedUserPreferences(context);
		ContentValues value = new ContentValues();
		value.put("commented_by_id",
				prefs.getUserId());
		value.put("commented_by_name",
				Helper.getUserName(context));

		row = context.getContentResolver().update(
				ProviderPMS.CONTENT_URI_COMMENT_TASK, value, selection,
				selection_Args);
		Log.d("prepare_data", ProviderPMS.CONTENT_URI_COMMENT_TASK
				+ " upadated:" + row);

		return row;

	}

	/**
	 * A null selection and null arguments delete every comment row. A null context returns 0
	 * without calling the resolver.
	 */
	public int delete(Context context) {
		return context == null ? 0 : context.getContentResolver().delete(
				ProviderPMS.CONTENT_URI_COMMENT_TASK, null, null);
	}

}
