/*
 * Holds ready-made SQL INSERT statements as two public static string arrays: four rows for
 * taskgeneralcategory and nine rows for taskgeneral, each a full statement ending in a semicolon
 * and run as a unit.
 */
package com.melvania.utility;

import android.content.Context;

public class SampleData {
	private final String TAG = this.getClass().getSimpleName();
	/**
	 * The values 4 and 3 match the category ids that the GENERALTASK rows give to radiology and
	 * blood tasks.
	 */
	int RADIOLOGY = 4;
	int BLOOD = 3;

	public final static String[] GENERALTASKCATEGORY = {
			"INSERT INTO taskgeneralcategory(name) VALUES ( 'Manually Add task'  );",
			"INSERT INTO taskgeneralcategory(name) VALUES ( 'Favourites');",
			"INSERT INTO taskgeneralcategory(name) VALUES ( 'Blood'  );",
			"INSERT INTO taskgeneralcategory(name) VALUES ( 'Radiology'  );" };

	/**
	 * Rows point to categories by the quoted ids '3' and '4'. These only match 'Blood' and
	 * 'Radiology' if the category rows get ids 1 to 4 in GENERALTASKCATEGORY order.
	 */
	public final static String[] GENERALTASK = {
			"INSERT INTO taskgeneral(note , task_category_id) VALUES ( 'Full Blood Count' , '3' );",
			"INSERT INTO taskgeneral(note , task_category_id) VALUES ( 'Urea & Electrolytes' , '3' );",
			"INSERT INTO taskgeneral(note , task_category_id) VALUES ( 'Liver Enzymes' , '3' );",
			"INSERT INTO taskgeneral(note , task_category_id) VALUES ( 'Thyroid Function' , '3' );",
			"INSERT INTO taskgeneral(note , task_category_id) VALUES ( 'Glucose' , '3' );",
			"INSERT INTO taskgeneral(note , task_category_id) VALUES ( 'C-reactive protein' , '3' );",
			"INSERT INTO taskgeneral(note , task_category_id) VALUES ( 'Head x-ray' , '4' );",
			"INSERT INTO taskgeneral(note , task_category_id) VALUES ( 'Chest x-ray' , '4' );",
			"INSERT INTO taskgeneral(note , task_category_id) VALUES ( 'Abdominal x-ray' , '4' );", };

	public SampleData(Context c) {

	}

	public void insertDate() {

	}

}
