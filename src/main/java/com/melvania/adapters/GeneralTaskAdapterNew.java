/*
 * Backs an expandable list of task categories, where each child is a task with a three-way check
 * state and a favourite flag. Group 0 is drawn as an add-task button instead of a header. Its
 * dialog builds a checked task for group 0's category and appends it to that group. Group 1 works
 * as the favourites group: ticking a favourite appends the same task entry there, and unticking
 * removes it. Every change is made in place on the shared category list, which is then passed to
 * OnGeneralTaskRefresh. AddNewTaskState is told when the add dialog opens, what text it holds and
 * when it closes, so that an AddTaskStatePojo given to the constructor can reopen the dialog with
 * its text.
 */
package com.melvania.adapters;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvania.entities.AddTaskStatePojo;
import com.melvania.entities.GeneralCategoryTaskListNew;
import com.melvania.entities.GeneralTaskChecks;
import com.melvania.entities.TaskGeneral;
import com.melvania.interfaces.AddNewTaskState;
import com.melvania.interfaces.OnGeneralTaskRefresh;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.selterel.AddTaskActivity;
import com.selterel.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GeneralTaskAdapterNew extends BaseExpandableListAdapter {


    /**
     * Saved state given to the constructor. getGroupView sets it to null after it reopens the
     * dialog, so the restore happens only once.
     */
    AddTaskStatePojo state2;

    /**
     * Taken from the saved state's list state when a state is given; stays null otherwise.
     */
    ArrayList<HashMap<String, Integer>> previousState;

    private final String TAG = getClass().getName();

    private AppSharedUserPreferences mUser;

    private AddTaskActivity mContext;

    private LayoutInflater mInflate;

    private ArrayList<GeneralCategoryTaskListNew> mArraycategoryTaskListNew;

    private OnGeneralTaskRefresh mOnGeneralTaskRefresh;

    private AddNewTaskState mAddNewTaskState;

    public GeneralTaskAdapterNew(AddTaskActivity mContext,
            ArrayList<GeneralCategoryTaskListNew> mArraycategoryTaskListNew, AddTaskStatePojo state) {

        this.mContext = mContext;
        // These preferences decide in getGroupView whether the add-task row is hidden.
        mUser = new AppSharedUserPreferences(mContext);
        mInflate = LayoutInflater.from(mContext);
        this.mArraycategoryTaskListNew = mArraycategoryTaskListNew;
        this.state2=state;
        if(state2!=null)
        {

            previousState = state2.getListState();
        }
    }

    public void setOnGeneralTaskRefresh(OnGeneralTaskRefresh listenr) {

        this.mOnGeneralTaskRefresh = listenr;
    }

    public void setAddNewtaskState(AddNewTaskState listener) {

        this.mAddNewTaskState = listener;

    }

    @Override
    public int getGroupCount() {

        return mArraycategoryTaskListNew.size();

    }

    /**
     * For group 0 this counts the tasks added through the dialog in this session, because they are
     * appended to group 0's own list.
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        int count;

        count = mArraycategoryTaskListNew.get(groupPosition)
                .getGeneralTaskCheckslist().size();

        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {

        return mArraycategoryTaskListNew.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return mArraycategoryTaskListNew.get(groupPosition)
                .getGeneralTaskCheckslist().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {

        return mArraycategoryTaskListNew.get(groupPosition).getCategoryId();
    }

    /**
     * The id comes from the task; tasks built in the add dialog never have an id set here.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return mArraycategoryTaskListNew.get(groupPosition)
                .getGeneralTaskCheckslist().get(childPosition).getTaskGeneral()
                .getId();
    }

    /**
     * The same entry can appear twice, in its own category and in group 1, with the same task id,
     * so ids are not reported as stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Maps a check state to a drawable: 0 unchecked, 1 checked, 2 the "hp" checked variant. Any
     * other value leaves the background unchanged.
     */
    public void setChecked(View v, int status) {

        switch (status) {

        case 0:
            v.setBackgroundResource(R.drawable.checkbox_unchecked);
            break;

        case 1:

            v.setBackgroundResource(R.drawable.checkbox_checked);

            break;
        case 2:

            v.setBackgroundResource(R.drawable.checkbox_checked_hp);

            break;
        }
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {

        View view = null;

        // Group 0 is drawn as the add button, so its title, arrow and header container are hidden.
        if (groupPosition == 0) {

           // The first time group 0 is bound while the saved state says the dialog was open,
           // showDialog opens it with the saved text.
           if(state2!=null && state2.isDialogVisibility()){
               showDialog(groupPosition,state2.getDialogText());
               // Clearing the state stops later rebinds of group 0 from opening the dialog again.
               state2 = null;
            }

            if (convertView == null) {

                view = mInflate.inflate(R.layout.pms_v_addmanual_parent, null);

            } else {

                view = convertView;
            }

            ImageButton btnTitle = (ImageButton) view
                    .findViewById(R.id.pms_v_addtaskmanual_parent_btn_title);

            // These visibilities are set on every bind because a recycled view may come from a
            // category header, which hides the button and shows the title.
            btnTitle.setVisibility(View.VISIBLE);

            TextView mTitle = (TextView) view
                    .findViewById(R.id.pms_v_addtaskmanual_parent_tv_title);
            mTitle.setVisibility(View.GONE);
            final ImageView arrow = (ImageView) view.findViewById(R.id.img_arrow);
            arrow.setVisibility(View.GONE);
            RelativeLayout parentcontainer = (RelativeLayout) view.findViewById(R.id.pms_v_addtaskmanual_parent_llContainer_titl);
            parentcontainer.setVisibility(View.GONE);

            btnTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    
                    AlertDialog.Builder manualTaskDialog = new AlertDialog.Builder(
                            mContext);

                    manualTaskDialog.setTitle("add task");

                    View inflate = LayoutInflater.from(mContext).inflate(
                            R.layout.pms_dialog_notesdialogfragment, null);

                    manualTaskDialog.setView(inflate);

                    final EditText edtTask = (EditText) inflate
                            .findViewById(R.id.d_ndf_edt_addNotes);

                    // Each edit that leaves text is reported, so the current text can be saved and
                    // restored. Clearing the field sends no report, so the last non-empty text
                    // remains reported.
                    edtTask.addTextChangedListener(new TextWatcher() {
                        
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                        
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                int after) {
                        }
                        
                        @Override
                        public void afterTextChanged(Editable s) {
                            String text = s.toString();
                            if(!TextUtils.isEmpty(text)){
                                mAddNewTaskState.onDialogShow(text);
                            }
                        }
                    });
                    
                    Button btnCancle = (Button) inflate
                            .findViewById(R.id.d_ndf_btn_cancel);
                    Button btnAddTask = (Button) inflate
                            .findViewById(R.id.d_ndf_btn_addNotes);

                    final AlertDialog dialog = manualTaskDialog.create();

                    dialog.show();
                    
                    // Called after show(), so the listener treats the dialog as open even before
                    // anything is typed.
                    mAddNewTaskState.onDialogShow("");

                    btnCancle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            mAddNewTaskState.onDialogDismis();
                        }
                    });

                    btnAddTask.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (!TextUtils.isEmpty(edtTask.getText()
                                    .toString().trim())) {
                                String tasktext = edtTask.getText().toString()
                                        .trim();

                                // The group is looked up by the captured position when the button
                                // is clicked, which is group 0 here.
                                GeneralCategoryTaskListNew group = 
                                        (GeneralCategoryTaskListNew) getGroup(groupPosition);

                                TaskGeneral taskGeneral = new TaskGeneral();

                                taskGeneral.setNote(tasktext);

                                taskGeneral.setTask_category_id(group
                                        .getCategoryId());

                                GeneralTaskChecks taskGeneralChecks = new GeneralTaskChecks();

                                taskGeneralChecks.setTaskGeneral(taskGeneral);

                                // New tasks start in state 1, checked.
                                taskGeneralChecks.setCheckState(1);

                                group.getGeneralTaskCheckslist().add(
                                        taskGeneralChecks);
                                
                                // The whole list goes to the listener, which handles redrawing;
                                // notifyDataSetChanged is not called here.
                                mOnGeneralTaskRefresh
                                .onRefresh(mArraycategoryTaskListNew);

                                dialog.dismiss();
                                
                                mAddNewTaskState.onDialogDismis();

                            } else {

                                edtTask.setError("please add task");
                            }
                        }
                    });

                }
            });

            // Managed users without the right to add patient operations do not get the add row. A
            // recycled view hidden here is made visible again when it is bound as a category
            // header.
            if (mUser.isMannaged() && !mUser.canAddPatientOperationsRights()) {

                view.setVisibility(View.GONE);

            }

        } else {

            GeneralCategoryTaskListNew generalCategoryLst = 
                    mArraycategoryTaskListNew.get(groupPosition);

            if (convertView == null) {

                view = mInflate.inflate(R.layout.pms_v_addmanual_parent, null);
            } else {
                view = convertView;
            }

            TextView mTitle = (TextView) view
                    .findViewById(R.id.pms_v_addtaskmanual_parent_tv_title);
            final ImageView arrow = (ImageView) view.findViewById(R.id.img_arrow);

            // Expanded groups show the down arrow, and collapsed groups show the up arrow.
            if (isExpanded) {
                arrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_dwn_tasklist));

            } else {

                arrow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.arrow_up_tasklist));

            }
            mTitle.setText(generalCategoryLst.getCategoryName());
            // The group 0 branch may have hidden this recycled view and its header parts, so each
            // of them is shown again.
            view.setVisibility(View.VISIBLE);
            view.findViewById(R.id.pms_v_addtaskmanual_parent_btn_title).setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.VISIBLE);
            view.findViewById(R.id.pms_v_addtaskmanual_parent_llContainer_titl).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        View view = null;

        // This entry is read only to draw the initial state; the click listeners fetch it again by
        // position when they run.
        final GeneralTaskChecks taskGeneralChecks = mArraycategoryTaskListNew
                .get(groupPosition).getGeneralTaskCheckslist().get(childPosition);

        int chkSelectedStatue = taskGeneralChecks.getCheckState();// 0 = unchecked, 1
                                                                  // = checked,
                                                                  // 2=
                                                                  // HpChecked

        int chkFavouritesStatue = taskGeneralChecks.getTaskGeneral()
                .getFavourite();// 0 = unchecked, 1 = checked;

        if (convertView == null) {

            view = mInflate.inflate(R.layout.pms_v_addmanultask_checkboxtext,
                    null);

        } else {

            view = convertView;
        }

        TextView taskName = (TextView) view
                .findViewById(R.id.tv_addmnualtask);

        ImageButton chkBoxSelect = (ImageButton) view
                .findViewById(R.id.chk_addmanualtask);

        // The button's tag holds the state that the next tap moves to. For example, a task in
        // state 1 is drawn checked with tag 2; a tap moves it to state 2 and sets tag 0; the next
        // tap moves it to 0 and sets tag 1.
        if (chkSelectedStatue == 1) {

            setChecked(chkBoxSelect, 1);
            chkBoxSelect.setTag(2);

        } else if (chkSelectedStatue == 2) {

            setChecked(chkBoxSelect, 2);
            chkBoxSelect.setTag(0);

        } else {

            setChecked(chkBoxSelect, 0);
            chkBoxSelect.setTag(1);

        }

        chkBoxSelect.setOnClickListener(new View.OnClickListener() {
            // cycles checked => HP checked => unchecked => checked ...
            int state;

            @Override
            public void onClick(View v) {

                // A button with no tag moves to checked on its first tap.
                if (v.getTag() == null) {

                    state = 1; // default

                } else {

                    state = (Integer) v.getTag();
                }

                // Tag values above 2 wrap to state 0, unchecked.
                if (state > 2) {

                    state = 0;
                }
                Log.d(TAG, "state:" + state);
                switch (state) {

                case 0:

                    v.setBackgroundResource(R.drawable.checkbox_unchecked);

                    GeneralTaskChecks taskGeneralChecks = mArraycategoryTaskListNew
                            .get(groupPosition).getGeneralTaskCheckslist()
                            .get(childPosition);

                    // The model is changed in place and then the whole list is sent to the refresh
                    // listener, as in the other two cases.
                    taskGeneralChecks.setCheckState(0);

                    v.setTag(1);

                    mOnGeneralTaskRefresh.onRefresh(mArraycategoryTaskListNew);

                    break;

                case 1:

                    v.setBackgroundResource(R.drawable.checkbox_checked);

                    GeneralTaskChecks taskGeneralChecks1 = mArraycategoryTaskListNew
                            .get(groupPosition).getGeneralTaskCheckslist()
                            .get(childPosition);

                    taskGeneralChecks1.setCheckState(1);

                    v.setTag(2);

                    mOnGeneralTaskRefresh.onRefresh(mArraycategoryTaskListNew);

                    break;

                case 2:

                    v.setBackgroundResource(R.drawable.checkbox_checked_hp);

                    GeneralTaskChecks taskGeneralChecks11 = mArraycategoryTaskListNew
                            .get(groupPosition).getGeneralTaskCheckslist()
                            .get(childPosition);

                    taskGeneralChecks11.setCheckState(2);

                    mOnGeneralTaskRefresh.onRefresh(mArraycategoryTaskListNew);

                    v.setTag(0);
                    break;

                }
                Log.d(TAG, "click state var: " + state + " tag:" + v.getTag());
            }
        });

        final CheckBox chkBoxFavrites = (CheckBox) view
                .findViewById(R.id.chk_favorites);

        // Group 0 shows no favourites box, so tasks added in this session cannot be marked as
        // favourites.
        if (groupPosition == 0) {

            chkBoxFavrites.setVisibility(View.GONE);
        } else {

            chkBoxFavrites.setVisibility(View.VISIBLE);
        }

        if (chkFavouritesStatue == 1) {

            chkBoxFavrites.setChecked(true);

        } else {

            chkBoxFavrites.setChecked(false);
        }

        chkBoxFavrites.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // By the time the click listener runs the CheckBox has already toggled, so
                // isChecked gives the new value.
                if (((CheckBox) v).isChecked()) {

                    GeneralTaskChecks taskGeneralChecks = mArraycategoryTaskListNew
                            .get(groupPosition).getGeneralTaskCheckslist()
                            .get(childPosition);

                    taskGeneralChecks.getTaskGeneral().setFavourite(1);

                    chkBoxFavrites.setChecked(true);

                    // Group 1 receives the same entry object, so check-state changes made in
                    // either group show in both.
                    mArraycategoryTaskListNew.get(1)
                            .getGeneralTaskCheckslist().add(taskGeneralChecks);

                    mOnGeneralTaskRefresh.onRefresh(mArraycategoryTaskListNew);


                } else if (!((CheckBox) v).isChecked()) {

                    GeneralTaskChecks taskGeneralChecks = mArraycategoryTaskListNew
                            .get(groupPosition).getGeneralTaskCheckslist()
                            .get(childPosition);

                    taskGeneralChecks.getTaskGeneral().setFavourite(0);

                    // The entry is removed from group 1 whichever group the click came from, so
                    // unticking inside group 1 removes the row that was tapped.
                    mArraycategoryTaskListNew.get(1)
                            .getGeneralTaskCheckslist()
                            .remove(taskGeneralChecks);

                    chkBoxFavrites.setChecked(false);

                    mOnGeneralTaskRefresh.onRefresh(mArraycategoryTaskListNew);


                }
            }
        });

        // The row text is the task's note.
        taskName.setText(taskGeneralChecks.getTaskGeneral().getNote());

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the text field of the dialog that showDialog opened most recently; that dialog's add
     * button reads it.
     */
    EditText edtTask;
    
    /**
     * Rebuilds the add-task dialog with the given text already filled in. getGroupView calls it to
     * restore a dialog that was open when the state was saved. Its buttons behave like those of
     * the dialog opened by tapping group 0.
     */
    public void showDialog(int groupPosition2, String text) {
        // The restored text is reported before the watcher exists, because the setText below runs
        // before the watcher is attached and does not trigger it.
        mAddNewTaskState.onDialogShow(text);
        final int groupPosition = groupPosition2;
        AlertDialog.Builder manualTaskDialog = new AlertDialog.Builder(
                mContext);

        manualTaskDialog.setTitle("add task");

        View inflate = LayoutInflater.from(mContext).inflate(
                R.layout.pms_dialog_notesdialogfragment, null);

        manualTaskDialog.setView(inflate);

        edtTask =  (EditText) inflate.findViewById(R.id.d_ndf_edt_addNotes);

        edtTask.setText(text);
        edtTask.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if(!TextUtils.isEmpty(text)){
                    mAddNewTaskState.onDialogShow(text);
                }
            }
        });
        
        Button btnCancle = (Button) inflate
                .findViewById(R.id.d_ndf_btn_cancel);
        Button btnAddTask = (Button) inflate
                .findViewById(R.id.d_ndf_btn_addNotes);

        final AlertDialog dialog = manualTaskDialog.create();

        dialog.show();
        
        // As in the tap-opened dialog, this runs after show() and reports an empty text until the
        // user edits the field.
        mAddNewTaskState.onDialogShow("");

        btnCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mAddNewTaskState.onDialogDismis();
            }
        });

        btnAddTask.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Blank or whitespace-only input keeps the dialog open and shows an error.
                if (!TextUtils.isEmpty(edtTask.getText()
                        .toString().trim())) {
                    String tasktext = edtTask.getText().toString()
                            .trim();

                    GeneralCategoryTaskListNew group = 
                            (GeneralCategoryTaskListNew) getGroup(groupPosition);

                    TaskGeneral taskGeneral = new TaskGeneral();

                    taskGeneral.setNote(tasktext);

                    taskGeneral.setTask_category_id(group
                            .getCategoryId());

                    GeneralTaskChecks taskGeneralChecks = new GeneralTaskChecks();

                    taskGeneralChecks.setTaskGeneral(taskGeneral);

                    // A restored dialog also adds its task as checked, state 1, appends it to the
                    // captured group, and passes the whole list to the refresh listener.
                    taskGeneralChecks.setCheckState(1);

                    group.getGeneralTaskCheckslist().add(
                            taskGeneralChecks);
                    
                    mOnGeneralTaskRefresh
                    .onRefresh(mArraycategoryTaskListNew);

                    dialog.dismiss();
                    
                    mAddNewTaskState.onDialogDismis();

                } else {

                    edtTask.setError("please add task");
                }
            }
        });

    
    }

  
}
