/*
 * Describes one image attached to a user, with server and device attachment ids, the user id, an
 * image reference, a file name, creator details, a note and sync, upload and download status. It
 * implements Image so callers can list it alongside other image types, and getPojoFromWebPojo
 * turns a WebUserImage into an instance.
 */
package com.melvania.entities;

import com.melvania.interfaces.Image;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebUserImage;

public class UserImages implements Image {
    private long serverUserAttachId;
    private long deviceUserAttachId;
    private long userId;
    private String imageRefId;
    private String fileName;
    private long createdTime;
    private long createdById;
    private int syncFlag;
    private int uploadStatus;
    private int downloadStatus;
    /**
     * A free-text note kept with the image; it is not part of the Image interface methods shown
     * here.
     */
    private String note;

    public UserImages() {
    }

    /**
     * Every field is assigned from its argument in declaration order, with note last.
     */
    public UserImages(long serverUserAttachId, long deviceUserAttachId, long userId, String imageRefId, String fileName, long createdTime, long createdById, int syncFlag, int uploadStatus, int downloadStatus, String note) {
        this.serverUserAttachId = serverUserAttachId;
        this.deviceUserAttachId = deviceUserAttachId;
        this.userId = userId;
        this.imageRefId = imageRefId;
        this.fileName = fileName;
        this.createdTime = createdTime;
        this.createdById = createdById;
        this.syncFlag = syncFlag;
        this.uploadStatus = uploadStatus;
        this.downloadStatus = downloadStatus;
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

    @Override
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

    @Override
    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    @Override
    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }


    public static UserImages getPojoFromWebPojo(WebUserImage userImage) {
        // Copies the ids, reference, file name, creator details, sync flag and note from the web
        // object, but sets uploadStatus to 1 and downloadStatus to 0 rather than reading them from
        // it. For example, a web image with syncFlag 0 yields syncFlag 0, uploadStatus 1 and
        // downloadStatus 0.
        UserImages result = new UserImages(userImage.getServerUserAttachId(),
                userImage.getDeviceUserAttachId(), userImage.getUserId(), userImage.getImageRefId(),
                userImage.getFileName(), userImage.getCreatedTime(), userImage.getCreatedById(),
                userImage.getSyncFlag(), 1, 0, userImage.getNote());
        return result;
    }

    @Override
    public String getDisplayName() {
        // Uses only createdTime, so the display name does not include the file name or note.
        return Helper.getNotesDateTime(createdTime);
    }

    @Override
    public String getImgRefId() {
        return imageRefId;
    }

    @Override
    public int getTypeId() {
        // Fixed at 2 for this class, which separates it from TaskCommentImage, which returns 3.
        return 2;
    }

    @Override
    public long getId() {
        // Returns the device attachment id, leaving serverUserAttachId available only through its
        // own getter.
        return deviceUserAttachId;
    }
}
