package com.selterel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvania.controller.PatientCntrl;
import com.melvania.controller.TaskAssignmentCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.controller.TaskCommentCntrl;
import com.melvania.controller.TaskGeneralCntrl;
import com.melvania.entities.Comment;
import com.melvania.entities.Patient;
import com.melvania.entities.Task;
import com.melvania.entities.TaskAssignmentPojo;
import com.melvania.entities.TaskGeneral;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.selterel.server.StandInServer;

import org.junit.After;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tasks of a patient and of all patients: adding from templates, editing the templates,
 * completing, deleting, the detail with its comments, assigning and accepting, completed tasks, the
 * overview and the quick task message. A tall screen lays every row out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class TasksTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class; only the tests that sign up or sync reach it.
        StandInServer.start();
    }

    private Context context;
    /**
     * Local row id of the patient inserted before each test. The tests that sign up again replace
     * it with a patient made afterwards.
     */
    private long patientId;

    @Before
    public void admitPatient() {
        Records.freshDatabase();
        context = RuntimeEnvironment.getApplication();
        // Status 1 is the patient the overview's tasks are expected to include.
        patientId = patient("Ann", "Lee", 1);
    }

    @After
    public void leaveAFreshDatabase() {
        Records.freshDatabase();
    }

    @Test
    public void addTasksFromTemplatesShowsThemHighPriorityFirst() throws Exception {
        Activity detail = openPatientTasks();
        click(detail, "Add new task");
        // The detail screen only records the add-task intent; LaunchExample.start builds the
        // screen from it.
        Activity add = LaunchExample.start(shadowOf(detail).getNextStartedActivity());
        row(add, "Full Blood Count").findViewById(R.id.chk_addmanualtask).performClick();
        row(add, "Chest x-ray").findViewById(R.id.chk_addmanualtask).performClick();
        // Chest x-ray is tapped a second time. The expected order shows this moves the template
        // among the high-priority tasks rather than unchecking it.
        row(add, "Chest x-ray").findViewById(R.id.chk_addmanualtask).performClick();
        add.findViewById(R.id.pms_v_addtaskmanual_parent_btn_title).performClick();
        Dialog manual = ShadowDialog.getLatestDialog();
        // Two spaces count as no text: the field gets an error and the dialog stays open.
        type(manual, "  ");
        assertEquals("please add task", ((EditText) manual.findViewById(R.id.d_ndf_edt_addNotes)).getError());
        type(manual, "Call the family");
        // A real text adds the manual task and closes the dialog.
        assertFalse(manual.isShowing());
        add.findViewById(R.id.ll_conatiner_footer).performClick();
        assertTrue(add.isFinishing());
        // The footer saves and finishes the add screen; idling lets the detail list refresh.
        shadowOf(Looper.getMainLooper()).idle();

        // The high-priority group comes first. Under other tasks, the manual task comes before the
        // template.
        assertInOrder(texts(detail), "High Priority Tasks", "Chest x-ray", "Other Tasks", "Call the family", "Full Blood Count");
        // Three tasks in all: the template tapped twice makes one task, not two.
        assertEquals(3, new TaskCntrl().getTaskByPatientID(context, patientId).size());
    }

    @Test
    public void categoriesAndTemplatesAreEditedAndShowInAddTask() throws Exception {
        Activity add = LaunchExample.start(addTaskIntent());
        // On this screen, the view with id ll_container_done opens the category editor.
        add.findViewById(R.id.ll_container_done).performClick();
        Activity categories = LaunchExample.start(shadowOf(add).getNextStartedActivity());
        click(categories, "Add new category");
        type(ShadowDialog.getLatestDialog(), "Cardiology");
        // Menu entry 0 edits: the dialog's text replaces the category name, so the old name is
        // gone.
        menu(categories, "Cardiology", 0);
        type(ShadowDialog.getLatestDialog(), "Cardiac");
        assertFalse(texts(categories).contains("Cardiology"));
        // Tapping a category opens its templates.
        row(categories, "Cardiac").performClick();

        Activity templates = LaunchExample.start(shadowOf(categories).getNextStartedActivity());
        click(templates, "Add new Task");
        type(ShadowDialog.getLatestDialog(), "Troponin");
        click(templates, "Add new Task");
        type(ShadowDialog.getLatestDialog(), "ECG");
        menu(templates, "ECG", 0);
        type(ShadowDialog.getLatestDialog(), "12-lead ECG");
        // Menu entry 1 deletes the template.
        menu(templates, "Troponin", 1);
        // The category shows here in lower case.
        assertTrue(texts(templates).containsAll(Arrays.asList("cardiac", "12-lead ECG")));
        assertFalse(texts(templates).contains("Troponin"));

        // A new add-task screen lists the new category after Radiology, with the renamed template
        // under it.
        assertInOrder(texts(LaunchExample.start(addTaskIntent())), "Radiology", "Cardiac", "12-lead ECG");
    }

    @Test
    public void aTemplateCheckedBeforeTheScreenIsPausedAndResumedIsStillAdded() throws Exception {
        Activity add = open(addTaskIntent());
        row(add, "Full Blood Count").findViewById(R.id.chk_addmanualtask).performClick();
        // screens.get(0) is this screen's controller, since open() is called only once here.
        // Pausing and resuming must not lose the check.
        screens.get(0).pause().resume();
        add.findViewById(R.id.ll_conatiner_footer).performClick();
        // The footer still saves the checked template.
        assertEquals(1, new TaskCntrl().getTaskByPatientID(context, patientId).size());
    }

    @Test
    public void deletingACategoryDeletesItsTemplates() throws Exception {
        Intent intent = new Intent(context, EditCategoryActivity.class);
        Activity categories = LaunchExample.start(intent);
        // Entry 1 deletes the category row.
        menu(categories, "Blood", 1);
        assertFalse(texts(categories).contains("Blood"));
        // The test takes category id 3 to be the deleted one; none of its templates may remain.
        assertEquals(0, new TaskGeneralCntrl().getTaskGeneralByCategory(context, 3).size());
    }

    @Test
    @Config(qualifiers = "w400dp-h400dp")
    public void templateRowsScrolledIntoTheAddRowShowTheirTemplate() throws Exception {
        // Twenty extra templates, "Scan 10" to "Scan 29", in category 4, together with the short
        // screen, make the list recycle rows while it scrolls.
        for (int i = 10; i < 30; i++) {
            new TaskGeneralCntrl().insert(context, new TaskGeneral("Scan " + i, 4));
        }
        Intent intent = new Intent(context, EditCategoryTaskActivity.class);
        intent.putExtra("id", 4);
        Activity templates = LaunchExample.start(intent);
        ListView list = (ListView) templates.findViewById(R.id.lv_tskgenerallist);
        // Scrolls half a row at a time for at most 40 steps, idling after each so the list lays
        // out again, until position 3 or later is first on screen.
        for (int i = 0; i < 40 && list.getFirstVisiblePosition() < 3; i++) {
            list.scrollListBy(list.getChildAt(0).getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(list.getFirstVisiblePosition() >= 3);
        // Child i sits at adapter position firstVisible + i. Each recycled row must show its own
        // template's name, with the name view shown and the add button hidden.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TaskGeneral template = (TaskGeneral) list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            assertTrue(row.findViewById(R.id.tv_categoryname).isShown());
            assertEquals(template.getNote(), ((TextView) row.findViewById(R.id.tv_categoryname)).getText().toString());
            assertFalse(row.findViewById(R.id.btn_add_category).isShown());
        }
    }

    @Test
    public void completingFromTheListTheOverviewAndTheDetailMovesTasksToCompleted() throws Exception {
        // Statuses are passed as they stand. The task with status 2 is later completed from the
        // overview.
        task(patientId, "Chest x-ray", 0);
        task(patientId, "Urine culture", 0);
        task(patientId, "Wound check", 2);

        Activity detail = openPatientTasks();
        // Ticking the row's checkbox opens a confirm dialog, and confirm() accepts it.
        row(detail, "Chest x-ray").findViewById(R.id.chk_Task).performClick();
        confirm(detail, "Chest x-ray");
        assertFalse(texts(detail).contains("Chest x-ray"));

        // The second way: the Complete button in the task's detail.
        tapTask(detail, "Urine culture");
        click(detail, "Complete");
        confirm(detail, "Urine culture");
        assertFalse(texts(detail).contains("Urine culture"));

        Activity overview = openOverview();
        row(overview, "Wound check").findViewById(R.id.chk_Task).performClick();
        confirm(overview, "Wound check");
        assertFalse(texts(overview).contains("Wound check"));

        // All three completed tasks are listed, in the order they were added and completed.
        click(detail, "Completed tasks");
        assertInOrder(texts(detail), "Chest x-ray", "Urine culture", "Wound check");
    }

    @Test
    public void deletingByTheRemoveButtonAndFromTheDetailRemovesTheTask() throws Exception {
        task(patientId, "Chest x-ray", 0);
        task(patientId, "Urine culture", 0);
        Activity detail = openPatientTasks();
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.pms_frag_tf_exp_taskList);
        View row = row(detail, "Chest x-ray");
        int position = list.getPositionForView(row);
        // Calls the long-click listener directly with the row's flat position and id, as a long
        // press would. This brings up a Remove button.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        click(detail, "Remove");
        assertFalse(texts(detail).contains("Chest x-ray"));

        tapTask(detail, "Urine culture");
        click(detail, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(texts(detail).contains("Urine culture"));
        // Both tasks are gone from the database too, not only from the screen.
        assertEquals(0, new TaskCntrl().getTaskByPatientID(context, patientId).size());
    }

    @Test
    public void theButtonRowOfTheTaskListIsNoTask() throws Exception {
        task(patientId, "Chest x-ray", 0);
        Activity detail = openPatientTasks();
        ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.pms_frag_tf_exp_taskList);
        // row() climbs from the "Add new task" text up to the list row that holds the buttons.
        View buttons = row(detail, "Add new task");
        int position = list.getPositionForView(buttons);
        list.performItemClick(buttons, position, list.getItemIdAtPosition(position));
        // Neither a tap nor a long press on that row may open a task or offer Remove, and the task
        // stays listed.
        list.getOnItemLongClickListener().onItemLongClick(list, buttons, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(detail).contains("Chest x-ray"));
        assertFalse(texts(detail).contains("Remove"));
    }

    @Test
    public void taskDetailShowsCreatorAssigneeAndTheCommentsAdded() throws Exception {
        // logIn only writes preferences. The creator line is built from the title, names and
        // position stored there.
        logIn();
        task(patientId, "Chest x-ray", 2);
        Activity detail = openPatientTasks();
        tapTask(detail, "Chest x-ray");
        // A new task shows as not yet assigned.
        assertInOrder(texts(detail), "High priority", "Chest x-ray", "Dr Ian Shaw (Registrar)", "Not yet assigned");

        click(detail, "Add comment");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty comment sets this error and keeps the dialog open.
        type(dialog, "");
        assertEquals("plz enter comment", ((EditText) dialog.findViewById(R.id.d_ndf_edt_addNotes)).getError());
        type(dialog, "Film reported clear");
        assertFalse(dialog.isShowing());
        // The comment sits under a header of the commenter's line followed by " - ". texts() does
        // not trim, so the trailing space is matched.
        assertInOrder(texts(detail), "Dr Ian Shaw (Registrar) - ", "Film reported clear");
    }

    @Test
    public void completedTasksListsThemAndOpensTheirDetail() throws Exception {
        // Only the status-1 task is listed as completed; the status-0 task is not.
        task(patientId, "Chest x-ray", 1);
        task(patientId, "Urine culture", 0);
        Activity detail = openPatientTasks();
        click(detail, "Completed tasks");
        List<String> shown = texts(detail);
        assertInOrder(shown, "Chest x-ray", "-Ann Lee");
        assertFalse(shown.contains("Urine culture"));

        ListView list = (ListView) detail.findViewById(R.id.ct_copleted_tasks);
        // Opening a completed task shows its detail with no Complete button anywhere on screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(detail).contains("Chest x-ray"));
        assertNull(find(detail.getWindow().getDecorView(), "Complete"));
    }

    @Test
    public void overviewShowsOpenTasksOfAdmittedPatientsWithTheirLatestComment() throws Exception {
        // The status-2 task is shown under the high-priority header. The status-1 task, and the
        // task of the patient with status 0, are left out.
        long taskId = task(patientId, "Chest x-ray", 2);
        task(patientId, "Urine culture", 0);
        task(patientId, "Bloods", 1);
        task(patient("Bob", "Hart", 0), "Discharge letter", 0);
        // Two comments at times 100 and 200. Only the later one is shown, after the commenter's
        // name and a colon.
        comment(taskId, "Porter booked", 100L);
        comment(taskId, "Film taken", 200L);

        Activity overview = openOverview();
        List<String> shown = texts(overview);
        assertInOrder(shown, "High Priority Tasks", "Chest x-ray", "Ann Lee", "Other Task", "Urine culture", "Ann Lee");
        assertTrue(shown.contains("Dr Kim: Film taken"));
        assertFalse(shown.contains("Dr Kim: Porter booked"));
        assertFalse(shown.contains("Bloods"));
        assertFalse(shown.contains("Discharge letter"));

        tapTask(overview, "Chest x-ray");
        // The tap records an intent carrying the local task id under "task_id". The detail started
        // from it shows the latest comment.
        Intent next = shadowOf(overview).getNextStartedActivity();
        assertEquals(taskId, next.getLongExtra("task_id", 0));
        Activity detail = LaunchExample.start(next);
        assertInOrder(texts(detail), "Chest x-ray", "Not yet assigned", "Film taken");
    }

    @Test
    public void quickTaskMessageAddsATaskWithItsMessageForAnExistingPatient() throws Exception {
        Activity screen = openQuickMessage();
        click(screen, "Send");
        // Sending with no patient name sets this error on the name field.
        assertEquals("enter patient name", ((EditText) screen.findViewById(R.id.value_patient_name)).getError());
        AutoCompleteTextView name = (AutoCompleteTextView) screen.findViewById(R.id.value_patient_name);
        // Picking the suggestion for "Lee" fills in the full name and that patient's ward.
        pick(name, "Lee");
        assertEquals("Ann Lee", name.getText().toString());
        assertEquals("Ward 3", ((EditText) screen.findViewById(R.id.value_ward)).getText().toString());
        click(screen, "Send");
        // With the patient chosen, the missing task name is now the error.
        assertEquals("Enter Task", ((EditText) screen.findViewById(R.id.value_task_name)).getError());

        ((EditText) screen.findViewById(R.id.value_task_name)).setText("Chest drain review");
        ((EditText) screen.findViewById(R.id.value_assign_to)).setText("kim@ward.test");
        ((EditText) screen.findViewById(R.id.value_message)).setText("Call when done");
        click(screen, "Send");
        // A valid send saves and finishes. The overview then shows the task, the patient and the
        // message as the user's own comment, prefixed "You: ".
        assertTrue(screen.isFinishing());
        assertInOrder(texts(openOverview()), "Chest drain review", "Ann Lee", "You: Call when done");
        // One assignment waits to be pushed, with sync flag 1 and the typed address.
        List<TaskAssignmentPojo> pending = new TaskAssignmentCntrl().getTaskAssignmentsBySync(context, 1);
        assertEquals(1, pending.size());
        assertEquals("kim@ward.test", pending.get(0).getSendToMail());
        assertEquals(1, pending.get(0).getSyncFlag());
    }

    @Test
    public void quickTaskMessageMakesANewPatientWithTheBirthDatePicked() throws Exception {
        Activity screen = openQuickMessage();
        ((EditText) screen.findViewById(R.id.value_patient_name)).setText("Joe");
        ((EditText) screen.findViewById(R.id.value_task_name)).setText("Admission bloods");
        click(screen, "Send");
        // A single-word name sets this error, because the name must have a first and a last part.
        assertEquals("enter FirstName LastName", ((EditText) screen.findViewById(R.id.value_patient_name)).getError());

        ((EditText) screen.findViewById(R.id.value_patient_name)).setText("Joe Bloggs");
        screen.findViewById(R.id.value_DOB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based: 4 shows as 05 in the field and reads back as Calendar
        // month 4.
        picker.updateDate(1980, 4, 17);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("17/05/1980", ((TextView) screen.findViewById(R.id.value_DOB)).getText().toString());
        click(screen, "Send");

        Patient joe = null;
        for (Patient patient : new PatientCntrl().getPatient(context)) {
            if ("Joe".equals(patient.getFirstName())) {
                joe = patient;
            }
        }
        assertNotNull(joe);
        assertEquals("Bloggs", joe.getLastName());
        // The new patient is saved with status 1. Its age field holds the birth date in
        // milliseconds, read back here through Calendar.
        assertEquals(1, joe.getStatus());
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(joe.getAge());
        assertEquals(1980, born.get(Calendar.YEAR));
        assertEquals(4, born.get(Calendar.MONTH));
        assertEquals(17, born.get(Calendar.DAY_OF_MONTH));
        assertEquals("Admission bloods", new TaskCntrl().getTaskByPatientID(context, joe.getID()).get(0).getNote());
    }

    @Test
    public void assignedByEmailTheAssigneeAcceptsAfterASyncAndTheAssignerSeesItAccepted() throws Exception {
        // Signs up the assignee first and logs out, then signs up the assigner. patientId then
        // points at a patient made after the second sign-up.
        Records.addGoogleAccount("ward@gmail.com");
        Records.signUp("bea@assign.test", "secret1", "Bea", "Ash");
        Records.logOut();
        Records.signUp("amy@assign.test", "secret1", "Amy", "Cole");
        patientId = patient("Ann", "Lee", 1);
        // Not pushed yet, so no server id: assigning pushes it first.
        task(patientId, "Chest x-ray", 0);
        Activity detail = openPatientTasks();
        tapTask(detail, "Chest x-ray");
        // An unknown address brings the server's message. A known one returns null because the
        // assignee line changes instead. Assigning the same address again brings the
        // already-assigned message.
        assertEquals("Email doesnot exist", assign(detail, "nobody@assign.test"));
        assertNull(assign(detail, "bea@assign.test"));
        // Both doctors are shown: the creator first, then the assignee.
        assertInOrder(texts(detail), "Chest x-ray", "Dr Amy Cole", "Dr Bea Ash");
        assertEquals("Task already assign to this user", assign(detail, "bea@assign.test"));
        // The screens are left before logout, as a user would leave them.
        leaveScreens();
        Records.logOut();

        Records.logIn("bea@assign.test", "secret1");
        // Running the started services after login pulls the task, so the overview lists it.
        Records.runStartedServices();
        detail = openTask(openOverview(), "Chest x-ray");
        // The assignee sees itself as " You ", matched with its spaces because texts() does not
        // trim.
        assertInOrder(texts(detail), "Chest x-ray", "Dr Amy Cole", " You ", "Accept");
        click(detail, "Accept");
        final Activity accepting = detail;
        // Accepting goes through the server, so the main looper is idled until "Accepted" is on
        // show.
        Records.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return texts(accepting).contains("Accepted");
            }
        });
        leaveScreens();
        Records.logOut();

        Records.logIn("amy@assign.test", "secret1");
        Records.runStartedServices();
        // After its own pull, the assigner sees the assignee and the acceptance.
        assertInOrder(texts(openTask(openOverview(), "Chest x-ray")), "Chest x-ray", "Dr Bea Ash", "Accepted");
    }

    @Test
    public void quickTaskMessageAssignmentIsPushedWithItsTask() throws Exception {
        Records.addGoogleAccount("ward@gmail.com");
        Records.signUp("dee@assign.test", "secret1", "Dee", "Fox");
        Activity screen = openQuickMessage();
        ((EditText) screen.findViewById(R.id.value_patient_name)).setText("Joe Bloggs");
        ((EditText) screen.findViewById(R.id.value_task_name)).setText("Chest drain review");
        ((EditText) screen.findViewById(R.id.value_assign_to)).setText("dee@assign.test");
        click(screen, "Send");
        // Runs the push that the send started.
        Records.runStartedServices();

        // No assignment is left waiting with flag 1. The signed-in account was the assignee, so it
        // can accept the task.
        assertEquals(0, new TaskAssignmentCntrl().getTaskAssignmentsBySync(context, 1).size());
        assertInOrder(texts(openTask(openOverview(), "Chest drain review")), "Chest drain review", "Dr Dee Fox", " You ", "Accept");
    }

    /** Assigns the task on show to the email; returns the message shown for it, null when none is. */
    private static String assign(final Activity detail, String email) throws Exception {
        click(detail, "Assign");
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.d_sharep_edt_email)).setText(email);
        final TextView assignee = (TextView) detail.findViewById(R.id.ctd_assigned_by_name);
        // The assignee text is remembered so success can be detected by its change.
        final String before = assignee.getText().toString();
        dialog.findViewById(R.id.d_sharep_btn_sendMail).performClick();
        // Waits until another alert dialog replaces the assign dialog, which is an error message,
        // or the assignee text changes, which is success.
        Records.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != dialog || !before.equals(assignee.getText().toString());
            }
        });
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // Null when the assign dialog is still the latest; otherwise the message of the dialog
        // that replaced it.
        return shown == dialog ? null : shadowOf(shown).getMessage().toString();
    }

    private Activity openTask(Activity overview, String note) throws Exception {
        tapTask(overview, note);
        // Started through open() so the screen is tracked and leaveScreens() stops it.
        return open(shadowOf(overview).getNextStartedActivity());
    }

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

    /** Starts a screen as the platform does; leaveScreens() stops it as when the user goes on to log out. */
    private Activity open(Intent intent) throws Exception {
        // Passes the list so the new screen's controller is tracked with the others.
        return Records.open(intent, screens);
    }

    private void leaveScreens() {
        Records.leave(screens);
    }

    /** The home "Add task" tile's screen. */
    private Activity openQuickMessage() throws Exception {
        Intent intent = new Intent(context, PatientListActivity.class);
        intent.putExtra("FromActivity", 6);
        // Started through LaunchExample.start, so this screen is not tracked in screens.
        return LaunchExample.start(intent);
    }

    /** Starts the patient's detail screen as the patient list does and opens footer 1, the tasks. */
    private Activity openPatientTasks() throws Exception {
        Intent intent = new Intent(context, PatientDetailActivityNew.class);
        intent.putExtra("patient_id", patientId);
        Activity detail = open(intent);
        detail.findViewById(R.id.pms_frag_pf_RLtask).performClick();
        // Idling lets the task list the footer shows be built before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    /** The home "Tasks" tile's screen. */
    private Activity openOverview() throws Exception {
        Intent intent = new Intent(context, PatientListActivity.class);
        intent.putExtra("FromActivity", 4);
        return open(intent);
    }

    private Intent addTaskIntent() {
        Intent intent = new Intent(context, AddTaskActivity.class);
        intent.putExtra("patient_id", patientId);
        return intent;
    }

    /** The preferences a successful login leaves. */
    private void logIn() {
        // Fills both preference stores with the same email, password and user id 41, and marks the
        // email verified.
        AppSharedUserPreferences user = new AppSharedUserPreferences(context);
        user.setEmailName("ian@ward.test");
        user.setPasswrd("secret1");
        user.setUserId(41L);
        user.setTitle("Dr");
        user.setFirstName("Ian");
        user.setLastName("Shaw");
        user.setPosition("Registrar");
        AppCredentialPreferences credentials = new AppCredentialPreferences(context);
        credentials.setEmailId("ian@ward.test");
        credentials.setPasswrd("secret1");
        credentials.setUserId(41L);
        credentials.setEmailVerified(true);
    }

    private long patient(String first, String last, int status) {
        // Constructor arguments are passed as they stand. "Ward 3" is the ward the quick message
        // screen fills in for this patient.
        Patient patient = new Patient(first, last, "Pneumonia", "12", System.currentTimeMillis(), 0, 1, "", 0, status, 1,
                0, 0, 0, 0, "Ward 3", "");
        // insert returns a content Uri, and its last path segment is the new row's id.
        return Long.parseLong(new PatientCntrl().insert(context, patient).getLastPathSegment());
    }

    private long task(long patient, String note, int status) {
        Task task = new Task(patient, note, System.currentTimeMillis(), 0, status, 3, 0, 1, 0, 0, 0, 0);
        // Same as for patients: the id is read from the returned Uri.
        return Long.parseLong(new TaskCntrl().insert(context, task).getLastPathSegment());
    }

    private void comment(long taskId, String text, long time) {
        Comment comment = new Comment();
        comment.setCommentText(text);
        // The comment is linked to the task by its local id.
        comment.setCommentedById(7L);
        comment.setCommentedByName("Dr Kim");
        comment.setCommentedOnIdLocal(taskId);
        comment.setCreatedDateTime(time);
        new TaskCommentCntrl().insert(context, comment);
    }

    /** Checks the confirm dialog names the task, then confirms. */
    private static void confirm(Activity activity, String note) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.d_tc_tv_task_detail)).getText().toString();
        // Uses startsWith because the text ends with a completion time that varies.
        assertTrue(text, text.startsWith("\"" + note + "\" completed for Ann Lee at "));
        dialog.findViewById(R.id.d_tc_btn_conform).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a task's row in the expandable list that shows it. */
    private static void tapTask(Activity activity, String note) {
        View row = row(activity, note);
        // row() stops at a direct child of an AdapterView, so the parent here is the expandable
        // list itself.
        ExpandableListView list = (ExpandableListView) row.getParent();
        int position = list.getPositionForView(row);
        // getPositionForView gives the flat position, which performItemClick and
        // getItemIdAtPosition both expect.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a row's edit menu and picks an entry: 0 edit, 1 delete. */
    private static void menu(Activity activity, String text, int entry) {
        row(activity, text).findViewById(R.id.ll_container_popup_optionmenu).performClick();
        // The menu opens as a PopupWindow, found through the application's shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) menu.getContentView()).performItemClick(null, entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the dialog's text field and presses its add button. */
    private static void type(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.d_ndf_edt_addNotes)).setText(text);
        // Pressing add with empty or blank text leaves the dialog open with an error on the field.
        dialog.findViewById(R.id.d_ndf_btn_addNotes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // Fails with the missing text rather than a null pointer when nothing shows it.
        assertNotNull("no view shows " + text, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view shows " + text, view);
        // Climbs until the parent is an AdapterView, so the view returned is the list's own row.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View find(View root, String text) {
        // Depth first in child order, skipping hidden subtrees. The first exact, untrimmed match
        // wins, so duplicates resolve to the earlier view in the tree.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts on screen, in the order they are laid out. */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        // Unlike find(), empty texts are skipped. Kept texts are not trimmed, so expected strings
        // must carry their spaces.
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
                out.add(((TextView) root).getText().toString());
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return out;
    }

    private static void assertInOrder(List<String> shown, String... expected) {
        // Each expected text is searched only after the previous match. For example, with shown
        // [A, B, C, B] and expected B, B: the first B is at index 1, so from becomes 2; the second
        // search of [C, B] finds it at 1, so from becomes 4.
        int from = 0;
        for (String text : expected) {
            int at = shown.subList(from, shown.size()).indexOf(text);
            assertTrue(text + " not after " + shown.subList(0, from) + " in " + shown, at >= 0);
            from += at + 1;
        }
    }

    @Test
    public void aTemplateTappedAgainAfterAManualTaskIsAddedBecomesHighPriority() throws Exception {
        Activity detail = openPatientTasks();
        click(detail, "Add new task");
        Activity add = LaunchExample.start(shadowOf(detail).getNextStartedActivity());
        row(add, "Full Blood Count").findViewById(R.id.chk_addmanualtask).performClick();
        add.findViewById(R.id.pms_v_addtaskmanual_parent_btn_title).performClick();
        type(ShadowDialog.getLatestDialog(), "Call the family");
        // A second tap on the template after a manual task was added must also make it high
        // priority.
        row(add, "Full Blood Count").findViewById(R.id.chk_addmanualtask).performClick();
        add.findViewById(R.id.ll_conatiner_footer).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertInOrder(texts(detail), "High Priority Tasks", "Full Blood Count", "Other Tasks", "Call the family");
    }

    @Test
    public void quickTaskMessageForAnotherPatientAfterPickingATaskGivesThatPatientTheTask() throws Exception {
        long annTask = task(patientId, "Chest x-ray", 0);
        long bob = patient("Bob", "Hart", 1);
        Activity screen = openQuickMessage();
        pick((AutoCompleteTextView) screen.findViewById(R.id.value_patient_name), "Lee");
        pick((AutoCompleteTextView) screen.findViewById(R.id.value_task_name), "Chest");
        // Switching the patient keeps the picked task name. The task and its message go to the
        // newly picked patient.
        pick((AutoCompleteTextView) screen.findViewById(R.id.value_patient_name), "Hart");
        assertEquals("Chest x-ray", ((EditText) screen.findViewById(R.id.value_task_name)).getText().toString());
        ((EditText) screen.findViewById(R.id.value_message)).setText("Call when done");
        click(screen, "Send");

        List<Task> bobs = new TaskCntrl().getTaskByPatientID(context, bob);
        assertEquals(1, bobs.size());
        assertEquals("Chest x-ray", bobs.get(0).getNote());
        assertEquals("Call when done", new TaskCommentCntrl().getCommentsByTaskId(context, bobs.get(0).getId()).get(0).getCommentText());
        // The first patient's task gets no comment.
        assertEquals(0, new TaskCommentCntrl().getCommentsByTaskId(context, annTask).size());
    }

    @Test
    public void assigningWithAnExpiredTokenShowsAnError() throws Exception {
        Records.addGoogleAccount("ward@gmail.com");
        Records.signUp("cy@expired.test", "secret1", "Cy", "Dunn");
        patientId = patient("Ann", "Lee", 1);
        task(patientId, "Chest x-ray", 0);
        // Pushing first gives the task its server id, so assigning reaches the server call.
        Helper.pushData(context);
        Records.runStartedServices();
        Activity detail = openPatientTasks();
        tapTask(detail, "Chest x-ray");
        // The saved token is replaced, so the server refuses the request.
        new AppCredentialPreferences(context).setToken("expired");
        assertEquals("Server error please try again later", assign(detail, "cy@expired.test"));
        // The assignee line stays unchanged.
        assertInOrder(texts(detail), "Chest x-ray", "Not yet assigned");
    }

    /** Types into a suggestion field and picks the first suggestion. */
    private static void pick(AutoCompleteTextView field, String text) {
        field.setText(text);
        // Shows the suggestions for the typed text; idling lets the filter fill them before item 0
        // is clicked.
        field.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
