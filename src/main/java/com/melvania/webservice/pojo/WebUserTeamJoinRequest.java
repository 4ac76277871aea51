/*
 * Holds one team-join request as plain mutable fields read and written through getters and
 * setters, with no validation or logic of its own. The ten-argument constructor fills the ids,
 * email, times and flags. It leaves the four name fields and teamId at their defaults, so those
 * must be filled through their setters.
 */
package com.melvania.webservice.pojo;

public class WebUserTeamJoinRequest {

    private long serverTeamJoinRequestId;

    private long deviceTeamJoinRequestId;

    private long sendById;

    private long sendToId;

    private long requestTime;

    /**
     * Plain int with no range enforced here; the meaning of its values comes from whoever sets it.
     */
    private int joinFlag;

    private long joinTime;

    private long updatedTime;

    private int syncFlag;

    /**
     * Set by the full constructor, unlike the four name fields below.
     */
    private String sendToEmail;

    private String sendByFname;

    private String sendByLname;

    /**
     * Neither this field nor sendToLname is set by either constructor, so both stay null until
     * their setters are called.
     */
    private String sendToFname;
    private String sendToLname;

    /**
     * Not taken by the full constructor, so it reads 0 unless setTeamId is called afterwards.
     */
    private long teamId;

    /**
     * Leaves every numeric field at 0 and every String at null, so the object is only meaningful
     * after the setters have run.
     */
    public WebUserTeamJoinRequest()
    {

    }

    /**
     * Five of these parameters are long and sit next to each other, so passing them in the wrong
     * order still compiles and silently puts a value in the wrong field; sendToEmail comes between
     * sendById and sendToId rather than with the name strings.
     */
    public WebUserTeamJoinRequest(long serverTeamJoinRequestId,
            long deviceTeamJoinRequestId, long sendById, String sendToEmail,
            long sendToId, long requestTime, int joinFlag, long joinTime, long updatedTime, int syncFlag
            ) {
        this.serverTeamJoinRequestId = serverTeamJoinRequestId;
        this.deviceTeamJoinRequestId = deviceTeamJoinRequestId;
        this.sendById = sendById;
        this.sendToEmail = sendToEmail;
        this.sendToId = sendToId;
        this.requestTime = requestTime;
        this.joinFlag = joinFlag;
        this.joinTime = joinTime;
        this.updatedTime = updatedTime;
        this.syncFlag = syncFlag;

    }

    public long getServerTeamJoinRequestId() {
        return serverTeamJoinRequestId;
    }

    /**
     * The parameter is stored in serverTeamJoinRequestId, the same field
     * getServerTeamJoinRequestId returns.
     */
    public void setServerTeamJoinRequestId(long serverUserTeamJoinRequestId) {
        this.serverTeamJoinRequestId = serverUserTeamJoinRequestId;
    }

    public long getDeviceTeamJoinRequestId() {
        return deviceTeamJoinRequestId;
    }

    public void setDeviceTeamJoinRequestId(long deviceUserTeamJoinRequestId) {
        this.deviceTeamJoinRequestId = deviceUserTeamJoinRequestId;
    }

    public long getSendById() {
        return sendById;
    }

    /**
     * Whatever the parameter is called, its value becomes sendById, which getSendById returns.
     */
    public void setSendById(long sendByTeamId) {
        this.sendById = sendByTeamId;
    }

    public long getSendToId() {
        return sendToId;
    }

    public void setSendToId(long sendToId) {
        this.sendToId = sendToId;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public int getJoinFlag() {
        return joinFlag;
    }

    public void setJoinFlag(int joinFlag) {
        this.joinFlag = joinFlag;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public int getSyncFlag() {
        return syncFlag;
    }

    public void setSyncFlag(int syncFlag) {
        this.syncFlag = syncFlag;
    }

    public String getSendToEmail() {
        return sendToEmail;
    }

    public void setSendToEmail(String sendToEmail) {
        this.sendToEmail = sendToEmail;
    }

    public String getSendByFname() {
        return sendByFname;
    }

    public void setSendByFname(String sendByFname) {
        this.sendByFname = sendByFname;
    }

    public String getSendByLname() {
        return sendByLname;
    }

    public void setSendByLname(String sendByLname) {
        this.sendByLname = sendByLname;
    }

    public String getSendToFname() {
        return sendToFname;
    }

    public void setSendToFname(String sendToFname) {
        this.sendToFname = sendToFname;
    }

    public String getSendToLname() {
        return sendToLname;
    }

    public void setSendToLname(String sendToLname) {
        this.sendToLname = sendToLname;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }
}
