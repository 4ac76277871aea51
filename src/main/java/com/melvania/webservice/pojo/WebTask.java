/*
 * Holds one task record: device and server task ids, the server id of its patient, creation,
 * update and due timestamps, a category id, a status, a sync flag and note text. Each field is a
 * primitive or a String reached through a get and set pair, with no validation or derived values.
 */
package com.melvania.webservice.pojo;

public class WebTask {

    /**
     * The primitive longs and ints default to 0 and note to null, so a task built without setters
     * reports 0 for every id and time.
     */
    private long deviceTaskId;
    private long createdTimestamp;
    private long updatedTime;
    /**
     * Kept separate from createdTimestamp; nothing here requires the due time to come after
     * creation.
     */
    private long dueTimestamp;
    /**
     * Stored as an int, while the ids above are longs.
     */
    private int taskCategoryId;
    private int status;
    private int syncFlag;
    private String note;
    private long serverPatientId;
    private long serverTaskId;

    public long getServerPatientId() {
        return serverPatientId;
    }

    public void setServerPatientId(long serverPatientId) {
        this.serverPatientId = serverPatientId;
    }

    public long getDeviceTaskId() {
        return deviceTaskId;
    }

    public void setDeviceTaskId(long deviceTaskId) {
        this.deviceTaskId = deviceTaskId;
    }

    public long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public long getDueTimestamp() {
        return dueTimestamp;
    }

    public void setDueTimestamp(long dueTimestamp) {
        this.dueTimestamp = dueTimestamp;
    }

    public int getTaskCategoryId() {
        return taskCategoryId;
    }

    public void setTaskCategoryId(int taskCategoryId) {
        this.taskCategoryId = taskCategoryId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public long getServerTaskId() {
        return serverTaskId;
    }

    public void setServerTaskId(long serverTaskId) {
        this.serverTaskId = serverTaskId;
    }
}
