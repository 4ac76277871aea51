/*
 * Tests the notes and medication footers of PatientDetailActivityNew against the local database
 * alone. logIn() clears every table and writes the login preferences before each test. patient()
 * and prescription() insert rows through the controllers. open() starts the detail screen through
 * LaunchExample.start() and taps a footer. shown() forces a fixed layout so list adapters create
 * their rows, and collect() returns the visible texts in tree order, which tests index to find
 * chips and labels. Clicks are followed by idle() so posted work runs before checks.
 */
package com.selterel;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvania.controller.DosageCntrl;
import com.melvania.controller.NotesNewCntrl;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.PrescriptionCntrl;
import com.melvania.entities.Dosage;
import com.melvania.entities.NotesNew;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.entities.Prescription;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A patient's notes and medication: footers 2 and 3 of the patient's detail screen. */
@RunWith(RobolectricTestRunner.class)
public class NotesAndMedicationTest {

    /**
     * Milliseconds per day, used to place admissions, prescriptions and doses whole days before
     * now.
     */
    private static final long DAY = 86400000L;
    private Context context;
    private PatientDetailActivityNew screen;

    /** Empty tables (the database outlives a test), then the preferences a successful login leaves. */
    @Before
    public void logIn() {
        context = RuntimeEnvironment.getApplication();
        // Tables are emptied before each test, not after, so a failed test's rows stay until the
        // next one starts.
        Helper.truncateAllTAble(context);
        AppSharedUserPreferences user = new AppSharedUserPreferences(context);
        user.setFirstName("Ada");
        user.setLastName("Lovelace");
        user.setPosition("Registrar");
        // The same user id 41 is given as owner to the rows the helpers insert.
        user.setUserId(41L);
        AppCredentialPreferences credentials = new AppCredentialPreferences(context);
        credentials.setEmailId("ada@example.org");
        credentials.setPasswrd("secret1");
        credentials.setUserId(41L);
    }

    /** A patient stored as the add-patient screen stores one: the row and its open admission. */
    private long patient(String first, long admitted, int status) {
        // Status 1 marks an admitted patient and 0 a discharged one; the admission row has
        // discharge time 0, making it the open admission.
        Patient p = new Patient(first, "Test", "Pneumonia", "4", admitted, 0, 0, "", 0, status, 1, 41L, 0, 0, 0, "Ward 2", "");
        // The controller returns the new row's URI and parseId reads its trailing numeric id.
        long id = ContentUris.parseId(new PatientCntrl().insert(context, p));
        new PatientAdmissionDischCntrl().insert(context, new PatientAdmissionDisch(0, id, 0, admitted, 41L, "Ada Lovelace", 1));
        return id;
    }

    private long prescription(long patientId, String drug, String dose, int active, long created) {
        // Route oral, frequency Once Daily and unit mg are fixed, which is why lists show texts
        // such as 500mg oral Once Daily.
        Prescription p = new Prescription(0, patientId, drug, dose, "oral", "Once Daily", "mg", "Otitis media",
                created, 0, "", 1, "Ada Lovelace (Registrar)", created, active, 41L);
        return ContentUris.parseId(new PrescriptionCntrl().insert(context, p));
    }

