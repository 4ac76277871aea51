/*
 * Robolectric tests that create ProviderPMS before each test and then drive controllers and the
 * raw ContentResolver against it. They check per-patient history, seeded task templates,
 * single-row deletes, image lookup by a patient's local id, and the sync flags of team join
 * requests. setUp hands AsyncTask work to an executor that never runs it. Every assertion
 * therefore sees only what the provider and controllers do synchronously.
 */
package com.melvania.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.melvania.contentprovider.ProviderPMS;
import com.melvania.entities.Detail;
import com.melvania.entities.TaskCommentImage;
import com.melvania.entities.TaskGeneral;
import com.melvania.entities.UserTeamJoinRequest;
import com.melvania.sharedpreference.AppCredentialPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/** The controllers through ProviderPMS, registered as the manifest declares it. */
@RunWith(RobolectricTestRunner.class)
public class PatientRecordsProviderTest {

    private Context context;

    @Before
    public void setUp() {
        // background work waits, as it may on a busy device: the schema must not depend on it
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
        // create() without an authority registers the provider under the one its manifest entry
        // declares, which is where the controllers' Uris resolve.
        Robolectric.buildContentProvider(ProviderPMS.class).create();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds one history row with a fixed creator. A delFlag of 1 marks a row the category view
     * must leave out.
     */
    private static Detail history(long patientId, int category, String text, int delFlag) {
        Detail d = new Detail();
        d.setPatientID(patientId);
        d.setCategoryId(category);
        d.setText(text);
        d.setCreatedBy("Dr Who");
        d.setDelFlag(delFlag);
        return d;
    }

    @Test
    public void historyIsStoredPerPatientAndDeletedRowsLeaveTheCategoryView() {
        DetailCntrl cntrl = new DetailCntrl();
        assertNotNull(cntrl.insert(context, history(7, 1, "Chest pain since morning", 0)));
        cntrl.insert(context, history(7, 1, "Typo, removed", 1));
        // Patient 8's row checks that lookups by patient id filter out other patients.
        cntrl.insert(context, history(8, 1, "Other patient", 0));

        List<Detail> all = cntrl.getHistoryByPatientID(context, 7);
        // Both of patient 7's rows come back, the deleted one included, and patient 8's row stays
        // out.
        assertEquals(2, all.size());
        assertEquals("Chest pain since morning", all.get(0).getText());
        assertEquals("Dr Who", all.get(0).getCreatedBy());
        // Rows come back in insertion order, so the flagged row is second.
        assertEquals(1, all.get(1).getDelFlag());

        // Filtering category 1 for patient 7 drops the row with delFlag 1, leaving 1 of 2.
        List<Detail> shown = cntrl.getHistoryByCategory(context, 1, 7);
        assertEquals(1, shown.size());
        assertEquals("Chest pain since morning", shown.get(0).getText());
    }

    @Test
    public void freshDatabaseAnswersItsFirstQueryWithTheSeededTaskTemplates() {
        TaskGeneralCntrl cntrl = new TaskGeneralCntrl();
        // List equality checks both the three notes and their order. Background tasks never run
        // here, so these rows must exist as soon as the provider answers its first query.
        assertEquals(Arrays.asList("Head x-ray", "Chest x-ray", "Abdominal x-ray"),
                notes(cntrl.getTaskGeneralByCategory(context, 4)));

        cntrl.insert(context, new TaskGeneral("CT head", 4));
        // contains is used because only membership is asserted for the added template, not its
        // position.
        assertTrue(notes(cntrl.getTaskGeneralByCategory(context, 4)).contains("CT head"));
    }

    /**
     * Keeps the tasks' order, so comparing the result with a list checks order too.
     */
    private static List<String> notes(ArrayList<TaskGeneral> tasks) {
        List<String> out = new ArrayList<String>();
        for (TaskGeneral t : tasks) {
            out.add(t.getNote());
        }
        return out;
    }

    @Test
    public void deletingARowUriRemovesThatRowOnly() {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // Only the name column is set; every other column keeps whatever default the table gives
        // it.
        values.put("name", "Chest x-ray");
        Uri xray = resolver.insert(ProviderPMS.CONTENT_URI_TASK, values);
        // Reusing the values object only replaces name; the second insert still creates a separate
        // row with its own Uri.
        values.put("name", "ECG");
        Uri ecg = resolver.insert(ProviderPMS.CONTENT_URI_TASK, values);

        // A row Uri deletes exactly that row: 1 row deleted, the Uri then queries 0 rows, and the
        // other row's Uri still finds 1.
        assertEquals(1, resolver.delete(xray, null, null));
        assertEquals(0, resolver.query(xray, null, null, null, null).getCount());
        assertEquals(1, resolver.query(ecg, null, null, null, null).getCount());
    }

    @Test
    public void taskCommentImagesAreFoundByTheirPatientsLocalId() {
        ContentValues patient = new ContentValues();
        patient.put("server_Id", 55L);
        // The provider's insert Uri ends in the new row id, which is the patient's local id.
        long localId = Long.parseLong(context.getContentResolver()
                .insert(ProviderPMS.CONTENT_URI_PATIENT, patient).getLastPathSegment());
        TaskCommentImagesCntrl cntrl = new TaskCommentImagesCntrl();
        cntrl.insert(context, new TaskCommentImage(1, 0, 9, 0, 55, "ref1", "wound.jpg", 0, 42, 0, 1, 0));
        // The two images differ in the fifth constructor argument: 55 matches the patient's
        // server_Id, and 66 matches no patient.
        cntrl.insert(context, new TaskCommentImage(2, 0, 9, 0, 66, "ref2", "other.jpg", 0, 42, 0, 1, 0));

        // The lookup takes the local id, yet it finds the image carrying 55. The controller
        // therefore goes from the local id to that patient's server id; 1 of 2 images matches.
        ArrayList<TaskCommentImage> images = cntrl.getImagesByPatient(context, localId);
        assertEquals(1, images.size());
        assertEquals("wound.jpg", images.get(0).getFileName());
    }

    @Test
    public void aTeamRequestPulledAgainKeepsItsSenderAndOnlyTheAnswerIsPushedAsOne() {
        // Stores user id 42, which is the recipient id the received request carries.
        new AppCredentialPreferences(context).setUserId(42L);
        UserTeamJoinRequestCntrl cntrl = new UserTeamJoinRequestCntrl();
        // Ann Lee (7) asked this user, Bea Bond (42); a later pull brings the request again
        UserTeamJoinRequest received = new UserTeamJoinRequest(9001, 0, 7, "bea@team.example", 42, 1000, 0, 0, 1000, 0,
                "Ann", "Lee", "Bea", "Bond");
        cntrl.insert(context, received);
        // Copies the stored row's device id onto the object, so the next update rewrites that row
        // instead of missing it.
        received.setDeviceTeamJoinRequestId(cntrl.getTeamJoinRequestByServerId(context, 9001).getDeviceTeamJoinRequestId());
        cntrl.update(context, received);
        // After the re-pulled copy is written back, the stored sender surname is unchanged.
        assertEquals("Lee", cntrl.getTeamJoinRequest(context).get(0).getSendByLname());

        // Bea accepts it and asks Cid herself: only the accept goes to team/join
        received.setSyncFlag(1);
        cntrl.update(context, received);
        UserTeamJoinRequest sent = new UserTeamJoinRequest();
        sent.setSendToEmail("cid@team.example");
        sent.setSyncFlag(1);
        // The sent request has only an email and a sync flag. It has no server id yet.
        cntrl.insert(context, sent);
        // Both rows now carry sync flag 1. The join query returns one of them: the received
        // request with server id 9001, not the request this user sent.
        ArrayList<UserTeamJoinRequest> answers = cntrl.getTeamJoinRequestBySyncFlagJoin(context, 1);
        assertEquals(1, answers.size());
        assertEquals(9001, answers.get(0).getServerTeamJoinRequestId());
    }
}
