/*
 * Collects a new patient's details in a form and saves them, together with a variable list of
 * secondary diagnoses and an admission record. The secondary diagnoses live in
 * mArraySecondaryDiagnosis, one Diagnosis object per row. Each row's EditText and Remove button
 * carry that same object as a tag, so typing updates it in place and removal drops it from both
 * the list and the layout. Typing the first non-blank text into the newest row appends a fresh
 * empty row below it. submitPatient checks the names, inserts the patient, its non-empty diagnoses
 * and the admission through the controllers, then starts EmrService and leaves the screen, while
 * the row texts survive recreation through the saved-state bundle under KEY_STATE.
 */
package com.melvania.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvania.controller.DiagnosisCntrl;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.entities.Diagnosis;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.CocoaApplication;
import com.melvania.utility.Helper;
import com.melvania.webservice.service.EmrService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selterel.R;
import com.selterel.dialogfragment.DatePickerDialogFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PatientEntryFragment extends Fragment implements View.OnClickListener, DatePickerDialogFragment.DateSetListener {

	private final String TAG = getClass().getSimpleName();
	private EditText mEdtFirstName;
	private EditText mEdtLastName;
	private EditText mEdtPrimaryDiagnosis;
	private EditText mEdtEthinicity;
	private SegmentedGroup mRadioGender;
	private EditText mEdtRoomName;
	private EditText mEdtWard;
	private TextView mTxtmAge;
	private Date mDob;
	/**
	 * Values for the R.id.tag_old_edit_text tag on a diagnosis EditText: NEW marks a row that will
	 * still append a row on its first non-blank input, and OLD marks one that already has.
	 */
	private final int EDITTEX_OLD = 0;
	private final int EDITTEX_NEW = 1;

	private DatePickerDialogFragment datePickerDialogFragment;

	public static final int REQUEST_TODAY_DATE = 10;
	public static final int REQUEST_DOB = 20;
	/**
	 * One Diagnosis per visible secondary-diagnosis row, in row order; its text is what
	 * submitPatient saves and what onSaveInstanceState stores.
	 */
	private ArrayList<Diagnosis> mArraySecondaryDiagnosis;
	private LinearLayout mConatinerSecondaryDiagnosis;

	public interface DismissListener {
		public void onDismiss();
	}

	/**
	 * Set in onAttach only when the host activity implements DismissListener; otherwise it stays
	 * null and is skipped after a save.
	 */
	private DismissListener mDismissListener;
	ArrayList<String> state;
	/**
	 * Static counters for the view ids of generated rows, shared by all instances and never reset:
	 * EditTexts count up from 1 and Remove buttons count down from 100000000, so the first row
	 * gets 1 and 100000000 and the second gets 2 and 99999999. The EditText's layout rules refer
	 * to the button's id, so that id must be unique within the row.
	 */
	static int id = 1;
	static int idDel = 100000000;
	public final static String KEY_STATE = "state";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.pms_fragement_patiententry, null, false);
		getById(view);
		Log.d(TAG, "saved instance:" + savedInstanceState);
		// On recreation one row is rebuilt per saved string, in saved order, which includes any
		// empty trailing row; a first creation starts with a single empty row.
		if (savedInstanceState != null) {
			state = savedInstanceState.getStringArrayList(KEY_STATE);
			if (state != null) {
				for (int i = 0; i < state.size(); i++) {
					Log.d(TAG, "state" + i + "=" + state.get(i));
					populateDiagnosis(state.get(i));
				}
				return view;
			}
		} else {
			populateDiagnosis("");
		}
		
		
		
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Takes the row texts in list order, untrimmed and including empty ones, so onCreateView
		// can rebuild the same rows.
		state = new ArrayList<String>();
		for (int i = 0; i < mArraySecondaryDiagnosis.size(); i++) {
			state.add(mArraySecondaryDiagnosis.get(i).getDiagnosis());
		}
		outState.putStringArrayList(KEY_STATE, state);
	}

	private void getById(View view) {
		mEdtFirstName = (EditText) view.findViewById(R.id.edt_firstName);
		mEdtLastName = (EditText) view.findViewById(R.id.edt_lastName);
		mEdtPrimaryDiagnosis = (EditText) view.findViewById(R.id.edt_primaryDiagnosis);
		mEdtEthinicity = (EditText) view.findViewById(R.id.edt_nationality);
		
		mRadioGender = (SegmentedGroup) view.findViewById(R.id.rd_gender);
		mRadioGender.setTintColor(getResources().getColor(R.color.radio_bg));
		
		mEdtRoomName = (EditText) view.findViewById(R.id.edt_room_entry);
		mEdtWard = (EditText) view.findViewById(R.id.edt_ward);
		
		
		
		mConatinerSecondaryDiagnosis = (LinearLayout) view.findViewById(R.id.ll_diagnosis_list);
		mTxtmAge = (TextView) view.findViewById(R.id.edt_Age);

		// init must run here, before onCreateView calls populateDiagnosis, because every row is
		// added to the list that init creates.
		init();
	}

	private void init() {

		// mDob starts as the current moment; onClick opens the date picker on its day, month and
		// year, and submitPatient sends its epoch milliseconds as the age value.
		mDob = new Date();
		mArraySecondaryDiagnosis = new ArrayList<Diagnosis>();
		mTxtmAge.setOnClickListener(this);
	}

	private void populateDiagnosis(final String seconderyDiagnosis) {
		Log.d(TAG, "popoulate diagnosis " + seconderyDiagnosis);
		// Builds one row and appends it both to mArraySecondaryDiagnosis and to the container, so
		// the list and the visible rows stay in the same order.
		final Diagnosis diagnosis = new Diagnosis(1, 0, 0, 0, 0,
				seconderyDiagnosis, 0, 0);
		mArraySecondaryDiagnosis.add(diagnosis);

		RelativeLayout top = new RelativeLayout(getActivity());
		top.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		final EditText edtTextdiagnosisText = new EditText(getActivity());
		
		edtTextdiagnosisText.setText(seconderyDiagnosis);
		edtTextdiagnosisText.setId(id);
		id++;
		edtTextdiagnosisText.setSingleLine();
		InputFilter[] FilterArray = new InputFilter[1];
		// Each secondary diagnosis is cut to at most 15 characters, whether it is typed or set
		// from restored state.
		FilterArray[0] = new InputFilter.LengthFilter(15);
		edtTextdiagnosisText.setFilters(FilterArray);
		edtTextdiagnosisText.setBackgroundResource(R.drawable.edttext);
		edtTextdiagnosisText.setHint(getResources().getString(R.string.secondary_diagnosis));
		edtTextdiagnosisText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
		// The default tag holds this row's Diagnosis for the watcher to update; the keyed tag
		// holds the NEW or OLD state.
		edtTextdiagnosisText.setTag(diagnosis);
		edtTextdiagnosisText.setTag(R.id.tag_old_edit_text, EDITTEX_NEW);
		
		final Button btn_Del = new Button(getActivity());
		btn_Del.setText("Remove");
		btn_Del.setId(idDel);
		idDel--;

		// A row that starts empty hides its Remove button until afterTextChanged shows it on the
		// first edit; INVISIBLE still takes layout space, so the EditText placed left of it keeps
		// its width.
		if (TextUtils.isEmpty(seconderyDiagnosis)) {
			btn_Del.setVisibility(View.INVISIBLE);
		}

		

		edtTextdiagnosisText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d(TAG, "onTextChanged :" + s);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.d(TAG, "beforeTextChanged :" + s);
			}

			@Override
			public void afterTextChanged(Editable s) {
				btn_Del.setVisibility(View.VISIBLE);
				Log.d(TAG, "afterTextChanged :" + s.toString());
				String strDiagnosis = s.toString().trim();

				Diagnosis preStringDiagnosis = (Diagnosis) edtTextdiagnosisText.getTag();
				Log.d(TAG, "afterTextChanged  preStringDiagnosis:"+preStringDiagnosis.getDiagnosis());
				
				// The untrimmed text is stored in the row's Diagnosis; only the emptiness check
				// below trims.
				preStringDiagnosis.setDiagnosis(s.toString());
				
				preStringDiagnosis = (Diagnosis) edtTextdiagnosisText.getTag();
				Log.d(TAG, "afterTextChanged  preStringDiagnosis:"+preStringDiagnosis.getDiagnosis());

				Integer statuseINt = (Integer) edtTextdiagnosisText.getTag(R.id.tag_old_edit_text);

				// the first non-empty input in the newest row appends a fresh empty row
				if (!TextUtils.isEmpty(s.toString().trim())&& statuseINt == 1) {

					edtTextdiagnosisText.setTag(R.id.tag_old_edit_text, EDITTEX_OLD);

					populateDiagnosis("");
				}

				

			}

		});

		RelativeLayout.LayoutParams param_diagnosistext = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The EditText fills the row from the left edge up to the Remove button and matches the
		// button's top and bottom; the button sits at the row's top right.
		param_diagnosistext.addRule(RelativeLayout.LEFT_OF, btn_Del.getId());
		param_diagnosistext.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param_diagnosistext.addRule(RelativeLayout.ALIGN_TOP, btn_Del.getId());
		param_diagnosistext.addRule(RelativeLayout.ALIGN_BOTTOM, btn_Del.getId());
		edtTextdiagnosisText.setLayoutParams(param_diagnosistext);
		top.addView(edtTextdiagnosisText);

		

		RelativeLayout.LayoutParams param_btn_del = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		param_btn_del.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		param_btn_del.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btn_Del.setLayoutParams(param_btn_del);
		btn_Del.setTag(diagnosis);
		top.addView(btn_Del);

		btn_Del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's parent is the row layout, so removing it takes the EditText too;
				// dropping the tagged Diagnosis from the list keeps the row out of the save and
				// out of the saved state.
				View tempview = (View) v.getParent();
				Diagnosis diagnosisObject = (Diagnosis) v.getTag();
				mArraySecondaryDiagnosis.remove(diagnosisObject);
				mConatinerSecondaryDiagnosis.removeView(tempview);

			}
		});

		mConatinerSecondaryDiagnosis.addView(top);

	}

	@Override
	public void onClick(View v) {
		Log.v(TAG, "onclick  ");

		switch (v.getId()) {

			case R.id.edt_Age:
				// Opens the picker preset to mDob's day, month and year, with the zero-based
				// Calendar month passed as is; the chosen date comes back through dateSet with
				// REQUEST_DOB.
				if (mDob == null) {
					datePickerDialogFragment = DatePickerDialogFragment.getInstance(REQUEST_DOB);
				} else {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(mDob);
					datePickerDialogFragment = DatePickerDialogFragment.getInstance(
							calendar.get(Calendar.DAY_OF_MONTH),
							calendar.get(Calendar.MONTH),
							calendar.get(Calendar.YEAR),
							REQUEST_DOB);
				}
				if (datePickerDialogFragment != null) {
					datePickerDialogFragment.show(getChildFragmentManager(), "date_picker");
				}

				break;

			default:
				break;
		}

	}

	@Override
	public void dateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth, int requestCode) {
		Log.d(TAG, "dateSet. RequestCode:" + requestCode);

		// Builds the chosen date at local midnight with zero milliseconds and shows, in the age
		// field, the text Helper.setTime derives from it and mDob.
		Calendar c = Calendar.getInstance();
		c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		mTxtmAge.setText(Helper.setTime(c, mDob));

	}

	/**
	 * Inserts the patient, then each non-empty secondary diagnosis, then an admission record, all
	 * under the new patient id. Any exception ends the inserts, is logged and shown to the user,
	 * and the form stays open without starting the service or the dismiss callback.
	 */
	public void submitPatient() {
		// rd_M maps to gender 0; any other checked id, including none checked, maps to 1.
		int id = mRadioGender.getCheckedRadioButtonId();
		Integer gender = (id == R.id.rd_M) ? 0 : 1;

		if (isValidated()) {

			String first_name = mEdtFirstName.getText().toString().trim();
			String last_name = mEdtLastName.getText().toString().trim();
			String diagnosis = mEdtPrimaryDiagnosis.getText().toString().trim();
			String roomName = mEdtRoomName.getText().toString();
			
			// The age value sent is mDob as epoch milliseconds, not a count of years.
			Long age = mDob.getTime();

			String nationality = mEdtEthinicity.getText().toString().trim();
			gender = (id == R.id.rd_M) ? 0 : 1;
			// The patient row's admission time is the moment of submission.
			long admittedTimeStamp = System.currentTimeMillis();

			String ward = mEdtWard.getText().toString();

			Long userId = new AppSharedUserPreferences(getActivity().getApplicationContext()).getUserId();
			
			Patient _patient = new Patient(first_name, last_name, diagnosis,
					roomName, admittedTimeStamp, 0, gender, nationality, age,1,1, userId,0,0,0,ward,"");
			
			_patient.setUserId(new AppSharedUserPreferences(getActivity()).getUserId());

			Uri uri;
			PatientCntrl pc = new PatientCntrl();
			String patientID;
			try {
				// The insert returns a Uri whose last segment is used as the new patient id, so a
				// Uri ending in /42 yields patientID "42"; a null Uri or a non-numeric segment
				// throws into the catch below.
				uri = pc.insert(getActivity(), _patient);
				patientID = uri.getLastPathSegment();

				for (int i = 0; i < mArraySecondaryDiagnosis.size(); i++) {
					Diagnosis secondaryDiagnosis = mArraySecondaryDiagnosis.get(i);
					// Empty rows, including any empty trailing row, are skipped; each other row
					// becomes a new Diagnosis linked to the patient id parsed as an int and to the
					// patient's server id.
					if (!TextUtils.isEmpty(secondaryDiagnosis.getDiagnosis())) {
						DiagnosisCntrl diagnosisCntrl = new DiagnosisCntrl();

						Diagnosis diagnosis2 = new Diagnosis(
								1,
								_patient.getUserId(),
								0,
								0, Integer.valueOf(patientID),
								secondaryDiagnosis.getDiagnosis(),
								_patient.getServerId(),
								0);

						diagnosisCntrl.insert(getActivity(), diagnosis2);

					}

				}
				// The admission record takes the patient id parsed as a long, the current time,
				// the user id read above and the user name from Helper.
				PatientAdmissionDisch patientAdmissionDisch = new PatientAdmissionDisch(0, Long.parseLong(patientID), 0, System.currentTimeMillis(), userId, Helper.getUserName(getActivity().getApplicationContext()),1);

			    PatientAdmissionDischCntrl  patientAdmissionDischCntrl = new PatientAdmissionDischCntrl();
			    patientAdmissionDischCntrl.insert(getActivity().getApplicationContext(), patientAdmissionDisch);
				
				// Send Analytics log
				CocoaApplication application = (CocoaApplication) getActivity().getApplication();
				Tracker t = application.getTracker(CocoaApplication.TrackerName.APP_TRACKER);
				t.setScreenName(getString(R.string.action_patient_created));
				t.send(new HitBuilders.EventBuilder().setCategory(getString(R.string.category_emr)).setAction(getString(R.string.action_patient_created)).build());
				
				
			} catch (Exception e) {
				Log.e(TAG, "submitPatient failed", e);
				Toast.makeText(getActivity(), "could not save patient", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Reached only after every insert and the analytics call succeed: starts EmrService
			// with the push action, notifies the host if it listens, then backs out of this
			// screen.
			Intent intent = new Intent(getActivity(), EmrService.class);
			intent.setAction("com.tacktile.testing.inappbill.PUSH");
			getActivity().startService(intent);

			if (mDismissListener != null) {
				mDismissListener.onDismiss();
			}
			getActivity().onBackPressed();

		} else {
			Toast.makeText(getActivity(), "please add all values", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Returns true only when both the trimmed first and last names are non-empty; otherwise it
	 * sets an error on the first missing one. No other field is checked.
	 */
	boolean isValidated() {
		boolean isValid = false;

		if (TextUtils.isEmpty(mEdtFirstName.getText().toString().trim())) {
			mEdtFirstName.setError("add first Name");
		} else if (TextUtils.isEmpty(mEdtLastName.getText().toString().trim())) {
			mEdtFirstName.setError(null);
			mEdtLastName.setError("add last Name");
		} else {
			isValid = true;
		}

		return isValid;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement DismissListener throws ClassCastException here, which
			// is ignored, leaving the listener null.
			mDismissListener = (DismissListener) activity;
		} catch (ClassCastException e) {

		}
	}
	

}
