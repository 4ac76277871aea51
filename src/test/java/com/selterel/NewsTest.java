/*
 * Exercises the news screens against StandInServer. choose() saves a category selection in
 * NewsAdderActivity and returns the NewsLauncherActivity it launches. waitForRows() polls until
 * background loaders fill a list, and texts() flattens TextViews for assertions. The tests cover
 * chosen categories and headlines, opening an article, the stored feed shown offline, and the
 * empty state. ListView only creates child views for rows that fit, so the tall qualifier lets
 * every row exist as a child.
 */
package com.selterel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selterel.server.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Choosing news categories, reading their news, opening an article, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class NewsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /** Idles the main looper until the list has rows; the loaders run on background threads. */
    private static void waitForRows(ListView list) throws InterruptedException {
        // Polls up to 200 times at 25 ms, about five seconds: sleeping lets loader threads finish
        // and idling delivers their results. A timeout returns silently and leaves the caller's
        // assertion to fail.
        for (int i = 0; i < 200 && list.getChildCount() == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void texts(View view, List<String> out) {
        // Only TextViews are filtered by visibility and empty texts are kept; a hidden ViewGroup
        // is still descended into.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Ticks the rows named (and unticks the others), saves, and starts the launcher it asks for. */
    private static NewsLauncherActivity choose(String... names) throws InterruptedException {
        NewsAdderActivity adder = Robolectric.buildActivity(NewsAdderActivity.class).setup().get();
        ListView categories = (ListView) adder.findViewById(R.id.catHeader);
        waitForRows(categories);
        // Fixes the category count at five, which also needs every row on screen as a child.
        assertEquals(5, categories.getChildCount());
        List<String> wanted = java.util.Arrays.asList(names);
        for (int i = 0; i < categories.getChildCount(); i++) {
            View row = categories.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.news_categoryNameTV)).getText().toString();
            CheckBox box = (CheckBox) row.findViewById(R.id.add_rmove_cb);
            // Clicks only boxes whose state differs from the wanted set, so an empty names list
            // unticks everything; performClick toggles the box and fires any click listener the
            // row has.
            if (box.isChecked() != wanted.contains(name)) {
                box.performClick();
            }
        }
        adder.findViewById(R.id.doneChnge).performClick();
        // Saving must finish the adder and start NewsLauncherActivity by an explicit intent, which
        // is then set up with its extras.
        assertTrue(adder.isFinishing());
        Intent next = shadowOf(adder).getNextStartedActivity();
        assertEquals(NewsLauncherActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewsLauncherActivity.class, next).setup().get();
    }

    @Test
    public void chosenCategoriesShowTheirNewsAndATapOpensTheArticle() throws Exception {
        NewsLauncherActivity launcher = choose("Cardiology", "Neurology");
        ListView rows = (ListView) launcher.findViewById(R.id.news_category_lv);
        waitForRows(rows);
        List<String> shown = new ArrayList<String>();
        texts(rows, shown);
        // containsAll ignores order; the size check of six then rules out a third category or
        // extra headlines.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Cardiology",
                "Statins after a first heart attack", "Blood pressure targets revisited",
                "Neurology", "Early signs of stroke in the young", "Migraine and sleep")));
        assertEquals(shown.toString(), 6, shown.size());

        // Second list row, the first child of its hListView1 view, and that child's second item.
        ViewGroup strip = (ViewGroup) ((ViewGroup) rows.getChildAt(1).findViewById(R.id.hListView1)).getChildAt(0);
        View item = strip.getChildAt(1);
        ImageView thumbnail = (ImageView) item.findViewById(R.id.back_newsImage);
        // Thumbnails arrive asynchronously, so the same five-second poll waits for a drawable.
        for (int i = 0; i < 200 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(thumbnail.getDrawable());

        item.performClick();
        Intent open = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), open.getComponent().getClassName());
        String url = open.getStringExtra("url");
        // The server port changes per run, so only the host prefix and the article path suffix are
        // fixed.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/News/article/3/2"));
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, open).setup().get();
        // ShadowWebView records the last URL instead of fetching it, so the details screen must
        // load exactly the url extra.
        assertEquals(url, shadowOf((WebView) details.findViewById(R.id.news_details_wv)).getLastLoadedUrl());

        launcher.findViewById(R.id.news_add_btn).performClick();
        assertEquals(NewsAdderActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheLauncherShowsTheLastFeed() throws Exception {
        // The online load comes first; only after it is the active network cleared, so a fresh
        // launcher has nothing but earlier results to show.
        ListView online = (ListView) choose("Pediatrics").findViewById(R.id.news_category_lv);
        waitForRows(online);
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Built without an intent and idled only once, so the rows must appear without waiting on
        // any background load.
        NewsLauncherActivity offline = Robolectric.buildActivity(NewsLauncherActivity.class).setup().get();
        ListView rows = (ListView) offline.findViewById(R.id.news_category_lv);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = new ArrayList<String>();
        texts(rows, shown);
        // Comparing whole lists checks order and that nothing else is shown.
        assertEquals(java.util.Arrays.asList("Pediatrics", "Fever in infants under three months",
                "Vitamin D for toddlers"), shown);
    }

    @Test
    public void savingWithNoCategoryChosenShowsNoNews() throws Exception {
        // choose() with no names unticks every box before saving.
        NewsLauncherActivity launcher = choose();
        View loading = launcher.findViewById(R.id.news_loading_pb);
        // Waits up to five seconds for the progress bar to leave VISIBLE, then requires an empty
        // adapter and the empty-state text.
        for (int i = 0; i < 200 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(loading.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) launcher.findViewById(R.id.news_category_lv)).getCount());
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.news_empty_tv).getVisibility());
    }
}
