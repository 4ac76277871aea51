/*
 * Bean for one comment: the id of the item it belongs to and a second local id for that item, the
 * text, the author's id and name, a creation time, a sync flag, the server's id for the comment,
 * its own id and a read status. It has getters and setters only, with no validation.
 */
package com.melvania.entities;

public class Comment {

	private long commentedOnId;
	private long commentedOnIdLocal;
	private String commentText;
	private long commentedById;
	private String commentedByName;
	private long createdDateTime;
	private int syncFlag;
	private long serverCommentId;

	/**
	 * Left at 0 by both constructors, and only setId assigns it.
	 */
	private long id;

	/**
	 * An int flag rather than a boolean; it holds whatever setReadStatus receives and is 0 until
	 * then.
	 */
	private int readStatus;

	public long getServerCommentId() {
		return serverCommentId;
	}

	public void setServerCommentId(long server_comment_id) {
		this.serverCommentId = server_comment_id;
	}

	public long getCommentedOnId() {
		return commentedOnId;
	}

	public void setCommentedOnId(long commented_on_id) {
		this.commentedOnId = commented_on_id;
	}

	public String getCommentText() {
		return commentText;
	}

	public void setCommentText(String comment_text) {
		this.commentText = comment_text;
	}

	public long getCommentedById() {
		return commentedById;
	}

	public void setCommentedById(long commented_by_id) {
		this.commentedById = commented_by_id;
	}

	public String getCommentedByName() {
		return commentedByName;
	}

	public void setCommentedByName(String commented_by_name) {
		this.commentedByName = commented_by_name;
	}

	public long getCreatedDateTime() {
		return createdDateTime;
	}

	public void setCreatedDateTime(long created_date_time) {
		this.createdDateTime = created_date_time;
	}

	public int getSyncFlag() {
		return syncFlag;
	}

	public void setSyncFlag(int sync_flag) {
		this.syncFlag = sync_flag;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCommentedOnIdLocal() {
		return commentedOnIdLocal;
	}

	public void setCommentedOnIdLocal(long commented_on_id_local) {
		this.commentedOnIdLocal = commented_on_id_local;
	}

	public Comment() {

	}

	/**
	 * Fills every field except id and readStatus, which stay 0 until their setters run.
	 */
	public Comment(long commented_on_id, long commented_on_id_local,
			String comment_text, long commented_by_id,
			String commented_by_name, long created_date_time, int sync_flag,
			long server_comment_id) {
		this.commentedOnId = commented_on_id;
		this.commentedOnIdLocal = commented_on_id_local;
		this.commentText = comment_text;
		this.commentedById = commented_by_id;
		this.commentedByName = commented_by_name;
		this.createdDateTime = created_date_time;
		this.syncFlag = sync_flag;
		this.serverCommentId = server_comment_id;
	}

	public int getReadStatus() {
		return this.readStatus;
	}

	public void setReadStatus(int readFlag) {
		this.readStatus = readFlag;
	}
}
