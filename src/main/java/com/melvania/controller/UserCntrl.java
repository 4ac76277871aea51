package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.User;

import java.util.ArrayList;

/**
 * Maps User objects to and from the user table behind ProviderPMS.CONTENT_URI_USER; each write or
 * read is one ContentResolver call.
 */
public class UserCntrl {

	private static final String TAG = UserCntrl.class.getSimpleName();

	/**
	 * Insert into the user table an entry for user.
	 * @param context Context The application context of your package.
	 * @param user Specification of user.
	 * @return The content URI of the inserted row.
	 */
	public Uri insert(Context context, User user) {
		// Stays null when context or user is null; nothing is written in that case.
		Uri uri = null;
		if(context != null && user != null) {
			ContentValues conn = new ContentValues();
			conn.put("email", user.getEmail());
			conn.put("first_name", user.getFirstName());
			conn.put("last_name", user.getLastNAme());
			// user_id is stored as an ordinary column; the row key is the local _id that the
			// insert returns in the URI.
			conn.put("user_id", user.getUserId());
			uri = context.getContentResolver().insert(ProviderPMS.CONTENT_URI_USER,
					conn);
		}
		return uri;
	}

	/**
	 * Update the user table entry for user.
	 * @param context Context The application context of your package.
	 * @param user Specification of user.
	 * @return The number of rows affected.
	 */
	public int update(Context context, User user) {
		int updatedRow = 0;
		if (context != null && user != null) {
			// Rows are matched by the local _id, not by user_id, so the user must carry the id of
			// an existing row for anything to change.
			String where = "_id= ? ";
			String[] selectionArgs = { String.valueOf(user.getId()) };
			ContentValues conn = new ContentValues();
			conn.put("email", user.getEmail());
			conn.put("first_name", user.getFirstName());
			conn.put("last_name", user.getLastNAme());
			conn.put("user_id", user.getUserId());
			updatedRow = context.getContentResolver().update(
					ProviderPMS.CONTENT_URI_USER, conn, where, selectionArgs);
		}
		return updatedRow;
	}

	/**
	 * Delete user by its local id
	 * @param context
	 * @param user user to be deleted
	 * @return The number of rows deleted.
	 */
	public int delete(Context context, User user) {
		int rowCount = 0;
		if (context != null && user != null) {
			// Deletes by local _id only; a null context or user returns 0 without touching the
			// table.
			String where = "_id= ? ";
			String[] selectionArgs = { String.valueOf(user.getId()) };
			rowCount = context.getContentResolver().delete(
					ProviderPMS.CONTENT_URI_USER, where, selectionArgs);

		}
		return rowCount;
	}

	/**
	 * Query user by server user id
	 * @param context
	 * @param userId Id of user
	 * @return The first matching user, or null.
	 */
	public User getUser(Context context, long userId)
	{
		Cursor cursor=null;
		User sharePatient=null;
		// Ids below 1 are rejected without a query, so 0 or a negative id always gives null.
		if(context!=null && userId >= 1) {
			String where = "user_id = ? ";
			String[] selectionARG = {String.valueOf(userId)};
	
			cursor = context.getContentResolver().query(
					ProviderPMS.CONTENT_URI_USER, null, where, selectionARG, null);
			// take the first matching record
			if (cursor.moveToNext()) {
				sharePatient=new User();
				sharePatient.setUserId(cursor.getLong(cursor
						.getColumnIndex("user_id")));
				sharePatient.setId(cursor.getLong(cursor
						.getColumnIndex("_id")));
				
				sharePatient.setFirstName(cursor.getString(cursor
						.getColumnIndex("first_name")));
				sharePatient.setLastNAme(cursor.getString(cursor
						.getColumnIndex("last_name")));
				sharePatient.setEmail(cursor.getString(cursor
						.getColumnIndex("email")));
				
			}
		}
		// The close sits outside the branch so every path that opened a cursor releases it.
		if (cursor != null)
			cursor.close();
		return  sharePatient;
	}
	
	/**
	 * Query all user
	 * @param context
	 * @return The list of all users.
	 */
	public ArrayList<User> getUser(Context context) {
		// Always returns a list, never null; it is empty when context is null or the table has no
		// rows.
		ArrayList<User> userList = new ArrayList<>();
		Cursor cursor = null;
		if (context != null) {

			cursor = context.getContentResolver().query(
					ProviderPMS.CONTENT_URI_USER, null, null, null, null);
			while (cursor.moveToNext()) {
				User sharePatient = new User();
				sharePatient.setId(cursor.getLong(cursor
						.getColumnIndex("_id")));

				sharePatient.setFirstName(cursor.getString(cursor
						.getColumnIndex("first_name")));
				sharePatient.setLastNAme(cursor.getString(cursor
						.getColumnIndex("last_name")));
				sharePatient.setEmail(cursor.getString(cursor
						.getColumnIndex("email")));
				// Like the single-user lookup, this reader also fills user_id from the row.
				sharePatient.setUserId(cursor
						.getLong(cursor
								.getColumnIndex("user_id")));
				userList.add(sharePatient);
			}
		}
		if (cursor != null)
			cursor.close();
		return userList;
	}
	
}
