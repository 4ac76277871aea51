/*
 * Shows the tasks of one category as a list whose first row is an "Add new Task" button instead of
 * a task. setData puts a placeholder TaskGeneral with id -1 at index 0, so getView draws row 0 as
 * the button and every later row as a task note with a popup-menu area. The button opens a dialog;
 * text that is not blank is inserted through TaskGeneralCntrl under the adapter's category id, and
 * then the OnRefresh listener, if one is set, is asked to reload. Tapping a task row's menu area
 * passes that view to the ShowPopUpMenu listener, with the row's TaskGeneral attached as the
 * view's tag.
 */
package com.melvania.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.controller.TaskGeneralCntrl;
import com.melvania.entities.TaskGeneral;
import com.melvania.interfaces.OnRefresh;
import com.melvania.interfaces.ShowPopUpMenu;
import com.selterel.R;

import java.util.ArrayList;

public class EditCategoryTaskAdapter extends BaseAdapter {

    protected static final String TAG = EditCategoryTaskAdapter.class.getSimpleName();

    private Context mContext;

    private ArrayList<TaskGeneral> mTaskList;

    private int mCategoryId;

    /**
     * Holds whatever getView last bound, so it is only meaningful during a single getView call.
     */
    private Holder mHolder;

    private OnRefresh mRefresher;

    private ShowPopUpMenu onPopUplistnr;


    /**
     * One controller instance serves the add dialogs of all rows.
     */
    TaskGeneralCntrl taskGeneralCntrl = new TaskGeneralCntrl();

    public EditCategoryTaskAdapter(Context mContext,
            ArrayList<TaskGeneral> mTaskList, int CategoryId) {

        this.mContext = mContext;

        // Every task created from the add dialog is stored under this category id.
        this.mCategoryId = CategoryId;

        setData(mTaskList);
    }

    /**
     * Changes the caller's list by inserting the placeholder at index 0 before keeping it, so
     * getCount is the task count plus one. For example, 3 tasks give 4 rows, with tasks at
     * positions 1 to 3. Each call inserts another placeholder, so each call needs a list without
     * one.
     */
    public void setData(ArrayList<TaskGeneral> mTaskList) {

        TaskGeneral taskGeneral = new TaskGeneral();

        // The id -1 marks the placeholder, so getItemId(0) returns -1.
        taskGeneral.setId(-1);

        mTaskList.add(0, taskGeneral);

        this.mTaskList = mTaskList;
    }

    public void setPopupListener(ShowPopUpMenu showpopuplistener) {

        onPopUplistnr = showpopuplistener;

    }

    @Override
    public int getCount() {
        return mTaskList.size();
    }

    @Override
    public TaskGeneral getItem(int position) {
        return mTaskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mTaskList.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row view is inflated only when there is none to recycle; a recycled view already
        // carries its Holder as its tag.
        if (convertView == null) {

            mHolder = new Holder();

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.pms_v_generalcategory, null);

            mHolder.mTitle = (TextView) convertView
                    .findViewById(R.id.tv_categoryname);

            mHolder.mBtnAddNew = (Button) convertView
                    .findViewById(R.id.btn_add_category);

            // The label is set only once per inflated view because every row uses the same layout.
            mHolder.mBtnAddNew.setText("Add new Task");

            mHolder.mImgMenu = (LinearLayout) convertView
                    .findViewById(R.id.ll_container_popup_optionmenu);

            convertView.setTag(mHolder);

        } else {

            mHolder = (Holder) convertView.getTag();
        }

        // Position 0 is always the placeholder, so it shows only the add button.
        if (position == 0) {

            mHolder.mTitle.setVisibility(View.GONE);

            mHolder.mImgMenu.setVisibility(View.GONE);

            mHolder.mBtnAddNew.setFocusable(true);

            mHolder.mBtnAddNew.setVisibility(View.VISIBLE);

            mHolder.mBtnAddNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder manualTaskDialog = new AlertDialog.Builder(
                            mContext);

                    manualTaskDialog.setTitle("add Task");

                    View inflate = LayoutInflater.from(mContext).inflate(
                            R.layout.pms_dialog_notesdialogfragment, null);

                    manualTaskDialog.setView(inflate);

                    final EditText edtTask = (EditText) inflate
                            .findViewById(R.id.d_ndf_edt_addNotes);

                    Button btnCancle = (Button) inflate
                            .findViewById(R.id.d_ndf_btn_cancel);
                    Button btnAddTask = (Button) inflate
                            .findViewById(R.id.d_ndf_btn_addNotes);

                    final AlertDialog dialog = manualTaskDialog.create();

                    dialog.show();

                    btnCancle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    btnAddTask.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Text that is empty or only whitespace is rejected: the field shows
                            // an error and the dialog stays open.
                            if (!TextUtils.isEmpty(edtTask.getText()
                                    .toString().trim())) {
                                String tasktext = edtTask.getText().toString()
                                        .trim();
                                TaskGeneral taskGeneral = new TaskGeneral(
                                        tasktext, mCategoryId);

                                // The list held here is left unchanged; the new task can only
                                // appear through the refresher's reload.
                                taskGeneralCntrl
                                        .insert(mContext, taskGeneral);

                                refreshList();

                                dialog.dismiss();

                            } else {

                                edtTask.setError("please add task");
                            }
                        }
                    });
                }
            });
        }

        else {

            // a recycled first row may have the title hidden and the add button shown
            mHolder.mTitle.setVisibility(View.VISIBLE);
            mHolder.mBtnAddNew.setVisibility(View.GONE);

            // The listener is set again on every bind, and it calls onPopUplistnr without a null
            // check, so setPopupListener must be called before a menu is tapped.
            mHolder.mImgMenu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d(TAG, "POp Up clicked");
                    onPopUplistnr.showPopupMenu(v);
                }
            });

            mHolder.mImgMenu.setVisibility(View.VISIBLE);

            // The tag lets the popup listener know which task its menu applies to.
            mHolder.mImgMenu.setTag(mTaskList.get(position));

            mHolder.mTitle.setText(mTaskList.get(position).getNote());

        }

        return convertView;
    }

    public void setRefresher(OnRefresh listnr) {
        this.mRefresher = listnr;
    }

    /**
     * Does nothing when no refresher has been set.
     */
    void refreshList() {
        if (mRefresher != null) {
            mRefresher.onRefresh();
        }
    }

    /**
     * Keeps the row's views so they are looked up only once per inflated view.
     */
    class Holder {
        TextView mTitle;
        Button mBtnAddNew;
        LinearLayout mImgMenu;
    }

}
