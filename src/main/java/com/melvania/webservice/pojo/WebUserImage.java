/*
 * Describes one attachment stored for a user: server and device attachment ids, the user id, an
 * image reference id, a file name, the creation time and creator id, a sync flag and a note. All
 * values are set together through the single constructor and can later be changed one at a time
 * through the setters.
 */
package com.melvania.webservice.pojo;

public class WebUserImage {

    private long serverUserAttachId;
    private long deviceUserAttachId;
    private long userId;
    private String imageRefId;
    private String fileName;
    private long createdTime;
    private long createdById;
    private int syncFlag;
    /**
     * note is the last constructor argument and may be passed as null; nothing here requires text.
     */
    private String note;

    /**
     * As the only declared constructor, it stops Java from supplying a no-argument one, so every
     * instance needs all nine values. Keep the parameter order: serverUserAttachId comes before
     * deviceUserAttachId, and because both are longs, swapping them raises no compile error.
     */
    public WebUserImage(long serverUserAttachId, long deviceUserAttachId, long userId,
            String imageRefId, String fileName, long createdTime, long createdById, int syncFlag,
            String note) {
        this.serverUserAttachId = serverUserAttachId;
        this.deviceUserAttachId = deviceUserAttachId;
        this.userId = userId;
        this.imageRefId = imageRefId;
        this.fileName = fileName;
        this.createdTime = createdTime;
        this.createdById = createdById;
        this.syncFlag = syncFlag;
        this.note = note;
    }

    public long getServerUserAttachId() {
        return serverUserAttachId;
    }

    public void setServerUserAttachId(long serverUserAttachId) {
        this.serverUserAttachId = serverUserAttachId;
    }

    public long getDeviceUserAttachId() {
        return deviceUserAttachId;
    }

    public void setDeviceUserAttachId(long deviceUserAttachId) {
        this.deviceUserAttachId = deviceUserAttachId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
