/*
 * Holds one task request between two users: the task id, the sender and recipient ids, the update
 * time, a status, a message and the recipient's name.
 */
package com.melvania.webservice.pojo;

public class WebTaskRequests {
    /**
     * All numeric fields, including status, are boxed Long, whereas the other classes here keep
     * status as an int. Unset values are therefore null rather than 0, and assigning a null getter
     * result to a primitive long throws NullPointerException.
     */
    private Long taskId;
    private Long sendbyId;
    private Long sendtoId;
    private Long updatedTime;
    private Long status;
    private String msg;
    private String sendtoName;

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public Long getSendbyId() {
        return sendbyId;
    }

    public void setSendbyId(Long sendbyId) {
        this.sendbyId = sendbyId;
    }

    public Long getSendtoId() {
        return sendtoId;
    }

    public void setSendtoId(Long sendtoId) {
        this.sendtoId = sendtoId;
    }

    public Long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(Long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public Long getStatus() {
        return status;
    }

    public void setStatus(Long status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSendtoName() {
        return sendtoName;
    }

    public void setSendtoName(String sendtoName) {
        this.sendtoName = sendtoName;
    }
}
