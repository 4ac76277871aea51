/*
 * Drives the drug reference screens under Robolectric and reads back what a user would see. Each
 * test starts DrugLauncher through launcher(), which runs the full activity setup and drains the
 * main looper, then collects visible text with texts(). Searches, list clicks and tab switches
 * leave started Intents on the shadow activity, and the tests build the next screen (DrugDetails,
 * DrugListActivity) from those Intents by hand. The favourites and upgrade tests share database
 * state through DatabaseHandler's static open connection, which the upgrade test resets and closes
 * itself.
 */
package com.selterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvania.drugs.db.DatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drug reference from DrugLauncher, as the home screen starts it, on the DrugsDB_V2 asset. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DrugsTest {

	/**
	 * Runs every task queued on the main looper, so posted adapter and list updates land before
	 * the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Walks the view tree depth first and collects, in layout order, the text of every view with
	 * the given id that is itself VISIBLE. Children are still visited when their parent is hidden,
	 * so only the matching view's own visibility counts. Every match is cast to TextView, so an id
	 * on another kind of view throws ClassCastException.
	 */
	private static List<String> texts(View v, int id) {
		List<String> out = new ArrayList<String>();
		if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
			}
		}
		return out;
	}

	/**
	 * Moves DrugLauncher through create, start and resume with an explicit Intent, then idles so
	 * the list adapters are filled. The controller is returned so that a test can pause and
	 * restart the same instance.
	 */
	private static ActivityController<DrugLauncher> launcher() {
		ActivityController<DrugLauncher> c = Robolectric.buildActivity(DrugLauncher.class,
				new Intent(RuntimeEnvironment.getApplication(), DrugLauncher.class)).setup();
		idle();
		return c;
	}

	/**
	 * Searches the support action bar's custom view, where the title bar buttons live, rather than
	 * the content view.
	 */
	private static View titleBar(android.support.v7.app.ActionBarActivity a, int id) {
		return a.getSupportActionBar().getCustomView().findViewById(id);
	}

	@Test
	public void launcherListsTheListedDrugsByName() {
		DrugLauncher a = launcher().get();
		View list = a.findViewById(R.id.Drug_a_laun_expList);
		// Favourites has no rows yet, so only the Drugs group contributes child rows: nine in all.
		assertEquals(Arrays.asList("Favourites", "Drugs"), texts(list, R.id.txt_antibiotic_group));
		// sorted by name; the row outside super_2 165356875690 (Rofecoxib) is not listed
		assertEquals(Arrays.asList("Acetaminophen", "Amlodipine", "Amoxicillin", "Aspirin", "Atorvastatin",
				"Azithromycin", "Ibuprofen", "Lisinopril", "Metformin"), texts(list, R.id.txt_antibiotic_child));
	}

	@Test
	public void searchOpensTheDrugsDetails() throws Exception {
		DrugLauncher a = launcher().get();
		// Tapping the title bar's search button reveals the search row.
		titleBar(a, R.id.pms_a_tools_titlebar_ll_search).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_search_outer).getVisibility());
		AutoCompleteTextView search = (AutoCompleteTextView) a.findViewById(R.id.edt_searchView);
		search.setText("ibu");
		// Filtering runs on a worker thread, so this polls up to 200 times, 10 ms apart and
		// draining the looper each time, until exactly one suggestion is left. After about two
		// seconds the click below runs anyway.
		for (int i = 0; i < 200 && search.getAdapter().getCount() != 1; i++) {
			Thread.sleep(10);
			idle();
		}
		// The listener is called directly for position 0, the one remaining suggestion, with a
		// null parent and view. The test relies on the listener not needing either.
		search.getOnItemClickListener().onItemClick(null, null, 0, 0);
		assertEquals("Ibuprofen", search.getText().toString());
		// Choosing the suggestion both fills the field with the full name and starts DrugDetails.
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(DrugDetails.class.getName(), details.getComponent().getClassName());

		// The details screen is built from the captured Intent, so its extras select the drug.
		DrugDetails d = Robolectric.buildActivity(DrugDetails.class, details).setup().get();
		assertEquals("Ibuprofen", ((TextView) d.findViewById(R.id.drugdeatils_drugname)).getText().toString());
		ExpandableListView groups = (ExpandableListView) d.findViewById(R.id.drugdeatils_expLv);
		// Each group is expanded so that its child rows exist in the tree for texts() to read.
		for (int g = 0; g < groups.getExpandableListAdapter().getGroupCount(); g++) {
			groups.expandGroup(g);
		}
		idle();
		// has_TC is left out; the dose-form role becomes "Dosage" with the forms less the name
		assertEquals(Arrays.asList("May treat", "Mechanism of action", "Contraindicated with", "Dosage"),
				texts(groups, R.id.drug_role));
		// Detail texts keep a trailing space after each item and a leading space before each dose
		// form, so the expected strings include those spaces exactly.
		assertEquals(Arrays.asList("Pain ", "Fever ", "Inflammation ", "Cyclooxygenase Inhibitors ",
				"Peptic Ulcer ", " 400MG TAB", " 100MG/5ML ORAL SUSP"), texts(groups, R.id.drug_role_detail));
	}

	@Test
	public void starAddsADrugToFavouritesAndTakesItOut() {
		ActivityController<DrugLauncher> c = launcher();
		ExpandableListView list = (ExpandableListView) c.get().findViewById(R.id.Drug_a_laun_expList);
		// Packed position (group 1, child 2) is the third drug in Drugs, which is Amoxicillin.
		// With Favourites empty, its flat row is 4: Favourites 0, Drugs 1, then Acetaminophen,
		// Amlodipine, Amoxicillin. Every row fits on the h1600dp screen, so the flat position is
		// also the child index.
		int amoxicillin = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 2));
		list.performItemClick(list.getChildAt(amoxicillin), amoxicillin, 0);
		Intent details = shadowOf(c.get()).getNextStartedActivity();

		// Pausing and stopping the launcher matches what happens while the details screen covers
		// it. The restart and resume below must then reload the list to show the new favourite.
		c.pause().stop();
		ActivityController<DrugDetails> d = Robolectric.buildActivity(DrugDetails.class, details).setup();
		// In DrugDetails, the title bar item with this id is the star that marks the drug as a
		// favourite.
		titleBar(d.get(), R.id.pms_a_tools_titlebar_ll_search).performClick();
		d.pause().stop().destroy();
		c.restart().resume();
		idle();
		// After the reload, Amoxicillin leads under Favourites and is still listed once under
		// Drugs, which makes ten child rows.
		assertEquals(Arrays.asList("Amoxicillin"), texts(list, R.id.txt_antibiotic_child).subList(0, 1));
		assertEquals(10, texts(list, R.id.txt_antibiotic_child).size());

		// the star on the favourites row takes it out again
		list.getChildAt(1).findViewById(R.id.star).performClick();
		idle();
		// Row 1 is the favourites row under the header at row 0. Once that row is removed, the
		// list is back to nine rows led by Acetaminophen.
		assertEquals(9, texts(list, R.id.txt_antibiotic_child).size());
		assertEquals("Acetaminophen", texts(list, R.id.txt_antibiotic_child).get(0));
	}

	@Test
	public void categoryTabOpensTheCategorysDrugs() {
		DrugLauncher a = launcher().get();
		android.support.v4.app.FragmentTabHost tabs = (android.support.v4.app.FragmentTabHost) a.findViewById(android.R.id.tabhost);
		// Tab index 2 holds the category index list.
		tabs.setCurrentTab(2);
		idle();
		ListView categories = (ListView) a.findViewById(R.id.drugFragmentDruglist_indexablelist);
		assertEquals(Arrays.asList("Analgesics", "Antibiotics", "Antidiabetics", "Antihypertensives",
				"Lipid Lowering Agents"), texts(categories, android.R.id.text1));
		// Row 1 is Antibiotics, so DrugListActivity should list only that category's drugs.
		categories.performItemClick(categories.getChildAt(1), 1, 0);
		Intent category = shadowOf(a).getNextStartedActivity();

		DrugListActivity l = Robolectric.buildActivity(DrugListActivity.class, category).setup().get();
		idle();
		assertEquals(Arrays.asList("Amoxicillin", "Azithromycin"),
				texts(l.findViewById(R.id.drugListActivity_lv_druglist), android.R.id.text1));
	}

	@Test
	public void upgradeTakesOnlyTheFavouritesFromTheOldDatabase() throws Exception {
		// the first version left DrugsDB with Amoxicillin starred, under its older name
		File v1 = RuntimeEnvironment.getApplication().getDatabasePath(DatabaseHandler.DATABASE_NAME_V1);
		v1.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(v1, null);
		old.execSQL("CREATE TABLE drugs (id INTEGER PRIMARY KEY, gid INTEGER, drug_name TEXT, favourites INTEGER,"
				+ " super_1 INTEGER, super_2 INTEGER, Super_3 INTEGER, drug_2 TEXT, drug_3 TEXT)");
		old.execSQL("INSERT INTO drugs VALUES (4, 104, 'AMOXYCILLIN', 1, 12, 165356875690, 1, 'ANTIBIOTICS', 'FDA APPROVED')");
		old.close();
		// the new version starts in a new process: no connection is open yet
		Field open = DatabaseHandler.class.getDeclaredField("mOpenDatabase");
		open.setAccessible(true);
		open.set(null, null);
		try {
			View list = launcher().get().findViewById(R.id.Drug_a_laun_expList);
			List<String> drugs = texts(list, R.id.txt_antibiotic_child);
			// The old favourite reappears under its current name at the head of Favourites, and
			// again in the Drugs list. The old spelling does not appear.
			assertEquals(Arrays.asList("Amoxicillin", "Acetaminophen", "Amlodipine", "Amoxicillin"), drugs.subList(0, 4));
			// The upgrade removes the old database file once its favourites are copied.
			assertFalse(v1.exists());
		} finally {
			((SQLiteDatabase) open.get(null)).close();
			open.set(null, null);
		}
	}
}
