/*
 * Maps NotesNew objects to and from rows of the notes table exposed by ProviderPMS, doing every
 * read and write through the Context's ContentResolver. Writers copy entity getters into
 * ContentValues under fixed column keys, and readers copy the same keys back through setters, so
 * each key string has to match in both directions and in the provider's schema. Lookups select by
 * local _id, server id, patient id or sync flag. Updates and deletes return the affected row
 * count, which is zero when a guard skips the call. prepareData backfills an author string built
 * from the stored user preferences.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.NotesNew;
import com.melvania.sharedpreference.AppSharedUserPreferences;

import java.util.ArrayList;

public class NotesNewCntrl {
	/**
	 * Returns the URI the resolver gives the new row, or null when either argument is null and
	 * nothing is inserted. The local _id is not put here, so the provider assigns it; it can be
	 * read back from the returned URI or through getNotesByID.
	 */
	public Uri insert(Context context, NotesNew newNotesObj) {
		Uri uri = null;
		if(context!=null&&newNotesObj!=null){
			ContentValues values = new ContentValues();

			values.put("auther", newNotesObj.getAuther());
			values.put("created_time", newNotesObj.getCreatedTime());
			values.put("end_time", newNotesObj.getEndTime());
			values.put("notes_id_server", newNotesObj.getNotesIdServer());
			values.put("notes_type", newNotesObj.getNotesType());
			values.put("patient_id", newNotesObj.getPatientId());			
			values.put("sync_flag", newNotesObj.getSynFlag());
			values.put("text", newNotesObj.getText());
			values.put("patient_id_server", newNotesObj.getPatientIdServer());
			values.put("admission_refference_id", newNotesObj.getAdmissionRefferenceId());
			uri = context.getContentResolver().insert(ProviderPMS.CONTENT_URI_NOTES_NEW, values);
		}
		return uri;
	}
	/**
	 * Collects every row whose patient_id equals the given local patient id, in the provider's
	 * default order, and returns an empty list when none match. Each row is copied column by
	 * column by name, so the keys read here must stay identical to the ones written in insert and
	 * the updates.
	 */
	public ArrayList<NotesNew> getNotesByPatientID(Context context, long patientID) {
		ArrayList<NotesNew> notesList = new ArrayList<NotesNew>();
		String where = "patient_id = ? ";
		String[] selection = new String[] { String.valueOf(patientID) };
		Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_NOTES_NEW,  null, where, selection, null);		
		while (cursor.moveToNext()) {	
				NotesNew notesObject = new NotesNew();
				notesObject.setAuther(cursor.getString(cursor.getColumnIndex("auther")));
				notesObject.setCreatedTime(cursor.getLong(cursor.getColumnIndex("created_time")));
				notesObject.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
				notesObject.setID(cursor.getLong(cursor.getColumnIndex("_id")));
				notesObject.setNotesIdServer(cursor.getLong(cursor.getColumnIndex("notes_id_server")));
				notesObject.setNotesType(cursor.getInt(cursor.getColumnIndex("notes_type")));
				notesObject.setPatientId(cursor.getLong(cursor.getColumnIndex("patient_id")));
				notesObject.setSynFlag(cursor.getInt(cursor.getColumnIndex("sync_flag")));
				notesObject.setText(cursor.getString(cursor.getColumnIndex("text")));
				notesObject.setPatientIdServer(cursor.getLong(cursor.getColumnIndex("patient_id_server")));
				notesObject.setAdmissionRefferenceId(cursor.getLong(cursor.getColumnIndex("admission_refference_id")));
				notesList.add(notesObject);
			}	
			if(cursor!=null)
				cursor.close();
		return notesList;
		}
	/**
	 * The int is passed as a string bind argument and compared against sync_flag. For example,
	 * passing 0 returns a list of every row whose sync_flag is 0, or an empty list when there are
	 * none.
	 */
	public ArrayList<NotesNew> getNotesBySynFlag(Context context, int SyncFlag) {
		ArrayList<NotesNew> notesListBySyncFlag = new ArrayList<NotesNew>();
		String where = "sync_flag = ? ";
		String[] selection = new String[] { String.valueOf(SyncFlag) };
		Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_NOTES_NEW,  null, where, selection, null);
		while (cursor.moveToNext()) {
				NotesNew notesObject = new NotesNew();
				notesObject.setAuther(cursor.getString(cursor.getColumnIndex("auther")));
				notesObject.setCreatedTime(cursor.getLong(cursor.getColumnIndex("created_time")));
				notesObject.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
				notesObject.setID(cursor.getLong(cursor.getColumnIndex("_id")));
				notesObject.setNotesIdServer(cursor.getLong(cursor.getColumnIndex("notes_id_server")));
				notesObject.setNotesType(cursor.getInt(cursor.getColumnIndex("notes_type")));
				notesObject.setPatientId(cursor.getLong(cursor.getColumnIndex("patient_id")));
				notesObject.setSynFlag(cursor.getInt(cursor.getColumnIndex("sync_flag")));
				notesObject.setText(cursor.getString(cursor.getColumnIndex("text")));
				notesObject.setPatientIdServer(cursor.getLong(cursor.getColumnIndex("patient_id_server")));
				notesObject.setAdmissionRefferenceId(cursor.getLong(cursor.getColumnIndex("admission_refference_id")));
				notesListBySyncFlag.add(notesObject);
			}
		if(cursor!=null)
			cursor.close();	
		return notesListBySyncFlag;
	}
	/**
	 * Returns only the first matching row, or null when no row has this _id. A null Long is passed
	 * through String.valueOf and binds the text "null".
	 */
	public NotesNew getNotesByID(Context context, Long NotesLocalID) {	
		NotesNew notesObject = null;
		String where = "_id = ? ";
		String[] selection = new String[] { String.valueOf(NotesLocalID) };
		Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_NOTES_NEW,  null, where, selection, null);		
		if (cursor.moveToNext()) {
				 notesObject = new NotesNew();
				notesObject.setAuther(cursor.getString(cursor.getColumnIndex("auther")));
				notesObject.setCreatedTime(cursor.getLong(cursor.getColumnIndex("created_time")));
				notesObject.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
				notesObject.setID(cursor.getLong(cursor.getColumnIndex("_id")));
				notesObject.setNotesIdServer(cursor.getLong(cursor.getColumnIndex("notes_id_server")));
				notesObject.setNotesType(cursor.getInt(cursor.getColumnIndex("notes_type")));
				notesObject.setPatientId(cursor.getLong(cursor.getColumnIndex("patient_id")));
				notesObject.setSynFlag(cursor.getInt(cursor.getColumnIndex("sync_flag")));
				notesObject.setText(cursor.getString(cursor.getColumnIndex("text")));
				notesObject.setPatientIdServer(cursor.getLong(cursor.getColumnIndex("patient_id_server")));
				notesObject.setAdmissionRefferenceId(cursor.getLong(cursor.getColumnIndex("admission_refference_id")));
			}	
				if(cursor!=null)
					cursor.close();
		return notesObject;
	}	
	/**
	 * Same mapping as getNotesByID but keyed on notes_id_server. If several local rows share a
	 * server id, only the first one the provider returns is used.
	 */
	public NotesNew getNotesByServerId(Context context, Long notesServerID) {	
		NotesNew notesObject = null;
		String where = "notes_id_server = ? ";
		String[] selection = new String[] { String.valueOf(notesServerID) };
		Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_NOTES_NEW,  null, where, selection, null);		
		if (cursor.moveToNext()) {
				notesObject = new NotesNew();
				notesObject.setAuther(cursor.getString(cursor.getColumnIndex("auther")));
				notesObject.setCreatedTime(cursor.getLong(cursor.getColumnIndex("created_time")));
				notesObject.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
				notesObject.setID(cursor.getLong(cursor.getColumnIndex("_id")));
				notesObject.setNotesIdServer(cursor.getLong(cursor.getColumnIndex("notes_id_server")));
				notesObject.setNotesType(cursor.getInt(cursor.getColumnIndex("notes_type")));
				notesObject.setPatientId(cursor.getLong(cursor.getColumnIndex("patient_id")));
				notesObject.setSynFlag(cursor.getInt(cursor.getColumnIndex("sync_flag")));
				notesObject.setText(cursor.getString(cursor.getColumnIndex("text")));
				notesObject.setPatientIdServer(cursor.getLong(cursor.getColumnIndex("patient_id_server")));
				notesObject.setAdmissionRefferenceId(cursor.getLong(cursor.getColumnIndex("admission_refference_id")));
			}	
			if(cursor!=null)
				cursor.close();
		return notesObject;
	}	
	/**
	 * Overwrites all ten data columns of the row with the object's _id, so any field left unset on
	 * the object is written as whatever its getter returns. Returns 0 without calling the provider
	 * when the object is null.
	 */
	public int updateByLocalId(Context context, NotesNew notesObject) {
		int rowUpdated=0;
		if(notesObject!=null){
			String where = "_id = ? ";
			String[] selection = new String[] {String.valueOf(notesObject.getID()) };
			ContentValues values = new ContentValues();

			values.put("auther", notesObject.getAuther());
			values.put("created_time", notesObject.getCreatedTime());
			values.put("end_time", notesObject.getEndTime());
			values.put("notes_id_server", notesObject.getNotesIdServer());
			values.put("notes_type", notesObject.getNotesType());
			values.put("patient_id", notesObject.getPatientId());			
			values.put("sync_flag", notesObject.getSynFlag());
			values.put("text", notesObject.getText());
			values.put("patient_id_server", notesObject.getPatientIdServer());
			values.put("admission_refference_id", notesObject.getAdmissionRefferenceId());
			rowUpdated = context.getContentResolver().update(ProviderPMS.CONTENT_URI_NOTES_NEW, values, where, selection);
		}
		return rowUpdated;
	}
	/**
	 * Matches on notes_id_server instead of _id, so every local row carrying that server id is
	 * updated. end_time is not put here, so matched rows keep their stored end time.
	 */
	public int updateByServerId(Context context, NotesNew notesObject) {
		int rowUpdated=0;
		if(notesObject!=null){
			String where = "notes_id_server = ? ";
			String[] selection = new String[] {String.valueOf(notesObject.getNotesIdServer()) };
			ContentValues values = new ContentValues();

			values.put("auther", notesObject.getAuther());
			values.put("created_time", notesObject.getCreatedTime());		
			values.put("notes_id_server", notesObject.getNotesIdServer());
			values.put("notes_type", notesObject.getNotesType());
			values.put("patient_id", notesObject.getPatientId());			
			values.put("sync_flag", notesObject.getSynFlag());
			values.put("text", notesObject.getText());
			values.put("patient_id_server", notesObject.getPatientIdServer());
			values.put("admission_refference_id", notesObject.getAdmissionRefferenceId());
			rowUpdated = context.getContentResolver().update(ProviderPMS.CONTENT_URI_NOTES_NEW, values, where, selection);
		}
		return rowUpdated;
	}
	/**
	 * Deletes by the object's local _id only and ignores its other fields. A null object returns 0
	 * without a call.
	 */
	public int deleteByLocalID(Context context, NotesNew notesObject) {
		int rowDeleted=0;
		if(notesObject!=null){
		String where = "_id = ? ";
		String[] selection = new String[] { String.valueOf(notesObject.getID()) };
		rowDeleted=context.getContentResolver().delete(ProviderPMS.CONTENT_URI_NOTES_NEW, where, selection);
		}
		return rowDeleted;
	}
	public int deleteByPatientId(Context context, long patientID) {
		int rowDeleted=0;
		// The guard lets -1 and any non-negative id through. For example, -5 returns 0 without
		// reaching the provider, while -1 runs the delete for rows whose patient_id is -1.
		if(patientID>=-1L){
		String where = "patient_id = ? ";
		String[] selection = new String[] { String.valueOf(patientID) };
		rowDeleted=context.getContentResolver().delete(ProviderPMS.CONTENT_URI_NOTES_NEW, where, selection);
		}
		return rowDeleted;
	}
	/**
	 * Passing a null selection and null arguments removes every row from the notes table. A null
	 * context returns 0.
	 */
	public int deleteAllNotes(Context context) {
		int rowDeleted=0;
		if(context!=null){
		rowDeleted=context.getContentResolver().delete(ProviderPMS.CONTENT_URI_NOTES_NEW, null, null);
		}
		return rowDeleted;
	}
	/**
	 * Returns true when the query yields no cursor or a cursor with zero rows, and false
	 * otherwise. The cursor is closed on both branches before returning. The whole table is
	 * queried with all columns just to read the count.
	 */
	public boolean isNotesIsEmpty(Context context) {
		boolean flag=false;
		Cursor cursor=context.getContentResolver().query(ProviderPMS.CONTENT_URI_NOTES_NEW, null, null, null, null);
		if(cursor!=null&&cursor.getCount()>0){
			flag=false;
			if(cursor!=null)
			cursor.close();
		}else {
			flag=true;
			if(cursor!=null)
			cursor.close();
		}
		return flag;
	}
	// Fills the current user's name and position into notes that have an empty author
	public int prepareData(Context context) {
		Log.d("prepare_data", "notes prepare_data called");int affectedRow=0;
		// SQL equality matches only authors stored as the empty string. Rows whose author is NULL
		// do not satisfy "= ?" and are left untouched.
		String where="auther = ?  ";
		String[] selection=new String[]{""};
		ContentValues values=new ContentValues();
		AppSharedUserPreferences prefs=new AppSharedUserPreferences(context);
		// Built as the first name, a space, the last name, then the position in parentheses
		// followed by a trailing space. For example, first "A", last "B" and position "C" give "A
		// B (C) ".
		String newUserFullName=prefs.getFirstName()+" "+prefs.getLastName()+" ("+prefs.getPosition()+") ";		
		values.put("auther", newUserFullName);
		// Returns the number of rows changed. A second call finds no empty authors left and
		// returns 0, unless new ones were inserted in between.
		affectedRow =context.getContentResolver().update(ProviderPMS.CONTENT_URI_NOTES_NEW, values, where, selection);
		Log.d("prepare_data", "notes prepare_data row updaed="+affectedRow);
		return affectedRow;
	}

}
