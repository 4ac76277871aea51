/*
 * Stores and reads team join requests through the content provider at
 * ProviderPMS.CONTENT_URI_TEAM_JOIN, translating between UserTeamJoinRequest objects and named
 * columns. Writes put the sender id in user_team_id and the recipient id in member_id. The read
 * queries rely on that layout: they compare those columns with the signed-in user's id from
 * AppCredentialPreferences to separate requests this user sent from ones sent to them. Rows are
 * matched by device_id when updated and by server_id when deleted or fetched singly. Each reader
 * builds objects from cursor rows and closes the cursor before returning; the class keeps no state
 * of its own.
 */
package com.melvania.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.UserTeamJoinRequest;
import com.melvania.sharedpreference.AppCredentialPreferences;

import java.util.ArrayList;

public class UserTeamJoinRequestCntrl {
    private static final String TAG = UserTeamJoinRequestCntrl.class.getSimpleName();

    /**
     * Inserts one request and returns the provider's Uri for the new row, or null without touching
     * the provider when context or user is null. The sender's names go to userFname/userLname and
     * the recipient's to memberFname/memberLname, the columns the readers pull back. team_id is
     * written here as well.
     */
    public Uri insert(Context context, UserTeamJoinRequest user) {
        Uri uri = null;
        if (context != null && user != null) {
            ContentValues conn = new ContentValues();
            conn.put("server_id", user.getServerTeamJoinRequestId());
            Log.d(TAG, "send By Id insert=" + user.getSendById());
            conn.put("user_team_id", user.getSendById());
            conn.put("member_email", user.getSendToEmail());
            conn.put("member_id", user.getSendToId());
            conn.put("request_time", user.getRequestTime());
            conn.put("join_flag", user.getJoinFlag());
            conn.put("join_time", user.getJoinTime());
            conn.put("updated_time", user.getUpdatedTime());
            conn.put("sync_flag", user.getSyncFlag());
            conn.put("memberFname", user.getSendToFname());
            conn.put("memberLname", user.getSendToLname());
            conn.put("userFname", user.getSendByFname());
            conn.put("userLname", user.getSendByLname());
            conn.put("team_id", user.getTeamId());
            uri = context.getContentResolver().insert(ProviderPMS.CONTENT_URI_TEAM_JOIN, conn);
        }
        return uri;
    }

    /**
     * Rewrites the row whose device_id equals the request's device id and returns the number of
     * changed rows, or 0 when user is null. Only user is checked, so context must be non-null. The
     * same columns as insert are written except team_id, which keeps its stored value. server_id
     * is written too, so the row takes whatever server id the object currently holds.
     */
    public int update(Context context, UserTeamJoinRequest user) {
        int updatedRow = 0;
        if (user != null) {
            Log.d(TAG, "send By Id update=" + user.getSendById());
            // device_id is the local key here, while deleteRequest and
            // getTeamJoinRequestByServerId match on server_id instead.
            String where = "device_id= ? ";
            String[] selectionArgs = {String.valueOf(user.getDeviceTeamJoinRequestId())};
            ContentValues conn = new ContentValues();
            conn.put("server_id", user.getServerTeamJoinRequestId());
            conn.put("user_team_id", user.getSendById());
            conn.put("member_email", user.getSendToEmail());
            conn.put("member_id", user.getSendToId());
            conn.put("request_time", user.getRequestTime());
            conn.put("join_flag", user.getJoinFlag());
            conn.put("join_time", user.getJoinTime());
            conn.put("updated_time", user.getUpdatedTime());
            conn.put("sync_flag", user.getSyncFlag());
            conn.put("memberFname", user.getSendToFname());
            conn.put("memberLname", user.getSendToLname());
            conn.put("userFname", user.getSendByFname());
            conn.put("userLname", user.getSendByLname());
            updatedRow = context.getContentResolver().update(ProviderPMS.CONTENT_URI_TEAM_JOIN, conn, where, selectionArgs);
        }
        return updatedRow;
    }

