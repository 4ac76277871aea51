/*
 * Maps PatientImages entities to and from rows of the patient images table behind
 * ProviderPMS.CONTENT_URI_PATIENT_IMAGES, doing every read and write through the Context's
 * ContentResolver. Writes copy the entity's getters into a ContentValues under fixed column names.
 * Reads run a query with at most one equality filter and rebuild each entity from the Cursor,
 * column by column. insert never sets device_id, yet update, updateDownload and updateUpload all
 * use device_id as the row key, while server_id ties a row to its server copy. prepareData and
 * getPatientImagesCount both go through the user id held in AppSharedUserPreferences: the first
 * stamps it on ownerless rows, the second counts rows created under it.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.PatientImages;
import com.melvania.interfaces.Image;
import com.melvania.interfaces.ImageCntrl;
import com.melvania.sharedpreference.AppSharedUserPreferences;

import java.util.ArrayList;

/**
 * Stateless apart from the TAG constant, so one instance or many behave the same; only
 * updateDownload and updateUpload are marked as overrides of ImageCntrl.
 */
public class PatientImagesCntrl implements ImageCntrl {
	public static final String TAG = PatientImagesCntrl.class.getSimpleName();

	/**
	 * Returns null without touching the provider when image is null; otherwise returns whatever
	 * Uri the resolver insert yields for the new row.
	 */
	public Uri insert(Context context, PatientImages image) {
		Uri uri = null;
		if (null != image) {
			ContentValues con = new ContentValues();
			con.put("server_id",
					image.getServerId());
			con.put("patient_local_id",
					image.getPatientLocalId());
			con.put("patient_server_id",
					image.getPatientServerId());
			con.put("created_time_stamp",
					image.getCreatedTime());
			con.put("created_by_id",
					image.getCreatedById());
			con.put("image_id",
					image.getImageReferanceId());
			con.put("image_name",
					image.getImageName());
			con.put("image_note",
					image.getImageNote());
			con.put("sync_flag",
					image.getSyncFlag());
			con.put("upload_status",
					image.getUploadStatus());
			con.put("download_status", image.getDownloadStatus());

			// device_id is absent from the values, so the stored row gets no device_id from this
			// call.
			uri = context.getContentResolver().insert(
					ProviderPMS.CONTENT_URI_PATIENT_IMAGES, con);
		}
		return uri;
	}

	/**
	 * Reads every row with no selection or sort order. The constructor takes sync_flag before
	 * image_note, unlike the order insert uses, so a change to the PatientImages constructor must
	 * keep every reader's argument order in step.
	 */
	public ArrayList<PatientImages> getImages(Context context) {
		ArrayList<PatientImages> arrayList = new ArrayList<PatientImages>();
		Cursor res = context.getContentResolver().query(
				ProviderPMS.CONTENT_URI_PATIENT_IMAGES, null, null, null, null);

		// A fresh Cursor sits before the first row, so moveToNext visits each row once; an empty
		// table leaves the loop unentered and returns an empty list.
		while (res.moveToNext()) {
			PatientImages images = new PatientImages(
					res.getLong(res
							.getColumnIndex("device_id")),
					res.getLong(res
							.getColumnIndex("server_id")),
					res.getLong(res
							.getColumnIndex("patient_local_id")),
					res.getLong(res
							.getColumnIndex("patient_server_id")),
					res.getLong(res
							.getColumnIndex("created_time_stamp")),
					res.getLong(res
							.getColumnIndex("created_by_id")),
					res.getString(res
							.getColumnIndex("image_id")),
					res.getString(res
							.getColumnIndex("image_name")),
					res.getInt(res
							.getColumnIndex("sync_flag")),
					res.getString(res
							.getColumnIndex("image_note")),
							res.getInt(res
									.getColumnIndex("upload_status")),
									res.getInt(res
											.getColumnIndex("download_status")));
									
			arrayList.add(images);
		}

		if (null != res) {
			res.close();
		}
		Log.d(TAG, "patient images list size :" + arrayList.size());
		return arrayList;
	}

