/*
 * Holds one team join request record: the request's server and device ids, sender id, recipient
 * email and id, request, join and update times, a join flag, a sync flag and optional sender and
 * recipient first and last names. An instance is built empty, from ten or fourteen positional
 * values, or copied from a WebUserTeamJoinRequest by getPojoFromWebPojo, which feeds the
 * fourteen-argument constructor. Neither constructor nor the factory assigns teamId, so it reads 0
 * until setTeamId is called; every other field is a plain getter and setter pair.
 */
package com.melvania.entities;

import com.melvania.webservice.pojo.WebUserTeamJoinRequest;

public class UserTeamJoinRequest {

	private long serverTeamJoinRequestId;
	private long deviceTeamJoinRequestId;
	private long sendById;
	private String sendToEmail;
	private long sendToId;
	private long requestTime;
	private int joinFlag;
	private long joinTime;
	private long updatedTime;
	private int syncFlag;

	private String sendByFname;
	private String sendByLname;
	private String sendToFname;

	private String sendToLname;
	private long teamId;

	public UserTeamJoinRequest() {
		super();
	}

	/**
	 * The sendByTeamId parameter is stored in sendById. The four name fields stay null and teamId
	 * stays 0, so use the longer constructor or the setters when names are needed.
	 */
	public UserTeamJoinRequest(long serverTeamJoinRequestId,
			long deviceTeamJoinRequestId, long sendByTeamId, String sendToEmail,
			long sendToId, long requestTime, int joinFlag, long joinTime,
			long updatedTime, int syncFlag) {
		super();
		this.serverTeamJoinRequestId = serverTeamJoinRequestId;
		this.deviceTeamJoinRequestId = deviceTeamJoinRequestId;
		this.sendById = sendByTeamId;
		this.sendToEmail = sendToEmail;
		this.sendToId = sendToId;
		this.requestTime = requestTime;
		this.joinFlag = joinFlag;
		this.joinTime = joinTime;
		this.updatedTime = updatedTime;
		this.syncFlag = syncFlag;
	}

	/**
	 * Same assignments as the ten-argument constructor plus the four names. teamId is still left
	 * at 0.
	 */
	public UserTeamJoinRequest(long serverTeamJoinRequestId,
			long deviceTeamJoinRequestId, long sendByTeamId, String sendToEmail,
			long sendToId, long requestTime, int joinFlag, long joinTime,
			long updatedTime, int syncFlag, String sendByFname,
			String sendByLname, String sendToFname, String sendToLname) {
		super();
		this.serverTeamJoinRequestId = serverTeamJoinRequestId;
		this.deviceTeamJoinRequestId = deviceTeamJoinRequestId;
		this.sendById = sendByTeamId;
		this.sendToEmail = sendToEmail;
		this.sendToId = sendToId;
		this.requestTime = requestTime;
		this.joinFlag = joinFlag;
		this.joinTime = joinTime;
		this.updatedTime = updatedTime;
		this.syncFlag = syncFlag;
		this.sendByFname = sendByFname;
		this.sendByLname = sendByLname;
		this.sendToFname = sendToFname;
		this.sendToLname = sendToLname;
	}

	/**
	 * Copies each field one to one in the constructor's parameter order. For example,
	 * getSendById() lands in sendById through the sendByTeamId slot. A null joinRequest throws
	 * NullPointerException at the first getter. teamId is not copied, so callers that need it must
	 * call setTeamId on the result.
	 */
	public static UserTeamJoinRequest getPojoFromWebPojo(
			WebUserTeamJoinRequest joinRequest) {
		UserTeamJoinRequest pojo = null;
		pojo = new UserTeamJoinRequest(joinRequest.getServerTeamJoinRequestId(),
				joinRequest.getDeviceTeamJoinRequestId(),
				joinRequest.getSendById(),
				joinRequest.getSendToEmail(),
				joinRequest.getSendToId(), joinRequest.getRequestTime(),
				joinRequest.getJoinFlag(), joinRequest.getJoinTime(),
				joinRequest.getUpdatedTime(), joinRequest.getSyncFlag(),
				joinRequest.getSendByFname(), joinRequest.getSendByLname(),
				joinRequest.getSendToFname(), joinRequest.getSendToLname());
		return pojo;
	}

	public long getServerTeamJoinRequestId() {
		return serverTeamJoinRequestId;
	}

	public void setServerTeamJoinRequestId(long serverTeamJoinRequestId) {
		this.serverTeamJoinRequestId = serverTeamJoinRequestId;
	}

	public long getDeviceTeamJoinRequestId() {
		return deviceTeamJoinRequestId;
	}

	public void setDeviceTeamJoinRequestId(long deviceTeamJoinRequestId) {
		this.deviceTeamJoinRequestId = deviceTeamJoinRequestId;
	}

	public long getSendById() {
		return sendById;
	}

	public void setSendById(long sendById) {
		this.sendById = sendById;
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

	/**
	 * Returns 0 unless setTeamId ran, because no constructor or the factory sets this field.
	 */
	public long getTeamId() {
		return teamId;
	}

	public void setTeamId(long teamId) {
		this.teamId = teamId;
	}

}
