/*
 * Moves prescription records between Prescription objects and the rows behind
 * ProviderPMS.CONTENT_URI_PRESCRITPITON, going through the Context's ContentResolver each time.
 * The writes (insert and both updates) build a ContentValues with the same sixteen named columns.
 * The reads walk a Cursor and copy each column back through the setters, finding every column by
 * its string name. Filters use "?" placeholders whose values are bound from String.valueOf of the
 * method argument. The class keeps no state between calls, and each read closes its cursor once it
 * has copied the rows. prepareData fills in creator fields from the shared user preferences for
 * rows whose created_by_id is 0 or null.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.Prescription;
import com.melvania.sharedpreference.AppSharedUserPreferences;

import java.util.ArrayList;

/**
 * Has no fields, so a new instance per call behaves the same as a shared one.
 */
public class PrescriptionCntrl {

	public PrescriptionCntrl() {

	}

	/**
	 * Returns null without touching the provider when either argument is null; otherwise returns
	 * whatever URI the provider's insert yields for the new row.
	 */
	public Uri insert(Context ctx, Prescription prescription) {

		if (ctx == null || prescription == null)
			return null;

		ContentValues cv = new ContentValues();

		// These column names must match the strings used by the readers and by both update
		// methods; note the camel-case "synFlag" next to snake-case names. _id is never put, so
		// the local key comes from the provider rather than from the object.
		cv.put("comments", prescription.getComments());
		cv.put("end_date", prescription.getEndDate());
		cv.put("frequency", prescription.getFrequency());
		cv.put("indication", prescription.getIndication());
		cv.put("medicine_name", prescription.getMedicineName());
		cv.put("created_by", prescription.getCreatedBy());
		cv.put("created_time", prescription.getCreatedTime());
		cv.put("patient_id", prescription.getPatientIdLocal());
		cv.put("prescription_id_server", prescription.getPrescriptionIDServer());
		cv.put("quantity", prescription.getQuantity());
		cv.put("unit", prescription.getUnit());
		cv.put("route", prescription.getRoute());
		cv.put("start_date", prescription.getStartDate());
		cv.put("synFlag", prescription.getSyncFlag());
		cv.put("active_flag", prescription.getActiveFlag());
		cv.put("created_by_id", prescription.getCreatedByID());

		// The returned URI is the only place the caller can learn the new row's local id, because
		// _id is not in the values.
		return ctx.getContentResolver().insert(ProviderPMS.CONTENT_URI_PRESCRITPITON, cv);
	}

	/**
	 * Returns every row with no filter and no sort argument, so order is whatever the provider
	 * gives; an empty table yields an empty list, not null.
	 */
	public ArrayList<Prescription> getPrescription(Context ctx) {
		ArrayList<Prescription> l = new ArrayList<Prescription>();
		// A null projection asks for all columns, which lets every getColumnIndex lookup below
		// find its name.
		Cursor cs = ctx.getContentResolver().query(ProviderPMS.CONTENT_URI_PRESCRITPITON, null, null, null, null);

		while (cs.moveToNext()) {
			Prescription pres = new Prescription();
			pres.setComments(cs.getString(cs.getColumnIndex("comments")));
			pres.setCreatedBy(cs.getString(cs.getColumnIndex("created_by")));
			pres.setCreatedTime(cs.getLong(cs.getColumnIndex("created_time")));
			pres.setEndDate(cs.getLong(cs.getColumnIndex("end_date")));
			pres.setFrequency(cs.getString(cs.getColumnIndex("frequency")));
			// _id is read here but never written by insert or the updates; it is the key that
			// getPrescriptionByLocalId and updateByLocalID match on.
			pres.setId(cs.getLong(cs.getColumnIndex("_id")));
			pres.setIndication(cs.getString(cs.getColumnIndex("indication")));
			pres.setMedicineName(cs.getString(cs.getColumnIndex("medicine_name")));
			pres.setPatientIdLocal(cs.getLong(cs.getColumnIndex("patient_id")));
			pres.setPrescriptionIDServer(cs.getLong(cs.getColumnIndex("prescription_id_server")));
			pres.setQuantity(cs.getString(cs.getColumnIndex("quantity")));
			pres.setRoute(cs.getString(cs.getColumnIndex("route")));
			pres.setUnit(cs.getString(cs.getColumnIndex("unit")));
			pres.setStartDate(cs.getLong(cs.getColumnIndex("start_date")));
			pres.setSyncFlag(cs.getInt(cs.getColumnIndex("synFlag")));
			pres.setActiveFlag(cs.getInt(cs.getColumnIndex("active_flag")));
			pres.setCreatedByID(cs.getInt(cs.getColumnIndex("created_by_id")));
			l.add(pres);
		}

		// Closing only after the loop means the cursor stays open for the whole row-to-object
		// copy.
		if (cs != null)
			cs.close();

		return l;
	}

