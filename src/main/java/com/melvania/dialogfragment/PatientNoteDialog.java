/*
 * Collects a free-text note for one patient and, when that patient has an undischarged admission,
 * saves it locally, starts EmrService, notifies an optional listener and sends an analytics event.
 * The patient id arrives in the fragment arguments under "patient_id". The author string is built
 * from the stored user profile only when the credential store reports a login. Any OK press with
 * non-empty text closes the dialog, whether or not the note could be saved.
 */
package com.melvania.dialogfragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melvania.controller.NotesNewCntrl;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.entities.NotesNew;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.CocoaApplication;
import com.melvania.webservice.service.EmrService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selterel.R;

public class PatientNoteDialog extends DialogFragment implements
		View.OnClickListener {

	private static final String TAG = null;
	private Context mContext;
	/**
	 * Stays 0 when no arguments were supplied, because getLong is not called in that case.
	 */
	private long mPatientId;
	EditText edit_note;
	Button btn_cancle, btn_ok;
	private NewNoteAddListener mNewNoteAddListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		
		View noteView = inflater.inflate(R.layout.pms_note_dialog, container,
				false);
		edit_note = (EditText) noteView.findViewById(R.id.medi_dilog_edit);
		btn_cancle = (Button) noteView.findViewById(R.id.medi_note_cancle);
		btn_ok = (Button) noteView.findViewById(R.id.medi_note_ok);
		btn_ok.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);

		getDialog().setTitle(getResources().getString(R.string.new_notes));

		Bundle mBundleData = getArguments();
		if (mBundleData != null) {
			mPatientId = mBundleData.getLong("patient_id");
		}

		// Each setSoftInputMode call sets the whole mode, so the window ends up with the value
		// from the second call.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		return noteView;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.medi_note_cancle:
			dismiss();

			break;
		case R.id.medi_note_ok:

			String noteText = edit_note.getText().toString();

			// Empty text shows an inline error and leaves the dialog open, because this break
			// skips the dismiss below.
			if (TextUtils.isEmpty(noteText)) {
				edit_note.setError("please add notes");
				break;
			} else {
				String username = "";

				AppSharedUserPreferences mUserPrefs = new AppSharedUserPreferences(
						getActivity().getApplicationContext());

				AppCredentialPreferences credentialPrefs = new AppCredentialPreferences(
						mContext);

				// When not logged in, the author stays an empty string. Otherwise first name "A",
				// last name "B" and position "C" give "A B (C) ", with a trailing space.
				if (credentialPrefs.isLoggedIn()) {
					String firstname = mUserPrefs.getFirstName();
					String lastname = mUserPrefs.getLastName();
					String job = mUserPrefs.getPosition();
					username = firstname + " " + lastname + " (" + job + ") ";
				} 

				PatientCntrl cntrl = new PatientCntrl();
				Patient  patient = cntrl.getPatient(getActivity().getApplicationContext(), mPatientId);

				PatientAdmissionDischCntrl admissionCntrl = new PatientAdmissionDischCntrl();
				// Notes are tied to the open admission. Without one, nothing is stored and only a
				// toast is shown.
				PatientAdmissionDisch patientAdm = admissionCntrl.getPatientAdmissionUndischarged(mContext.getApplicationContext(), mPatientId);
				if (patientAdm != null) {
					NotesNew notes = new NotesNew(noteText,
							System.currentTimeMillis(), username,
							1, patient.getId(),
							patient.getServerId(), patientAdm.getId());
					
					
					NotesNewCntrl notesCntrl = new NotesNewCntrl();
					Uri rowUri = notesCntrl.insert(getActivity().getApplicationContext(), notes);
					// The insert returns a content Uri whose last path segment is the new row id.
					// That id is written back into the note so the listener receives the stored
					// id.
					long inserted_row_id = Long.valueOf(rowUri.getLastPathSegment());

					notes.setID(inserted_row_id);
					// Called only after the row has been inserted.
					pushItem();

					if (mNewNoteAddListener != null) {
						mNewNoteAddListener.onNewNoteAdded(notes);
					}
					Toast.makeText(mContext, " note submitted ",
							Toast.LENGTH_SHORT).show();
					
					// Google Analytics for Note created
					CocoaApplication application = (CocoaApplication) getActivity().getApplication();
					Tracker tracker = application.getTracker(CocoaApplication.TrackerName.APP_TRACKER);
					tracker.setScreenName(getString(R.string.action_notes_created));
					tracker.send(new HitBuilders.EventBuilder()
						.setCategory(getString(R.string.category_emr))
						.setAction(getString(R.string.action_notes_created))
						.build());
				} else {
					Toast.makeText(mContext, " unable  to  submit note",
							Toast.LENGTH_SHORT).show();
				}
			}

			dismiss();
		default:
			break;
		}

	}

	public void setNewNoteAddListener(NewNoteAddListener newNoteAddListener) {
		this.mNewNoteAddListener = newNoteAddListener;
	}

	public interface NewNoteAddListener {
		void onNewNoteAdded(NotesNew notes);
	}

	/**
	 * Starts EmrService with a fixed action through the host activity, so the fragment must still
	 * be attached when this runs.
	 */
	public void pushItem() {

		Log.d(TAG, "push NotesNew called");
		Intent iPush = new Intent(
				getActivity().getApplicationContext(),
				EmrService.class);
		iPush.setAction("com.tacktile.testing.inappbill.PUSH");
		getActivity().startService(iPush);
	}


}
