/*
 * Syncs in-app purchase state with a web backend. fetch posts a check request, carrying a Google
 * OAuth token and the stored email id, to InAppv2/checkInApp. It reduces the EMR and EMR tier-two
 * product statuses in the reply to one stored EMR purchase status. push posts each non-empty
 * purchase token to InAppv2/updatePurchase, stores a sync flag from each reply, then starts
 * EmrService with a purchase-pull action. Both methods get their token from getOAuthToken, and the
 * Context given at construction is the only state they share; push sends nothing when the token is
 * empty, while fetch still sends.
 */
package com.melvania.webservice.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.melvania.inappbill.Purchase;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.AppPreferences;
import com.melvania.webservice.pojo.CheckPurchaseStatusREQ;
import com.melvania.webservice.pojo.CheckPurchaseStatusREQ.CheckPurchaseStatusREQInapp;
import com.melvania.webservice.pojo.CheckPurchaseStatuseRESP;
import com.melvania.webservice.pojo.CheckPurchaseStatuseRESP.WebProduct;
import com.melvania.webservice.pojo.PurchaseUpdateREQ;
import com.melvania.webservice.pojo.PurchaseUpdateREQ.PurchaseUpdate;
import com.melvania.webservice.pojo.PurchaseUpdateRESP;
import com.melvania.webservice.service.EmrService;
import com.melvania.webservice.service.WebService;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableNotifiedException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selterel.log.CaddyLog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not tied to a thread or lifecycle of its own: it holds the Context passed in and uses it for
 * account lookup, preferences and starting EmrService, so that Context must stay valid for as long
 * as response handlers can still run.
 */
public class FetchPurchaseStatus {
    /**
     * Passed to GoogleAuthUtil as the sync authority in getOAuthToken; it has no other use in this
     * class.
     */
    public static final String CONTACTS_AUTHORITY = "com.android.contacts";
    /**
     * Set once by the constructor and never reassigned; every account query, preference write and
     * service start in this class goes through it.
     */
    private Context mContext;

    /**
     * Passed as the last argument of every CaddyLog.d call here, so changing it affects all of
     * this class's CaddyLog output at once; the plain Log.d calls do not read it.
     */
    private static final boolean IS_LOGGABLE = true;

    private static final String TAG = FetchPurchaseStatus.class.getSimpleName();
    /**
     * Token audience scope handed to GoogleAuthUtil; the server client id it contains decides
     * which backend the returned token is valid for.
     */
    public static final String SCOPE = "audience:server:client_id:"
            + "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

    /**
     * Only stores the Context; no account, token or network work happens until fetch or push is
     * called.
     */
    public FetchPurchaseStatus(Context context) {
        this.mContext = context;
    }

    /**
     * Picks the account name that the OAuth token is requested for. Only the first entry of the
     * Google account list is used, so on a device with several Google accounts the choice depends
     * on the order AccountManager returns.
     */
    private String getAccountNames() {
        AccountManager mAccountManager = AccountManager.get(mContext);
        Account[] accounts = mAccountManager.getAccountsByType("com.google");

        String account = "";
        // With no Google accounts the method returns a single space, not an empty string, so the
        // name passed on to GoogleAuthUtil in that case is the string " ".
        if (accounts == null || accounts.length == 0) {
            account = " ";
        } else {
            // Example: with accounts a and b registered, the name of a is returned and b is
            // ignored.
            account = accounts[0].name;
        }

        return account;
    }

