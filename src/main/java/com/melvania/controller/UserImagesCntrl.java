/*
 * Reads and writes rows of the user images table through the content resolver at
 * ProviderPMS.CONTENT_URI_USER_IMAGES, converting between UserImages objects and either
 * ContentValues or cursor rows. The readers each filter on one column (none, user_id, sync_flag,
 * upload_status, server_id or device_id) and build every UserImages from the same eleven columns
 * in the same order. The writers locate rows by device_id, so that column serves as the local key
 * for updates and status changes, while insert never sets it. The two ImageCntrl overrides change
 * only a status column, letting code that handles a generic Image record transfer progress on a
 * row without rewriting it. getUserImagesCount and prepareData read the current user id from
 * AppSharedUserPreferences, so their results depend on that stored value.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.UserImages;
import com.melvania.interfaces.Image;
import com.melvania.interfaces.ImageCntrl;
import com.melvania.sharedpreference.AppSharedUserPreferences;

import java.util.ArrayList;

/**
 * Implementing ImageCntrl lets transfer code that holds only an Image reach updateDownload and
 * updateUpload; the other methods are specific to UserImages.
 */
public class UserImagesCntrl implements ImageCntrl {
    public static final String TAG = UserImagesCntrl.class.getSimpleName();

    /**
     * Insert into the user images table an entry related to user images.
     *
     * @param context Context The application context of your package.
     * @param image   Specification of user images.
     * @return The content URI of the inserted row.
     */

    public Uri insert(Context context, UserImages image) {
        Uri uri = null;
        // A null image returns null without calling the resolver; context has no null check and is
        // dereferenced directly, so callers must pass a live one.
        if (image != null) {
            // device_id is not among these values, yet update, updateDownload, updateUpload and
            // getImagesByDeviceId all select rows by device_id.
            ContentValues con = new ContentValues();
            con.put("server_id", image.getServerUserAttachId());
            con.put("user_id", image.getUserId());
            con.put("created_time_stamp", image.getCreatedTime());
            con.put("created_by_id", image.getCreatedById());
            con.put("image_id", image.getImageRefId());
            con.put("image_name", image.getFileName());
            con.put("image_note", image.getNote());
            con.put("sync_flag", image.getSyncFlag());
            con.put("upload_status",
                    image.getUploadStatus());
            con.put("download_status",
                    image.getDownloadStatus());

            // The resolver's result is returned unchanged, so callers get whatever URI the
            // provider reports for the new row.
            uri = context.getContentResolver().insert(
                    ProviderPMS.CONTENT_URI_USER_IMAGES, con);

        }
        return uri;
    }

    /**
     * No selection is given, so every row is read in the provider's default order; an empty table
     * yields an empty list, never null.
     */
    public ArrayList<UserImages> getImages(Context context) {
        ArrayList<UserImages> arrayList = new ArrayList<>();

        Cursor cursor = context.getContentResolver().query(
                ProviderPMS.CONTENT_URI_USER_IMAGES, null, null, null, null);
        while (cursor.moveToNext()) {
            // Argument order is server_id, device_id, user_id, image_id, image_name,
            // created_time_stamp, created_by_id, sync_flag, upload_status, download_status,
            // image_note; all six readers in this class repeat it, so a change to the UserImages
            // constructor has to be mirrored in each.
            UserImages images = new UserImages(
                    cursor.getLong(cursor.getColumnIndex("server_id")),
                    cursor.getLong(cursor.getColumnIndex("device_id")),
                    cursor.getLong(cursor.getColumnIndex("user_id")),
                    cursor.getString(cursor.getColumnIndex("image_id")),
                    cursor.getString(cursor.getColumnIndex("image_name")),
                    cursor.getLong(cursor.getColumnIndex("created_time_stamp")),
                    cursor.getLong(cursor.getColumnIndex("created_by_id")),
                    cursor.getInt(cursor.getColumnIndex("sync_flag")),
                    cursor.getInt(cursor.getColumnIndex("upload_status")),
                    cursor.getInt(cursor.getColumnIndex("download_status")),
                    cursor.getString(cursor.getColumnIndex("image_note")));

            arrayList.add(images);
        }
        // The cursor is closed only after the loop has copied every row into UserImages objects,
        // since cursor values cannot be read once it is closed.
        if (cursor != null)
            cursor.close();

        Log.d(TAG, "patient images list size :" + arrayList.size());
        return arrayList;
    }




