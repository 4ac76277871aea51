/*
 * Robolectric tests that drive the diagnosis flow from the search form to the why screen, the
 * child lists and the knowledge page. search() fills in and submits the launcher form, checks that
 * the launcher started DignosisActivity and builds that activity from the same intent; before that
 * it accepts the disclaimer unless the stored purchase status is already the trial one. Results
 * are not ready when an activity is built, so each check first waits in await(), which idles the
 * main looper and sleeps until its condition holds. names() reads the row names from the list
 * adapter, and knowledge URLs are checked against the address StandInServer.start() returns.
 */
package com.wellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selterel.ISabelLauncher;
import com.selterel.IsabelDesclaimer;
import com.selterel.R;
import com.melvania.utility.AppPreferences;
import com.selterel.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiagnosisTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before the first test, so the server's address is there before any activity
        // starts.
        StandInServer.start();
    }

    /**
     * The condition await() polls; it is asked again after every idle of the looper, so it must
     * read live view state and not a value captured once.
     */
    interface Done {
        boolean done();
    }

    private static void await(Done done) throws InterruptedException {
        // At most 500 rounds with a 20 ms sleep each, so a condition gets about 10000 ms, plus
        // idle time, before the test fails.
        for (int i = 0; i < 500 && !done.done(); i++) {
            // Idling runs the tasks posted to the main thread, which the sleeping test thread
            // would otherwise never get to, so results sent back to the UI only appear here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // This is checked again after the loop so that a timeout fails as "timed out" and the test
        // does not go on with views that are still empty.
        assertTrue("timed out", done.done());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be looked up at once.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Fills the launcher's form, searches, and opens the screen it starts. */
    private static DignosisActivity search(String age, boolean female, String symptoms) {
        if (AppPreferences.getIsabelPurchaseStatus(RuntimeEnvironment.getApplication()) != AppPreferences.SUBSCRIBED_TRIAL) {
            // the trial starts the app's own way: the disclaimer accepted
            start(IsabelDesclaimer.class, new Intent(RuntimeEnvironment.getApplication(), IsabelDesclaimer.class))
                    .findViewById(R.id.ok).performClick();
        }
        ISabelLauncher launcher = start(ISabelLauncher.class,
                new Intent(RuntimeEnvironment.getApplication(), ISabelLauncher.class));
        ((EditText) launcher.findViewById(R.id.isabel_age)).setText(age);
        // The sex is chosen by clicking the matching button, so it goes through the launcher's own
        // click handling.
        launcher.findViewById(female ? R.id.isabel_female : R.id.isabel_male).performClick();
        ((EditText) launcher.findViewById(R.id.isabel_symptoms)).setText(symptoms);
        launcher.findViewById(R.id.isabel_search).performClick();
        // The launcher's started intent is read from its shadow instead of a real screen change,
        // and the next screen is built from that intent by hand.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DignosisActivity.class.getName(), next.getComponent().getClassName());
        return start(DignosisActivity.class, next);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView gets no recycled view, so each row is inflated fresh; names come out in
            // adapter order, which the tests compare with the expected ranking.
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.diagnoses_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void symptomsListDiagnosesWithWhyAndKnowledgePages() throws Exception {
        DignosisActivity activity = search("30", true, "Fever, abdominal pain, vaginal bleeding");
        final ListView list = (ListView) activity.findViewById(R.id.posible_dignosis_list);
        // The list has no adapter until the results arrive, so a non-null adapter marks the search
        // as finished.
        await(new Done() {
            public boolean done() {
                return list.getAdapter() != null;
            }
        });
        // ordered by the share of each diagnosis' terms matched; the male-only one is left out
        assertEquals(Arrays.asList("Ectopic pregnancy", "Acute appendicitis", "Gastroenteritis",
                "Community acquired pneumonia", "Influenza", "Bacterial meningitis"), names(list));
        View first = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.red_flag).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.have_child).getVisibility());

        // a pneumonia row opens its two sub-diagnoses, influenza's single one is read too
        View pneumonia = list.getAdapter().getView(3, null, list);
        // The child list is looked up in the same row view after the click, so the toggle must
        // expand the row in place and not open another screen.
        pneumonia.findViewById(R.id.have_child).performClick();
        ListView children = (ListView) pneumonia.findViewById(R.id.childDiagnosisList);
        assertEquals(2, children.getAdapter().getCount());
        // Child rows are read as plain TextViews, unlike the parent rows, whose name sits in
        // diagnoses_name.
        assertEquals("Viral pneumonia", ((TextView) children.getAdapter().getView(1, null, children)).getText().toString());
        View influenza = list.getAdapter().getView(4, null, list);
        influenza.findViewById(R.id.have_child).performClick();
        ListView child = (ListView) influenza.findViewById(R.id.childDiagnosisList);
        assertEquals("Influenza A", ((TextView) child.getAdapter().getView(0, null, child)).getText().toString());

        // The filter keeps the full list's order: of rows 0 to 5 only 0, 1 and 5 remain, so every
        // position after this refers to the filtered list.
        activity.findViewById(R.id.show_red_flag).performClick();
        assertEquals(Arrays.asList("Ectopic pregnancy", "Acute appendicitis", "Bacterial meningitis"), names(list));

        // the row's "why" control
        list.getAdapter().getView(0, null, list).findViewById(R.id.why_diagnoses).performClick();
        // The why screen is reached through the intent its control started and is built from that
        // intent, just as search() builds the diagnosis screen.
        Intent why = shadowOf(activity).getNextStartedActivity();
        assertEquals(WhyThisDiagnosesActivity.class.getName(), why.getComponent().getClassName());
        WhyThisDiagnosesActivity whyActivity = start(WhyThisDiagnosesActivity.class, why);
        final TextView line1 = (TextView) whyActivity.findViewById(R.id.line1);
        TextView line2 = (TextView) whyActivity.findViewById(R.id.line2);
        // line1 stays empty until the explanation arrives, so its first text marks the load as
        // done; line2 is read after the same wait.
        await(new Done() {
            public boolean done() {
                return line1.getText().length() > 0;
            }
        });
        // Only two of the three symptoms entered are named as matched terms for the top diagnosis.
        assertEquals("We match the Terms: abdominal pain, vaginal bleeding", line1.getText().toString());
        // Only the ending is checked, so any wording before it passes as long as the line ends
        // with ": 67".
        assertTrue(line2.getText().toString().endsWith(": 67"));

        // a tap on the row opens its knowledge page
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent knowledge = shadowOf(activity).getNextStartedActivity();
        final String url = knowledge.getStringExtra("url");
        // start() is called again here only for its base address; the top row's page must be that
        // address plus the id=8 query.
        assertEquals(StandInServer.start() + "/diagnosis/knowledge?id=8", url);
        KnowledgeWebActivity page = start(KnowledgeWebActivity.class, knowledge);
        final WebView web = (WebView) page.findViewById(R.id.knowledge_webView);
        await(new Done() {
            public boolean done() {
                // The page counts as loaded once the WebView's shadow shows the very URL the
                // intent carried, so the activity must load exactly that URL.
                return url.equals(shadowOf(web).getLastLoadedUrl());
            }
        });
    }

    @Test
    public void emptySymptomsShowTheServiceMessage() throws Exception {
        // Symptoms made only of spaces are expected to count as no symptoms at all.
        DignosisActivity activity = search("30", false, "  ");
        final TextView error = (TextView) activity.findViewById(R.id.errorText);
        // Visibility is polled instead of read once, since the message may not be shown yet when
        // the activity is built.
        await(new Done() {
            public boolean done() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Please enter the symptoms.", error.getText().toString());
        // The list never gets an adapter in this case, so the empty input shows only through the
        // error text.
        assertNull(((ListView) activity.findViewById(R.id.posible_dignosis_list)).getAdapter());
    }

    @Test
    public void tapInTheRedFlagListOpensThatRowsKnowledgePage() throws Exception {
        DignosisActivity activity = search("30", true, "Fever, abdominal pain, vaginal bleeding");
        final ListView list = (ListView) activity.findViewById(R.id.posible_dignosis_list);
        await(new Done() {
            public boolean done() {
                return list.getAdapter() != null;
            }
        });
        activity.findViewById(R.id.show_red_flag).performClick();
        assertEquals("Bacterial meningitis", names(list).get(2));
        // After filtering, Bacterial meningitis moves from row 5 to row 2, so position 2 must open
        // its page (id=5) and not that of the unfiltered row 2, Gastroenteritis.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(StandInServer.start() + "/diagnosis/knowledge?id=5",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }
}
