/*
 * Stores and reads patient admission and discharge records through the app's content provider at
 * ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, converting between PatientAdmissionDisch objects
 * and provider rows. Writes copy the entity's getters into ContentValues keyed by column name, and
 * reads rebuild an entity by looking up each column in the returned Cursor. Rows are selected by
 * local _id, server_id, patient_id_local or sync_flag. Two prepare methods fill in the admitting
 * or discharging user on rows whose user id is 0 or NULL, using values from
 * AppSharedUserPreferences.
 */
package com.melvania.controller;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.sharedpreference.AppSharedUserPreferences;

import java.util.ArrayList;

/**
 * Holds no fields, so every method works only from its arguments and the provider; the column keys
 * below are the same strings the query methods read back, so changing one spelling means changing
 * it in every method.
 */
public class PatientAdmissionDischCntrl {
	/**
	 * Returns null without touching the provider when padObject is null; otherwise it returns the
	 * provider's result URI. _id is not put, so the provider decides the new row's local id.
	 */
	public Uri insert(Context context,PatientAdmissionDisch padObject){
		Uri uri = null;
		if(padObject!=null){				
			ContentValues values = new ContentValues();
			values.put("admission_time", padObject.getAdmissionTime());											
			values.put("admited_by_uid", padObject.getAdmittedByUid());						
			values.put("admited_by_uname", padObject.getAdmittedByUName());											
			values.put("discharged_by_uid", padObject.getDischargedByUid());						
			values.put("dischared_by_uname", padObject.getDischargedByUname());						
			values.put("discharge_time", padObject.getDischargeTime());						
			values.put("patient_id_local", padObject.getPatientIdLocal());				
			values.put("patient_id_server", padObject.getPatientIdServer());
			values.put("server_id", padObject.getServerId());
			values.put("sync_flag",padObject.getSyncFlag());			
			ContentResolver resolver = context.getContentResolver();
			uri = resolver.insert(ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, values);
		}
		return uri;
	}
	
	/**
	 * Matches on the entity's local _id and overwrites every stored column, sync_flag included,
	 * returning the provider's count of updated rows (0 when padObject is null or no row has that
	 * id).
	 */
	public int updateByLocalID(Context context,PatientAdmissionDisch padObject){
		int row = 0;
		if(padObject!=null){
			String selection = "_id = ? ";
			String []selectionArg = {String.valueOf(padObject.getId())};
			ContentValues values = new ContentValues();			
			values.put("admission_time", padObject.getAdmissionTime());											
			values.put("admited_by_uid", padObject.getAdmittedByUid());						
			values.put("admited_by_uname", padObject.getAdmittedByUName());											
			values.put("discharged_by_uid", padObject.getDischargedByUid());						
			values.put("dischared_by_uname", padObject.getDischargedByUname());						
			values.put("discharge_time", padObject.getDischargeTime());						
			values.put("patient_id_local", padObject.getPatientIdLocal());				
			values.put("patient_id_server", padObject.getPatientIdServer());
			values.put("server_id", padObject.getServerId());
			values.put("sync_flag", padObject.getSyncFlag());			
			ContentResolver resolver = context.getContentResolver();
			row = resolver.update(ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, values, selection, selectionArg);
		}
	return row;		
	}
	
	/**
	 * Matches on server_id and writes the same columns as updateByLocalID except sync_flag, so the
	 * stored sync flag of the matched rows keeps its current value.
	 */
	public int updateByServerID(Context context,PatientAdmissionDisch padObject){
		int row = 0;
		if(padObject!=null){
			String selection = "server_id = ? ";
			String []selectionArg = {String.valueOf(padObject.getServerId())};
			ContentValues values = new ContentValues();			
			values.put("admission_time", padObject.getAdmissionTime());											
			values.put("admited_by_uid", padObject.getAdmittedByUid());						
			values.put("admited_by_uname", padObject.getAdmittedByUName());											
			values.put("discharged_by_uid", padObject.getDischargedByUid());						
			values.put("dischared_by_uname", padObject.getDischargedByUname());						
			values.put("discharge_time", padObject.getDischargeTime());						
			values.put("patient_id_local", padObject.getPatientIdLocal());				
			values.put("patient_id_server", padObject.getPatientIdServer());
			// server_id is written back with the value it was matched on, so this put leaves it
			// unchanged.
			values.put("server_id", padObject.getServerId());
			ContentResolver resolver = context.getContentResolver();
			row = resolver.update(ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, values, selection, selectionArg);
		}
	return row;			
	}
	
