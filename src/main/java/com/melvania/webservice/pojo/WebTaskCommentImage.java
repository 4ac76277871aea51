/*
 * Describes one attachment on a task comment. It holds server and device attachment ids, the
 * server ids of the comment and patient, an image reference id, a file name, the creation time and
 * creator id, a sync flag and a user id. It is plain state with get and set pairs and no checks.
 */
package com.melvania.webservice.pojo;

public class WebTaskCommentImage {
    private long serverTaskCommentAttachId;
    private long deviceTaskCommentAttachId;
    /**
     * Matches the field of the same name in WebTaskComment; nothing here checks that such a
     * comment exists.
     */
    private long serverTaskCommentId;
    private long serverPatientId;
    /**
     * imageRefId and fileName are Strings and stay null until set.
     */
    private String imageRefId;
    private String fileName;
    private long createdTime;
    /**
     * createdById and userId are separate fields with no rule tying them together, and each
     * defaults to 0 if left unset.
     */
    private long createdById;
    private int syncFlag;
    private long userId;


    public long getServerTaskCommentAttachId() {
        return serverTaskCommentAttachId;
    }

    public void setServerTaskCommentAttachId(long serverTaskCommentAttachId) {
        this.serverTaskCommentAttachId = serverTaskCommentAttachId;
    }

    public long getDeviceTaskCommentAttachId() {
        return deviceTaskCommentAttachId;
    }

    public void setDeviceTaskCommentAttachId(long deviceTaskCommentAttachId) {
        this.deviceTaskCommentAttachId = deviceTaskCommentAttachId;
    }

    public long getServerTaskCommentId() {
        return serverTaskCommentId;
    }

    public void setServerTaskCommentId(long serverTaskCommentId) {
        this.serverTaskCommentId = serverTaskCommentId;
    }

    public long getServerPatientId() {
        return serverPatientId;
    }

    public void setServerPatientId(long serverPatientId) {
        this.serverPatientId = serverPatientId;
    }

    public String getImageRefId() {
        return imageRefId;
    }

    public void setImageRefId(String imageRefId) {
        this.imageRefId = imageRefId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getCreatedById() {
        return createdById;
    }

    public void setCreatedById(long createdById) {
        this.createdById = createdById;
    }

    public int getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
