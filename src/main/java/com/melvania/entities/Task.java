package com.melvania.entities;

import android.content.Context;
import android.content.Intent;

import com.melvania.interfaces.IListItem;
import com.selterel.PatientDetailActivityNew;

/**
 * A task shown as a list item. It keeps a local Id and local patient_id, plus server ids for both
 * the patient and the task itself.
 */
@SuppressWarnings("unused")
public class Task implements IListItem {

    /**
     * Local patient id. The server-side patient id is kept apart in patientServerId.
     */
    private long patient_id;
    private String note;
    private long created_timestamp;
    private long due_timestamp;
    private int status;
    private int task_category_id;
    private long Id;
    private int Sync;

    private long UserId;
    private long UpdatedTime;
    private long patientServerId;
    private long TaskServerId;

    public Task() {

    }

    /**
     * mId becomes the local Id, serverId becomes patientServerId, and taskServerId becomes
     * TaskServerId. The two server-id arguments are both longs and sit side by side, so a swap
     * compiles.
     */
    public Task(long patient_id, String note, long created_timestamp,
                long due_timestamp, int status, int task_category_id, long mId,
                int sync, long userId, long updatedTime, long serverId, long taskServerId) {
        super();
        this.patient_id = patient_id;
        this.note = note;
        this.created_timestamp = created_timestamp;
        this.due_timestamp = due_timestamp;
        this.status = status;
        this.task_category_id = task_category_id;
        Id = mId;
        Sync = sync;
        UserId = userId;
        UpdatedTime = updatedTime;
        this.patientServerId = serverId;
        this.TaskServerId = taskServerId;
    }

    /**
     * method for set patient Id of task
     *
     * @param patientId pass patient id
     */
    public void setPatientId(long patientId) {
        this.patient_id = patientId;
    }

    /**
     * method for get Patient Id of task
     *
     * @return patient id
     */
    public long getPatientId() {
        // get patient id of task
        return patient_id;
    }

    /**
     * method for get task note
     *
     * @return task note
     */

    public String getNote() {
        return note;
    }

    /**
     * method for set task note
     *
     * @param note pass note
     */

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * method for get created timestamp
     *
     * @return created timestamp
     */

    public long getCreatedTimestamp() {
        return created_timestamp;
    }

    /**
     * method for set created timestamp
     *
     * @param created_timestamp pass created timestamp
     */

    public void setCreatedTimestamp(long created_timestamp) {
        this.created_timestamp = created_timestamp;
    }

    /**
     * method for get due timestamp
     *
     * @return due timestamp
     */

    public long getDueTimestamp() {
        return due_timestamp;
    }

    /**
     * method for set due timestamp
     *
     * @param due_timestamp pass due timestamp
     */

    public void setDueTimestamp(long due_timestamp) {
        this.due_timestamp = due_timestamp;
    }

    /**
     * method for get task status
     *
     * @return task status
     */

    public int getStatus() {
        return status;
    }

    /**
     * method for set task status
     *
     * @param status pass task status
     */

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * method for get task category id
     *
     * @return task category id
     */

    public int getTaskCategoryId() {
        return task_category_id;
    }


    /**
     * method for set task category id
     *
     * @param task_category_id pass task category id
     */

    public void setTaskCategoryId(int task_category_id) {
        this.task_category_id = task_category_id;
    }

    @Override
    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public int getSync() {
        return Sync;
    }

    public void setSync(int sync) {
        Sync = sync;
    }

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    public long getUpdatedTime() {
        return UpdatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        UpdatedTime = updatedTime;
    }

    public long getPatientServerId() {
        return patientServerId;
    }

    public void setPatientServerId(long serverId) {
        this.patientServerId = serverId;
    }

    public long getTaskServerId() {
        return TaskServerId;
    }

    public void setTaskServerId(long taskServerId) {
        this.TaskServerId = taskServerId;
    }

    @Override
    public Intent getIntent(Context context) {
        // Always returns null, so any caller that opens the item must handle a null Intent.
        return null;
    }

    @Override
    public String getDisplayName() {
        // Both this and toString return the note, which may be null.
        return note;
    }

    @Override
    public String getKey() {
        // Always null; tasks give no key.
        return null;
    }

    @Override
    public int getTypeId() {
        return 4;
    }

    @Override
    public String getClassName() {
        // Returns the simple name of PatientDetailActivityNew, so renaming that activity changes
        // this string.
        return PatientDetailActivityNew.class.getSimpleName();
    }

    @Override
    public String toString() {
        return note;
    }
}