	/**
	 * @param ctx
	 * @param prescriptionID_server
	 * @return prescription record
	 */
	public Prescription getPrescriptionByServerID(Context ctx, long prescriptionID_server) {
		// Stays null when no row matches, and null is what the caller gets back.
		Prescription pres = null;

		// The server id is bound through the placeholder rather than joined into the SQL text.
		String selection = "prescription_id_server = ? ";

		String[] selectionArgs = new String[] { String.valueOf(prescriptionID_server) };

		Cursor cs = ctx.getContentResolver().query(ProviderPMS.CONTENT_URI_PRESCRITPITON, null, selection,
				selectionArgs, null);

		// A while loop builds a fresh object for each row and keeps overwriting pres, so when
		// several rows share one server id, the last row in cursor order is returned.
		while (cs.moveToNext()) {
			pres = new Prescription();
			pres.setComments(cs.getString(cs.getColumnIndex("comments")));
			pres.setCreatedBy(cs.getString(cs.getColumnIndex("created_by")));
			pres.setCreatedTime(cs.getLong(cs.getColumnIndex("created_time")));
			pres.setEndDate(cs.getLong(cs.getColumnIndex("end_date")));
			pres.setFrequency(cs.getString(cs.getColumnIndex("frequency")));
			pres.setId(cs.getLong(cs.getColumnIndex("_id")));
			pres.setIndication(cs.getString(cs.getColumnIndex("indication")));
			pres.setMedicineName(cs.getString(cs.getColumnIndex("medicine_name")));
			pres.setPatientIdLocal(cs.getLong(cs.getColumnIndex("patient_id")));
			pres.setPrescriptionIDServer(cs.getLong(cs.getColumnIndex("prescription_id_server")));
			pres.setQuantity(cs.getString(cs.getColumnIndex("quantity")));
			pres.setUnit(cs.getString(cs.getColumnIndex("unit")));
			pres.setRoute(cs.getString(cs.getColumnIndex("route")));
			pres.setStartDate(cs.getLong(cs.getColumnIndex("start_date")));
			pres.setSyncFlag(cs.getInt(cs.getColumnIndex("synFlag")));
			pres.setActiveFlag(cs.getInt(cs.getColumnIndex("active_flag")));
			pres.setCreatedByID(cs.getInt(cs.getColumnIndex("created_by_id")));
		}

		if (cs != null)
			cs.close();

		return pres;
	}

	/**
	 * @param ctx
	 * @param id
	 * @return prescription record
	 */
	public Prescription getPrescriptionByLocalId(Context ctx, long id) {
		// Returns null when no row has this local _id.
		Prescription pres = null;

		String selection = "_id = ? ";

		String[] selectionArgs = new String[] { String.valueOf(id) };

		Cursor cs = ctx.getContentResolver().query(ProviderPMS.CONTENT_URI_PRESCRITPITON, null, selection,
				selectionArgs, null);

		// An if reads only the first row, which is enough since _id is matched exactly.
		if (cs.moveToNext()) {
			pres = new Prescription();
			pres.setComments(cs.getString(cs.getColumnIndex("comments")));
			pres.setCreatedBy(cs.getString(cs.getColumnIndex("created_by")));
			pres.setCreatedTime(cs.getLong(cs.getColumnIndex("created_time")));
			pres.setEndDate(cs.getLong(cs.getColumnIndex("end_date")));
			pres.setFrequency(cs.getString(cs.getColumnIndex("frequency")));
			pres.setId(cs.getLong(cs.getColumnIndex("_id")));
			pres.setIndication(cs.getString(cs.getColumnIndex("indication")));
			pres.setMedicineName(cs.getString(cs.getColumnIndex("medicine_name")));
			pres.setPatientIdLocal(cs.getLong(cs.getColumnIndex("patient_id")));
			pres.setPrescriptionIDServer(cs.getLong(cs.getColumnIndex("prescription_id_server")));
			pres.setQuantity(cs.getString(cs.getColumnIndex("quantity")));
			pres.setUnit(cs.getString(cs.getColumnIndex("unit")));
			pres.setRoute(cs.getString(cs.getColumnIndex("route")));
			pres.setStartDate(cs.getLong(cs.getColumnIndex("start_date")));
			pres.setSyncFlag(cs.getInt(cs.getColumnIndex("synFlag")));
			pres.setActiveFlag(cs.getInt(cs.getColumnIndex("active_flag")));
			pres.setCreatedByID(cs.getInt(cs.getColumnIndex("created_by_id")));
		}

		if (cs != null)
			cs.close();

		return pres;
	}

