/*
 * Pushes locally stored team join requests that the send query returns for flag 1 to the server's
 * team/sendJoinRequest endpoint, then writes the server's answer back into the local table.
 * creatJson turns each stored request into its web form, wraps the list together with the stored
 * token and returns the Gson string, or null when nothing is pending. pushJson posts that string
 * as the "json" form field. A JSON response handler then updates the rows, stores a team id and
 * records the push outcome through Helper. The field mFLAG_INSERTDE carries the handler's outcome
 * out to the return value and to the UI broadcast.
 */
package com.melvania.webservice.util;

import android.content.Context;
import android.util.Log;

import com.melvania.controller.UserTeamJoinRequestCntrl;
import com.melvania.entities.UserTeamJoinRequest;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebUserTeamJoinRequest;
import com.melvania.webservice.pojo.WebUserTeamJoinRequests;
import com.melvania.webservice.service.WebService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selterel.R;
import com.selterel.log.CaddyLog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PushTeamRequestSend extends JsonMarkup {
    Context mContext;
    private String TAG = PushTeamRequestSend.class.getSimpleName();
    private static final boolean IS_LOGABLE = true;
    /**
     * This is a field and not a local because the anonymous handler below assigns it, and Java
     * lets an inner class assign fields but not the enclosing method's locals. It starts false and
     * this class only ever sets it to true.
     */
    private Boolean mFLAG_INSERTDE = false;

    public PushTeamRequestSend(Context context) {
        this.mContext = context;
    }

    @Override
    protected String creatJson() {
        UserTeamJoinRequestCntrl userTeamJoinRequestCntrl = new UserTeamJoinRequestCntrl();
        // Only requests that the send query returns for flag 1 are taken. An empty list makes this
        // method return null, which pushJson treats as nothing to push.
        ArrayList<UserTeamJoinRequest> jointRequestArrayList = userTeamJoinRequestCntrl.getTeamJoinRequestBySyncFlagSend(mContext, 1);
        if (jointRequestArrayList.size() != 0) {
            ArrayList<WebUserTeamJoinRequest> webUserTeamJoinRequestArrayList = new ArrayList<>();
            for (UserTeamJoinRequest userTeamJoinRequest : jointRequestArrayList) {
                // Every stored field, including the local sync flag, is copied through the
                // constructor so the server gets the row as it stands on the device. The team id
                // is not a constructor argument, so it is set on the next line.
                WebUserTeamJoinRequest webUserTeamJoinRequest = new WebUserTeamJoinRequest(userTeamJoinRequest.getServerTeamJoinRequestId(), userTeamJoinRequest.getDeviceTeamJoinRequestId(), userTeamJoinRequest.getSendById(), userTeamJoinRequest.getSendToEmail(), userTeamJoinRequest.getSendToId(), userTeamJoinRequest.getRequestTime(), userTeamJoinRequest.getJoinFlag(), userTeamJoinRequest.getJoinTime(), userTeamJoinRequest.getUpdatedTime(), userTeamJoinRequest.getSyncFlag());
                webUserTeamJoinRequest.setTeamId(userTeamJoinRequest.getTeamId());
                webUserTeamJoinRequestArrayList.add(webUserTeamJoinRequest);
            }
            WebUserTeamJoinRequests webUserTeamJoinRequests = new WebUserTeamJoinRequests();
            AppCredentialPreferences credentialPreferences = new AppCredentialPreferences(mContext);
            // The token is read from the credential preferences on each build and not cached, so
            // whatever token is stored at that moment goes into the payload.
            String token = credentialPreferences.getToken();
            webUserTeamJoinRequests.setToken(token);
            webUserTeamJoinRequests.setPlatform(0L);
            webUserTeamJoinRequests.setUserTeamJoinRequests(webUserTeamJoinRequestArrayList);
            Gson gson = new GsonBuilder().create();
            String jsonData = gson.toJson(webUserTeamJoinRequests);
            // the payload carries the auth token and e-mail addresses, so only its size is logged
            Log.d(TAG, "sent json :" + jsonData.length() + " chars");
            return jsonData;
        } else {
            return null;
        }

    }

    @Override
    protected Boolean pushJson(String requestBody) {
        // A null body means there are no pending rows. The method returns false before the network
        // check and without calling Helper.setPushSucces, so the last recorded push outcome is
        // left unchanged.
        if (requestBody == null) {
            CaddyLog.d(TAG, "NO TaskAssignments to push", IS_LOGABLE);
            return false;
        }

        CaddyLog.d("webservice_debug", "TaskAssignments pushJson", IS_LOGABLE);
        if (Helper.isNetworkAvailable(mContext)) {
            CaddyLog.d(TAG, "network available", IS_LOGABLE);
            RequestParams params = new RequestParams();
            AppCredentialPreferences credentialPreferences = new AppCredentialPreferences(mContext);
            params.add("json", requestBody);
            // The return value is read from mFLAG_INSERTDE after this call, so the handler
            // callbacks below are what decide what pushJson reports.
            WebService.postSynchronous("team/sendJoinRequest", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            CaddyLog.d(TAG, " onSuccess  JSONObject2 " + response.toString(), IS_LOGABLE);
                            String responsesJSONObject = response.toString();
                            Gson gson = new GsonBuilder().create();
                            // The response is parsed into the same wrapper type as the request, so
                            // the status and the returned list both come back through one pojo.
                            WebUserTeamJoinRequests webUserTeamJoinRequests = gson.fromJson(responsesJSONObject, WebUserTeamJoinRequests.class);
                            // 401 means the token is no longer valid
                            if (webUserTeamJoinRequests.getStatus() != TOKEN_INVALID) {
                                ArrayList<WebUserTeamJoinRequest> webUserTeamJoinRequestArrayList = webUserTeamJoinRequests.getUserTeamJoinRequests();
                                for (WebUserTeamJoinRequest webUserTeamJoinRequest : webUserTeamJoinRequestArrayList) {
                                    int sync_flag = webUserTeamJoinRequest.getSyncFlag();
                                    // Each returned entry whose sync flag is not 1 is converted
                                    // back to the local entity and updated in place. An entry
                                    // still at 1 is only logged as not sent, and its local row is
                                    // not touched.
                                    if (sync_flag != 1) {
                                        UserTeamJoinRequest userTeamJoinRequest = UserTeamJoinRequest.getPojoFromWebPojo(webUserTeamJoinRequest);
                                        UserTeamJoinRequestCntrl requestCntrl = new UserTeamJoinRequestCntrl();
                                        requestCntrl.update(mContext, userTeamJoinRequest);
                                        Log.d(TAG, "teamId send" + webUserTeamJoinRequest.getTeamId());
                                        AppSharedUserPreferences appSharedUserPreferences = new AppSharedUserPreferences(mContext);
                                        // The stored team id is overwritten for each entry that is
                                        // written back, so the last one in response order wins.
                                        // For example, entries for teams 5 and then 9 leave 9
                                        // stored.
                                        appSharedUserPreferences.setTeamId(webUserTeamJoinRequest.getTeamId());
                                        mFLAG_INSERTDE = true;
                                    } else {
                                        CaddyLog.e(TAG, "unable to send TEam request ", IS_LOGABLE);
                                    }
                                }
                                // The push is recorded as successful once the loop ends, even when
                                // every entry came back with flag 1 and nothing was written.
                                Helper.setPushSucces(true);
                            } else {
                                CaddyLog.d(TAG, "token invallid fetchtoken called", IS_LOGABLE);
                                // With an invalid token no rows change and setPushSucces is not
                                // called. The flag stays as it was, so the method returns false
                                // unless an earlier call set it.
                                Helper.fetchToken(mContext);

                            }
                        }

                        // The three onFailure overloads cover an error body that arrives as plain
                        // text, as a JSON array or as a JSON object. Each one records a failed
                        // push and logs only the status code, and none of them touches local rows.
                        @Override
                        public void onFailure(int statusCode, Header[] headers, String response,
                                              Throwable error) {
                            super.onFailure(statusCode, headers, response, error);
                            Helper.setPushSucces(false);
                            CaddyLog.e(TAG, "Server error :-" + statusCode, IS_LOGABLE);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable error,
                                              JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, error, errorResponse);
                            Helper.setPushSucces(false);
                            CaddyLog.e(TAG, "Server error :-" + statusCode, IS_LOGABLE);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable error,
                                              JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, error, errorResponse);
                            Helper.setPushSucces(false);
                            CaddyLog.e(TAG, "Server error :-" + statusCode, IS_LOGABLE);
                        }
                    }, false);
        } else {
            // Without a network connection nothing is sent. The push is marked failed and the
            // method returns the flag's current value.
            CaddyLog.e(TAG, "Server error :-" + mContext.getResources().getString(R.string.msg_error_connection), IS_LOGABLE);
            Helper.setPushSucces(false);
        }
        // The broadcast goes out only when at least one row was written back, so listeners refresh
        // only after a real change.
        if (mFLAG_INSERTDE) {
            Helper.sendUIBroadCast(mContext, "com.tacktile.testing.inappbill.TEAMSENDREQUESTUPDATED");
        }
        return mFLAG_INSERTDE;
    }

}
