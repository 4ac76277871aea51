package com.selterel.utils;

import java.util.HashMap;

public class Converter {

	/**
	 * Example: 34.2 / 17.1 = 2.0.
	 */
	public static double umolToMgdl(double umol) {
		return umol / 17.1;
	}

	/**
	 * 0.133322368 kPa per mmHg. Example: 13.3322368 kPa gives 100 mmHg, and mmHgToKpa maps 100
	 * back to 13.3322368.
	 */
	public static double KPaToMmHg(double kPa) {
		return kPa / 0.133322368;
	}

	public static double mmHgToKpa(double mmHg) {
		return mmHg * 0.133322368;
	}

	/*
	 * Converts a value to SI units.
	 */
	public static double convertSI(String cID, double val, int units) {
		// Any units value other than SI_UNIT or US_UNIT returns 0.
		double converted = 0;
		if (units == AppContants.SI_UNIT) {
			converted = val; // No conversion if units already in SI
		} else if (AppContants.US_UNIT == units) {
			converted = UStoSI(cID, val);
		}
		return converted;
	}

	/*
	 * Converts a value to US units.
	 */
	public static double convertUS(String cID, double val, int units) {
		// Any units value other than US_UNIT or SI_UNIT returns 0.
		double converted = 0;
		if (AppContants.US_UNIT == units) {
			converted = val;
		} else if (units == AppContants.SI_UNIT) {
			converted = SItoUS(cID, val);
		}
		return converted;
	}

	/*
	 * Conversion method for [ SI -> US ] units.
	 */
	private static double SItoUS(String cID, double val) {
		double mdVar = 0.0;
		double converted = 0;
		HashMap<String, Double> mdvar = getMDVVar();
		// An unknown cID makes get return null, and unboxing it into a double throws
		// NullPointerException.
		mdVar = mdvar.get(cID);
		// Example for "cr": 88.4 umol/L / 88.4 = 1.0 mg/dL. A factor of 0.0 gives Infinity, or NaN
		// when val is also 0.
		converted = val / mdVar;
		return converted;
	}

	/*
	 * Conversion method for [ US -> SI ] units.
	 */
	private static double UStoSI(String cID, double val) {
		double mdVar = 0.0;
		double converted = 0;
		HashMap<String, Double> mdvar = getMDVVar();
		mdVar = mdvar.get(cID);
		// Example for "glu": 100 mg/dL * 0.0555 = 5.55 mmol/L. A factor of 0.0 always gives 0.
		converted = val * mdVar;
		return converted;
	}

