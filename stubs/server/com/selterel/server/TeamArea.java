/*
 * The team part of the server stand-in: a team is the accounts with the same teamId. A user asks
 * another by email to join its team (team/sendJoinRequest; a user in no team gets a new team with
 * its first request), the receiver's patient/pull1 brings the request, the receiver accepts and
 * joins the sender's team or rejects it (team/join), a member leaves (team/leave), and
 * team/pullPatients answers all the team's patients with their records. The members see each
 * other's patients (ShareArea.shared).
 */
package com.selterel.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TeamArea implements StandInServer.Area {

    /** The join requests, each a row of no table with the sender as its user id, in the pull shape. */
    private static final List<SyncArea.Row> REQUESTS = new ArrayList<SyncArea.Row>();
    private static long lastId = 7000, lastTeamId = 300;

    /** The account's join requests, sent or received, changed after the epoch. */
    static JsonArray requests(AccountArea.Account account, long epoch) {
        JsonArray requests = new JsonArray();
        for (SyncArea.Row request : REQUESTS) {
            if (request.changed > epoch && (request.userId == account.userId || number(request.json, "sendToId") == account.userId)) {
                requests.add(request.json.deepCopy());
            }
        }
        return requests;
    }

    @Override
    public StandInServer.Reply answer(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        JsonObject request = new Gson().fromJson(params.get("json"), JsonObject.class);
        JsonArray items = request.has("userTeamJoinRequests") ? request.getAsJsonArray("userTeamJoinRequests") : new JsonArray();
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 200);
        JsonArray rows = new JsonArray();
        synchronized (SyncArea.class) {
            AccountArea.Account account = AccountArea.byToken(request.get("token").getAsString());
            if (account == null) {
                answer.addProperty("status", 401);
                answer.addProperty("msg", "Your session has expired, please try again");
            } else if (path.equals("sendJoinRequest")) {
                for (JsonElement item : items) {
                    rows.add(send(account, item.getAsJsonObject()));
                }
            } else if (path.equals("join")) {
                for (JsonElement item : items) {
                    rows.add(join(account, item.getAsJsonObject()));
                }
            } else if (path.equals("leave")) {
                account.teamId = 0;
                answer.addProperty("msg", "You left the team");
            } else if (path.equals("pullPatients")) {
                Set<Long> patients = new HashSet<Long>();
                for (SyncArea.Row patient : SyncArea.rows("patients")) {
                    AccountArea.Account owner = AccountArea.byUserId(patient.userId);
                    if (account.teamId != 0 && owner != null && owner.teamId == account.teamId) {
                        patients.add(patient.id);
                    }
                }
                answer = ShareArea.records(patients);
            } else {
                return StandInServer.Reply.notFound();
            }
        }
        answer.add("userTeamJoinRequests", rows);
        return StandInServer.Reply.json(answer.toString());
    }

    /**
     * Answers a request with its syncFlag: 1 no user has that email (or it is the sender's), 3 the
     * user is in the team already, 5 in another team, 2 the team asked the user before, else 0 and
     * the request is kept, the sender's team made if it has none.
     */
    private static JsonObject send(AccountArea.Account account, JsonObject item) {
        AccountArea.Account to = AccountArea.byEmail(item.get("sendToEmail").getAsString());
        int flag = to == null || to == account ? 1 : account.teamId != 0 && to.teamId == account.teamId ? 3 : to.teamId != 0 ? 5 : 0;
        for (SyncArea.Row request : REQUESTS) {
            if (flag == 0 && number(request.json, "teamId") == account.teamId && number(request.json, "sendToId") == to.userId
                    && number(request.json, "joinFlag") == 0) {
                flag = 2;
            }
        }
        JsonObject row = item.deepCopy();
        if (flag == 0) {
            account.teamId = account.teamId == 0 ? ++lastTeamId : account.teamId;
            SyncArea.Row request = new SyncArea.Row(null, ++lastId, account.userId);
            row = request.json;
            row.addProperty("serverTeamJoinRequestId", request.id);
            row.addProperty("requestTime", System.currentTimeMillis());
            row.addProperty("joinFlag", 0);
            row.addProperty("sendToEmail", to.email);
            ShareArea.changed(request);
            REQUESTS.add(request);
        }
        row.addProperty("sendById", account.userId);
        row.addProperty("sendByFname", account.fname);
        row.addProperty("sendByLname", account.lname);
        row.addProperty("teamId", account.teamId);
        row.addProperty("joinFlag", flag == 3 ? 1 : number(row, "joinFlag"));
        row.addProperty("syncFlag", flag);
        if (to != null) {
            row.addProperty("sendToId", to.userId);
            row.addProperty("sendToFname", to.fname);
            row.addProperty("sendToLname", to.lname);
        }
        row = row.deepCopy();
        row.add("deviceTeamJoinRequestId", item.get("deviceTeamJoinRequestId"));
        return row;
    }

    /**
     * The receiver's answer to a pending request, syncFlag 1 to accept (it joins the team) and 2
     * to reject (the request goes): answered with syncFlag 0, or 4 when it is no pending request
     * to the account.
     */
    private static JsonObject join(AccountArea.Account account, JsonObject item) {
        SyncArea.Row request = null;
        for (SyncArea.Row each : REQUESTS) {
            if (each.id == number(item, "serverTeamJoinRequestId") && number(each.json, "sendToId") == account.userId
                    && number(each.json, "joinFlag") == 0) {
                request = each;
            }
        }
        JsonObject row = item.deepCopy();
        row.addProperty("syncFlag", request == null ? 4 : 0);
        if (request != null && number(item, "syncFlag") == 1) {
            account.teamId = number(request.json, "teamId");
            request.json.addProperty("joinFlag", 1);
            request.json.addProperty("joinTime", System.currentTimeMillis());
            ShareArea.changed(request);
            row = request.json.deepCopy();
            row.add("deviceTeamJoinRequestId", item.get("deviceTeamJoinRequestId"));
        } else if (request != null) {
            REQUESTS.remove(request);
        }
        return row;
    }

    private static long number(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsLong() : 0;
    }
}
