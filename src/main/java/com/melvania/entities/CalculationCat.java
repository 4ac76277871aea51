/*
 * Holds one calculation id from a calculator category list; the no-argument constructor leaves it
 * 0.
 */
package com.melvania.entities;

/**
 * One entry of a calculator category file: the id of a calculation in calculations.xml.
 */
public class CalculationCat {

	private int id;

	public CalculationCat() {
	}

	public CalculationCat(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
