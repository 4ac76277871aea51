/*
 * The share part of the server stand-in: a user refers a patient to another user by email
 * (patient/sendRequest1), the receiver's patient/pull1 brings the pending requests, the receiver
 * accepts or rejects one (patient/processRequest1) and pulls the accepted patient with all its
 * records (patient/pullPatient1); users/getUsers1 lists the users a patient is shared with. A
 * patient is seen by its owner, by the users who accepted it and by its owner's team (shared()).
 */
package com.selterel.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ShareArea implements StandInServer.Area {

    static final String[] PATHS = {"users/getUsers1", "patient/sendRequest1", "patient/processRequest1", "patient/pullPatient1"};

    /** The request statuses as the app names them (WebPatientRequestIn); a rejected request is dropped. */
    private static final int PENDING = 3, ACCEPTED = 4, REJECTED = 5, RIGHT_ADMIN = 1;

    /**
     * The referrals, each a row of no table: the sender as its user id, the patient, its fields in
     * the shape the pull's patientRequests carry, and the receiver's email under "toEmail".
     */
    private static final List<SyncArea.Row> REQUESTS = new ArrayList<SyncArea.Row>();
    /** The lastPullTime each account's latest patient/pull1 answered: its device's epoch. */
    private static final Map<Long, Long> EPOCHS = new HashMap<Long, Long>();
    private static long lastId = 9000;

    /** Whether the account sees the patient through a share it accepted or through its owner's team. */
    static boolean shared(AccountArea.Account account, SyncArea.Row patient) {
        AccountArea.Account owner = AccountArea.byUserId(patient.userId);
        return share(account, patient.id, ACCEPTED) != null || account.teamId != 0 && owner != null && owner.teamId == account.teamId;
    }

    /** The request of the patient to the account with that status, or null. */
    private static SyncArea.Row share(AccountArea.Account account, long patientId, int status) {
        for (SyncArea.Row request : REQUESTS) {
            if (request.patientId == patientId && AccountArea.byEmail(request.json.get("toEmail").getAsString()) == account
                    && request.json.get("requestStatus").getAsInt() == status) {
                return request;
            }
        }
        return null;
    }

    /** What patient/pull1 adds: the requests to the account and its team join requests changed after the epoch. */
    static void pulled(AccountArea.Account account, long epoch, JsonObject answer) {
        JsonArray requests = new JsonArray();
        for (SyncArea.Row request : REQUESTS) {
            if (request.changed > epoch && share(account, request.patientId, PENDING) == request) {
                requests.add(request.json.deepCopy());
            }
        }
        answer.add("patientRequests", requests);
        answer.add("userTeamJoinRequests", TeamArea.requests(account, epoch));
        EPOCHS.put(account.userId, answer.get("lastPullTime").getAsLong());
    }

    /** The rows of these patients, every table, in the pull shape. */
    static JsonObject records(Collection<Long> patientIds) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        for (SyncArea.Table table : SyncArea.TABLES) {
            JsonArray rows = new JsonArray();
            for (SyncArea.Row row : SyncArea.rows(table.list)) {
                if (patientIds.contains(row.patientId)) {
                    rows.add(row.json.deepCopy());
                }
            }
            answer.add(table.list, rows);
        }
        return answer;
    }

    @Override
    public StandInServer.Reply answer(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(StandInServer.API_PATH.length());
        String json = params.containsKey("request") ? params.get("request") : params.get("requestJson");
        JsonObject request = json == null ? new JsonObject() : new Gson().fromJson(json, JsonObject.class);
        AccountArea.Account account = AccountArea.byToken(request.has("token") ? request.get("token").getAsString() : params.get("token"));
        // PullData.pullPendingRequest sends the email and password instead of a token.
        AccountArea.Account byPass = AccountArea.byEmail(params.get("email"));
        if (account == null && byPass != null && byPass.pass.equals(params.get("pass"))) {
            account = byPass;
        }
        JsonObject answer = new JsonObject();
        synchronized (SyncArea.class) {
            if (account == null) {
                answer.addProperty("status", 401);
                answer.addProperty("msg", "Your session has expired, please try again");
            } else if (call.equals("users/getUsers1")) {
                answer = users(account, Long.parseLong(params.get("serverPatientId")));
            } else if (call.equals("patient/sendRequest1")) {
                answer.addProperty("status", 200);
                answer.add("patientRequest", new JsonObject());
                answer.getAsJsonObject("patientRequest").addProperty("requestStatus", send(account, request.getAsJsonObject("patientRequest")));
            } else if (call.equals("patient/processRequest1")) {
                answer = process(account, request.getAsJsonArray("patientRequests"));
            } else if (call.equals("patient/pullPatient1")) {
                // The app stores lastPullTime as its epoch: the one its last pull had, so no other change is skipped.
                Set<Long> patients = new HashSet<Long>();
                for (JsonElement each : request.getAsJsonArray("patientRequests")) {
                    long patientId = each.getAsJsonObject().get("serverPatientId").getAsLong();
                    if (SyncArea.sees(account, patientId)) {
                        patients.add(patientId);
                    }
                }
                answer = records(patients);
                answer.addProperty("lastPullTime", EPOCHS.containsKey(account.userId) ? EPOCHS.get(account.userId) : 0);
            } else {
                return StandInServer.Reply.notFound();
            }
        }
        return StandInServer.Reply.json(answer.toString());
    }

    /** The users who accepted the patient, for one who sees it. */
    private static JsonObject users(AccountArea.Account account, long patientId) {
        JsonArray users = new JsonArray();
        for (SyncArea.Row request : REQUESTS) {
            AccountArea.Account user = AccountArea.byEmail(request.json.get("toEmail").getAsString());
            if (request.patientId == patientId && share(user, patientId, ACCEPTED) == request && SyncArea.sees(account, patientId)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("fname", user.fname);
                entry.addProperty("lname", user.lname);
                entry.addProperty("email", user.email);
                users.add(entry);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.add("users", users);
        return answer;
    }

    /**
     * Keeps a referral and answers its requestStatus: 7 when the sender is not the account or has
     * no admin right on the patient, 8 when the receiver sees it already, 2 when it was sent
     * before, else 0 (an email no one has registered yet gets it too, when it signs up).
     */
    private static int send(AccountArea.Account account, JsonObject sent) {
        long patientId = sent.get("serverPatientId").getAsLong();
        String toEmail = sent.get("toEmail").getAsString().trim().toLowerCase(Locale.US);
        SyncArea.Row patient = SyncArea.row("patients", patientId);
        SyncArea.Row admin = share(account, patientId, ACCEPTED);
        AccountArea.Account to = AccountArea.byEmail(toEmail);
        if (patient == null || sent.get("fromUserId").getAsLong() != account.userId
                || patient.userId != account.userId && (admin == null || admin.json.get("rights").getAsInt() != RIGHT_ADMIN)) {
            return 7;
        }
        if (to != null && SyncArea.sees(to, patientId)) {
            return 8;
        }
        for (SyncArea.Row request : REQUESTS) {
            if (request.patientId == patientId && request.json.get("toEmail").getAsString().equals(toEmail)) {
                return 2;
            }
        }
        SyncArea.Row request = new SyncArea.Row(null, ++lastId, account.userId);
        request.patientId = patientId;
        request.json.addProperty("serverPendingRequestId", request.id);
        request.json.addProperty("fromUserId", account.userId);
        request.json.addProperty("serverPatientId", patientId);
        request.json.addProperty("rights", sent.get("rights").getAsInt());
        request.json.addProperty("requestStatus", PENDING);
        request.json.add("patientFName", patient.json.get("firstName"));
        request.json.add("patientLName", patient.json.get("lastName"));
        request.json.addProperty("userFName", account.fname);
        request.json.addProperty("userLName", account.lname);
        request.json.addProperty("toEmail", toEmail);
        changed(request);
        REQUESTS.add(request);
        return 0;
    }

    /** Accepts (request type 4) or rejects (5) the account's pending requests: 200, or 403 when one is not pending. */
    private static JsonObject process(AccountArea.Account account, JsonArray answers) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        answer.addProperty("msg", "Patient request answered");
        for (JsonElement each : answers) {
            JsonObject item = each.getAsJsonObject();
            SyncArea.Row request = share(account, item.get("serverPatientId").getAsLong(), PENDING);
            if (request == null || request.userId != item.get("fromUserId").getAsLong()) {
                answer.addProperty("status", 403);
                answer.addProperty("msg", "This request is no longer pending");
            } else if (item.get("requestType").getAsInt() == REJECTED) {
                REQUESTS.remove(request);
                answer.addProperty("msg", "Patient request rejected");
            } else {
                request.json.addProperty("requestStatus", ACCEPTED);
                changed(request);
                answer.addProperty("msg", "Patient request accepted");
            }
        }
        return answer;
    }

    /** Stamps the request with the store's clock, as its updatedTime too. */
    static void changed(SyncArea.Row request) {
        SyncArea.changed(request);
        request.json.addProperty("updatedTime", request.changed);
    }
}
