/*
 * Edits an existing patient whose local id arrives as the "patient_id" long extra, filling the
 * form from the stored record and building one row per secondary diagnosis. Each row is an
 * EditText plus a Remove button, and the last row is always an empty placeholder that spawns a new
 * placeholder once text is typed into it. On Done, the form is validated and the patient record is
 * updated; the patient's diagnoses are then deleted and re-inserted from mArraySecondaryDiagnosis,
 * and EmrService is started. The preState list is retained across configuration changes and
 * rebuilt in onCreate before init runs, so init skips the database load in that case.
 */
package com.selterel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvania.controller.DiagnosisCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.entities.Diagnosis;
import com.melvania.entities.Patient;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.Helper;
import com.melvania.utility.PollingUtility;
import com.melvania.webservice.service.EmrService;
import com.selterel.dialogfragment.DatePickerDialogFragment;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PatientEditActivity extends ActionBarActivity implements  View.OnClickListener, DatePickerDialogFragment.DateSetListener {
	
	
	/**
	 * Request code handed to the date picker and passed back to dateSet, where it is only logged.
	 */
	public static final int REQUEST_TODAY_DATE=10;
	private static final String TAG= PatientEditActivity.class.getSimpleName();

	private EditText mEdtFirstName;
	private EditText mEdtLastName; 
	private EditText mEdtPrimaryDiagnosis;
	private TextView mTxtAge;
	private EditText mEdtEthinicity;
	private SegmentedGroup mRadioGender;
	private RadioButton mRadioMale, mRadioFemale;
	private LinearLayout mConatinerSecondaryDiagnosis;
	
	
	private EditText	mEdtRoomName;
	private EditText 	mEdtWard;
	private Context mContext;
	private ArrayList<Diagnosis> mArraySecondaryDiagnosis;
    /**
     * Source of view ids for diagnosis EditTexts, decremented once per row, so the first row gets
     * 1000000000 and the next 999999999; because it is static, the count keeps falling across
     * instances of the activity.
     */
    public static int id=1000000000;
	private DialogFragment datePickerDialogFragment;
	private Calendar calendar;
	private Date mDob;
	/**
	 * Mirrors the rows in the order they were added and is handed back on a configuration change;
	 * on restore, its last entry becomes the empty placeholder row.
	 */
	ArrayList<Diagnosis> preState;
	private ActionBar mActionBar;
	Diagnosis tempDiagnosis;
	private Patient mPatient;
	MonitorLogoutCmd reciever;
	private long mPatientId;
	Bundle saveDataBundle;
	
	
	/**
	 * Row states stored under the R.id.tag_old_edit_text tag key, which afterTextChanged reads to
	 * decide how to treat an edit.
	 */
	private final int EDITTEX_OLD=0;
	private final int EDITTEX_NEW=1;
	private final int EDITTEX_DIAGNOSIS_DB_SAVED=2;

	/**
	 * Set in onCreate before init() runs, because init uses it to decide whether to load diagnoses
	 * from the database.
	 */
	boolean onOrientationChangeRestart=false;		/*-----------this flage is used to test whether this activity is called on orientation changed or not----*/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		

		 super.onCreate(savedInstanceState);
		if (this.getResources().getBoolean(R.bool.portrait_only)) 
		{            
		   this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);        
		}
		
		// The activity must be started with a non-null extras bundle; a missing "patient_id" key
		// yields 0 from getLong.
		mPatientId = getIntent().getExtras().getLong("patient_id");
		
		
		setContentView(R.layout.pms_activity_editpatient);
		mContext = this;
		getById();
		
		mArraySecondaryDiagnosis=new ArrayList<Diagnosis>();
		preState=new ArrayList<Diagnosis>();
		
		setTitlebar();
		
		Object object=getLastCustomNonConfigurationInstance();                /*-------------this call is used to check whether acticity is called using configration change or not-----*/
		if(object!=null)
		{
			onOrientationChangeRestart=true;
			
	
			// The rows are rebuilt from the retained list, while populateDiagnosis appends to the
			// fresh lists created above.
			mConatinerSecondaryDiagnosis.removeAllViews();
			ArrayList<Diagnosis> pre=(ArrayList<Diagnosis>)object;				
			
		for (int i = 0; i < pre.size(); i++)                                      /*-----------------populating the previous state--------------*/
			{
			
				// For example, a retained list of three entries restores rows 0 and 1 as saved
				// rows and row 2 as the placeholder, whose Remove button stays hidden.
				if(i!=pre.size()-1)   												/*-----------check the condition if this edittext is old or new --------*/
				{
					populateDiagnosis(pre.get(i), EDITTEX_DIAGNOSIS_DB_SAVED);
				}
				else
				{
					populateDiagnosis(pre.get(i), EDITTEX_NEW);
				}
			}
			Log.d(TAG, "getLastCustomNonConfigurationInstance:" + pre.size());
		}
		
		// Must run after the restore block so that onOrientationChangeRestart is already set.
		init();																		/*---------------------set Default Values Of Patients-------------------------*/
	}
	
	
	
	
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
	    // Returns the live list object, which onCreate reads back through
	    // getLastCustomNonConfigurationInstance.
	    return preState;   														/*-------this object is returned to getLastCustomNonConfigurationInstance call on orientation changed-----------*/
	}




	/**
	 * Replaces the action bar title with a custom view whose Cancel and Done containers are routed
	 * to onClick.
	 */
	private void setTitlebar() {
		mActionBar = getSupportActionBar();
	       mActionBar.setDisplayHomeAsUpEnabled(false);
	       mActionBar.setDisplayShowHomeEnabled(false);
	       mActionBar.setDisplayShowTitleEnabled(false);
	       mActionBar.setDisplayShowCustomEnabled(true);
	       mActionBar.setCustomView(R.layout.pms_v_titlebar_newpatient);
	       mActionBar.setBackgroundDrawable(getResources().
	      		getDrawable(R.drawable.titlebar)); 
	       View view = mActionBar.getCustomView();
	       TextView title=(TextView) view.findViewById(R.id.v_ttl_np_tv_title);
	       final LinearLayout mLLCancle= (LinearLayout) view.findViewById(R.id.ll_container_Cancel);
	       final LinearLayout mLLDone= (LinearLayout) view.findViewById(R.id.ll_container_done);
	       mLLCancle.setOnClickListener(this);
	       mLLDone.setOnClickListener(this);
	       mLLCancle.setVisibility(View.VISIBLE);
	       mLLDone.setVisibility(View.VISIBLE);
	       title.setText(getResources().getString(R.string.title_edit_patient));
	       
		
	}

	


	@Override
	protected void onResume() {
		 super.onResume();
		 AppCredentialPreferences mAppCredentialPreference= new AppCredentialPreferences(mContext);
			String emailID=mAppCredentialPreference.getEmailId();
			if(!TextUtils.isEmpty(emailID))
			{
				// The check runs only when an email id is stored; its return value is not used
				// here.
				mAppCredentialPreference.isEmailVerified();
			}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	
	}

	/**
	 * Must run after setContentView, since every lookup searches the inflated layout.
	 */
	private void getById() {
		mEdtFirstName= (EditText) findViewById(R.id.edt_firstName);
		mEdtLastName= (EditText) findViewById(R.id.edt_lastName);
		mEdtPrimaryDiagnosis= (EditText) findViewById(R.id.edt_primaryDiagnosis);
		mTxtAge= (TextView) findViewById(R.id.edt_Age);
		mEdtEthinicity=(EditText) findViewById(R.id.edt_nationality);
		mRadioGender = (SegmentedGroup) findViewById(R.id.rd_gender);
		mRadioGender.setTintColor(getResources().getColor(R.color.radio_bg));
		mRadioMale = (RadioButton)findViewById(R.id.rd_M);
		mRadioFemale= (RadioButton)findViewById(R.id.rd_F);
		mEdtRoomName=(EditText)findViewById(R.id.edt_room_entry);
		mEdtWard=(EditText)findViewById(R.id.edt_ward_no);
		mConatinerSecondaryDiagnosis=(LinearLayout)findViewById(R.id.ll_diagnosis_list);
		
	}
	
	/**
	 * The age field holds the date of birth as epoch milliseconds: onClick saves mDob.getTime()
	 * into it, and it is read back here into calendar and mDob. mPatient supplies the ids for
	 * every placeholder row created later.
	 */
	private void init() {
		PatientCntrl pc=new PatientCntrl();
		mPatient=pc.getPatient(this, mPatientId);
		mTxtAge.setOnClickListener(this);
		PatientCntrl _PatientCntrl= new PatientCntrl();
		Patient _Patient=_PatientCntrl.getPatient(this, mPatientId);
		
		calendar=Calendar.getInstance();
		calendar.setTimeInMillis(_Patient.getAge());
		mDob= calendar.getTime();
		mTxtAge.setText(Helper.setTime(calendar,mDob));
		
		mEdtEthinicity.setText(_Patient.getNationality());
		mEdtFirstName.setText(_Patient.getFirstName());
		mEdtLastName.setText(_Patient.getLastName());
		mEdtPrimaryDiagnosis.setText(_Patient.getDiagnosis());
		mEdtRoomName.setText(_Patient.getRoomId());
		mEdtWard.setText(_Patient.getWard());
		
		// On a fresh start, each stored diagnosis becomes a saved row and one empty placeholder
		// row is appended; after a restart, the rows already exist.
		if(!onOrientationChangeRestart)
		{
			DiagnosisCntrl _diagnosisCntrl= new DiagnosisCntrl();
			
			ArrayList<Diagnosis> diagnosisByPatientID = _diagnosisCntrl.getDiagnosisByPatientID(this, mPatientId);
			for (int i = 0; i < diagnosisByPatientID.size(); i++) {
				populateDiagnosis(diagnosisByPatientID.get(i), EDITTEX_DIAGNOSIS_DB_SAVED);
			}
			// Empty-text diagnosis tied to this patient's local id and server id.
			Diagnosis temp= new Diagnosis(1, 0L, 0L, 0L, mPatient.getId(), "", mPatient.getServerId(), 0L);
			populateDiagnosis(temp, EDITTEX_NEW);
		}
		
		
		
		// Gender 0 checks Male and 1 checks Female; any other value leaves both unchecked.
		switch (_Patient.getGender()) {
		case 0:
			mRadioMale.setChecked(true);
			break;
		case 1:
			mRadioFemale.setChecked(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the picker at the current date of birth, or at the picker's default date when none
		// is set.
		case R.id.edt_Age:
		{
			if (mDob == null) {
				datePickerDialogFragment = DatePickerDialogFragment
						.getInstance(REQUEST_TODAY_DATE);
			} else {
				Calendar cal = Calendar.getInstance();
				cal.setTime(mDob);
				datePickerDialogFragment = DatePickerDialogFragment
						.getInstance(cal.get(Calendar.DAY_OF_MONTH), cal
								.get(Calendar.MONTH), cal.get(Calendar.YEAR),
								REQUEST_TODAY_DATE);
			}
			if (datePickerDialogFragment != null) {
				datePickerDialogFragment.show(getSupportFragmentManager(),
						"date_picker");
			}
		}
			break;
		case R.id.ll_container_Cancel: {
			finish();
		}
			break;
		case R.id.ll_container_done:
			{
			int id = mRadioGender.getCheckedRadioButtonId();
			// Any checked id other than rd_M, including no selection (-1), saves as gender 1.
			Integer gender = id == R.id.rd_M ? 0 : 1;
			if (isValidated()) 
			{
				String first_name = mEdtFirstName.getText().toString().trim();
				String last_name = mEdtLastName.getText().toString().trim();
				String primaryDiagnosis = mEdtPrimaryDiagnosis.getText().toString().trim();
				String roomName=mEdtRoomName.getText().toString();
				long age = mDob.getTime();
				String nationality = mEdtEthinicity.getText().toString().trim();
				String ward = mEdtWard.getText().toString();
				PatientCntrl pc= new PatientCntrl();
				
				Patient patient = pc.getPatient(this, mPatientId);
				// A stored sync value of 1 is kept; every other value becomes 2.
				int sync = patient.getSync()==1?1:2;
				// Builds the updated record, copying unchanged fields (timestamps, status, user,
				// server and local ids, health index) from the stored patient.
				Patient _Patient = new Patient(first_name, last_name,
						primaryDiagnosis, roomName, patient.getAdmittedTimestamp(), patient.getDischargedTimstamp(), gender,
						nationality, age, patient.getStatus(),sync,patient.getUserId(),patient.getUpdatedTime(),
						patient.getServerId(),patient.getId(),ward,
						patient.getHealthIndexNumber());

				try {
					pc.update(this, _Patient);
					
					/*--------Insert Diagnosis----------*/
					 DiagnosisCntrl diagnosisCntrl= new DiagnosisCntrl();
					 // Save works by replacement: all diagnoses for the patient are deleted, then
					 // each list entry with non-empty text is inserted, which skips the trailing
					 // placeholder.
					 int delete = diagnosisCntrl.delete(this, mPatientId);
					 Log.d(TAG, "delet row"+delete);
					for (int i = 0; i < mArraySecondaryDiagnosis.size(); i++)
					{
						Diagnosis diagnosis = mArraySecondaryDiagnosis.get(i);
						if(!TextUtils.isEmpty(diagnosis.getDiagnosis()))
						{
							diagnosisCntrl.insert(this, diagnosis);
						}
					}
					 // After the local save, starts EmrService with the push action.
					 Intent service = new Intent(mContext, EmrService.class); 
					 service.setAction("com.tacktile.testing.inappbill.PUSH");
					 startService(service);

				} catch (Exception e) {
					Log.e(TAG, "save failed", e);
					Toast.makeText(this, "Could not save changes, please try again", Toast.LENGTH_SHORT).show();
					return;
				}
				finish();
			}
			else
			{
			Toast.makeText(this, "pleaze add all values", Toast.LENGTH_SHORT).show();
			}
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks only the two name fields and shows at most one error at a time: the last name is
	 * checked only when the first name is filled, and that branch clears the first-name error.
	 */
	boolean isValidated()
	{
		boolean flag=true;
		if(TextUtils.isEmpty(mEdtFirstName.getText().toString().trim()))
			{
			mEdtFirstName.setError("add first Name");
			flag=false;
			}
		else if(TextUtils.isEmpty(mEdtLastName.getText().toString().trim()))
		{
			mEdtFirstName.setError(null);
			mEdtLastName.setError("add last Name");
			flag=false;
		}
		
		
		return flag;
		
	}
	
	/**
	 * Builds one diagnosis row and registers its Diagnosis in both mArraySecondaryDiagnosis (used
	 * for saving) and preState (used for restoring).
	 */
	private void populateDiagnosis(final Diagnosis seconderyDiagnosis,final int editSatus)
	{
		
		Log.d(TAG, "id:"+id);
		mArraySecondaryDiagnosis.add(seconderyDiagnosis);
		tempDiagnosis=seconderyDiagnosis;
		RelativeLayout top = new RelativeLayout(this);
		top.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		final EditText editTextdiagnosis = new EditText(this);
		editTextdiagnosis.setText(seconderyDiagnosis.getDiagnosis());
		editTextdiagnosis.setId(id--);
		// The status lives under a keyed tag, while the untagged setTag call below holds the
		// Diagnosis object, so both coexist on the view.
		editTextdiagnosis.setTag(R.id.tag_old_edit_text, editSatus);
		editTextdiagnosis.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		
				
		final Button btn_Del = new Button(this);
		btn_Del.setText("Remove");
		// Every Remove button gets id 1, but each sits in its own RelativeLayout, so the layout
		// rules below resolve within that row.
		btn_Del.setId(1);
		
		RelativeLayout.LayoutParams param_diagnosistext = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param_diagnosistext.addRule(RelativeLayout.LEFT_OF, btn_Del.getId());
		param_diagnosistext.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param_diagnosistext.addRule(RelativeLayout.ALIGN_BASELINE,btn_Del.getId());
		param_diagnosistext.addRule(RelativeLayout.ALIGN_BOTTOM,btn_Del.getId());
		editTextdiagnosis.setLayoutParams(param_diagnosistext);
		editTextdiagnosis.setTag(seconderyDiagnosis);
		editTextdiagnosis.setSingleLine();
		// Limits a secondary diagnosis to 15 characters.
		editTextdiagnosis.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
		
		editTextdiagnosis.setBackgroundResource(R.drawable.edttext);
		editTextdiagnosis.setHint(getResources().getString(R.string.secondary_diagnosis));
		top.addView(editTextdiagnosis);
		
		
		RelativeLayout.LayoutParams param_btn_del = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		param_btn_del.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		param_btn_del.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		btn_Del.setLayoutParams(param_btn_del);
		btn_Del.setTag(seconderyDiagnosis);
		top.addView(btn_Del);
		
		
		
		editTextdiagnosis.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// copy the edited text into the diagnosis; a filled-in new row adds another empty row
				Integer tagEditstatuse = (Integer)editTextdiagnosis.getTag(R.id.tag_old_edit_text);
				String diagnosisText = s.toString().trim();
				// For a saved row, the text is written back; sync stays 1 if it was already 1 and
				// otherwise becomes 2.
				if(tagEditstatuse == EDITTEX_DIAGNOSIS_DB_SAVED)
				{
					
				Diagnosis diagnosisDbSaved =	(Diagnosis)editTextdiagnosis.getTag();
				diagnosisDbSaved.setDiagnosis(diagnosisText);
					if(diagnosisDbSaved.getSync() == 1){
						diagnosisDbSaved.setSync(1);
					}else{
						diagnosisDbSaved.setSync(2);
					}
				}
				else if (tagEditstatuse == EDITTEX_OLD)
				{
					
					Diagnosis diagnosisDbSaved =	(Diagnosis)editTextdiagnosis.getTag();
					diagnosisDbSaved.setDiagnosis(diagnosisText);
						
				}
				else if(!TextUtils.isEmpty(s.toString().trim()) && tagEditstatuse == EDITTEX_NEW){
					tempDiagnosis = (Diagnosis)editTextdiagnosis.getTag();
					tempDiagnosis.setDiagnosis(s.toString().trim());
					btn_Del.setVisibility(View.VISIBLE);
					editTextdiagnosis.setTag(R.id.tag_old_edit_text, EDITTEX_OLD);

					Diagnosis diagnosisOld=new Diagnosis(1, 0L, 0L, 0L, mPatient.getId(), "", mPatient.getServerId(), 0L);

					populateDiagnosis(diagnosisOld, EDITTEX_NEW);
				}

			}
		});
		
		
		// The placeholder's Remove button is hidden, so the trailing empty row cannot be removed.
		if(editSatus == EDITTEX_NEW)
		{
			btn_Del.setVisibility(View.INVISIBLE);
		}
		
		// Removes the row's Diagnosis from both lists, using equals, and detaches the row's
		// RelativeLayout from the container.
		btn_Del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View tempview=(View) v.getParent();
				Diagnosis	diagnosisObject = (Diagnosis) v.getTag();
				
				mArraySecondaryDiagnosis.remove(diagnosisObject);
				preState.remove(diagnosisObject);
				mConatinerSecondaryDiagnosis.removeView(tempview);
				
			}
		});
		mConatinerSecondaryDiagnosis.addView(top);
		// tempDiagnosis equals seconderyDiagnosis here, because the text watcher was attached
		// after setText and has not run yet.
		preState.add(tempDiagnosis);
		
		
	}

	

	@Override
	public void dateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth, int requestCode) {
		Log.d(TAG, "dateSet. RequestCode:"+requestCode);
		Calendar c= Calendar.getInstance();
		// Fixes the chosen date at midnight with zero milliseconds in the default time zone, so
		// the stored value is the start of that day.
		c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		mDob = c.getTime();
		mTxtAge.setText(Helper.setTime(c, mDob));
		
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop; only senders holding APP_BROADCAST can
		// deliver to it.
		reciever = new MonitorLogoutCmd();
		IntentFilter filter= new IntentFilter("com.tacktile.testing.killswitch");
		filter.addAction("com.tacktile.testing.errorMsg");
		registerReceiver(reciever, filter, Manifest.permission.APP_BROADCAST, null);
		// Reports the foreground state to PollingUtility; onStop reports false.
		PollingUtility.notifyForegroundStateChanged( this, true );
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(reciever);
		PollingUtility.notifyForegroundStateChanged(this, false);
	}
	public class MonitorLogoutCmd extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d(TAG, "recieved logout");
			// The kill-switch action is matched ignoring case, while the error action is matched
			// exactly. The kill switch opens HomeScreen with CLEAR_TOP, which closes any
			// activities above an existing HomeScreen.
			if(intent.getAction().equalsIgnoreCase("com.tacktile.testing.killswitch")){
				Intent intent2 = new Intent(mContext,HomeScreen.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent2);
			}
			else if(intent.getAction().equals("com.tacktile.testing.errorMsg"))
			{
				// Shows the "errormsg" extra in an OK-only dialog.
				String errorMsg=intent.getStringExtra("errormsg");
				Helper.alertDialogOkButton(errorMsg, mContext);
				
			}
			
		}
	}
	
}