    /**
     * Null selection and null args delete every row in the table, and the count is returned; a
     * null context yields 0 without a call to the provider.
     */
    public int delete(Context context) {
        return (context == null) ? 0 : context.getContentResolver().delete(ProviderPMS.CONTENT_URI_TEAM_JOIN, null, null);
    }

    /**
     * Deletes rows whose server_id equals the request's server id and returns how many went, or 0
     * for a null context. pojo is not checked and must be non-null. If several rows share that
     * server_id, all of them are removed.
     */
    public int deleteRequest(Context context, UserTeamJoinRequest pojo) {
        int rowCount = 0;
        if (context != null) {
            String where = "server_id =? ";
            String[] selectionArgs = {String.valueOf(pojo.getServerTeamJoinRequestId())};
            rowCount = context.getContentResolver().delete(ProviderPMS.CONTENT_URI_TEAM_JOIN, where, selectionArgs);
            Log.d(TAG, "deleted row" + rowCount);
        }
        return rowCount;
    }

    /**
     * Lists requests sent by the signed-in user: rows whose user_team_id (filled from the sender
     * id on insert) equals the user id, plus rows where it is 0. For user id 42 the selection arg
     * is "42", so rows with user_team_id 42 or 0 come back. Unlike the sync-flag queries, this one
     * does not copy team_id into the results. An empty table yields an empty list.
     */
    public ArrayList<UserTeamJoinRequest> getTeamSendRequest(Context context) {
        Cursor cursor = null;
        ArrayList<UserTeamJoinRequest> resultList = new ArrayList<>();
        String where = "user_team_id =? OR user_team_id=0";
        String[] selectionArgs = {String.valueOf(new AppCredentialPreferences(context).getUserId())};
        cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_TEAM_JOIN, null, where, selectionArgs, null);
        while (cursor.moveToNext()) {
            // The constructor takes column values by position. userFname/userLname come before
            // memberFname/memberLname here, the reverse of their order in insert, so keep this
            // sequence aligned with the constructor's parameters when editing any of the readers.
            UserTeamJoinRequest request = new UserTeamJoinRequest(
                    cursor.getLong(cursor.getColumnIndex("server_id")),
                    cursor.getLong(cursor.getColumnIndex("device_id")),
                    cursor.getLong(cursor.getColumnIndex("user_team_id")),
                    cursor.getString(cursor.getColumnIndex("member_email")),
                    cursor.getLong(cursor.getColumnIndex("member_id")),
                    cursor.getLong(cursor.getColumnIndex("request_time")),
                    cursor.getInt(cursor.getColumnIndex("join_flag")),
                    cursor.getLong(cursor.getColumnIndex("join_time")),
                    cursor.getLong(cursor.getColumnIndex("updated_time")),
                    cursor.getInt(cursor.getColumnIndex("sync_flag")),
                    cursor.getString(cursor.getColumnIndex("userFname")),
                    cursor.getString(cursor.getColumnIndex("userLname")),
                    cursor.getString(cursor.getColumnIndex("memberFname")),
                    cursor.getString(cursor.getColumnIndex("memberLname")));
            resultList.add(request);
        }
        // The cursor is closed only after every row has been copied, because the values are read
        // from it inside the loop.
        if (cursor != null) {
            cursor.close();
        }
        return resultList;
    }

    /**
     * Returns requests sent by the signed-in user (user_team_id equal to the user id or 0) that
     * also carry the given sync_flag. Example: syncFlag 0 and user id 42 bind as {"0", "42"},
     * matching rows with sync_flag 0 and user_team_id 42 or 0. The parentheses keep the OR inside
     * the sync_flag test; without them, SQL's AND-before-OR would let any row with user_team_id 0
     * match whatever its sync_flag.
     */
    public ArrayList<UserTeamJoinRequest> getTeamJoinRequestBySyncFlagSend(Context context, int syncFlag) {
        Cursor cursor = null;
        ArrayList<UserTeamJoinRequest> resultList = new ArrayList<UserTeamJoinRequest>();
        String where = "sync_flag= ? AND (user_team_id =? OR user_team_id=0)";
        String[] selectionArgs = {String.valueOf(syncFlag), String.valueOf(new AppCredentialPreferences(context).getUserId())};
        cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_TEAM_JOIN, null, where, selectionArgs, null);
        while (cursor.moveToNext()) {

            UserTeamJoinRequest request = new UserTeamJoinRequest(
                    cursor.getLong(cursor.getColumnIndex("server_id")),
                    cursor.getLong(cursor.getColumnIndex("device_id")),
                    cursor.getLong(cursor.getColumnIndex("user_team_id")),
                    cursor.getString(cursor.getColumnIndex("member_email")),
                    cursor.getLong(cursor.getColumnIndex("member_id")),
                    cursor.getLong(cursor.getColumnIndex("request_time")),
                    cursor.getInt(cursor.getColumnIndex("join_flag")),
                    cursor.getLong(cursor.getColumnIndex("join_time")),
                    cursor.getLong(cursor.getColumnIndex("updated_time")),
                    cursor.getInt(cursor.getColumnIndex("sync_flag")),
                    cursor.getString(cursor.getColumnIndex("userFname")),
                    cursor.getString(cursor.getColumnIndex("userLname")),
                    cursor.getString(cursor.getColumnIndex("memberFname")),
                    cursor.getString(cursor.getColumnIndex("memberLname")));

            // team_id is set apart from the constructor. This query and the Join query are the
            // only readers in this class that return it.
            request.setTeamId(cursor.getLong(cursor.getColumnIndex("team_id")));
            resultList.add(request);
        }
        if (cursor != null) {
            cursor.close();
        }
        return resultList;
    }

    /**
     * Mirrors the Send query: returns rows with the given sync_flag whose user_team_id is neither
     * the signed-in user's id nor 0, which are requests another user sent. With user id 42, a row
     * with user_team_id 7 matches, while rows with 42 or 0 do not.
     */
    public ArrayList<UserTeamJoinRequest> getTeamJoinRequestBySyncFlagJoin(Context context, int syncFlag) {
        Cursor cursor = null;
        ArrayList<UserTeamJoinRequest> resultList = new ArrayList<UserTeamJoinRequest>();
        String where = "sync_flag= ? AND (user_team_id !=? AND user_team_id!=0)";
        String[] selectionArgs = {String.valueOf(syncFlag), String.valueOf(new AppCredentialPreferences(context).getUserId())};
        cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_TEAM_JOIN, null, where, selectionArgs, null);
        while (cursor.moveToNext()) {
            UserTeamJoinRequest request = new UserTeamJoinRequest(
                    cursor.getLong(cursor.getColumnIndex("server_id")),
                    cursor.getLong(cursor.getColumnIndex("device_id")),
                    cursor.getLong(cursor.getColumnIndex("user_team_id")),
                    cursor.getString(cursor.getColumnIndex("member_email")),
                    cursor.getLong(cursor.getColumnIndex("member_id")),
                    cursor.getLong(cursor.getColumnIndex("request_time")),
                    cursor.getInt(cursor.getColumnIndex("join_flag")),
                    cursor.getLong(cursor.getColumnIndex("join_time")),
                    cursor.getLong(cursor.getColumnIndex("updated_time")),
                    cursor.getInt(cursor.getColumnIndex("sync_flag")),
                    cursor.getString(cursor.getColumnIndex("userFname")),
                    cursor.getString(cursor.getColumnIndex("userLname")),
                    cursor.getString(cursor.getColumnIndex("memberFname")),
                    cursor.getString(cursor.getColumnIndex("memberLname")));

            request.setTeamId(cursor.getLong(cursor.getColumnIndex("team_id")));
            resultList.add(request);
        }
        if (cursor != null) {
            cursor.close();
        }
        return resultList;
    }

    /**
     * Looks up a request by server_id and builds it from the first matching row only; any further
     * matches are ignored. Returns null when nothing matches, and team_id is not filled in.
     */
    public UserTeamJoinRequest getTeamJoinRequestByServerId(Context context, long serverID) {
        Cursor cursor = null;
        UserTeamJoinRequest request = null;
        String where = "server_id= ?";
        String[] selectionArgs = {String.valueOf(serverID)};
        cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_TEAM_JOIN, null, where, selectionArgs, null);
        if (cursor.moveToNext()) {


            request = new UserTeamJoinRequest(
                    cursor.getLong(cursor.getColumnIndex("server_id")),
                    cursor.getLong(cursor.getColumnIndex("device_id")),
                    cursor.getLong(cursor.getColumnIndex("user_team_id")),
                    cursor.getString(cursor.getColumnIndex("member_email")),
                    cursor.getLong(cursor.getColumnIndex("member_id")),
                    cursor.getLong(cursor.getColumnIndex("request_time")),
                    cursor.getInt(cursor.getColumnIndex("join_flag")),
                    cursor.getLong(cursor.getColumnIndex("join_time")),
                    cursor.getLong(cursor.getColumnIndex("updated_time")),
                    cursor.getInt(cursor.getColumnIndex("sync_flag")),
                    cursor.getString(cursor.getColumnIndex("userFname")),
                    cursor.getString(cursor.getColumnIndex("userLname")),
                    cursor.getString(cursor.getColumnIndex("memberFname")),
                    cursor.getString(cursor.getColumnIndex("memberLname")));


        }
        if (cursor != null) {
            cursor.close();
        }
        return request;
    }

    /**
     * Lists requests addressed to the signed-in user: member_id, filled from the recipient id on
     * insert, must equal the user id, sync_flag must be 0 and join_flag must not be 1. The four
     * selection args bind in order as user id, user id, "0" and "1", so their order must follow
     * the placeholders.
     */
    public ArrayList<UserTeamJoinRequest> getTeamJoinRequest(Context context) {
        Cursor cursor = null;
        ArrayList<UserTeamJoinRequest> resultList = new ArrayList<>();
        String where = "member_id=? AND (user_team_id !=? OR user_team_id!=0) AND sync_flag=? AND join_flag!=?";
        String[] selectionArgs = {String.valueOf(new AppCredentialPreferences(context).getUserId()), String.valueOf(new AppCredentialPreferences(context).getUserId()), String.valueOf(0), String.valueOf(1)};
        cursor = context.getContentResolver().query(ProviderPMS.CONTENT_URI_TEAM_JOIN, null, where, selectionArgs, null);
        while (cursor.moveToNext()) {
            UserTeamJoinRequest request = new UserTeamJoinRequest(

                    cursor.getLong(cursor.getColumnIndex("server_id")),
                    cursor.getLong(cursor.getColumnIndex("device_id")),
                    cursor.getLong(cursor.getColumnIndex("user_team_id")),
                    cursor.getString(cursor.getColumnIndex("member_email")),
                    cursor.getLong(cursor.getColumnIndex("member_id")),
                    cursor.getLong(cursor.getColumnIndex("request_time")),
                    cursor.getInt(cursor.getColumnIndex("join_flag")),
                    cursor.getLong(cursor.getColumnIndex("join_time")),
                    cursor.getLong(cursor.getColumnIndex("updated_time")),
                    cursor.getInt(cursor.getColumnIndex("sync_flag")),
                    cursor.getString(cursor.getColumnIndex("userFname")),
                    cursor.getString(cursor.getColumnIndex("userLname")),
                    cursor.getString(cursor.getColumnIndex("memberFname")),
                    cursor.getString(cursor.getColumnIndex("memberLname")));

            resultList.add(request);
        }
        if (cursor != null) {
            cursor.close();
        }
        return resultList;
    }


}
