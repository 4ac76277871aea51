/*
 * Pushes the team join requests that the join query returns for flag 1 to the server's team/join
 * endpoint and applies the server's answer to the local rows. When a team was actually joined, it
 * also starts a team data pull. It follows the same build, post and parse flow as the other team
 * pushers. Two fields, mFLAG_INSERTDE and serverId, carry results out of the anonymous handler.
 * After the post, that flag together with a nonzero serverId decides whether PullTeamData runs.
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

public class PushTeamRequestedAccept extends JsonMarkup {
    Context mContext;
    private String TAG = PushTeamRequestedAccept.class.getSimpleName();
    private static final boolean IS_LOGABLE = true;
    /**
     * This holds the server request id of the last entry handled from the response, or 0 when that
     * entry had flag 3. Like the flag, it is a field so that the inner handler can assign it.
     */
    long serverId;
    /**
     * Assigned by the handler and only ever set to true. It becomes the method's return value.
     */
    private Boolean mFLAG_INSERTDE = false;

    public PushTeamRequestedAccept(Context context) {
        this.mContext = context;
    }

    @Override
    protected String creatJson() {
        UserTeamJoinRequestCntrl userTeamJoinRequestCntrl = new UserTeamJoinRequestCntrl();
        // This uses the join query with flag 1. The reject push calls the same query with 2, so
        // both post to team/join but send different rows.
        ArrayList<UserTeamJoinRequest> jointRequestArrayList = userTeamJoinRequestCntrl.getTeamJoinRequestBySyncFlagJoin(mContext, 1);
        if (jointRequestArrayList.size() != 0) {
            ArrayList<WebUserTeamJoinRequest> webUserTeamJoinRequestArrayList = new ArrayList<>();
            for (UserTeamJoinRequest userTeamJoinRequest : jointRequestArrayList) {
                WebUserTeamJoinRequest webUserTeamJoinRequest = new WebUserTeamJoinRequest(userTeamJoinRequest.getServerTeamJoinRequestId(), userTeamJoinRequest.getDeviceTeamJoinRequestId(), userTeamJoinRequest.getSendById(), userTeamJoinRequest.getSendToEmail(), userTeamJoinRequest.getSendToId(), userTeamJoinRequest.getRequestTime(), userTeamJoinRequest.getJoinFlag(), userTeamJoinRequest.getJoinTime(), userTeamJoinRequest.getUpdatedTime(), userTeamJoinRequest.getSyncFlag());
                // The team id is copied so that the server receives the team each request belongs
                // to.
                webUserTeamJoinRequest.setTeamId(userTeamJoinRequest.getTeamId());
                webUserTeamJoinRequestArrayList.add(webUserTeamJoinRequest);
            }
            WebUserTeamJoinRequests webUserTeamJoinRequests = new WebUserTeamJoinRequests();
            AppCredentialPreferences credentialPreferences = new AppCredentialPreferences(mContext);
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
        // A null body means no accepted requests are waiting. The method returns false without
        // touching the network or the recorded push outcome.
        if (requestBody == null) {
            CaddyLog.d(TAG, "NO teamRequestAccepted to push", IS_LOGABLE);
            return false;
        }

        CaddyLog.d("webservice_debug", "TaskAssignments pushJson", IS_LOGABLE);
        if (Helper.isNetworkAvailable(mContext)) {
            CaddyLog.d(TAG, "network available", IS_LOGABLE);
            RequestParams params = new RequestParams();
            AppCredentialPreferences credentialPreferences = new AppCredentialPreferences(mContext);
            params.add("json", requestBody);
            // This is the same endpoint the reject push uses. The two differ only in which local
            // rows go into the payload and in how the answer is applied.
            WebService.postSynchronous("team/join", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            CaddyLog.d(TAG, " onSuccess  JSONObject2 " + response.toString(), IS_LOGABLE);
                            String responsesJSONObject = response.toString();
                            Gson gson = new GsonBuilder().create();
                            WebUserTeamJoinRequests webUserTeamJoinRequests = gson.fromJson(responsesJSONObject, WebUserTeamJoinRequests.class);
                            // 401 means the token is no longer valid
                            if (webUserTeamJoinRequests.getStatus() != TOKEN_INVALID) {
                                ArrayList<WebUserTeamJoinRequest> webUserTeamJoinRequestArrayList = webUserTeamJoinRequests.getUserTeamJoinRequests();
                                for (WebUserTeamJoinRequest webUserTeamJoinRequest : webUserTeamJoinRequestArrayList) {
                                    int sync_flag = webUserTeamJoinRequest.getSyncFlag();
                                    // For each entry that Helper.isDataToInsert accepts, the local
                                    // row is updated, serverId records that entry's server id, and
                                    // the team id is stored in shared preferences. With several
                                    // such entries, the last one wins for both values.
                                    if (Helper.isDataToInsert(sync_flag)) {
                                        UserTeamJoinRequest userTeamJoinRequest = UserTeamJoinRequest.getPojoFromWebPojo(webUserTeamJoinRequest);
                                        UserTeamJoinRequestCntrl requestCntrl = new UserTeamJoinRequestCntrl();
                                        requestCntrl.update(mContext, userTeamJoinRequest);
                                        serverId = userTeamJoinRequest.getServerTeamJoinRequestId();
                                        Log.d(TAG, "team id" + webUserTeamJoinRequest.getTeamId());
                                        AppSharedUserPreferences appSharedUserPreferences = new AppSharedUserPreferences(mContext);
                                        appSharedUserPreferences.setTeamId(webUserTeamJoinRequest.getTeamId());
                                        mFLAG_INSERTDE = true;
                                    } else if (sync_flag == 3) {
                                        UserTeamJoinRequest userTeamJoinRequest = UserTeamJoinRequest.getPojoFromWebPojo(webUserTeamJoinRequest);
                                        UserTeamJoinRequestCntrl requestCntrl = new UserTeamJoinRequestCntrl();
                                        requestCntrl.update(mContext, userTeamJoinRequest);
                                        serverId = 0;
                                        mFLAG_INSERTDE = true;
                                    } else if (sync_flag != 4) {
                                        CaddyLog.e(TAG, "TAsk is  null", IS_LOGABLE);
                                    }
                                }
                                // Success is recorded once the loop ends, whatever the entries
                                // contained.
                                Helper.setPushSucces(true);
                            } else {
                                CaddyLog.d(TAG, "token invallid fetchtoken called", IS_LOGABLE);
                                // With an invalid token no rows change and the success flag is not
                                // touched. The method then returns the flag's prior value.
                                Helper.fetchToken(mContext);
                            }
                        }

                        // The three onFailure overloads handle a text, JSON array or JSON object
                        // error body in the same way: they record a failed push and log the status
                        // code.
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
            // Without a network connection nothing is posted, and the pull below is skipped unless
            // an earlier call on this instance set both fields.
            CaddyLog.e(TAG, "Server error :-" + mContext.getResources().getString(R.string.msg_error_connection), IS_LOGABLE);
            Helper.setPushSucces(false);
        }
        // a newly joined team needs its data pulled from the server
        if (mFLAG_INSERTDE && serverId != 0) {
            PullTeamData pullTeamData = new PullTeamData(mContext);
            // and each later pull brings the team's patients too (PullData)
            new AppSharedUserPreferences(mContext).setPullRequest(pullTeamData.createJson());
            // createJson is called twice: once for the string saved through setPullRequest and
            // once for the string passed to pull. Both calls come after the handler has updated
            // the rows and the stored team id.
            pullTeamData.pull(pullTeamData.createJson());
        }
        // The method returns true whenever any row was updated, including when only flag-3 entries
        // came back and no pull was started.
        return mFLAG_INSERTDE;
    }


}
