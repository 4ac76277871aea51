/*
 * Carries one incoming patient-share request as a plain data holder. The nested
 * WebPatientRequestIn keeps the ids, rights, status code, update time, and patient and sender
 * names, and WebPullData lists it among its patientRequests. The outer WebPatientRequestsIn has no
 * members of its own and serves only as the enclosing type. Values go in through the full
 * constructor or the setters and come out through the getters, with no checks or derived fields in
 * between.
 */
package com.melvania.webservice.pojo;

public class WebPatientRequestsIn {
    /**
     * Declared without static, so every instance is bound to an enclosing WebPatientRequestsIn and
     * must be built as outer.new WebPatientRequestIn(). A plain new WebPatientRequestIn() compiles
     * only inside an instance context of the outer class.
     */
    public class WebPatientRequestIn {
        /**
         * These seven distinct codes, 0 through 6, are named for share-request states. Nothing in
         * this class checks that requestStatus holds one of them, so any int is stored as given.
         */
        public final static int SHAREPATIENT_REQ_NOT_SENT = 0x0;
        public final static int SHAREPATIENT_REQ_SENT = 0x1;
        public final static int SHAREPATIENT_REQ_ALLREADY_SENT = 0x2;
        public final static int SHAREPATIENT_REQ_IN = 0x3;
        public final static int SHAREPATIENT_REQ_ACCEPT = 0x4;
        public final static int SHAREPATIENT_REQ_REJECT = 0x5;
        public final static int SHAREPATIENT_REQ_PENDING = 0x6;
        private long serverPendingRequestId;
        private long fromUserId;
        private long updatedTime;
        private long serverPatientId;
        private int rights;
        private int requestStatus;
        private String patientFName;
        private String patientLName;
        private String userFName;
        private String userLName;
        private long id;

        /**
         * Leaves every long at 0, rights and requestStatus at 0 (the same value as
         * SHAREPATIENT_REQ_NOT_SENT), and every name null until the setters run.
         */
        public WebPatientRequestIn() {

        }

        /**
         * Assigns the eleven arguments in order, with serverPendingRequestId first and id last.
         * The five long ids and times share one type, so swapping two of them still compiles.
         */
        public WebPatientRequestIn(long serverPendingRequestId,long fromUserId, long updatedTime, long serverPatientId, int rights, int requestStatus,
                                   String patientFName, String patientLName, String userFName, String userLName,long id) {
            this.serverPendingRequestId=serverPendingRequestId;
            this.fromUserId = fromUserId;
            this.updatedTime = updatedTime;
            this.serverPatientId = serverPatientId;
            this.rights = rights;
            this.requestStatus = requestStatus;
            this.patientFName = patientFName;
            this.patientLName = patientLName;
            this.userFName = userFName;
            this.userLName = userLName;
            this.id = id;
        }

        public long getServerPendingRequestId() {
            return serverPendingRequestId;
        }

        public void setServerPendingRequestId(long serverPendingRequestId) {
            this.serverPendingRequestId = serverPendingRequestId;
        }

        public long getFromUserId() {
            return fromUserId;
        }

        public void setFromUserId(long fromUserId) {
            this.fromUserId = fromUserId;
        }

        public long getUpdatedTime() {
            return updatedTime;
        }

        public void setUpdatedTime(long updatedTime) {
            this.updatedTime = updatedTime;
        }

        public long getServerPatientId() {
            return serverPatientId;
        }

        public void setServerPatientId(long serverPatientId) {
            this.serverPatientId = serverPatientId;
        }

        public int getRights() {
            return rights;
        }

        public void setRights(int rights) {
            this.rights = rights;
        }

        public int getRequestStatus() {
            return requestStatus;
        }

        public void setRequestStatus(int requestStatus) {
            this.requestStatus = requestStatus;
        }

        public String getPatientFName() {
            return patientFName;
        }

        public void setPatientFName(String patientFName) {
            this.patientFName = patientFName;
        }

        public String getPatientLName() {
            return patientLName;
        }

        public void setPatientLName(String patientLName) {
            this.patientLName = patientLName;
        }

        public String getUserFName() {
            return userFName;
        }

        public void setUserFName(String userFName) {
            this.userFName = userFName;
        }

        public String getUserLName() {
            return userLName;
        }

        public void setUserLName(String userLName) {
            this.userLName = userLName;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }
    }
}