	/**
	 * @param ctx
	 * @param name
	 * @return prescription record
	 */
	public Prescription getActivePrescriptionByName(Context ctx, String name) {
		Prescription pres = null;

		// active_flag is fixed at 1 in the SQL text while only the name is bound. String.valueOf
		// on a null name yields the text "null", so a null argument matches only a medicine stored
		// under that literal name.
		String selection = "medicine_name = ?  and active_flag = 1";

		String[] selectionArgs = new String[] { String.valueOf(name) };

		Cursor cs = ctx.getContentResolver().query(ProviderPMS.CONTENT_URI_PRESCRITPITON, null, selection,
				selectionArgs, null);

		// Only the first matching row, in provider order, is returned; the result is null when no
		// active row has this name.
		if (cs.moveToNext()) {
			pres = new Prescription();
			pres.setComments(cs.getString(cs.getColumnIndex("comments")));
			pres.setCreatedBy(cs.getString(cs.getColumnIndex("created_by")));
			pres.setCreatedTime(cs.getLong(cs.getColumnIndex("created_time")));
			pres.setCreatedTime(cs.getLong(cs.getColumnIndex("created_time")));
			pres.setEndDate(cs.getLong(cs.getColumnIndex("end_date")));
			pres.setFrequency(cs.getString(cs.getColumnIndex("frequency")));
			pres.setId(cs.getLong(cs.getColumnIndex("_id")));
			pres.setIndication(cs.getString(cs.getColumnIndex("indication")));
			pres.setMedicineName(cs.getString(cs.getColumnIndex("medicine_name")));
			pres.setPatientIdLocal(cs.getLong(cs.getColumnIndex("patient_id")));
			pres.setPrescriptionIDServer(cs.getLong(cs.getColumnIndex("prescription_id_server")));
			pres.setQuantity(cs.getString(cs.getColumnIndex("quantity")));
			pres.setUnit(cs.getString(cs.getColumnIndex("unit")));
			pres.setRoute(cs.getString(cs.getColumnIndex("route")));
			pres.setStartDate(cs.getLong(cs.getColumnIndex("start_date")));
			pres.setSyncFlag(cs.getInt(cs.getColumnIndex("synFlag")));
			pres.setActiveFlag(cs.getInt(cs.getColumnIndex("active_flag")));
			pres.setCreatedByID(cs.getInt(cs.getColumnIndex("created_by_id")));
		}

		if (cs != null)
			cs.close();

		return pres;
	}