	/**
	 * Filters on patient_local_id, the device-side patient key, not patient_server_id. A patientId
	 * of zero or below skips the query and returns an empty list.
	 */
	public ArrayList<PatientImages> getImagesByPatient(Context context,
			long patientId) {
		ArrayList<PatientImages> arrayList = new ArrayList<PatientImages>();
		if (patientId > 0) {
			String selection = "patient_local_id =? ";
			// The id is bound as text through the placeholder, so patient 42 becomes the argument
			// "42" for "patient_local_id =? ".
			String[] selectionArgs = { String.valueOf(patientId) };
			Cursor res = context.getContentResolver().query(
					ProviderPMS.CONTENT_URI_PATIENT_IMAGES, null, selection,
					selectionArgs, null);

			while (res.moveToNext()) {
				PatientImages images = new PatientImages(
						res.getLong(res
								.getColumnIndex("device_id")),
						res.getLong(res
								.getColumnIndex("server_id")),
						res.getLong(res
								.getColumnIndex("patient_local_id")),
						res.getLong(res
								.getColumnIndex("patient_server_id")),
						res.getLong(res
								.getColumnIndex("created_time_stamp")),
						res.getLong(res
								.getColumnIndex("created_by_id")),
						res.getString(res
								.getColumnIndex("image_id")),
						res.getString(res
								.getColumnIndex("image_name")),
						res.getInt(res
								.getColumnIndex("sync_flag")),
						res.getString(res
								.getColumnIndex("image_note")),
								res.getInt(res
										.getColumnIndex("upload_status")),
										res.getInt(res
												.getColumnIndex("download_status")));
				arrayList.add(images);
			}

			if (null != res) {
				res.close();
			}
		}
		Log.d(TAG, "patient images list size :" + arrayList.size());
		return arrayList;
	}

	/**
	 * Has no guard on the value, so 0 is a valid filter and matches rows whose sync_flag is 0.
	 */
	public ArrayList<PatientImages> getImagesBySyncFlag(Context context,
			long syncFlag) {
		ArrayList<PatientImages> arrayList = new ArrayList<PatientImages>();
		String selection = "sync_flag =? ";
		String[] selectionArgs = { String.valueOf(syncFlag) };
		Cursor res = context.getContentResolver().query(
				ProviderPMS.CONTENT_URI_PATIENT_IMAGES, null, selection,
				selectionArgs, null);

		while (res.moveToNext()) {
			PatientImages images = new PatientImages(
					res.getLong(res
							.getColumnIndex("device_id")),
					res.getLong(res
							.getColumnIndex("server_id")),
					res.getLong(res
							.getColumnIndex("patient_local_id")),
					res.getLong(res
							.getColumnIndex("patient_server_id")),
					res.getLong(res
							.getColumnIndex("created_time_stamp")),
					res.getLong(res
							.getColumnIndex("created_by_id")),
					res.getString(res
							.getColumnIndex("image_id")),
					res.getString(res
							.getColumnIndex("image_name")),
					res.getInt(res
							.getColumnIndex("sync_flag")),
					res.getString(res
							.getColumnIndex("image_note")),
							res.getInt(res
									.getColumnIndex("upload_status")),
									res.getInt(res
											.getColumnIndex("download_status")));
									
			arrayList.add(images);
		}

		if (null != res) {
			res.close();
		}
		Log.d(TAG, "patient images by sync flag list size :" + arrayList.size());
		return arrayList;
	}

	/**
	 * Works like getImagesBySyncFlag but on upload_status; callers pass the same int they later
	 * write through updateUpload.
	 */
	public ArrayList<PatientImages> getImagesByUploadStatus(Context context,
			long uploadStatus) {
		ArrayList<PatientImages> arrayList = new ArrayList<PatientImages>();
		String selection = "upload_status =? ";
		String[] selectionArgs = { String.valueOf(uploadStatus) };
		Cursor res = context.getContentResolver().query(
				ProviderPMS.CONTENT_URI_PATIENT_IMAGES, null, selection,
				selectionArgs, null);

		while (res.moveToNext()) {
			PatientImages images = new PatientImages(
					res.getLong(res
							.getColumnIndex("device_id")),
					res.getLong(res
							.getColumnIndex("server_id")),
					res.getLong(res
							.getColumnIndex("patient_local_id")),
					res.getLong(res
							.getColumnIndex("patient_server_id")),
					res.getLong(res
							.getColumnIndex("created_time_stamp")),
					res.getLong(res
							.getColumnIndex("created_by_id")),
					res.getString(res
							.getColumnIndex("image_id")),
					res.getString(res
							.getColumnIndex("image_name")),
					res.getInt(res
							.getColumnIndex("sync_flag")),
					res.getString(res
							.getColumnIndex("image_note")),
							res.getInt(res
									.getColumnIndex("upload_status")),
									res.getInt(res
											.getColumnIndex("download_status")));
									
			arrayList.add(images);
		}

		if (null != res) {
			res.close();
		}
		Log.d(TAG, "patient images by upload flag list size :"
				+ arrayList.size());
		return arrayList;
	}

