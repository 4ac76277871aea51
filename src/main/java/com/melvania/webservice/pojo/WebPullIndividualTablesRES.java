/*
 * Carries a per-table pull result: a status code and separate lists of new notes, admissions and
 * discharges, prescriptions, and dosages taken. Each list starts empty, so a getter returns a
 * non-null list unless a setter passes null.
 */
package com.melvania.webservice.pojo;

import java.util.ArrayList;

public class WebPullIndividualTablesRES {

    /**
     * Has no access modifier, unlike the private fields below, so any class in this package can
     * read or replace the list directly without going through the accessors.
     */
    ArrayList<WebNoteNew> newNotes=new ArrayList<>();

    public ArrayList<WebNoteNew> getNewNotes() {
        return newNotes;
    }

    public void setNewNotes(ArrayList<WebNoteNew> newNotes) {
        this.newNotes = newNotes;
    }
    private int status;
    private ArrayList<WebAdmissionDischarge> admissionsDischarges=new ArrayList<>();
    private ArrayList<WebPrescription> prescriptions=new ArrayList<>();
    private ArrayList<WebDosageTaken> dosagesTaken=new ArrayList<>();

    public int getStatus() {

        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<WebAdmissionDischarge> getAdmissionsDischarges() {
        return admissionsDischarges;
    }

    public void setAdmissionsDischarges(ArrayList<WebAdmissionDischarge> admissionsDischarges) {
        this.admissionsDischarges = admissionsDischarges;
    }

    public ArrayList<WebPrescription> getPrescriptions() {
        return prescriptions;
    }

    public void setPrescriptions(ArrayList<WebPrescription> prescriptions) {
        this.prescriptions = prescriptions;
    }

    public ArrayList<WebDosageTaken> getDosagesTaken() {
        return dosagesTaken;
    }

    public void setDosagesTaken(ArrayList<WebDosageTaken> dosagesTaken) {
        this.dosagesTaken = dosagesTaken;
    }
}
