package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.Comment;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;

import java.util.ArrayList;

/** 
 * AlertCommentCntrl :  Cntrl class that is used by UI classes to perform data 
 * 					 related operations from Comments on Alerts Table
 **/
public class AlertCommentCntrl 
{

	/**
	 * Method 		: Insert
	 * Purpose 		: used to insert a comment entity into comment_alert table 
	 * 				  by using content provider insert method.
	 * @param 		:allowed values (context,Comment); nothing is inserted if either is null
	 * @return      : return uri of the inserted comment, or null
	 	**/
	public Uri insert(Context context, Comment comment)
	{
		Uri mUri      		= null;
		ContentValues	mContentValues = null;
		// Both arguments must be non-null; otherwise the provider is never called and null is
		// returned.
		if ((context != null ) && (comment != null)) 
		{
			mContentValues = new ContentValues();
			mContentValues.put("comment_text", comment.getCommentText());
			mContentValues.put("server_comment_id", comment.getServerCommentId());
			mContentValues.put("commented_on_id_server", comment.getCommentedOnId());
			mContentValues.put("commented_on_id_local", comment.getCommentedOnIdLocal());
			mContentValues.put("commented_by_id", comment.getCommentedById());
			mContentValues.put("commented_by_name", comment.getCommentedByName());
			Log.d("created_date_time",comment.getCreatedDateTime()+" from alert comment cntrl insert");
			mContentValues.put("created_date_time", comment.getCreatedDateTime());
			mContentValues.put("sync_flag", comment.getSyncFlag());
			
			// Local _id is not set here; the autoincrement key in comments_alert assigns it.
			mUri = context.getContentResolver().insert(ProviderPMS.CONTENT_URI_COMMENT_ALERT, mContentValues);
		}
		
	    return mUri;
	}
	
		
	