    /**
     * A patientId of 0 or below returns an empty list without querying. Rows are matched on
     * user_id.
     */
    public ArrayList<UserImages> getImagesByUser(Context context, long patientId) {
        ArrayList<UserImages> arrayList = new ArrayList<>();
        // The guard skips the query for ids of 0 or below, so for example patientId 0 logs a size
        // of 0 and returns an empty list.
        if (patientId > 0) {
            // The id travels as a bound selection argument for the ? placeholder rather than being
            // concatenated into the where text.
            String selection = "user_id =? ";
            String[] selectionArgs = {String.valueOf(patientId)};

            Cursor cursor = context.getContentResolver().query(
                    ProviderPMS.CONTENT_URI_USER_IMAGES, null, selection,
                    selectionArgs, null);
            while (cursor.moveToNext()) {
                UserImages images = new UserImages(
                        cursor.getLong(cursor.getColumnIndex("server_id")),
                        cursor.getLong(cursor.getColumnIndex("device_id")),
                        cursor.getLong(cursor.getColumnIndex("user_id")),
                        cursor.getString(cursor.getColumnIndex("image_id")),
                        cursor.getString(cursor.getColumnIndex("image_name")),
                        cursor.getLong(cursor.getColumnIndex("created_time_stamp")),
                        cursor.getLong(cursor.getColumnIndex("created_by_id")),
                        cursor.getInt(cursor.getColumnIndex("sync_flag")),
                        cursor.getInt(cursor.getColumnIndex("upload_status")),
                        cursor.getInt(cursor.getColumnIndex("download_status")),
                        cursor.getString(cursor.getColumnIndex("image_note")));


                arrayList.add(images);
            }
            if (cursor != null)
                cursor.close();
        }
        Log.d(TAG, "patient images list size :" + arrayList.size());
        return arrayList;
    }

    /**
     * Query the list of images based on the given sync flag
     *
     * @param context
     * @param syncFlag sync flag to match
     */
    public ArrayList<UserImages> getImagesBySyncFlag(
            Context context, long syncFlag) {
        // No value is filtered out here: a syncFlag of 0 or a negative number is queried like any
        // other, and an empty list comes back when nothing matches.
        ArrayList<UserImages> arrayList = new ArrayList<>();

        String selection = "sync_flag =? ";
        // String.valueOf turns the long into the bound text, so a syncFlag of 2 becomes the
        // argument "2".
        String[] selectionArgs = {String.valueOf(syncFlag)};

        Cursor cursor = context.getContentResolver().query(
                ProviderPMS.CONTENT_URI_USER_IMAGES, null, selection,
                selectionArgs, null);
        while (cursor.moveToNext()) {
            UserImages images = new UserImages(
                    cursor.getLong(cursor.getColumnIndex("server_id")),
                    cursor.getLong(cursor.getColumnIndex("device_id")),
                    cursor.getLong(cursor.getColumnIndex("user_id")),
                    cursor.getString(cursor.getColumnIndex("image_id")),
                    cursor.getString(cursor.getColumnIndex("image_name")),
                    cursor.getLong(cursor.getColumnIndex("created_time_stamp")),
                    cursor.getLong(cursor.getColumnIndex("created_by_id")),
                    cursor.getInt(cursor.getColumnIndex("sync_flag")),
                    cursor.getInt(cursor.getColumnIndex("upload_status")),
                    cursor.getInt(cursor.getColumnIndex("download_status")),
                    cursor.getString(cursor.getColumnIndex("image_note")));


            arrayList.add(images);
        }
        if (cursor != null)
            cursor.close();
        Log.d(TAG, "patient images by sync flag list size :" + arrayList.size());
        return arrayList;
    }

    /**
     * Query the list of images based on the given upload status
     *
     * @param context
     * @param uploadStatus upload status to match
     */
    public ArrayList<UserImages> getImagesByUploadStatus(
            Context context, long uploadStatus) {
        // Same pattern as the sync flag query, filtering on upload_status instead; for example
        // uploadStatus 1 binds "1" and returns every row holding that status.
        ArrayList<UserImages> arrayList = new ArrayList<>();

        String selection = "upload_status =? ";
        String[] selectionArgs = {String.valueOf(uploadStatus)};

        Cursor cursor = context.getContentResolver().query(
                ProviderPMS.CONTENT_URI_USER_IMAGES, null, selection,
                selectionArgs, null);
        while (cursor.moveToNext()) {
            UserImages images = new UserImages(
                    cursor.getLong(cursor.getColumnIndex("server_id")),
                    cursor.getLong(cursor.getColumnIndex("device_id")),
                    cursor.getLong(cursor.getColumnIndex("user_id")),
                    cursor.getString(cursor.getColumnIndex("image_id")),
                    cursor.getString(cursor.getColumnIndex("image_name")),
                    cursor.getLong(cursor.getColumnIndex("created_time_stamp")),
                    cursor.getLong(cursor.getColumnIndex("created_by_id")),
                    cursor.getInt(cursor.getColumnIndex("sync_flag")),
                    cursor.getInt(cursor.getColumnIndex("upload_status")),
                    cursor.getInt(cursor.getColumnIndex("download_status")),
                    cursor.getString(cursor.getColumnIndex("image_note")));


            arrayList.add(images);
        }
        if (cursor != null)
            cursor.close();

        Log.d(TAG, "patient images by upload flag list size :" + arrayList.size());
        return arrayList;
    }


