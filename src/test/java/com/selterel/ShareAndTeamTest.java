/*
 * Robolectric tests drive the app's patient-referral and team screens by taps and dialogs against
 * a local server that StandInServer starts, then check what the screens show, the local records,
 * and the server's accounts through AccountArea. Each test begins from wiped app data, so nothing
 * carries over between tests. A typical flow signs several users up, logs out, logs another in,
 * runs the started services, and then acts. A user answering on a separate device is simulated by
 * onPhoneOf, which fetches a token over HTTP and posts JSON straight to the server. Screens opened
 * with open() are gathered in screens and stopped by logOut(), so tests call that method instead
 * of Records.logOut alone.
 */
package com.selterel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.UserTeamJoinRequestCntrl;
import com.melvania.controller.WebRequestInCntrl;
import com.melvania.entities.Patient;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.pojo.WebPatientRequestsIn;
import com.melvania.webservice.service.EmrService;
import com.selterel.server.AccountArea;
import com.selterel.server.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a patient and teams, two users at a time against the stand-in: one acts and logs out,
 * the other logs in, syncs and answers; or the other answers on its own phone (its own token).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ShareAndTeamTest {

    /**
     * Robolectric's application, used as the context for controllers, intents, preferences and
     * broadcasts in every helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // The return value of this call is also used in onPhoneOf as the start of the API URL.
        StandInServer.start();
    }

    @Before
    public void freshInstall() {
        // Wiping before each test clears patients, requests and preferences left by the previous
        // test, so counts such as "Request 2" start from nothing.
        Helper.wipeData(app);
        Records.addGoogleAccount("doctor@gmail.com");
    }

    @Test
    public void referringAPatientByEmailTellsTheAnswerAndListsWhoAccepted() throws Exception {
        // Bea is registered and logged out; Ann signs up last, stays logged in, and acts in this
        // test.
        user("bea@share.example", "Bea", "Bond");
        Records.signUp("ann@share.example", "secret1", "Ann", "Lee");
        addPatient("Ida", "Kay");
        Activity share = shareScreen("Ida");
        assertTrue(rows(share).isEmpty());

        // The half-typed address fails validation, so the dialog stays open and the error sits on
        // its email field, which is why byMail returns the dialog.
        assertEquals("valid mail pleaze", ((EditText) byMail(share, "bea@share", 0).findViewById(R.id.d_sharep_edt_email)).getError());
        assertEquals("email send successfully", refer(share, "bea@share.example", true));
        // A second referral to the same address reports it as already sent even though the right
        // differs, and an address with no account still reports success.
        assertEquals("email allready send", refer(share, "bea@share.example", false));
        assertEquals("email send successfully", refer(share, "not.yet@share.example", false));

        // Bea accepts on her own phone.
        JsonObject answer = new JsonObject();
        // The server patient id and Ann's server user id identify which referral Bea is answering;
        // the item goes into the "patientRequests" list of the posted JSON.
        answer.addProperty("serverPatientId", patient("Ida").getServerId());
        answer.addProperty("fromUserId", AccountArea.byEmail("ann@share.example").userId);
        answer.addProperty("requestType", 4);
        onPhoneOf("bea@share.example", "patient/processRequest1", "requestJson", "patientRequests", answer);

        // Reopening the screen reloads its user list after Bea's answer, and referring her again
        // is now refused with a different message.
        share = shareScreen("Ida");
        assertEquals(Arrays.asList(Arrays.asList("Bea Bond", "bea@share.example")), rows(share));
        assertEquals("This patient allready shared with this user.", refer(share, "bea@share.example", false));
    }

    @Test
    public void searchingTheShareScreenForANameNoUserHasEmptiesTheList() throws Exception {
        user("bea@find.example", "Bea", "Bond");
        Records.signUp("ann@find.example", "secret1", "Ann", "Lee");
        addPatient("Ida", "Kay");
        refer(shareScreen("Ida"), "bea@find.example", false);
        JsonObject answer = new JsonObject();
        answer.addProperty("serverPatientId", patient("Ida").getServerId());
        answer.addProperty("fromUserId", AccountArea.byEmail("ann@find.example").userId);
        answer.addProperty("requestType", 4);
        onPhoneOf("bea@find.example", "patient/processRequest1", "requestJson", "patientRequests", answer);

        final Activity share = shareScreen("Ida");
        assertEquals(Arrays.asList(Arrays.asList("Bea Bond", "bea@find.example")), rows(share));
        // The search container is tapped first to bring up the search field; filtering is awaited
        // rather than checked at once.
        share.findViewById(R.id.ll_conatiner_Search).performClick();
        ((EditText) share.findViewById(R.id.edt_searchView)).setText("Zed");
        Records.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows(share).isEmpty();
            }
        });
    }

    @Test
    public void referralIsAcceptedIntoTheListOrRejected() throws Exception {
        user("bo@refer.example", "Bo", "Berg");
        Records.signUp("al@refer.example", "secret1", "Al", "Dunn");
        addPatient("Ida", "Kay");
        addPatient("Otto", "Lind");
        // Ida is referred with the user right and Otto with the admin right, both to Bo, before
        // Ann's counterpart Al logs out.
        refer(shareScreen("Ida"), "bo@refer.example", false);
        refer(shareScreen("Otto"), "bo@refer.example", true);
        logOut();

        Records.logIn("bo@refer.example", "secret1");
        Records.runStartedServices();
        Activity list = patientList();
        Button requests = (Button) list.findViewById(R.id.btn_requestpatient);
        // The button's label carries the count of pending referrals, one per patient referred
        // above.
        assertEquals("Request 2", requests.getText().toString().trim());
        List<WebPatientRequestsIn.WebPatientRequestIn> received = new WebRequestInCntrl().getByReqStatus(app, 3);
        // The rights stored with the two received requests must differ, matching the two different
        // choices made in the referral dialogs.
        assertEquals(Arrays.asList(2, 1), Arrays.asList(received.get(0).getRights(), received.get(1).getRights()));
        requests.performClick();
        // The button only starts another activity; the intent Robolectric recorded is opened here
        // so its list can be read.
        Activity handle = open(shadowOf(list).getNextStartedActivity());
        assertEquals(Arrays.asList(Arrays.asList("Ida Kay", "Al Dunn"), Arrays.asList("Otto Lind", "Al Dunn")), rows(handle));

        // Accepting row 0, Ida's referral, removes that row, stores the patient on Bo's install,
        // and shows her with a title prefix in the patient list.
        assertEquals("Patient request accepted", answer(handle, 0, R.id.pms_v_rh_btn_Accept));
        assertEquals(Arrays.asList(Arrays.asList("Otto Lind", "Al Dunn")), rows(handle));
        assertNotNull(patient("Ida"));
        assertTrue(texts(patientList().getWindow().getDecorView()).contains("Ms. Ida Kay"));

        // Rejecting the remaining row empties the list, and Otto is never stored locally.
        assertEquals("Patient request rejected", answer(handle, 0, R.id.pms_v_rh_btn_reject));
        assertTrue(rows(handle).isEmpty());
        assertNull(patient("Otto"));
    }

    @Test
    public void teamJoinRequestSentByEmailShowsItsStatusInTheSentList() throws Exception {
        user("bea@team.example", "Bea", "Bond");
        Records.signUp("ann@team.example", "secret1", "Ann", "Lee");
        Activity team = teamScreen();
        assertEquals("valid mail pleaze", ((EditText) byMail(team, "bea@team", 0).findViewById(R.id.d_sharep_edt_email)).getError());
        // Asking the same address twice adds two rows; the second row's status tells that a
        // request was already sent.
        askToJoin(team, "bea@team.example");
        askToJoin(team, "bea@team.example");
        assertEquals(Arrays.asList(Arrays.asList("Bea Bond", "bea@team.example", "Status:", "Request sent"),
                Arrays.asList("Bea Bond", "bea@team.example", "Status:", "Already request sent, but didnt join team yet")),
                rows(team, R.id.pms_a_sharepatient_lv));

        // Bea accepts on her own phone; the team screen, opened again, asks the server.
        acceptsOnOwnPhone("bea@team.example", sentRequest(0));
        team = teamScreen();
        // The status on the reopened screen changes only after the service it starts has run.
        Records.runStartedServices();
        assertEquals("Request accepted", rows(team, R.id.pms_a_sharepatient_lv).get(0).get(3));
    }

    @Test
    public void teamRequestAcceptedJoinsTheTeamWithItsPatientsAndARejectedOneGoes() throws Exception {
        user("cid@join.example", "Cid", "Cox");
        user("bea@join.example", "Bea", "Bond");
        Records.signUp("ann@join.example", "secret1", "Ann", "Lee");
        addPatient("Ida", "Kay");
        Activity team = teamScreen();
        askToJoin(team, "bea@join.example");
        askToJoin(team, "cid@join.example");
        logOut();

        Records.logIn("cid@join.example", "secret1");
        Records.runStartedServices();
        Activity list = teamRequests();
        // Cid sees only his own request, shown with the sender's name and his address.
        assertEquals(Arrays.asList(Arrays.asList("Ann Lee", "cid@join.example")), rows(list, R.id.team_request_in_List));
        long request = new UserTeamJoinRequestCntrl().getTeamJoinRequest(app).get(0).getServerTeamJoinRequestId();
        // Rejecting removes the row and the local request stored under its server id, and Cid's
        // account on the server stays without a team.
        answerTeamRequest(list, R.id.pms_v_rh_btn_reject);
        assertTrue(rows(list, R.id.team_request_in_List).isEmpty());
        assertNull(new UserTeamJoinRequestCntrl().getTeamJoinRequestByServerId(app, request));
        assertEquals(0, AccountArea.byEmail("cid@join.example").teamId);
        logOut();

        Records.logIn("bea@join.example", "secret1");
        Records.runStartedServices();
        // Before accepting, Bea does not hold Ann's patient.
        assertNull(patient("Ida"));
        answerTeamRequest(teamRequests(), R.id.pms_v_rh_btn_Accept);
        // Accepting gives Ann's account a nonzero team id that Bea's account shares and that Bea's
        // preferences store, after which Ann's patient Ida shows in Bea's list.
        long teamId = AccountArea.byEmail("ann@join.example").teamId;
        assertTrue(teamId != 0);
        assertEquals(teamId, AccountArea.byEmail("bea@join.example").teamId);
        assertEquals(teamId, new AppSharedUserPreferences(app).getTeamId());
        assertTrue(texts(patientList().getWindow().getDecorView()).contains("Ms. Ida Kay"));
    }

    @Test
    public void pushMessageBringsTheTeamsOlderPatientsToTheMemberWhoAsked() throws Exception {
        Records.signUp("bea@pull.example", "secret1", "Bea", "Bond");
        addPatient("Ben", "Old");
        logOut();
        Records.signUp("ann@pull.example", "secret1", "Ann", "Lee");
        askToJoin(teamScreen(), "bea@pull.example");
        // This sync is Ann's last pull before Bea joins, so Ben's earlier change time falls before
        // it and later syncs skip him.
        sync();

        // Bea accepts on her own phone: her patient was changed before Ann's last pull.
        acceptsOnOwnPhone("bea@pull.example", sentRequest(0));
        sync();
        assertNull(patient("Ben"));

        // The push message as GcmBroadcastReceiver gets it.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("notification", "{\"wipe\":0,\"pull\":1,\"teamPatientsPull\":1}"));
        // Idling the main looper delivers the broadcast; the service the receiver starts then runs
        // and pulls the team's older patients.
        shadowOf(Looper.getMainLooper()).idle();
        Records.runStartedServices();
        assertNotNull(patient("Ben"));
    }

    @Test
    public void afterAnAcceptEachSyncBringsTheOlderPatientsOfWhoJoinsLater() throws Exception {
        Records.signUp("cid@later.example", "secret1", "Cid", "Cox");
        addPatient("Cy", "Old");
        logOut();
        user("bea@later.example", "Bea", "Bond");
        Records.signUp("ann@later.example", "secret1", "Ann", "Lee");
        Activity team = teamScreen();
        askToJoin(team, "bea@later.example");
        askToJoin(team, "cid@later.example");
        // Index 1 is the second request sent, the one to Cid, saved now because Ann logs out next.
        long cidsRequest = sentRequest(1);
        logOut();
        Records.logIn("bea@later.example", "secret1");
        Records.runStartedServices();
        answerTeamRequest(teamRequests(), R.id.pms_v_rh_btn_Accept);

        // Cid joins later, on his own phone.
        acceptsOnOwnPhone("cid@later.example", cidsRequest);
        // Bea is logged in here; after Cid joins, her ordinary sync must bring his patient Cy,
        // created before any team existed.
        sync();
        assertNotNull(patient("Cy"));
    }

    @Test
    public void leavingTheTeamWipesTheRecordsAndPullsOnlyTheOwnAgain() throws Exception {
        user("bea@leave.example", "Bea", "Bond");
        Records.signUp("ann@leave.example", "secret1", "Ann", "Lee");
        addPatient("Ida", "Kay");
        askToJoin(teamScreen(), "bea@leave.example");
        logOut();
        Records.logIn("bea@leave.example", "secret1");
        Records.runStartedServices();
        // Bo is Bea's own patient, added before she joins, so it must survive leaving.
        addPatient("Bo", "Berg");
        answerTeamRequest(teamRequests(), R.id.pms_v_rh_btn_Accept);
        assertNotNull(patient("Ida"));

        Activity team = teamScreen();
        // The leave button is asserted visible because Bea is now in a team.
        assertEquals(View.VISIBLE, team.findViewById(R.id.btn_leave_current_team).getVisibility());
        team.findViewById(R.id.btn_leave_current_team).performClick();
        // Leaving finishes asynchronously, so the test waits for the stored team id to drop to 0
        // before running the services that pull records again.
        Records.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return new AppSharedUserPreferences(app).getTeamId() == 0;
            }
        });
        Records.runStartedServices();
        assertNull(patient("Ida"));
        assertNotNull(patient("Bo"));
        assertEquals(0, AccountArea.byEmail("bea@leave.example").teamId);
    }

    /** Signs the user up on this install and logs out again. */
    private void user(String email, String first, String last) throws Exception {
        Records.signUp(email, "secret1", first, last);
        logOut();
    }

    /**
     * Controllers of every screen opened through open(), in opening order; Records.leave receives
     * the list in logOut so those screens are stopped before the next user logs in.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

    /** Opens a screen as the platform does; logOut() stops it as when the user goes on. */
    private Activity open(Intent intent) throws Exception {
        return Records.open(intent, screens);
    }

    private void logOut() throws Exception {
        Records.leave(screens);
        Records.logOut();
    }

    /**
     * Linear search of the local patients by first name, returning the first match or null when
     * this install holds no such patient; the tests give each patient a unique first name.
     */
    private Patient patient(String first) {
        for (Patient patient : new PatientCntrl().getPatient(app)) {
            if (first.equals(patient.getFirstName())) {
                return patient;
            }
        }
        return null;
    }

    /** The add-patient form, then the push it starts. */
    private void addPatient(String first, String last) throws Exception {
        ActionBarActivity form = (ActionBarActivity) open(new Intent(app, PatientNewActivity.class));
        ((EditText) form.findViewById(R.id.edt_firstName)).setText(first);
        ((EditText) form.findViewById(R.id.edt_lastName)).setText(last);
        ((EditText) form.findViewById(R.id.edt_ward)).setText("B2");
        // The done button lives in the action bar's custom view, not in the content view, so it is
        // looked up there.
        form.getSupportActionBar().getCustomView().findViewById(R.id.ll_container_done).performClick();
        Records.runStartedServices();
        // The patient's sync flag must read 0 once the push started by saving has run, which also
        // fails on null if saving stored nothing.
        assertEquals(0, patient(first).getSync());
    }

    private Activity patientList() throws Exception {
        return open(new Intent(app, PatientListActivity.class).putExtra("FromActivity", 3));
    }

    /** The detail screen's "Refer" opens the share screen: returned once it lists the users. */
    private Activity shareScreen(String first) throws Exception {
        // The detail screen is opened by the patient's local id, not its server id.
        Activity detail = open(new Intent(app, PatientDetailActivityNew.class).putExtra("patient_id", patient(first).getId()));
        detail.findViewById(R.id.btn_share_patient).performClick();
        final Activity share = open(shadowOf(detail).getNextStartedActivity());
        // The share screen is ready once its progress bar is no longer visible, meaning the user
        // list has finished loading.
        Records.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return share.findViewById(R.id.pms_a_sharepatient_pb).getVisibility() != View.VISIBLE;
            }
        });
        return share;
    }

    /** The screen's "by mail" dialog: types the email, picks the right (0 user, 1 admin) and sends. */
    private static AlertDialog byMail(Activity screen, String email, int right) {
        // The dialog is returned whether or not sending succeeded, so a caller can read a
        // validation error from it.
        screen.findViewById(R.id.btn_share_by_mail).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.d_sharep_edt_email)).setText(email);
        ((RadioGroup) dialog.findViewById(R.id.d_sharep_rg_permission)).getChildAt(right).performClick();
        dialog.findViewById(R.id.d_sharep_btn_sendMail).performClick();
        return dialog;
    }

    /** Refers the patient by email with the right chosen; returns the message the screen shows. */
    private static String refer(Activity share, String email, boolean admin) throws Exception {
        return message(share, byMail(share, email, admin ? 1 : 0));
    }

    /** Waits for the screen to show a message in a dialog after this one and returns it. */
    private static String message(final Activity screen, final AlertDialog before) throws Exception {
        // Waits until some newer dialog than before exists; before may be null when no dialog had
        // been shown yet.
        Records.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != before;
            }
        });
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks shown dialogs from the newest back to before, so only dialogs opened after the
        // action are considered.
        for (int i = shown.size() - 1; i >= 0 && shown.get(i) != before; i--) {
            // A dialog's context wraps the activity, so its base context is compared to pick a
            // dialog of this screen; dialogs from other screens are skipped, and null is returned
            // if none matches.
            if (((ContextWrapper) shown.get(i).getContext()).getBaseContext() == screen && shown.get(i) instanceof AlertDialog) {
                return shadowOf((AlertDialog) shown.get(i)).getMessage().toString();
            }
        }
        return null;
    }

    /** The patient list's "Join/Create Team" opens the team screen. */
    private Activity teamScreen() throws Exception {
        Activity list = patientList();
        list.findViewById(R.id.join_create_team).performClick();
        // The click only records the started intent; open launches it.
        return open(shadowOf(list).getNextStartedActivity());
    }

    /** Asks the user of that email to join, in the team screen's dialog; the push it starts goes. */
    private static void askToJoin(Activity team, String email) throws Exception {
        // The team screen uses the same by-mail dialog, always with index 0 on its radio group.
        byMail(team, email, 0);
        Records.runStartedServices();
    }

    /** The server id of the team request sent i-th from this install. */
    private long sentRequest(int i) {
        // The index follows the order of the controller's sent-request list, which these tests
        // treat as sending order.
        return new UserTeamJoinRequestCntrl().getTeamSendRequest(app).get(i).getServerTeamJoinRequestId();
    }

    /** The user accepts the team request on its own phone. */
    private static void acceptsOnOwnPhone(String email, long request) throws Exception {
        JsonObject accept = new JsonObject();
        accept.addProperty("serverTeamJoinRequestId", request);
        // Each acceptance is posted in the "userTeamJoinRequests" list to the team/join call.
        accept.addProperty("syncFlag", 1);
        onPhoneOf(email, "team/join", "json", "userTeamJoinRequests", accept);
    }

    /** The patient list's team "Request 1" opens the team requests in the list. */
    private Activity teamRequests() throws Exception {
        Activity list = patientList();
        Button requests = (Button) list.findViewById(R.id.btn_request_team);
        // The button must be visible with exactly one pending request before it is tapped.
        assertEquals(View.VISIBLE, requests.getVisibility());
        assertEquals("Request 1", requests.getText().toString().trim());
        requests.performClick();
        // The requests show inside the patient list screen itself, so the same activity is
        // returned after the main looper runs the click's posted work.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Taps accept or reject on the first team request; the push it starts goes. */
    private static void answerTeamRequest(Activity list, int button) throws Exception {
        ListView requests = (ListView) list.findViewById(R.id.team_request_in_List);
        // A fresh row view is built from the adapter and its button clicked, so the row need not
        // be laid out; the services started by the answer then run.
        requests.getAdapter().getView(0, null, requests).findViewById(button).performClick();
        Records.runStartedServices();
    }

    /** The EmrService action the alarm starts. */
    private void sync() throws Exception {
        // Starts the service with the sync action directly, then runs it.
        app.startService(new Intent(app, EmrService.class).setAction(EmrService.ACTION_SYNC));
        Records.runStartedServices();
    }

    /** Taps the button on the request's row and returns the message shown. */
    private static String answer(Activity screen, int row, int button) throws Exception {
        ListView list = listOn(screen.getWindow().getDecorView());
        // The newest dialog before the tap is recorded so message waits for the one the tap
        // brings.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
        return message(screen, before);
    }

    /**
     * What the user's own phone does: fetches a token and posts the item under key, in the list
     * named, as json to the call.
     */
    private static String onPhoneOf(String email, String call, String key, String list, JsonObject item) throws Exception {
        // Every test user signs up with the password secret1, which the token call relies on.
        String api = StandInServer.start() + StandInServer.API_PATH;
        JsonObject json = new JsonObject();
        json.addProperty("token", new Gson().fromJson(Records.read(api + "authenticate/fetchToken?email=" + email + "&pass=secret1"),
                JsonObject.class).get("token").getAsString());
        // The posted JSON holds the token and one list under the given name with the single item,
        // and is URL-encoded into the query parameter named by key; the server's response body is
        // returned.
        json.add(list, new JsonArray());
        json.getAsJsonArray(list).add(item);
        return Records.read(api + call + "?" + key + "=" + URLEncoder.encode(json.toString(), "UTF-8"));
    }

    /** The texts of each row of the screen's list. */
    private static List<List<String>> rows(Activity screen) {
        return rows(listOn(screen.getWindow().getDecorView()));
    }

    private static List<List<String>> rows(Activity screen, int id) {
        return rows((ListView) screen.findViewById(id));
    }

    private static List<List<String>> rows(ListView list) {
        // Each row becomes the list of its visible texts; a null adapter gives an empty list.
        List<List<String>> rows = new ArrayList<List<String>>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Depth-first search returning the first ListView under the view, or null; rows(Activity)
     * therefore reads the first list in the screen's tree.
     */
    private static ListView listOn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listOn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The texts on show under the view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is not visible hides its whole subtree, so none of its children's texts are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Button labels and empty texts are left out, so rows hold only data and labels.
        if (view instanceof TextView && !(view instanceof Button) && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
