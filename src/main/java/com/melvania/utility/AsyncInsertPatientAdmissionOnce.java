/*
 * Runs once on a background thread to give each stored patient that has no admission records a
 * single admission entry, then sets a settings flag so later runs skip the work. A discharged
 * patient (status 0) gets an entry that also carries a discharge time, with the user recorded as
 * discharger only when the email is verified; any other status gets an admission-only entry. Every
 * new entry is marked SYNC_NOT_UPDATED. The flag is set after the loop, so if the task fails
 * partway it stays false and the next run repeats the pass for patients still without entries.
 */
package com.melvania.utility;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSettingPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;

import java.util.ArrayList;

public class AsyncInsertPatientAdmissionOnce extends AsyncTask<Context, Void, Void> {

    private static final String TAG = AsyncInsertPatientAdmissionOnce.class.getSimpleName();

    @Override
    protected Void doInBackground(Context... params) {


        Context context = params[0];
        // Only params[0] is read; all later work uses its application context.
        Context mContext = context.getApplicationContext();
        AppSettingPreferences appSettingPreferences = new AppSettingPreferences(mContext);
        // The once-only flag is checked before any query, so after one full run the task returns
        // at once.
        if (!appSettingPreferences.isAdmissionCreatedOnce()) {
            // create an admission entry for every patient that has none
            PatientCntrl patientCntrl = new PatientCntrl();
            ArrayList<Patient> patientList = patientCntrl.getPatient(mContext);
            PatientAdmissionDischCntrl patientAdmissionDischCntrl = new PatientAdmissionDischCntrl();


            for (int i = 0; i < patientList.size(); i++) {

                Patient patient = patientList.get(i);
                ArrayList<PatientAdmissionDisch> admissionList = patientAdmissionDischCntrl.getPatientAdmissionList(mContext
                        , patient.getId());
                // Only patients with no admission rows get one, so existing history is left
                // untouched and a repeated pass does not add duplicates.
                if (admissionList.size() == 0) {
                    PatientAdmissionDisch patientAdmissionDisch = null;
                    Long userId = new AppSharedUserPreferences(mContext.getApplicationContext()).getUserId();
                    // The admission time starts at the current time.
                    long t = System.currentTimeMillis();

                    if (patient.getStatus() == 0) {
                        long dischargedTime;
                        // A zero discharge timestamp counts as unset and is replaced with the
                        // current time.
                        if (patient.getDischargedTimstamp() == 0) {
                            dischargedTime = System.currentTimeMillis();
                        } else {
                            dischargedTime = patient.getDischargedTimstamp();
                        }
                        // Keeps the admission time no later than the discharge time; for example,
                        // discharged at 1000 with now at 5000 gives both admission and discharge
                        // at 1000.
                        t = Math.min(t, dischargedTime);
                        // With a verified email the user is recorded as both admitter and
                        // discharger; otherwise the discharger id is 0 and the name is empty.
                        if (new AppCredentialPreferences(mContext).isEmailVerified()) {
                            patientAdmissionDisch = new PatientAdmissionDisch(0, patient.getId(), patient.getServerId(), t, dischargedTime
                                    , userId, Helper.getUserName(mContext), userId
                                    , Helper.getUserName(mContext)
                                    , Constant.SYNC_NOT_UPDATED);
                        } else {
                            patientAdmissionDisch = new PatientAdmissionDisch(0, patient.getId(), patient.getServerId(), t, dischargedTime
                                    , userId, Helper.getUserName(mContext), 0
                                    , ""
                                    , Constant.SYNC_NOT_UPDATED);
                        }


                        Log.d(TAG, "admission dischargeentry created ");

                    } else {
                        patientAdmissionDisch =
                                new PatientAdmissionDisch(0, patient.getId(), patient
                                        .getServerId(), t
                                        , userId, Helper.getUserName(mContext.getApplicationContext()), Constant.SYNC_NOT_UPDATED);
                        Log.d(TAG, "admission entry created ");

                    }

                    PatientAdmissionDischCntrl insertCntrl = new PatientAdmissionDischCntrl();
                    insertCntrl.insert(mContext.getApplicationContext(), patientAdmissionDisch);
                    Log.d(TAG, "admission entry created submiteed ");

                }
            }
            // Set only after every patient has been handled, so a failure partway leaves the pass
            // to run again.
            appSettingPreferences.setAdmissionCreatedOnce(true);
        }
        return null;
    }
}
