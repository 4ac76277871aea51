/*
 * Describes one image attached to a task comment, with server and device ids for the attachment
 * and the comment, a server patient id, an image reference, a file name, creator details and sync,
 * upload and download status. Through the Image interface, callers read it like any other image:
 * getId returns the device attachment id, getImgRefId the reference, getDisplayName the created
 * time formatted by Helper, and getTypeId the fixed value 3.
 */
package com.melvania.entities;

import com.melvania.interfaces.Image;
import com.melvania.utility.Helper;

public class TaskCommentImage implements Image {

    /**
     * Both server and device attachment ids are kept; only deviceTaskCommentAttachId is returned
     * by getId.
     */
    private long serverTaskCommentAttachId;
    private long deviceTaskCommentAttachId;
    private long serverTaskCommentId;
    private long deviceTaskCommentId;
    private long serverPatientId;
    private String imageRefId;
    private String fileName;
    private long createdTime;
    private long createdById;
    private int syncFlag;
    private int uploadStatus;
    private int downloadStatus;

    public TaskCommentImage() {
    }

    /**
     * Arguments run attachment ids, comment ids, patient id, reference, file name, creator
     * details, then sync, upload and download status; each is stored as given.
     */
    public TaskCommentImage(long serverTaskCommentAttachId,
                            long deviceTaskCommentAttachId, long serverTaskCommentId,
                            long deviceTaskCommentId, long serverPatientId,
                            String imageRefId, String fileName, long createdTime,
                            long createdById, int syncFlag, int uploadStatus, int downloadStatus) {
        super();
        this.serverTaskCommentAttachId = serverTaskCommentAttachId;
        this.deviceTaskCommentAttachId = deviceTaskCommentAttachId;
        this.serverTaskCommentId = serverTaskCommentId;
        this.deviceTaskCommentId = deviceTaskCommentId;
        this.serverPatientId = serverPatientId;
        this.imageRefId = imageRefId;
        this.fileName = fileName;
        this.createdTime = createdTime;
        this.createdById = createdById;
        this.syncFlag = syncFlag;
        this.uploadStatus = uploadStatus;
        this.downloadStatus = downloadStatus;
    }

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

    public long getDeviceTaskCommentId() {
        return deviceTaskCommentId;
    }

    public void setDeviceTaskCommentId(long deviceTaskCommentId) {
        this.deviceTaskCommentId = deviceTaskCommentId;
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

    /**
     * Fulfils the Image interface, so the plain fileName is what callers of the interface receive.
     */
    @Override
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Upload and download status have plain setters here, while their getters sit further down as
     * Image overrides.
     */
    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    @Override
    public String getDisplayName() {
        // Built from createdTime alone, so two attachments created at the same time get the same
        // display name.
        return Helper.getNotesDateTime(createdTime);
    }

    @Override
    public String getImgRefId() {
        // Returns the same field as getImageRefId; the two names exist because this one is
        // required by Image.
        return imageRefId;
    }

    @Override
    public int getTypeId() {
        // Always 3 for this class; UserImages returns 2, so the value tells the two Image kinds
        // apart.
        return 3;
    }

    @Override
    public long getId() {
        // Returns the device attachment id, not serverTaskCommentAttachId, so an image not yet on
        // the server still has a non-zero id if the device id was set.
        return deviceTaskCommentAttachId;
    }

    @Override
    public int getUploadStatus() {
        return uploadStatus;
    }

    @Override
    public int getDownloadStatus() {
        return downloadStatus;
    }
	
}