	/**
	 * Method 		: getCommentsByAlertId
	 * Purpose 		: used to get list of comments on alerts for the alert id 
	 * 				  specified as argument
	 * @param 		:allowed values (context,alert id) and can not be null
	 * @return      : return list of all Alert-comments of given alert Id
	 	**/
	public ArrayList<Comment> getCommentsByAlertId(Context context, long alertId)
	{
		ArrayList<Comment> commentListOnAlert   = new ArrayList<Comment>();
		Comment comment  						= null;			
	
		// Ids below 1 return an empty list without querying; autoincrement local ids start at 1.
		if (alertId >= 1) 
		{
			String selection 					= "commented_on_id_local = ? ";
			String[] selectionARG   			= { String.valueOf(alertId) };
			// Matches on the local alert id (commented_on_id_local), not the server id. No sort
			// order is passed, so row order is whatever the provider returns.
			Cursor cursor 						= context.getContentResolver().query(ProviderPMS.CONTENT_URI_COMMENT_ALERT, null, selection, selectionARG, null);
			
			while (cursor.moveToNext()) 
			{
				comment = new Comment();
				comment.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				comment.setCommentText(cursor.getString(cursor.getColumnIndex("comment_text")));
				comment.setCommentedById(cursor.getLong(cursor.getColumnIndex("commented_by_id")));
				comment.setCommentedByName(cursor.getString(cursor.getColumnIndex("commented_by_name")));
				comment.setCommentedOnId(cursor.getLong(cursor.getColumnIndex("commented_on_id_server")));
				comment.setCommentedOnIdLocal(cursor.getLong(cursor.getColumnIndex("commented_on_id_local")));
				comment.setCreatedDateTime(cursor.getLong(cursor.getColumnIndex("created_date_time")));
				comment.setServerCommentId(cursor.getLong(cursor.getColumnIndex("server_comment_id")));
				comment.setSyncFlag(cursor.getInt(cursor.getColumnIndex("sync_flag")));
				// comments_alert keeps no read status: shown as read, so CommentsAdapter writes no
				// task comment's row for them
				comment.setReadStatus(1);
				commentListOnAlert.add(comment);							
			}
			
			if (cursor != null) 
			{
				cursor.close();	
			}	
		}
		
		return commentListOnAlert;
	}

/**
 * Method 		:getCommentsBySyncId
 * Purpose 		:used to get list of comments on alerts which have equal sync id
 * 				 specified as argument
 * @param 		:allowed values (Context, syncFlag) and can not be null
 * @return    	: return list of all Alert-comments of given sync flag specified as argument
 **/
public ArrayList<Comment> getCommentsBySyncId(Context context, int syncFlag)
{
	ArrayList<Comment> commentListOnAlert   = new ArrayList<Comment>();
	Comment comment  						= null;			
	String selection 						= "sync_flag = ? ";
	String[] selectionARG   				= { String.valueOf(syncFlag) };
	// Any syncFlag value is queried as given; a value no row carries returns an empty list.
	Cursor cursor 	  						= context.getContentResolver().query(ProviderPMS.CONTENT_URI_COMMENT_ALERT, null, selection, selectionARG, null);
			
	while (cursor.moveToNext()) 
	{
		comment = new Comment();
		comment.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		comment.setCommentText(cursor.getString(cursor.getColumnIndex("comment_text")));
		comment.setCommentedById(cursor.getLong(cursor.getColumnIndex("commented_by_id")));
		comment.setCommentedByName(cursor.getString(cursor.getColumnIndex("commented_by_name")));
		comment.setCommentedOnId(cursor.getLong(cursor.getColumnIndex("commented_on_id_server")));
		comment.setCommentedOnIdLocal(cursor.getLong(cursor.getColumnIndex("commented_on_id_local")));
		comment.setCreatedDateTime(cursor.getLong(cursor.getColumnIndex("created_date_time")));
		comment.setServerCommentId(cursor.getLong(cursor.getColumnIndex("server_comment_id")));
		comment.setSyncFlag(cursor.getInt(cursor.getColumnIndex("sync_flag")));
		commentListOnAlert.add(comment);							
	}
			
	if (cursor != null) 
	{
		cursor.close();	
	}	

	return commentListOnAlert;
}

	
	/**
	 * Method 		: update
	 * Purpose 		: used to update a comment in comment_alert table
	 * @param 		: allowed values (context,comment) and can not be null
	 * @return      : return number of affected rows in table
	 	**/
	public int update(Context context, Comment comment)
	{
		ContentValues	mContentValues = null;
		int mRowUpdated=0;
		
		if (comment != null) 
		{
			// Matches on the local _id. Only text, server ids and sync flag change; the local
			// alert link, author and created time stay as stored.
			String strWhere  = "_id= ? ";
			String[] selectionArgs = {String.valueOf(comment.getId())};
			mContentValues   = new ContentValues();
		
			mContentValues.put("comment_text", comment.getCommentText());
			mContentValues.put("server_comment_id", comment.getServerCommentId());
			mContentValues.put("commented_on_id_server", comment.getCommentedOnId());
			mContentValues.put("sync_flag", comment.getSyncFlag());
			
			mRowUpdated = context.getContentResolver().update(ProviderPMS.CONTENT_URI_COMMENT_ALERT, mContentValues,strWhere, selectionArgs);
		}
		return mRowUpdated;
	}

	/**
	 * Method 		: updateByServerId
	 * Purpose 		: used to update a comment in comment_alert table using its
	 * 				  server id
	 * @param 		:allowed values (context, commentobject) and can not be null
	 * @return      : return number of affected rows in table
	 	**/
	public int updateByServerId(Context context, Comment comment)
	{
		ContentValues	mContentValues = null;
		int mRowUpdated=0;
		
		if (comment != null) 
		{
			// Matches on server_comment_id, so every row sharing that server id is updated.
			// created_date_time is not changed.
			String strWhere  = "server_comment_id= ? ";
			String[] selectionArgs = {String.valueOf(comment.getServerCommentId())};
			mContentValues   = new ContentValues();
		
			mContentValues.put("comment_text", comment.getCommentText());
			mContentValues.put("server_comment_id", comment.getServerCommentId());
			mContentValues.put("commented_on_id_server", comment.getCommentedOnId());
			mContentValues.put("commented_on_id_local", comment.getCommentedOnIdLocal());
			mContentValues.put("commented_by_id", comment.getCommentedById());
			mContentValues.put("commented_by_name", comment.getCommentedByName());
			mContentValues.put("sync_flag", comment.getSyncFlag());
			
			mRowUpdated = context.getContentResolver().update(ProviderPMS.CONTENT_URI_COMMENT_ALERT, mContentValues,strWhere, selectionArgs);
		}
		Log.d("comment","row upadated:"+mRowUpdated);
		return mRowUpdated;
	}

