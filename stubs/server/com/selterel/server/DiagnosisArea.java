/*
 * Stand-in for the diagnosis service: a small table of diagnoses, each with the terms it matches,
 * chosen by the symptoms, age and sex of the request and answered as JSONP; the "why" of one
 * diagnosis, its sub-diagnoses and a plain knowledge page per diagnosis.
 */
package com.selterel.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Picks diagnoses from a fixed table by case-insensitive substring match of each entry's terms
 * against the symptoms text, skipping entries that the sex or age range excludes, and answers them
 * as JSONP sorted by the percentage of terms matched. Ids are one-based table positions, and rows
 * link to why, knowledge and, where there are sub-diagnoses, children pages that look entries up
 * by that id. An entry with one sub-diagnosis sends it as an object rather than an array. With no
 * symptoms or no match, the checklist carries a NoResult message instead of a list, and a
 * non-numeric age turns age filtering off.
 */
class DiagnosisArea implements StandInServer.Area {

    static final String PATH = "/diagnosis/";

    private static class Entry {
        final String name, sex, summary;
        final int minAge, maxAge;
        final boolean redFlag;
        final String[] terms, children;

        Entry(String name, String terms, String sex, int minAge, int maxAge, boolean redFlag, String children, String summary) {
            this.name = name;
            this.terms = terms.split(",");
            this.sex = sex;
            this.minAge = minAge;
            this.maxAge = maxAge;
            this.redFlag = redFlag;
            this.children = children.isEmpty() ? new String[0] : children.split(",");
            this.summary = summary;
        }
    }

    private static final Entry[] TABLE = {
        new Entry("Community acquired pneumonia", "fever,cough,dyspnea,chest pain", null, 0, 120, false,
                "Bacterial pneumonia,Viral pneumonia", "Infection of the lung tissue acquired outside hospital."),
        new Entry("Pulmonary embolism", "dyspnea,chest pain,tachycardia,hemoptysis", null, 12, 120, true,
                "", "Obstruction of a pulmonary artery, most often by a thrombus from the leg veins."),
        new Entry("Acute myocardial infarction", "chest pain,sweating,dyspnea,nausea", null, 18, 120, true,
                "STEMI,NSTEMI", "Death of heart muscle from blocked coronary blood flow."),
        new Entry("Influenza", "fever,cough,myalgia,headache", null, 0, 120, false,
                "Influenza A", "Acute viral infection of the respiratory tract."),
        new Entry("Bacterial meningitis", "fever,headache,neck stiffness,photophobia", null, 0, 120, true,
                "", "Bacterial infection of the meninges."),
        new Entry("Migraine", "headache,photophobia,nausea,vomiting", null, 5, 120, false,
                "", "Recurrent headache, often one-sided, with nausea and sensitivity to light."),
        new Entry("Acute appendicitis", "abdominal pain,fever,nausea,vomiting", null, 2, 120, true,
                "", "Inflammation of the appendix."),
        new Entry("Ectopic pregnancy", "abdominal pain,vaginal bleeding,dizziness", "f", 12, 55, true,
                "", "Pregnancy implanted outside the uterine cavity."),
        new Entry("Testicular torsion", "testicular pain,abdominal pain,vomiting", "m", 0, 120, true,
                "", "Twisting of the spermatic cord that cuts off the testis' blood supply."),
        new Entry("Gastroenteritis", "diarrhea,vomiting,nausea,abdominal pain,fever", null, 0, 120, false,
                "", "Inflammation of the stomach and intestines, mostly infectious."),
    };

    private final Gson gson = new GsonBuilder().serializeNulls().create();

