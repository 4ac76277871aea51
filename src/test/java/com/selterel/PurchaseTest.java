/*
 * Robolectric tests for the app's purchase gates, run against StandInServer's purchase area. The
 * server starts once per class, a Google account is added before each test, and owned billing
 * items are cleared after each. Each test launches screens, clicks views and drains the main
 * looper, then checks which activities and services were started and what purchase status
 * AppPreferences holds. Robolectric only records the services the app starts, so a test calls
 * Records.runStartedServices to run them before reading what PurchaseArea received.
 */
package com.selterel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvania.inappbill.IabHelper;
import com.melvania.inappbill.Purchase;
import com.melvania.sharedpreference.AppSettingPreferences;
import com.melvania.utility.AppPreferences;
import com.melvania.webservice.service.EmrService;
import com.selterel.server.PurchaseArea;
import com.selterel.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The purchase checks and the screens they open, against the stand-in's purchase area, which always
 * answers unpaid. Only the test's own IabHelper.ownedForTest call makes an item owned.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * The Robolectric application context, used for intents, strings and preference reads in every
     * test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Static and run once, so every test in the class shares one server and the updates it has
        // stored.
        StandInServer.start();
    }

    @Before
    public void addGoogleAccount() {
        // Runs before every test, so each test starts with this account present.
        Records.addGoogleAccount("doctor@gmail.com");
    }

    /** The billing stand-in's owned items live as long as the JVM. */
    @After
    public void ownNothing() {
        // Called with no purchases, it leaves nothing owned, so the purchase seeded in
        // aPurchaseTheStoreReportsIsPushedAndOpensTheHomeSearch cannot carry into later tests.
        IabHelper.ownedForTest();
    }

    private boolean started(String action) {
        // Scans every service the application has started during the test, not only recent ones,
        // so a true result can come from any earlier start.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            // Matching is by action alone, and an intent with a null action never matches.
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private Activity home() throws Exception {
        // The disclaimer preference is written before the launch, so HomeScreen already sees it
        // set when it starts.
        new AppSettingPreferences(app).setCaddyDesclaimer(true);
        return LaunchExample.start(new Intent(app, HomeScreen.class));
    }

    /** Picks a calculator of the home search's list; returns the screen it opens, or null. */
    private static Intent search(Activity home) {
        AutoCompleteTextView search = (AutoCompleteTextView) home.findViewById(R.id.edt_searchView);
        search.setText("Alvarado");
        // Idling lets work posted by the text change run before the click, so the click acts on
        // the list the typed text produced.
        shadowOf(Looper.getMainLooper()).idle();
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Null means the click started nothing, which is what the first test expects for an unpaid
        // user.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Picks the calculators list's i-th calculator of "All Calculators"; returns the screen it opens. */
    private static String pick(Activity medical, int i) {
        ExpandableListView list = (ExpandableListView) medical.findViewById(R.id.expandablelist);
        // Group 1 is the second group; it is expanded first so its children have flat positions
        // that can be clicked.
        list.expandGroup(1);
        // performItemClick takes a flat position that counts group headers. If group 0 is
        // collapsed, child 0 of group 1 sits at flat position 2: header 0 at 0, header 1 at 1.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, i)), 0);
        // Throws NullPointerException if the click started no activity.
        return shadowOf(medical).getNextStartedActivity().getComponent().getClassName();
    }

    private static Activity tapBuy(Activity screen) {
        screen.findViewById(R.id.purchaseExp_btn_purchase).performClick();
        // Drains work posted by the click before the caller checks finishing state or started
        // intents; the screen is returned so the call can be chained.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void loginRegistrationAndHomePullThePurchaseStatusWhichStaysUnpaid() throws Exception {
        // Signing up alone stores the expired status, before any pull has run.
        Records.signUp("status@example.com", "secret1", "Stan", "Tus");
        assertEquals(AppPreferences.PURCHASE_EMR_STAUSE_EXPIRED, AppPreferences.getEMRPurchaseStatus(app));
        Records.logOut();
        Records.logIn("status@example.com", "secret1");
        assertTrue(started(EmrService.ACTION_PURCHASE_PULL));
        // Runs the queued pull so the next status read reflects the server's answer.
        Records.runStartedServices();

        Activity home = home();
        assertTrue(started(EmrService.ACTION_PURCHASE_PULL));
        Records.runStartedServices();
        assertEquals(AppPreferences.PURCHASE_EMR_STAUSE_EXPIRED, AppPreferences.getEMRPurchaseStatus(app));
        // Even after the pull the user stays unpaid, so choosing a search result opens nothing.
        assertNull(search(home));
    }

    @Test
    public void calculatorLimitOpensThePurchaseScreenWhoseBuyEndsUnpurchased() throws Exception {
        // The first five calculators open normally; the sixth hits the limit and opens the
        // purchase screen.
        Activity medical = LaunchExample.start(new Intent(app, MedicalActivity.class).putExtra("id", 5));
        for (int i = 0; i < 5; i++) {
            assertEquals(MediCalculatorActivity.class.getName(), pick(medical, i));
        }
        assertEquals(MediCalcPurchaseExpire.class.getName(), pick(medical, 5));

        Activity buy = LaunchExample.start(new Intent(app, MediCalcPurchaseExpire.class));
        assertEquals(app.getString(R.string.medicalc_purchase), ((TextView) buy.findViewById(R.id.purchaseExp_Txt_purchase)).getText().toString());
        tapBuy(buy);
        assertFalse(buy.isFinishing());
        assertFalse(started(EmrService.ACTION_PURCHASE_PUSH));
        // The purchase fails and stores UN_SUBSCRIBED, after which even calculator 0 leads to the
        // purchase screen.
        assertEquals(AppPreferences.UN_SUBSCRIBED, AppPreferences.getEMRPurchaseStatus(app));
        assertEquals(MediCalcPurchaseExpire.class.getName(), pick(medical, 0));
    }

    @Test
    public void purchaseExpireSendsTheLoggedOutToLoginAndTheLoggedInToAFlowThatEndsUnpurchased() throws Exception {
        Activity expire = tapBuy(LaunchExample.start(new Intent(app, PurchaseExpire.class)));
        // A logged-out tap sends the user to registration and tags the intent with the calling
        // screen's name.
        Intent login = shadowOf(expire).getNextStartedActivity();
        assertEquals(RegistrationScreeen.class.getName(), login.getComponent().getClassName());
        assertEquals("PurchaseExpire", login.getStringExtra("class_name"));
        assertTrue(expire.isFinishing());
        Activity form = LaunchExample.start(login);
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_information_login).getVisibility());

        Records.signUp("expire@example.com", "secret1", "Ex", "Pire");
        // Once signed up, the same tap keeps the screen open, starts nothing and leaves the status
        // expired.
        expire = tapBuy(LaunchExample.start(new Intent(app, PurchaseExpire.class)));
        assertFalse(expire.isFinishing());
        assertNull(shadowOf(expire).getNextStartedActivity());
        assertFalse(started(EmrService.ACTION_PURCHASE_PUSH));
        assertEquals(AppPreferences.PURCHASE_EMR_STAUSE_EXPIRED, AppPreferences.getEMRPurchaseStatus(app));
    }

    @Test
    public void aPurchaseTheStoreReportsIsPushedAndOpensTheHomeSearch() throws Exception {
        // Seeds an owned purchase that the billing helper reports to the app; cleared again after
        // the test.
        IabHelper.ownedForTest(new Purchase("{\"orderId\":\"order-bought\",\"productId\":\"com.caddy.pro\",\"purchaseToken\":\"token-bought\"}"));
        Records.signUp("bought@example.com", "secret1", "Bo", "Ught");
        Activity expire = tapBuy(LaunchExample.start(new Intent(app, PurchaseExpire.class)));
        // Because the store reports the item as owned, the tap finishes the screen, stores ALLOW
        // and starts a push, and search now opens a calculator.
        assertTrue(expire.isFinishing());
        assertEquals(AppPreferences.PURCHASE_EMR_STAUSE_ALLOW, AppPreferences.getEMRPurchaseStatus(app));
        assertTrue(started(EmrService.ACTION_PURCHASE_PUSH));
        assertEquals(MediCalculatorActivity.class.getName(), search(home()).getComponent().getClassName());

        Records.runStartedServices();
        JsonObject pushed = null;
        // Keeps the last update with the matching token; if none matches, pushed stays null and
        // the next line fails with NullPointerException.
        for (JsonObject update : PurchaseArea.updates()) {
            if ("token-bought".equals(update.get("purchaseToken").getAsString())) {
                pushed = update;
            }
        }
        assertEquals("order-bought", pushed.get("orderId").getAsString());
        // Product type 2 identifies this purchase among the updates.
        assertEquals(2, pushed.get("productType").getAsInt());
        // the stand-in answers unpaid, and the pull that follows stores it
        assertEquals(AppPreferences.PURCHASE_EMR_SERVER_NOT_SYNCED, AppPreferences.getEMRPurchaseStatusSynced(app));
        assertEquals(AppPreferences.PURCHASE_EMR_STAUSE_EXPIRED, AppPreferences.getEMRPurchaseStatus(app));
    }

    @Test
    public void afterTheTrialTheDiagnosisSubscriptionEndsUnpurchased() throws Exception {
        Activity disclaimer = LaunchExample.start(new Intent(app, ISabelLauncher.class));
        assertTrue(disclaimer instanceof IsabelDesclaimer);
        disclaimer.findViewById(R.id.ok).performClick();
        assertEquals(AppPreferences.SUBSCRIBED_TRIAL, AppPreferences.getIsabelPurchaseStatus(app));
        assertEquals(ISabelLauncher.class.getName(), shadowOf(disclaimer).getNextStartedActivity().getComponent().getClassName());
        // Recording the count first makes the new update's index known: with three earlier
        // updates, index 3 is the first one sent here.
        int before = PurchaseArea.updates().size();
        Records.runStartedServices();
        List<JsonObject> updates = PurchaseArea.updates();
        // Product type 5 with trialRequestFlag 1 marks the trial request that the OK click queued.
        assertEquals(5, updates.get(before).get("productType").getAsInt());
        assertEquals(1, updates.get(before).get("trialRequestFlag").getAsInt());

        // nothing in the app ends the trial; here it has ended
        AppPreferences.setIsabelPurchaseStatus(app, AppPreferences.UN_SUBSCRIBED);
        disclaimer = LaunchExample.start(new Intent(app, ISabelLauncher.class));
        // With the status set to UN_SUBSCRIBED, the launcher shows the second disclaimer text
        // instead of going straight through.
        assertEquals(app.getString(R.string.isabel_disclaimer_2), ((TextView) disclaimer.findViewById(R.id.isabel_diclaimer)).getText().toString());
        disclaimer.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the trial, OK neither leaves the screen nor pushes a purchase, and the status
        // stays UN_SUBSCRIBED.
        assertFalse(disclaimer.isFinishing());
        assertNull(shadowOf(disclaimer).getNextStartedActivity());
        assertFalse(started(EmrService.ACTION_PURCHASE_PUSH));
        assertEquals(AppPreferences.UN_SUBSCRIBED, AppPreferences.getIsabelPurchaseStatus(app));
    }
}
