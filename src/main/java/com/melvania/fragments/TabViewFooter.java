/*
 * Builds a footer of patient action buttons (share, discharge, re-admit, delete) for one patient
 * and forwards each click to the host activity as a ButtonClickListener type code. onCreateView
 * reads the patient id from the arguments, looks up the patient's status and picks the re-admit
 * layout for status 0 or the discharge layout otherwise. Permission checks in the user preferences
 * then hide buttons for managed users. Clicking discharge or re-admit swaps the layout before
 * notifying the activity, so the host activity must implement ButtonClickListener.
 */
package com.melvania.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melvania.controller.PatientCntrl;
import com.melvania.entities.Patient;
import com.melvania.interfaces.ButtonClickListener;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.selterel.R;

public class TabViewFooter extends Fragment implements android.view.View.OnClickListener {

    private View mFooter;
    /**
     * Stays 0 when the fragment has no arguments, and that 0 is then passed to the patient lookup.
     */
    private long mPatientId;
    private AppSharedUserPreferences mUser;
    private Button btnDischarg, btnReAdmit, btnDelete;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFooter = inflater.inflate(R.layout.pms_v_header_n_footer, null);
        mUser = new AppSharedUserPreferences(getActivity());

        Bundle mBundleData = getArguments();
        if (mBundleData != null) {
            mPatientId = mBundleData.getLong("patient_id");
        }

        Button btnShare = (Button) mFooter.findViewById(R.id.btn_share_patient);

        btnDischarg = (Button) mFooter.findViewById(R.id.btn_discharge_patient);
        btnReAdmit = (Button) mFooter.findViewById(R.id.btn_re_admit_patient);
        btnDelete = (Button) mFooter.findViewById(R.id.btn_delete_patient);

        btnDischarg.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnReAdmit.setOnClickListener(this);

        PatientCntrl patientCntrl = new PatientCntrl();

        Patient patient = patientCntrl.getPatient(getActivity(), mPatientId);

        // status 0: patient is discharged
        if (patient.getStatus() == 0) {

            showReAdmitUI();
        } else {

            showDischargeUI();
        }
        // The status layout is applied first, so these managed-user rights can hide buttons it has
        // just shown; share is hidden only here, because neither layout method touches it.
        if (mUser.isMannaged()) {
            if (!mUser.canDeletePatientRights()) {
                btnDelete.setVisibility(View.GONE);
            }
            if (!mUser.canEditPatientRights()) {
                btnDischarg.setVisibility(View.GONE);
                btnReAdmit.setVisibility(View.GONE);
                btnShare.setVisibility(View.GONE);
            }
        }
        return mFooter;
    }

    @Override
    public void onClick(View v) {

        // Each button maps to one ButtonClickListener type; the cast throws ClassCastException if
        // the host activity does not implement that interface.
        switch (v.getId()) {

            case R.id.btn_share_patient:
                ((ButtonClickListener) getActivity()).onClickButton(ButtonClickListener.TYPE_REFER_PATIENT);
                break;
            case R.id.btn_discharge_patient:
                // The layout switches before the activity is told, so the footer already shows the
                // new state while the host handles the discharge.
                showReAdmitUI();
                ((ButtonClickListener) getActivity()).onClickButton(ButtonClickListener.TYPE_DISCHARG_PATIENT);
                break;
            case R.id.btn_re_admit_patient:
                showDischargeUI();
                ((ButtonClickListener) getActivity()).onClickButton(ButtonClickListener.TYPE_RE_ADMIT_PATIENT);
                break;
            case R.id.btn_delete_patient:
                ((ButtonClickListener) getActivity()).onClickButton(ButtonClickListener.TYPE_DELETE_PATIENT);
                break;
            default:
                break;

        }
    }

    /**
     * Layout for a discharged patient: it hides discharge and shows re-admit and delete. It then
     * hides re-admit for managed users without operation edit rights, and hides delete for managed
     * users lacking either delete right.
     */
    void showReAdmitUI() {
        btnDischarg.setVisibility(View.GONE);
        btnDelete.setVisibility(View.VISIBLE);
        btnReAdmit.setVisibility(View.VISIBLE);
        if (mUser.isMannaged() && !mUser.canEditPatientOperationsRights())
            btnReAdmit.setVisibility(View.GONE);
        if (mUser.isMannaged() && (!mUser.canDeletePatientOperationsRights() || !mUser.canDeletePatientRights()))
            btnDelete.setVisibility(View.GONE);
    }

    /**
     * Layout for an admitted patient: only discharge is shown, and it is hidden again for managed
     * users without operation edit rights.
     */
    void showDischargeUI() {
        btnDischarg.setVisibility(View.VISIBLE);
        btnDelete.setVisibility(View.GONE);
        btnReAdmit.setVisibility(View.GONE);
        if (mUser.isMannaged() && !mUser.canEditPatientOperationsRights())
            btnDischarg.setVisibility(View.GONE);
    }
}
