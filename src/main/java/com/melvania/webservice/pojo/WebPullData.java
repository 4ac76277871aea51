/*
 * Bundles the result of one pull into a single object: a lastPullTime, a token and a status code,
 * alongside one list per record type. The lists cover patients, diagnoses, notes, tasks, share
 * requests, detail history, prescriptions, dosages, admissions, comments, assignments, team join
 * requests and three kinds of attachment info. Each list field starts as an empty ArrayList, so a
 * getter returns a non-null list unless a setter has been given null. Setters keep the caller's
 * list reference and getters hand back the same live list, so adding to a returned list changes
 * this object.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

public class WebPullData {

    private long lastPullTime;
    private ArrayList<WebPatient> patients = new ArrayList<>();
    private ArrayList<WebSeconderyDiagnosis> secondaryDiagnosisList = new ArrayList<>();
    private ArrayList<WebNoteNew> newNotes = new ArrayList<>();
    private ArrayList<WebTask> tasks = new ArrayList<>();
    /**
     * Holds the nested, non-static WebPatientRequestIn type, so each element has to be created
     * through an instance of WebPatientRequestsIn.
     */
    private ArrayList<WebPatientRequestsIn.WebPatientRequestIn> patientRequests = new ArrayList<>();
    private ArrayList<WebDetailHistory> patientDetails = new ArrayList<>();
    private ArrayList<WebPrescription> prescriptions=new ArrayList<>();
    private ArrayList<WebDosageTaken> dosagesTaken=new ArrayList<>();
    private ArrayList<WebAdmissionDischarge> admissionsDischarges=new ArrayList<>();
    private String token;
    private int status;
    private ArrayList<WebTaskComment> taskComments=new ArrayList<>();
    /**
     * Named for patient-detail comments but typed as a list of WebAlertComment; the accessors
     * further down keep that same name.
     */
    private ArrayList<WebAlertComment> patientDetailComments=new ArrayList<>();
    private ArrayList<WebTaskAssignment> assignTasksRequests=new ArrayList<>();
    private ArrayList<WebUserTeamJoinRequest> userTeamJoinRequests=new ArrayList<>();
    private ArrayList<WebPatientImage> patientAttachmentsInfo=new ArrayList<>();
    private ArrayList<WebUserImage> userAttachmentsInfo=new ArrayList<>();
    private ArrayList<WebTaskCommentImage> taskCommentAttachmentsInfo=new ArrayList<>();

    /**
     * Stays at 0 until set; this class does not fix its time unit.
     */
    public long getLastPullTime() {
        return lastPullTime;
    }

    public void setLastPullTime(long lastPullTime) {
        this.lastPullTime = lastPullTime;
    }

    public ArrayList<WebPatient> getPatients() {
        return patients;
    }

    public void setPatients(ArrayList<WebPatient> patients) {
        this.patients = patients;
    }

    public ArrayList<WebSeconderyDiagnosis> getSecondaryDiagnosisList() {
        return secondaryDiagnosisList;
    }

    public void setSecondaryDiagnosisList(ArrayList<WebSeconderyDiagnosis> secondaryDiagnosisList) {
        this.secondaryDiagnosisList = secondaryDiagnosisList;
    }

    /**
     * Exposes the newNotes field under the property name notes. A serializer that reads accessors
     * will use notes, while one that reads fields will use newNotes, so the two can disagree on
     * the key.
     */
    public ArrayList<WebNoteNew> getNotes() {
        return newNotes;
    }

    public void setNotes(ArrayList<WebNoteNew> notes) {
        this.newNotes = notes;
    }

    public ArrayList<WebTask> getTasks() {
        return tasks;
    }

    public void setTasks(ArrayList<WebTask> tasks) {
        this.tasks = tasks;
    }

    public ArrayList<WebPatientRequestsIn.WebPatientRequestIn> getPatientRequests() {
        return patientRequests;
    }

    public void setPatientRequests(ArrayList<WebPatientRequestsIn.WebPatientRequestIn> patientRequests) {
        this.patientRequests = patientRequests;
    }

    public ArrayList<WebDetailHistory> getPatientDetails() {
        return patientDetails;
    }

    public void setPatientDetails(ArrayList<WebDetailHistory> patientDetails) {
        this.patientDetails = patientDetails;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns 0 until setStatus runs; no code here gives meaning to particular values.
     */
    public int getStatus() {

        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<WebAdmissionDischarge> getAdmissionsDischarges() {
        return admissionsDischarges;
    }

    public void setAdmissionsDischarges(ArrayList<WebAdmissionDischarge> admissionsDischarges) {
        this.admissionsDischarges = admissionsDischarges;
    }

    public ArrayList<WebPrescription> getPrescriptions() {
        return prescriptions;
    }

    public void setPrescriptions(ArrayList<WebPrescription> prescriptions) {
        this.prescriptions = prescriptions;
    }

    public ArrayList<WebDosageTaken> getDosagesTaken() {
        return dosagesTaken;
    }

    public void setDosagesTaken(ArrayList<WebDosageTaken> dosagesTaken) {
        this.dosagesTaken = dosagesTaken;
    }

    /**
     * Uses the singular name taskComment for the taskComments list. As with the notes accessors,
     * accessor-based and field-based mapping see different property names.
     */
    public ArrayList<WebTaskComment> getTaskComment() {
        return taskComments;
    }

    public void setTaskComment(ArrayList<WebTaskComment> taskComments) {
        this.taskComments = taskComments;
    }

    public ArrayList<WebAlertComment> getPatientDetailComments() { return patientDetailComments; }

    public void setPatientDetailComments(ArrayList<WebAlertComment> patientDetailComments) { this.patientDetailComments = patientDetailComments; }

    public ArrayList<WebTaskAssignment> getAssignTasksRequests() {
        return assignTasksRequests;
    }

    /**
     * The parameter is named assignTasks, but it replaces the whole assignTasksRequests list.
     */
    public void setAssignTasksRequests(ArrayList<WebTaskAssignment> assignTasks) {
        this.assignTasksRequests = assignTasks;
    }

    public ArrayList<WebUserTeamJoinRequest> getUserTeamJoinRequests() {
        return userTeamJoinRequests;
    }

    public void setUserTeamJoinRequests(ArrayList<WebUserTeamJoinRequest> userTeamJoinRequests) {
        this.userTeamJoinRequests = userTeamJoinRequests;
    }

    public ArrayList<WebPatientImage> getPatientAttachmentsInfo() {
        return patientAttachmentsInfo;
    }

    public void setPatientAttachmentsInfo(ArrayList<WebPatientImage> patientAttachmentsInfo) {
        this.patientAttachmentsInfo = patientAttachmentsInfo;
    }

    public ArrayList<WebUserImage> getUserAttachmentsInfo() {
        return userAttachmentsInfo;
    }

    public void setUserAttachmentsInfo(ArrayList<WebUserImage> userAttachmentsInfo) {
        this.userAttachmentsInfo = userAttachmentsInfo;
    }

    public ArrayList<WebTaskCommentImage> getTaskCommentAttachmentsInfo() {
        return taskCommentAttachmentsInfo;
    }

    /**
     * Replaces the list reference outright, so changes made later through a reference to the old
     * list no longer reach this object.
     */
    public void setTaskCommentAttachmentsInfo(
            ArrayList<WebTaskCommentImage> taskCommentAttachmentsInfo) {
        this.taskCommentAttachmentsInfo = taskCommentAttachmentsInfo;
    }


}
