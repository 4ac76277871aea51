/*
 * Pairs one prescription with a list of its dosages and orders instances by the prescription's
 * created time, newest first.
 */
package com.melvania.pojo;

import com.melvania.entities.Dosage;
import com.melvania.entities.Prescription;

import java.util.ArrayList;

public class PrescriptionInfo implements Comparable<PrescriptionInfo> {

	private Prescription prescription;
	private ArrayList<Dosage> topDosages;

	public PrescriptionInfo() {

		// Starts empty; addTopDosages replaces this list with the caller's reference rather than
		// appending to it.
		topDosages = new ArrayList<Dosage>();

	}

	/**
	 * @return the prescription
	 */
	public Prescription getPrescription() {
		return prescription;
	}

	/**
	 * @param prescription
	 *            the prescription to set
	 */
	public void setPrescription(Prescription prescription) {
		this.prescription = prescription;
	}

	/**
	 * @return the topDosages
	 */
	public ArrayList<Dosage> getTopDosages() {
		return topDosages;
	}

	/**
	 * @param topDosages
	 *            the topDosages to set
	 */
	public void addTopDosages(ArrayList<Dosage> topDosages) {
		this.topDosages = topDosages;
	}

	@Override
	public int compareTo(PrescriptionInfo another) {
		// Created times 900 and 400 give -1 for the 900 instance, so it sorts ahead; both sides
		// must have a prescription set.
		return getPrescription().getCreatedTime() > another.getPrescription()
				.getCreatedTime() ? -1 : 1;
	}
}