	/**
	 * @param ctx
	 * @param patient_id
	 * @return list prescription
	 */
	public ArrayList<Prescription> getAllActivePrescriptionForPatient(Context ctx, long patient_id) {
		// Collects the active rows for one local patient id; the list is empty, not null, when
		// none match.
		ArrayList<Prescription> l = new ArrayList<Prescription>();
		String selection = "active_flag = 1 and  patient_id= ? ";

		String[] selectionArgs = new String[] { String.valueOf(patient_id) };

		// "created_time desc" sorts newest first, so index 0 of the result holds the latest active
		// prescription for the patient.
		Cursor cs = ctx.getContentResolver().query(ProviderPMS.CONTENT_URI_PRESCRITPITON, null, selection,
				selectionArgs, "created_time desc ");

		while (cs.moveToNext()) {
			Prescription pres = new Prescription();
			pres.setComments(cs.getString(cs.getColumnIndex("comments")));
			pres.setCreatedBy(cs.getString(cs.getColumnIndex("created_by")));
			pres.setCreatedTime(cs.getLong(cs.getColumnIndex("created_time")));
			pres.setCreatedTime(cs.getLong(cs.getColumnIndex("created_time")));
			pres.setEndDate(cs.getLong(cs.getColumnIndex("end_date")));
			pres.setFrequency(cs.getString(cs.getColumnIndex("frequency")));
			pres.setId(cs.getLong(cs.getColumnIndex("_id")));
			pres.setIndication(cs.getString(cs.getColumnIndex("indication")));
			pres.setMedicineName(cs.getString(cs.getColumnIndex("medicine_name")));
			pres.setPatientIdLocal(cs.getLong(cs.getColumnIndex("patient_id")));
			pres.setPrescriptionIDServer(cs.getLong(cs.getColumnIndex("prescription_id_server")));
			pres.setQuantity(cs.getString(cs.getColumnIndex("quantity")));
			pres.setUnit(cs.getString(cs.getColumnIndex("unit")));
			pres.setRoute(cs.getString(cs.getColumnIndex("route")));
			pres.setStartDate(cs.getLong(cs.getColumnIndex("start_date")));
			pres.setSyncFlag(cs.getInt(cs.getColumnIndex("synFlag")));
			pres.setActiveFlag(cs.getInt(cs.getColumnIndex("active_flag")));
			pres.setCreatedByID(cs.getInt(cs.getColumnIndex("created_by_id")));
			l.add(pres);
		}

		if (cs != null)
			cs.close();

		return l;
	}

	/**
	 * @param ctx
	 * @param syncFlag
	 * @return list prescription
	 */
	public ArrayList<Prescription> getPrescriptionBySynId(Context ctx, int syncFlag) {
		// Returns all rows whose synFlag equals the argument; for example, 0 is bound as the text
		// "0". The result is an empty list when none match.
		ArrayList<Prescription> l = new ArrayList<Prescription>();
		String selection = "synFlag = ?";

		String[] selectionArgs = new String[] { String.valueOf(syncFlag) };

		// No sort argument, so the order of the returned list follows the provider.
		Cursor cs = ctx.getContentResolver().query(ProviderPMS.CONTENT_URI_PRESCRITPITON, null, selection,
				selectionArgs, null);
		while (cs.moveToNext()) {
			Prescription pres = new Prescription();
			pres.setComments(cs.getString(cs.getColumnIndex("comments")));
			pres.setCreatedBy(cs.getString(cs.getColumnIndex("created_by")));
			pres.setCreatedTime(cs.getLong(cs.getColumnIndex("created_time")));
			pres.setCreatedTime(cs.getLong(cs.getColumnIndex("created_time")));
			pres.setEndDate(cs.getLong(cs.getColumnIndex("end_date")));
			pres.setFrequency(cs.getString(cs.getColumnIndex("frequency")));
			pres.setId(cs.getLong(cs.getColumnIndex("_id")));
			pres.setIndication(cs.getString(cs.getColumnIndex("indication")));
			pres.setMedicineName(cs.getString(cs.getColumnIndex("medicine_name")));
			pres.setPatientIdLocal(cs.getLong(cs.getColumnIndex("patient_id")));
			pres.setPrescriptionIDServer(cs.getLong(cs.getColumnIndex("prescription_id_server")));
			pres.setQuantity(cs.getString(cs.getColumnIndex("quantity")));
			pres.setUnit(cs.getString(cs.getColumnIndex("unit")));
			pres.setRoute(cs.getString(cs.getColumnIndex("route")));
			pres.setStartDate(cs.getLong(cs.getColumnIndex("start_date")));
			pres.setSyncFlag(cs.getInt(cs.getColumnIndex("synFlag")));
			pres.setActiveFlag(cs.getInt(cs.getColumnIndex("active_flag")));
			pres.setCreatedByID(cs.getInt(cs.getColumnIndex("created_by_id")));
			l.add(pres);
		}
		if (cs != null)
			cs.close();

		return l;
	}

