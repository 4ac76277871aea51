/*
 * Maps Dosage objects to and from rows of the dosage content URI through the ContentResolver.
 * Insert and both update methods fill a ContentValues with the same eight columns. Each read
 * method binds one value into a "column = ? " selection, walks the cursor copying every column
 * into a new Dosage, and then closes the cursor. The class keeps no state, so its methods can be
 * called in any order. prepareData also reads the signed-in user from AppSharedUserPreferences to
 * stamp rows that lack a giver. The time column is spelled "doage_time" in every read and write,
 * so any rename must change all of them together.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.Dosage;
import com.melvania.sharedpreference.AppSharedUserPreferences;

import java.util.ArrayList;

public class DosageCntrl {

	/**
	 * Inserts records into dosage table
	 * @param context
	 * @param dosage
	 * @return
	 */
	public Uri insert(Context context, Dosage dosage){
		Uri returnValue = null;
		// With a null context or dosage nothing is sent to the provider and null is returned;
		// otherwise the result is whatever row URI the provider's insert hands back.
		if (context != null && dosage != null) {
			ContentValues content = new ContentValues();
			content.put("comments", dosage.getComments());
			content.put("dosage_id_server", dosage.getDosageIdServer());
			content.put("doage_time", dosage.getDosageTime());
			content.put("given_by", dosage.getGivenBy());
			content.put("patient_id", dosage.getPatientIDLocal());
			content.put("given_by_id", dosage.getGivenById());
			content.put("prescription_id_local", dosage.getPrescriptionIDLocal());
			content.put("sync_flag", dosage.getSyncFlag());
			// No "_id" is put, so the local row id comes from the provider and is only seen again
			// through the read methods.
			returnValue = context.getContentResolver().insert(ProviderPMS.CONTENT_URI_DOSAGE, content);
		}
		return returnValue;
	}	

	
	/**
	 * Gets records from dosage table and returns a list
	 * @param context
	 * @return
	 */
	public ArrayList<Dosage> getDosage(Context context){
		ArrayList<Dosage> dosageList = new ArrayList<Dosage>();
		// A null selection with null arguments matches every row, and the null projection below
		// asks for all columns.
		String selection = null;
		String[] selectionArgs = null;
		Cursor dosageCursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_DOSAGE, null, selection, selectionArgs, null);
		// A fresh cursor sits before the first row, so moveToNext visits each row once; an empty
		// table leaves the loop unrun and returns an empty list.
		while (dosageCursor.moveToNext()) {
			Dosage dosage = new Dosage();
			dosage.setComments(dosageCursor.getString(dosageCursor.getColumnIndex("comments")));
			dosage.setDosageIdServer(dosageCursor.getLong(dosageCursor.getColumnIndex("dosage_id_server")));
			dosage.setDosageTime(dosageCursor.getLong(dosageCursor.getColumnIndex("doage_time")));
			// The local "_id" is copied back so that updateByLocalID can later target this exact
			// row.
			dosage.setId(dosageCursor.getLong(dosageCursor.getColumnIndex("_id")));
			dosage.setGivenBy(dosageCursor.getString(dosageCursor.getColumnIndex("given_by")));
			dosage.setGivenById(dosageCursor.getLong(dosageCursor.getColumnIndex("given_by_id")));
			dosage.setPatientIDLocal(dosageCursor.getLong(dosageCursor.getColumnIndex("patient_id")));
			dosage.setPrescriptionIDLocal(dosageCursor.getLong(dosageCursor.getColumnIndex("prescription_id_local")));
			dosage.setSyncFlag(dosageCursor.getInt(dosageCursor.getColumnIndex("sync_flag")));
			dosageList.add(dosage);
		}
		
		// Closing releases the cursor once all rows have been copied into plain Dosage objects.
		if (dosageCursor != null) {
			dosageCursor.close();
		}
		return dosageList;
	}
	
	/**
	 * Gets Dosage records by local Patient ID
	 * @param context
	 * @param patientId
	 * @return
	 */
	public ArrayList<Dosage> getDosageByLocalPatientId(Context context, long patientId){
		ArrayList<Dosage> dosageList = new ArrayList<Dosage>();
		// The id travels as a bound argument rather than being joined into the SQL text; for
		// example patientId 42 becomes the string "42" in selectionArgs.
		String selection = "patient_id = ? ";
		String[] selectionArgs =  new String[1]; 
		selectionArgs[0] = String.valueOf(patientId);
		Cursor dosageCursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_DOSAGE, null, selection, selectionArgs, null);
		while (dosageCursor.moveToNext()) {
			Dosage dosage = new Dosage();
			dosage.setComments(dosageCursor.getString(dosageCursor.getColumnIndex("comments")));
			dosage.setDosageIdServer(dosageCursor.getLong(dosageCursor.getColumnIndex("dosage_id_server")));
			dosage.setDosageTime(dosageCursor.getLong(dosageCursor.getColumnIndex("doage_time")));
			dosage.setId(dosageCursor.getLong(dosageCursor.getColumnIndex("_id")));
			dosage.setGivenBy(dosageCursor.getString(dosageCursor.getColumnIndex("given_by")));
			dosage.setGivenById(dosageCursor.getLong(dosageCursor.getColumnIndex("given_by_id")));
			dosage.setPatientIDLocal(dosageCursor.getLong(dosageCursor.getColumnIndex("patient_id")));
			dosage.setPrescriptionIDLocal(dosageCursor.getLong(dosageCursor.getColumnIndex("prescription_id_local")));
			dosage.setSyncFlag(dosageCursor.getInt(dosageCursor.getColumnIndex("sync_flag")));
			dosageList.add(dosage);
		}
		
		if (dosageCursor != null) {
			dosageCursor.close();
		}
		return dosageList;
	}
	
	/**
	 * Gets dosage record by Local ID
	 * @param context
	 * @param DosageId
	 * @return
	 */
	public ArrayList<Dosage> getDosageByLocalId(Context context, long DosageId){
		ArrayList<Dosage> dosageList = new ArrayList<Dosage>();
		// Matches on the local "_id" but still returns a list, so callers read the element they
		// need from it.
		String selection = "_id = ? ";
		String[] selectionArgs =  new String[1]; 
		selectionArgs[0] = String.valueOf(DosageId);
		Cursor dosageCursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_DOSAGE, null, selection, selectionArgs, null);
		while (dosageCursor.moveToNext()) {
			Dosage dosage = new Dosage();
			dosage.setComments(dosageCursor.getString(dosageCursor.getColumnIndex("comments")));
			dosage.setDosageIdServer(dosageCursor.getLong(dosageCursor.getColumnIndex("dosage_id_server")));
			dosage.setDosageTime(dosageCursor.getLong(dosageCursor.getColumnIndex("doage_time")));
			dosage.setId(dosageCursor.getLong(dosageCursor.getColumnIndex("_id")));
			dosage.setGivenBy(dosageCursor.getString(dosageCursor.getColumnIndex("given_by")));
			dosage.setGivenById(dosageCursor.getLong(dosageCursor.getColumnIndex("given_by_id")));
			dosage.setPatientIDLocal(dosageCursor.getLong(dosageCursor.getColumnIndex("patient_id")));
			dosage.setPrescriptionIDLocal(dosageCursor.getLong(dosageCursor.getColumnIndex("prescription_id_local")));
			dosage.setSyncFlag(dosageCursor.getInt(dosageCursor.getColumnIndex("sync_flag")));
			dosageList.add(dosage);
		}
		
		if (dosageCursor != null) {
			dosageCursor.close();
		}
		return dosageList;
	}
	
	
	/**
	 * Gets records from dosage table by sync condition and returns a list
	 * @param context
	 * @param synFlag
	 * @return
	 */
	public ArrayList<Dosage> getDosageBySyncFlag(Context context,int synFlag){
		ArrayList<Dosage> dosageList = new ArrayList<Dosage>();
		// The flag is compared as text; for example synFlag 1 selects rows whose sync_flag equals
		// "1".
		String selection = "sync_flag = ? ";
		String[] selectionArgs =  new String[1]; 
		selectionArgs[0] = String.valueOf(synFlag);
		Cursor dosageCursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_DOSAGE, null, selection, selectionArgs, null);
		while (dosageCursor.moveToNext()) {
			Dosage dosage = new Dosage();
			dosage.setComments(dosageCursor.getString(dosageCursor.getColumnIndex("comments")));
			dosage.setDosageIdServer(dosageCursor.getLong(dosageCursor.getColumnIndex("dosage_id_server")));
			dosage.setDosageTime(dosageCursor.getLong(dosageCursor.getColumnIndex("doage_time")));
			dosage.setId(dosageCursor.getLong(dosageCursor.getColumnIndex("_id")));
			dosage.setGivenBy(dosageCursor.getString(dosageCursor.getColumnIndex("given_by")));
			dosage.setGivenById(dosageCursor.getLong(dosageCursor.getColumnIndex("given_by_id")));
			dosage.setPatientIDLocal(dosageCursor.getLong(dosageCursor.getColumnIndex("patient_id")));
			dosage.setPrescriptionIDLocal(dosageCursor.getLong(dosageCursor.getColumnIndex("prescription_id_local")));
			dosage.setSyncFlag(dosageCursor.getInt(dosageCursor.getColumnIndex("sync_flag")));
			dosageList.add(dosage);
		}
		
		if (dosageCursor != null) {
			dosageCursor.close();
		}
		return dosageList;
	}
	
	/**
	 * Gets records from dosage by Server ID
	 * @param context
	 * @param dosageServerID
	 * @return
	 */
	public Dosage getDosageByServerID(Context context, long dosageServerID){
		ArrayList<Dosage> dosageList = new ArrayList<Dosage>();
		String selection = "dosage_id_server = ? ";
		String[] selectionArgs =  new String[1]; 
		selectionArgs[0] = String.valueOf(dosageServerID);
		Cursor dosageCursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_DOSAGE, null, selection, selectionArgs, null);
		Dosage dosage = null;
		// "if" rather than "while" copies only the first matching row; when nothing matches,
		// dosage stays null and null is returned, so callers must check for it.
		if(dosageCursor.moveToNext()) {
			dosage = new Dosage();
			dosage.setComments(dosageCursor.getString(dosageCursor.getColumnIndex("comments")));
			dosage.setDosageIdServer(dosageCursor.getLong(dosageCursor.getColumnIndex("dosage_id_server")));
			dosage.setDosageTime(dosageCursor.getLong(dosageCursor.getColumnIndex("doage_time")));
			dosage.setId(dosageCursor.getLong(dosageCursor.getColumnIndex("_id")));
			dosage.setGivenBy(dosageCursor.getString(dosageCursor.getColumnIndex("given_by")));
			dosage.setGivenById(dosageCursor.getLong(dosageCursor.getColumnIndex("given_by_id")));
			dosage.setPatientIDLocal(dosageCursor.getLong(dosageCursor.getColumnIndex("patient_id")));
			dosage.setPrescriptionIDLocal(dosageCursor.getLong(dosageCursor.getColumnIndex("prescription_id_local")));
			dosage.setSyncFlag(dosageCursor.getInt(dosageCursor.getColumnIndex("sync_flag")));
		}
		
		if (dosageCursor != null) {
			dosageCursor.close();
		}
		return dosage;
	}
	
	
	/**
	 * Gets records from dosage by prescription ID
	 * @param context
	 * @param prescriptionId
	 * @return
	 */
	public ArrayList<Dosage> getDosageByPrescriptionId(Context context, long prescriptionId){
		ArrayList<Dosage> dosageList = new ArrayList<Dosage>();
		String selection = "prescription_id_local = ? ";
		String[] selectionArgs =  new String[1]; 
		selectionArgs[0] = String.valueOf(prescriptionId);
		Cursor dosageCursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_DOSAGE, null, selection, selectionArgs, null);
		while (dosageCursor.moveToNext()) {
			// Copies the same nine columns as the other readers, only in a different order, which
			// has no effect on the result.
			Dosage dosage = new Dosage();
			dosage.setComments(dosageCursor.getString(dosageCursor.getColumnIndex("comments")));
			dosage.setDosageIdServer(dosageCursor.getLong(dosageCursor.getColumnIndex("dosage_id_server")));
			dosage.setDosageTime(dosageCursor.getLong(dosageCursor.getColumnIndex("doage_time")));
			dosage.setId(dosageCursor.getLong(dosageCursor.getColumnIndex("_id")));
			dosage.setPatientIDLocal(dosageCursor.getLong(dosageCursor.getColumnIndex("patient_id")));
			dosage.setPrescriptionIDLocal(dosageCursor.getLong(dosageCursor.getColumnIndex("prescription_id_local")));
			dosage.setSyncFlag(dosageCursor.getInt(dosageCursor.getColumnIndex("sync_flag")));
			dosage.setGivenBy(dosageCursor.getString(dosageCursor.getColumnIndex("given_by")));
			dosage.setGivenById(dosageCursor.getLong(dosageCursor.getColumnIndex("given_by_id")));
			dosageList.add(dosage);
		}
		
		if (dosageCursor != null) {
			dosageCursor.close();
		}
		return dosageList;
	}
	
	
	
	/**
	 * Updates records by Local ID
	 * @param context
	 * @param dosage
	 * @return
	 */
	public int updateByLocalID(Context context, Dosage dosage){
		// The return value is the row count the provider reports; it stays 0 when dosage is null.
		int returnVal=0;
		if(dosage != null){
			String selection = "_id = ? ";
			String[] selectionArgs =  new String[1]; 
			// Matching on the local id and writing all eight columns, including dosage_id_server,
			// lets a row created on the device take its server id here.
			selectionArgs[0] = String.valueOf(dosage.getId());
			ContentValues content = new ContentValues();
			content.put("comments", dosage.getComments());
			content.put("dosage_id_server", dosage.getDosageIdServer());
			content.put("doage_time", dosage.getDosageTime());
			content.put("patient_id", dosage.getPatientIDLocal());
			content.put("prescription_id_local", dosage.getPrescriptionIDLocal());
			content.put("given_by", dosage.getGivenBy());
			content.put("given_by_id", dosage.getGivenById());
			content.put("sync_flag", dosage.getSyncFlag());
			returnVal = context.getContentResolver().update(ProviderPMS.CONTENT_URI_DOSAGE, content, selection, selectionArgs);
		}
		return returnVal;
	}

	/**
	 * Updates records by Server ID
	 * @param context
	 * @param dosage
	 * @return
	 */
	public int updateByServerId(Context context, Dosage dosage){
		int returnVal=0;
		if(dosage!=null){
			String selection = "dosage_id_server = ? ";
			String[] selectionArgs =  new String[1]; 
			// Every row sharing this server id is overwritten with the same values; "_id" is not
			// in the values, so local ids stay as they were.
			selectionArgs[0] = String.valueOf(dosage.getDosageIdServer());
			ContentValues content = new ContentValues();
			content.put("comments", dosage.getComments());
			content.put("dosage_id_server", dosage.getDosageIdServer());
			content.put("doage_time", dosage.getDosageTime());
			content.put("patient_id", dosage.getPatientIDLocal());
			content.put("prescription_id_local", dosage.getPrescriptionIDLocal());
			content.put("given_by", dosage.getGivenBy());
			content.put("given_by_id", dosage.getGivenById());
			content.put("sync_flag", dosage.getSyncFlag());
			returnVal = context.getContentResolver().update(ProviderPMS.CONTENT_URI_DOSAGE, content, selection, selectionArgs);
		}
		return returnVal;
	}
	
	/**
	 * Deletes all records from dosage table
	 * @param context
	 * @return
	 */
	public int delete(Context context){
		// A null context returns 0 without a call; null selection and arguments delete every row,
		// and the count deleted is returned.
		int returnValue = 0;
		if(context!=null){
		returnValue = context.getContentResolver().delete(ProviderPMS.CONTENT_URI_DOSAGE ,null, null);
		}
		return returnValue;
	}	
	
	/**
	 * Deletes dosage records by patient local ID
	 * @param context
	 * @param patientID
	 * @return
	 */
	public int deleteByPatientId(Context context, long patientID){
		int returnValue = 0;
		// Ids of -1 and above go to the provider; for example -2 skips the delete and returns 0
		// without touching the table.
		if(patientID>=-1){
			String selection = "patient_id = ? ";
			String[] selectionArgs =  new String[1];
			selectionArgs[0] = String.valueOf(patientID);
			returnValue = context.getContentResolver().delete(ProviderPMS.CONTENT_URI_DOSAGE, selection, selectionArgs);
		}
		return returnValue;
	}	
	
	/**
	 * Fills in the giver of local records without one from the shared pref user
	 * @param context
	 * @return
	 */
	public int prepareData(Context context){
		// Picks rows whose giver id is the bound "0" or has no value at all, using SQLite's ISNULL
		// postfix test.
		String selection = "given_by_id = ? OR given_by_id ISNULL ";
		String[] selectionArgs =  new String[1]; 
		selectionArgs[0] = "0";
		ContentValues values = new ContentValues();
		AppSharedUserPreferences userPref = new AppSharedUserPreferences(context);
		// The same user id and display name are written to every matched row in a single update
		// call.
		values.put("given_by_id", userPref.getUserId());
		// The name is built as first, last and position in brackets; for example first "F", last
		// "L", position "P" gives "F L (P)".
		values.put("given_by", userPref.getFirstName() + " " + userPref.getLastName()+" " +"("+userPref.getPosition()+")");
		int updateReturnValue =context.getContentResolver().update(ProviderPMS.CONTENT_URI_DOSAGE, values, selection, selectionArgs);
		// Logs the updated row count under the "prepare_data" tag, then returns the same count to
		// the caller.
		Log.d("prepare_data", ProviderPMS.CONTENT_URI_DOSAGE+" row updated="+updateReturnValue);
		return updateReturnValue;
	}

}