	/** 
	 * Method 		: getCommentByServerId
	 * Purpose 		: get the alert-comment from table having given server-id of
	 * 				 the comment.
	 * @param 		:allowed values (context,serverId) and can not be null
	 * @return      : return object of type comment.
	 **/
	public Comment getCommentByServerId(Context context,long serverId) 
	{
	
		Comment comment  = null;			
		// Server ids below 1 return null without querying.
		if (serverId >= 1) 
		{
		
			String selection 	= "server_comment_id = ? ";
			String[] selectionARG   = { String.valueOf(serverId) };
			Cursor cursor 	   = context.getContentResolver().query(ProviderPMS.CONTENT_URI_COMMENT_ALERT, null, selection, selectionARG, null);
			
			// Only the first matching row is read; further rows with the same server id are
			// ignored.
			if (cursor.moveToNext()) 
			{
				comment = new Comment();
				comment.setId(cursor.getLong(cursor.getColumnIndex("_id")));
				comment.setCommentText(cursor.getString(cursor.getColumnIndex("comment_text")));
				comment.setCommentedById(cursor.getLong(cursor.getColumnIndex("commented_by_id")));
				comment.setCommentedByName(cursor.getString(cursor.getColumnIndex("commented_by_name")));
				comment.setCommentedOnId(cursor.getLong(cursor.getColumnIndex("commented_on_id_server")));
				comment.setCommentedOnIdLocal(cursor.getLong(cursor.getColumnIndex("commented_on_id_local")));
				comment.setCreatedDateTime(cursor.getLong(cursor.getColumnIndex("created_date_time")));
				comment.setServerCommentId(cursor.getLong(cursor.getColumnIndex("server_comment_id")));
				comment.setSyncFlag(cursor.getInt(cursor.getColumnIndex("sync_flag")));
			}
			
			if (cursor != null) 
			{
				cursor.close();	
			}	
		}
		return comment;
	}

	/**
	 * Method 		: prepareData
	 * Purpose 		: used to check the alert-comment records in database having
	 * 				  commentedByuid =0  or commentedByuid=null and update them
	 * 				  by their name and user id.
	 * @param 		:allowed values (context)
	 * @return      : return number of affected rows by the query.
	 	**/
	public int prepareData(Context context)
	{
		ContentValues cv = null;
		int mRowUpdated = 0 ;
		// Matches rows whose author id is 0 or NULL; ISNULL is SQLite's postfix null test and
		// takes no argument. For example, rows with commented_by_id 0, NULL and 7 give two
		// matches.
		String selection  = "commented_by_id= ? OR "
																		+"commented_by_id"+" ISNULL ";
		// This binds the 0 in the first condition; the ISNULL part has no placeholder.
		String[] selectionArgs = { String.valueOf(0)};
		AppSharedUserPreferences appShrdPref  = new AppSharedUserPreferences(context);
		
		cv = new ContentValues();
		// The matched rows get the current user's id from shared preferences and the name from
		// Helper.getUserName. The update is sent to the provider even when no row matches, and it
		// returns 0 then.
		cv.put("commented_by_id", appShrdPref.getUserId());
		cv.put("commented_by_name", Helper.getUserName(context));
		mRowUpdated = context.getContentResolver().update(ProviderPMS.CONTENT_URI_COMMENT_ALERT, cv, selection, selectionArgs);
		Log.d("prepare_data", ProviderPMS.CONTENT_URI_COMMENT_ALERT+" upadated:"+mRowUpdated);
		
		return mRowUpdated;
	}

	/**
	 * Null where arguments delete every row in comments_alert. Returns the number of rows removed,
	 * or 0 for a null context.
	 */
	public int delete(Context context) 
	{
		int  mRowDeleted = 0;
		if (context == null) 
		{
			return mRowDeleted;
		}
		mRowDeleted = context.getContentResolver().delete(ProviderPMS.CONTENT_URI_COMMENT_ALERT, null, null);
		return mRowDeleted;
		
	}
	
}
