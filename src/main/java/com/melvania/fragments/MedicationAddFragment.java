/*
 * A form that enters a new medication regimen for a patient, or edits an existing one. The
 * arguments supply patient_id and prescriprtion_id, and a nonzero prescription id loads that
 * record through PrescriptionCntrl and fills the fields. Frequency and dates come from picker
 * dialogs that report back through getSelectedDose. The chosen values go into fields that
 * onSaveInstanceState stores together with infoType, so after recreation the picker that was open
 * is shown again by clicking its view. submitDrug validates the input, deactivates any record
 * being edited, inserts a new Prescription, pushes the data, sends an analytics event and pops the
 * back stack.
 */
package com.melvania.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvania.controller.PrescriptionCntrl;
import com.melvania.dialogfragment.MedicationDatepickerDialog;
import com.melvania.dialogfragment.MedicationDoseFrequencyPickDialog;
import com.melvania.entities.Prescription;
import com.melvania.interfaces.AddNewDoseInterface;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.CocoaApplication;
import com.melvania.utility.Helper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selterel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class MedicationAddFragment extends Fragment implements
		View.OnClickListener, AddNewDoseInterface {
	private FragmentActivity mContex;
	/**
	 * setUpdateView matches stored values against these arrays without regard to case to pick the
	 * spinner index, so a value not found in an array leaves that spinner on its first entry.
	 */
	private String[] mUnits = { "g", "mg", "mcg", "ng" };
	private String[] mRoutes = { "oral", "IV", "IM", "SC" };

	private TextView mTxtFrequency;
	private TextView mTxtStartDate;
	private TextView mTxtEndDate;
	private Date mStartDate;
	private Date mEndDate;

	private Spinner mSpnRoute;
	private Spinner mSpnUnit;

	private Button mBtnNotes;
	private Button mBtnChartMedication;
	private EditText mEdtIndication;
	private EditText mEdtDoseQuantity;
	private EditText mEdtDrugname;
	private LinearLayout mLLFrequencyConatiner;

	private long mPatientId;
	private long mPresc_Id;
	private static final String TAG = MedicationAddFragment.class
			.getSimpleName();
	private PrescriptionCntrl mPrescriptionCntrl;

	private Bundle mBundleData;
	private Prescription mPrescription;

	private String mComments;
	public static final int ADDITIONAL_NOTES = 12;
	private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
			"dd/MM/yyyy");
	/**
	 * Stays false until the unit spinner's first onItemSelected, which Spinner fires for its
	 * initial selection; that first call is skipped, so only later unit choices open the route
	 * spinner.
	 */
	private boolean mIsSpnRoutFirstClick = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mBundleData = getArguments();

		// Without arguments both ids stay 0, and the fragment behaves as a new entry for patient
		// id 0.
		if (mBundleData != null) {
			mPatientId = mBundleData.getLong("patient_id");
			mPresc_Id = mBundleData.getLong("prescriprtion_id");
		}

		mPrescriptionCntrl = new PrescriptionCntrl();
		View v = inflater.inflate(R.layout.medication_add_new, container, false);
		mContex = getActivity();
		getViewById(v);
		regListener();
		SpinnerAdapter sp = new SpinnerAdapter(getActivity(),
				R.layout.pms_medication_spn_txt, mRoutes);
		sp.setDropDownViewResource(R.layout.pms_medication_spn_txt);
		mSpnRoute.setAdapter(sp);
		mSpnUnit.setAdapter(new SpinnerAdapter(getActivity(),
				R.layout.pms_medication_spn_txt, mUnits));

		// setUpdateView runs before the saved state is restored, so restored frequency and date
		// values overwrite the ones loaded from the record.
		if (mPresc_Id != 0) {
			setUpdateView();
		}

		if (savedInstanceState != null) {
			frequency = savedInstanceState.getString("frequency");
			sdate = savedInstanceState.getString("sdate");
			edate = savedInstanceState.getString("edate");
			if (savedInstanceState.containsKey("startDateValue")) {
				// Restoring the Date objects matters because submitDrug checks mStartDate for null
				// and reads mEndDate for the stored end time, not the label text.
				mStartDate = (Date) savedInstanceState.getSerializable("startDateValue");
			}
			if (savedInstanceState.containsKey("endDateValue")) {
				mEndDate = (Date) savedInstanceState.getSerializable("endDateValue");
			}
			if (!TextUtils.isEmpty(frequency)) {
				mTxtFrequency.setText(frequency);
			}
			if (!TextUtils.isEmpty(sdate)) {
				mTxtStartDate.setText(sdate);
			}
			if (!TextUtils.isEmpty(edate)) {
				mTxtEndDate.setText(edate);
			}

			// Reopen the picker or dialog that was showing before the state was saved
			infoType = savedInstanceState.getInt("infoType");
			// For example, a saved 6 clicks the start date label, and its handler shows the picker
			// again and sets infoType back to 6. The -1 set after a pick or a closed notes dialog
			// falls to the default branch, and so does the 0 a fresh fragment starts with.
			switch (infoType) {
			case 5:
				mLLFrequencyConatiner.performClick();
				break;
			case 6:
				mTxtStartDate.performClick();
				break;
			case 7:
				mTxtEndDate.performClick();
				break;
			case ADDITIONAL_NOTES:
				mBtnNotes.performClick();
				break;
			default:
				break;
			}

		}

		return v;
	}

	/* -1 for none, 5 for frequency, 6 for start date, 7 for end date, 12 for additional notes */
	int infoType;
	/**
	 * These hold the label texts set by getSelectedDose, so that they survive recreation;
	 * setUpdateView does not set them.
	 */
	String frequency;
	String sdate, edate;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("infoType", infoType);
		outState.putString("frequency", frequency);
		outState.putString("edate", edate);
		outState.putString("sdate", sdate);
		outState.putSerializable("startDateValue", mStartDate);
		outState.putSerializable("endDateValue", mEndDate);

		super.onSaveInstanceState(outState);
	}

	private void regListener() {
		// Chains data entry: Enter on the quantity field opens the unit spinner, and picking a
		// unit then opens the route spinner.
		mEdtDoseQuantity.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-up event on the "enter" button
				if ((event != null)
						&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_UP)) {
					// Perform action on key press
					mSpnUnit.performClick();
					// Returning true consumes only the Enter key-up; every other key event goes on
					// to the field.
					return true;
				}
				return false;
			}

		});
		mSpnUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (mIsSpnRoutFirstClick) {
					mSpnRoute.performClick();
				}
				mIsSpnRoutFirstClick = true;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		mTxtStartDate.setOnClickListener(this);
		mTxtEndDate.setOnClickListener(this);
		mLLFrequencyConatiner.setOnClickListener(this);
		mBtnChartMedication.setOnClickListener(this);
		mBtnNotes.setOnClickListener(this);

	}

	private void getViewById(View v) {
		mEdtDrugname = (EditText) v
				.findViewById(R.id.medication_add_medication_name);
		mEdtIndication = (EditText) v
				.findViewById(R.id.medication_add_indication);
		mTxtFrequency = (TextView) v
				.findViewById(R.id.medication_add_frequency);
		mLLFrequencyConatiner = (LinearLayout) v
				.findViewById(R.id.medication_add_ll_frequency_conatainer);
		mEdtDoseQuantity = (EditText) v
				.findViewById(R.id.medication_add_drugdosing_edt_quantity);
		mTxtStartDate = (TextView) v.findViewById(R.id.medication_add_startdate);
		mTxtEndDate = (TextView) v.findViewById(R.id.medication_add_enddate);
		mSpnUnit = (Spinner) v.findViewById(R.id.medication_add_drugdosing_spn_unit);
		mSpnRoute = (Spinner) v.findViewById(R.id.medication_add_drugdosing_spn_Route);
		mBtnChartMedication = (Button) v.findViewById(R.id.medication_add_chartmedication);
		mBtnNotes = (Button) v.findViewById(R.id.medication_add_additionalnotes);
	}

	private void setUpdateView() {

		// In edit mode the drug name field is hidden, yet it is still filled from the record
		// below, so the drug name check in submitDrug passes.
		mBtnChartMedication.setText("update regiment");
		mEdtDrugname.setVisibility(View.GONE);

		mPrescription = mPrescriptionCntrl.getPrescriptionByLocalId(mContex,
				mPresc_Id);
		long endDate = mPrescription.getEndDate();
		// This local variable hides the frequency field, so the field stays null until the
		// frequency picker is used.
		String frequency = mPrescription.getFrequency();

		String indication = mPrescription.getIndication();
		String medicineName = mPrescription.getMedicineName();

		String quantity = mPrescription.getQuantity();
		String route = mPrescription.getRoute();

		long startDate = mPrescription.getStartDate();

		String unit = mPrescription.getUnit();

		mComments = mPrescription.getComments();

		mEdtDrugname.setText(medicineName);
		mEdtDoseQuantity.setText(quantity + "");
		mEdtIndication.setText(indication);
		mTxtFrequency.setText(frequency);

		for (int i = 0; i < mUnits.length; i++) {
			if (mUnits[i].equalsIgnoreCase(unit)) {
				mSpnUnit.setSelection(i);
				break;
			}
		}

		for (int i = 0; i < mRoutes.length; i++) {
			if (mRoutes[i].equalsIgnoreCase(route)) {
				mSpnRoute.setSelection(i);
				break;
			}
		}

		// Setting mStartDate from the stored millis lets submitDrug pass its start date check
		// without the picker being used.
		Calendar calStart = Calendar.getInstance();
		calStart.setTimeInMillis(startDate);
		mStartDate = calStart.getTime();
		String format = mSimpleDateFormat.format(calStart.getTime());
		mTxtStartDate.setText(format);

		// An end time of 0 is shown as indefinite, which matches submitDrug writing 0 when
		// mEndDate is null.
		if (endDate == 0) {
			mTxtEndDate.setText(getResources().getString(R.string.indefinite));
		} else {

			Calendar calend = Calendar.getInstance();
			calend.setTimeInMillis(endDate);
			mEndDate = calend.getTime();
			String enddate = mSimpleDateFormat.format(calend.getTime());
			// For a start of 01/03/2020 and an end of 15/03/2020 the label reads "15/03/2020 (2
			// week, 0 day )".
			mTxtEndDate.setText(enddate + " "
					+ daysBetween(mEndDate, mStartDate));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.medication_add_ll_frequency_conatainer:

			MedicationDoseFrequencyPickDialog frequencyDialog = new MedicationDoseFrequencyPickDialog(
					mContex);
			frequencyDialog.setListener(this);
			frequencyDialog.show();
			// infoType is set after the dialog is shown, so onSaveInstanceState records which
			// picker is open.
			infoType = 5;

			break;

		case R.id.medication_add_startdate:
			// The 6 and 7 passed to the date dialog match the cases getSelectedDose handles for
			// the start and end dates.
			MedicationDatepickerDialog dateDialog = new MedicationDatepickerDialog(
					getActivity(), 6);
			dateDialog.setListener(this);
			dateDialog.show();
			infoType = 6;

			break;

		case R.id.medication_add_enddate:
			MedicationDatepickerDialog dateDialogEnd = new MedicationDatepickerDialog(
					getActivity(), 7);
			dateDialogEnd.setListener(this);
			dateDialogEnd.show();
			infoType = 7;

			break;

		case R.id.medication_add_additionalnotes:
			AlertDialog.Builder manualTaskDialog = new AlertDialog.Builder(
					mContex);
			manualTaskDialog.setTitle(getResources().getString(
					R.string.med_additional_notes));
			View inflate = LayoutInflater.from(mContex).inflate(
					R.layout.pms_dialog_notesdialogfragment, null);
			manualTaskDialog.setView(inflate);

			final EditText edtTask = (EditText) inflate
					.findViewById(R.id.d_ndf_edt_addNotes);
			Button btnCancle = (Button) inflate
					.findViewById(R.id.d_ndf_btn_cancel);
			Button btnAddTask = (Button) inflate
					.findViewById(R.id.d_ndf_btn_addNotes);
			// The dialog uses the buttons of its own inflated layout, so dismissing it is handled
			// by the listeners below rather than by builder buttons.
			final AlertDialog dialog = manualTaskDialog.create();

			dialog.show();
			infoType = ADDITIONAL_NOTES;

			if (mComments != "" && mComments != null) {
				edtTask.setText(mComments);
				edtTask.setSelectAllOnFocus(true);
			}

			btnCancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Resetting infoType keeps a closed notes dialog from being reopened after
					// recreation.
					infoType = -1;

				}
			});

			btnAddTask.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Blank or whitespace-only notes are refused with a field error, so mComments
					// only ever changes to non-empty trimmed text.
					if (!TextUtils.isEmpty(edtTask.getText().toString().trim())) {
						mComments = edtTask.getText().toString().trim();
						dialog.dismiss();
						infoType = -1;

					} else {
						edtTask.setError("please add notes");
					}

				}
			});

			break;

		case R.id.medication_add_chartmedication:
			submitDrug();

			break;

		default:
			break;

		}

	}

	@Override
	public void getSelectedDose(int infoType, int doseInfo, String doseQunt) {
		// The field is cleared first, so a finished pick is not reopened after recreation; the
		// parameter of the same name decides the case.
		this.infoType = -1;

		switch (infoType) {
		case 5:
			mTxtFrequency.setText(doseQunt);
			frequency = doseQunt;
			break;
		case 6:
			mStartDate = null;
			try {
				// mStartDate was set to null first, so a parse failure leaves it null and
				// submitDrug reports a missing start date even though the label shows text.
				mStartDate = mSimpleDateFormat.parse(doseQunt);
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e(TAG, "Date parse exception");
			}
			mTxtStartDate.setText(doseQunt);
			sdate = doseQunt;
			break;

		case 7:
			mEndDate = null;

			try {
				// A null value means no end date, and the regimen is shown as indefinite.
				if (doseQunt != null) {
					mEndDate = mSimpleDateFormat.parse(doseQunt);
					// This uses the current mStartDate; if no start date is set yet, Joda treats
					// the null Date as the current instant.
					String daysBetween = daysBetween(mEndDate, mStartDate);
					mTxtEndDate.setText(doseQunt + " " + daysBetween);
					edate = (doseQunt + " " + daysBetween);
				} else {
					// No end date means the regimen runs indefinitely
					mEndDate = null;
					mTxtEndDate.setText(getString(R.string.indefinite));
					edate = getString(R.string.indefinite);
				}
			} catch (ParseException e) {
				e.printStackTrace();
				Log.e(TAG, "Date parse exception");
			}

			break;

		default:
			break;
		}

	}

	/**
	 * The checks run in order, and the first one that fails shows its error and stops the submit,
	 * so nothing is saved until all of them pass.
	 */
	void submitDrug() {
		String mUnitUnit, mRouteUnit;

		mRouteUnit = (String) mSpnRoute.getSelectedItem();
		mUnitUnit = (String) mSpnUnit.getSelectedItem();
		String createdBy;
		AppSharedUserPreferences appSharedUserPreferences = new AppSharedUserPreferences(
				mContex);
		Long userId = appSharedUserPreferences.getUserId();
		String firstName = appSharedUserPreferences.getFirstName();
		String lastName = appSharedUserPreferences.getLastName();
		String position = appSharedUserPreferences.getPosition();
		// Builds a label of the form "First Last (Position)" from the stored user profile.
		createdBy = firstName + " " + lastName + " " + "(" + position + ")";

		if (TextUtils.isEmpty(mEdtDrugname.getText().toString())) {
			mEdtDrugname.setError("please add drug");
		} else if (TextUtils.isEmpty(mEdtIndication.getText().toString())) {
			mEdtIndication.setError("please add Indication");
		} else if (TextUtils.isEmpty(mEdtDoseQuantity.getText().toString())) {
			mEdtDoseQuantity.setError("please add dose quantity");
		} else {
			if (mUnitUnit == null) {
				Toast.makeText(mContex, "please add dosage unit", Toast.LENGTH_SHORT).show();
			} else if (mRouteUnit == null) {
				Toast.makeText(mContex, "please add dosage route", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(mTxtFrequency.getText().toString())) {
				Toast.makeText(mContex, "please select frequecy", Toast.LENGTH_SHORT).show();
				return;
			} else if (mStartDate == null) {
				Toast.makeText(mContex, "please select start date", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(mTxtEndDate.getText().toString())) {
				Toast.makeText(mContex, "please select end date", Toast.LENGTH_SHORT).show();
				return;
			}

			String _qauntity;
			try {
				_qauntity = mEdtDoseQuantity.getText().toString();
			} catch (Exception e1) {
				Log.e(TAG, "add proper dosage quantity");
				Toast.makeText(mContex, "add proper dosage quantity", Toast.LENGTH_SHORT).show();
				return;
			}
			String _drugName = mEdtDrugname.getText().toString();
			String _indication = mEdtIndication.getText().toString();
			String _frequency = mTxtFrequency.getText().toString();
			long _startdate = mStartDate.getTime();
			// 0 stands for no end date, as setUpdateView reads it.
			long _enddate = 0;
			if (mEndDate != null) {
				_enddate = mEndDate.getTime();
			}

			long createdTime = System.currentTimeMillis();
			// mPrescription is only loaded in edit mode, and then the old record is marked
			// inactive and updated, not rewritten with the new values.
			if (mPrescription != null) {

				// Deactivate the prescription being replaced
				mPrescription.setActiveFlag(0);
				// A sync flag of 1 is kept, and any other value becomes 2.
				if (mPrescription.getSyncFlag() == 1) {
					mPrescription.setSyncFlag(1);

				} else {
					mPrescription.setSyncFlag(2);
				}

				mPrescriptionCntrl.updateByLocalID(mContex, mPrescription);

			}

			// A new record is inserted on both paths, so an edit replaces the old record with a
			// fresh one built from the form.
			Prescription prescription = new Prescription(0, mPatientId,
					_drugName, _qauntity, mRouteUnit, _frequency, mUnitUnit,
					_indication, _startdate, _enddate, mComments, 1,
					createdBy, createdTime, 1, userId.longValue());

			mPrescriptionCntrl.insert(mContex, prescription);
			
			// The push runs only after the local insert, so the new record is included.
			Helper.pushData(mContex);
			
			Tracker t1 = ((CocoaApplication) getActivity().getApplication()).getTracker(CocoaApplication.TrackerName.APP_TRACKER);
			t1.setScreenName(getString(R.string.action_medication_created));
			t1.send(new HitBuilders.EventBuilder()
			.setCategory(getString(R.string.category_emr))
			.setAction(getString(R.string.action_medication_created))
			.build());
			
			Toast.makeText(mContex, "submited", Toast.LENGTH_SHORT).show();
			// Edit mode pops two back-stack entries and add mode pops one.
			if (mPresc_Id != 0) {
				getFragmentManager().popBackStack();
				getFragmentManager().popBackStack();
			} else {
				getFragmentManager().popBackStack();
			}
		}

	}

	/**
	 * Each call inflates a new row and ignores convertView. The constructor takes its inflater
	 * from mContex, so mContex must be set before construction, as onCreateView does.
	 */
	public class SpinnerAdapter extends ArrayAdapter<String> {
		private LayoutInflater layoutInflater;
		private String[] objects;
		private int layout;

		public SpinnerAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
			this.layout = textViewResourceId;
			layoutInflater = mContex.getLayoutInflater();
			this.objects = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = layoutInflater.inflate(R.layout.pms_medication_spn_txt,
					parent, false);
			TextView textView = (TextView) view.findViewById(R.id.txt1);
			textView.setText(objects[position]);
			return view;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// Drop-down rows get black text on a white background, separate from the closed
			// spinner's look.
			View view = layoutInflater.inflate(R.layout.pms_medication_spn_txt,
					null);
			TextView textView = (TextView) view.findViewById(R.id.txt1);
			textView.setText(objects[position]);
			textView.setTextColor(getResources().getColor(R.color.black));
			view.setBackgroundColor(getResources().getColor(R.color.white));
			return view;
		}

	}

	// Formats the span between the two dates as "(N week, M day )"
	public String daysBetween(Date endDate, Date startDate) {
		DateTime	enddateTime=new DateTime(endDate);
		DateTime	startdateTime=new DateTime(startDate);
		
		// Days.daysBetween counts whole days. For example, 10 days gives week 1 and days 3, so "(1
		// week, 3 day )", and 5 days gives "(5 day )". An end before the start, such as -3 days,
		// gives week 0 and days -3 and so prints "(0 day )".
		int daysBetween = Days.daysBetween(startdateTime, enddateTime).getDays();
		int week = daysBetween/7;
		int days = daysBetween%7;
		String diffdate = "";
		if(week>0){
			diffdate=week+" week, ";
		}
		if(days>0){
			diffdate+=""+days+" day ";
		}else{
			diffdate+=""+0+" day ";
		}
		return "("+diffdate+")";
	}
	
}
