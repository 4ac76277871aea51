/*
 * Holds one secondary diagnosis text for a patient, keyed by both a device-side and a server-side
 * id, along with the server patient id, an update time and a sync flag. It has plain get and set
 * pairs and no checks.
 */
package com.melvania.webservice.pojo;

public class WebSeconderyDiagnosis {

    private long serverPatientId;
    /**
     * Both ids are primitive longs, so unset ones default to 0; nothing here tells 0 apart from a
     * real id.
     */
    private long deviceSecondaryDiagnosisId;
    private long updatedTime;
    private int syncFlag;
    private String text;
    private long serverSecondaryDiagnosisId;

    public long getServerPatientId() {
        return serverPatientId;
    }

    public void setServerPatientId(long serverPatientId) {
        this.serverPatientId = serverPatientId;
    }

    public long getDeviceSecondaryDiagnosisId() {
        return deviceSecondaryDiagnosisId;
    }

    public void setDeviceSecondaryDiagnosisId(long deviceSecondaryDiagnosisId) {
        this.deviceSecondaryDiagnosisId = deviceSecondaryDiagnosisId;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getServerSecondaryDiagnosisId() {
        return serverSecondaryDiagnosisId;
    }

    public void setServerSecondaryDiagnosisId(long serverSecondaryDiagnosisId) {
        this.serverSecondaryDiagnosisId = serverSecondaryDiagnosisId;
    }
}