    @Override
    public StandInServer.Reply answer(String path, Map<String, String> params, HttpExchange exchange) throws IOException {
        if (path.equals("checklist")) {
            return jsonp(params.get("callback"), checklist(params));
        }
        if (path.equals("why")) {
            Entry entry = entry(params.get("id"));
            if (entry == null) {
                return StandInServer.Reply.notFound();
            }
            JsonObject why = new JsonObject();
            why.addProperty("Matched_Terms", join(matched(entry, params.get("symptoms"))));
            JsonObject answer = new JsonObject();
            answer.add("Why_Diagnosed", why);
            return jsonp(params.get("callback"), answer);
        }
        if (path.equals("children")) {
            Entry entry = entry(params.get("id"));
            return entry == null ? StandInServer.Reply.notFound()
                    : StandInServer.Reply.json(gson.toJson(children(params.get("id"), entry)));
        }
        if (path.equals("knowledge")) {
            Entry entry = entry(params.get("id"));
            if (entry == null) {
                return StandInServer.Reply.notFound();
            }
            String child = params.get("child");
            String title = child == null ? entry.name : entry.children[Integer.parseInt(child)];
            String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>"
                    + (child == null ? entry.summary : "A form of " + entry.name + ".") + "</p></body></html>";
            return new StandInServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return StandInServer.Reply.notFound();
    }

    private JsonObject checklist(Map<String, String> params) throws IOException {
        JsonObject checklist = new JsonObject();
        JsonObject answer = new JsonObject();
        answer.add("Diagnosis_checklist", checklist);
        String symptoms = params.get("symptoms");
        if (symptoms == null || symptoms.trim().isEmpty()) {
            return noResult(answer, checklist, "Please enter the symptoms.");
        }
        int age = -1;
        try {
            age = Integer.parseInt(params.get("age"));
        } catch (NumberFormatException e) {
            // no age given: not filtered by age
        }
        final List<Integer> found = new ArrayList<Integer>();
        final List<Integer> weights = new ArrayList<Integer>();
        for (int i = 0; i < TABLE.length; i++) {
            Entry entry = TABLE[i];
            int matched = matched(entry, symptoms).size();
            if (matched == 0 || (entry.sex != null && !entry.sex.equals(params.get("sex")))
                    || (age >= 0 && (age < entry.minAge || age > entry.maxAge))) {
                continue;
            }
            found.add(i);
            weights.add(Math.round(100f * matched / entry.terms.length));
        }
        if (found.isEmpty()) {
            return noResult(answer, checklist, "No diagnosis matches the symptoms entered.");
        }
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < found.size(); i++) {
            order.add(i);
        }
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return weights.get(b) - weights.get(a);
            }
        });
        String root = StandInServer.root() + PATH;
        String query = URLEncoder.encode(symptoms, "UTF-8");
        JsonArray list = new JsonArray();
        for (int i : order) {
            String id = String.valueOf(found.get(i) + 1);
            Entry entry = TABLE[found.get(i)];
            JsonObject row = new JsonObject();
            row.addProperty("diagnoses_id", id);
            row.addProperty("diagnoses_name", entry.name);
            row.addProperty("knowledge_window_url", root + "knowledge?id=" + id);
            row.addProperty("why_diagnoses_url", root + "why?id=" + id + "&symptoms=" + query + "&callback=WhyDiagnosisCallback");
            row.addProperty("red_flag", String.valueOf(entry.redFlag));
            row.addProperty("weightage", String.valueOf(weights.get(i)));
            if (entry.children.length == 0) {
                row.add("child_categories_url", JsonNull.INSTANCE);
            } else {
                row.addProperty("child_categories_url", root + "children?id=" + id);
                row.add("children", children(id, entry));
            }
            list.add(row);
        }
        checklist.add("diagnosis", list);
        return answer;
    }

    /** One child is sent as an object, more as an array. */
    private JsonObject children(String id, Entry entry) {
        JsonArray list = new JsonArray();
        for (int c = 0; c < entry.children.length; c++) {
            JsonObject child = new JsonObject();
            child.addProperty("name", entry.children[c]);
            child.addProperty("knowledge_url", StandInServer.root() + PATH + "knowledge?id=" + id + "&child=" + c);
            list.add(child);
        }
        JsonObject children = new JsonObject();
        children.add("responsible_child", list.size() == 1 ? list.get(0) : list);
        return children;
    }

    private static JsonObject noResult(JsonObject answer, JsonObject checklist, String information) {
        JsonObject noResult = new JsonObject();
        noResult.addProperty("information", information);
        checklist.add("NoResult", noResult);
        return answer;
    }

    private static List<String> matched(Entry entry, String symptoms) {
        List<String> matched = new ArrayList<String>();
        String text = symptoms == null ? "" : symptoms.toLowerCase(Locale.US);
        for (String term : entry.terms) {
            if (text.contains(term)) {
                matched.add(term);
            }
        }
        return matched;
    }

    private static Entry entry(String id) {
        try {
            return TABLE[Integer.parseInt(id) - 1];
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String join(List<String> terms) {
        StringBuilder out = new StringBuilder();
        for (String term : terms) {
            out.append(out.length() == 0 ? "" : ", ").append(term);
        }
        return out.toString();
    }

    private StandInServer.Reply jsonp(String callback, JsonElement body) {
        String text = (callback == null ? "callback" : callback) + "(" + gson.toJson(body) + ");";
        return new StandInServer.Reply(200, "application/javascript", text.getBytes(StandardCharsets.UTF_8));
    }
}
