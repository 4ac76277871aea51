/*
 * Builds an Android expandable-list adapter over the locally stored patients whose status is not
 * 1, shown as one group ordered by newest discharge time first. The constructor calls
 * getFilterPatient, which loads patients through PatientCntrl and rebuilds the group list, and the
 * view methods read only that cached list. Child rows show patient details and a count of tasks
 * with status 0 or 2. The row whose id matches setSelection reveals a discharge or delete button,
 * which writes through the controllers and then calls the OnRefresh listener so the host can
 * reload. AsyncAddNoetEndDate stamps end times on a patient's notes and then starts the push
 * service.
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
import com.melvania.controller.DiagnosisCntrl;
import com.melvania.controller.DosageCntrl;
import com.melvania.controller.NotesNewCntrl;
import com.melvania.controller.PatientAdmissionDischCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.controller.PrescriptionCntrl;
import com.melvania.controller.TaskCntrl;
import com.melvania.entities.NotesNew;
import com.melvania.entities.Patient;
import com.melvania.entities.PatientAdmissionDisch;
import com.melvania.entities.Task;
import com.melvania.interfaces.OnRefresh;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.service.EmrService;
import com.selterel.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class PatientExpandableListAdapter extends BaseExpandableListAdapter
{

    private final String      TAG                     = getClass().getSimpleName();
    /**
     * Indexed by group position in getGroupView, so every group index needs an entry here.
     */
    private String            title[]                 = { "Discharged Patients", "Discharged Patients" };
    /**
     * Row marker colours, cycled by child position modulo the array length; for example child 7
     * gets index 7 % 6 = 1, which is CYAN.
     */
    private int[]             tempColor               = { Color.BLUE, Color.CYAN, Color.GRAY, Color.GREEN, Color.RED, Color.MAGENTA };
    /**
     * Outer list holds one inner list per group; getFilterPatient fills it with exactly one group.
     */
    private ArrayList<ArrayList<Patient>> mArrayListPatienCategory;
    private ArrayList<Patient>  mArrayListPatientDischarg;

    private Context           mContext;
    private LayoutInflater    mInflator;
    private OnRefresh         mOnRefresh;
    private PatientCntrl      mPatientContrl;

    /**
     * Id of the patient whose action buttons getChildView reveals; compared with Patient.getID()
     * on each row build.
     */
    private long              mSelectedId;
   
    /**
     * Compared with getGroupId in getChildView to choose between the discharge button and the
     * delete button.
     */
    public static int         CURRENT_PATIENT_POSITION  = 0;
    public static int         DISCHARGED_PATIENT_POSITION = 1;

    /**
     * Reads patients from storage straight away, so the adapter has data before the list first
     * asks for it.
     */
    public PatientExpandableListAdapter(Context mcontex)
    {
        mContext = mcontex;
        mInflator = LayoutInflater.from(mContext);
        getFilterPatient(mContext);
    }

    /**
     * Only stores the id; rows change the next time getChildView rebuilds them.
     */
    public void setSelection(long id)
    {
        mSelectedId = id;
    }

    public void setOnRefresh(OnRefresh listener)
    {
        mOnRefresh = listener;
    }

    /**
     * Replaces both lists with new ones on every call, so a repeat call rebuilds the data rather
     * than appending to it. Every patient whose status is not 1 is kept, including one set to 0 by
     * the discharge button.
     */
    public void getFilterPatient(Context mcontex)
    {
        mArrayListPatientDischarg = new ArrayList<Patient>();
        mArrayListPatienCategory = new ArrayList<ArrayList<Patient>>();
        mPatientContrl = new PatientCntrl();
        ArrayList<Patient> patientList = mPatientContrl.getPatient(mcontex);
        for (int i = 0; i < patientList.size(); i++)
        {
            Patient tempPatient = patientList.get(i);
            if (tempPatient.getStatus() != 1)
            {
                mArrayListPatientDischarg.add(tempPatient);
            }

        }
        // Comparing rhs to lhs gives descending order; for timestamps 1000 and 2000 the patient
        // discharged at 2000 comes first.
        Collections.sort(mArrayListPatientDischarg, new Comparator<Patient>()
        {

            @Override
            public int compare(Patient lhs, Patient rhs)
            {
                Long id1 = lhs.getDischargedTimstamp();
                Long id2 = rhs.getDischargedTimstamp();
                return id2.compareTo(id1); // descreasing order

            }
        });

        // The only group added, so getGroupCount returns 1 after each rebuild.
        mArrayListPatienCategory.add(0, mArrayListPatientDischarg);
    }

    @Override
    public int getGroupCount()
    {
        return mArrayListPatienCategory.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return mArrayListPatienCategory.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {

        return mArrayListPatienCategory.get(groupPosition);
    }

    @Override
    public Patient getChild(int groupPosition, int childPosition)
    {

        return mArrayListPatienCategory.get(groupPosition).get(childPosition);
    }

    /**
     * Returns the same constant for every group position, and getChildView branches on this value.
     */
    @Override
    public long getGroupId(int groupPosition)
    {
        return DISCHARGED_PATIENT_POSITION;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Child ids come from the patient's id, but hasStableIds reports false, so the list does
        // not rely on them across data changes.
        return mArrayListPatienCategory.get(groupPosition).get(childPosition).getID();
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Inflates a new view on each call rather than reusing convertView.
        View view = mInflator.inflate(R.layout.pms_v_patient_catogory, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_patient_category);
        ImageView groupindicator = (ImageView) view.findViewById(R.id.exp_groupIndicator);
        tv_title.setText(title[groupPosition]);
        // Group 0 hides its expand arrow; any later group shows a down or up arrow according to
        // isExpanded.
        if (groupPosition == 0)
        {
            groupindicator.setVisibility(View.GONE);
        }
        else
        {
            groupindicator.setImageDrawable(mContext.getResources().getDrawable(isExpanded ? R.drawable.arrow_down_exp : R.drawable.arrow_up_exp));

        }

        return view;
    }

    /**
     * Builds the row for a patient using the pms_v_patient layout. For the
     * selected patient, shows the discharge or delete button depending on the group.
     */
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        Log.d("noClick", "getChildView");
        final Patient _Patient = mArrayListPatienCategory.get(groupPosition).get(childPosition);
       
        // Queries tasks twice, once for status 0 and once for status 2, and merges them into one
        // list whose size becomes the row's count. This happens on every row build.
        final ArrayList<Task> uncompleteTAskList = getTaskListByStause(mContext, 0, _Patient.getID());
        uncompleteTAskList.addAll(getTaskListByStause(mContext, 2, _Patient.getID()));

        PatientHolder mpatientHolder;

        // A recycled row is reused unless its patient-id tag holds -1, in which case a new row is
        // inflated.
        if ((convertView == null) || (((Long) convertView.getTag(R.id.key_patient_id)) == -1L))
        {

            convertView = mInflator.inflate(R.layout.pms_v_patient, null);
            mpatientHolder = new PatientHolder();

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
            // The holder goes in the untagged slot, while the patient id uses the keyed slot
            // below, so the two tags coexist on one view.
            convertView.setTag(mpatientHolder);

        }
        else
        {
            mpatientHolder = (PatientHolder) convertView.getTag();
        }

        // Resets the arrow, count visibility, background and name colour, because a recycled row
        // still carries whatever the previous patient set.
        mpatientHolder.arrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_left_med));
        mpatientHolder.uncompletedTask.setVisibility(View.GONE);
        mpatientHolder.taskArrowBg.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
        mpatientHolder.patientName.setTextColor(mContext.getResources().getColor(R.color.black));

        // Shows the patient's age value formatted as a dd/MM/yyyy date.
        setDate(_Patient.getAge(), mpatientHolder.age);
       
        // A gender of 0 shows "M", and any other value shows "F".
        mpatientHolder.gender.setText(_Patient.getGender() == 0 ? "M" : "F");

        mpatientHolder.diagnosis.setText(_Patient.getDiagnosis());
        // Helper.getInitial builds the shown name from the first name, last name and gender.
        mpatientHolder.patientName.setText(Helper.getInitial(_Patient.getFirstName(), _Patient.getLastName(), _Patient.getGender()));
        mpatientHolder.room.setText(_Patient.getRoomId());

       
        mpatientHolder.uncompletedTask.setText(String.valueOf(uncompleteTAskList.size()));

        mpatientHolder.patientColor.setBackgroundColor(tempColor[(childPosition % tempColor.length)]);
       
        // Stored on every bind so the recycling check above sees the id of the patient shown last.
        convertView.setTag(R.id.key_patient_id, Long.valueOf(_Patient.getID()));
        // Only the selected patient's row reveals the button container; all other rows hide it in
        // the else branch.
        if (_Patient.getID() == mSelectedId)
        {

            ((LinearLayout) convertView.findViewById(R.id.containerPatientButton)).setVisibility(View.VISIBLE);

            // Group id CURRENT_PATIENT_POSITION shows a discharge button, and
            // DISCHARGED_PATIENT_POSITION shows a delete button.
            if (getGroupId(groupPosition) == CURRENT_PATIENT_POSITION)
            {

                Animation animation = AnimationUtils.loadAnimation(mContext, R.animator.slide_right_in);
                animation.setStartOffset(0);
                Button dischrge = (Button) convertView.findViewById(R.id.btn_patientDischarged);
                dischrge.setVisibility(View.VISIBLE);
                // The slide-in animation is started only on API level 11 or higher.
                if (Build.VERSION.SDK_INT >= 11)
                {
                    dischrge.startAnimation(animation);
                }

                dischrge.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Log.d("noClick", "_btnDischarge click listener");

                        Toast.makeText(mContext, "patient Discharge", Toast.LENGTH_SHORT).show();

                        // One timestamp is taken and written to both the patient and the admission
                        // entry, so the two records hold the same discharge time.
                        long dischargedTimeMillis = System.currentTimeMillis();
                        _Patient.setDischargedTimstamp(dischargedTimeMillis);
                        // Status 0 keeps this patient in the list on the next getFilterPatient,
                        // since only status 1 is filtered out.
                        _Patient.setStatus(0);
                        // A sync flag of 1 is left as is; any other value becomes 2.
                        if (_Patient.getSync() == 1)
                        {
                            _Patient.setSync(1);
                        }
                        else
                        {
                            _Patient.setSync(2);
                        }

                        PatientCntrl patientCntrl = new PatientCntrl();
                        patientCntrl.update(mContext, _Patient);

                        // Record the discharge on the open admission entry
                        PatientAdmissionDischCntrl patientAdmissionDischCntrl = new PatientAdmissionDischCntrl();
                        // Fetches this patient's admission entry that has no discharge recorded
                        // yet, then stamps it with the time, the user id from shared preferences
                        // and the user name.
                        PatientAdmissionDisch patientAdmissionUndischarged = patientAdmissionDischCntrl.getPatientAdmissionUndischarged(mContext.getApplicationContext(), _Patient.getId());
                        AppSharedUserPreferences appSharedUserPreferences = new AppSharedUserPreferences(mContext.getApplicationContext());
                        Long userId = appSharedUserPreferences.getUserId();
                        patientAdmissionUndischarged.setDischargeTime(dischargedTimeMillis);
                        patientAdmissionUndischarged.setDischargedByUid(userId);
                        patientAdmissionUndischarged.setDischargedByUname(Helper.getUserName(mContext.getApplicationContext()));

                        // Uses the same rule as the patient's flag: 1 stays 1, and anything else
                        // becomes 2.
                        if (patientAdmissionUndischarged.getSyncFlag() == 1)
                        {
                            patientAdmissionUndischarged.setSyncFlag(1);
                        }
                        else
                        {
                            patientAdmissionUndischarged.setSyncFlag(2);
                        }

                        // Saves the admission entry by its local id after all discharge fields
                        // have been set.
                        patientAdmissionDischCntrl.updateByLocalID(mContext.getApplicationContext(), patientAdmissionUndischarged);

                        // Pushes local changes first, then asks the host to refresh, which is
                        // expected to rebuild the list.
                        Helper.pushData(mContext);
                        if (mOnRefresh != null)
                            mOnRefresh.onRefresh();
                    }
                });

            }
            else if (getGroupId(groupPosition) == DISCHARGED_PATIENT_POSITION)
            {

                Button delete = (Button) convertView.findViewById(R.id.btn_patientDelete);
                delete.setVisibility(View.VISIBLE);

                Animation animation = AnimationUtils.loadAnimation(mContext, R.animator.slide_right_in);
                animation.setStartOffset(0);

                if (Build.VERSION.SDK_INT >= 11)
                {
                    delete.startAnimation(animation);
                }

                delete.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        Log.d("noClick", "_btnDelButton click listener");
                        Log.d(TAG, "In onclick");
                        Toast.makeText(mContext, "patient Deleted", Toast.LENGTH_SHORT).show();

                        // Deletes the patient record first, then removes the rows tied to its id
                        // in diagnoses, tasks, details, notes, dosages and prescriptions, one
                        // controller at a time.
                        PatientCntrl patientCntrl = new PatientCntrl();
                        patientCntrl.delete(mContext, _Patient);

                        DiagnosisCntrl diagn = new DiagnosisCntrl();
                        diagn.delete(mContext, _Patient.getId());

                        TaskCntrl taskcntrl = new TaskCntrl();
                        taskcntrl.delete(mContext, _Patient.getId());

                        DetailCntrl detailcntrl = new DetailCntrl();
                        detailcntrl.delete(mContext, _Patient.getId());

                        NotesNewCntrl notesNewCntrl = new NotesNewCntrl();
                        notesNewCntrl.deleteByPatientId(mContext, _Patient.getId());

                        DosageCntrl dosageCntrl = new DosageCntrl();
                        dosageCntrl.deleteByPatientId(mContext, _Patient.getId());

                        PrescriptionCntrl prescriptionCntrl = new PrescriptionCntrl();
                        prescriptionCntrl.deleteByPatientId(mContext, _Patient.getId());

                        // Without a listener the list keeps showing the deleted patient, because
                        // the cached lists are not changed here.
                        if (mOnRefresh != null)
                            mOnRefresh.onRefresh();
                    }
                });

            }

        }
        else
        {
            // A recycled row may still show the container and animation from an earlier selected
            // patient, so both are hidden and cleared here.
            LinearLayout buttonConatiner = (LinearLayout) convertView.findViewById(R.id.containerPatientButton);
            buttonConatiner.setVisibility(View.GONE);
            buttonConatiner.clearAnimation();
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every child row can be selected, so taps reach the host's child-click handling.
        return true;
    }

   

    /**
     * Returns the tasks of the given patient that have the given status.
     * @param context context used to query tasks
     * @param status task status to match
     * @param patientID patient whose tasks are checked
     * @return ArrayList<Task>
     */
    private ArrayList<Task> getTaskListByStause(Context context, int status, long patientID)
    {
        ArrayList<Task> tempTAskLIst = new ArrayList<Task>();
        TaskCntrl taskCntrl = new TaskCntrl();
        ArrayList<Task> taskList = taskCntrl.getTaskByPatientID(context, patientID);
        for (int i = 0; i < taskList.size(); i++)
        {
            if (taskList.get(i).getStatus() == status)
                tempTAskLIst.add(taskList.get(i));
        }

        return tempTAskLIst;
    }

    /**
     * Returns the patient's tasks without filtering, straight from TaskCntrl.
     */
    private ArrayList<Task> getTaskList(Context context, long patientID)
    {

        TaskCntrl taskCntrl = new TaskCntrl();
        return taskCntrl.getTaskByPatientID(context, patientID);
    }

    /**
     * Converts epoch milliseconds to a date in the device's default time zone; for example 0 shows
     * 01/01/1970 when that zone is UTC.
     */
    private void setDate(long time, TextView tv)
    {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        Date date = c.getTime();
        // A new formatter is made on each call, so calls do not share formatter state.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        tv.setText(dateFormat.format(date));
    }

    /**
     * Starts EmrService with a fixed push action, using the adapter's context.
     */
    public void pushItem()
    {
        Intent intent = new Intent(mContext, EmrService.class);
        intent.setAction("com.tacktile.testing.inappbill.PUSH");
        mContext.startService(intent);

    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    class PatientHolder
    {
        TextView     age;
        TextView     diagnosis;

        TextView     patientName;
        TextView     room;
        TextView     gender;
        TextView     uncompletedTask;
        LinearLayout taskArrowBg;
        ImageView    arrow;
        View         patientColor;
    }

    /**
     * Takes the patient id as its first parameter; it gives every note of that patient the same
     * end time, sets each sync flag to 2, saves each note and then starts the push service. Any
     * patient ids after the first are ignored.
     */
    public class AsyncAddNoetEndDate extends AsyncTask<Long, Void, Void>
    {

        @Override
        protected Void doInBackground(Long... patientIdParam)
        {
            // Read once before the loop so every note gets an identical end time.
            long endNoteTime = System.currentTimeMillis();
            Long patientID = patientIdParam[0];
            ArrayList<NotesNew> notesNewList = new ArrayList<NotesNew>();
            NotesNewCntrl notesNewCntrl = new NotesNewCntrl();
            notesNewList = notesNewCntrl.getNotesByPatientID(mContext, patientID);
            for (int i = 0; i < notesNewList.size(); i++)
            {
                NotesNew notesNew = notesNewList.get(i);
                notesNew.setEndTime(endNoteTime);
                notesNew.setSynFlag(2);
                notesNewCntrl.updateByLocalId(mContext, notesNew);
            }
            // Runs after all notes are saved, so the push starts only once the updates are in
            // storage.
            pushItem();
            return null;
        }

    }

}