	/**
	 * Collects every row whose patient_id_local equals patientID, in the order the provider
	 * returns them; no match gives an empty list, never null.
	 */
	public ArrayList<PatientAdmissionDisch> getPatientAdmissionList(Context context,long patientID){
		ArrayList <PatientAdmissionDisch> diagnosisList = new ArrayList<PatientAdmissionDisch>();
		String selection = "patient_id_local = ? ";
		String []selectionArg = {String.valueOf(patientID)};
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, null, selection, selectionArg, null);
		while(cursor.moveToNext()){
			PatientAdmissionDisch padObject = new PatientAdmissionDisch();			
			// getColumnIndex is looked up again for each column of each row; the names must exist
			// in the provider's projection or the lookup returns -1 and the getter fails.
			padObject.setAdmissionTime(cursor.getLong(cursor.getColumnIndex("admission_time")));
			padObject.setAdmittedByUid(cursor.getLong(cursor.getColumnIndex("admited_by_uid")));
			padObject.setAdmittedByUName(cursor.getString(cursor.getColumnIndex("admited_by_uname")));
			padObject.setDischargedByUid(cursor.getLong(cursor.getColumnIndex("discharged_by_uid")));
			padObject.setDischargedByUname(cursor.getString(cursor.getColumnIndex("dischared_by_uname")));
			padObject.setDischargeTime(cursor.getLong(cursor.getColumnIndex("discharge_time")));
			padObject.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			padObject.setServerId(cursor.getLong(cursor.getColumnIndex("server_id")));
			padObject.setPatientIdLocal(cursor.getLong(cursor.getColumnIndex("patient_id_local")));
			padObject.setPatientIdServer(cursor.getLong(cursor.getColumnIndex("patient_id_server")));
			padObject.setSyncFlag(cursor.getInt(cursor.getColumnIndex("sync_flag")));
			diagnosisList.add(padObject);
		}
		if(cursor!=null)
			cursor.close();
		return diagnosisList;			
	}
	// non discharge get 
	public PatientAdmissionDisch getPatientAdmissionUndischarged(Context context,long patientID){
		// A discharge_time of 0 marks an admission with no discharge yet; only the first matching
		// row is turned into an entity, and null is returned when the patient has no such row.
		PatientAdmissionDisch padObject = null;
		String selection = "patient_id_local = ?  and discharge_time=0";
		String []selectionArg = {String.valueOf(patientID)};
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, null, selection, selectionArg, null);
		// moveToNext on a fresh cursor moves to the first row, so if a patient has two rows with
		// discharge_time 0, which one is returned depends on the provider's row order.
		if(cursor.moveToNext()){
			padObject = new PatientAdmissionDisch();			
			padObject.setAdmissionTime(cursor.getLong(cursor.getColumnIndex("admission_time")));
			padObject.setAdmittedByUid(cursor.getLong(cursor.getColumnIndex("admited_by_uid")));
			padObject.setAdmittedByUName(cursor.getString(cursor.getColumnIndex("admited_by_uname")));
			padObject.setDischargedByUid(cursor.getLong(cursor.getColumnIndex("discharged_by_uid")));
			padObject.setDischargedByUname(cursor.getString(cursor.getColumnIndex("dischared_by_uname")));
			padObject.setDischargeTime(cursor.getLong(cursor.getColumnIndex("discharge_time")));
			padObject.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			padObject.setServerId(cursor.getLong(cursor.getColumnIndex("server_id")));
			padObject.setPatientIdLocal(cursor.getLong(cursor.getColumnIndex("patient_id_local")));
			padObject.setPatientIdServer(cursor.getLong(cursor.getColumnIndex("patient_id_server")));
			padObject.setSyncFlag(cursor.getInt(cursor.getColumnIndex("sync_flag")));
		}
		if(cursor!=null)
			cursor.close();
		return padObject;			
	}
	
	/**
	 * Looks up a single row by local _id and returns null when none matches.
	 */
	public PatientAdmissionDisch getPatientAdmissionByLocalId(Context context,long admissionID){
		PatientAdmissionDisch padObject = null;
		String selection = "_id = ? ";
		String []selectionArg = {String.valueOf(admissionID)};
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, null, selection, selectionArg, null);
		if(cursor.moveToNext()){
			padObject = new PatientAdmissionDisch();			
			padObject.setAdmissionTime(cursor.getLong(cursor.getColumnIndex("admission_time")));
			padObject.setAdmittedByUid(cursor.getLong(cursor.getColumnIndex("admited_by_uid")));
			padObject.setAdmittedByUName(cursor.getString(cursor.getColumnIndex("admited_by_uname")));
			padObject.setDischargedByUid(cursor.getLong(cursor.getColumnIndex("discharged_by_uid")));
			padObject.setDischargedByUname(cursor.getString(cursor.getColumnIndex("dischared_by_uname")));
			padObject.setDischargeTime(cursor.getLong(cursor.getColumnIndex("discharge_time")));
			padObject.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			padObject.setServerId(cursor.getLong(cursor.getColumnIndex("server_id")));
			padObject.setPatientIdLocal(cursor.getLong(cursor.getColumnIndex("patient_id_local")));
			padObject.setPatientIdServer(cursor.getLong(cursor.getColumnIndex("patient_id_server")));
			padObject.setSyncFlag(cursor.getInt(cursor.getColumnIndex("sync_flag")));
		}
		if(cursor!=null)
			cursor.close();
		return padObject;			
	}
	/**
	 * Returns the first row with the given server_id, or null when none matches.
	 */
	public PatientAdmissionDisch getPatientAdmissionByServerId(Context context,long serverID){
		PatientAdmissionDisch padObject = null;
		String selection = "server_id = ? ";
		String []selectionArg = {String.valueOf(serverID)};
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, null, selection, selectionArg, null);
		if(cursor.moveToNext()){
			padObject = new PatientAdmissionDisch();			
			padObject.setAdmissionTime(cursor.getLong(cursor.getColumnIndex("admission_time")));
			padObject.setAdmittedByUid(cursor.getLong(cursor.getColumnIndex("admited_by_uid")));
			padObject.setAdmittedByUName(cursor.getString(cursor.getColumnIndex("admited_by_uname")));
			padObject.setDischargedByUid(cursor.getLong(cursor.getColumnIndex("discharged_by_uid")));
			padObject.setDischargedByUname(cursor.getString(cursor.getColumnIndex("dischared_by_uname")));
			padObject.setDischargeTime(cursor.getLong(cursor.getColumnIndex("discharge_time")));
			padObject.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			padObject.setServerId(cursor.getLong(cursor.getColumnIndex("server_id")));
			padObject.setPatientIdLocal(cursor.getLong(cursor.getColumnIndex("patient_id_local")));
			padObject.setPatientIdServer(cursor.getLong(cursor.getColumnIndex("patient_id_server")));
			padObject.setSyncFlag(cursor.getInt(cursor.getColumnIndex("sync_flag")));
		}
		if(cursor!=null)
			cursor.close();
		return padObject;			
	}
		
	/**
	 * Returns every row whose sync_flag equals SynID, letting a caller gather rows in one sync
	 * state; the value is bound as a string argument, and no match gives an empty list.
	 */
	public ArrayList<PatientAdmissionDisch> getPatientAdmissionListBySyncID(Context context,long SynID){
		ArrayList <PatientAdmissionDisch> diagnosisList = new ArrayList<PatientAdmissionDisch>();
		String selection = "sync_flag = ? ";
		String []selectionArg = {String.valueOf(SynID)};
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, null, selection, selectionArg, null);
		while(cursor.moveToNext()){
			PatientAdmissionDisch padObject = new PatientAdmissionDisch();			
			padObject.setAdmissionTime(cursor.getLong(cursor.getColumnIndex("admission_time")));
			padObject.setAdmittedByUid(cursor.getLong(cursor.getColumnIndex("admited_by_uid")));
			padObject.setAdmittedByUName(cursor.getString(cursor.getColumnIndex("admited_by_uname")));
			padObject.setDischargedByUid(cursor.getLong(cursor.getColumnIndex("discharged_by_uid")));
			padObject.setDischargedByUname(cursor.getString(cursor.getColumnIndex("dischared_by_uname")));
			padObject.setDischargeTime(cursor.getLong(cursor.getColumnIndex("discharge_time")));
			padObject.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			padObject.setServerId(cursor.getLong(cursor.getColumnIndex("server_id")));
			padObject.setPatientIdLocal(cursor.getLong(cursor.getColumnIndex("patient_id_local")));
			padObject.setPatientIdServer(cursor.getLong(cursor.getColumnIndex("patient_id_server")));
			padObject.setSyncFlag(cursor.getInt(cursor.getColumnIndex("sync_flag")));
			diagnosisList.add(padObject);
		}
		if(cursor!=null)
			cursor.close();
		return diagnosisList;			
	}
	
	/**
	 * Deletes all admissions and discharges records 
	 * @param context
	 * @return number of rows deleted
	 */
	public int delete(Context context){
		ContentResolver resolver = context.getContentResolver();
		return resolver.delete(ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, null,null);
	}
	
	public int delete(Context context,Long patientID){
		int rowDeleted = 0;
		// Negative ids skip the provider call and return 0; 0 and above delete every row with that
		// patient_id_local and return the deleted count.
		if(patientID>=0){			
		    String []selectionArg = new String[]{String.valueOf(patientID)};  
		    // The concatenation yields "patient_id_local=?", with the id bound through
		    // selectionArg.
		    String where = "patient_id_local"+"="+"?";	
			ContentResolver resolver = context.getContentResolver();
			rowDeleted = resolver.delete(ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, where ,selectionArg);
		}
		return rowDeleted;
	}
	
    /*------------------------------------------------------------------------------------
    ---------------------------    prepare void records for updates    -------------------------
    --------------------------------------------------------------------------------------*/
    public int prepareData(Context context){
    	// Targets rows whose admitting user id is either 0 or NULL; the single "0" argument binds
    	// to the one placeholder, and ISNULL covers rows where the column was never set.
    	String selection = "admited_by_uid"+" = ?"+" OR "+"admited_by_uid"+" ISNULL ";
    	String []selectionArg = {"0"};
    	// The preferences object supplies the current user's id and name parts for both columns
    	// written below.
    	AppSharedUserPreferences date = new AppSharedUserPreferences(context);
		ContentValues values = new ContentValues();
		values.put("admited_by_uid",date.getUserId());
		// The display name is built as title, first name, last name, then position in parentheses,
		// each separated by one space: title "Dr", first "A", last "B", position "Nurse" gives "Dr
		// A B (Nurse)".
		values.put("admited_by_uname",date.getTitle()+" "+date.getFirstName()+" "+date.getLastName()+" "+"("+date.getPosition()+")");		
		ContentResolver resolver = context.getContentResolver();
		int rowUpdate=0;
		// One update call stamps the same user on all matching rows and returns how many were
		// changed, 0 when every row already has a nonzero admitting id.
		rowUpdate = resolver.update(ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, values, selection, selectionArg);
		// Logs the updated-row count under the "prepare_data" tag for debugging.
		Log.d("prepare_data", ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH+"row updated="+rowUpdate);
		return rowUpdate;
	}
    public int prepareDischarge(Context context){
    	// The built string is "discharge_time != ? AND(discharged_by_uid = ? OR discharged_by_uid
    	// ISNULL )"; the parentheses keep the OR inside the AND, so only rows with a nonzero
    	// discharge_time are touched and open admissions keep an empty discharger.
    	String selection = "discharge_time"+" != ?"+" AND"+"("+"discharged_by_uid"+" = ?"+" OR "+"discharged_by_uid"+" ISNULL )";    	
    	// The two "0" values bind in order, first to discharge_time and then to discharged_by_uid.
    	String []selectionArg = {"0","0"};
    	AppSharedUserPreferences date = new AppSharedUserPreferences(context);
		ContentValues values = new ContentValues();
		values.put("discharged_by_uid",date.getUserId());
		// Uses the same "title first last (position)" format as prepareData, written to the
		// dischared_by_uname column that the query methods read.
		values.put("dischared_by_uname",date.getTitle()+" "+date.getFirstName()+" "+date.getLastName()+" "+"("+date.getPosition()+")");		
		ContentResolver resolver = context.getContentResolver();
		int rowUpdate=0;
		// Returns the number of discharged rows that received the current user as discharger.
		rowUpdate = resolver.update(ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, values, selection, selectionArg);
		Log.d("prepare_data", "dischargerow updated="+rowUpdate);
		return rowUpdate;
	}


}