    /** The patient's detail screen, as the patient list opens it, on one footer tab. */
    private void open(long patientId, int footer) throws Exception {
        Intent in = new Intent(context, PatientDetailActivityNew.class);
        in.putExtra("patient_id", patientId);
        // LaunchExample.start() runs the full lifecycle and idles before the footer is tapped.
        screen = (PatientDetailActivityNew) LaunchExample.start(in);
        tap(footer);
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts on screen, in order, of the views the user can see. */
    private List<String> shown() {
        View root = screen.getWindow().getDecorView();
        // Gives the decor view a 480 by 4000 pixel layout so ListViews create child rows; tests
        // call it once before clicking a list child so that child exists.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Invisible subtrees are pruned and empty texts dropped, so indexes into the result count
        // only visible, non-empty labels.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String chip(long time) {
        // Formats in the default locale and time zone: a space, 24-hour time, a space, the
        // upper-cased short weekday and a space, so a dose at 14:05 on a Tuesday gives " 14:05 TUE
        // ".
        return " " + new SimpleDateFormat("HH:mm").format(new Date(time)) + " "
                + new SimpleDateFormat("EEE").format(new Date(time)).toUpperCase() + " ";
    }

    @Test
    public void noteIsAddedUnderTheCurrentAdmissionListedFirst() throws Exception {
        // Admitted ten days ago; a closed admission from forty to thirty days ago holds the old
        // clinic note.
        long now = System.currentTimeMillis();
        long id = patient("Grace", now - 10 * DAY, 1);
        PatientAdmissionDischCntrl admissions = new PatientAdmissionDischCntrl();
        long earlier = ContentUris.parseId(admissions.insert(context, new PatientAdmissionDisch(0, id, 0,
                now - 40 * DAY, now - 30 * DAY, 41L, "Ada Lovelace", 41L, "Ada Lovelace", 1)));
        new NotesNewCntrl().insert(context, new NotesNew("Seen in clinic", now - 35 * DAY, "Ada Lovelace (Registrar) ", 1, id, 0, earlier));

        open(id, R.id.pms_frag_pf_notes);
        tap(R.id.pms_nf_btn_note);
        // The note dialog is a fragment found by tag, and its edit box and OK button are driven on
        // its view.
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("note_fragment").getView();
        ((EditText) dialog.findViewById(R.id.medi_dilog_edit)).setText("Afebrile overnight");
        dialog.findViewById(R.id.medi_note_ok).performClick();
        idle();

        ArrayList<NotesNew> notes = new NotesNewCntrl().getNotesByPatientID(context, id);
        // The new note is the second of the patient's notes and is filed under the one admission
        // with no discharge time.
        assertEquals(2, notes.size());
        assertEquals("Afebrile overnight", notes.get(1).getText());
        assertEquals(admissions.getPatientAdmissionUndischarged(context, id).getId(), notes.get(1).getAdmissionRefferenceId());
        // Lays out the screen so the note list has a child at index 1 to click.
        shown();
        ((ViewGroup) screen.findViewById(R.id.pms_nf_notelist)).getChildAt(1).performClick();
        List<String> shown = shown();
        int current = shown.indexOf("Current addmision");
        // Labels are spelt as the screen shows them; the current admission must precede the
        // previous one, with the author label two entries after it, and only the new note is
        // shown.
        assertTrue(shown.toString(), current >= 0 && current < shown.indexOf("Previouse addmision"));
        assertEquals("Ada Lovelace (Registrar) ", shown.get(current + 2));
        assertTrue(shown.contains("Afebrile overnight"));
        assertFalse(shown.contains("Seen in clinic"));
    }

    @Test
    public void emptyNoteIsRefusedAndADischargedPatientHasNoAddButton() throws Exception {
        long id = patient("Alan", System.currentTimeMillis(), 1);
        open(id, R.id.pms_frag_pf_notes);
        tap(R.id.pms_nf_btn_note);
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("note_fragment").getView();
        dialog.findViewById(R.id.medi_note_ok).performClick();
        idle();
        // An empty note leaves an error on the edit box and stores nothing.
        assertEquals("please add notes", ((EditText) dialog.findViewById(R.id.medi_dilog_edit)).getError().toString());
        assertEquals(0, new NotesNewCntrl().getNotesByPatientID(context, id).size());

        // A fresh screen for a patient with status 0 must hide the add-note button.
        open(patient("Edsger", System.currentTimeMillis(), 0), R.id.pms_frag_pf_notes);
        assertEquals(View.GONE, screen.findViewById(R.id.pms_nf_btn_note).getVisibility());
    }

    /**
     * Month is zero-based as in Calendar; the latest dialog is the date picker opened by the tap.
     */
    private void pickDate(int field, int year, int month, int day) {
        tap(field);
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.medication_dose_datepicker)).updateDate(year, month, day);
        d.findViewById(R.id.medication_dose_datepicker_ll_Done).performClick();
        idle();
    }

    private String errorOf(int field) {
        CharSequence error = ((TextView) screen.findViewById(field)).getError();
        // Null when the field has no error, so assertions can compare with a message or with null.
        return error == null ? null : error.toString();
    }

    @Test
    public void prescriptionIsChartedOnceEveryFieldIsGiven() throws Exception {
        long id = patient("Barbara", System.currentTimeMillis(), 1);
        open(id, R.id.pms_frag_pf_medicaton);
        tap(R.id.medication_new_btn_note);

        // Each chart tap validates in order and stops at the first gap: drug, indication and dose
        // quantity raise field errors; frequency, start date and end date raise toasts.
        tap(R.id.medication_add_chartmedication);
        assertEquals("please add drug", errorOf(R.id.medication_add_medication_name));
        ((EditText) screen.findViewById(R.id.medication_add_medication_name)).setText("Amoxicillin");
        tap(R.id.medication_add_chartmedication);
        assertEquals("please add Indication", errorOf(R.id.medication_add_indication));
        ((EditText) screen.findViewById(R.id.medication_add_indication)).setText("Otitis media");
        tap(R.id.medication_add_chartmedication);
        assertEquals("please add dose quantity", errorOf(R.id.medication_add_drugdosing_edt_quantity));
        ((EditText) screen.findViewById(R.id.medication_add_drugdosing_edt_quantity)).setText("500");
        ((Spinner) screen.findViewById(R.id.medication_add_drugdosing_spn_unit)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.medication_add_drugdosing_spn_Route)).setSelection(1);
        tap(R.id.medication_add_chartmedication);
        assertEquals("please select frequecy", ShadowToast.getTextOfLatestToast());

        tap(R.id.medication_add_ll_frequency_conatainer);
        Dialog frequency = ShadowDialog.getLatestDialog();
        ((NumberPicker) frequency.findViewById(R.id.medication_dose_frequency_picker)).setValue(6);
        frequency.findViewById(R.id.medication_dose_frequency_done).performClick();
        idle();
        tap(R.id.medication_add_chartmedication);
        assertEquals("please select start date", ShadowToast.getTextOfLatestToast());
        pickDate(R.id.medication_add_startdate, 2026, Calendar.MARCH, 2);
        tap(R.id.medication_add_chartmedication);
        assertEquals("please select end date", ShadowToast.getTextOfLatestToast());
        pickDate(R.id.medication_add_enddate, 2026, Calendar.MARCH, 12);
        // Ten days between start and end are shown after the end date as one week and three days.
        assertEquals("12/3/2026 (1 week, 3 day )", ((TextView) screen.findViewById(R.id.medication_add_enddate)).getText().toString());

        tap(R.id.medication_add_additionalnotes);
        Dialog notes = ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.d_ndf_edt_addNotes)).setText("With food");
        // No idle here; the next tap() idles before charting.
        notes.findViewById(R.id.d_ndf_btn_addNotes).performClick();
        tap(R.id.medication_add_chartmedication);

        ArrayList<Prescription> charted = new PrescriptionCntrl().getAllActivePrescriptionForPatient(context, id);
        assertEquals(1, charted.size());
        Prescription p = charted.get(0);
        // Joins the stored fields into one comparison; the creator is the user's name with the
        // position in brackets, built from the preferences in logIn().
        assertEquals("Amoxicillin|Otitis media|500|mg|IV|Six times daily|With food|Ada Lovelace (Registrar)",
                p.getMedicineName() + "|" + p.getIndication() + "|" + p.getQuantity() + "|" + p.getUnit() + "|"
                        + p.getRoute() + "|" + p.getFrequency() + "|" + p.getComments() + "|" + p.getCreatedBy());
        // Comparing in rounded whole days keeps a daylight-saving hour from changing the result of
        // ten.
        assertEquals(10, Math.round((p.getEndDate() - p.getStartDate()) / (double) DAY));
        List<String> shown = shown();
        // The row joins quantity and unit, then route and frequency.
        assertTrue(shown.toString(), shown.contains("Amoxicillin") && shown.contains("500mg IV Six times daily"));
    }

    @Test
    public void updatedRegimenStopsTheOldPrescriptionAndListsTheNewOne() throws Exception {
        long id = patient("Frances", System.currentTimeMillis(), 1);
        long old = prescription(id, "Amoxicillin", "500", 1, System.currentTimeMillis() - DAY);
        open(id, R.id.pms_frag_pf_medicaton);
        ListView list = (ListView) screen.findViewById(R.id.medication_list);
        shown();
        // The row id passed is the prescription's local id, and shown() has created the row view
        // the click needs.
        list.performItemClick(list.getChildAt(0), 0, old);
        idle();
        tap(R.id.medication_dose_buttn_upddteregmen);
        // Updating the regimen pre-fills the form from the selected prescription, so the old
        // quantity appears before it is changed.
        assertEquals("500", ((EditText) screen.findViewById(R.id.medication_add_drugdosing_edt_quantity)).getText().toString());
        ((EditText) screen.findViewById(R.id.medication_add_drugdosing_edt_quantity)).setText("1000");
        tap(R.id.medication_add_chartmedication);

        PrescriptionCntrl cntrl = new PrescriptionCntrl();
        // Charting the update sets the old prescription's active flag to 0, leaving the 1000 dose
        // as the only active one.
        assertEquals(0, cntrl.getPrescriptionByLocalId(context, old).getActiveFlag());
        ArrayList<Prescription> active = cntrl.getAllActivePrescriptionForPatient(context, id);
        assertEquals(1, active.size());
        assertEquals("1000", active.get(0).getQuantity());
        List<String> shown = shown();
        assertTrue(shown.toString(), shown.contains("1000mg oral Once Daily") && !shown.contains("500mg oral Once Daily"));
    }

    @Test
    public void doseTakenIsRecordedAndTheChipsShowTheNewestFirst() throws Exception {
        long id = patient("Katherine", System.currentTimeMillis(), 1);
        long before = System.currentTimeMillis();
        long presc = prescription(id, "Paracetamol", "1", 1, before - 5 * DAY);
        DosageCntrl doses = new DosageCntrl();
        // Four doses, one to four days ago, oldest inserted first, so the dose taken below becomes
        // the fifth and newest.
        for (int i = 4; i >= 1; i--) {
            doses.insert(context, new Dosage(0, 0, presc, id, "", "user 1", before - i * DAY, 1, 41L));
        }
        open(id, R.id.pms_frag_pf_medicaton);
        // Lays out the list so its first row, with its dose-taken button, exists.
        shown();
        ((ListView) screen.findViewById(R.id.medication_list)).getChildAt(0)
                .findViewById(R.id.medication_v_prescriptionlist_btn_dosetaken).performClick();

        ArrayList<Dosage> given = doses.getDosageByPrescriptionId(context, presc);
        // Doses come back oldest first, so index 4 is the one just recorded, credited to the
        // user's name and position from logIn().
        assertEquals(5, given.size());
        long newest = given.get(4).getDosageTime();
        assertEquals("Ada Lovelace (Registrar)", given.get(4).getGivenBy());
        List<String> shown = shown();
        // The chip two entries after the dose text must be the newest dose.
        assertEquals(chip(newest), shown.get(shown.indexOf("1mg oral Once Daily") + 2));

        // Tapping the footer again rebuilds the list; chips must still lead with the newest dose,
        // then yesterday's.
        tap(R.id.pms_frag_pf_medicaton);
        shown = shown();
        int first = shown.indexOf("1mg oral Once Daily") + 2;
        assertEquals(shown.toString(), chip(newest), shown.get(first));
        assertEquals(chip(before - DAY), shown.get(first + 1));
    }

    @Test
    public void historyShowsOnlyThisPatientsStoppedRegimens() throws Exception {
        long now = System.currentTimeMillis();
        long id = patient("Hedy", now, 1);
        long other = patient("Radia", now, 1);
        // Each patient gets a stopped prescription, so history must filter by patient as well as
        // by active flag.
        prescription(id, "Amoxicillin", "250", 0, now - 3 * DAY);
        prescription(other, "Amoxicillin", "125", 0, now - 2 * DAY);
        long current = prescription(id, "Amoxicillin", "500", 1, now - DAY);
        open(id, R.id.pms_frag_pf_medicaton);
        ListView list = (ListView) screen.findViewById(R.id.medication_list);
        shown();
        list.performItemClick(list.getChildAt(0), 0, current);
        idle();

        List<String> shown = shown();
        assertTrue(shown.toString(), shown.contains("500mg oral Once Daily"));
        String started = new SimpleDateFormat("dd/MM/yy").format(new Date(now - 3 * DAY));
        // A stopped regimen reads dose, unit and route, then its creation date as dd/MM/yy and
        // Indefinite as the end.
        assertTrue(shown.toString(), shown.contains("250mg oral- " + started + "-Indefinite"));
        for (String text : shown) {
            // Nothing may begin with the other patient's 125mg dose.
            assertFalse(shown.toString(), text.startsWith("125mg"));
        }
    }
}
