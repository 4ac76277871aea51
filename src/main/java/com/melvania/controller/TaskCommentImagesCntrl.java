/*
 * Reads and writes task comment image rows through the content provider at
 * ProviderPMS.CONTENT_URI_TASK_COMMENT_IMAGES, turning each row into a TaskCommentImage and back.
 * Writes copy entity getters into ContentValues keyed by column name. Reads walk a Cursor and pass
 * twelve columns to the TaskCommentImage constructor in one fixed order, and that order is
 * repeated in each of the six read methods. Inserts never set device_id, while update,
 * updateDownload and updateUpload all find their row by device_id, so updates rely on a device_id
 * that the insert itself does not supply.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.TaskCommentImage;
import com.melvania.interfaces.Image;
import com.melvania.interfaces.ImageCntrl;

import java.util.ArrayList;

public class TaskCommentImagesCntrl implements ImageCntrl
{
	public static final String TAG = TaskCommentImagesCntrl.class.getSimpleName();
	/**
	 * Returns the provider's Uri for the new row, or null without touching the provider when
	 * patientImage is null. The eleven columns written leave out device_id. ContentValues is keyed
	 * by name, so the order of the puts here need not follow the constructor order the readers
	 * use.
	 */
	public Uri insert(Context context, TaskCommentImage patientImage)
	{
		Uri result = null;
		if(patientImage != null)
		{
			ContentValues con = new ContentValues();
			con.put("server_id", patientImage.getServerTaskCommentAttachId());
			con.put("task_comment_server_id", patientImage.getServerTaskCommentId());
			con.put("task_comment_local_id", patientImage.getDeviceTaskCommentId());
			con.put("patient_server_id", patientImage.getServerPatientId());
			con.put("created_time_stamp", patientImage.getCreatedTime());
			con.put("created_by_id", patientImage.getCreatedById());
			con.put("image_id", patientImage.getImageRefId());
			con.put("image_name", patientImage.getFileName());
			con.put("sync_flag", patientImage.getSyncFlag());
			con.put("upload_status", patientImage.getUploadStatus());
			con.put("download_status", patientImage.getDownloadStatus());
			
			result = context.getContentResolver().insert(ProviderPMS.CONTENT_URI_TASK_COMMENT_IMAGES, con);
		}
		return result;
	}
	/**
	 * Returns every row in the table with no filter and no sort order, so the list comes back in
	 * whatever order the provider yields. An empty table gives an empty list.
	 */
	public ArrayList<TaskCommentImage> getImages(Context context)
	{
		ArrayList<TaskCommentImage> patientImagesList = new ArrayList<TaskCommentImage>();

		Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_TASK_COMMENT_IMAGES, null, null, null, null);
		while(cursor.moveToNext())
		{
			// Constructor arguments are positional: server_id, device_id, the two comment ids,
			// patient_server_id, image_id, image_name, created time, creator, then sync, upload
			// and download status. A column that is added or reordered must be changed here and in
			// the five other copies in this class.
			TaskCommentImage taskCommentImage = new TaskCommentImage(
								cursor.getLong(cursor.getColumnIndex("server_id")), 
								cursor.getLong(cursor.getColumnIndex("device_id")),
								cursor.getLong(cursor.getColumnIndex("task_comment_server_id")), 
								cursor.getLong(cursor.getColumnIndex("task_comment_local_id")),
								cursor.getLong(cursor.getColumnIndex("patient_server_id")),
								cursor.getString(cursor.getColumnIndex("image_id")),
								cursor.getString(cursor.getColumnIndex("image_name")),
								cursor.getLong(cursor.getColumnIndex("created_time_stamp")),
								cursor.getLong(cursor.getColumnIndex("created_by_id")),
								cursor.getInt(cursor.getColumnIndex("sync_flag")),
								cursor.getInt(cursor.getColumnIndex("upload_status")),
								cursor.getInt(cursor.getColumnIndex("download_status")));
			
			patientImagesList.add(taskCommentImage);

		}

		if(cursor != null)
		{
			cursor.close();
		}
		Log.d(TAG,"patient images list size :"+patientImagesList.size());

		return patientImagesList;
	}
	/**
	 * A patientDeviceId of zero or less returns an empty list without querying. The table keeps
	 * only the patient's server id, so rows are matched through that patient's server_Id.
	 */
	public ArrayList<TaskCommentImage> getImagesByPatient(Context context,long patientDeviceId)
	{
		ArrayList<TaskCommentImage> patientImagesList = new ArrayList<TaskCommentImage>();

		if(patientDeviceId > 0)
		{

			// Example: patientDeviceId 7 binds "7" to the placeholder. The subquery yields the
			// server_Id of the patient row whose _id is 7, and every image whose patient_server_id
			// equals that value is returned. A NULL server_Id matches no image under SQL IN rules.
			String where = "patient_server_id IN (SELECT server_Id FROM patient WHERE _id =?) ";

			String[] valus = {String.valueOf(patientDeviceId)};

			Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_TASK_COMMENT_IMAGES, null, where, valus, null);
			while(cursor.moveToNext())
			{
				TaskCommentImage taskCommentImage = new TaskCommentImage(
									cursor.getLong(cursor.getColumnIndex("server_id")), 
									cursor.getLong(cursor.getColumnIndex("device_id")),
									cursor.getLong(cursor.getColumnIndex("task_comment_server_id")), 
									cursor.getLong(cursor.getColumnIndex("task_comment_local_id")),
									cursor.getLong(cursor.getColumnIndex("patient_server_id")),
									cursor.getString(cursor.getColumnIndex("image_id")),
									cursor.getString(cursor.getColumnIndex("image_name")),
									cursor.getLong(cursor.getColumnIndex("created_time_stamp")),
									cursor.getLong(cursor.getColumnIndex("created_by_id")),
									cursor.getInt(cursor.getColumnIndex("sync_flag")),
									cursor.getInt(cursor.getColumnIndex("upload_status")),
									cursor.getInt(cursor.getColumnIndex("download_status")));

				patientImagesList.add(taskCommentImage);								

			}

			if(cursor != null)
			{
				cursor.close();
			}
		}
		Log.d(TAG,"patient images list size :"+patientImagesList.size());

		return patientImagesList;
	}
	/*
	 * This method returns all the images details as per their sync status.
	 * 
	 * params Context mContext, long isSynced
	 * 
	 * returns Records those are available with given sync flag.
	 * */

	public ArrayList<TaskCommentImage> getImagesBySyncFlag(Context mContext, long isSynced)
	{
		ArrayList<TaskCommentImage> patientImagesList = new ArrayList<TaskCommentImage>();


		// There is no range check, so any value, zero included, is queried. For example, isSynced
		// 1 is bound as the text "1".
		String where = "sync_flag =? ";

		String[] valus = {String.valueOf(isSynced)};

		Cursor cursor = mContext.getContentResolver().query(ProviderPMS.CONTENT_URI_TASK_COMMENT_IMAGES, null, where, valus, null);
		while(cursor.moveToNext())
		{
			TaskCommentImage taskCommentImage = new TaskCommentImage(
								cursor.getLong(cursor.getColumnIndex("server_id")), 
								cursor.getLong(cursor.getColumnIndex("device_id")),
								cursor.getLong(cursor.getColumnIndex("task_comment_server_id")), 
								cursor.getLong(cursor.getColumnIndex("task_comment_local_id")),
								cursor.getLong(cursor.getColumnIndex("patient_server_id")),
								cursor.getString(cursor.getColumnIndex("image_id")),
								cursor.getString(cursor.getColumnIndex("image_name")),
								cursor.getLong(cursor.getColumnIndex("created_time_stamp")),
								cursor.getLong(cursor.getColumnIndex("created_by_id")),
								cursor.getInt(cursor.getColumnIndex("sync_flag")),
								cursor.getInt(cursor.getColumnIndex("upload_status")),
								cursor.getInt(cursor.getColumnIndex("download_status")));

			patientImagesList.add(taskCommentImage);								

		}

		if(cursor != null)
		{
			cursor.close();
		}
		
		Log.d(TAG,"patient images by sync flag list size :"+patientImagesList.size());

		return patientImagesList;
	}
	/*
	 * This method returns all the images details as per their upload status.
	 * 
	 * params Context mContext, long uploadStatus
	 * 
	 * returns Records those are available with given status.
	 * 
	 * */
	public ArrayList<TaskCommentImage> getImagesByUploadStatus(Context mContext, long uploadStatus)
	{
		ArrayList<TaskCommentImage> patientImagesList = new ArrayList<TaskCommentImage>();

		// As with the sync flag query, uploadStatus is bound as text, so 2 becomes "2", and every
		// matching row is returned in provider order.
		String where = "upload_status =? ";

		String[] valus = {String.valueOf(uploadStatus)};

		Cursor cursor = mContext.getContentResolver().query(ProviderPMS.CONTENT_URI_TASK_COMMENT_IMAGES, null, where, valus, null);
		while(cursor.moveToNext())
		{
			TaskCommentImage taskCommentImage = new TaskCommentImage(
								cursor.getLong(cursor.getColumnIndex("server_id")), 
								cursor.getLong(cursor.getColumnIndex("device_id")),
								cursor.getLong(cursor.getColumnIndex("task_comment_server_id")), 
								cursor.getLong(cursor.getColumnIndex("task_comment_local_id")),
								cursor.getLong(cursor.getColumnIndex("patient_server_id")),
								cursor.getString(cursor.getColumnIndex("image_id")),
								cursor.getString(cursor.getColumnIndex("image_name")),
								cursor.getLong(cursor.getColumnIndex("created_time_stamp")),
								cursor.getLong(cursor.getColumnIndex("created_by_id")),
								cursor.getInt(cursor.getColumnIndex("sync_flag")),
								cursor.getInt(cursor.getColumnIndex("upload_status")),
								cursor.getInt(cursor.getColumnIndex("download_status")));
			patientImagesList.add(taskCommentImage);								

		}

		if(cursor != null)
		{
			cursor.close();
		}
		
		Log.d(TAG,"patient images by upload flag list size :"+patientImagesList.size());
		
		return patientImagesList;
	}
	/**
	 * Returns null when serverId is zero or negative, or when no row matches.
	 */
	public TaskCommentImage getImagesByServerId(Context context, long serverId)
	{
		TaskCommentImage taskCommentImage = null;
		if(serverId > 0)
		{

			String where = "server_id =? ";

			String[] valus = {String.valueOf(serverId)};

			Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_TASK_COMMENT_IMAGES, null, where, valus, null);
			// moveToNext on a fresh cursor moves to the first row, so this if reads at most one
			// row. If several rows share a server_id, the rest are ignored.
			if(cursor.moveToNext())
			{
				taskCommentImage = new TaskCommentImage(
									cursor.getLong(cursor.getColumnIndex("server_id")), 
									cursor.getLong(cursor.getColumnIndex("device_id")),
									cursor.getLong(cursor.getColumnIndex("task_comment_server_id")), 
									cursor.getLong(cursor.getColumnIndex("task_comment_local_id")),
									cursor.getLong(cursor.getColumnIndex("patient_server_id")),
									cursor.getString(cursor.getColumnIndex("image_id")),
									cursor.getString(cursor.getColumnIndex("image_name")),
									cursor.getLong(cursor.getColumnIndex("created_time_stamp")),
									cursor.getLong(cursor.getColumnIndex("created_by_id")),
									cursor.getInt(cursor.getColumnIndex("sync_flag")),
									cursor.getInt(cursor.getColumnIndex("upload_status")),
									cursor.getInt(cursor.getColumnIndex("download_status")));

			}

			if(cursor != null)
			{
				cursor.close();
			}
		}
		Log.d(TAG,"patient images by serverId :"+taskCommentImage);

		return taskCommentImage;
	}
	/**
	 * Does the same lookup as getImagesByServerId but on device_id, the key that update and the
	 * two status methods also use. A zero or negative deviceId returns null without a query, and
	 * only the first matching row is read.
	 */
	public TaskCommentImage getImagesByDeviceId(Context context, long deviceId)
	{
		TaskCommentImage taskCommentImage = null;
		if(deviceId > 0)
		{

			String where = "device_id =? ";

			String[] valus = {String.valueOf(deviceId)};

			Cursor cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_TASK_COMMENT_IMAGES, null, where, valus, null);
			if(cursor.moveToNext())
			{
				taskCommentImage = new TaskCommentImage(
									cursor.getLong(cursor.getColumnIndex("server_id")), 
									cursor.getLong(cursor.getColumnIndex("device_id")),
									cursor.getLong(cursor.getColumnIndex("task_comment_server_id")), 
									cursor.getLong(cursor.getColumnIndex("task_comment_local_id")),
									cursor.getLong(cursor.getColumnIndex("patient_server_id")),
									cursor.getString(cursor.getColumnIndex("image_id")),
									cursor.getString(cursor.getColumnIndex("image_name")),
									cursor.getLong(cursor.getColumnIndex("created_time_stamp")),
									cursor.getLong(cursor.getColumnIndex("created_by_id")),
									cursor.getInt(cursor.getColumnIndex("sync_flag")),
									cursor.getInt(cursor.getColumnIndex("upload_status")),
									cursor.getInt(cursor.getColumnIndex("download_status")));

			}

			if(cursor != null)
			{
				cursor.close();
			}
		}
		Log.d(TAG,"patient images by serverId :"+taskCommentImage);

		return taskCommentImage;
	}
	/**
	 * Deletes every row in the table, because both the selection and its arguments are null, and
	 * returns how many rows the provider reports removed.
	 */
	public int delete(Context context)
	{
		int rowCount = 0;
		rowCount = context.getContentResolver().delete(ProviderPMS.CONTENT_URI_TASK_COMMENT_IMAGES, null, null);
		return rowCount;
	}
	/**
	 * Overwrites every column that insert writes on the row whose device_id matches, and never
	 * changes device_id itself. Returns the updated row count: 0 for a null image, or when no row
	 * has that device id.
	 */
	public int update(Context mContext,TaskCommentImage taskcommentImage)
	{
		int countUpdate = 0;
		if(taskcommentImage != null)
		{
			ContentValues con = new ContentValues();
			con.put("server_id", taskcommentImage.getServerTaskCommentAttachId());
			con.put("task_comment_server_id", taskcommentImage.getServerTaskCommentId());
			con.put("task_comment_local_id", taskcommentImage.getDeviceTaskCommentId());
			con.put("patient_server_id", taskcommentImage.getServerPatientId());
			con.put("created_time_stamp", taskcommentImage.getCreatedTime());
			con.put("created_by_id", taskcommentImage.getCreatedById());
			con.put("image_id", taskcommentImage.getImageRefId());
			con.put("image_name", taskcommentImage.getFileName());
			con.put("sync_flag", taskcommentImage.getSyncFlag());
			con.put("upload_status", taskcommentImage.getUploadStatus());
			con.put("download_status", taskcommentImage.getDownloadStatus());
			
			
			String where = "device_id =? ";

			// getDeviceTaskCommentAttachId identifies the image row itself. It differs from
			// getDeviceTaskCommentId above, whose value goes into task_comment_local_id.
			String [] values = {String.valueOf(taskcommentImage.getDeviceTaskCommentAttachId())};

			countUpdate  = mContext.getContentResolver().update(ProviderPMS.CONTENT_URI_TASK_COMMENT_IMAGES, con, where, values);
		}
		return countUpdate;
	}
	
	
	/**
	 * Changes only download_status and leaves every other column as it is, on the row whose
	 * device_id equals the Image's getId(). Because it takes the Image interface, any ImageCntrl
	 * caller can pass an image here. Returns 0 for a null image.
	 */
	@Override
	public int updateDownload(Context mContext,Image taskCommentImage,int status)
	{
		Log.d(TAG,TAG+ " upadte Download called");
		int countUpdate = 0;
		if(taskCommentImage != null)
		{
			ContentValues con = new ContentValues();
			con.put("download_status",status);
			
			
			String where = "device_id =? ";

			String [] values = {String.valueOf(taskCommentImage.getId())};

			countUpdate  = mContext.getContentResolver().update(ProviderPMS.CONTENT_URI_TASK_COMMENT_IMAGES, con, where, values);
		}
		return countUpdate;
	}

	/**
	 * Counterpart of updateDownload that changes only upload_status, again matching device_id
	 * against getId(). Returns the provider's update count, or 0 for a null image.
	 */
	@Override
	public int updateUpload(Context mContext,Image taskCommentImage,int status)
	{
		int countUpdate = 0;
		if(taskCommentImage != null)
		{
			ContentValues con = new ContentValues();
			con.put("upload_status",status);
			
			
			String where = "device_id =? ";

			String [] values = {String.valueOf(taskCommentImage.getId())};

			countUpdate  = mContext.getContentResolver().update(ProviderPMS.CONTENT_URI_TASK_COMMENT_IMAGES, con, where, values);
		}
		return countUpdate;
	}
}
