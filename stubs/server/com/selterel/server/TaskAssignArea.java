/*
 * The task-assignment part of the server stand-in, in the sync area's store: patient/task/assign
 * assigns a task the account sees to the account with that email (syncFlag 3 when no account has
 * it, 4 when the task is already assigned to that account); patient/task/processRequest is the
 * assignee's accept. The assignee sees the assigned task, its patient, comments and assignments.
 */
package com.selterel.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class TaskAssignArea implements StandInServer.Area {

    static final String PATH = "patient/task/";

    /** The assignments: pulled in assignTasksRequests; this area answers their push path itself. */
    static final SyncArea.Table ASSIGNMENTS = new SyncArea.Table("task_assignments", PATH + "assign", "assignTasksRequests",
            "serverAssignTaskId", "deviceAssignTaskId", "serverTaskId=tasks");

    /** Whether the row is a task assigned to the account, or that task's patient, comment or assignment. */
    static boolean assignedTo(AccountArea.Account account, SyncArea.Row row) {
        for (SyncArea.Row assignment : SyncArea.rows(ASSIGNMENTS.list)) {
            long task = number(assignment.json, "serverTaskId");
            if (number(assignment.json, "assignToId") == account.userId
                    && (number(row.json, "serverTaskId") == task || row.id == assignment.patientId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public StandInServer.Reply answer(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        if (!path.equals("assign") && !path.equals("processRequest")) {
            return StandInServer.Reply.notFound();
        }
        JsonObject request = new Gson().fromJson(params.get("json"), JsonObject.class);
        AccountArea.Account account = AccountArea.byToken(request != null && request.has("token") ? request.get("token").getAsString() : null);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", account == null ? 401 : 200);
        if (account == null) {
            return StandInServer.Reply.json(answer.toString());
        }
        JsonArray rows = new JsonArray();
        synchronized (SyncArea.class) {
            JsonArray asked = request.getAsJsonArray(ASSIGNMENTS.list);
            for (JsonElement element : asked == null ? new JsonArray() : asked) {
                JsonObject json = element.getAsJsonObject();
                rows.add(path.equals("assign") ? assign(account, json) : accept(account, json));
            }
        }
        answer.add(ASSIGNMENTS.list, rows);
        return StandInServer.Reply.json(answer.toString());
    }

    /** Stores the assignment, or answers it back with syncFlag 3 or 4; a task the account doesn't see comes back as sent. */
    private static JsonObject assign(AccountArea.Account account, JsonObject json) {
        SyncArea.Row task = SyncArea.row("tasks", number(json, "serverTaskId"));
        AccountArea.Account assignee = AccountArea.byEmail(json.has("assignToEmail") ? json.get("assignToEmail").getAsString() : null);
        if (task == null || !SyncArea.sees(account, task)) {
            return json;
        } else if (assignee == null) {
            json.addProperty("syncFlag", 3);
            return json;
        }
        for (SyncArea.Row assignment : SyncArea.rows(ASSIGNMENTS.list)) {
            if (number(assignment.json, "serverTaskId") == task.id && number(assignment.json, "assignToId") == assignee.userId) {
                json.addProperty("syncFlag", 4);
                return json;
            }
        }
        json.addProperty("assignById", account.userId);
        json.addProperty("assignToId", assignee.userId);
        json.addProperty("assignToName", name(assignee));
        json.addProperty("assignTime", System.currentTimeMillis());
        json.addProperty("createdByName", name(AccountArea.byUserId(task.userId)));
        json.addProperty("assignStatus", 0);
        SyncArea.Row stored = SyncArea.store(ASSIGNMENTS, account, json);
        // The task, its patient and comments changed before the assignee's epoch: its next pull brings them.
        SyncArea.changed(SyncArea.row("patients", task.patientId));
        SyncArea.changed(task);
        for (SyncArea.Row row : SyncArea.rows("taskComments")) {
            if (number(row.json, "serverTaskId") == task.id) {
                SyncArea.changed(row);
            }
        }
        return stored.json.deepCopy();
    }

    /** The assignee accepts: the assignment is stored accepted; another account's or an unknown one comes back as sent. */
    private static JsonObject accept(AccountArea.Account account, JsonObject json) {
        SyncArea.Row assignment = SyncArea.row(ASSIGNMENTS.list, number(json, "serverAssignTaskId"));
        if (assignment == null || number(assignment.json, "assignToId") != account.userId) {
            return json;
        }
        assignment.json.addProperty("assignStatus", 1);
        SyncArea.changed(assignment);
        return assignment.json.deepCopy();
    }

    private static String name(AccountArea.Account account) {
        return account.title + " " + account.fname + " " + account.lname;
    }

    private static long number(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsLong() : 0;
    }
}
