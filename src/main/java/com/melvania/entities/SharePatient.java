/*
 * Holds one patient-sharing record: its own id, a server patient id, a user id, a status code and
 * a rights code, with int constants for request states and access levels. Its methods never read
 * the constants or check a value against them; each setter stores whatever int or long it is
 * given.
 */
package com.melvania.entities;

public class SharePatient {
    /**
     * Not send request
     */
    public static final int SHAREPATIENT_REQ_NOT_SENT = 0;
    /**
     * Send request
     */
    public static final int SHAREPATIENT_REQ_SENT = 1;
    /**
     * Create Response Invitation
     */
    public static final int SHAREPATIENT_REQ_IN = 3;

    /**
     * Accept Response
     */
    public static final int SHAREPATIENT_REQ_ACCEPTED = 4;

    /**
     * reject Response
     */
    public static final int SHAREPATIENT_REQ_REJECT = 5;
    /**
     * Pending Response
     */
    public static final int SHAREPATIENT_REQ_PENDING = 6;

    /**
     * Not Admin right
     */
    public static final int SHAREPATIENT_REQ_NOT_ADMIN_RIGHT = 7;
    /**
     * Already shared Response
     */
    public static final int SHAREPATIENT_REQ_ALLREADY_SHARED = 8;

    /**
     * Allready Sent
     */
    public static final int SHAREPATIENT_REQ_ALLREADY_SENT = 2;
    /**
     * Sharepatient_rights_read
     */
    public static final int SHAREPATIENT_RIGHTS_READ = 0;
    /**
     * Sharepatient_rights_Write
     */
    public static final int SHAREPATIENT_RIGHTS_WRITE = 1;

    /**
     * Sharepatient_rights_admin
     */

    public static final int SHAREPATIENT_RIGHTS_ADMIN = 2;

    /**
     * Left at 0 by the no-argument constructor until setId is called.
     */
    private long Id;
    private long PatientServerID;
    private long UserID;
    /**
     * Any int is stored here. The request codes defined above span 0 to 8, and
     * SHAREPATIENT_REQ_ALLREADY_SENT is 2 although it is declared after 8.
     */
    private int Status;
    /**
     * The rights constants are 0, 1 and 2, the same numbers as several request codes, so a bare
     * value does not show which set it came from.
     */
    private int Rights;

    /**
     * Leaves every field at 0; fill it through the setters.
     */
    public SharePatient() {

    }

    public SharePatient(long id, long patientServerID, long userID, int status, int rights) {
        super();
        Id = id;
        PatientServerID = patientServerID;
        UserID = userID;
        Status = status;
        Rights = rights;
    }

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public long getPatientServerID() {
        return PatientServerID;
    }

    public void setPatientServerID(long patientServerID) {
        PatientServerID = patientServerID;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public long getUserID() {
        return UserID;
    }

    public void setUserID(long userID) {
        UserID = userID;
    }

    public int getRights() {
        return Rights;
    }

    public void setRights(int rights) {
        Rights = rights;
    }

}
