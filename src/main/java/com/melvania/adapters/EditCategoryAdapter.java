/*
 * Shows task categories in a list whose first row is not a category but an "Add new category"
 * button, made by inserting a placeholder with id -1 at the head of the supplied list. The button
 * opens a dialog that saves a new category through the controller and asks the OnRefresh listener
 * to reload, since this adapter does not add the item to its own list. Every other row shows the
 * category name, a popup-menu area tagged with the category, and a click that opens
 * EditCategoryTaskActivity for the row's id. Rows are recycled through a Holder kept in the view
 * tag.
 */
package com.melvania.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.controller.TaskGeneralCategoryCntrl;
import com.melvania.entities.TaskGeneralCategory;
import com.melvania.interfaces.OnRefresh;
import com.melvania.interfaces.ShowPopUpMenu;
import com.selterel.EditCategoryTaskActivity;
import com.selterel.R;

import java.util.ArrayList;

public class EditCategoryAdapter extends BaseAdapter {
	private ArrayList<TaskGeneralCategory> mCategorylist;
	private Context mContext;
	private ShowPopUpMenu onPopUplistnr;
	/**
	 * Holder of the row currently being bound, reassigned on every getView call.
	 */
	private Holder mHolder;
	private OnRefresh mRefresher;
	/**
	 * Starts at -1; only this getter and setter touch it here.
	 */
	private int delId =-1;

	public EditCategoryAdapter(ArrayList<TaskGeneralCategory> categorylist,Context context) {
		mContext = context;
		setData(categorylist);

	}

	/**
	 * Inserts into the caller's own list, so passing the same list twice adds a second placeholder
	 * and a second add row.
	 */
	public void setData(ArrayList<TaskGeneralCategory> categorylist) {
		TaskGeneralCategory taskGeneralCategory = new TaskGeneralCategory("");
		taskGeneralCategory.setId(-1);
		categorylist.add(0, taskGeneralCategory);
		mCategorylist = categorylist;
	}

	public void setPopupListener(ShowPopUpMenu showpopuplistener) {
		onPopUplistnr = showpopuplistener;
	}

	@Override
	public int getCount() {
		return mCategorylist.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategorylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row 0 returns the placeholder id -1; other rows return the stored category id.
		return mCategorylist.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.pms_v_generalcategory, null);
			mHolder.mTitle = (TextView) convertView
					.findViewById(R.id.tv_categoryname);
			mHolder.mBtnAddNew = (Button) convertView
					.findViewById(R.id.btn_add_category);
			mHolder.mBtnAddNew.setText("Add new category");
			mHolder.mImgPopUpMenu =(LinearLayout) convertView
					.findViewById(R.id.ll_container_popup_optionmenu);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}
		// Row 0 is made non-clickable with title and popup hidden, since a recycled view may still
		// carry a category row's listener and visible parts.
		if(position==0){
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
			mHolder.mTitle.setVisibility(View.GONE);
			mHolder.mImgPopUpMenu.setVisibility(View.GONE);
			mHolder.mBtnAddNew.setFocusable(true);
			mHolder.mBtnAddNew.setVisibility(View.VISIBLE);
			mHolder.mBtnAddNew.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					android.app.AlertDialog.Builder manualTaskDialog = new android.app.AlertDialog.Builder(
							mContext);
					manualTaskDialog.setTitle("add Category");
					LayoutInflater inflater = LayoutInflater.from(mContext);
					View inflate = inflater.inflate(
							R.layout.pms_dialog_notesdialogfragment, null);
					manualTaskDialog.setView(inflate);
					final EditText edtTask = (EditText) inflate
							.findViewById(R.id.d_ndf_edt_addNotes);
					final Button btnCancle = (Button) inflate
							.findViewById(R.id.d_ndf_btn_cancel);
					final Button btnAddTask = (Button) inflate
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

							// Blank or whitespace-only input is refused with an error on the field
							// and the dialog stays open.
							if (!TextUtils.isEmpty(edtTask.getText().toString()
									.trim())) {
								String tasktext = edtTask.getText().toString()
										.trim();
								TaskGeneralCategory taskGeneralCategory = new TaskGeneralCategory(
										tasktext);
								TaskGeneralCategoryCntrl taskGeneralCategoryCntrl = new TaskGeneralCategoryCntrl();
								taskGeneralCategoryCntrl.insert(mContext,
										taskGeneralCategory);
								// The new category is not added to mCategorylist here; the
								// OnRefresh listener has to reload and pass fresh data.
								refreshList();
								dialog.dismiss();
								
							}else
								edtTask.setError("please add category");

						}
					});
				}
			});
		}else{
			// a recycled first row may have these hidden and the add button shown
			mHolder.mTitle.setVisibility(View.VISIBLE);
			mHolder.mImgPopUpMenu.setVisibility(View.VISIBLE);
			mHolder.mBtnAddNew.setVisibility(View.GONE);
			
			mHolder.mImgPopUpMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPopUplistnr.showPopupMenu(v);
				

			}
		});
			// The popup menu receives this view, so its tag is how the listener finds the
			// category.
			mHolder.mImgPopUpMenu.setTag(mCategorylist.get(position));
			mHolder.mTitle.setText(mCategorylist.get(position).getName());
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					long itemId = getItemId(position);
					Intent intent = new Intent(mContext,EditCategoryTaskActivity.class);
					intent.putExtra("id", itemId);
					Bundle b = new Bundle();
					// putExtras merges into the intent extras, so "id" ends up as an int replacing
					// the long put just before; an id outside int range makes the conversion throw
					// NumberFormatException.
					b.putInt("id", Integer.valueOf(String.valueOf(itemId)));
					intent.putExtras(b);
					mContext.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}
	class Holder {
		TextView mTitle;
		LinearLayout mImgPopUpMenu;
		Button  mBtnAddNew;
		
	}

	public void setOnRefresh(OnRefresh listnr){
		mRefresher = listnr;
	}
	/**
	 * refresh list 
	 */
	void refreshList()
	{
		// Without a registered listener, an added category shows only once the list is reloaded
		// some other way.
		if(mRefresher!=null)
			mRefresher.onRefresh();
	}
	public int getDelId() {
		return delId;
	}
	public void setDelId(int delId) {
		this.delId = delId;
	}
}
