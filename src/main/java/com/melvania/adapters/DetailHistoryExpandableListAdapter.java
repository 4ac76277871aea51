/*
 * Feeds an expandable list of one patient's history, with one group per inner list of the supplied
 * nested list and group titles taken from a fixed map of positions 0 to 3. In each group the last
 * child is drawn as an add row that opens an entry dialog, and the other children show stored
 * entries; alert rows in group 0 carry a checkbox that marks an entry resolved after a
 * confirmation dialog. Each write goes through a controller class, then pushItem starts the sync
 * service and the refresh listener is told to reload. Text typed in the add dialog is reported to
 * the state listener so the host can save it, and a bundle passed back in reopens that dialog with
 * the saved text.
 */
package com.melvania.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.controller.DetailCntrl;
import com.melvania.controller.DiagnosisCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.entities.Detail;
import com.melvania.entities.Diagnosis;
import com.melvania.entities.Patient;
import com.melvania.interfaces.OnPatientTaskRefresh;
import com.melvania.interfaces.PatientDetailHistoryState;
import com.melvania.interfaces.ShowPopUpMenu;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.service.EmrService;
import com.selterel.R;

import java.util.ArrayList;

public class DetailHistoryExpandableListAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private final String TAG = this.getClass().getSimpleName();
	private Patient mPatient;
	AppSharedUserPreferences mUser;

	private ArrayList<ArrayList<Detail>> mCountArrayList;
	/**
	 * Group titles keyed by group position, so the data must hold at most four groups: a fifth
	 * would get a null title and the lower-casing in the add row would throw.
	 */
	public SparseArray<String> mGoupMAp;
	private LayoutInflater mInflator;
	private Typeface mFontTypeFaceREgular, mFontTypeFaceBOld;
	private OnPatientTaskRefresh mOnPatientTaskRefresh;
	private long taskId;
	private ShowPopUpMenu mPopUpListenr;
	/**
	 * Latest text of the open add dialog, echoed to the state listener and overwritten from the
	 * restore bundle when the add row is drawn.
	 */
	String dialogTxt = "";
	private PatientDetailHistoryState state;
	private long mPatientID;
	Bundle stateBundle;

	/**
	 * Loads the patient once here; its user id and server id are stamped on every diagnosis or
	 * detail this adapter creates later.
	 */
	public DetailHistoryExpandableListAdapter(Context context, long patientID, Bundle bundle) {
		stateBundle = bundle;
		mContext = context;
		mPatientID = patientID;
		mUser = new AppSharedUserPreferences(mContext);
		mCountArrayList = new ArrayList<ArrayList<Detail>>();
		mFontTypeFaceREgular = Typeface.createFromAsset(mContext.getAssets(),"Helvetica_reg.ttf");
		mFontTypeFaceBOld = Typeface.createFromAsset(mContext.getAssets(),"HelveticaNeue-Medium.otf");
		mInflator = LayoutInflater.from(mContext);
		mGoupMAp = new SparseArray<String>();
		mGoupMAp.put(1, "Active Problems");
		mGoupMAp.put(0, "Alerts");
		mGoupMAp.put(2, "Family History");
		mGoupMAp.put(3, "Past Medical History");
		PatientCntrl patientCntrl = new PatientCntrl();
		mPatient = patientCntrl.getPatient(mContext, mPatientID);
	}

	/**
	 * Only replaces the list reference and the restore bundle; no change notification is raised
	 * here, so the caller has to trigger a redraw.
	 */
	public void setData(ArrayList<ArrayList<Detail>> tasklist, Bundle bundle) {
		stateBundle = bundle;
		mCountArrayList = tasklist;
		
	}

	/**
	 * Must be called before any dialog or checkbox is used, because both the refresh listener and
	 * the state object are dereferenced without null checks.
	 */
	public void setOnPatientTaskRefresh(OnPatientTaskRefresh listener, PatientDetailHistoryState state) {
		mOnPatientTaskRefresh = listener;
		this.state =state;
	}
	@Override
	public int getGroupCount() {
		return mCountArrayList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts the trailing list element too, because getChildView turns the last child of each
		// group into the add row instead of an entry.
		return mCountArrayList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (groupPosition == 0) {
			return null;
		} else
			return mCountArrayList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;
		 // A fresh view is inflated on every call and convertView is ignored, so no recycled state
		 // has to be cleared.
		 view = mInflator.inflate(R.layout.pms_v_detailhistory_groupview, null);
		TextView taskCategory = (TextView) view
			.findViewById(R.id.tv_categoryname);
		TextView childCount = (TextView) view.findViewById(R.id.tv_childcount);
		
		ImageView arrow = (ImageView) view
				.findViewById(R.id.v_tc_expandablearrow);
		taskCategory.setText(mGoupMAp.get(groupPosition));
		childCount.setTypeface(mFontTypeFaceREgular);
		taskCategory.setTypeface(mFontTypeFaceREgular);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_redbg);
		if (groupPosition == 0) {
			// The badge leaves out the trailing add-row element: a group-0 list of size 4 shows
			// three alerts and the badge reads 3.
			childCount
					.setText(String.valueOf(mCountArrayList
							.get(groupPosition).size()-1));

			// An empty alert group drops the red background; with alerts present the count turns
			// white and the arrow image changes.
			if (mCountArrayList.get(groupPosition).size() - 1 == 0) {
				layout = (LinearLayout) view.findViewById(R.id.ll_redbg);
				layout.setBackgroundColor(mContext.getResources().getColor(
						android.R.color.transparent));
			} else {
				childCount.setTextColor(mContext.getResources().getColor(
						R.color.white));
				arrow.setImageResource(R.drawable.arrow_left);
			}
		} else

			layout.setBackgroundColor(mContext.getResources().getColor(
					android.R.color.transparent));

		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		// The last child of every group is rendered as the add button instead of a Detail,
		// whatever the trailing list element holds.
		if (isLastChild) {

			view = mInflator.inflate(R.layout.pms_v_exp_addnew_generic, null);
			Button btn_addnewTask = (Button) view
					.findViewById(R.id.btn_addnew_generic);
		
				String title = mGoupMAp.get(groupPosition).toLowerCase();

				btn_addnewTask.setText("Add "+title);
				btn_addnewTask.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						android.app.AlertDialog.Builder manualTaskDialog = new android.app.AlertDialog.Builder(
								mContext);
						manualTaskDialog.setTitle(mGoupMAp.get(groupPosition));
						LayoutInflater inflater = LayoutInflater.from(mContext);
						View inflate = inflater.inflate(
								R.layout.pms_dialog_notesdialogfragment, null);
						manualTaskDialog.setView(inflate);
						final EditText edtTask = (EditText) inflate
								.findViewById(R.id.d_ndf_edt_addNotes);
						if(stateBundle!=null){
							// A saved text equal to the dismissed marker means no dialog was open,
							// so the field stays empty.
							if(!stateBundle.getString("dialogTxt").equals("dialog_dimissed")){
								edtTask.setText(stateBundle.getString("dialogTxt"));
							}
							
						}
						edtTask.addTextChangedListener(new TextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before,
									int count) {
								
							}
							
							@Override
							public void beforeTextChanged(CharSequence s, int start, int count,
									int after) {
								
							}
							
							@Override
							public void afterTextChanged(Editable s) {
								// Every edit is reported with the group position so the host can
								// record the dialog as open and restore it later.
								dialogTxt = s.toString();
								state.dialogVisible(dialogTxt, groupPosition);
							}
						});
						final Button btnCancle = (Button) inflate
								.findViewById(R.id.d_ndf_btn_cancel);
						final Button btnAddTask = (Button) inflate
								.findViewById(R.id.d_ndf_btn_addNotes);
						/*
						 * set limit for the Active problem to 15 charactors
						 */
						if(groupPosition==1){
							edtTask.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
							
						}
						final AlertDialog dialog = manualTaskDialog.create();
						dialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						dialog.show();
						// Reports the dialog as visible at once, even before any typing, carrying
						// whatever text the field holds so far.
						state.dialogVisible(dialogTxt, groupPosition);
						btnCancle.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								state.dialogDismis();
								// Clearing the bundle stops the next redraw of the add row from
								// reopening the dialog.
								stateBundle =null;
							}
						});
						btnAddTask.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Active problems are stored as a Diagnosis through
								// DiagnosisCntrl; every other group stores a Detail whose type is
								// the group position and whose creation time is now.
								if (groupPosition == 1) {
									if (!TextUtils.isEmpty(edtTask.getText()
											.toString().trim())) {
										String activeProblems = edtTask
												.getText().toString().trim();
										Diagnosis diagnosis = new Diagnosis(
												1, mPatient.getUserId(), 0, 0,
												mPatient.getId(),
												activeProblems,
												mPatient.getServerId(),0);
										DiagnosisCntrl diagnosisCntrl = new DiagnosisCntrl();
										diagnosisCntrl.insert(mContext,
												diagnosis);
										pushItem();
										mOnPatientTaskRefresh.onRefresh();
										dialog.dismiss();
										state.dialogDismis();
										stateBundle =null;
									} else
										edtTask.setError("please add "
												+ mGoupMAp.get(groupPosition)
														.toLowerCase());
								}else{
									if (!TextUtils.isEmpty(edtTask.getText()
											.toString().trim())) {
										String tasktext = edtTask.getText()
												.toString().trim();
										long CreatedTime = System
												.currentTimeMillis();
										DetailCntrl detailCntrl = new DetailCntrl();
										Detail detail = new Detail(0,
												tasktext, groupPosition,
												mPatientID, CreatedTime,
												1, 0,
												mPatient.getServerId(),0);
										detailCntrl.insert(mContext, detail);
										pushItem();
										mOnPatientTaskRefresh.onRefresh();
										dialog.dismiss();
										state.dialogDismis();
										stateBundle =null;
									} else
										edtTask.setError("please add "
												+ mGoupMAp.get(groupPosition)
														.toLowerCase());
								}
								

							}

						});
					}
				});
				// Restore step: when the saved group matches this add row and the text is not the
				// dismissed marker, performClick reopens the dialog. The click handler reads
				// stateBundle to prefill the text, so the bundle may be cleared only after
				// performClick returns.
				if(stateBundle!=null){
				Log.d(TAG,"Group postition :"+groupPosition);
					dialogTxt = stateBundle.getString("dialogTxt");
					gpos = stateBundle.getInt("groupPos");
					if(dialogTxt!=null){
						if(!dialogTxt.equals("dialog_dimissed")&& gpos ==groupPosition){
							btn_addnewTask.performClick();
							
							Log.d(TAG,"restore session :"+stateBundle+"GROUP poS :"+groupPosition);
							stateBundle =null;
							dialogTxt= "";
						}
						else if( dialogTxt.equals("dialog_dimissed")){
							dialogTxt= "";
						}
					}
					
				}
				
				// Managed users without add rights get no add row in any group.
				if(mUser.isMannaged() && !mUser.canAddPatientOperationsRights()){
					view.setVisibility(View.GONE);				
				}

		} else {
			final Detail detail = mCountArrayList.get(groupPosition).get(
					childPosition);
			view = mInflator.inflate(R.layout.pms_v_exp_detailhistory, null);
			final TextView taskname = (TextView) view
					.findViewById(R.id.tv_tasklist_taskName);
			TextView bullet = (TextView) view
					.findViewById(R.id.bullet);
			TextView view1 = (TextView) view
					.findViewById(R.id.tv_tasklist_taskdate);
			view.setTag(detail);
			taskname.setTypeface(mFontTypeFaceBOld);
			final CheckBox check = (CheckBox) view
					.findViewById(R.id.chk_Task);
			// Managed users without edit rights cannot resolve alerts; groups other than 0 hide
			// the checkbox anyway and show a bullet instead.
			if(mUser.isMannaged() && !mUser.canEditPatientOperationsRights()){
			
				check.setVisibility(View.GONE);
							
			}
			if (groupPosition != 0) {
				check.setVisibility(View.GONE);
				bullet.setVisibility(View.VISIBLE);
				if(groupPosition ==1){
					// Active problems are numbered from 1, so the child at position 2 shows "3.".
					bullet.setText(String.valueOf(childPosition+1)+".");
				}
				
			}
			check.setTag(detail);
			check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Checking opens a confirmation dialog and writes only on confirm; unchecking
					// writes status 0 at once.
					final CheckBox view = (CheckBox) v;
					if (view.isChecked()) {
						android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
								mContext);
						builder.setTitle("Confirm Alert Resolved");
						LayoutInflater inflater = LayoutInflater.from(mContext);
						View inflate = inflater
								.inflate(R.layout.pms_dialog_taskcompleted,
										null);
						builder.setView(inflate);
						TextView edtTask = (TextView) inflate
								.findViewById(R.id.d_tc_tv_task_detail);
						String completedby;
						AppCredentialPreferences mUser = new AppCredentialPreferences(
								mContext);
						if (mUser.isLoggedIn()) {
							completedby = Helper.getUserName(mContext);
						} else
							completedby = "User 1";
						String text = "\"" + detail.getText() + "\" alert for "
								+ new PatientCntrl().getPatient(mContext,mPatientID).getDisplayName()
								+ " confirmed " + " by "+completedby+" as resolved ";  
						edtTask.setText(text);

						final Button btnCancle = (Button) inflate
								.findViewById(R.id.d_tc_btn_cancle);
						Button completTask = (Button) inflate
								.findViewById(R.id.d_tc_btn_conform);
						final AlertDialog dialog = builder.create();
						dialog.show();
						btnCancle.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						completTask.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Task update
								detail.setStatuse(1);
								// A sync flag of 1 is kept as it is; any other value becomes 2
								// before the local update.
								if (detail.getSyncFlag() == 1) {
									detail.setSyncFlag(1);
								} else
									detail.setSyncFlag(2);
								
								taskname.setPaintFlags(taskname.getPaintFlags()
										| Paint.STRIKE_THRU_TEXT_FLAG);
								check.setChecked(true);
								DetailCntrl detailCntrl = new DetailCntrl();
								detailCntrl.updateByLocalID(mContext, detail);
								pushItem();
								mOnPatientTaskRefresh.onRefresh();
								dialog.dismiss();
							}
						});
					} else {
						
							detail.setStatuse(0);
							if (detail.getSyncFlag() == 1) {
								detail.setSyncFlag(1);
							} else
								detail.setSyncFlag(2);
							check.setChecked(true);
							DetailCntrl detailCntrl = new DetailCntrl();
							detailCntrl.updateByLocalID(mContext, detail);
							pushItem();
					}
					// Runs in both branches; when checking, it fires as soon as the dialog is
					// shown, and confirming fires it again.
					mOnPatientTaskRefresh.onRefresh();
				}
			});
			if (groupPosition == 0) {
				// Resolved alerts are drawn struck through and checked, because the fresh view
				// starts unchecked.
				if ((detail.getStatuse() == 1)) {
					taskname.setPaintFlags(taskname.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);
					check.setChecked(true);

				}
			}
			String tasktext="";
			if (groupPosition == 0) {
				// Only alerts show their creation time, appended after a dash and formatted by
				// Helper; the other groups show the plain text.
				tasktext = detail.getText() + "-" + Helper.getTaskDateTime(detail.getCreatedDateTime());
			} else if (groupPosition == 2){
				tasktext = detail.getText();
			}else{
				tasktext = detail.getText();
			}
			taskname.setText(tasktext);
			if (groupPosition != 0) {
				// Entry rows outside group 0 open the popup listener's menu, passing the row whose
				// tag holds the Detail.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopUpListenr.showPopupMenu(v);

					}
				});
			}

		}

		return view;
	}
	/**
	 * Group position read from the restore bundle, compared with each add row to decide which
	 * dialog to reopen.
	 */
	int gpos;
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}
	/**
	 * Called after every local insert or update so that EmrService, started with the PUSH action,
	 * can send the change.
	 */
	public void pushItem() {
		Log.d(TAG, "pushTask called");
		Intent pushService = new Intent(mContext.getApplicationContext(),
				EmrService.class);
		pushService.setAction("com.tacktile.testing.inappbill.PUSH");
		mContext.startService(pushService);
	}

	public void setOnPopUpListener(ShowPopUpMenu popListenr) {
		this.mPopUpListenr = popListenr;
	}
}
