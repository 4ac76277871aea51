/*
 * Lists a patient's active prescriptions, each with up to three dosages, and opens screens to add
 * one or view its history. onCreateView reads the patient id from the arguments and builds the
 * list with getPrescriptionList. Clicks push MedicationAddFragment or MedicationHistoryFragment
 * onto the detail activity, whose type is chosen by the static PatientListActivity.isTabView flag.
 * Between onStart and onStop a receiver rebuilds the list whenever a medication update is
 * broadcast.
 */
package com.melvania.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.melvania.adapters.MedicationListAdapter;
import com.melvania.controller.DosageCntrl;
import com.melvania.controller.PrescriptionCntrl;
import com.melvania.entities.Dosage;
import com.melvania.entities.Prescription;
import com.melvania.pojo.PrescriptionInfo;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.selterel.PatientDetailActivityNew;
import com.selterel.PatientDetailActivityTabView;
import com.selterel.PatientListActivity;
import com.selterel.R;

import java.util.ArrayList;
import java.util.Collections;

public class PatientMedicationFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    Button button_new;
    ListView mPrescriptionList;
    View v;
    private MedicationListAdapter mAdapter;
    private FragmentActivity mContext;
    /**
     * Kept so the same arguments, including patient_id, can be handed unchanged to
     * MedicationAddFragment.
     */
    private Bundle mBundleData;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private long mPatientId;
    AppSharedUserPreferences mUser;
    private BroadcastReceiver mUpdateUiReceiver = new UpdateUiReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        mUser = new AppSharedUserPreferences(mContext);
        v = inflater.inflate(R.layout.medication_home_screen, container, false);
        mBundleData = getArguments();
        if (mBundleData != null) {
            mPatientId = mBundleData.getLong("patient_id");
        }

        button_new = (Button) v.findViewById(R.id.medication_new_btn_note);
        mPrescriptionList = (ListView) v.findViewById(R.id.medication_list);
        mAdapter = new MedicationListAdapter(mContext);
        mAdapter.setList(getPrescriptionList());
        mPrescriptionList.setAdapter(mAdapter);

        // Only managed users without operations rights lose the new button; unmanaged users always
        // keep it.
        if (mUser.isMannaged()) {
            if (!mUser.canAddPatientOperationsRights()) {
                button_new.setVisibility(View.GONE);
            }
        }

        button_new.setOnClickListener(this);
        mPrescriptionList.setOnItemClickListener(this);
        return v;
    }


    @Override
    public void onClick(View v) {

        // The cast has to match the activity actually hosting the fragment, or it throws
        // ClassCastException; isTabView decides which type is assumed.
        if(PatientListActivity.isTabView) {
            PatientDetailActivityTabView main = (PatientDetailActivityTabView) getActivity();
            MedicationAddFragment medicationAddFragment = new MedicationAddFragment();
            medicationAddFragment.setArguments(mBundleData);
            main.addFragment(medicationAddFragment, MedicationAddFragment.class.getSimpleName());
        }
        else{
            PatientDetailActivityNew main = (PatientDetailActivityNew) getActivity();
            MedicationAddFragment medicationAddFragment = new MedicationAddFragment();
            medicationAddFragment.setArguments(mBundleData);
            main.addFragment(medicationAddFragment, MedicationAddFragment.class.getSimpleName());
        }
    }

    /**
     * Wraps each active prescription in a PrescriptionInfo together with its leading dosages, then
     * orders the whole list by PrescriptionInfo's natural ordering. Every call queries the
     * controllers again, so the result reflects the current stored data.
     */
    private ArrayList<PrescriptionInfo> getPrescriptionList() {

        ArrayList<PrescriptionInfo> presceptionInfoList = new ArrayList<PrescriptionInfo>();
        PrescriptionCntrl prescriptionCntrl = new PrescriptionCntrl();
        DosageCntrl dosageCntrl = new DosageCntrl();

        ArrayList<Prescription> prescriptionByPatientId = prescriptionCntrl
                .getAllActivePrescriptionForPatient(mContext, mPatientId);
        for (int i = 0; i < prescriptionByPatientId.size(); i++) {
            Prescription prescription = prescriptionByPatientId.get(i);
            PrescriptionInfo prescriptionInfo = new PrescriptionInfo();
            ArrayList<Dosage> topDosage = new ArrayList<Dosage>();
            prescriptionInfo.setPrescription(prescription);
            prescriptionInfo.addTopDosages(topDosage);

            // Keep at most the newest three dosages per prescription
            ArrayList<Dosage> dosageByPrescriptionId = dosageCntrl.getDosageByPrescriptionId(mContext, prescription.getId());
            Collections.sort(dosageByPrescriptionId);
            // The bound is min(size, 3): five dosages give j = 0..2, two give j = 0..1, and none
            // skip the loop.
            for (int j = 0; j < (dosageByPrescriptionId.size() > 3 ? 3 : dosageByPrescriptionId.size()); j++) {
                topDosage.add(dosageByPrescriptionId.get(j));
            }
            presceptionInfoList.add(prescriptionInfo);

        }

        Collections.sort(presceptionInfoList);
        return presceptionInfoList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Taken from the adapter by position, so the item matches the row actually displayed.
        PrescriptionInfo prescriptionInfo = (PrescriptionInfo) parent
                .getAdapter().getItem(position);

        Prescription prescription = prescriptionInfo.getPrescription();
        long pre_id = prescription.getId();
        MedicationHistoryFragment medicationHistoryFragment = new MedicationHistoryFragment();
        Bundle bundle = new Bundle();
        // Both ids go out under literal keys, so the receiving fragment has to use the same
        // strings, spelling included.
        bundle.putLong("prescriprtion_id", pre_id);
        bundle.putLong("patient_id", mPatientId);
        medicationHistoryFragment.setArguments(bundle);

        if(PatientListActivity.isTabView){
            PatientDetailActivityTabView pdA = (PatientDetailActivityTabView) getActivity();
            pdA.addFragment(medicationHistoryFragment, MedicationHistoryFragment.class.getSimpleName());
        }
        else{
            PatientDetailActivityNew pdA = (PatientDetailActivityNew) getActivity();
            pdA.addFragment(medicationHistoryFragment, MedicationHistoryFragment.class.getSimpleName());
        }
    }

    @Override
    public void onStart() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tacktile.testing.inappbill.MEDICATIONUPDATE");
        // Registered before super.onStart and unregistered before super.onStop; broadcasts only
        // refresh the list while the fragment is started.
        getActivity().registerReceiver(mUpdateUiReceiver, filter);
        super.onStart();
    }

    @Override
    public void onStop() {

        getActivity().unregisterReceiver(mUpdateUiReceiver);
        super.onStop();
    }

    public class UpdateUiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("UpdateUiReceiver", "onReceive");
            // The adapter is created in onCreateView; if it is not yet set, the rebuild is
            // skipped.
            if (mAdapter != null) {
                mAdapter.setList(getPrescriptionList());
            }
        }
    }
}
