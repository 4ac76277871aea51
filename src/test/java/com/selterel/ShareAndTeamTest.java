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
import com.melvania.entities.Patient;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.service.EmrService;
import com.selterel.server.AccountArea;
import com.selterel.server.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
import static org.junit.Assert.assertFalse;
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

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Before
    public void freshInstall() {
        Helper.wipeData(app);
        Records.addGoogleAccount("doctor@gmail.com");
    }

    @Test
    public void referringAPatientByEmailTellsTheAnswerAndListsWhoAccepted() throws Exception {
        user("bea@share.example", "Bea", "Bond");
        Records.signUp("ann@share.example", "secret1", "Ann", "Lee");
        addPatient("Ida", "Kay");
        Activity share = shareScreen("Ida");
        assertTrue(rows(share).isEmpty());

        share.findViewById(R.id.btn_share_by_mail).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.d_sharep_edt_email)).setText("bea@share");
        dialog.findViewById(R.id.d_sharep_btn_sendMail).performClick();
        assertEquals("valid mail pleaze", ((EditText) dialog.findViewById(R.id.d_sharep_edt_email)).getError());
        assertEquals("email send successfully", refer(share, "bea@share.example", true));
        assertEquals("email allready send", refer(share, "bea@share.example", false));

        // Bea accepts on her own phone.
        JsonObject answer = new JsonObject();
        answer.addProperty("serverPatientId", patient("Ida").getServerId());
        answer.addProperty("fromUserId", AccountArea.byEmail("ann@share.example").userId);
        answer.addProperty("requestType", 4);
        onPhoneOf("bea@share.example", "patient/processRequest1", "requestJson", "patientRequests", answer);

        share = shareScreen("Ida");
        assertEquals(Arrays.asList(Arrays.asList("Bea Bond", "bea@share.example")), rows(share));
        assertEquals("This patient allready shared with this user.", refer(share, "bea@share.example", false));
    }

    @Test
    public void referralIsAcceptedIntoTheListOrRejected() throws Exception {
        user("bo@refer.example", "Bo", "Berg");
        Records.signUp("al@refer.example", "secret1", "Al", "Dunn");
        addPatient("Ida", "Kay");
        addPatient("Otto", "Lind");
        refer(shareScreen("Ida"), "bo@refer.example", false);
        refer(shareScreen("Otto"), "bo@refer.example", true);
        logOut();

        Records.logIn("bo@refer.example", "secret1");
        Records.runStartedServices();
        Activity list = patientList();
        Button requests = (Button) list.findViewById(R.id.btn_requestpatient);
        assertEquals("Request 2", requests.getText().toString().trim());
        requests.performClick();
        Activity handle = open(shadowOf(list).getNextStartedActivity());
        assertEquals(Arrays.asList(Arrays.asList("Ida Kay", "Al Dunn"), Arrays.asList("Otto Lind", "Al Dunn")), rows(handle));

        assertEquals("Patient request accepted", answer(handle, 0, R.id.pms_v_rh_btn_Accept));
        assertEquals(Arrays.asList(Arrays.asList("Otto Lind", "Al Dunn")), rows(handle));
        assertNotNull(patient("Ida"));
        assertTrue(texts(patientList().getWindow().getDecorView()).toString(), texts(patientList().getWindow().getDecorView()).contains("Ms. Ida Kay"));

        assertEquals("Patient request rejected", answer(handle, 0, R.id.pms_v_rh_btn_reject));
        assertTrue(rows(handle).isEmpty());
        assertNull(patient("Otto"));
    }

    /** Signs the user up on this install and logs out again. */
    private void user(String email, String first, String last) throws Exception {
        Records.signUp(email, "secret1", first, last);
        logOut();
    }

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

    /** Opens a screen as the platform does; logOut() stops it as when the user goes on. */
    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private void logOut() throws Exception {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop();
        }
        screens.clear();
        Records.logOut();
    }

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
        form.getSupportActionBar().getCustomView().findViewById(R.id.ll_container_done).performClick();
        Records.runStartedServices();
        assertEquals(0, patient(first).getSync());
    }

    private Activity patientList() throws Exception {
        return open(new Intent(app, PatientListActivity.class).putExtra("FromActivity", 3));
    }

    /** The detail screen's "Refer" opens the share screen: returned once it lists the users. */
    private Activity shareScreen(String first) throws Exception {
        Activity detail = open(new Intent(app, PatientDetailActivityNew.class).putExtra("patient_id", patient(first).getId()));
        detail.findViewById(R.id.btn_share_patient).performClick();
        final Activity share = open(shadowOf(detail).getNextStartedActivity());
        Records.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return share.findViewById(R.id.pms_a_sharepatient_pb).getVisibility() != View.VISIBLE;
            }
        });
        return share;
    }

    /** Refers the patient by email with the right chosen; returns the message the screen shows. */
    private String refer(Activity share, String email, boolean admin) throws Exception {
        share.findViewById(R.id.btn_share_by_mail).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.d_sharep_edt_email)).setText(email);
        ((RadioGroup) dialog.findViewById(R.id.d_sharep_rg_permission)).getChildAt(admin ? 1 : 0).performClick();
        dialog.findViewById(R.id.d_sharep_btn_sendMail).performClick();
        return message(share, dialog);
    }

    /** Waits for the screen to show a message in a dialog after this one and returns it. */
    private static String message(final Activity screen, final AlertDialog before) throws Exception {
        Records.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != before;
            }
        });
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0 && shown.get(i) != before; i--) {
            if (((ContextWrapper) shown.get(i).getContext()).getBaseContext() == screen && shown.get(i) instanceof AlertDialog) {
                return shadowOf((AlertDialog) shown.get(i)).getMessage().toString();
            }
        }
        return null;
    }

    /** Taps the button on the request's row and returns the message shown. */
    private static String answer(Activity screen, int row, int button) throws Exception {
        ListView list = listOn(screen.getWindow().getDecorView());
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        list.getAdapter().getView(row, null, list).findViewById(button).performClick();
        return message(screen, before);
    }

    /**
     * What the user's own phone does: fetches a token and posts the item under key, in the list
     * named, as json to the call.
     */
    private static String onPhoneOf(String email, String call, String key, String list, JsonObject item) throws Exception {
        String api = StandInServer.start() + StandInServer.API_PATH;
        JsonObject json = new JsonObject();
        json.addProperty("token", new Gson().fromJson(Records.read(api + "authenticate/fetchToken?email=" + email + "&pass=secret1"),
                JsonObject.class).get("token").getAsString());
        json.add(list, new JsonArray());
        json.getAsJsonArray(list).add(item);
        return Records.read(api + call + "?" + key + "=" + URLEncoder.encode(json.toString(), "UTF-8"));
    }

    /** The texts of each row of the screen's list. */
    private static List<List<String>> rows(Activity screen) {
        ListView list = listOn(screen.getWindow().getDecorView());
        List<List<String>> rows = new ArrayList<List<String>>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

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
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && !(view instanceof Button) && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