	/**
	 * @param ctx
	 * @param name
	 * @return list prescription
	 */
	public ArrayList<Prescription> getDeactivePrescription(Context ctx, String name, long patientId) {
		ArrayList<Prescription> l = new ArrayList<Prescription>();
		// Returns inactive rows, those with active_flag 0, for this patient and medicine name, newest
		// created_time first; empty list when none match.
		String selection = "medicine_name = ?  and active_flag = 0 and patient_id = ?";

		// Values bind to the placeholders in order: the name fills the first "?" and the patient
		// id the second.
		String[] selectionArgs = new String[] { String.valueOf(name), String.valueOf(patientId) };

		Cursor cs = ctx.getContentResolver().query(ProviderPMS.CONTENT_URI_PRESCRITPITON, null, selection,
				selectionArgs, "created_time desc ");
		while (cs.moveToNext()) {
			Prescription pres = new Prescription();
			pres.setComments(cs.getString(cs.getColumnIndex("comments")));
			pres.setCreatedBy(cs.getString(cs.getColumnIndex("created_by")));
			pres.setCreatedTime(cs.getLong(cs.getColumnIndex("created_time")));
			pres.setCreatedTime(cs.getLong(cs.getColumnIndex("created_time")));
			pres.setEndDate(cs.getLong(cs.getColumnIndex("end_date")));
			pres.setFrequency(cs.getString(cs.getColumnIndex("frequency")));
			pres.setId(cs.getLong(cs.getColumnIndex("_id")));
			pres.setIndication(cs.getString(cs.getColumnIndex("indication")));
			pres.setMedicineName(cs.getString(cs.getColumnIndex("medicine_name")));
			pres.setPatientIdLocal(cs.getLong(cs.getColumnIndex("patient_id")));
			pres.setPrescriptionIDServer(cs.getLong(cs.getColumnIndex("prescription_id_server")));
			pres.setQuantity(cs.getString(cs.getColumnIndex("quantity")));
			pres.setUnit(cs.getString(cs.getColumnIndex("unit")));
			pres.setRoute(cs.getString(cs.getColumnIndex("route")));
			pres.setStartDate(cs.getLong(cs.getColumnIndex("start_date")));
			pres.setSyncFlag(cs.getInt(cs.getColumnIndex("synFlag")));
			pres.setActiveFlag(cs.getInt(cs.getColumnIndex("active_flag")));
			pres.setCreatedByID(cs.getInt(cs.getColumnIndex("created_by_id")));
			l.add(pres);
		}
		if (cs != null)
			cs.close();

		return l;
	}

	/**
	 * @param ctx
	 * @param prescription
	 */
	public int updateByLocalID(Context ctx, Prescription prescription) {
		// Returns the number of rows the provider updated: 0 when prescription is null or when no
		// row has its _id.
		int i = 0;
		if (prescription == null)
			return i;

		String selection = "_id = ? ";
		// The row is found by getId(), so the object must carry the local key, as set by the
		// readers from _id.
		String[] selectionArgs = new String[] { String.valueOf(prescription.getId()) };

		ContentValues cv = new ContentValues();

		// All sixteen columns are overwritten, so any field the caller left unset on the object
		// replaces the stored value with its default.
		cv.put("comments", prescription.getComments());
		cv.put("created_by", prescription.getCreatedBy());
		cv.put("created_time", prescription.getCreatedTime());
		cv.put("end_date", prescription.getEndDate());
		cv.put("frequency", prescription.getFrequency());
		cv.put("indication", prescription.getIndication());
		cv.put("medicine_name", prescription.getMedicineName());
		cv.put("patient_id", prescription.getPatientIdLocal());
		cv.put("prescription_id_server", prescription.getPrescriptionIDServer());
		cv.put("quantity", prescription.getQuantity());
		cv.put("unit", prescription.getUnit());
		cv.put("route", prescription.getRoute());
		cv.put("start_date", prescription.getStartDate());
		cv.put("synFlag", prescription.getSyncFlag());
		cv.put("active_flag", prescription.getActiveFlag());
		cv.put("created_by_id", prescription.getCreatedByID());

		i = ctx.getContentResolver().update(ProviderPMS.CONTENT_URI_PRESCRITPITON, cv, selection, selectionArgs);

		return i;
	}

