/*
 * Shows patients grouped by ward in an expandable list. Each group header names the ward of its
 * first patient, and each child row shows one patient's initials, the value of getAge formatted as
 * a date, gender, diagnosis, room and a count of tasks with status 0 or 2. The grouped lists are
 * loaded through PatientCntrl when the adapter is built and again only when getFilterPatient is
 * called. setSelection picks one patient ID whose row can show a discharge button. Pressing it
 * updates the patient and its open admission record, pushes data and calls the OnRefresh listener
 * so the owner can reload.
 */
package com.melvania.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvania.controller.DetailCntrl;
import com.melvania.controller.NotesNewCntrl;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.entities.NotesNew;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.entities.Task;
import com.melvania.interfaces.OnRefresh;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.service.EmrService;
import com.selterel.PatientNewActivity;
import com.selterel.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PatientExpandableListAdapterOrg extends BaseExpandableListAdapter {
    static public int CURRENT_PATIENT_POSITION = 0;
    static public int DISCHARGED_PATIENT_POSITION = 1;
    private final String TAG = getClass().getSimpleName();
    /**
     * Row colour strips cycle through these by child position, so child 7 gets index 7 % 6 = 1,
     * which is CYAN.
     */
    private int[] tempColor = {Color.BLUE, Color.CYAN, Color.GRAY, Color.GREEN, Color.RED, Color.MAGENTA};
    private Context mContext;
    private LayoutInflater mInflator;
    private ArrayList<ArrayList<Patient>> mArrayListPatienCategory;
    private OnRefresh mOnRefresh;
    /**
     * Patient ID whose row shows the discharge controls; it stays 0 until setSelection is called.
     */
    private long mSelectedId;

    public PatientExpandableListAdapterOrg(Context mcontex) {
        mContext = mcontex;
        mInflator = LayoutInflater.from(mContext);
        // Data is loaded here, so the counts are ready as soon as the adapter is attached to a
        // list.
        getFilterPatient(mContext);
    }

    public void setSelection(long selectedId) {
        mSelectedId = selectedId;
    }

    public void setOnRefresh(OnRefresh listener) {
        mOnRefresh = listener;
    }

    /**
     * The parameter is ignored and mContext is used. The whole group list is replaced without
     * notifying observers, so views change only after the owner calls notifyDataSetChanged.
     */
    public void getFilterPatient(Context mcontex) {
        PatientCntrl cntrl = new PatientCntrl();
        mArrayListPatienCategory = cntrl.getPatientsByWard(mContext);
    }

    @Override
    public int getGroupCount() {
        return mArrayListPatienCategory.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With no groups at all this returns -1; otherwise it returns the size of the requested
        // ward's list.
        return mArrayListPatienCategory.size() == 0 ? -1 : mArrayListPatienCategory.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mArrayListPatienCategory.get(groupPosition);
    }

    @Override
    public Patient getChild(int groupPosition, int childPosition) {
        // A null group yields null instead of throwing; an out-of-range childPosition still throws
        // from ArrayList.get.
        return (mArrayListPatienCategory.get(groupPosition) == null) ? null : mArrayListPatienCategory.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child IDs are plain positions, not patient IDs, which is why hasStableIds
        // reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //Patient Category row View
        View view = mInflator.inflate(R.layout.pms_v_patient_catogory, null);
        // A new header view is inflated on every call and convertView is never reused.
        view.findViewById(R.id.RelativeLayout1).setBackgroundResource(R.color.grey);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_patient_category);
        tv_title.setTextColor(Color.BLACK);
        ImageView groupindicator = (ImageView) view.findViewById(R.id.exp_groupIndicator);
        // An empty ward keeps the layout's default title; otherwise a ward value of 3 gives the
        // title " ward 3".
        if (mArrayListPatienCategory.get(groupPosition).size() != 0) {
            tv_title.setText(" ward " + mArrayListPatienCategory.get(groupPosition).get(0).getWard());
        }
        groupindicator.setVisibility(View.GONE);
        return view;
    }

    @SuppressWarnings("unused")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Log.d("noClick", "getChildView");
        // The add-patient row replaces the first group's content only when that group has no
        // patients.
        if (groupPosition == 0 && mArrayListPatienCategory.get(groupPosition).size() == 0) {
            //Add New Patient row View
            convertView = mInflator.inflate(R.layout.pms_v_addnewpatient, null);
            // The -1 tag marks this view as the add-patient layout, so the recycling check below
            // never treats it as a patient row with a holder.
            convertView.setTag(R.id.key_patient_id, -1l);
            ImageView addNewPatient = (ImageView) convertView.findViewById(R.id.btn_addnewpatient);
            addNewPatient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(mContext, PatientNewActivity.class);
                    mContext.startActivity(in);
                }
            });
        } else {
            final Patient _Patient = mArrayListPatienCategory.get(groupPosition).get(childPosition);
            // The uncompleted count adds status-0 tasks to status-2 tasks, and each status runs
            // its own task query.
            ArrayList<Task> uncompleteTAskList = getTaskListByStause(mContext, 0, _Patient.getID());
            uncompleteTAskList.addAll(getTaskListByStause(mContext, 2, _Patient.getID()));
            PatientHolder mpatientHolder;
            // A new patient layout is inflated when there is no recycled view or when the recycled
            // view is the add-patient row. The Long cast relies on patient rows storing their ID
            // under key_patient_id.
            if (convertView == null || ((Long) convertView.getTag(R.id.key_patient_id)) == -1) {
                //Patient row View
                convertView = mInflator.inflate(R.layout.pms_v_patient, null);
                mpatientHolder = new PatientHolder();
                // Typefaces are loaded from assets only when a new row is inflated; recycled rows
                // keep the ones already applied.
                Typeface fontTypeFaceREgular = Typeface.createFromAsset(mContext.getAssets(), "Helvetica_reg.ttf");
                Typeface fontTypeFaceBOld = Typeface.createFromAsset(mContext.getAssets(), "HelveticaNeue-Medium.otf");
                mpatientHolder.age = (TextView) convertView.findViewById(R.id.tv_age);
                mpatientHolder.age.setTypeface(fontTypeFaceREgular);
                mpatientHolder.diagnosis = (TextView) convertView.findViewById(R.id.tv_diagnosis);
                mpatientHolder.diagnosis.setTypeface(fontTypeFaceREgular);
                mpatientHolder.gender = (TextView) convertView.findViewById(R.id.tv_gender);
                mpatientHolder.gender.setTypeface(fontTypeFaceREgular);
                mpatientHolder.patientName = (TextView) convertView.findViewById(R.id.tv_patientName);
                mpatientHolder.patientName.setTypeface(fontTypeFaceBOld);
                mpatientHolder.room = (TextView) convertView.findViewById(R.id.tv_room);
                mpatientHolder.room.setTypeface(fontTypeFaceREgular);
                mpatientHolder.uncompletedTask = (TextView) convertView.findViewById(R.id.tv_uncompletedTask);
                mpatientHolder.uncompletedTask.setTypeface(fontTypeFaceREgular);
                mpatientHolder.taskArrowBg = (LinearLayout) convertView.findViewById(R.id.ll_redbg);
                mpatientHolder.arrow = (ImageView) convertView.findViewById(R.id.v_tc_expandablearrow);
                mpatientHolder.patientColor = convertView.findViewById(R.id.v_patientColor);
                convertView.setTag(mpatientHolder);
            } else {
                mpatientHolder = (PatientHolder) convertView.getTag();
            }
            // With no uncompleted tasks, the counter is hidden. In both cases the name is reset to
            // black here.
            if (uncompleteTAskList.size() == 0) {
                mpatientHolder.arrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_left_med));
                mpatientHolder.uncompletedTask.setVisibility(View.GONE);
                mpatientHolder.taskArrowBg.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                mpatientHolder.patientName.setTextColor(mContext.getResources().getColor(R.color.black));
            } else {
                mpatientHolder.arrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_left));
                mpatientHolder.uncompletedTask.setVisibility(View.VISIBLE);
                mpatientHolder.taskArrowBg.setBackgroundResource(R.drawable.tv_task_bg);
                mpatientHolder.patientName.setTextColor(mContext.getResources().getColor(R.color.black));
            }
            // This runs after the task branch, so a patient with any history for category 0 and
            // status 0 shows a red name, overriding the black set above.
            if (new DetailCntrl().getHistoryByCategoryPatientStaus(mContext, 0, _Patient.getID(), 0).size() != 0) {
                mpatientHolder.patientName.setTextColor(mContext.getResources().getColor(R.color.red));
            }
            setDate(_Patient.getAge(), mpatientHolder.age);
            // A gender of 0 shows "M"; any other value shows "F".
            mpatientHolder.gender.setText(_Patient.getGender() == 0 ? "M" : "F");
            mpatientHolder.diagnosis.setText(_Patient.getDiagnosis());
            mpatientHolder.patientName.setText(Helper.getInitial(_Patient.getFirstName(), _Patient.getLastName(), _Patient.getGender()));
            mpatientHolder.room.setText(_Patient.getRoomId());
            mpatientHolder.uncompletedTask.setText(String.valueOf(uncompleteTAskList.size()));
            mpatientHolder.patientColor.setBackgroundColor(tempColor[childPosition % tempColor.length]);
            // Storing the patient ID gives the recycling check a value other than -1, so this view
            // is reused with its holder.
            convertView.setTag(R.id.key_patient_id, _Patient.getID());
            // Discharge controls appear only on the selected patient's row, and only when the
            // preferences report isMannaged as false.
            if (!new AppSharedUserPreferences(mContext).isMannaged() && _Patient.getID() == mSelectedId) {
                LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.containerPatientButton);
                linearLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(mContext, R.animator.slide_right_in);
                animation.setStartOffset(0l);
                Button _btnDischarge = (Button) convertView.findViewById(R.id.btn_patientDischarged);
                _btnDischarge.setVisibility(View.VISIBLE);
                // The slide-in animation starts only on SDK 11 and above; on older versions the
                // button appears without it.
                if (Build.VERSION.SDK_INT >= 11) {
                    _btnDischarge.startAnimation(animation);
                }
                _btnDischarge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("noClick", "_btnDischarge click listener");
                        Toast.makeText(mContext, "patient Discharge", Toast.LENGTH_SHORT).show();
                        // The same timestamp goes to the patient and to the admission record, so
                        // both show the same discharge time.
                        long dischargedTimeMillis = System.currentTimeMillis();
                        _Patient.setDischargedTimstamp(dischargedTimeMillis);
                        _Patient.setStatus(0);
                        // A sync value of 1 stays 1 and every other value becomes 2, so a patient
                        // at 0 is saved with 2.
                        if (_Patient.getSync() == 1) {
                            _Patient.setSync(1);
                        } else {
                            _Patient.setSync(2);
                        }
                        PatientCntrl patientCntrl = new PatientCntrl();
                        patientCntrl.update(mContext, _Patient);
                        PatientAdmissionDisch patientAdmissionDisch;
                        PatientAdmissionDischCntrl patientAdmissionDischCntrl = new PatientAdmissionDischCntrl();
                        // Reads the patient's admission record that has not been discharged; it is
                        // filled with the discharge time and the current user's ID and name.
                        patientAdmissionDisch = patientAdmissionDischCntrl.getPatientAdmissionUndischarged(mContext.getApplicationContext(), _Patient.getId());
                        AppSharedUserPreferences appSharedUserPreferences = new AppSharedUserPreferences(mContext.getApplicationContext());
                        Long userId = appSharedUserPreferences.getUserId();
                        patientAdmissionDisch.setDischargeTime(dischargedTimeMillis);
                        patientAdmissionDisch.setDischargedByUid(userId);
                        patientAdmissionDisch.setDischargedByUname(Helper.getUserName(mContext.getApplicationContext()));
                        // Same sync rule as for the patient: 1 stays 1 and anything else becomes
                        // 2.
                        if (patientAdmissionDisch.getSyncFlag() == 1) {
                            patientAdmissionDisch.setSyncFlag(1);
                        } else {
                            patientAdmissionDisch.setSyncFlag(2);
                        }
                        patientAdmissionDischCntrl.updateByLocalID(mContext.getApplicationContext(), patientAdmissionDisch);
                        // After the local updates the data is pushed, then the listener is told to
                        // refresh, since the adapter does not reload its own list.
                        Helper.pushData(mContext);
                        if (mOnRefresh != null) {
                            mOnRefresh.onRefresh();
                        }
                    }
                });
            } else {
                // Rows other than the selected one hide the button container and clear its
                // animation, so a recycled view does not keep another patient's controls.
                LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.containerPatientButton);
                linearLayout.setVisibility(View.GONE);
                linearLayout.clearAnimation();
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Filtering happens in memory: all of the patient's tasks are loaded and only those whose
     * status equals the argument are kept. An empty task list gives an empty result.
     */
    private ArrayList<Task> getTaskListByStause(Context context, int status, long patientID) {
        ArrayList<Task> tempTAskLIst = new ArrayList<Task>();
        TaskCntrl taskCntrl = new TaskCntrl();
        ArrayList<Task> taskList = taskCntrl.getTaskByPatientID(context, patientID);
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i).getStatus() == status) {
                tempTAskLIst.add(taskList.get(i));
            }
        }
        return tempTAskLIst;
    }

    /**
     * Returns every task for the patient with no status filter.
     */
    private ArrayList<Task> getTaskList(Context context, long patientID) {
        TaskCntrl taskCntrl = new TaskCntrl();
        return taskCntrl.getTaskByPatientID(context, patientID);
    }

    /**
     * The millisecond value is read in the device's default time zone and written as dd/MM/yyyy,
     * so 0 shows 01/01/1970 when the zone is UTC.
     */
    private void setDate(long time, TextView tv) {
        Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(time);
        Date date;
        date = c.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        tv.setText(dateFormat.format(date));
    }

    /**
     * Starts EmrService with this action string. The note update task below calls it once its
     * saves are finished.
     */
    public void pushItem() {
        Intent intent = new Intent(mContext, EmrService.class);
        intent.setAction("com.tacktile.testing.inappbill.PUSH");
        mContext.startService(intent);
    }

    /**
     * Runs off the main thread: the first parameter is a patient ID, and every note for that
     * patient gets the same end time and sync flag 2 before a push is started.
     */
    public class AsyncAddNoetEndDate extends AsyncTask<Long, Void, Void> {

        @Override
        protected Void doInBackground(Long... patientIdParam) {
            // One timestamp is taken before the loop, so all notes closed in a single run share
            // the same end time.
            long endNoteTime = System.currentTimeMillis();
            Long patientID = patientIdParam[0];
            ArrayList<NotesNew> notesListLocal = new ArrayList<NotesNew>();
            NotesNewCntrl notesNewCntrl = new NotesNewCntrl();
            notesListLocal = notesNewCntrl.getNotesByPatientID(mContext, patientID);
            for (int i = 0; i < notesListLocal.size(); i++) {
                NotesNew notesNew = notesListLocal.get(i);
                notesNew.setEndTime(endNoteTime);
                notesNew.setSynFlag(2);
                notesNewCntrl.updateByLocalId(mContext, notesNew);
            }
            pushItem();
            return null;
        }

    }

    /**
     * Caches a patient row's child views. It is stored as the view's default tag, while the
     * patient ID sits under the separate key_patient_id tag.
     */
    class PatientHolder {
        TextView age;
        TextView diagnosis;
        TextView gender;
        TextView patientName;
        TextView room;
        TextView uncompletedTask;
        LinearLayout taskArrowBg;
        ImageView arrow;
        View patientColor;

    }
}