	/**
	 * Returns the first row whose server_id matches, or null when none match or when serverId is
	 * zero or below, in which case no query runs.
	 */
	public PatientImages getImagesByServerId(Context context, long serverId) {

		PatientImages images = null;
		if (serverId > 0) {
			String selection = "server_id =? ";
			String[] selectionArgs = { String.valueOf(serverId) };
			Cursor res = context.getContentResolver().query(
					ProviderPMS.CONTENT_URI_PATIENT_IMAGES, null, selection,
					selectionArgs, null);

			// An if rather than a loop, so when several rows share a server_id only the first in
			// cursor order is returned.
			if (res.moveToNext()) {
				images = new PatientImages(
						res.getLong(res
								.getColumnIndex("device_id")),
						res.getLong(res
								.getColumnIndex("server_id")),
						res.getLong(res
								.getColumnIndex("patient_local_id")),
						res.getLong(res
								.getColumnIndex("patient_server_id")),
						res.getLong(res
								.getColumnIndex("created_time_stamp")),
						res.getLong(res
								.getColumnIndex("created_by_id")),
						res.getString(res
								.getColumnIndex("image_id")),
						res.getString(res
								.getColumnIndex("image_name")),
						res.getInt(res
								.getColumnIndex("sync_flag")),
						res.getString(res
								.getColumnIndex("image_note")),
								res.getInt(res
										.getColumnIndex("upload_status")),
										res.getInt(res
												.getColumnIndex("download_status")));
			}

			if (null != res) {
				res.close();
			}
		}
		Log.d(TAG, "patient images by serverId :" + images);
		return images;
	}

	/**
	 * Looks up the row by its local device_id, the same key the update methods use; returns null
	 * for no match or an id of zero or below.
	 */
	public PatientImages getImagesByDeviceId(Context context, long deviceId) {

		PatientImages images = null;
		if (deviceId > 0) {
			String selection = "device_id =? ";
			String[] selectionArgs = { String.valueOf(deviceId) };
			Cursor res = context.getContentResolver().query(
					ProviderPMS.CONTENT_URI_PATIENT_IMAGES, null, selection,
					selectionArgs, null);

			if (res.moveToNext()) {
				images = new PatientImages(
						res.getLong(res
								.getColumnIndex("device_id")),
						res.getLong(res
								.getColumnIndex("server_id")),
						res.getLong(res
								.getColumnIndex("patient_local_id")),
						res.getLong(res
								.getColumnIndex("patient_server_id")),
						res.getLong(res
								.getColumnIndex("created_time_stamp")),
						res.getLong(res
								.getColumnIndex("created_by_id")),
						res.getString(res
								.getColumnIndex("image_id")),
						res.getString(res
								.getColumnIndex("image_name")),
						res.getInt(res
								.getColumnIndex("sync_flag")),
						res.getString(res
								.getColumnIndex("image_note")),
								res.getInt(res
										.getColumnIndex("upload_status")),
										res.getInt(res
												.getColumnIndex("download_status")));
			}

			if (null != res) {
				res.close();
			}
		}
		Log.d(TAG, "patient images by serverId :" + images);
		return images;
	}

	/**
	 * Passes no selection, so every image row is removed; the return value is the count the
	 * resolver reports.
	 */
	public int delete(Context context) {
		int rowCount = context.getContentResolver().delete(
				ProviderPMS.CONTENT_URI_PATIENT_IMAGES, null, null);
		return rowCount;
	}

