/*
 * Holds one comment on a task. It keeps device and server comment ids, the comment text, the
 * server ids of the task and patient it belongs to, and the commenting user's id, title, and first
 * and last name. It also holds deletion and sync flags and created and updated times. Every member
 * is a private field with a matching getter and setter, so an instance can be filled field by
 * field and read back unchanged.
 */
package com.melvania.webservice.pojo;

public class WebTaskComment {
    private long deviceTaskCommentId;
    private long serverTaskCommentId;
    private String commentText;
    private long serverTaskId;
    private long userId;
    /**
     * Both flags are plain ints that default to 0. This class gives no meaning to any value, and
     * setting delFlag removes nothing.
     */
    private int delFlag;
    private int syncFlag;
    private long createdTime;
    private long updatedTime;
    /**
     * The title and name fields sit beside userId with nothing linking them, so setting userId
     * alone leaves the stored name unchanged.
     */
    private String commentedByTitle;
    private String commentedByFname;
    private String commentedByLname;
    /**
     * Carries the patient id directly as well as serverTaskId, so a comment can be matched to its
     * patient without first looking up the task.
     */
    private long serverPatientId;

    public long getDeviceTaskCommentId() {
        return deviceTaskCommentId;
    }

    public void setDeviceTaskCommentId(long deviceTaskCommentId) {
        this.deviceTaskCommentId = deviceTaskCommentId;
    }

    public long getServerTaskCommentId() {
        return serverTaskCommentId;
    }

    public void setServerTaskCommentId(long serverTaskCommentId) {
        this.serverTaskCommentId = serverTaskCommentId;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public long getServerTaskId() {
        return serverTaskId;
    }

    public void setServerTaskId(long serverTaskId) {
        this.serverTaskId = serverTaskId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public int getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    public String getCommentedByTitle() {
        return commentedByTitle;
    }

    public void setCommentedByTitle(String commentedByTitle) {
        this.commentedByTitle = commentedByTitle;
    }

    public String getCommentedByFname() {
        return commentedByFname;
    }

    public void setCommentedByFname(String commentedByFname) {
        this.commentedByFname = commentedByFname;
    }

    public String getCommentedByLname() {
        return commentedByLname;
    }

    public void setCommentedByLname(String commentedByLname) {
        this.commentedByLname = commentedByLname;
    }

    public long getServerPatientId() {
        return serverPatientId;
    }

    public void setServerPatientId(long serverPatientId) {
        this.serverPatientId = serverPatientId;
    }
}
