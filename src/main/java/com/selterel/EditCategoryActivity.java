/*
 * Lets the user rename or delete task categories. onCreate sets up the custom title bar, then
 * loads the categories through getList, which drops ids 1 and 2 and sorts the rest. It passes that
 * list to EditCategoryAdapter and registers this activity as the adapter's popup listener and
 * refresher. showPopupMenu opens an edit/delete popup whose ListView carries the anchor view's
 * tag. OnPopupMenuClick reads that tag as the chosen category, and after a change it calls
 * onRefresh to reload from storage. onStart and onStop report the foreground state to
 * PollingUtility.
 */
package com.selterel;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melvania.adapters.EditCategoryAdapter;
import com.melvania.controller.TaskGeneralCategoryCntrl;
import com.melvania.controller.TaskGeneralCntrl;
import com.melvania.entities.TaskGeneralCategory;
import com.melvania.interfaces.OnRefresh;
import com.melvania.interfaces.ShowPopUpMenu;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.utility.PollingUtility;

import java.util.ArrayList;
import java.util.Collections;

public class EditCategoryActivity extends ActionBarActivity implements OnRefresh,View.OnClickListener,ShowPopUpMenu{

	/**
	 * Back area in the custom title bar; its clicks reach onClick, which calls onBackPressed.
	 */
	private LinearLayout mBackClick;
	private ActionBar mActionBar;
	private TextView mTitle;
	private EditCategoryAdapter mEditCategoryAdapter;
	private ListView mLVCategory;
	private static final String TAG = EditCategoryActivity.class.getSimpleName() ;
	private static final String TaskCategoryAdapter = null;
	/**
	 * Holds the popup most recently opened by showPopupMenu, so OnPopupMenuClick can dismiss it
	 * before acting.
	 */
	private PopupWindow mPopupMenu;
	/**
	 * Order matters: index 0 is "edit" and index 1 is "delete", matching the cases in
	 * OnPopupMenuClick.onItemClick.
	 */
	String[] menuArray = { "edit","delete"}; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pms_activity_edit_category);
		mLVCategory = (ListView) findViewById(R.id.lv_generalcategory);
		mActionBar = getSupportActionBar();
		// Must run after mActionBar is assigned, since setTitlebar configures it directly.
		setTitlebar();
		ArrayList<TaskGeneralCategory> list= getList();
		
		// The adapter gets the filtered list plus this activity as popup listener and refresher.
		mEditCategoryAdapter = new EditCategoryAdapter(list, this);	 
		mEditCategoryAdapter.setPopupListener(this);
		mEditCategoryAdapter.setOnRefresh(this);
		mLVCategory.setAdapter(mEditCategoryAdapter);
	}
	
	 @Override
	protected void onResume() {
		super.onResume();
		AppCredentialPreferences mAppCredentialPreferences = new AppCredentialPreferences(this);
		 // The verification check runs only when a non-empty email id is stored; its return value
		 // is not used here.
		 if(!TextUtils.isEmpty(mAppCredentialPreferences.getEmailId()))
	        {
	        	mAppCredentialPreferences.isEmailVerified();	
	        }
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	

	private void setTitlebar() {
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(R.layout.pms_v_titlebar_tools);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar));
		View view = mActionBar.getCustomView();
		mBackClick = (LinearLayout) view.findViewById(R.id.pms_a_tools_titlebar_ll_back);
		LinearLayout mLLSearch = (LinearLayout) view.findViewById(R.id.pms_a_tools_titlebar_ll_search);
		mTitle = (TextView) findViewById(R.id.pms_a_tools_titlebar_tv_title);
		mTitle.setText("Edit Task List");
		// INVISIBLE hides the search area but keeps its space in the title bar layout.
		mLLSearch.setVisibility(View.INVISIBLE);
		mBackClick.setOnClickListener(this);
	}
	
	/**
	 * Loads every category from the controller and drops the ones with id 1 or 2. It then sorts
	 * the rest using a TaskGeneralCategory instance as the comparator. Example: ids [3, 1, 5, 2]
	 * give [3, 5], then sorted.
	 */
	private ArrayList<TaskGeneralCategory> getList(){
		TaskGeneralCategoryCntrl mTaskGenralCategoryCntrl =new TaskGeneralCategoryCntrl();
		ArrayList<TaskGeneralCategory> mTaskCategory = mTaskGenralCategoryCntrl.getTaskCategory(this);
		 // Removals happen on this shallow clone, so index i over mTaskCategory stays valid;
		 // removing from the list being looped would skip the element after each removal.
		 ArrayList<TaskGeneralCategory> mTaskCategoryFinal = (ArrayList<TaskGeneralCategory>) mTaskCategory.clone();
		for (int i=0;i<mTaskCategory.size();i++) {
			Log.d(TAG,mTaskCategory.get(i).toString());
			TaskGeneralCategory category = mTaskCategory.get(i);
			if(category.getId()== 2){
				Log.d(TAG,"getTaskcategoryID() == 2");
				mTaskCategoryFinal.remove(category);
			}else if(category.getId()== 1){
				Log.d(TAG,"getTaskcategoryID() == 1");
				mTaskCategoryFinal.remove(category);
			}
		}
		Collections.sort(mTaskCategoryFinal, new TaskGeneralCategory());
		return mTaskCategoryFinal;
	}

	@Override
	public void onRefresh() {
		// Rebuilds the list from storage through getList instead of patching the adapter's list in
		// place.
		mEditCategoryAdapter.setData(getList());
		mEditCategoryAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void showPopupMenu(View v) {
		 // A new popup is built on every call, and mPopupMenu is overwritten with it.
		 mPopupMenu = popupMenu(v);
		 // Offsets the popup left and up by half the anchor's size; a 100x60 anchor gives an
		 // offset of (-50, -30).
		 mPopupMenu.showAsDropDown(v, -v.getWidth()/2, -v.getHeight()/2);
	}
	public class OnPopupMenuClick  implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(mPopupMenu !=null){
			mPopupMenu.dismiss();
			}
			final TaskGeneralCategoryCntrl mTaskGeneralCntrl = new TaskGeneralCategoryCntrl();
			// parent is the popup's ListView, whose tag popupMenu copied from the anchor view, so
			// the anchor must carry a TaskGeneralCategory tag or this cast fails.
			final TaskGeneralCategory mTaskgeneralCategory = (TaskGeneralCategory) parent.getTag();
			switch (position) {
			case 0:
				/** popup value edit case**/
				final AlertDialog.Builder mManualTaskDialog = new AlertDialog.Builder(EditCategoryActivity.this);
				mManualTaskDialog.setTitle("Edit task");
				final View mInflate = LayoutInflater.from(EditCategoryActivity.this).inflate(R.layout.pms_dialog_notesdialogfragment, null);
				mManualTaskDialog.setView(mInflate);
				final  EditText mEdtTask =(EditText) mInflate.findViewById(R.id.d_ndf_edt_addNotes);
				mEdtTask.setText(mTaskgeneralCategory.getName());
				mEdtTask.setSelectAllOnFocus(true);
				final Button mBtnCancle = (Button) mInflate.findViewById(R.id.d_ndf_btn_cancel);
				final Button mBtnAddTask = (Button) mInflate.findViewById(R.id.d_ndf_btn_addNotes);
				mBtnAddTask.setText("update");
				
				// The buttons come from the inflated layout, not from the dialog itself, so each
				// button's listener must dismiss the dialog explicitly.
				final AlertDialog mDialog = mManualTaskDialog.create();
				mDialog.show();
				mBtnCancle.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						mDialog.dismiss();
					}
				});
				mBtnAddTask.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Whitespace-only input counts as empty: it sets an error on the field and
						// leaves the dialog open.
						if (!TextUtils.isEmpty(mEdtTask.getText().toString()
								.trim())) {
							String tasktext = mEdtTask.getText().toString()
									.trim();
							// Renames the same object held in the tag; update then persists that
							// change.
							mTaskgeneralCategory.setName(tasktext);
							mTaskGeneralCntrl.update(
									EditCategoryActivity.this,
									mTaskgeneralCategory);
							Toast.makeText(
									EditCategoryActivity.this,
									mTaskgeneralCategory.getName() +" updated ", 0).show();
							onRefresh();
							mDialog.dismiss();

						} else {
							/** task might not get added*/
							mEdtTask.setError("please add task");

						}
					}
				});
				break;
				
			case 1:
				// Deletes the category first, then every task stored under its id.
				mTaskGeneralCntrl.delete(EditCategoryActivity.this, mTaskgeneralCategory);
				new TaskGeneralCntrl().deleteByCategorId(EditCategoryActivity.this, mTaskgeneralCategory.getId());
				onRefresh();
				// The toast uses the name still held by the in-memory object after deletion.
				Toast.makeText(EditCategoryActivity.this, mTaskgeneralCategory.getName()+" deleted ",0).show();
				
				break;
			}
		}
		
	}

	/**
	 * Builds a focusable popup 250 pixels wide holding the menu ListView. The ListView takes the
	 * anchor's tag so the click handler can find the selected category.
	 */
	public    PopupWindow popupMenu(View v){
		PopupWindow popup = new PopupWindow(this);
		ListView listViewMenu = new ListView(this);
		listViewMenu.setTag(v.getTag());
		listViewMenu.setAdapter(menuAdapter(menuArray));
		listViewMenu.setOnItemClickListener(new OnPopupMenuClick());
		popup.setFocusable(true);
		popup.setWidth(250);
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setContentView(listViewMenu);
		
		return popup;
		
	}
		/**
		 * getView ignores convertView and creates a fresh TextView for every row: white 22sp text,
		 * 10px padding, tagged with its position.
		 */
		private ArrayAdapter<String> menuAdapter(String[] menuArray) {
			ArrayAdapter<String> menuAdapter =  new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, menuArray){
				/** overriding getView array adapter**/
				
				public View getView(int position, View convertView, ViewGroup parent) {
					String menu = getItem(position);
					TextView tvListItem = new TextView(EditCategoryActivity.this);
					tvListItem.setText(menu);
					tvListItem.setTag(position);
					tvListItem.setTextSize(22);
					tvListItem.setPadding(10, 10, 10, 10);
					tvListItem.setTextColor(Color.WHITE);
					
					return tvListItem;
				}
				
			};
			
		return menuAdapter;
	}
		@Override
		protected void onStart() {
			super.onStart();
			// Reports true when the activity becomes visible and false in onStop, keeping
			// PollingUtility in step with visibility.
			PollingUtility.notifyForegroundStateChanged(this, true);
		}
		@Override
		protected void onStop() {
			super.onStop();
			PollingUtility.notifyForegroundStateChanged(this, false);
		}
}