	/**
	 * @param ctx
	 * @param prescription
	 */
	public int updateByServerId(Context ctx, Prescription prescription) {
		// Returns the updated row count, or 0 for a null prescription.
		int i = 0;
		if (prescription == null) {
			return i;
		}
		// Every row sharing this server id receives identical values, while each row keeps its own
		// _id.
		String selection = "prescription_id_server = ? ";
		String[] selectionArgs = new String[] { String.valueOf(prescription.getPrescriptionIDServer()) };

		ContentValues cv = new ContentValues();

		cv.put("comments", prescription.getComments());
		cv.put("created_by", prescription.getCreatedBy());
		cv.put("created_time", prescription.getCreatedTime());
		cv.put("end_date", prescription.getEndDate());
		cv.put("frequency", prescription.getFrequency());
		cv.put("indication", prescription.getIndication());
		cv.put("medicine_name", prescription.getMedicineName());
		cv.put("patient_id", prescription.getPatientIdLocal());
		// prescription_id_server is written back with the same value it was matched on, so the row
		// keeps that key.
		cv.put("prescription_id_server", prescription.getPrescriptionIDServer());
		cv.put("quantity", prescription.getQuantity());
		cv.put("unit", prescription.getUnit());
		cv.put("route", prescription.getRoute());
		cv.put("start_date", prescription.getStartDate());
		cv.put("synFlag", prescription.getSyncFlag());
		cv.put("active_flag", prescription.getActiveFlag());
		cv.put("created_by_id", prescription.getCreatedByID());

		i = ctx.getContentResolver().update(ProviderPMS.CONTENT_URI_PRESCRITPITON, cv, selection, selectionArgs);

		return i;
	}

	/**
	 * @param ctx
	 * @return boolean
	 */
	public boolean isPrescriptionEmpty(Context ctx) {
		// result is reassigned on both branches below, so this starting value is never returned.
		boolean result = false;
		// Fetches all rows and columns only to count them.
		Cursor cs = ctx.getContentResolver().query(ProviderPMS.CONTENT_URI_PRESCRITPITON, null, null, null, null);
		// Returns true when the cursor is null or has zero rows, and false when at least one row
		// exists.
		if (cs != null && cs.getCount() > 0) {
			result = false;
		} else
			result = true;
		if (cs != null)
			cs.close();
		return result;
	}

	/**
	 * @param ctx
	 */
	public int delete(Context ctx) {
		// Returns 0 without a query when ctx is null.
		if (ctx == null)
			return 0;
		// A null selection removes every row in the table, and the count of deleted rows is
		// returned.
		return ctx.getContentResolver().delete(ProviderPMS.CONTENT_URI_PRESCRITPITON, null, null);
	}

	/**
	 * @param ctx
	 * @param idLocalPatient
	 */
	public int deleteByPatientId(Context ctx, long idLocalPatient) {
		// Only ids below -1 are turned away with 0; for example, -2 returns 0, while -1 and 0
		// still reach the delete and remove rows holding those patient_id values.
		if (idLocalPatient < -1)
			return 0;

		String slection = "patient_id = ? ";
		String[] selectionArgs = new String[] { String.valueOf(idLocalPatient) };

		// Returns the number of rows removed for that patient id.
		return ctx.getContentResolver().delete(ProviderPMS.CONTENT_URI_PRESCRITPITON, slection, selectionArgs);

	}

	/**
	 * Assigns the current user as creator of prescriptions that have none.
	 * 
	 * @param ctx
	 */
	public int prepareData(Context ctx) {
		// Returns the number of rows that had their creator fields filled in.
		int i = 0;
		// The placeholder is bound to "0", and the ISNULL test catches rows that have no value, so
		// both kinds receive the current user.
		String selection = "created_by_id = ? OR created_by_id ISNULL ";
		String[] selectionArgs = new String[]{"0"};
		
		// The user id and names are read from the shared preferences at call time, so the values
		// written depend on who is signed in when this runs.
		AppSharedUserPreferences prefs = new AppSharedUserPreferences(ctx);
		ContentValues cv = new ContentValues();
		cv.put("created_by_id", prefs.getUserId());
		// Builds the display string as first, space, last, then the position in parentheses plus a
		// trailing space; for example, first F, last L and position P give "F L (P) ".
		cv.put("created_by", prefs.getFirstName()+" "+prefs.getLastName()+" ("+prefs.getPosition()+") ");
		
		i = ctx.getContentResolver().update(ProviderPMS.CONTENT_URI_PRESCRITPITON, cv, selection, selectionArgs);
	
		// The URI is joined directly to "row updated=" with no separator, under the log tag
		// prepare_data.
		Log.d("prepare_data", ProviderPMS.CONTENT_URI_PRESCRITPITON+"row updated="+i);
		return i;
	}

}