    /**
     * Returns the first row whose server_id matches, or null when serverId is 0 or below or when
     * no row matches; any later matches are ignored.
     */
    public UserImages getImagesByServerId(Context context, long serverId) {
        UserImages images = null;
        if (serverId > 0) {
            String selection = "server_id =? ";
            String[] selectionArgs = {String.valueOf(serverId)};

            Cursor cursor = context.getContentResolver().query(
                    ProviderPMS.CONTENT_URI_USER_IMAGES, null, selection,
                    selectionArgs, null);

            // moveToNext on a fresh cursor moves to the first row, so a single if reads at most
            // one record.
            if (cursor.moveToNext()) {
                images = new UserImages(
                        cursor.getLong(cursor.getColumnIndex("server_id")),
                        cursor.getLong(cursor.getColumnIndex("device_id")),
                        cursor.getLong(cursor.getColumnIndex("user_id")),
                        cursor.getString(cursor.getColumnIndex("image_id")),
                        cursor.getString(cursor.getColumnIndex("image_name")),
                        cursor.getLong(cursor.getColumnIndex("created_time_stamp")),
                        cursor.getLong(cursor.getColumnIndex("created_by_id")),
                        cursor.getInt(cursor.getColumnIndex("sync_flag")),
                        cursor.getInt(cursor.getColumnIndex("upload_status")),
                        cursor.getInt(cursor.getColumnIndex("download_status")),
                        cursor.getString(cursor.getColumnIndex("image_note")));


            }
            if (cursor != null)
                cursor.close();

        }
        Log.d(TAG, "patient images by serverId :" + images);
        return images;
    }

    /**
     * Same lookup keyed on device_id, the column the update methods use to target a row; deviceId
     * of 0 or below returns null without a query.
     */
    public UserImages getImagesByDeviceId(Context context, long deviceId) {
        UserImages images = null;
        if (deviceId > 0) {
            String selection = "device_id =? ";
            String[] selectionArgs = {String.valueOf(deviceId)};

            Cursor cursor = context.getContentResolver().query(
                    ProviderPMS.CONTENT_URI_USER_IMAGES, null, selection,
                    selectionArgs, null);

            if (cursor.moveToNext()) {
                images = new UserImages(
                        cursor.getLong(cursor.getColumnIndex("server_id")),
                        cursor.getLong(cursor.getColumnIndex("device_id")),
                        cursor.getLong(cursor.getColumnIndex("user_id")),
                        cursor.getString(cursor.getColumnIndex("image_id")),
                        cursor.getString(cursor.getColumnIndex("image_name")),
                        cursor.getLong(cursor.getColumnIndex("created_time_stamp")),
                        cursor.getLong(cursor.getColumnIndex("created_by_id")),
                        cursor.getInt(cursor.getColumnIndex("sync_flag")),
                        cursor.getInt(cursor.getColumnIndex("upload_status")),
                        cursor.getInt(cursor.getColumnIndex("download_status")),
                        cursor.getString(cursor.getColumnIndex("image_note")));


            }
            if (cursor != null)
                cursor.close();

        }
        Log.d(TAG, "patient images by serverId :" + images);
        return images;
    }

    /**
     * Delete all records in the table.
     *
     * @param context
     * @return The number of rows deleted.
     */
    public int delete(Context context) {
        // Null selection and arguments remove every row in the table, and the provider's count of
        // deleted rows is returned.
        int rowCount = context.getContentResolver().delete(
                ProviderPMS.CONTENT_URI_USER_IMAGES, null, null);
        return rowCount;
    }

    /**
     * Update the user images table entry related to user images based on
     * device id
     *
     * @param mContext Context The application context of your package.
     * @param image    Specification of user images.
     * @return The number of rows affected.
     */

