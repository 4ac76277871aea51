package com.selterel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvania.controller.DetailCntrl;
import com.melvania.controller.DosageCntrl;
import com.melvania.controller.NotesNewCntrl;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.PrescriptionCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.controller.TaskCommentCntrl;
import com.melvania.controller.TaskCommentImagesCntrl;
import com.melvania.entities.Patient;
import com.melvania.entities.Prescription;
import com.melvania.entities.TaskCommentImage;
import com.melvania.interfaces.AddNewDoseInterface;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.utility.PollingUtility;
import com.melvania.webservice.service.EmrService;
import com.selterel.server.AccountArea;
import com.selterel.server.StandInServer;
import com.selterel.server.SyncArea;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sync jobs, each from the app's screens and service actions, against the stand-in's sync area. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * The Robolectric application, used as the Context for every controller query and for starting
     * services, broadcasts and screens.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // The same start() call is used later as the base of direct request addresses, so the
        // tests rely on it returning that address while the server keeps running.
        StandInServer.start();
    }

    /** Each test is a fresh install: the records other tests left in the app's database are wiped. */
    @Before
    public void freshInstall() {
        Helper.wipeData(app);
        // Added after the wipe, so the account is in place whatever the wipe clears.
        Records.addGoogleAccount("doctor@gmail.com");
    }

    /**
     * Controllers of the screens opened since the last leaveScreens(). The list is emptied there,
     * so one test can open and leave screens more than once.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

    /** Opens a screen as the platform does; leaveScreens() stops it as when the user goes on. */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume. Idling afterwards runs what
        // the screen posted to the main looper before the caller reads its views.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        idle();
        return screen.get();
    }

    private void leaveScreens() {
        for (ActivityController<? extends Activity> screen : screens) {
            // Pause comes before stop, in the platform's order, so code that reacts to the user
            // leaving runs as it would on a device.
            screen.pause().stop();
        }
        screens.clear();
    }

    private static void idle() {
        // Runs every task now queued on the main looper. Most clicks here are followed by it, so
        // posted UI updates land before views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, with no key events or input method, so only listeners on the text
     * itself see the change.
     */
    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The EmrService action the alarm and the push message start. */
    private void sync() throws Exception {
        // Under Robolectric startService only records the intent. The test relies on
        // Records.runStartedServices to run it, so the sync is done before sync() returns.
        app.startService(new Intent(app, EmrService.class).setAction(EmrService.ACTION_SYNC));
        Records.runStartedServices();
    }

    private Patient patient(String first) {
        // Scans every local patient, and the first one with exactly that first name wins. Null
        // comes back when none matches, which the wipe checks use to see the record gone.
        for (Patient patient : new PatientCntrl().getPatient(app)) {
            if (patient.getFirstName().equals(first)) {
                return patient;
            }
        }
        return null;
    }

    /** The add-patient form: names, ward and room, then Done. */
    private Patient addPatient(String first, String last, String ward) throws Exception {
        ActionBarActivity form = open(PatientNewActivity.class, new Intent(app, PatientNewActivity.class));
        type(form, R.id.edt_firstName, first);
        type(form, R.id.edt_lastName, last);
        type(form, R.id.edt_ward, ward);
        type(form, R.id.edt_room_entry, "12");
        // Done sits in the action bar's custom view rather than the activity layout, so it is
        // reached through getSupportActionBar().
        form.getSupportActionBar().getCustomView().findViewById(R.id.ll_container_done).performClick();
        // The saved patient is read back by first name, so a second patient with the same first
        // name could hand back the wrong row.
        return patient(first);
    }

    private ActionBarActivity detail(long patientId) {
        // The detail screen takes the local row id under the "patient_id" extra.
        return open(PatientDetailActivityNew.class, new Intent(app, PatientDetailActivityNew.class).putExtra("patient_id", patientId));
    }

    /**
     * Signs up and makes a record on the screens: Ida Kay in ward B2 with her admission, a family
     * history entry, a note, a task from the first template, a prescription and a dose taken.
     */
    private long makeRecord(String email) throws Exception {
        Records.signUp(email, "secret1", "Sam", "Sync");
        // This is the local row id; the server id only comes with a later push.
        long patientId = addPatient("Ida", "Kay", "B2").getId();
        ActionBarActivity detail = detail(patientId);

        ExpandableListView history = (ExpandableListView) detail.findViewById(R.id.pms_frag_tf_exp_taskList);
        ExpandableListAdapter groups = history.getExpandableListAdapter();
        // The last child of group 2 carries the add button. getChildView builds that row directly,
        // so the click does not depend on the list having laid it out.
        groups.getChildView(2, groups.getChildrenCount(2) - 1, true, null, history).findViewById(R.id.btn_addnew_generic).performClick();
        // The add button shows an AlertDialog, and ShadowAlertDialog hands back the latest one
        // shown.
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.d_ndf_edt_addNotes)).setText("Asthma in father");
        add.findViewById(R.id.d_ndf_btn_addNotes).performClick();

        detail.findViewById(R.id.pms_frag_pf_notes).performClick();
        idle();
        detail.findViewById(R.id.pms_nf_btn_note).performClick();
        idle();
        // The note editor is a DialogFragment shown under the tag "note_fragment". Its Dialog
        // holds the text field and the OK button.
        Dialog note = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("note_fragment")).getDialog();
        ((EditText) note.findViewById(R.id.medi_dilog_edit)).setText("Slept well");
        note.findViewById(R.id.medi_note_ok).performClick();

        Activity addTask = open(AddTaskActivity.class, new Intent(app, AddTaskActivity.class).putExtra("patient_id", patientId));
        ExpandableListView templates = (ExpandableListView) addTask.findViewById(R.id.exp_taskgeneralcategory);
        // Skips template groups with no children, so the first template of the first non-empty
        // group is the one checked. The loop has no bound, so the seeded templates must include at
        // least one.
        int group = 0;
        while (templates.getExpandableListAdapter().getChildrenCount(group) == 0) {
            group++;
        }
        templates.getExpandableListAdapter().getChildView(group, 0, false, null, templates).findViewById(R.id.chk_addmanualtask).performClick();
        // The footer saves each checked template as a task for the patient.
        addTask.findViewById(R.id.ll_conatiner_footer).performClick();

        detail.findViewById(R.id.pms_frag_pf_medicaton).performClick();
        idle();
        detail.findViewById(R.id.medication_new_btn_note).performClick();
        idle();
        type(detail, R.id.medication_add_medication_name, "Paracetamol");
        type(detail, R.id.medication_add_indication, "Pain");
        type(detail, R.id.medication_add_drugdosing_edt_quantity, "500");
        // Both days are picked through the form's own date dialog, and the end falls seven days
        // after the start.
        pickDate(detail, R.id.medication_add_startdate, 1);
        pickDate(detail, R.id.medication_add_enddate, 8);
        // The frequency wheel can't be turned under the host; its dialog hands the choice on so.
        ((AddNewDoseInterface) detail.getSupportFragmentManager().findFragmentById(R.id.pms_a_pdn_fram_patientMiddle))
                .getSelectedDose(5, 0, "Once Daily");
        // Charting saves the prescription. Item 0 of the medication list then opens it, so its
        // dose-taken button is on show.
        detail.findViewById(R.id.medication_add_chartmedication).performClick();
        idle();
        ((ListView) detail.findViewById(R.id.medication_list)).performItemClick(null, 0, 0);
        idle();
        detail.findViewById(R.id.medication_dose_buttn_dosetaken).performClick();
        // Every screen opened here is stopped, so the caller starts with no screen in front.
        leaveScreens();
        return patientId;
    }

    private static void pickDate(Activity screen, int field, int day) {
        screen.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.medication_dose_datepicker)).updateDate(2026, 2, day);
        dialog.findViewById(R.id.medication_dose_datepicker_ll_Done).performClick();
    }

    /** The texts on show under the view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A hidden view hides its whole subtree, so nothing under it is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are skipped and kept ones are trimmed, so padding around a label never
        // changes the list. Children follow their parent depth first, in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private Activity patientList() {
        return open(PatientListActivity.class, new Intent(app, PatientListActivity.class).putExtra("FromActivity", 3));
    }

    /**
     * What the patient list and the patient's detail screen show: its history, tasks, notes (the
     * first opened) and medication; then the user leaves them.
     */
    private List<String> shown(long patientId) throws Exception {
        // The list screen's texts come first, then the detail screen's, then one snapshot after
        // each footer. The pull test compares the whole ordered list, so the order of these steps
        // is part of what it checks.
        List<String> shown = texts(patientList().getWindow().getDecorView());
        Activity detail = detail(patientId);
        shown.addAll(texts(detail.getWindow().getDecorView()));
        for (int footer : new int[]{R.id.pms_frag_pf_RLtask, R.id.pms_frag_pf_notes, R.id.pms_frag_pf_medicaton}) {
            detail.findViewById(footer).performClick();
            idle();
            // Only the notes footer needs an extra tap: child 1 of its note list is opened so the
            // note's text is on show.
            if (footer == R.id.pms_frag_pf_notes) {
                ((ViewGroup) detail.findViewById(R.id.pms_nf_notelist)).getChildAt(1).performClick();
            }
            shown.addAll(texts(detail.getWindow().getDecorView()));
        }
        leaveScreens();
        return shown;
    }

    /** The server's row of that list and server id, checked to hang on the patient. */
    private static SyncArea.Row stored(String list, long serverId, Patient patient) {
        SyncArea.Row row = SyncArea.row(list, serverId);
        // Fails unless the server row's patient id equals the patient's server id, so each row is
        // checked to hang on the right patient, not only to exist.
        assertEquals(patient.getServerId(), row.patientId);
        return row;
    }

    @Test
    public void recordMadeOnTheScreensIsPushedAndGetsItsServerIds() throws Exception {
        long patientId = makeRecord("push@sync.example");
        // Runs the services the screens started, which push the new record.
        Records.runStartedServices();

        Patient patient = new PatientCntrl().getPatient(app, patientId);
        // After the push each row's local flag reads 0. Each list below is then checked the same
        // two ways: that flag, then the server row found through the server id kept locally.
        assertEquals(0, patient.getSync());
        SyncArea.Row row = stored("patients", patient.getServerId(), patient);
        // The row must belong to the account that signed up, looked up on the server by its email.
        assertEquals(AccountArea.byEmail("push@sync.example").userId, row.userId);
        assertEquals("B2", row.json.get("ward").getAsString());
        assertEquals(0, new PatientAdmissionDischCntrl().getPatientAdmissionList(app, patientId).get(0).getSyncFlag());
        stored("admissionsDischarges", new PatientAdmissionDischCntrl().getPatientAdmissionList(app, patientId).get(0).getServerId(), patient);
        assertEquals(0, new DetailCntrl().getHistoryByPatientID(app, patientId).get(0).getSyncFlag());
        assertEquals("Asthma in father", stored("patientDetails", new DetailCntrl().getHistoryByPatientID(app, patientId).get(0)
                .getServerDetailId(), patient).json.get("text").getAsString());
        assertEquals(0, new NotesNewCntrl().getNotesByPatientID(app, patientId).get(0).getSynFlag());
        assertEquals("Slept well", stored("newNotes", new NotesNewCntrl().getNotesByPatientID(app, patientId).get(0)
                .getNotesIdServer(), patient).json.get("note").getAsString());
        assertEquals(0, new TaskCntrl().getTaskByPatientID(app, patientId).get(0).getSync());
        stored("tasks", new TaskCntrl().getTaskByPatientID(app, patientId).get(0).getTaskServerId(), patient);
        Prescription prescription = new PrescriptionCntrl().getAllActivePrescriptionForPatient(app, patientId).get(0);
        assertEquals(0, prescription.getSyncFlag());
        assertEquals("Paracetamol", stored("prescriptions", prescription.getPrescriptionIDServer(), patient).json.get("medicineName").getAsString());
        assertEquals(0, new DosageCntrl().getDosageByPrescriptionId(app, prescription.getId()).get(0).getSyncFlag());
        stored("dosagesTaken", new DosageCntrl().getDosageByPrescriptionId(app, prescription.getId()).get(0).getDosageIdServer(), patient);
    }

    /** A tall screen, so the detail screen's history shows whole. */
    @Test
    @Config(qualifiers = "h1200dp")
    public void loggingInOnAWipedInstallPullsTheWholeRecordBack() throws Exception {
        long patientId = makeRecord("pull@sync.example");
        // Pushes the record first, so the server holds it before the install is wiped.
        Records.runStartedServices();
        List<String> before = shown(patientId);
        // Spot checks that the screens show the record before logout, so the later equality cannot
        // pass with two empty lists.
        assertTrue(before.containsAll(Arrays.asList("Ms. Ida Kay", "Ward: B2", "Asthma in father", "C-reactive protein", "Slept well",
                "Paracetamol", "500g oral Once Daily", "Dose taken")));

        Records.logOut();
        // After logging out, no local patient has that first name.
        assertNull(patient("Ida"));
        Records.logIn("pull@sync.example", "secret1");
        // Runs the pull that the login started. The local id may differ after the pull, so the
        // patient is found again by first name.
        Records.runStartedServices();
        // The whole ordered list of texts must match, so anything missing, extra or out of order
        // after the pull fails the test.
        assertEquals(before, shown(patient("Ida").getId()));
    }

    @Test
    public void staleTokenIsRefusedThenRenewedAndTheNextSyncGoesThrough() throws Exception {
        Records.signUp("token@sync.example", "secret1", "Tom", "Oken");
        Patient patient = addPatient("Otto", "Lind", "C1");
        // The token saved at sign-up, kept to show later that it changed.
        String token = new AppCredentialPreferences(app).getToken();
        // Another install of the account logs in: this install's token is stale.
        Records.read(StandInServer.start() + StandInServer.API_PATH + "authenticate/fetchToken?email=token@sync.example&pass=secret1");

        // On the first run the stale token is refused. The client takes the server's current
        // token, but the patient is not pushed yet and its flag stays 1.
        Records.runStartedServices();
        assertNotEquals(token, new AppCredentialPreferences(app).getToken());
        assertEquals(AccountArea.byEmail("token@sync.example").token, new AppCredentialPreferences(app).getToken());
        assertEquals(1, new PatientCntrl().getPatient(app, patient.getId()).getSync());
        // Only the next sync, with the renewed token, pushes the patient and sets its flag to 0.
        sync();
        assertEquals(0, new PatientCntrl().getPatient(app, patient.getId()).getSync());
    }

    /** PollingUtility counts the screens in front for the whole process; other tests leave theirs open. */
    private static void noScreenInFront() throws Exception {
        // Reflection writes the two static fields: the count of screens in front goes to 0 and the
        // alarm-running flag to false. With both reset, the next screen in front is seen as the
        // first and schedules the alarm again.
        Field count = PollingUtility.class.getDeclaredField("sForegroundActivities");
        Field running = PollingUtility.class.getDeclaredField("mAlarmRunning");
        count.setAccessible(true);
        running.setAccessible(true);
        count.set(null, 0);
        running.set(null, false);
    }

    @Test
    public void alarmSyncsEveryQuarterHourWhileAScreenIsInFrontAndStopsWithItEvenAfterAPicture() throws Exception {
        Records.signUp("alarm@sync.example", "secret1", "Al", "Arm");
        long patientId = addPatient("Ada", "Bell", "D4").getId();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Class<?>[] kinds = {PatientListActivity.class, PatientDetailActivityNew.class, PatientDetailActivityTabView.class};
        for (Class<?> screen : kinds) {
            noScreenInFront();
            // Old started services are cleared, so the service read below is the one the alarm
            // started.
            shadowOf(app).clearStartedServices();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class),
                    new Intent(app, screen).putExtra("patient_id", patientId)).setup();
            Activity activity = controller.get();
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            // 15 × 60 × 1000 = 900000 ms, a quarter hour, must be the repeat interval.
            assertEquals(15 * 60 * 1000, alarm.interval);
            // Sends the alarm's PendingIntent as the platform would; idling then lets it start the
            // sync action.
            alarm.operation.send();
            idle();
            assertEquals(EmrService.ACTION_SYNC, shadowOf(app).getNextStartedService().getAction());

            // The camera's picture comes back as the platform hands it on.
            shadowOf(activity).callOnActivityResult(10, Activity.RESULT_OK, new Intent());
            idle();
            controller.pause().stop();
            // No alarm may remain once the screen stops; the failure message names the screen
            // class.
            assertNull(screen.getSimpleName(), alarms.peekNextScheduledAlarm());
        }
    }

    /** A push message as GcmBroadcastReceiver gets it. */
    private void deliver(int wipe, int pull) throws Exception {
        // A broadcast with the push action, and the app's package as its category. The
        // notification extra is a JSON object of flags; for example, wipe 0 and pull 1 give
        // {"wipe":0,"pull":1,"teamPatientsPull":0}.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("notification", "{\"wipe\":" + wipe + ",\"pull\":" + pull + ",\"teamPatientsPull\":0}"));
        // Idling delivers the broadcast. The services its receiver started are then run.
        idle();
        Records.runStartedServices();
    }

    @Test
    public void pushMessagePullSyncsAndWipeClearsTheInstallAndSendsTheScreensHome() throws Exception {
        Records.signUp("message@sync.example", "secret1", "Mia", "Sage");
        Patient patient = addPatient("Eve", "Moss", "E5");
        // Clears the push started by adding the patient, so the next sync seen can only come from
        // the message.
        shadowOf(app).clearStartedServices();
        deliver(0, 1);
        // The message's sync also pushed the unsynced patient, setting its flag to 0.
        assertEquals(0, new PatientCntrl().getPatient(app, patient.getId()).getSync());

        Activity list = patientList();
        // A wipe arrives while the list is open. The list must start HomeScreen, and the local
        // patient and saved token must be gone.
        deliver(1, 0);
        assertEquals(HomeScreen.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertNull(patient("Eve"));
        assertEquals("", new AppCredentialPreferences(app).getToken());
    }

    @Test
    public void pullBringsWhatAnotherInstallChangedAndTheListOnShowRefreshes() throws Exception {
        Records.signUp("others@sync.example", "secret1", "Olga", "Ther");
        Patient patient = addPatient("Hal", "Roe", "A1");
        Records.runStartedServices();
        Activity list = patientList();
        // Before the change, the open list shows the first ward.
        assertTrue(texts(list.getWindow().getDecorView()).contains("ward A1"));

        // Another install of the account moves the patient to ward C3 through the same push path.
        JsonObject moved = SyncArea.row("patients", new PatientCntrl().getPatient(app, patient.getId()).getServerId()).json.deepCopy();
        moved.addProperty("ward", "C3");
        // Flag 2 is sent as it stands with the changed row.
        moved.addProperty("syncFlag", 2);
        JsonObject push = new JsonObject();
        push.addProperty("token", AccountArea.byEmail("others@sync.example").token);
        push.add("patients", new JsonArray());
        push.getAsJsonArray("patients").add(moved);
        // The request carries the account's current token and the row in a "patients" array,
        // URL-encoded into the json query parameter.
        Records.read(StandInServer.start() + StandInServer.API_PATH + "patient/addPatient1?json=" + URLEncoder.encode(push.toString(), "UTF-8"));

        // The sync pulls the change. The list already on show must redraw with the new ward and
        // drop the old one; the shown texts serve as the failure message.
        sync();
        List<String> shown = texts(list.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("ward C3"));
        assertFalse(shown.contains("ward A1"));
    }

    /** Another install of the account pushes the row through the path of its list; the server's row comes back. */
    private static JsonObject pushFromAnotherInstall(String email, String path, String list, JsonObject row) throws Exception {
        // The request has the form {"token": ..., list: [row]}. The reply is read as an object
        // holding an array of the same name, and its first element is the server's copy of the row
        // with its ids filled in.
        JsonObject push = new JsonObject();
        push.addProperty("token", AccountArea.byEmail(email).token);
        push.add(list, new JsonArray());
        push.getAsJsonArray(list).add(row);
        String reply = Records.read(StandInServer.start() + StandInServer.API_PATH + path + "?json=" + URLEncoder.encode(push.toString(), "UTF-8"));
        return new Gson().fromJson(reply, JsonObject.class).getAsJsonArray(list).get(0).getAsJsonObject();
    }

    @Test
    public void pullStoresAPictureAnotherInstallAttachedToATaskCommentUnderItsLocalComment() throws Exception {
        long patientId = makeRecord("attach@sync.example");
        Records.runStartedServices();

        JsonObject comment = new JsonObject();
        // The comment names its task by the server id that the first push gave the task.
        comment.addProperty("serverTaskId", new TaskCntrl().getTaskByPatientID(app, patientId).get(0).getTaskServerId());
        comment.addProperty("commentText", "See the picture");
        // The server's id for the comment is needed to attach the picture to it.
        long commentId = pushFromAnotherInstall("attach@sync.example", "patient/addTaskComments", "taskComments", comment)
                .get("serverTaskCommentId").getAsLong();
        JsonObject picture = new JsonObject();
        picture.addProperty("serverTaskCommentId", commentId);
        picture.addProperty("imageRefId", "IMG1");
        picture.addProperty("fileName", "wound.jpg");
        long pictureId = pushFromAnotherInstall("attach@sync.example", "taskComment/attachmentsInfo/push", "taskCommentAttachmentsInfo",
                picture).get("serverTaskCommentAttachId").getAsLong();

        sync();
        // The picture is looked up by its server id. Its device comment id must equal the local
        // row id of the comment stored by the same pull, so the server link was turned into a
        // local one.
        TaskCommentImage stored = new TaskCommentImagesCntrl().getImagesByServerId(app, pictureId);
        assertEquals("wound.jpg", stored.getFileName());
        assertEquals(new TaskCommentCntrl().getCommentByServerId(app, commentId).getId(), stored.getDeviceTaskCommentId());
    }
}