	/*
	 * Hash Map to hold the conversion values required in converting [ SI <-> US
	 * ] units.
	 */
	private static HashMap<String, Double> getMDVVar() {
		// The map is rebuilt on every conversion. Each factor turns US into SI as SI = US *
		// factor, so 1.000 means both systems share the value. Keys must equal the cID strings
		// callers pass.
		HashMap<String, Double> mdvar = new HashMap<String, Double>();
		mdvar.put("age", new Double(1)); // yrs
		mdvar.put("wt", new Double(0.4545)); // [lb -> kg]
		mdvar.put("ht", new Double(2.54)); // [inches -> cm]
		mdvar.put("ldh", new Double(1.000)); // U/L

		mdvar.put("cr", new Double(88.4)); // umol/L
		mdvar.put("cr_urine", new Double(88.4)); // umol/L
		mdvar.put("crcl", new Double(0.0167));

		mdvar.put("glu", new Double(0.0555)); // [mg/dl -> mmol/l]

		mdvar.put("na", new Double(1.000)); // mEq/L
		// Stool sodium, potassium and osmolality share the same units in both systems.
		mdvar.put("na_stool", new Double(1.000)); // mEq/L
		mdvar.put("k_stool", new Double(1.000)); // mEq/L
		mdvar.put("osm_stool", new Double(1.000));
		mdvar.put("cl", new Double(1.000)); // mEq/L
		mdvar.put("ca", new Double(0.2500)); // [ mg/dl -> mEq/L ]
		mdvar.put("na_urine", new Double(1.000)); // mEq/L
		mdvar.put("urea_urine", new Double(0.357));

		mdvar.put("k", new Double(1.000)); // mEq/L
		mdvar.put("alb_normal", new Double(10.00)); // g/L
		mdvar.put("bicarb", new Double(1.000)); // mEq/L

		// hemoglobin
		mdvar.put("hgb", new Double(10.00)); // [g/dL -> g/L]
		mdvar.put("hct", new Double(1.000)); // %
		mdvar.put("retic", new Double(1.000));
		mdvar.put("neut", new Double(1.000)); // /uL
		mdvar.put("band", new Double(1.000)); // % bands
		mdvar.put("wbc", new Double(0.001)); // /uL
		mdvar.put("plt", new Double(1.000)); // /uL
		mdvar.put("sat", new Double(1.000)); // %
		mdvar.put("dbp", new Double(1.000)); // DBP, mmHg
		mdvar.put("sbp", new Double(1.000)); // mmHg
		mdvar.put("map", new Double(1.000)); // mmHg
		mdvar.put("hr", new Double(1.000)); // beats/min
		mdvar.put("temp", new Double(0.0000));
		mdvar.put("paco2", new Double(0.133)); // [ mmHg -> kPa ]
		mdvar.put("paw", new Double(0.133)); // [mmHg -> kPa]
		mdvar.put("tv", new Double(1.000));

		mdvar.put("fio2", new Double(1.0000)); // %
		mdvar.put("rr", new Double(1.000)); // beats/min
		mdvar.put("a1c", new Double(0.000)); // a1c,%

		mdvar.put("alb", new Double(10.000)); // albumin
		mdvar.put("bun", new Double(0.357)); // BUN,mg/dL
		mdvar.put("bili", new Double(17.104)); // bili,mg/dL

		// PT INR
		mdvar.put("na_desired", new Double(1.000)); // mEq/L
		mdvar.put("inr", new Double(1.000)); // INR desired
		mdvar.put("pt_ctrl", new Double(1.000)); // pt_ctrl,sec
		mdvar.put("pt", new Double(1.0000)); // pt,sec

		// GCS
		mdvar.put("gcs", new Double(1.000)); // gcs

		mdvar.put("lact", new Double(0.111)); // lactate in mg/dL

		mdvar.put("qt", new Double(1.000)); // msec

		mdvar.put("ekg", new Double(1.000)); // %

		mdvar.put("pao2", new Double(0.133)); // [mmHg -> kPa]

		mdvar.put("volume", new Double(1.0000)); // volume
		mdvar.put("time", new Double(1.0000)); // time

		mdvar.put("atm", new Double(0.133)); // [mmHg -> kPa]

		mdvar.put("cells", new Double(0.001));

		mdvar.put("osm", new Double(1.000)); // mOs/Kg
		mdvar.put("tidalvolume", new Double(1.000));

		// Cholesterol
		mdvar.put("chol_total", new Double(0.0259)); // Total Cholesterol
		mdvar.put("chol_ldl", new Double(0.0259)); // LDL Cholesterol
		mdvar.put("chol_hdl", new Double(0.0259)); // HDL Cholesterol

		// Triglycerides
		mdvar.put("trig", new Double(0.0113)); // Triglycerides [mg/dL -> mmol/L]

		// Ethanol
		mdvar.put("etoh", new Double(0.217)); // Ethanol

		// HbA1c
		mdvar.put("hgba1c", new Double(100.00)); // HbA1c

		// AAGRAD
		mdvar.put("aagrad", new Double(100.00)); // AA Gradient

		// urine pH
		mdvar.put("ph", new Double(1.00)); // urine pH

		// ldh
		mdvar.put("ldh_pleura", new Double(1.00)); // ldh pleural

		// --- Corrected ldh (limit of lab normal)
		mdvar.put("ldh_labmax", new Double(1.00)); // lab max normal

		mdvar.put("phenytoin", new Double(3.968)); // Adjustment for
													// hypoalbuminemia

		mdvar.put("protein_pleura", new Double(10.000));// protein in pleural
														// fluid

		return mdvar;
	}

}
