package com.melvania.pojo;

import com.melvania.entities.Dosage;
import com.melvania.entities.Prescription;

import java.util.ArrayList;

public class PrescriptionHistoryInfo {

	Prescription mPrescription;
	/**
	 * Stays null until setDosages is called. The setter keeps the caller's list reference.
	 */
	ArrayList<Dosage> mDosages;

	public Prescription getPrescription() {
		return mPrescription;
	}

	public void setPrescription(Prescription mPrescription) {
		this.mPrescription = mPrescription;
	}

	public ArrayList<Dosage> getDosages() {
		return mDosages;
	}

	public void setDosages(ArrayList<Dosage> mDosages) {
		this.mDosages = mDosages;
	}

}
