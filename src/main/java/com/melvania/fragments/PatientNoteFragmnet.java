/*
 * Shows a patient's notes in an expandable list and lets allowed users add notes through a dialog.
 * onCreateView loads the patient for the id in the arguments, hides the add button when the status
 * is 0 or when a managed user lacks operations rights, fills the adapter and expands group 0.
 * Notes added in the dialog come back through onNewNoteAdded. Between onStart and onStop a
 * receiver re-reads the patient, reapplies the button rules, closes an open dialog when the status
 * is 0, and reloads the notes.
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
import android.widget.Button;
import android.widget.ExpandableListView;

import com.melvania.adapters.NoteListAdapter;
import com.melvania.controller.NotesNewCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.dialogfragment.PatientNoteDialog;
import com.melvania.entities.NotesNew;
import com.melvania.entities.Patient;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Constant;
import com.selterel.R;

import java.util.ArrayList;

public class PatientNoteFragmnet extends Fragment implements View.OnClickListener,
        PatientNoteDialog.NewNoteAddListener {

    View v;
    ExpandableListView medicineList;
    Button mBtn_note;
    private FragmentActivity mContext;
    private NoteListAdapter mNotesAdapter;
    private long mPatientId;
    AppSharedUserPreferences mUser;
    /**
     * Kept so the receiver can close the dialog once the patient's status turns 0.
     */
    private PatientNoteDialog dialog;
    private PatientCntrl patientCntrl;
    private BroadcastReceiver mNotesUiReceiver = new UpdateUiReceiver();
    private static final String TAG = PatientNoteFragmnet.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        mUser = new AppSharedUserPreferences(mContext);
        Bundle mBundleData = getArguments();
        if (mBundleData != null) {
            mPatientId = mBundleData
                    .getLong("patient_id");
        }

        patientCntrl = new PatientCntrl();
        // Read before inflating and used only for its status; mPatientId is 0 when no arguments
        // were given.
        Patient patient = patientCntrl.getPatient(mContext, mPatientId);

        v = inflater.inflate(R.layout.pms_frag_note_screen, container, false);
        medicineList = (ExpandableListView) v
                .findViewById(R.id.pms_nf_notelist);
        mBtn_note = (Button) v.findViewById(R.id.pms_nf_btn_note);

        // Status 0: no new notes can be added
        if (patient.getStatus() == 0) {
            mBtn_note.setVisibility(View.GONE);
        }

        if (mUser.isMannaged()) {
            if (!mUser.canAddPatientOperationsRights()) {
                mBtn_note.setVisibility(View.GONE);
            }
        }

        mNotesAdapter = new NoteListAdapter(getActivity());
        setNotesList();
        medicineList.setAdapter(mNotesAdapter);

        mBtn_note.setOnClickListener(this);

        // Only group 0 is expanded here, and the listener below consumes its clicks so it stays
        // open; other groups keep the default toggle.
        medicineList.expandGroup(0);
        medicineList
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                            View v, int groupPosition, long id) {
                        return (groupPosition == 0);
                    }
                });

        return v;
    }

    private void setNotesList() {
        NotesNewCntrl notesNewCntrl = new NotesNewCntrl();
        ArrayList<NotesNew> notesByPatientID = notesNewCntrl.getNotesByPatientID(
                getActivity().getApplicationContext(), mPatientId);
        mNotesAdapter.setNotelist(notesByPatientID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.pms_nf_btn_note:
            dialog = new PatientNoteDialog();
            // Passes the same arguments, so the dialog gets this patient's id, and registers this
            // fragment to receive the new note.
            dialog.setArguments(getArguments());
            dialog.setNewNoteAddListener(PatientNoteFragmnet.this);
            dialog.show(getFragmentManager(), "note_fragment");
            break;
        }

    }

    @Override
    public void onNewNoteAdded(NotesNew noteNew) {
        // Appends to the adapter without reloading from the controller, then re-expands group 0 so
        // the new note is visible.
        mNotesAdapter.add(noteNew);
        medicineList.expandGroup(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ACTION_WEB_NOTES_UPDATE);
        getActivity().registerReceiver(mNotesUiReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mNotesUiReceiver);
    }

    public class UpdateUiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("UpdateUiReceiver", "onReceive");
            Patient patient = patientCntrl.getPatient(mContext, mPatientId);
            if (patient.getStatus() == 0) {
                mBtn_note.setVisibility(View.GONE);
                // Only a dialog that is currently showing is dismissed.
                if(dialog != null){
                	if(dialog.isVisible()){
                		dialog.dismiss();
                	}
                }
            }else{
                // Reapplies the rules from onCreateView in order: show the button first, then hide
                // it again for managed users without operations rights.
                if (mBtn_note.getVisibility() == View.GONE) {
                    mBtn_note.setVisibility(View.VISIBLE);
                }
                if (mUser.isMannaged()) {
                    if (!mUser.canAddPatientOperationsRights()) {
                        mBtn_note.setVisibility(View.GONE);
                    }
                }
            }
            // The note list is reloaded on every broadcast, whatever the patient's status.
            setNotesList();
        }
    }
}
