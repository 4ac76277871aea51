/*
 * Maps Patient objects to and from rows of the patient table at ProviderPMS.CONTENT_URI_PATIENT,
 * going through the Context's ContentResolver for every read and write. The two writers copy every
 * Patient field into ContentValues under fixed column names. Each reader rebuilds Patients from a
 * cursor using the same literals, including the spellings admited_timestamp and server_Id, so
 * renaming a column means changing every method. Lookups key on the local _id, the server_Id, the
 * sync value, the ward, or the user id stored in AppSharedUserPreferences. getPatientsByWard
 * builds on getPatientOfNullWard to group patients with status 1 by ward, and each method opens
 * and closes its own cursor.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.Patient;
import com.melvania.sharedpreference.AppSharedUserPreferences;

import java.util.ArrayList;

/**
 * Keeps no state between calls apart from the log tag, so callers can create instances freely.
 * Every method takes the Context it needs as an argument.
 */
public class PatientCntrl 
{
	/**
	 * Log tag taken from the runtime class name and used by most methods. prepareData and
	 * deleteDummy log under their own fixed tag instead.
	 */
	private final String TAG = getClass().getSimpleName();
	/**
	 * Inserts a new row built from every field of the patient except its ID, so the _id comes from
	 * the provider's insert. Returns the provider's Uri for the row, or null when patient is null.
	 */
	public Uri insert(Context context, Patient patient)
	{
		Uri result = null;
		if(patient != null)
		{
			ContentValues con = new ContentValues();
			
			// The keys must match the table's column names exactly as spelled here, because the
			// read methods look up the same strings with getColumnIndex.
			con.put("admited_timestamp",patient.getAdmittedTimestamp());
			con.put("primary_diagnosis",patient.getDiagnosis());
			con.put("discharged_timestamp",patient.getDischargedTimstamp());
			con.put("first_name", patient.getFirstName());
			con.put("last_name", patient.getLastName());
			con.put("room_id", patient.getRoomId());
			con.put("age",patient.getAge());
			con.put("gender", patient.getGender());
			con.put("nationality",patient.getNationality());
			con.put("status", patient.getStatus());
			con.put("userId",patient.getUserId());
			con.put("sync", patient.getSync());
			con.put("server_Id", patient.getServerId());
			con.put("updated_time", patient.getUpdatedTime());
			con.put("ward", patient.getWard());
			con.put("health_index_number",patient.getHealthIndexNumber());
			// The provider's result is handed back unchanged; the new id is not read out of the
			// Uri or set on the patient object.
			result = context.getContentResolver().insert(ProviderPMS.CONTENT_URI_PATIENT, con);
		}
		return result;
	}
	
	/**
	 * Deletes the row whose _id equals patient.getID() and returns the number of rows removed. The
	 * result is 0 for a null patient or when no row has that id.
	 */
	public int delete(Context context, Patient patient)
	{
		int result = 0;
		if(patient != null)
		{
			long pID = patient.getID();
			String where = "_id=?";
			// The id travels as a bound argument rather than being joined into the where string.
			// For example, id 7 gives the selection "_id=?" with the argument "7".
			String[] selectionArg = {String.valueOf(pID)};
			result = context.getContentResolver().delete(ProviderPMS.CONTENT_URI_PATIENT, where, selectionArg);
		}
		
		return result;
	}
	/**
	 * A null selection deletes every patient row, for every user and status. The return value is
	 * the count the provider reports.
	 */
	public int delete(Context context)
	{
		int result;
			result = context.getContentResolver().delete(ProviderPMS.CONTENT_URI_PATIENT, null, null);
		
		return result;
	}
	
