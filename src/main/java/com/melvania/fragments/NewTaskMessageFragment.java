/*
 * Form for creating a task for a patient, with an optional assignee and message. The patient field
 * suggests stored patients, and picking one fills room, ward and birth date and loads that
 * patient's tasks as task suggestions. On send, sendMessage validates the form and then stores
 * rows in order: a patient if needed, a task if needed, an assignment, a comment. It then starts
 * EmrService and leaves the screen. The insert methods share state through fields: patientID and
 * taskId hold the row ids parsed from insert URIs, and these take precedence over the selected
 * items in later steps.
 */
package com.melvania.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melvania.adapters.SearchAdapter;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.TaskAssignmentCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.controller.TaskCommentCntrl;
import com.melvania.entities.Comment;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.entities.Task;
import com.melvania.entities.TaskAssignmentPojo;
import com.melvania.interfaces.IListItem;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.CocoaApplication;
import com.melvania.utility.Helper;
import com.melvania.webservice.service.EmrService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selterel.R;
import com.selterel.dialogfragment.DatePickerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Hosts the form and acts as the click listener for the birth-date field and the send button, and
 * as the receiver of the date picker's result.
 */
public class NewTaskMessageFragment extends Fragment implements View.OnClickListener, DatePickerDialogFragment.DateSetListener{ 
	public static final String TAG = NewTaskMessageFragment.class.getSimpleName();

	AutoCompleteTextView patientNameET, tasksNameET;
	EditText roomTV, wardTV, assignToTv, messagesTV;
	TextView dobTV;
	Button send;

	private Context mContext;

	/**
	 * Backs the task suggestion adapter and is rebuilt each time a patient is picked.
	 */
	public ArrayList<IListItem> tasks;

	/**
	 * Last segments of the URIs returned by the patient and task inserts, for example "42" for a
	 * URI ending in /42. Once set, they win over selectedPatient and selectedTask when ids are
	 * chosen.
	 */
	String patientID = null;
	String taskId = null;

	/**
	 * Set from preferences at the start of sendMessage, so it is current before insertNewTask and
	 * insertNewPatient read it.
	 */
	long userId;
	// date of birth
	Date mDob;
	// Patient item which is selected by user
	Patient selectedPatient;
	// Task item which is selected by user
	Task selectedTask;
	// Assigned task which is selected by user
	TaskAssignmentPojo selectedAssignTask;
	// Comment item which is selected by user
	Comment selectedComment;

	public static final int REQUEST_DOB = 20;