    /**
     * Runs in this order: read the stored email id, get an OAuth token, build and post the check
     * request, and then, inside onSuccess, write the combined EMR status to AppPreferences. The
     * request is sent even when the token is empty, so the server decides what an empty token
     * means.
     */
    public void fetch() {

        AppCredentialPreferences appCreds = new AppCredentialPreferences(
                mContext);

        // The value stored as the email id is sent as the registration id; nothing here checks it
        // for null or empty before it goes into the request.
        String registrationId = appCreds.getEmailId();
        // Blocks on GoogleAuthUtil and may fail quietly: on any caught auth or IO error the result
        // is an empty string, not null.
        String oauthToken = getOAuthToken();

        CaddyLog.d(TAG, "fetch called", IS_LOGGABLE);
        CaddyLog.d(TAG, "aouth token " + (TextUtils.isEmpty(oauthToken) ? "empty" : "present"), IS_LOGGABLE);

        CheckPurchaseStatusREQ purchaseREQ = new CheckPurchaseStatusREQ();
        // CheckPurchaseStatusREQInapp is an inner class, so it has to be created through the outer
        // request instance with purchaseREQ.new before it is attached.
        CheckPurchaseStatusREQInapp inApp = purchaseREQ.new CheckPurchaseStatusREQInapp();

        purchaseREQ.setInApp(inApp);
        // Gson leaves null fields out by default, so the device id is absent from the JSON rather
        // than sent as null.
        inApp.setDeviceId(null);
        inApp.setOauthToken(oauthToken);
        // Platform 0 is the same value every push request in this class sends.
        inApp.setPlatform(0);
        inApp.setRegistrationId(registrationId);

        Gson gson = new Gson();
        // The whole request object is serialised once and sent as a single form field named json,
        // not as a JSON request body.
        String json = gson.toJson(purchaseREQ);
        CaddyLog.d(TAG, " req: " + json, IS_LOGGABLE);
        RequestParams jsonParams = new RequestParams();
        jsonParams.add("json", json);

        // The path is relative to whatever base the WebService helper applies. Results arrive only
        // through the handler callbacks below, and fetch itself returns nothing.
        WebService.postSynchronous("InAppv2/checkInApp", jsonParams,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    // Called when the reply body parses as a JSON object. It maps the reply onto
                    // CheckPurchaseStatuseRESP and may update the stored EMR purchase status.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject jsonResponse) {
                        super.onSuccess(statusCode, headers, jsonResponse);
                        CaddyLog.d(TAG, "fetch on sucess " + jsonResponse,
                                IS_LOGGABLE);

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        // Re-serialises the JSONObject to a string so Gson can bind it to the
                        // response class; fields the class does not declare are ignored.
                        CheckPurchaseStatuseRESP parsedJson = gson.fromJson(
                                jsonResponse.toString(),
                                CheckPurchaseStatuseRESP.class);

                        // A null result skips all stores, so the previously saved EMR status is
                        // kept.
                        if (parsedJson != null) {

                            WebProduct emrProduct = null;
                            WebProduct emrTierTwoProduct = null;
                            // The list is used without a null check, so a reply that has no
                            // products field does not reach the status logic.
                            ArrayList<WebProduct> products = parsedJson.getProducts();
                            // If the same product type appears more than once, the later entry
                            // replaces the earlier one, so only the last match of each type
                            // counts.
                            for (int i = 0; i < products.size(); i++) {
                                WebProduct product = products.get(i);
                                // product type 2 is EMR, 6 is EMR tier two
                                if (product.getProductType() == 2) {
                                    emrProduct = product;
                                } else if (product.getProductType() == 6) {
                                    emrTierTwoProduct = product;
                                }
                            }

                            // Both product types must be present; if either is missing from the
                            // reply, nothing is stored and the old status stays.
                            if (emrProduct != null && emrTierTwoProduct != null) {
                                // 200 on either product wins. Example: EMR 400 and tier two 200
                                // store 200. Both must be 400 for 400 to be stored, and any other
                                // mix, such as 400 and 500, stores nothing.
                                if (emrProduct.getStatus() == 200 || emrTierTwoProduct.getStatus() == 200) {
                                    AppPreferences.setEMRPurchaseStatus(mContext, 200);
                                } else if (emrProduct.getStatus() == 400
                                        && emrTierTwoProduct.getStatus() == 400) {
                                    AppPreferences.setEMRPurchaseStatus(mContext, 400);
                                }
                            }
                        }
                    }

                    // Called when the failure body is plain text; it only logs that text, and the
                    // stored status is left as it was.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        CaddyLog.d(TAG, "onFailure1 " + responseString,
                                IS_LOGGABLE);
                    }

                    // Called when the failure body parses as a JSON array; it logs but does not
                    // print the array, and changes no state.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        Log.d(TAG, "onFailure2");
                        CaddyLog.d(TAG, "onFailure2 ", IS_LOGGABLE);
                    }

                    // Called when the failure body parses as a JSON object; the object and the
                    // throwable are logged, and no preference is touched.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        CaddyLog.d(TAG, "onFailure3  errorResponse "
                                + errorResponse + " throwable " + throwable,
                                IS_LOGGABLE);
                    }
                }, true);

    }

    /**
     * Requests an ID token for SCOPE for the account chosen by getAccountNames. This
     * GoogleAuthUtil overload takes a sync authority and bundle, and on a user-recoverable problem
     * it posts a notification instead of returning a result. Every caught exception leaves the
     * result as the empty string set at the start.
     */
    private String getOAuthToken() {

        // Starting at the empty string is what lets callers use TextUtils.isEmpty as their single
        // test for "no token".
        String token = "";
        try {
            // The extras bundle and the sync bundle are both passed as null.
            token = GoogleAuthUtil
                    .getTokenWithNotification(mContext, getAccountNames(),
                            SCOPE, null, CONTACTS_AUTHORITY, null);
            Log.d(TAG, "token: " + (TextUtils.isEmpty(token) ? "empty" : "received"));
        } catch (UserRecoverableNotifiedException userAuthEx) {
            // The user has been notified, so nothing further is done here; the caller gets an
            // empty token this time.
            CaddyLog.d(TAG, "UserRecoverableNotifiedException Exception: "
                    + userAuthEx.getMessage(), IS_LOGGABLE);
            userAuthEx.printStackTrace();
        } catch (IOException e) {
            // Network or transient failures land here; no retry happens within this method, so a
            // later fetch or push call is the only retry.
            Log.d(TAG, "IOException Exception: " + e.getMessage());
            CaddyLog.d(TAG,
                    "IOException Exception: " + e.getMessage(), IS_LOGGABLE);
            e.printStackTrace();
        } catch (GoogleAuthException fatalException) {
            // Non-recoverable auth errors are logged and swallowed the same way, ending with the
            // empty token.
            CaddyLog.d(TAG, "GoogleAuthException Exception: "
                    + fatalException.getMessage(), IS_LOGGABLE);
            fatalException.printStackTrace();
        }
        // Returns the token text on success and the empty string after any caught exception.
        return token;
    }

    /**
     * Sends up to five independent update requests, one for each non-empty argument, in a fixed
     * order: EMR (type 2), EMR tier two (6), toolkit (1), toolkit managed (4), then the isabel
     * token (5). Each request carries the same OAuth token and platform 0. Each success writes a
     * sync flag and starts a purchase pull, so several tokens can start the pull several times.
     */
    public void push(String emrPurchaseToken, String toolkitPurchaseToken, String toolkitManagedToken,
                     String isabelTOken, String emrTierTwoPurchaseToken) throws JSONException {

        // Each variable is assigned only inside its own block, and only for a non-empty argument.
        Purchase purchase, purchase1, purchase2, purchase3, purchase4;
        CaddyLog.d(TAG, " push : before getOAuthToken() ", IS_LOGGABLE);
        // Fetched once and reused for all five requests, so a single token covers the whole push.
        String authToken = getOAuthToken();
        CaddyLog.d(TAG, "ouath token :" + (TextUtils.isEmpty(authToken) ? "empty" : "present"), IS_LOGGABLE);

        // Without a token nothing is sent and no sync flag changes, so nothing from this call
        // marks the purchases as synced.
        if (!TextUtils.isEmpty(authToken)) {


            // TextUtils.isEmpty treats null and "" alike, so a caller can pass null for any
            // product it has no token for.
            if (!TextUtils.isEmpty(emrPurchaseToken)) {

                // The order id and token below are read through Purchase's getters, built from the
                // string the caller passed in.
                purchase = new Purchase(emrPurchaseToken);

                // Same construction pattern as fetch: the inner PurchaseUpdate is created through
                // its outer request with .new before being attached.
                PurchaseUpdateREQ purchaseREQ = new PurchaseUpdateREQ();
                PurchaseUpdate update = purchaseREQ.new PurchaseUpdate();
                update.setOauthToken(authToken);
                update.setOrderId(purchase.getOrderId());
                update.setPlatform(0);
                // Product type 2 matches the EMR type that fetch looks for in the check response.
                update.setProductType(2);

                update.setPurchaseToken(purchase.getToken());
                purchaseREQ.setPurchase(update);

                // The JSON below includes the OAuth token and purchase token, and it is written to
                // CaddyLog in full.
                Gson gson = new Gson();
                String json = gson.toJson(purchaseREQ);

                RequestParams jsonParams = new RequestParams();
                jsonParams.add("json", json);

                CaddyLog.d(TAG, "push  purchase emr  json  : " + json,
                        IS_LOGGABLE);
                // All update requests use this endpoint; only the product type and the token
                // fields in the payload tell them apart on the server.
                WebService.postSynchronous("InAppv2/updatePurchase", jsonParams,
                        new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, JSONObject jsonResponse) {
                                super.onSuccess(statusCode, headers, jsonResponse);


                                CaddyLog.d(TAG,
                                        "onSuccess:  purchase emr  json  "
                                                + jsonResponse.toString(),
                                        IS_LOGGABLE);

                                // getStatus is read as a string and compared to "200" without
                                // case, so a numeric status field must still bind to that string
                                // getter for the check to work.
                                Gson gson = new Gson();
                                PurchaseUpdateRESP purchaseUpdate = gson.fromJson(jsonResponse.toString(), PurchaseUpdateRESP.class);

                                // Any status other than "200" counts as not synced; a null status
                                // does not reach either branch.
                                if (purchaseUpdate.getStatus().equalsIgnoreCase("200")) {
                                    CaddyLog.d(TAG,
                                            " synced on server", IS_LOGGABLE);

                                    // The flag 1 means synced and 2 means the server answered with
                                    // another status; a transport failure leaves the flag
                                    // untouched.
                                    AppPreferences
                                            .setEMRPurchaseStatusSynced(
                                                    mContext,
                                                    1);

                                } else {
                                    AppPreferences
                                            .setEMRPurchaseStatusSynced(
                                                    mContext,
                                                    2);
                                    CaddyLog.d(TAG,
                                            "not synced on server", IS_LOGGABLE);
                                }

                                // Starts the pull only after the flag has been written, so
                                // EmrService starts after the preference change; it runs once for
                                // each successful reply.
                                startPurchaseFetch();

                            }

                            // Plain-text failures only log; the sync flag keeps its earlier value
                            // and no pull is started.
                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, String responseString,
                                                  Throwable throwable) {
                                super.onFailure(statusCode, headers,
                                        responseString, throwable);
                                CaddyLog.d(TAG,
                                        "onFailure: "
                                                + responseString, IS_LOGGABLE);

                            }

                            // Logs the JSON array error body with toString; no state changes.
                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable,
                                                  JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable,
                                        errorResponse);
                                CaddyLog.d(TAG,
                                        "onFailure1: "
                                                + errorResponse.toString(), IS_LOGGABLE);


                            }

                            // JSON-object failures are passed to the base handler and nothing else
                            // is done.
                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable,
                                                  JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable,
                                        errorResponse);

                            }
                        }, false);
            }

            // Same flow as the EMR block, but with product type 6, and it writes the same EMR sync
            // flag, so the later reply of the two decides the stored value.
            if (!TextUtils.isEmpty(emrTierTwoPurchaseToken)) {

                    purchase3 = new Purchase(emrTierTwoPurchaseToken);

                PurchaseUpdateREQ purchaseREQ = new PurchaseUpdateREQ();
                PurchaseUpdate update = purchaseREQ.new PurchaseUpdate();
                update.setOauthToken(authToken);
                update.setOrderId(purchase3.getOrderId());
                update.setPlatform(0);
                // Type 6 is the tier-two type that fetch combines with type 2.
                update.setProductType(6);

                update.setPurchaseToken(purchase3.getToken());
                purchaseREQ.setPurchase(update);

                Gson gson = new Gson();
                String json = gson.toJson(purchaseREQ);

                RequestParams jsonParams = new RequestParams();
                jsonParams.add("json", json);

                CaddyLog.d(TAG, "push  purchase emr  json  : " + json,
                        IS_LOGGABLE);
                // Sent after the EMR request has been handed to WebService; the shown code does
                // not fix the order in which the two replies come back.
                WebService.postSynchronous("InAppv2/updatePurchase", jsonParams,
                        new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, JSONObject jsonResponse) {
                                super.onSuccess(statusCode, headers, jsonResponse);


                                CaddyLog.d(TAG,
                                        "onSuccess:  purchase emr  json  "
                                                + jsonResponse.toString(),
                                        IS_LOGGABLE);

                                Gson gson = new Gson();
                                PurchaseUpdateRESP purchaseUpdate = gson.fromJson(jsonResponse.toString(), PurchaseUpdateRESP.class);

                                // Same string comparison as the EMR handler, with the same 1 or 2
                                // outcome.
                                if (purchaseUpdate.getStatus().equalsIgnoreCase("200")) {
                                    CaddyLog.d(TAG,
                                            " synced on server", IS_LOGGABLE);

                                    AppPreferences
                                            .setEMRPurchaseStatusSynced(
                                                    mContext,
                                                    1);

                                } else {
                                    AppPreferences
                                            .setEMRPurchaseStatusSynced(
                                                    mContext,
                                                    2);
                                    CaddyLog.d(TAG,
                                            "not synced on server", IS_LOGGABLE);
                                }

                                // The pull is started even if the EMR handler already started it,
                                // so EmrService can receive the action twice in one push.
                                startPurchaseFetch();

                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, String responseString,
                                                  Throwable throwable) {
                                super.onFailure(statusCode, headers,
                                        responseString, throwable);
                                CaddyLog.d(TAG,
                                        "onFailure: "
                                                + responseString, IS_LOGGABLE);

                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable,
                                                  JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable,
                                        errorResponse);
                                CaddyLog.d(TAG,
                                        "onFailure1: "
                                                + errorResponse.toString(), IS_LOGGABLE);


                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable,
                                                  JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable,
                                        errorResponse);

                            }
                        }, false);
            }

            // The toolkit token is sent as product type 1, using the same request shape as the EMR
            // blocks.
            if (!TextUtils.isEmpty(toolkitPurchaseToken)) {

                purchase1 = new Purchase(toolkitPurchaseToken);


                PurchaseUpdateREQ purchaseREQ = new PurchaseUpdateREQ();
                PurchaseUpdate update = purchaseREQ.new PurchaseUpdate();
                update.setOauthToken(authToken);
                update.setOrderId(purchase1.getOrderId());
                update.setPlatform(0);
                // Type 1 is not one of the types fetch reads, so this product's server state is
                // never pulled back through fetch's status logic.
                update.setProductType(1);

                update.setPurchaseToken(purchase1.getToken());
                purchaseREQ.setPurchase(update);

                Gson gson = new Gson();
                String json = gson.toJson(purchaseREQ);

                RequestParams jsonParams = new RequestParams();
                jsonParams.add("json", json);

                CaddyLog.d(TAG,
                        "push  purchase toolkitPurchaseToken json  : "
                                + json, IS_LOGGABLE);
                // The handler mirrors the EMR one apart from its log text.
                WebService.postSynchronous("InAppv2/updatePurchase", jsonParams,
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, JSONObject jsonResponse) {
                                super.onSuccess(statusCode, headers, jsonResponse);
                                CaddyLog.d(TAG,
                                        "onSuccess:  toolkitPurchaseToken  json  "
                                                + jsonResponse.toString(),
                                        IS_LOGGABLE);
                                Gson gson = new Gson();
                                PurchaseUpdateRESP purchaseUpdate = gson.fromJson(jsonResponse.toString(), PurchaseUpdateRESP.class);

                                // The result of this toolkit update is written to the EMR sync
                                // flag, the same preference the EMR and tier-two handlers use.
                                if (purchaseUpdate.getStatus().equalsIgnoreCase("200")) {

                                    AppPreferences
                                            .setEMRPurchaseStatusSynced(
                                                    mContext,
                                                    1);

                                } else {
                                    AppPreferences
                                            .setEMRPurchaseStatusSynced(
                                                    mContext,
                                                    2);

                                }

                                // Starts the same purchase pull as the other handlers after the
                                // flag write.
                                startPurchaseFetch();


                            }

                            // Failure handlers in this block only call the base handler and do not
                            // log.
                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, String responseString,
                                                  Throwable throwable) {
                                super.onFailure(statusCode, headers,
                                        responseString, throwable);


                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable,
                                                  JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable,
                                        errorResponse);


                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable,
                                                  JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable,
                                        errorResponse);

                            }
                        }, false);
            }

            // The managed toolkit token follows the same steps with product type 4.
            if (!TextUtils.isEmpty(toolkitManagedToken)) {

                purchase2 = new Purchase(toolkitManagedToken);

                PurchaseUpdateREQ purchaseREQ = new PurchaseUpdateREQ();
                PurchaseUpdate update = purchaseREQ.new PurchaseUpdate();
                update.setOauthToken(authToken);
                update.setOrderId(purchase2.getOrderId());
                update.setPlatform(0);
                // Type 4 is sent only from here and is not read back by fetch.
                update.setProductType(4);

                update.setPurchaseToken(purchase2.getToken());
                purchaseREQ.setPurchase(update);

                Gson gson = new Gson();
                String json = gson.toJson(purchaseREQ);

                RequestParams jsonParams = new RequestParams();
                jsonParams.add("json", json);

                CaddyLog.d(TAG,
                        "push  purchase toolkitManagedToken json  : "
                                + json, IS_LOGGABLE);
                // Like the toolkit handler, success writes the EMR sync flag and then starts the
                // pull.
                WebService.postSynchronous("InAppv2/updatePurchase", jsonParams,
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, JSONObject jsonResponse) {
                                super.onSuccess(statusCode, headers, jsonResponse);

                                CaddyLog.d(TAG,
                                        "onSuccess:  toolkitManagedToken   json  "
                                                + jsonResponse.toString(),
                                        IS_LOGGABLE);

                                Gson gson = new Gson();
                                PurchaseUpdateRESP purchaseUpdate = gson.fromJson(jsonResponse.toString(), PurchaseUpdateRESP.class);

                                if (purchaseUpdate.getStatus().equalsIgnoreCase("200")) {

                                    AppPreferences
                                            .setEMRPurchaseStatusSynced(
                                                    mContext,
                                                    1);

                                } else {
                                    AppPreferences
                                            .setEMRPurchaseStatusSynced(
                                                    mContext,
                                                    2);

                                }

                                // Reached only after a JSON-object reply has been parsed and the
                                // flag written.
                                startPurchaseFetch();


                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, String responseString,
                                                  Throwable throwable) {
                                super.onFailure(statusCode, headers,
                                        responseString, throwable);


                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable,
                                                  JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable,
                                        errorResponse);


                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable,
                                                  JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable,
                                        errorResponse);

                            }
                        }, false);
            }

            // The isabel token block differs from the others by marking trial requests and by
            // writing its own sync preference.
            if (!TextUtils.isEmpty(isabelTOken)) {

                purchase4 = new Purchase(isabelTOken);

                PurchaseUpdateREQ purchaseREQ = new PurchaseUpdateREQ();
                PurchaseUpdate update = purchaseREQ.new PurchaseUpdate();
                update.setOauthToken(authToken);
                update.setOrderId(purchase4.getOrderId());
                update.setPlatform(0);
                // Type 5 is sent only from this block.
                update.setProductType(5);

                // without a purchase token this is a trial request
                if(purchase4.getToken() == null || purchase4.getToken().equals("")) {
                        update.setTrialRequestFlag(1);
                }

                // Set whether or not the token is empty; on the trial path the null or empty token
                // is passed as is, and Gson leaves a null out of the JSON.
                update.setPurchaseToken(purchase4.getToken());
                purchaseREQ.setPurchase(update);


                Gson gson = new Gson();
                String json = gson.toJson(purchaseREQ);

                CaddyLog.d(TAG, " req push  purchase isabel  : " + json,
                        IS_LOGGABLE);
                RequestParams jsonParams = new RequestParams();
                jsonParams.add("json", json);
                // Posted last; its success updates the isabel sync flag instead of the EMR one.
                WebService.postSynchronous("InAppv2/updatePurchase",
                        jsonParams, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers, JSONObject jsonResponse) {
                                super.onSuccess(statusCode, headers,
                                        jsonResponse);

                                CaddyLog.d(TAG,
                                        "onSuccess:  isabel   json  "
                                                + jsonResponse.toString(),
                                        IS_LOGGABLE);

                                Gson gson = new Gson();
                                PurchaseUpdateRESP purchaseUpdate = gson.fromJson(jsonResponse.toString(), PurchaseUpdateRESP.class);
                                // Same "200" test as the other handlers: 1 on a match, 2
                                // otherwise, written to the isabel preference.
                                if (purchaseUpdate.getStatus().equalsIgnoreCase("200")) {

                                    AppPreferences
                                            .setIsabelPurchaseServerSynced(
                                                    mContext,
                                                    1);

                                } else {
                                    AppPreferences
                                            .setIsabelPurchaseServerSynced(
                                                    mContext,
                                                    2);

                                }
                                // Starts the pull here too, so a push with all five tokens
                                // successful starts EmrService five times.
                                startPurchaseFetch();

                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, String responseString,
                                                  Throwable throwable) {
                                super.onFailure(statusCode, headers,
                                        responseString, throwable);

                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable,
                                                  JSONArray errorResponse) {
                                super.onFailure(statusCode, headers, throwable,
                                        errorResponse);

                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers, Throwable throwable,
                                                  JSONObject errorResponse) {
                                super.onFailure(statusCode, headers, throwable,
                                        errorResponse);

                            }
                        }, false);
            }
        }
    }
    /**
     * Sends a started-service intent to EmrService carrying the pull action; the service's
     * handling of that action decides what is fetched, and callers do not wait for it.
     */
    private void startPurchaseFetch() {
        Intent intent = new Intent(mContext, EmrService.class);
        // The service matches this exact action string, so changing it here without the same
        // change in EmrService makes the pull do nothing.
        intent.setAction("com.tacktile.testing.inappbill.ACTION_PURCHASE_PULL");
        mContext.startService(intent);
    }
}