	/**
	 * Looks up a patient by local _id. Unlike getPatientById, it creates the Patient before
	 * reading the cursor, so when no row matches the caller gets a Patient with default field
	 * values instead of null.
	 */
	public Patient getPatient(Context context, long ID) 
	{
		Patient result = null;
		if(Long.valueOf(ID) != null)
		{
			String where = "_id = ? ";
			String[] selectionARG = {String.valueOf(ID)};
			// A null projection returns all columns, which every getColumnIndex lookup below
			// relies on.
			Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_PATIENT, null, where, selectionARG, null);
			result = new Patient();
			// Only the first matching row is copied into the result.
			if(cursor.moveToNext())
			{
				result.setAdmittedTimestamp(cursor.getLong(cursor.getColumnIndex("admited_timestamp")));
				result.setDiagnosis(cursor.getString(cursor.getColumnIndex("primary_diagnosis")));
				result.setDischargedTimstamp(cursor.getLong(cursor.getColumnIndex("discharged_timestamp")));
				result.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
				result.setID(cursor.getInt(cursor.getColumnIndex("_id")));
				result.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
				result.setRoomId(cursor.getString(cursor.getColumnIndex("room_id")));
				result.setAge(cursor.getLong(cursor.getColumnIndex("age")));
				result.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
				result.setNationality(cursor.getString(cursor.getColumnIndex("nationality")));
				result.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				result.setServerId(cursor.getInt(cursor.getColumnIndex("server_Id")));
				result.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
				result.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
				result.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
				result.setWard(cursor.getString(cursor.getColumnIndex("ward")));
				result.setHealthIndexNumber(cursor.getString(cursor.getColumnIndex("health_index_number")));
			}
			// The cursor is closed before returning, whether or not a row was found.
			if(cursor != null){cursor.close();}
		}
		return result;
	}

	/**
	 * Returns every patient row, for all users and all statuses, in the provider's default order.
	 * An empty table gives an empty list, never null.
	 */
	public ArrayList<Patient> getPatient(Context context) 
	{
		ArrayList<Patient> pList = new ArrayList<Patient>();	
			// No selection, projection or sort order is given, so any filtering by user or status
			// is left to the caller.
			Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_PATIENT, null, null, null, null);
			Log.v(TAG,"cursor count : "+cursor.getCount());
			while(cursor.moveToNext())
			{
				Patient tempPatient = new Patient();
				tempPatient.setAdmittedTimestamp(cursor.getLong(cursor.getColumnIndex("admited_timestamp")));
				tempPatient.setDiagnosis(cursor.getString(cursor.getColumnIndex("primary_diagnosis")));
				tempPatient.setDischargedTimstamp(cursor.getLong(cursor.getColumnIndex("discharged_timestamp")));
				tempPatient.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
				tempPatient.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
				tempPatient.setRoomId(cursor.getString(cursor.getColumnIndex("room_id")));
				tempPatient.setAge(cursor.getLong(cursor.getColumnIndex("age")));
				tempPatient.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
				tempPatient.setNationality(cursor.getString(cursor.getColumnIndex("nationality")));
				tempPatient.setID(cursor.getInt(cursor.getColumnIndex("_id")));
				tempPatient.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				tempPatient.setServerId(cursor.getInt(cursor.getColumnIndex("server_Id")));
				tempPatient.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
				tempPatient.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
				tempPatient.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
				tempPatient.setWard(cursor.getString(cursor.getColumnIndex("ward")));
				tempPatient.setHealthIndexNumber(cursor.getString(cursor.getColumnIndex("health_index_number")));
				pList.add(tempPatient);
			}
			if(cursor != null){cursor.close();}
			Log.d(TAG, "patient list size :"+pList.size());
		return pList;
	}
	
	/**
	 * Returns all patients whose sync column equals synflag. For example, synflag 0 is bound as
	 * the string "0" and yields the rows stored with sync 0; no match gives an empty list.
	 */
	public ArrayList<Patient> getPatientBySynId(int synflag,Context context){
		ArrayList<Patient> pList = new ArrayList<Patient>();	
		String where = "sync = ? ";
		String[] selectionARG = {String.valueOf(synflag)};
		Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_PATIENT, null, where, selectionARG, null);
		Log.v(TAG,"cursor count : "+cursor.getCount());
		while(cursor.moveToNext())
		{
			Patient tempPatient = new Patient();
			tempPatient.setAdmittedTimestamp(cursor.getLong(cursor.getColumnIndex("admited_timestamp")));
			tempPatient.setDiagnosis(cursor.getString(cursor.getColumnIndex("primary_diagnosis")));
			tempPatient.setDischargedTimstamp(cursor.getLong(cursor.getColumnIndex("discharged_timestamp")));
			tempPatient.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
			tempPatient.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
			tempPatient.setRoomId(cursor.getString(cursor.getColumnIndex("room_id")));
			tempPatient.setAge(cursor.getLong(cursor.getColumnIndex("age")));
			tempPatient.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
			tempPatient.setNationality(cursor.getString(cursor.getColumnIndex("nationality")));
			tempPatient.setID(cursor.getInt(cursor.getColumnIndex("_id")));
			tempPatient.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
			tempPatient.setServerId(cursor.getInt(cursor.getColumnIndex("server_Id")));
			tempPatient.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
			tempPatient.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
			tempPatient.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
			tempPatient.setWard(cursor.getString(cursor.getColumnIndex("ward")));
			tempPatient.setHealthIndexNumber(cursor.getString(cursor.getColumnIndex("health_index_number")));
			pList.add(tempPatient);
		}
		if(cursor != null){cursor.close();}
		Log.d(TAG, "patient list size :"+pList.size());
		return pList;
	}
	
	 /**
	  * Looks up a patient by its server_Id column rather than the local _id. Returns null when
	  * serverId is below 1 or when no row has that server_Id.
	  */
	 public Patient getPatientByServerId(Context context, long serverId) {
         Patient result = null;
         // Values of 0 and below skip the query entirely, so a row stored with server_Id 0 is
         // never returned by this method.
         if (serverId >= 1) {
                 String where = "server_Id = ? ";
                 String[] selectionARG = { String.valueOf(serverId) };
                 Cursor cursor = context.getContentResolver().query(
                                 ProviderPMS.CONTENT_URI_PATIENT, null, where,
                                 selectionARG, null);
                 // Only the first match is used. If several rows share a server_Id, which one
                 // comes back depends on the provider's row order.
                 if (cursor.moveToNext()) {
                         result = new Patient();
                         result.setAdmittedTimestamp(cursor.getLong(cursor
                                         .getColumnIndex("admited_timestamp")));
                         result.setDiagnosis(cursor.getString(cursor
                                         .getColumnIndex("primary_diagnosis")));
                         result.setDischargedTimstamp(cursor.getLong(cursor
                                         .getColumnIndex("discharged_timestamp")));
                         result.setFirstName(cursor.getString(cursor
                                         .getColumnIndex("first_name")));
                         result.setID(cursor.getInt(cursor
                                         .getColumnIndex("_id")));
                         result.setLastName((cursor.getString(cursor
                                         .getColumnIndex("last_name"))));
                         result.setRoomId(cursor.getString(cursor
                                         .getColumnIndex("room_id")));
                         result.setAge(cursor.getLong(cursor
                                         .getColumnIndex("age")));
                         result.setGender(cursor.getInt(cursor
                                         .getColumnIndex("gender")));
                         result.setNationality((cursor.getString(cursor
                                         .getColumnIndex("nationality"))));
                         result.setStatus(cursor.getInt(cursor
                                         .getColumnIndex("status")));
                         result.setServerId(cursor.getInt(cursor
                                         .getColumnIndex("server_Id")));
                         result.setSync(cursor.getInt(cursor
                                         .getColumnIndex("sync")));
                         result.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
                         result.setUpdatedTime(cursor.getLong(cursor
                                         .getColumnIndex("updated_time")));
                         result.setWard(cursor.getString(cursor
                                         .getColumnIndex("ward")));
                         result.setHealthIndexNumber(cursor.getString(cursor.getColumnIndex("health_index_number")));
                 }
                 if (cursor != null) {
                         cursor.close();
                 }
         }
         return result;
 }
	 
	 /**
	  * Uses the same mapping as getPatientByServerId but keyed on the local _id. An id below 1 or
	  * an unmatched id yields null, so callers can tell a missing patient apart, unlike with
	  * getPatient(Context, long).
	  */
	 public Patient getPatientById(Context context, long id) {
         Patient result = null;
         if (id >= 1) {
                 String where = "_id = ? ";
                 String[] selectionARG = { String.valueOf(id) };
                 Cursor cursor = context.getContentResolver().query(
                                 ProviderPMS.CONTENT_URI_PATIENT, null, where,
                                 selectionARG, null);
                 if (cursor.moveToNext()) {
                         result = new Patient();
                         result.setAdmittedTimestamp(cursor.getLong(cursor
                                         .getColumnIndex("admited_timestamp")));
                         result.setDiagnosis(cursor.getString(cursor
                                         .getColumnIndex("primary_diagnosis")));
                         result.setDischargedTimstamp(cursor.getLong(cursor
                                         .getColumnIndex("discharged_timestamp")));
                         result.setFirstName(cursor.getString(cursor
                                         .getColumnIndex("first_name")));
                         result.setID(cursor.getInt(cursor
                                         .getColumnIndex("_id")));
                         result.setLastName((cursor.getString(cursor
                                         .getColumnIndex("last_name"))));
                         result.setRoomId(cursor.getString(cursor
                                         .getColumnIndex("room_id")));
                         result.setAge(cursor.getLong(cursor
                                         .getColumnIndex("age")));
                         result.setGender(cursor.getInt(cursor
                                         .getColumnIndex("gender")));
                         result.setNationality((cursor.getString(cursor
                                         .getColumnIndex("nationality"))));
                         result.setStatus(cursor.getInt(cursor
                                         .getColumnIndex("status")));
                         result.setServerId(cursor.getInt(cursor
                                         .getColumnIndex("server_Id")));
                         result.setSync(cursor.getInt(cursor
                                         .getColumnIndex("sync")));
                         result.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
                         result.setUpdatedTime(cursor.getLong(cursor
                                         .getColumnIndex("updated_time")));
                         result.setWard(cursor.getString(cursor
                                         .getColumnIndex("ward")));
                         result.setHealthIndexNumber(cursor.getString(cursor
                                         .getColumnIndex("health_index_number")));
                 }
                 if (cursor != null) {
                         cursor.close();
                 }
         }
         return result;
 }
	 
	 /**
	  * Counts the patient rows whose userId equals the user id currently stored in
	  * AppSharedUserPreferences. Rows without a user are left out until prepareData assigns them.
	  */
	 public int getPatientCount(Context context){
		 int result = 0;
		 String where = "userId = ? ";
		 String[] selectionARG = {String.valueOf(new AppSharedUserPreferences(context).getUserId())};
		 Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_PATIENT, null, where, selectionARG, null);
		 // The count is the number of rows in the returned cursor; no column values are read.
		 result = cursor.getCount();
		 Log.v(TAG,"cursor count  : "+cursor.getCount());
		 if(cursor != null){cursor.close();}
		 return result;
	 }
		 
	 /**
	  * Overwrites every column of the row whose _id equals patient.getID() with the patient's
	  * current values. Returns the number of rows changed, which is 0 when patient is null or the
	  * id matches no row.
	  */
	 public int update(Context context, Patient patient)
		{
			int result = 0;
			if(patient != null)
			{
				String where = "_id= ? ";
				String[] selectionArgs = {String.valueOf(patient.getID())};
					// All fields are written, not just the changed ones. Pass in a fully loaded
					// patient (for example from getPatientById), or stored values such as sync and
					// server_Id are replaced by whatever the object holds.
					ContentValues values = new ContentValues();
					values.put("admited_timestamp",patient.getAdmittedTimestamp());
					values.put("primary_diagnosis",patient.getDiagnosis());
					values.put("discharged_timestamp", patient.getDischargedTimstamp());
					values.put("first_name",patient.getFirstName());
					values.put("last_name", patient.getLastName());
					values.put("room_id", patient.getRoomId());
					values.put("age",patient.getAge());
					values.put("nationality", (patient.getNationality()));
					values.put("gender", patient.getGender());
					values.put("status", patient.getStatus());
					values.put("userId", patient.getUserId());
					// sync and server_Id are copied from the object like any other field, since
					// the method does not set them itself. Callers therefore decide what an edit
					// does to those columns.
					values.put("sync", patient.getSync());
					values.put("server_Id", patient.getServerId());
					values.put("updated_time", patient.getUpdatedTime());
					values.put("ward",patient.getWard());
					values.put("health_index_number",patient.getHealthIndexNumber());
					// The log line runs whether or not any row matched.
					result = context.getContentResolver().update(ProviderPMS.CONTENT_URI_PATIENT,  values, where, selectionArgs);
					Log.d(TAG, "Patient updated :- "+patient.getID());
			}
			return result;
		}
	 
		/**
		 * Assigns patients without a user to the current user
		 */
		public int prepareData(Context context)
		{
			// Matches rows whose userId is 0, an empty string or NULL. The ISNULL branch is needed
			// because NULL never equals a bound argument.
			String where = "userId = ? OR userId = ? OR userId ISNULL ";
			// Arguments bind in placeholder order: "0" goes to the first userId = ? and "" to the
			// second.
			String[] selection = {"0", ""};
			ContentValues values = new ContentValues();
			// Every matched row receives the same value, the user id held in
			// AppSharedUserPreferences at the time of the call.
			values.put("userId", new AppSharedUserPreferences(context).getUserId());
			// Returns the number of rows reassigned. Calling it again at once returns 0, because
			// those rows no longer match, unless the stored user id is itself 0 or empty.
			int result = context.getContentResolver().update(ProviderPMS.CONTENT_URI_PATIENT, values, where, selection);
			Log.d("prepare_data", "Patient prepare_data called row updated="+result);
			return result;
		}
		
		public void deleteDummy(Context context)
		{
			// All three conditions must hold, with the timestamp compared against "0". A row with
			// the same names but any other admitted timestamp is kept.
			String where = "first_name=? AND last_name=? AND admited_timestamp=?";
			String[] selectionArg = {String.valueOf("Joe"),String.valueOf("Bloggs"),"0"};
			// The number of deleted rows is only logged; callers receive no result.
			int result = context.getContentResolver().delete(ProviderPMS.CONTENT_URI_PATIENT, where, selectionArg);
			Log.d("prepare_data", "dummy Patient deleted:"+result);
		}
		
		/**
		 * Retrieves the patients with status 1, one list per non-empty ward,
		 * followed by the patients with an empty ward if there are any
		 */
		public ArrayList<ArrayList<Patient>> getPatientsByWard(Context context) 
		{
			// Outer list holding one inner list per ward. A ward appears only if at least one
			// patient in it has status 1.
			ArrayList<ArrayList<Patient>> result = new ArrayList<ArrayList<Patient>>();
			ArrayList<Patient> pList = new ArrayList<Patient>();
					// The GROUP BY is appended to the selection text, so the query returns one row
					// per distinct ward among patients with status 1. This relies on the provider
					// placing the selection text straight into the SQL WHERE clause.
					String where1 = "status = ?  GROUP BY ward";
					String[] selection1 = {String.valueOf(1)};
					// Only the ward column is projected, because this first cursor only supplies
					// the distinct ward names for the per-ward queries below.
					String[] projection = {"ward"};
					Cursor cursor1 = context.getContentResolver().query(ProviderPMS.CONTENT_URI_PATIENT, projection, where1, selection1, null);
					while(cursor1.moveToNext())
					{
						pList = new ArrayList<Patient>();
						// Empty and NULL ward names are skipped here and gathered afterwards by
						// getPatientOfNullWard, so they get no list of their own. For example,
						// wards "A", "" and NULL give one list for "A" here, then a single extra
						// list covering both blanks.
						if(!TextUtils.isEmpty(cursor1.getString(cursor1.getColumnIndex("ward"))))
						{
							String where = "status = ? AND ward =? ";
							// The ward name read from the grouped row is bound back as the
							// argument of a second query that fetches the full rows for that ward.
							String[] selection = {String.valueOf(1),cursor1.getString(cursor1.getColumnIndex("ward"))};
							Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_PATIENT, null, where, selection, null);
							Log.v(TAG,"cursor count : "+cursor.getCount());
							while(cursor.moveToNext())
							{
								Patient tempPatient = new Patient();
							tempPatient.setAdmittedTimestamp(cursor.getLong(cursor.getColumnIndex("admited_timestamp")));
							tempPatient.setDiagnosis(cursor.getString(cursor.getColumnIndex("primary_diagnosis")));
							tempPatient.setDischargedTimstamp(cursor.getLong(cursor.getColumnIndex("discharged_timestamp")));
							tempPatient.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
							tempPatient.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
							tempPatient.setRoomId(cursor.getString(cursor.getColumnIndex("room_id")));
							tempPatient.setAge(cursor.getLong(cursor.getColumnIndex("age")));
							tempPatient.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
							tempPatient.setNationality(cursor.getString(cursor.getColumnIndex("nationality")));
							tempPatient.setID(cursor.getInt(cursor.getColumnIndex("_id")));
							tempPatient.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
							tempPatient.setServerId(cursor.getInt(cursor.getColumnIndex("server_Id")));
							tempPatient.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
							tempPatient.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
							tempPatient.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
							tempPatient.setWard(cursor.getString(cursor.getColumnIndex("ward")));
							tempPatient.setHealthIndexNumber(cursor.getString(cursor.getColumnIndex("health_index_number")));
								pList.add(tempPatient);
							}
							result.add(pList);
			
							if(cursor != null){cursor.close();}
						}
					}
					if(cursor1 != null){cursor1.close();}
			Log.d(TAG, "patient list size :"+result.size());
			
			// The blank-ward list goes last and is added only when it is non-empty.
			// getPatientOfNullWard runs its query once for the size check and again for the list
			// that is added.
			if(getPatientOfNullWard(context).size() != 0)
			result.add(getPatientOfNullWard(context));
			return result;
		}
		
		/**
		 * Method to get patients with status 1 and an empty ward, shown under the ward "Other"
		 * @param context
		 * @return list of those patients
		 */
		public ArrayList<Patient> getPatientOfNullWard(Context context) 
		{
			ArrayList<Patient> pList = new ArrayList<Patient>();
					// An empty ward and a NULL ward both count as none.
					String where1 = "status = ? AND (ward =? OR ward ISNULL) ";
					// "1" binds to status = ? and "" to ward = ?. Status 1 is the same filter
					// getPatientsByWard uses, so both parts of the grouping cover the same
					// patients.
					String[] selection1 = {String.valueOf(1),""};
					Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_PATIENT, null, where1, selection1, null);
					Log.v(TAG,"cursor count : "+cursor.getCount());
					while(cursor.moveToNext())
					{
						Patient tempPatient = new Patient();
						tempPatient.setAdmittedTimestamp(cursor.getLong(cursor.getColumnIndex("admited_timestamp")));
						tempPatient.setDiagnosis(cursor.getString(cursor.getColumnIndex("primary_diagnosis")));
					tempPatient.setDischargedTimstamp(cursor.getLong(cursor.getColumnIndex("discharged_timestamp")));
					tempPatient.setFirstName(cursor.getString(cursor.getColumnIndex("first_name")));
					tempPatient.setLastName(cursor.getString(cursor.getColumnIndex("last_name")));
					tempPatient.setRoomId(cursor.getString(cursor.getColumnIndex("room_id")));
					tempPatient.setAge(cursor.getLong(cursor.getColumnIndex("age")));
					tempPatient.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
					tempPatient.setNationality(cursor.getString(cursor.getColumnIndex("nationality")));
					tempPatient.setID(cursor.getInt(cursor.getColumnIndex("_id")));
					tempPatient.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					tempPatient.setServerId(cursor.getInt(cursor.getColumnIndex("server_Id")));
					tempPatient.setSync(cursor.getInt(cursor.getColumnIndex("sync")));
					tempPatient.setUserId(cursor.getLong(cursor.getColumnIndex("userId")));
					tempPatient.setUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")));
					// The stored empty or NULL ward is replaced with the label "Other", but only
					// on the returned objects. Passing such a patient back through update would
					// store "Other" as its ward.
					tempPatient.setWard("Other");
					tempPatient.setHealthIndexNumber(cursor.getString(cursor.getColumnIndex("health_index_number")));
					pList.add(tempPatient);
					}
					if(cursor != null){cursor.close();}
			return pList;
		}
}
