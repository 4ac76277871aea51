/*
 * Shared constants: the keys for intent extras and fixed role and text values. The drug fragments
 * put their extras under KEY_DRUG_ID, KEY_DRUG_NAME and KEY_SUPERCONCEPT_GID, so a receiving
 * screen must read them with the same constants.
 */
package com.melvania.drugs.utils;

public class Constant {

	public static final String KEY_DRUG_ID = "key_drugID";
	public static final String KEY_DRUG_NAME = "key_drugName";
	public static final String KEY_DRUG_FAV = "key_drugfave";
	public static final String KEY_SUPERCONCEPT_GID = "key_superconcept";
	public static final long DOSAGE_ROLE_GID = 160000000001l;	
	public static final String REMO_1 = "has_TC";
	public static final String REMO_2 = "may_treat {FMTSME}";
	public static final String REMO_3 = "may_treat (FMTSME)";
	public static final String DOSAGE_ROLE_VALUE = "Dosage";

}