    public int update(Context mContext, UserImages image) {
        // Stays 0 for a null image or when no row carries the image's device id, so a 0 result
        // means nothing was changed.
        int countUpdate = 0;
        if (image != null) {

            // Every stored column except device_id is rewritten from the object, so fields left
            // unset on image overwrite the values already in the row.
            ContentValues con = new ContentValues();
            con.put("server_id", image.getServerUserAttachId());
            con.put("user_id", image.getUserId());
            con.put("created_time_stamp", image.getCreatedTime());
            con.put("created_by_id", image.getCreatedById());
            con.put("image_id", image.getImageRefId());
            con.put("image_name", image.getFileName());
            con.put("image_note", image.getNote());
            con.put("sync_flag", image.getSyncFlag());
            con.put("upload_status",
                    image.getUploadStatus());
            con.put("download_status",
                    image.getDownloadStatus());

            // The row is found by getDeviceUserAttachId, the same value getImagesByDeviceId
            // matches on.
            String selection = "device_id =? ";
            String[] selectionArgs = {String.valueOf(image.getDeviceUserAttachId())};
            countUpdate = mContext.getContentResolver().update(
                    ProviderPMS.CONTENT_URI_USER_IMAGES, con, selection,
                    selectionArgs);
        }
        return countUpdate;
    }

    /**
     * Update the download status of a user image based on device id
     *
     * @param mContext Context The application context of your package.
     * @param image    Specification of user images.
     * @param status   int download status to set
     * @return The number of rows affected.
     */
    @Override
    public int updateDownload(Context mContext, Image image, int status) {
        // Debug log for each download status change.
        Log.d(TAG, TAG + " upadte Download called");
        int countUpdate = 0;
        if (image != null) {
            ContentValues con = new ContentValues();
            // Only download_status changes; every other column on the matched row keeps its value.
            con.put("download_status", status);

            String selection = "device_id =? ";
            // image.getId() is used as the device_id, so callers must pass an Image whose id
            // equals the row's device id, otherwise 0 rows are updated.
            String[] selectionArgs = {String.valueOf(image.getId())};
            countUpdate = mContext.getContentResolver().update(
                    ProviderPMS.CONTENT_URI_USER_IMAGES, con, selection,
                    selectionArgs);
        }
        return countUpdate;
    }

    /**
     * Update the upload status and image reference id of a user image based
     * on device id
     *
     * @param mContext Context The application context of your package.
     * @param image    Specification of user images.
     * @param status   int upload status to set
     * @return The number of rows affected.
     */
    @Override
    public int updateUpload(Context mContext, Image image, int status) {

        int countUpdate = 0;
        if (image != null) {
            ContentValues con = new ContentValues();
            // upload_status and image_id are written together in one update call, so both change
            // on the same row in a single resolver operation.
            con.put("upload_status", status);
            con.put("image_id", image.getImgRefId());
            String selection = "device_id =? ";
            // As in updateDownload, the Image's id is matched against device_id.
            String[] selectionArgs = {String.valueOf(image.getId())};
            countUpdate = mContext.getContentResolver().update(
                    ProviderPMS.CONTENT_URI_USER_IMAGES, con, selection,
                    selectionArgs);
        }
        Log.v(TAG, "updateUploaded count  : " + countUpdate);
        return countUpdate;
    }

    /**
     * Query the count of user images by current user.
     *
     * @param context The application context of your package.
     * @return The count of user images
     */
    public int getUserImagesCount(Context context) {
        // The owner is the user id currently stored in AppSharedUserPreferences, so the count
        // follows whoever that preference names.
        String where = "created_by_id = ? ";
        String[] selectionARG = {String.valueOf(new AppSharedUserPreferences(context)
                .getUserId())};

        Cursor cursor = context.getContentResolver().query(
                ProviderPMS.CONTENT_URI_USER_IMAGES, null, where, selectionARG, null);
        // The count comes from fetching all matching rows and taking the cursor size, and it is
        // read before the cursor is closed.
        int count = cursor.getCount();
        Log.v(TAG, "cursor count  : " + cursor.getCount());

        if (cursor != null)
            cursor.close();

        return count;
    }

    /**
     * Assign user images without an owner to the logged-in user
     *
     * @param context
     * @return The number of rows affected.
     */
    public int prepareData(Context context) {
        // Matches rows whose created_by_id is 0 or NULL; the single argument "0" binds only the
        // first placeholder, since the ISNULL test takes none.
        String where = "created_by_id= ? OR created_by_id ISNULL ";
        String[] selectionArgs = {String.valueOf(0)};
        AppSharedUserPreferences user = new AppSharedUserPreferences(context);
        // Both created_by_id and user_id get the same stored user id, so with id 42 an unowned row
        // ends with created_by_id 42 and user_id 42, while rows already owned by another id stay
        // as they are.
        ContentValues value = new ContentValues();
        value.put("created_by_id",
                user.getUserId());
        value.put("user_id",
                user.getUserId());
        int updatedRow = context.getContentResolver().update(
                ProviderPMS.CONTENT_URI_USER_IMAGES, value, where, selectionArgs);
        // Logs the table URI together with the number of rows given an owner.
        Log.d("prepare_data", ProviderPMS.CONTENT_URI_USER_IMAGES + " upadated:"
                + updatedRow);
        return updatedRow;
    }




}
