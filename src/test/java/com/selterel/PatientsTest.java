/*
 * Drives the patients area from HomeScreen tiles through the list, the add and edit forms, and the
 * detail screen's history, alerts and footer buttons. Each outcome is checked on screen and in
 * rows read back through ProviderPMS. setUp() empties the tables and emptyRecords() runs again
 * after each test. loggedIn() writes the login preferences, including the organization id and edit
 * right that the permission tests vary. tile() and open() reach screens, and ExpandableListView
 * contents are read by asking adapters for views directly, so no layout is needed.
 */
package com.selterel;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.controller.AlertCommentCntrl;
import com.melvania.controller.DetailCntrl;
import com.melvania.controller.DiagnosisCntrl;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.entities.Comment;
import com.melvania.entities.Detail;
import com.melvania.entities.Diagnosis;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.fragments.AlertDetailFragment;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSettingPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.selterel.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The patients area: the list, search, add, edit, details and history, alerts, discharge,
 * re-admit, delete and the edit right, each started from the home tile and checked on screen and
 * in the rows written through ProviderPMS.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest {

    /**
     * Fixed timestamps, discharge after admission, used to check that edits, discharge and
     * re-admission leave stored times as expected.
     */
    private static final long ADMITTED = 1500000000000L;
    private static final long DISCHARGED = 1500100000000L;
    /**
     * GregorianCalendar months count from zero, so 4 is the fifth month; the add-form test expects
     * this value stored in the age column.
     */
    private static final long BORN = new GregorianCalendar(1980, 4, 17).getTimeInMillis();
    /**
     * The author label the screens build from title, names and position set in loggedIn();
     * admissions, discharges and comments store it.
     */
    private static final String USER_NAME = "Dr Ann Lee (Registrar)";

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        new AppSettingPreferences(app).setCaddyDesclaimer(true);
        // Emptying also at the start covers rows left by another test class sharing the database.
        emptyRecords();
    }

    /** The provider's database outlives a test in this JVM: each test starts and leaves it empty. */
    @After
    public void emptyRecords() {
        Helper.truncateAllTAble(app);
        Helper.deleteDummy(app);
    }

    /** The preferences a successful login answer leaves (RegistrationScreeen), and the PIN chosen after it. */
    private void loggedIn(int organizationId, int editRight) {
        AppSharedUserPreferences user = new AppSharedUserPreferences(app);
        user.setEmailName("ann@example.org");
        user.setFirstName("Ann");
        user.setLastName("Lee");
        user.setTitle("Dr");
        user.setPosition("Registrar");
        user.setPasswrd("secret");
        user.setUserId(42L);
        // Tests pass organization 0 with edit right 1 for the usual case, and 5 for the
        // managed-user cases.
        user.setOrganizationId(organizationId);
        user.setAddPatientRights(1);
        user.setEditPatientRights(editRight);
        user.setAddPatientOperationsRights(1);
        user.setEditPatientOperationsRights(editRight);
        AppCredentialPreferences credentials = new AppCredentialPreferences(app);
        credentials.setEmailId("ann@example.org");
        credentials.setPasswrd("secret");
        credentials.setUserId(42L);
        credentials.setEmailVerified(true);
        // Matches the four digit buttons tile() presses.
        credentials.setPin("1234");
    }

    /** A patient as the add form writes it, with its admission row. */
    private long patient(String first, String last, int gender, String ward, long discharged) {
        Patient p = new Patient(first, last, "Asthma", "12", ADMITTED, discharged, gender, "Irish", BORN,
                discharged == 0 ? 1 : 0, 1, 42L, 0, 0, 0, ward, "");
        long id = Long.parseLong(new PatientCntrl().insert(app, p).getLastPathSegment());
        PatientAdmissionDisch admission = new PatientAdmissionDisch(0, id, 0, ADMITTED, 42L, USER_NAME, 1);
        // The admission row gets the same discharge time, so a discharged patient has no open
        // admission.
        admission.setDischargeTime(discharged);
        new PatientAdmissionDischCntrl().insert(app, admission);
        return id;
    }

    /** Taps a home tile; a logged-in user passes the PIN screen. Returns the screen reached. */
    private Activity tile(int id) throws Exception {
        // Starts a fresh HomeScreen each call, so a list read after changes comes from a new
        // activity.
        Activity home = LaunchExample.start(new Intent(app, HomeScreen.class));
        home.findViewById(id).performClick();
        Activity screen = LaunchExample.start(shadowOf(home).getNextStartedActivity());
        // When the tile led to PinActivity, the digits 1 to 4 are tapped and the activity the PIN
        // screen starts is returned instead.
        if (screen instanceof PinActivity) {
            for (int digit : new int[] {R.id.pms_a_pinactivity_btn_1, R.id.pms_a_pinactivity_btn_2,
                    R.id.pms_a_pinactivity_btn_3, R.id.pms_a_pinactivity_btn_4}) {
                screen.findViewById(digit).performClick();
            }
            screen = LaunchExample.start(shadowOf(screen).getNextStartedActivity());
        }
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<ContentValues> rows(Uri uri, String where, String... args) {
        // Copies every matching row into ContentValues and closes the cursor; where and args go
        // straight to the provider query.
        Cursor cursor = app.getContentResolver().query(uri, null, where, args, null);
        List<ContentValues> out = new ArrayList<ContentValues>();
        while (cursor.moveToNext()) {
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            out.add(row);
        }
        cursor.close();
        return out;
    }

    private ContentValues patientRow(long id) {
        // get(0) fails with an index error when no row has the id.
        return rows(ProviderPMS.CONTENT_URI_PATIENT, "_id = ?", String.valueOf(id)).get(0);
    }

    private static View child(ExpandableListView list, int group, int child) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Asks the adapter for a fresh child view rather than a laid-out one; isLastChild is true
        // for each group's final row, which in the history list is the Add row.
        return adapter.getChildView(group, child, child == adapter.getChildrenCount(group) - 1, null, list);
    }

    private static void clickChild(ExpandableListView list, int group, int child) {
        // Converts group and child to the flat position and item id the list's click listener
        // expects, then idles.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(child(list, group, child), flat, list.getAdapter().getItemId(flat));
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** What a patient list shows: each group's title, then its rows' names. */
    private static List<String> shown(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> out = new ArrayList<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Group title, then each child's patient name, built from the adapter so no group
            // needs expanding.
            out.add(text(adapter.getGroupView(g, true, null, list), R.id.tv_patient_category));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                out.add(text(child(list, g, c), R.id.tv_patientName));
            }
        }
        return out;
    }

    private static ExpandableListView admitted(Activity list) {
        return (ExpandableListView) list.findViewById(R.id.Lv_patient_org);
    }

    private static ExpandableListView discharged(Activity list) {
        // Discharged patients sit in a separate list behind this toggle.
        list.findViewById(R.id.discharge_patients).performClick();
        idle();
        return (ExpandableListView) list.findViewById(R.id.Lv_patient);
    }

    private static Activity open(Activity from) throws Exception {
        return LaunchExample.start(shadowOf(from).getNextStartedActivity());
    }

    private static ExpandableListView history(Activity detail) {
        return (ExpandableListView) detail.findViewById(R.id.pms_frag_tf_exp_taskList);
    }

    private static View footer(ExpandableListView history, int button) {
        ListAdapter adapter = history.getAdapter();
        // The footer buttons are in the history list's last adapter row, rebuilt on each call so
        // visibility reflects current state.
        return adapter.getView(adapter.getCount() - 1, null, history).findViewById(button);
    }

    /** Types into the latest dialog's text box (when given) and presses its button. */
    private static Dialog dialog(int field, String input, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null input skips the text box, so confirmation dialogs pass field 0 and only press the
        // button.
        if (input != null) {
            ((EditText) dialog.findViewById(field)).setText(input);
        }
        dialog.findViewById(button).performClick();
        idle();
        return dialog;
    }

    @Test
    public void listGroupsAdmittedPatientsByWardAndSearchOpensOne() throws Exception {
        loggedIn(0, 1);
        patient("Ada", "Byron", 1, "4B", 0);
        patient("Cy", "Dee", 0, "", 0);
        long eve = patient("Eve", "Fox", 1, null, 0);
        patient("Gus", "Hay", 0, "4B", DISCHARGED);
        Activity list = tile(R.id.patient_ll);
        // Groups are titled by ward with a leading space, an empty or null ward going under Other;
        // names get Ms. for gender 1 and Mr. for 0.
        assertEquals(Arrays.asList(" ward 4B", "Ms. Ada Byron", " ward Other", "Mr. Cy Dee", "Ms. Eve Fox"),
                shown(admitted(list)));

        // The discharged patient shows only in the discharged list.
        assertEquals(Arrays.asList("Discharged Patients", "Mr. Gus Hay"), shown(discharged(list)));

        list.findViewById(R.id.ll_conatiner_Search).performClick();
        final AutoCompleteTextView search = (AutoCompleteTextView) list.findViewById(R.id.edt_searchView);
        // A lower-case first name and last-name initial must match one patient; filtering runs
        // asynchronously, so the test waits until the adapter holds exactly one entry.
        search.setText("eve f");
        Records.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.getAdapter().getCount() == 1;
            }
        });
        // Calls the listener directly for position 0, as a tap on the only suggestion.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Activity detail = open(list);
        assertEquals(eve, detail.getIntent().getLongExtra("patient_id", 0));
        assertEquals("Ms. Eve Fox", text(detail, R.id.pms_frag_pdh_PatientName));
    }

    @Test
    public void addedPatientIsSavedAndListed() throws Exception {
        loggedIn(0, 1);
        Activity form = tile(R.id.add_patient_ll);
        assertTrue(form instanceof PatientNewActivity);
        ((EditText) form.findViewById(R.id.edt_firstName)).setText("ada ");
        ((EditText) form.findViewById(R.id.edt_lastName)).setText("Byron");
        form.findViewById(R.id.rd_F).performClick();
        // The date field opens a DatePickerDialog; the positive button writes the chosen date as
        // dd/MM/yyyy.
        form.findViewById(R.id.edt_Age).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1980, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("17/05/1980", text(form, R.id.edt_Age));
        ((EditText) form.findViewById(R.id.edt_nationality)).setText("Irish");
        ((EditText) form.findViewById(R.id.edt_ward)).setText("4B");
        ((EditText) form.findViewById(R.id.edt_room_entry)).setText("12");
        ((EditText) form.findViewById(R.id.edt_primaryDiagnosis)).setText("Asthma");
        // The first secondary diagnosis box is the first child of the first row in the diagnosis
        // list.
        android.view.ViewGroup secondary = (android.view.ViewGroup) form.findViewById(R.id.ll_diagnosis_list);
        ((EditText) ((android.view.ViewGroup) secondary.getChildAt(0)).getChildAt(0)).setText("Eczema");
        form.findViewById(R.id.ll_container_done).performClick();
        assertTrue(form.isFinishing());

        List<ContentValues> patients = rows(ProviderPMS.CONTENT_URI_PATIENT, null);
        assertEquals(1, patients.size());
        ContentValues row = patients.get(0);
        // The first name was typed with a trailing space and must be stored trimmed; the F radio
        // button stores gender 1.
        assertEquals("ada", row.getAsString("first_name"));
        assertEquals("Byron", row.getAsString("last_name"));
        assertEquals(1, (int) row.getAsInteger("gender"));
        assertEquals(BORN, (long) row.getAsLong("age"));
        assertEquals("Irish", row.getAsString("nationality"));
        assertEquals("4B", row.getAsString("ward"));
        assertEquals("12", row.getAsString("room_id"));
        assertEquals("Asthma", row.getAsString("primary_diagnosis"));
        assertEquals(1, (int) row.getAsInteger("status"));
        assertEquals(42, (long) row.getAsLong("userId"));
        String id = row.getAsString("_id");
        List<ContentValues> diagnoses = rows(ProviderPMS.CONTENT_URI_DIAGNOSIS, "patient_id = ?", id);
        assertEquals(1, diagnoses.size());
        assertEquals("Eczema", diagnoses.get(0).getAsString("secodery_diagnosis"));
        List<ContentValues> admissions = rows(ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, "patient_id_local = ?", id);
        assertEquals(1, admissions.size());
        assertEquals(42, (long) admissions.get(0).getAsLong("admited_by_uid"));
        assertEquals(USER_NAME, admissions.get(0).getAsString("admited_by_uname"));
        assertEquals(0, (long) admissions.get(0).getAsLong("discharge_time"));

        // A fresh list from the tile must show the new patient under its ward.
        assertEquals(Arrays.asList(" ward 4B", "Ms. Ada Byron"), shown(admitted(tile(R.id.patient_ll))));
    }

    @Test
    public void addWithoutLastNameKeepsTheFormAndItsInput() throws Exception {
        loggedIn(0, 1);
        Activity form = tile(R.id.add_patient_ll);
        ((EditText) form.findViewById(R.id.edt_firstName)).setText("Ada");
        form.findViewById(R.id.ll_container_done).performClick();
        idle();
        // Without a last name the form shows a toast and a field error, stays open with its input
        // and writes no row.
        assertEquals("please add all values", ShadowToast.getTextOfLatestToast());
        assertEquals("add last Name", ((EditText) form.findViewById(R.id.edt_lastName)).getError().toString());
        assertFalse(form.isFinishing());
        assertEquals("Ada", text(form, R.id.edt_firstName));
        assertTrue(rows(ProviderPMS.CONTENT_URI_PATIENT, null).isEmpty());
    }

    @Test
    public void editShowsOnTheDetailScreenAndKeepsTheTimes() throws Exception {
        loggedIn(0, 1);
        long gus = patient("Gus", "Hay", 0, "4B", DISCHARGED);
        Activity list = tile(R.id.patient_ll);
        clickChild(discharged(list), 0, 0);
        // A controller, unlike start(), lets the test pause, stop and later restart this same
        // detail screen around the edit.
        ActivityController<PatientDetailActivityNew> detail = Robolectric.buildActivity(PatientDetailActivityNew.class,
                shadowOf(list).getNextStartedActivity()).setup();
        idle();
        detail.get().findViewById(R.id.pms_a_tools_titlebar_ll_search).performClick();
        detail.pause().stop();
        Activity edit = open(detail.get());
        assertEquals("Gus", text(edit, R.id.edt_firstName));
        ((EditText) edit.findViewById(R.id.edt_lastName)).setText("Hayes");
        ((EditText) edit.findViewById(R.id.edt_ward_no)).setText("5C");
        edit.findViewById(R.id.ll_container_done).performClick();
        assertTrue(edit.isFinishing());
        // Restarting the same instance must show the edited name and ward; the edit must keep both
        // timestamps and the owner.
        detail.restart().start().resume();
        idle();

        assertEquals("Mr. Gus Hayes", text(detail.get(), R.id.pms_frag_pdh_PatientName));
        assertEquals("Ward: 5C", text(detail.get(), R.id.pms_frag_pdh_Ward_no));
        ContentValues row = patientRow(gus);
        assertEquals("Hayes", row.getAsString("last_name"));
        assertEquals(ADMITTED, (long) row.getAsLong("admited_timestamp"));
        assertEquals(DISCHARGED, (long) row.getAsLong("discharged_timestamp"));
        assertEquals(42, (long) row.getAsLong("userId"));
    }

    @Test
    public void historyEntriesAreAddedEditedAndDeleted() throws Exception {
        loggedIn(0, 1);
        long ada = patient("Ada", "Byron", 1, "4B", 0);
        Activity list = tile(R.id.patient_ll);
        clickChild(admitted(list), 0, 0);
        Activity detail = open(list);
        ExpandableListView history = history(detail);
        // One entry per group 0 to 3; group 1 is stored in the diagnosis table, the others as
        // history rows.
        String[] entries = {"Penicillin allergy", "Eczema", "Father diabetic", "Appendectomy"};
        for (int group = 0; group < 4; group++) {
            View add = child(history, group, history.getExpandableListAdapter().getChildrenCount(group) - 1);
            add.findViewById(R.id.btn_addnew_generic).performClick();
            Dialog empty = dialog(R.id.d_ndf_edt_addNotes, "  ", R.id.d_ndf_btn_addNotes);
            // A space-only entry keeps the dialog open and adds no child: group 1 stays at two
            // children, the others at one.
            assertTrue(empty.isShowing());
            assertEquals(group == 1 ? 2 : 1, history.getExpandableListAdapter().getChildrenCount(group));
            assertFalse(dialog(R.id.d_ndf_edt_addNotes, entries[group], R.id.d_ndf_btn_addNotes).isShowing());
        }
        // The alert entry's label carries a suffix after a dash, so only its prefix is checked.
        assertTrue(text(child(history, 0, 0), R.id.tv_tasklist_taskName).startsWith("Penicillin allergy-"));
        assertEquals("Eczema", text(child(history, 1, 1), R.id.tv_tasklist_taskName));
        assertEquals("Father diabetic", text(child(history, 2, 0), R.id.tv_tasklist_taskName));
        assertEquals("Appendectomy", text(child(history, 3, 0), R.id.tv_tasklist_taskName));
        String id = String.valueOf(ada);
        assertEquals("Eczema", rows(ProviderPMS.CONTENT_URI_DIAGNOSIS, "patient_id = ?", id).get(0).getAsString("secodery_diagnosis"));
        // Three history rows: the alert and the entries of groups 2 and 3.
        assertEquals(3, rows(ProviderPMS.CONTENT_URI_HISTORY, "patient_id = ?", id).size());

        // Clicking an entry opens a popup menu: item 0 edits, item 1 deletes; results are read
        // from the screen and from the history table by category id.
        child(history, 2, 0).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        idle();
        dialog(R.id.d_ndf_edt_addNotes, "Mother diabetic", R.id.d_ndf_btn_addNotes);
        assertEquals("Mother diabetic", text(child(history, 2, 0), R.id.tv_tasklist_taskName));
        assertEquals("Mother diabetic", rows(ProviderPMS.CONTENT_URI_HISTORY, "category_id = 2", (String[]) null).get(0).getAsString("text"));

        child(history, 3, 0).performClick();
        menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 0);
        idle();
        assertEquals(1, history.getExpandableListAdapter().getChildrenCount(3));
        assertTrue(rows(ProviderPMS.CONTENT_URI_HISTORY, "category_id = 3", (String[]) null).isEmpty());

        // the Alerts group's own "Add" row opens no alert
        clickChild(history, 0, 1);
        // Group 0's second child is its Add row, which must not put an AlertDetailFragment in the
        // middle frame.
        assertFalse(((PatientDetailActivityNew) detail).getSupportFragmentManager()
                .findFragmentById(R.id.pms_a_pdn_fram_patientMiddle) instanceof AlertDetailFragment);
    }

    private Activity alertScreen() throws Exception {
        Activity list = tile(R.id.patient_ll);
        clickChild(admitted(list), 0, 0);
        Activity detail = open(list);
        // Opens the first alert of the first admitted patient and returns the detail screen
        // showing it.
        clickChild(history(detail), 0, 0);
        return detail;
    }

    private long alert(long patientId, String text) {
        Detail alert = new Detail(0, text, 0, patientId, ADMITTED, 1, 0, 0, 0);
        // Given the admission time; the id comes from the returned URI.
        return Long.parseLong(new DetailCntrl().insert(app, alert).getLastPathSegment());
    }

    @Test
    public void alertIsResolvedAndDeletedWithAReason() throws Exception {
        loggedIn(0, 1);
        long ada = patient("Ada", "Byron", 1, "4B", 0);
        long allergy = alert(ada, "Allergy: penicillin");
        long falls = alert(ada, "Falls risk");
        Activity detail = alertScreen();
        // Alerts list in insertion order; resolving asks for confirmation and sets status 1 on the
        // alert's history row.
        assertEquals("Alert - Allergy: penicillin", text(detail, R.id.ad_tv_alertname));
        detail.findViewById(R.id.alert_resolved).performClick();
        dialog(0, null, R.id.d_tc_btn_conform);
        assertEquals(1, (int) rows(ProviderPMS.CONTENT_URI_HISTORY, "_id = ?", String.valueOf(allergy)).get(0).getAsInteger("status"));

        ExpandableListView history = history(detail);
        // The remaining alert now leads group 0; splitting at the dash drops the label's suffix.
        assertEquals("Falls risk", text(child(history, 0, 0), R.id.tv_tasklist_taskName).split("-")[0]);
        clickChild(history, 0, 0);
        assertEquals("Alert - Falls risk", text(detail, R.id.ad_tv_alertname));
        detail.findViewById(R.id.alert_delete).performClick();
        // Deleting needs a typed reason; the row stays with del_flag 1 and that reason.
        dialog(R.id.d_tc_et_reason, "Entered in error", R.id.d_tc_btn_conform);
        ContentValues row = rows(ProviderPMS.CONTENT_URI_HISTORY, "_id = ?", String.valueOf(falls)).get(0);
        assertEquals(1, (int) row.getAsInteger("del_flag"));
        assertEquals("Entered in error", row.getAsString("reason_of_del"));
        assertEquals(2, history(detail).getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void alertCommentsAreAddedAndPulledOnesShowWithoutTouchingTaskComments() throws Exception {
        loggedIn(0, 1);
        long ada = patient("Ada", "Byron", 1, "4B", 0);
        long allergy = alert(ada, "Penicillin allergy");
        // A task comment with read and sync flags 0 checks that alert-comment handling leaves the
        // task comment table alone.
        ContentValues taskComment = new ContentValues();
        taskComment.put("comment_text", "Bloods taken");
        taskComment.put("read_status", 0);
        taskComment.put("sync_flag", 0);
        app.getContentResolver().insert(ProviderPMS.CONTENT_URI_COMMENT_TASK, taskComment);
        Activity detail = alertScreen();

        detail.findViewById(R.id.btn_add_comment).performClick();
        // An empty comment keeps the dialog open with an error, so the next call finds it still
        // latest and submits text.
        Dialog dialog = dialog(R.id.d_ndf_edt_addNotes, "", R.id.d_ndf_btn_addNotes);
        assertEquals("plz enter comment", ((EditText) dialog.findViewById(R.id.d_ndf_edt_addNotes)).getError().toString());
        dialog(R.id.d_ndf_edt_addNotes, "Checked with pharmacy", R.id.d_ndf_btn_addNotes);
        // The stored comment is keyed by the alert's local id and carries the user id and author
        // label.
        List<ContentValues> comments = rows(ProviderPMS.CONTENT_URI_COMMENT_ALERT, "commented_on_id_local = ?", String.valueOf(allergy));
        assertEquals(1, comments.size());
        assertEquals(42, (long) comments.get(0).getAsLong("commented_by_id"));
        assertEquals(USER_NAME, comments.get(0).getAsString("commented_by_name"));

        // a comment the pull writes, then announces
        Comment pulled = new Comment();
        pulled.setCommentText("Seen by allergy team");
        pulled.setCommentedOnIdLocal(allergy);
        pulled.setServerCommentId(900);
        new AlertCommentCntrl().insert(app, pulled);
        // The broadcast makes the open screen reload; the pulled comment then follows the local
        // one.
        app.sendBroadcast(new Intent("com.tacktile.testing.inappbill.ALERTCOMMENTSUPDATE"));
        idle();
        ListView shown = (ListView) detail.findViewById(R.id.comments_lv);
        assertEquals(2, shown.getAdapter().getCount());
        assertEquals("Seen by allergy team", text(shown.getAdapter().getView(1, null, shown), R.id.commented_text));
        assertEquals("Checked with pharmacy", text(shown.getAdapter().getView(0, null, shown), R.id.commented_text));

        ContentValues untouched = rows(ProviderPMS.CONTENT_URI_COMMENT_TASK, null).get(0);
        assertEquals(0, (int) untouched.getAsInteger("read_status"));
        assertEquals(0, (int) untouched.getAsInteger("sync_flag"));
    }

    @Test
    public void dischargeFromTheDetailScreenAndReAdmit() throws Exception {
        loggedIn(0, 1);
        long ada = patient("Ada", "Byron", 1, "4B", 0);
        Activity list = tile(R.id.patient_ll);
        clickChild(admitted(list), 0, 0);
        Activity detail = open(list);
        // Taken before the click to bound the discharge stamp from below.
        long before = System.currentTimeMillis();
        footer(history(detail), R.id.btn_discharge_patient).performClick();
        // Discharge sets status 0 and the discharge time, keeps admission time and owner, closes
        // the admission row with the same time and user, and shows re-admit.
        ContentValues row = patientRow(ada);
        assertEquals(0, (int) row.getAsInteger("status"));
        long discharged = row.getAsLong("discharged_timestamp");
        assertTrue(discharged >= before);
        assertEquals(ADMITTED, (long) row.getAsLong("admited_timestamp"));
        assertEquals(42, (long) row.getAsLong("userId"));
        List<ContentValues> admissions = rows(ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, "patient_id_local = ?", String.valueOf(ada));
        assertEquals(discharged, (long) admissions.get(0).getAsLong("discharge_time"));
        assertEquals(42, (long) admissions.get(0).getAsLong("discharged_by_uid"));
        assertEquals(USER_NAME, admissions.get(0).getAsString("dischared_by_uname"));
        assertEquals(View.VISIBLE, footer(history(detail), R.id.btn_re_admit_patient).getVisibility());

        list = tile(R.id.patient_ll);
        // With the only patient discharged, no group remains, not even a ward title.
        assertTrue(shown(admitted(list)).isEmpty());
        ExpandableListView dischargedList = discharged(list);
        assertEquals(Arrays.asList("Discharged Patients", "Ms. Ada Byron"), shown(dischargedList));
        clickChild(dischargedList, 0, 0);
        detail = open(list);
        // Re-admission sets status 1 and an admission time no earlier than the discharge, keeps
        // the old discharge stamp, and adds exactly one open admission row with that time.
        footer(history(detail), R.id.btn_re_admit_patient).performClick();
        row = patientRow(ada);
        assertEquals(1, (int) row.getAsInteger("status"));
        assertTrue(row.getAsLong("admited_timestamp") >= discharged);
        assertEquals(discharged, (long) row.getAsLong("discharged_timestamp"));
        admissions = rows(ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, "patient_id_local = ? AND discharge_time = 0", String.valueOf(ada));
        assertEquals(1, admissions.size());
        assertEquals(row.getAsLong("admited_timestamp"), admissions.get(0).getAsLong("admission_time"));
        assertEquals(42, (long) admissions.get(0).getAsLong("admited_by_uid"));
        assertEquals(USER_NAME, admissions.get(0).getAsString("admited_by_uname"));
        assertEquals(Arrays.asList(" ward 4B", "Ms. Ada Byron"), shown(admitted(tile(R.id.patient_ll))));
    }

    @Test
    public void dischargeFromTheListRowsButton() throws Exception {
        loggedIn(0, 1);
        patient("Ada", "Byron", 1, "4B", 0);
        long cy = patient("Cy", "Dee", 0, "4B", 0);
        Activity list = tile(R.id.patient_ll);
        ExpandableListView admitted = admitted(list);
        // Flat position and id for group 0, child 1 are computed as in clickChild() and given to
        // the long-click listener before the row's discharge button is clicked.
        int flat = admitted.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        admitted.getOnItemLongClickListener().onItemLongClick(admitted, child(admitted, 0, 1), flat,
                admitted.getAdapter().getItemId(flat));
        long before = System.currentTimeMillis();
        child(admitted, 0, 1).findViewById(R.id.btn_patientDischarged).performClick();
        ContentValues row = patientRow(cy);
        assertEquals(0, (int) row.getAsInteger("status"));
        assertTrue(row.getAsLong("discharged_timestamp") >= before);
        assertEquals(ADMITTED, (long) row.getAsLong("admited_timestamp"));
        assertEquals(42, (long) row.getAsLong("userId"));
        ContentValues admission = rows(ProviderPMS.CONTENT_URI_PATIENT_ADMIT_DISCH, "patient_id_local = ?", String.valueOf(cy)).get(0);
        assertEquals(row.getAsLong("discharged_timestamp"), admission.getAsLong("discharge_time"));
        assertEquals(42, (long) admission.getAsLong("discharged_by_uid"));
        assertEquals(USER_NAME, admission.getAsString("dischared_by_uname"));
        // The same list instance drops the discharged patient without reopening.
        assertEquals(Arrays.asList(" ward 4B", "Ms. Ada Byron"), shown(admitted(list)));
    }

    @Test
    public void deletedPatientLeavesTheListsWithItsRows() throws Exception {
        loggedIn(0, 1);
        long gus = patient("Gus", "Hay", 0, "4B", DISCHARGED);
        // One diagnosis, alert and task row each, which must be deleted along with the patient.
        new DiagnosisCntrl().insert(app, new Diagnosis(1, 42L, 0, 0, gus, "Gout", 0, 0));
        alert(gus, "Falls risk");
        ContentValues task = new ContentValues();
        task.put("patient_id", gus);
        task.put("name", "Chest x-ray");
        app.getContentResolver().insert(ProviderPMS.CONTENT_URI_TASK, task);
        Activity list = tile(R.id.patient_ll);
        clickChild(discharged(list), 0, 0);
        Activity detail = open(list);
        footer(history(detail), R.id.btn_delete_patient).performClick();
        assertTrue(detail.isFinishing());
        String id = String.valueOf(gus);
        assertTrue(rows(ProviderPMS.CONTENT_URI_PATIENT, null).isEmpty());
        assertTrue(rows(ProviderPMS.CONTENT_URI_DIAGNOSIS, "patient_id = ?", id).isEmpty());
        assertTrue(rows(ProviderPMS.CONTENT_URI_HISTORY, "patient_id = ?", id).isEmpty());
        assertTrue(rows(ProviderPMS.CONTENT_URI_TASK, "patient_id = ?", id).isEmpty());
        // A new list then shows only the discharged group's title.
        assertEquals(Arrays.asList("Discharged Patients"), shown(discharged(tile(R.id.patient_ll))));
    }

    @Test
    public void managedUserWithoutTheEditRightSeesNoEditIcon() throws Exception {
        loggedIn(5, 0);
        long ada = patient("Ada", "Byron", 1, "4B", 0);
        Activity list = tile(R.id.patient_ll);
        clickChild(admitted(list), 0, 0);
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        Activity detail = LaunchExample.start(toDetail);
        assertEquals(View.GONE, detail.findViewById(R.id.pms_a_tools_titlebar_ll_search).getVisibility());

        // the tab form's detail screen, opened with the same extras
        Activity tab = LaunchExample.start(new Intent(app, PatientDetailActivityTabView.class).putExtras(toDetail));
        assertEquals(View.GONE, tab.findViewById(R.id.pms_a_tools_titlebar_ll_search).getVisibility());
        assertEquals(ada, toDetail.getLongExtra("patient_id", 0));
    }

    @Test
    public void managedUserWithoutTheDeleteRightGetsNoDeleteButtonOnDischarge() throws Exception {
        loggedIn(5, 1);
        // loggedIn() never sets the delete right, so it is withdrawn here separately.
        new AppSharedUserPreferences(app).setDeletePatientRights(0);
        patient("Ada", "Byron", 1, "4B", 0);
        long cy = patient("Cy", "Dee", 0, "4B", 0);
        Activity list = tile(R.id.patient_ll);
        clickChild(admitted(list), 0, 0);
        Activity detail = open(list);
        footer(history(detail), R.id.btn_discharge_patient).performClick();
        // After discharge re-admit shows but delete stays hidden; the tab variant's own footer
        // must match for the second patient.
        assertEquals(View.VISIBLE, footer(history(detail), R.id.btn_re_admit_patient).getVisibility());
        assertEquals(View.GONE, footer(history(detail), R.id.btn_delete_patient).getVisibility());

        // the tab form's footer
        Activity tab = LaunchExample.start(new Intent(app, PatientDetailActivityTabView.class).putExtra("patient_id", cy));
        View footer = tab.findViewById(R.id.patient_detail_footer_tab);
        footer.findViewById(R.id.btn_discharge_patient).performClick();
        assertEquals(View.VISIBLE, footer.findViewById(R.id.btn_re_admit_patient).getVisibility());
        assertEquals(View.GONE, footer.findViewById(R.id.btn_delete_patient).getVisibility());
    }

    @Test
    public void diagnosisEditedAfterTheScreenTurnsIsMarkedToPush() throws Exception {
        loggedIn(0, 1);
        long ada = patient("Ada", "Byron", 1, "4B", 0);
        new DiagnosisCntrl().insert(app, new Diagnosis(0, 42L, 0L, 0L, ada, "Gout", 0L, 7001L));
        Activity list = tile(R.id.patient_ll);
        clickChild(admitted(list), 0, 0);
        Activity detail = open(list);
        detail.findViewById(R.id.pms_a_tools_titlebar_ll_search).performClick();
        ActivityController<PatientEditActivity> edit = Robolectric.buildActivity(PatientEditActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        // recreate() destroys and rebuilds the activity, as on rotation, so views read afterwards
        // belong to the new instance.
        edit.recreate();
        ViewGroup diagnoses = (ViewGroup) edit.get().findViewById(R.id.ll_diagnosis_list);
        ((EditText) ((ViewGroup) diagnoses.getChildAt(0)).getChildAt(0)).setText("Gouty arthritis");
        edit.get().findViewById(R.id.ll_container_done).performClick();
        Diagnosis saved = new DiagnosisCntrl().getDiagnosisByPatientID(app, ada).get(0);
        assertEquals("Gouty arthritis", saved.getDiagnosis());
        // The saved row must carry the new text and sync value 2.
        assertEquals(2, saved.getSync());
    }
}
