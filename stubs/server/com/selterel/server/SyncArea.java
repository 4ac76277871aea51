/*
 * The sync part of the server stand-in: one in-memory store of the patient records behind every
 * push path PushAllData calls, patient/pull1 and patient/pullTable. Each row is kept with the
 * account that wrote it and the patient it hangs on; a pushed row gets a server id of its own the
 * first time, and the server ids it names must be rows its account sees. A pull answers the rows
 * of the patients the user sees (sees()) changed after its epoch.
 */
package com.selterel.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncArea implements StandInServer.Area {

    /**
     * One kind of row: its table name (as patient/pullTable asks for it), the path it is pushed to,
     * the list it travels in, its server and device id keys, and "key=list" for each key that holds
     * the server id of a row of another table.
     */
    public static class Table {
        public final String name, path, list, id, deviceId;
        public final String[] refs;

        public Table(String name, String path, String list, String id, String deviceId, String... refs) {
            this.name = name;
            this.path = path;
            this.list = list;
            this.id = id;
            this.deviceId = deviceId;
            this.refs = refs;
        }
    }

    public static final List<Table> TABLES = new ArrayList<Table>(Arrays.asList(
            new Table("patient", "patient/addPatient1", "patients", "serverPatientId", "devicePatientId"),
            new Table("patient_admission_discharge", "patient/admissionDischarge", "admissionsDischarges",
                    "serverPatientAdmissionDischargeId", "devicePatientAdmissionDischargeId", "serverPatientId=patients"),
            new Table("secondary_diagnosis", "patient/addSecondaryDiagnosis1", "secondaryDiagnosisList",
                    "serverSecondaryDiagnosisId", "deviceSecondaryDiagnosisId", "serverPatientId=patients"),
            new Table("patient_detail", "patient/addDetails1", "patientDetails", "serverPatientDetailId",
                    "devicePatientDetailId", "serverPatientId=patients"),
            new Table("notes_new", "Notes/addNotes", "newNotes", "serverNoteId", "deviceNoteId",
                    "serverPatientId=patients", "patientAdmissionDischargeId=admissionsDischarges"),
            new Table("task", "patient/addTasks1", "tasks", "serverTaskId", "deviceTaskId", "serverPatientId=patients"),
            new Table("med_prescription", "medication/addPrescription", "prescriptions", "serverMedPrescriptionId",
                    "deviceMedPrescriptionId", "serverPatientId=patients"),
            new Table("med_dosage_taken", "medication/addDosagesTaken", "dosagesTaken", "serverDosageTakenId",
                    "deviceDosageTakenId", "serverPatientId=patients", "medPrescriptionId=prescriptions"),
            new Table("task_comment", "patient/addTaskComments", "taskComments", "serverTaskCommentId",
                    "deviceTaskCommentId", "serverTaskId=tasks"),
            new Table("patient_detail_comment", "patient/addPatientDetailComments", "patientDetailComments",
                    "serverPDetailCommentId", "devicePDetailCommentId", "serverPatientDetailId=patientDetails"),
            new Table("patient_attachment", "patient/attachmentsInfo/push", "patientAttachmentsInfo",
                    "serverPatientAttachId", "devicePatientAttachId", "serverPatientId=patients"),
            new Table("user_attachment", "user/attachmentsInfo/push", "userAttachmentsInfo", "serverUserAttachId",
                    "deviceUserAttachId"),
            new Table("task_comment_attachment", "taskComment/attachmentsInfo/push", "taskCommentAttachmentsInfo",
                    "serverTaskCommentAttachId", "deviceTaskCommentAttachId", "serverTaskCommentId=taskComments")));

    /** The lists PullData reads that no table fills yet; they are answered empty. */
    static final String[] OTHER_PULL_LISTS = {};

    /** A stored row: its fields as the app sends them, plus what the server adds. */
    public static class Row {
        public final Table table;
        public final long id, userId;
        /** The patient's server id (its own for a patient), 0 for a row of no patient. */
        public long patientId;
        /** When it last changed, on the store's clock. */
        public long changed;
        public final JsonObject json = new JsonObject();

        Row(Table table, long id, long userId) {
            this.table = table;
            this.id = id;
            this.userId = userId;
        }
    }

    private static final Map<Long, Row> ROWS = new LinkedHashMap<Long, Row>();
    private static long lastId = 5000, clock;

    public static synchronized Table table(String list) {
        for (Table table : TABLES) {
            if (table.list.equals(list) || table.name.equals(list) || table.path.equals(list)) {
                return table;
            }
        }
        return null;
    }

    /** The row of that list (or table name) with that server id, or null. */
    public static synchronized Row row(String list, long id) {
        Row row = ROWS.get(id);
        return row != null && row.table == table(list) ? row : null;
    }

    public static synchronized List<Row> rows(String list) {
        List<Row> rows = new ArrayList<Row>();
        for (Row row : ROWS.values()) {
            if (row.table == table(list)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Whether the account sees the patient with this server id: its own patients, and those shared with it or its team (ShareArea). */
    public static synchronized boolean sees(AccountArea.Account account, long patientId) {
        Row patient = row("patients", patientId);
        return patient != null && (patient.userId == account.userId || ShareArea.shared(account, patient));
    }

    /**
     * A row of a patient is seen with its patient; a row of no patient by the account that wrote it;
     * a task assigned to the account with its patient, comments and assignments.
     */
    public static synchronized boolean sees(AccountArea.Account account, Row row) {
        return (row.patientId != 0 ? sees(account, row.patientId) : row.userId == account.userId)
                || TaskAssignArea.assignedTo(account, row);
    }

    /**
     * Stores a row the account pushed: a new one (server id 0) gets its id, a known one is changed.
     * Returns null, storing nothing, when a server id it names is no row the account sees.
     */
    public static synchronized Row store(Table table, AccountArea.Account account, JsonObject json) {
        long patientId = 0;
        for (String ref : table.refs) {
            String[] keyAndList = ref.split("=");
            Row target = row(keyAndList[1], number(json, keyAndList[0]));
            if (target == null || !sees(account, target)) {
                return null;
            }
            patientId = target.patientId;
        }
        Row row = ROWS.get(number(json, table.id));
        if (number(json, table.id) != 0 && (row == null || row.table != table || !sees(account, row))) {
            return null;
        }
        if (row == null) {
            row = new Row(table, ++lastId, account.userId);
            ROWS.put(row.id, row);
        }
        row.patientId = table.list.equals("patients") ? row.id : patientId;
        for (Map.Entry<String, JsonElement> field : json.entrySet()) {
            row.json.add(field.getKey(), field.getValue());
        }
        writtenBy(row, AccountArea.byUserId(row.userId));
        row.json.addProperty(table.id, row.id);
        row.json.addProperty("syncFlag", 0);
        changed(row);
        return row;
    }

    /** Marks the row changed now, so the next pull of each user who sees it brings it. */
    public static synchronized void changed(Row row) {
        row.changed = clock = Math.max(clock + 1, System.currentTimeMillis());
    }

    /** What the server says of the account that wrote the row, under the keys the pull reads. */
    private static void writtenBy(Row row, AccountArea.Account account) {
        if (row.table.list.equals("patients")) {
            row.json.addProperty("user_id", account.userId);
        } else if (row.table.list.equals("patientDetails")) {
            row.json.addProperty("createdByName", account.title + " " + account.fname + " " + account.lname);
        } else if (row.table.list.endsWith("Comments")) {
            row.json.addProperty("commentedByTitle", account.title);
            row.json.addProperty("commentedByFname", account.fname);
            row.json.addProperty("commentedByLname", account.lname);
        }
    }

    @Override
    public StandInServer.Reply answer(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(StandInServer.API_PATH.length());
        JsonObject request = params.containsKey("json") ? new Gson().fromJson(params.get("json"), JsonObject.class) : null;
        String token = request != null && request.has("token") ? request.get("token").getAsString() : params.get("token");
        AccountArea.Account account = AccountArea.byToken(token);
        JsonObject answer = new JsonObject();
        answer.addProperty("status", account == null ? 401 : 200);
        if (account == null) {
            return StandInServer.Reply.json(answer.toString());
        }
        synchronized (SyncArea.class) {
            Table table = table(call);
            if (table != null) {
                JsonArray rows = new JsonArray();
                JsonArray pushed = request.getAsJsonArray(table.list);
                for (JsonElement element : pushed == null ? new JsonArray() : pushed) {
                    Row row = store(table, account, element.getAsJsonObject());
                    rows.add(row == null ? element : row.json.deepCopy());
                }
                answer.add(table.list, rows);
            } else if (call.equals("patient/pull1")) {
                long epoch = Long.parseLong(params.get("pullEpoch"));
                for (String list : OTHER_PULL_LISTS) {
                    answer.add(list, new JsonArray());
                }
                for (Table each : TABLES) {
                    answer.add(each.list, rowsSeen(account, each, epoch));
                }
                answer.addProperty("lastPullTime", clock);
                ShareArea.pulled(account, epoch, answer);
            } else if (call.equals("patient/pullTable")) {
                for (JsonElement asked : request.getAsJsonArray("tables")) {
                    Table each = table(asked.getAsJsonObject().get("tableName").getAsString());
                    if (each != null) {
                        answer.add(each.list, rowsSeen(account, each, -1));
                    }
                }
            } else {
                return StandInServer.Reply.notFound();
            }
        }
        return StandInServer.Reply.json(answer.toString());
    }

    private static JsonArray rowsSeen(AccountArea.Account account, Table table, long after) {
        JsonArray rows = new JsonArray();
        for (Row row : rows(table.list)) {
            if (row.changed > after && sees(account, row)) {
                rows.add(row.json.deepCopy());
            }
        }
        return rows;
    }

    private static long number(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsLong() : 0;
    }
}
