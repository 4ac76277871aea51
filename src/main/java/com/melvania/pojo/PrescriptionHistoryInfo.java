package com.melvania.pojo;

import com.melvania.entities.Dosage;
import com.melvania.entities.Prescription;

import java.util.ArrayList;

public class PrescriptionHistoryInfo {

	Prescription mPrescription;
	/**
	 * Stays null until setmDosages is called. The setter keeps the caller's list reference.
	 */
	ArrayList<Dosage> mDosages;

	public Prescription getmPrescription() {
		return mPrescription;
	}

	public void setmPrescription(Prescription mPrescription) {
		this.mPrescription = mPrescription;
	}

	public ArrayList<Dosage> getmDosages() {
		return mDosages;
	}

	public void setmDosages(ArrayList<Dosage> mDosages) {
		this.mDosages = mDosages;
	}

}