	private DatePickerDialogFragment datePickerDialogFragment;
	private SearchAdapter searchAdapter;
	private SearchAdapter searchAdapter2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		// Pans the window so the focused field stays visible above the keyboard instead of
		// resizing the layout.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		View view = inflater.inflate(R.layout.fragment_new_tak_message, null);
		getId(view);
		return view;
	}

	public void getId(View view){
		patientNameET = (AutoCompleteTextView) view.findViewById(R.id.value_patient_name);
		roomTV = (EditText) view.findViewById(R.id.value_room);
		wardTV = (EditText) view.findViewById(R.id.value_ward);
		dobTV = (TextView) view.findViewById(R.id.value_DOB);
		tasksNameET = (AutoCompleteTextView) view.findViewById(R.id.value_task_name);
		assignToTv = (EditText) view.findViewById(R.id.value_assign_to);
		messagesTV = (EditText) view.findViewById(R.id.value_message);
		send = (Button) view.findViewById(R.id.send_message);

		dobTV.setOnClickListener(this);
		send.setOnClickListener(this);
		// Listeners and adapters are wired only after every view field has been looked up, because
		// the callbacks read those fields.
		initPatientSuggetion();
	}

	//	set full details of patient to screen when any patient is selected
	private void initPatientSuggetion(){
		// Android applies a threshold of 1 for values of 0 or less, so suggestions show after one
		// typed character.
		tasksNameET.setThreshold(-1);

		tasksNameET.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// searchAdapter2 is created only after a patient is picked, so task suggestions
				// exist only from then on.
				IListItem item = searchAdapter2.getItem(arg2);
				selectedTask = (Task) item;
			}
		});

		List<IListItem> listItems = Helper.getSearchData(mContext, Helper.SEARCH_PATIENT);
		searchAdapter = new SearchAdapter(mContext, listItems);
		patientNameET.setAdapter(searchAdapter);
		patientNameET.setThreshold(-1);
		patientNameET.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//getting selected patient data
				IListItem item = searchAdapter.getItem(arg2);
				Patient patient = (Patient) item;
				selectedPatient = patient;
				//set room details value
				roomTV.setText(patient.getRoomId());
				//set ward details value
				wardTV.setText(patient.getWard());
				
				//get date of birth value
				Long age = patient.getAge();
				//set value to date of birth
				Calendar c = Calendar.getInstance();
				// The patient's age field holds the birth date in epoch milliseconds, the same
				// value insertNewPatient stores from mDob.getTime().
				c.setTimeInMillis(age);
				mDob = new Date();
				// Helper.setTime receives both the calendar and a fresh mDob, and its returned
				// text is what the field shows.
				String setTime = Helper.setTime(c,mDob);
				dobTV.setText(setTime);
				
				// load the selected patient's tasks as task suggestions
				TaskCntrl cntrl = new TaskCntrl();
				ArrayList<Task> list = cntrl.getTaskByPatientID(mContext, patient.getId());
				tasks = new ArrayList<>();
				tasks.addAll(list);
				// A new adapter is built for each pick, so the suggestions always match the most
				// recently picked patient.
				searchAdapter2 = new SearchAdapter(mContext, tasks);
				tasksNameET.setAdapter(searchAdapter2);
				// a task picked for a previous patient does not belong to this one
				selectedTask = null;

			}
		});
		
		
	}

	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
		case R.id.value_DOB:
			// The picker is created once with no preset date and reused while no birth date is
			// known.
			if( datePickerDialogFragment == null ) {
				datePickerDialogFragment = DatePickerDialogFragment.getInstance(REQUEST_DOB);
			}

			// When a birth date is known, a new picker preset to mDob's day, month and year
			// replaces the cached one. The month is passed as Calendar's value, which counts from
			// 0.
			if( mDob != null ) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(mDob);
				datePickerDialogFragment = DatePickerDialogFragment.getInstance(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR), REQUEST_DOB);
			}

			if( datePickerDialogFragment != null ) {
				datePickerDialogFragment.show(getChildFragmentManager(), "date_picker");
			}
			break;
		case R.id.send_message:
			sendMessage();
			break;
		}
	}

	private void sendMessage(){
		AppSharedUserPreferences preferences = new AppSharedUserPreferences(getActivity().getApplicationContext());
		userId  = preferences.getUserId();

		String patientName = patientNameET.getText().toString();
		String room = roomTV.getText().toString();
		String ward = wardTV.getText().toString();
		String taskName =tasksNameET.getText().toString();
		String assignTo = assignToTv.getText().toString();
		String enteredMessage = messagesTV.getText().toString();

		// Only patient name and task name are required. Room, ward, assignee and message may be
		// empty.
		if(TextUtils.isEmpty(patientName)){
			patientNameET.setError("enter patient name");
			Toast.makeText(mContext, "Enter valid Patient Name", Toast.LENGTH_LONG).show();
			return;
		}else if(TextUtils.isEmpty(taskName)){
			tasksNameET.setError("Enter Task");
			Toast.makeText(mContext, "Enter task", Toast.LENGTH_LONG).show();
			return;
		}else{
			// A new patient is stored when none was picked, or when the text no longer matches the
			// picked one. For example, picking "Jane Doe" and then editing the text to "Jane Do"
			// stores a new patient.
			if(selectedPatient == null){
				try{
					insertNewPatient(patientName,ward,room);
				}
				catch(StringIndexOutOfBoundsException e){
					patientNameET.setError("enter FirstName LastName");
					Toast.makeText(mContext, "Enter valid Patient Name", Toast.LENGTH_LONG).show();
					return;
				}
				catch(Exception e){
					return;
				}
			}else if(!selectedPatient.toString().equalsIgnoreCase(patientName)){
				try{
					insertNewPatient(patientName,ward,room);
				}
				catch(StringIndexOutOfBoundsException e){
					patientNameET.setError("enter FirstName LastName");
					Toast.makeText(mContext, "enter patient full name", Toast.LENGTH_LONG).show();
					return;
				}
				catch(Exception e){
					return;
				}
			}

			// Same rule as for the patient: a task is stored unless a picked task's note still
			// matches the typed text, ignoring case.
			if(selectedTask == null){
				insertNewTask(taskName);
			}else if(!selectedTask.getNote().equalsIgnoreCase(taskName)){
				insertNewTask(taskName);
			}

			if(!TextUtils.isEmpty(assignTo)){
				insertAssignment(assignTo);
			}

			if(!TextUtils.isEmpty(enteredMessage)){
				insertComment(enteredMessage);
			}

			// Runs only after every local insert has finished, so the service is started once all
			// new rows exist.
			push();
			getActivity().onBackPressed();
		}
	}

	private void insertAssignment(String mail){
		// An id from a task inserted in this send takes precedence. The picked task's id is used
		// only when no task was inserted.
		long tId = 0L;
		if( taskId == null && selectedTask != null ) {
			tId = selectedTask.getId();
		} else {
			tId = Long.valueOf(taskId);
		}

		TaskAssignmentPojo pojo = new TaskAssignmentPojo();
		pojo.setAssignById(new AppSharedUserPreferences(mContext).getUserId());
		pojo.setAssignByName(Helper.getUserName(mContext));
		pojo.setAssignTime(System.currentTimeMillis());
		// The assignment records the current user as assigner and the typed text as the recipient
		// address.
		pojo.setSyncFlag(1);
		pojo.setTaskId(tId);
		pojo.setSendToMail(mail);

		TaskAssignmentCntrl cntrl = new TaskAssignmentCntrl();
		cntrl.insert(mContext, pojo);

	}

	private void insertComment(String enteredMessage){
		long tId = 0;
		// Resolves the task id with the same rule as insertAssignment.
		if(taskId == null && selectedTask != null) {
			tId = selectedTask.getId();
		} else {
			tId = Long.valueOf(taskId);
		}
		AppSharedUserPreferences user = new AppSharedUserPreferences(mContext);
		Comment comment = new Comment();
		comment.setCommentText(enteredMessage);
		comment.setCommentedById(user.getUserId());
		comment.setCommentedByName(Helper.getUserName(mContext));
		// Links the comment to the task by its local row id, and leaves the other link id at 0.
		comment.setCommentedOnId(0L);
		comment.setCommentedOnIdLocal(tId);
		comment.setCreatedDateTime(System.currentTimeMillis());
		comment.setSyncFlag(1);

		TaskCommentCntrl cntrl = new TaskCommentCntrl();
		cntrl.insert(mContext, comment);

	}

	private void push() {

		Log.d(TAG, "push comment called");
		// Starts EmrService with the application context so the start does not depend on this
		// fragment's activity. The service acts on the action string set next.
		Intent pushService = new Intent(mContext.getApplicationContext(), EmrService.class);
		pushService.setAction("com.tacktile.testing.inappbill.PUSH");
		mContext.startService(pushService);
	}

	private void insertNewTask(String taskName) {
		long pId = 0L;
		// A patient inserted in this send takes precedence over the picked one, which is why
		// sendMessage stores the patient before the task.
		if( patientID == null && selectedPatient != null ) {
			pId = selectedPatient.getID();
		} else {
			pId = Long.valueOf(patientID);
		}

		// Inserting New Task.
		TaskCntrl cntrl = new TaskCntrl();
		// The row carries the patient id, the typed name, the creation time and the userId that
		// sendMessage loaded.
		Task task = new Task(pId, taskName, System.currentTimeMillis(),
				0L, 0, 1, 0L, 1, userId, 0L, 0L, 0L);
		Uri uri = cntrl.insert(mContext, task);
		Log.d(TAG, "task new url :" + uri.toString());
		if( uri != null ) {
			// Keeps the new row id so insertAssignment and insertComment attach to this task.
			taskId = uri.getLastPathSegment();
		}

		//GA Tracker code for sreen view - Inserting New Task.
		Tracker t1 = ((CocoaApplication)getActivity().getApplication()).getTracker(CocoaApplication.TrackerName.APP_TRACKER);
		// Sends an analytics event for the new task, using resource strings as the screen name,
		// category and action.
		t1.setScreenName(getString(R.string.action_task_created));
		t1.send(new HitBuilders.EventBuilder()
		.setCategory(getString(R.string.category_emr))
		.setAction(getString(R.string.action_task_created))
		.build());
		//End of GA code
	}

	private void insertNewPatient(String patientName, String ward, String room) {
		// Splits at the first space, e.g. "Jane Doe" gives "Jane" and "Doe". With no space,
		// indexOf returns -1 and substring throws StringIndexOutOfBoundsException,
		// which sendMessage reports as a bad name.
		int indexSpace=patientName.indexOf(" ");
		String fname=patientName.substring(0, indexSpace);
		String lname=patientName.substring(indexSpace+1);


		Patient patient = new Patient();
		patient.setFirstName(fname);
		patient.setLastName(lname);
		patient.setWard(ward);
		patient.setRoomId(room);
		// The birth date is optional. Without one, the patient's age field is left unset.
		if(mDob != null) {
			long age = mDob.getTime();
			patient.setAge(age);
		}

		patient.setAdmittedTimestamp(System.currentTimeMillis());
		patient.setStatus(1);
		patient.setSync(1);
		patient.setUserId(new AppSharedUserPreferences(mContext).getUserId());

		//insert new patient
		PatientCntrl patientCntrl = new PatientCntrl();
		Uri newUrl = patientCntrl.insert(mContext, patient);
		Log.d(TAG,"newUrl :"+newUrl.toString());
		if (newUrl!=null) {
			// Kept so insertNewTask and the admission row below can refer to the new patient.
			patientID = newUrl.getLastPathSegment();
		}

		//Patient Admit - Discharge insert code //
		PatientAdmissionDisch patientAdmissionDisch = new PatientAdmissionDisch(0L,Long.parseLong(patientID), 0L, System.currentTimeMillis(),
				userId, Helper.getUserName(getActivity().getApplicationContext()), 1);
		PatientAdmissionDischCntrl patientAdmissionDischCntrl = new PatientAdmissionDischCntrl();
		patientAdmissionDischCntrl.insert(getActivity().getApplicationContext(), patientAdmissionDisch);

		//GA Tracker code for sreen view - New patient inserted
		Tracker t1 = ((CocoaApplication)getActivity().getApplication()).getTracker(CocoaApplication.TrackerName.APP_TRACKER);
		// Sends an analytics event for the new patient, built the same way as the task event.
		t1.setScreenName(getString(R.string.action_patient_created));
		t1.send(new HitBuilders.EventBuilder()
		.setCategory(getString(R.string.category_emr))
		.setAction(getString(R.string.action_patient_created))
		.build());
		//End GA

	}

	@Override
	public void dateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth, int requestCode) {
		// Every request code is handled the same way, because this fragment opens only one picker.
		Log.d(TAG, "dateSet. RequestCode:"+requestCode);
	
			Calendar c = Calendar.getInstance();
			// Builds the picked day at midnight with zero milliseconds, so the time of day carries
			// no leftover value.
			c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
			c.set(Calendar.MILLISECOND, 0);
			// Makes sure Helper.setTime always receives a non-null mDob, as it does when a patient
			// is picked.
			if (mDob == null) mDob = new Date();
			dobTV.setText(Helper.setTime(c, mDob));
	}
}