	/**
	 * Rewrites every column except device_id on the row whose device_id equals
	 * image.getDeviceId(). Returns 0 for a null image or when no row matches.
	 */
	public int update(Context mContext, PatientImages image) {

		int countUpdate = 0;
		if (image != null) {
			ContentValues con = new ContentValues();
			con.put("server_id",
					image.getServerId());
			con.put("patient_local_id",
					image.getPatientLocalId());
			con.put("patient_server_id",
					image.getPatientServerId());
			con.put("created_time_stamp",
					image.getCreatedTime());
			con.put("created_by_id",
					image.getCreatedById());
			con.put("image_id",
					image.getImageReferanceId());
			con.put("image_name",
					image.getImageName());
			con.put("image_note",
					image.getImageNote());
			con.put("sync_flag",
					image.getSyncFlag());
			con.put("upload_status",
					image.getUploadStatus());
			con.put("download_status", image.getDownloadStatus());

			String selection = "device_id =? ";
			// The key comes from the entity itself, so an entity built by insert's caller without
			// a device_id will not match the stored row.
			String[] selectionArgs = { String.valueOf(image.getDeviceId()) };
			countUpdate = mContext.getContentResolver().update(
					ProviderPMS.CONTENT_URI_PATIENT_IMAGES, con, selection,
					selectionArgs);
		}
		return countUpdate;
	}

	/**
	 * Changes only download_status, leaving the other columns as they are. The Image's getId() is
	 * matched against device_id, so an Image passed here must carry the local row id.
	 */
	@Override
	public int updateDownload(Context mContext, Image image,
			int status) {
		Log.d(TAG, TAG + " upadte Download called");
		int countUpdate = 0;
		if (null != image) {
			ContentValues con = new ContentValues();
			con.put("download_status", status);

			String selection = "device_id =? ";
			String[] selectionArgs = { String.valueOf(image.getId()) };
			countUpdate = mContext.getContentResolver().update(
					ProviderPMS.CONTENT_URI_PATIENT_IMAGES, con, selection,
					selectionArgs);
		}
		return countUpdate;
	}

	/**
	 * Mirrors updateDownload for upload_status; the count returned is the number of rows whose
	 * device_id equals image.getId().
	 */
	@Override
	public int updateUpload(Context mContext, Image image, int status) {
		int countUpdate = 0;
		if (null != image) {
			ContentValues con = new ContentValues();
			con.put("upload_status", status);

			String selection = "device_id =? ";
			String[] selectionArgs = { String.valueOf(image.getId()) };
			countUpdate = mContext.getContentResolver().update(
					ProviderPMS.CONTENT_URI_PATIENT_IMAGES, con, selection,
					selectionArgs);
		}
		return countUpdate;
	}

	/**
	 * Counts only rows whose created_by_id equals the user id held in AppSharedUserPreferences, so
	 * rows still ownerless before prepareData runs are left out.
	 */
	public int getPatientImagesCount(Context context) {
		String where = "created_by_id = ? ";
		String[] selectionARG = { String.valueOf(new AppSharedUserPreferences(context).getUserId()) };

		Cursor cursor = context.getContentResolver().query(
				ProviderPMS.CONTENT_URI_PATIENT_IMAGES, null, where,
				selectionARG, null);
		int count = cursor.getCount();
		Log.v(TAG, "cursor count  : " + cursor.getCount());
		if (cursor != null) {
			cursor.close();
		}
		return count;
	}

	/**
	 * Returns the number of rows the resolver reports as changed. For example, with rows whose
	 * created_by_id is 0, null and 7 and a current user id of 7, the first two match the selection
	 * and the call returns 2.
	 */
	public int prepareData(Context context) {
		// Rows without an owner are assigned to the current user
		String where = "created_by_id= ? OR created_by_id ISNULL ";
		// The single bound 0 fills the one placeholder, so the selection matches rows whose owner
		// is 0; the ISNULL branch needs no argument and catches rows where the column was never
		// set.
		String[] selectionArgs = new String[] { String.valueOf(0) };

		AppSharedUserPreferences user = new AppSharedUserPreferences(context);

		ContentValues value = new ContentValues();
		// The owner written is the current user id from AppSharedUserPreferences, the same value
		// getPatientImagesCount filters on.
		value.put("created_by_id", user.getUserId());

		int updatedRow = context.getContentResolver().update(
				ProviderPMS.CONTENT_URI_PATIENT_IMAGES, value, where,
				selectionArgs);

		Log.d("prepare_data", ProviderPMS.CONTENT_URI_PATIENT_IMAGES
				+ " upadated:" + updatedRow);
		return updatedRow;
	}
}
