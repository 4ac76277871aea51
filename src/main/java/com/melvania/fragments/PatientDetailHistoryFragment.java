/*
 * Shows one patient's history as a four-group expandable list (clinical alerts, active problems,
 * family history, past history) with a footer of patient actions, and lets rows be edited or
 * deleted through a popup menu. onCreateView reads the patient id, wires the footer buttons and
 * builds the adapter. onResume, onRefresh and the update broadcast all reload every group through
 * getFilterTask and hand the lists to the adapter, together with any dialog state the adapter
 * reported earlier. The popup's click handler writes changes through the controllers and then
 * refreshes the list. Footer buttons forward numeric codes to the host activity, which must
 * implement ButtonClickListener.
 */
package com.melvania.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melvania.adapters.DetailHistoryExpandableListAdapter;
import com.melvania.controller.DetailCntrl;
import com.melvania.controller.DiagnosisCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.entities.Detail;
import com.melvania.entities.Diagnosis;
import com.melvania.entities.Patient;
import com.melvania.interfaces.ButtonClickListener;
import com.melvania.interfaces.OnPatientTaskRefresh;
import com.melvania.interfaces.PatientDetailHistoryState;
import com.melvania.interfaces.ShowPopUpMenu;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.selterel.PatientDetailActivityNew;
import com.selterel.PatientDetailActivityTabView;
import com.selterel.PatientListActivity;
import com.selterel.R;
import com.selterel.RegistrationScreeen;
import com.selterel.log.CaddyLog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The fragment is its own adapter callback (refresh, row menu, dialog state), footer click
 * listener and child-click listener, so all of these work on the fields below.
 */
public class PatientDetailHistoryFragment extends Fragment implements OnPatientTaskRefresh, ShowPopUpMenu,
		View.OnClickListener, PatientDetailHistoryState, ExpandableListView.OnChildClickListener {
	private static final String TAG = PatientDetailHistoryFragment.class.getSimpleName();
	private ExpandableListView mExpTaskList;
	private long mPatientId;
	/**
	 * The order matters: the popup's item position is compared with EDIT (0) and DEL (1), so
	 * "edit" must stay first and "delete" second.
	 */
	String[] menuArray = new String[] { "edit", "delete" };
	private static final int EDIT = 0;
	private static final int DEL = 1;
	private DetailHistoryExpandableListAdapter mDetailHistoryListExpList;
	/**
	 * One instance lives as long as the fragment, so the same object is registered in onResume and
	 * unregistered in onPause.
	 */
	private BroadcastReceiver mUpdateUiReceiver = new UpdateUiReceiver();
	private Patient patient;
	private PopupWindow mPopupMenu;
	private Button btnShare, btnDischarg, btnDelete, btnReAdmit;
	public static final String KEY_DIALOG_TXT = "dialogTxt";
	/**
	 * Stays null until the adapter calls dialogVisible; while null, populateList passes no saved
	 * state to the adapter.
	 */
	private String stateDialogTxt;
	public static final String KEY_GROUP_POS = "groupPos";
	/**
	 * -1 means no group position has been recorded yet.
	 */
	private int stateGroupPos = -1;
	private View mFooter;
	AppSharedUserPreferences mUser;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.pms_frag_tf, container, false);
		// Without arguments mPatientId keeps its default of 0, and that id is what gets looked up
		// below.
		Bundle mBundleData = getArguments();
		if (mBundleData != null) {
			mPatientId = mBundleData.getLong("patient_id");
		}
		mExpTaskList = (ExpandableListView) v
				.findViewById(R.id.pms_frag_tf_exp_taskList);
		mFooter = getActivity().getLayoutInflater().inflate(
				R.layout.pms_v_header_n_footer, null);
		// Must be created before showReAdmitUI or showDischargeUI run below, because both read the
		// user's rights.
		mUser = new AppSharedUserPreferences(getActivity());
		btnShare = (Button) mFooter.findViewById(R.id.btn_share_patient);
		btnDischarg = (Button) mFooter.findViewById(R.id.btn_discharge_patient);
		btnReAdmit = (Button) mFooter.findViewById(R.id.btn_re_admit_patient);
		btnDelete = (Button) mFooter.findViewById(R.id.btn_delete_patient);

		String patientName = getPatientName();
		btnShare.setText("Refer " + patientName);
		btnDischarg.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		btnReAdmit.setOnClickListener(this);

		PatientCntrl patientCntrl = new PatientCntrl();
		patient = patientCntrl.getPatient(getActivity(), mPatientId);
		// set visibility of discharge or readmit button
		if (patient.getStatus() == 0) {// status 0 for discharged
			showReAdmitUI();

		} else {
			showDischargeUI();
		}
		// The footer is attached only outside tab view. In tab view the buttons are still built
		// and wired but never placed in this list.
		if (!(PatientListActivity.isTabView)) {
			mExpTaskList.addFooterView(mFooter);
		}
		// restore dialog state
		if (savedInstanceState != null) {
			stateGroupPos = savedInstanceState.getInt(KEY_GROUP_POS);
			stateDialogTxt = savedInstanceState.getString(KEY_DIALOG_TXT);
			initExpandableList(savedInstanceState);
		} else {
			// initializing expandable list without saved state
			initExpandableList(null);
		}
		// Rights are checked only for managed users; for everyone else the buttons keep whatever
		// the status branch set.
		if (mUser.isMannaged()) {
			if (!mUser.canDeletePatientRights()) {
				btnDelete.setVisibility(View.GONE);
			}

			if (!mUser.canEditPatientRights()) {
				btnDischarg.setVisibility(View.GONE);
				btnReAdmit.setVisibility(View.GONE);
				btnShare.setVisibility(View.GONE);
			}
		}
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Saved even when null. On restore getString then returns null, so populateList again
		// sends no dialog state.
		bundle.putString(KEY_DIALOG_TXT, stateDialogTxt);
		bundle.putInt(KEY_GROUP_POS, stateGroupPos);
		super.onSaveInstanceState(bundle);
	}

	private String getPatientName() {
		PatientCntrl patientCntrl = new PatientCntrl();
		// This loads the patient separately from the load in onCreateView, only to build the
		// initials shown on the share button.
		Patient patient = patientCntrl.getPatient(getActivity(), mPatientId);
		int gender = patient.getGender();
		String firstName = patient.getFirstName();
		String lastName = patient.getLastName();
		String fullName = Helper
				.getInitial(firstName, lastName, gender);
		return fullName;
	}

	private void initExpandableList(Bundle savedInstance) {
		// initializing expandable adapter
		Log.d(TAG, "saved instance" + savedInstance);
		// The saved bundle lets the adapter rebuild a dialog that was open before recreation.
		mDetailHistoryListExpList = new DetailHistoryExpandableListAdapter(
				getActivity(), mPatientId, savedInstance);
		// set interface for showing popup of notes menu
		mDetailHistoryListExpList.setOnPopUpListener(this);

		// set interface for refreshTaskList
		mDetailHistoryListExpList.setOnPatientTaskRefresh(this, this);
		mExpTaskList.setOnChildClickListener(this);

		// disable group collapsing for first group only
		mExpTaskList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so group 0 can never be collapsed; other
				// groups fall back to the default expand/collapse toggle.
				if (groupPosition == 0) {
					return true;
				} else {
					return false;
				}
			}
		});

		// setting expandable list adapter
		mExpTaskList.setAdapter(mDetailHistoryListExpList);

	}

	@Override
	public void onResume() {
		// register update ui receiver
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.tacktile.testing.inappbill.PATIENTHISTORYUPDATE");
		// Registered before populateList, so a broadcast sent during the reload is not missed.
		getActivity().registerReceiver(mUpdateUiReceiver, mFilter);
		// Reloading on every resume makes changes made on other screens appear when the user
		// returns.
		populateList();
		super.onResume();
	}

	@Override
	public void onPause() {
		// UnRegistering the update ui receiver
		getActivity().unregisterReceiver(mUpdateUiReceiver);
		super.onPause();
	}

	private void populateList() {
		Bundle savedInstance = null;
		// After dialogDismis the field holds a marker string rather than null, so the bundle is
		// still built and the adapter receives that marker.
		if (stateDialogTxt != null) {
			savedInstance = new Bundle();
			savedInstance.putInt(KEY_GROUP_POS, stateGroupPos);
			savedInstance.putString(KEY_DIALOG_TXT, stateDialogTxt);
		}
		mDetailHistoryListExpList
				.setData(getFilterTask(mPatientId), savedInstance);
		mDetailHistoryListExpList.notifyDataSetChanged();

		// Expand all group
		mExpTaskList.expandGroup(0);
		mExpTaskList.expandGroup(1);
		mExpTaskList.expandGroup(2);
		mExpTaskList.expandGroup(3);
	}

	@Override
	public void onRefresh() {
		populateList();
	}

	/**
	 * Builds the groups in display order. Every group except active problems gets a blank Detail
	 * appended as its last row. For example, two alerts from the first query and one from the
	 * second give a list of four, where positions 0–2 are real rows.
	 */
	public ArrayList<ArrayList<Detail>> getFilterTask(long patientID) {
		// Fill all value in countArrayList
		ArrayList<ArrayList<Detail>> countArrayList = new ArrayList<ArrayList<Detail>>();
		// clinicalAlertsArrayList
		DetailCntrl detailCntrl = new DetailCntrl();
		ArrayList<Detail> clinicalAlert = detailCntrl
				.getHistoryByCategoryPatientStaus(getActivity(),
						0,
						mPatientId, 0);
		// Each query result is sorted on its own with Detail as the comparator and then the two
		// are joined, so every row from the first query comes before every row from the second.
		Collections.sort(clinicalAlert, new Detail());

		ArrayList<Detail> clinicalAlertOther = detailCntrl
				.getHistoryByCategoryPatientStaus(getActivity(),
						0,
						mPatientId, 1);
		Collections.sort(clinicalAlertOther, new Detail());
		clinicalAlert.addAll(clinicalAlertOther);
		Detail detail = new Detail();
		clinicalAlert.add(detail);

		// active problems
		ArrayList<Detail> activeProblem = getTransformedDiagnosisToDetail();

		// pastHistoryArrayList
		ArrayList<Detail> pastHistory = detailCntrl.getHistoryByCategory(
				getActivity(), 3, mPatientId);
		Detail detail4 = new Detail();
		pastHistory.add(detail4);

		// familyHistoryArrayList
		ArrayList<Detail> familyHistory = detailCntrl.getHistoryByCategory(
				getActivity(), 2, mPatientId);
		Detail detail5 = new Detail();
		familyHistory.add(detail5);

		// The add order makes the group position equal the category id used in the queries: 0
		// alerts, 1 active problems, 2 family history, 3 past history. The lists are fetched in a
		// different order, but only this order counts.
		countArrayList.add(clinicalAlert);
		countArrayList.add(activeProblem);
		countArrayList.add(familyHistory);
		countArrayList.add(pastHistory);
		return countArrayList;
	}

	/**
	 * Wraps the patient's own diagnosis as id 0 and each stored diagnosis with its id plus one.
	 * For example, diagnosis id 5 becomes Detail id 6, and edit or delete subtract one to get back
	 * to 5. A blank row closes the list.
	 */
	private ArrayList<Detail> getTransformedDiagnosisToDetail() {
		PatientCntrl patientCntrl = new PatientCntrl();
		Patient patient = patientCntrl.getPatient(getActivity(), mPatientId);
		String primaryDiagnosis = patient.getDiagnosis();
		Detail detailPrimaryDiagnosis = new Detail();
		detailPrimaryDiagnosis.setText(primaryDiagnosis);
		detailPrimaryDiagnosis
				.setCategoryId(1);
		detailPrimaryDiagnosis.setId(0);
		// Only the primary row carries the patient id, because editing id 0 reloads the patient
		// through it.
		detailPrimaryDiagnosis.setPatientID(patient.getId());

		ArrayList<Detail> mArrayDetailSecDiagnosis = new ArrayList<Detail>();
		mArrayDetailSecDiagnosis.add(detailPrimaryDiagnosis);
		DiagnosisCntrl secDiagnosisCntrl = new DiagnosisCntrl();
		ArrayList<Diagnosis> diagnosisList = secDiagnosisCntrl
				.getDiagnosisByPatientID(getActivity(), mPatientId);

		// secondary diagnoses get their id shifted by one so 0 stays the primary diagnosis
		for (int i = 0; i < diagnosisList.size(); i++) {
			Detail tempDetail = new Detail();
			Diagnosis diagnosis = diagnosisList.get(i);
			tempDetail.setText(diagnosis.getDiagnosis());
			tempDetail.setCategoryId(1);
			tempDetail.setId(diagnosis.getId() + 1);
			mArrayDetailSecDiagnosis.add(tempDetail);
		}
		Detail emptyDetail = new Detail();
		mArrayDetailSecDiagnosis.add(emptyDetail);
		return mArrayDetailSecDiagnosis;
	}

	@Override
	public void showPopupMenu(View v) {
		mPopupMenu = popupMenu(v);
		// Opens the menu shifted right by half the anchor's width and up by half its height.
		mPopupMenu.showAsDropDown(v, v.getWidth() / 2, -v.getHeight() / 2);
	}

	public PopupWindow popupMenu(View view) {

		PopupWindow popupWindow = new PopupWindow(getActivity());
		ListView listViewMenu = new ListView(getActivity());

		// The anchor's tag (the row's Detail) is copied onto the menu list, because
		// OnPopupMenuClick reads it back through parent.getTag().
		listViewMenu.setTag(view.getTag());
		listViewMenu.setAdapter(menuAdapter(menuArray));
		listViewMenu.setOnItemClickListener(new OnPopupMenuClick());
		popupWindow.setFocusable(true);
		// 250 is in pixels, so the menu's physical width changes with screen density.
		popupWindow.setWidth(250);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(listViewMenu);

		return popupWindow;

	}

	private ArrayAdapter<String> menuAdapter(String menuArray[]) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, menuArray) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				String text = getItem(position);
				// textview creation.
				TextView listItem = new TextView(getActivity());
				listItem.setText(text);
				listItem.setTag(position);
				listItem.setTextSize(22);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.WHITE);
				return listItem;
			}
		};
		return adapter;
	}

	public class OnPopupMenuClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mPopupMenu != null) {
				// The menu is dismissed before any action so it does not stay over the dialog that
				// follows.
				mPopupMenu.dismiss();
			}
			final DetailCntrl detailCntrl = new DetailCntrl();
			final Detail detail = (Detail) parent.getTag();
			switch (position) {
			case EDIT:
				// A managed user without the edit-operations right only sees a toast, and nothing
				// is changed.
				if (mUser.isMannaged())
					if (!mUser.canEditPatientOperationsRights()) {
						Toast.makeText(getActivity(), "No Permision ",
								Toast.LENGTH_LONG).show();
						return;
					}
				// if category is active problem show pop up dialog with edittext
				if (detail.getCategoryId() == 1) {
					AlertDialog.Builder manualTaskDialog = new AlertDialog.Builder(
							getActivity());
					manualTaskDialog
							.setTitle(mDetailHistoryListExpList.mGoupMAp
									.get(detail.getCategoryId()));

					LayoutInflater layoutInflater = LayoutInflater
							.from(getActivity());

					View inflateView = layoutInflater.inflate(
							R.layout.pms_dialog_notesdialogfragment, null);

					manualTaskDialog.setView(inflateView);
					final EditText edtTask = (EditText) inflateView
							.findViewById(R.id.d_ndf_edt_addNotes);
					edtTask.setText(detail.getText());
					edtTask.setSelectAllOnFocus(true);

					// The 15-character limit is applied only to diagnosis text; the generic dialog
					// below has no limit.
					edtTask.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							15) });

					Button btnCancle = (Button) inflateView
							.findViewById(R.id.d_ndf_btn_cancel);
					final Button btnAddTask = (Button) inflateView
							.findViewById(R.id.d_ndf_btn_addNotes);
					btnAddTask.setText("update");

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

							String text = edtTask.getText().toString().trim();
							// Text that is blank after trimming shows an error and leaves the
							// dialog open.
							if (!TextUtils.isEmpty(text)) {
								// id 0 is the patient's primary diagnosis
								if (detail.getId() == 0) {
									PatientCntrl patientCntrl = new PatientCntrl();
									Patient patient = patientCntrl
											.getPatient(getActivity(),
													detail.getPatientID());
									patient.setDiagnosis(text);
									patient.setSync(2);
									patientCntrl.update(getActivity(), patient);
								} else {
									DiagnosisCntrl diagnosisCntrl = new DiagnosisCntrl();
									Diagnosis diagnosis = diagnosisCntrl
											.getDiagnosis(getActivity(),
													detail.getId() - 1);
									diagnosis.setDiagnosis(text);
									// A sync value of 1 is kept; any other value becomes 2.
									if (diagnosis.getSync() == 1) {
										diagnosis
												.setSync(1);
									} else {
										diagnosis
												.setSync(2);
									}
									diagnosisCntrl.update(getActivity(),
											diagnosis);	
								}
								Toast.makeText(getActivity(),
										detail.getText() + " updated ",
										Toast.LENGTH_SHORT).show();
								// The adapter is told first, then onRefresh reloads all groups
								// from storage so the edited text appears.
								mDetailHistoryListExpList.pushItem();
								onRefresh();
								dialog.dismiss();

							} else {
								edtTask.setError("Please add active problems");
							}
						}
					});
					break;
				}
				// Generic edit for every category except 1: it changes the row's text and
				// timestamp and saves it by local id.
				AlertDialog.Builder manualTaskDialog = new AlertDialog.Builder(
						getActivity());
				manualTaskDialog
						.setTitle(mDetailHistoryListExpList.mGoupMAp
								.get(detail.getCategoryId()));

				LayoutInflater layoutInflaterDiagnosis = LayoutInflater
						.from(getActivity());

				// inflating dialog view
				View inflateView = layoutInflaterDiagnosis.inflate(
						R.layout.pms_dialog_notesdialogfragment, null);

				manualTaskDialog.setView(inflateView);
				final EditText edtTask = (EditText) inflateView
						.findViewById(R.id.d_ndf_edt_addNotes);
				edtTask.setText(detail.getText());
				edtTask.setSelectAllOnFocus(true);

				Button btnCancle1 = (Button) inflateView
						.findViewById(R.id.d_ndf_btn_cancel);
				Button btnAddTask1 = (Button) inflateView
						.findViewById(R.id.d_ndf_btn_addNotes);
				btnAddTask1.setText("update");

				final AlertDialog dialog = manualTaskDialog.create();
				dialog.show();

				btnCancle1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				btnAddTask1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String text = edtTask.getText().toString().trim();
						if (!TextUtils.isEmpty(text)) {
							String tasktext;

							tasktext = text;
							detail.setText(tasktext);
							// The created time is reset to now on every edit.
							long createdTime = System.currentTimeMillis();
							detail.setCreatedDateTime(createdTime);
							detail.setText(tasktext);
							// Same rule as for diagnoses: a flag of 1 is kept and any other value
							// becomes 2.
							if (detail.getSyncFlag() == 1) {
								detail.setSyncFlag(1);
							} else {
								detail.setSyncFlag(2);
							}
							detailCntrl.updateByLocalID(getActivity(), detail);
							Toast.makeText(getActivity(),
									detail.getText() + " updated ",
									Toast.LENGTH_SHORT).show();
							mDetailHistoryListExpList.pushItem();
							onRefresh();
							dialog.dismiss();
						} else {
							edtTask.setError("please add task");
						}
					}
				});

				break;
			case DEL:
				// A managed user without the delete-operations right only sees a toast.
				if (mUser.isMannaged())
					if (!mUser.canDeletePatientOperationsRights()) {
						Toast.makeText(getActivity(), "No Permision ",
								Toast.LENGTH_LONG).show();
						return;
					}

				if (detail.getCategoryId() == 1) {
					// Id 0 is the diagnosis stored on the patient record, so it cannot be removed
					// here; a dialog explains this and nothing is deleted.
					if (detail.getId() == 0) {
						Helper.alertDialogOkButton(
								"You cannot delete the primary diagnosis",
								getActivity());
						return;
					} else {
						DiagnosisCntrl diagnosisCntrl = new DiagnosisCntrl();
						Diagnosis diagnosis = diagnosisCntrl.getDiagnosis(
								getActivity(), detail.getId() - 1);
						diagnosisCntrl.delete(getActivity(), diagnosis);
						Toast.makeText(getActivity(),
								detail.getText() + " deleted ",
								Toast.LENGTH_SHORT).show();
						onRefresh();
					}
				} else {
					// Rows of other categories are deleted through DetailCntrl, then the adapter
					// is told and the list is reloaded.
					detailCntrl.delete(getActivity(), detail);
					Toast.makeText(getActivity(),
							detail.getText() + " deleted ", Toast.LENGTH_SHORT)
							.show();
					mDetailHistoryListExpList.pushItem();
					onRefresh();
				}

				break;

			}
		}
	}

	public class UpdateUiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("UpdateUiReceiver", "onReceive");
			// The open menu is tied to a row from the old data, so it is closed and nulled;
			// OnPopupMenuClick's null check then skips the dismiss.
			if (mPopupMenu != null) {
				mPopupMenu.dismiss();
				mPopupMenu = null;
			}
			// Reloads all groups from storage with the current dialog state.
			populateList();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_share_patient:
			// A user who is not logged in is sent to registration and the host activity is
			// finished.
			if (!new AppCredentialPreferences(getActivity()).isLoggedIn()) {
				startActivity(new Intent(getActivity(),
						RegistrationScreeen.class));
				getActivity().finish();
				return;
			}
			// If the email is not verified, nothing happens on this tap.
			if ((new AppCredentialPreferences(getActivity()).isEmailVerified())) {
				patient = new PatientCntrl().getPatient(getActivity(), mPatientId);
				// Any non-zero sync value pushes data first; both branches then send code 2 to the
				// host.
				if (patient.getSync() != 0) {
					Helper.pushData(getActivity());
					((ButtonClickListener) getActivity())
							.onClickButton(2);
				} else {
					((ButtonClickListener) getActivity())
							.onClickButton(2);
				}

			}
			break;
		case R.id.btn_discharge_patient:
			// The buttons switch before the host handles the action. Codes sent: 0 discharge, 1
			// delete, 2 share, 3 readmit.
			showReAdmitUI();

			((ButtonClickListener) getActivity())
					.onClickButton(0);
			break;
		case R.id.btn_re_admit_patient:
			showDischargeUI();

			((ButtonClickListener) getActivity())
					.onClickButton(3);
			break;
		case R.id.btn_delete_patient:
			((ButtonClickListener) getActivity())
					.onClickButton(1);
			break;
		default:
			break;
		}

	}

	/**
	 * Hides discharge and shows readmit and delete. A managed user loses readmit without the
	 * edit-operations right, and loses delete if either delete right is missing.
	 */
	void showReAdmitUI() {

		btnDischarg.setVisibility(View.GONE);
		btnDelete.setVisibility(View.VISIBLE);
		btnReAdmit.setVisibility(View.VISIBLE);

		if (mUser.isMannaged())
			if (!mUser.canEditPatientOperationsRights()) {
				btnReAdmit.setVisibility(View.GONE);
			}
		if (mUser.isMannaged())
			if (!mUser.canDeletePatientOperationsRights()
					|| !mUser.canDeletePatientRights()) {
				btnDelete.setVisibility(View.GONE);
			}
	}

	/**
	 * The opposite of showReAdmitUI: only discharge is shown, and a managed user without the
	 * edit-operations right loses it too.
	 */
	void showDischargeUI() {

		btnDischarg.setVisibility(View.VISIBLE);
		btnDelete.setVisibility(View.GONE);
		btnReAdmit.setVisibility(View.GONE);

		if (mUser.isMannaged())
			if (!mUser.canEditPatientOperationsRights()) {
				btnDischarg.setVisibility(View.GONE);
			}
	}

	@Override
	public void dialogVisible(String s, int grpPos) {
		// Called by the adapter when a dialog opens. The values are kept for onSaveInstanceState
		// and for the bundle that populateList passes on.
		stateDialogTxt = s;
		stateGroupPos = grpPos;
	}

	@Override
	public void dialogDismis() {
		// Stores a fixed marker string instead of null, so the adapter is still handed state on
		// the next populateList.
		stateDialogTxt = "dialog_dimissed";
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Reloads all four groups from storage just to size group 0. The trailing "Add" row has no
		// Detail tag, so only the rows before it open an alert.
		if ((groupPosition == 0 && (childPosition < (getFilterTask(mPatientId)
				.get(groupPosition).size() - 1)))) {
			// Only real alert rows reach this line, and their tag is the Detail whose id opens the
			// alert screen.
			long alertId = ((Detail) v.getTag()).getId();
			CaddyLog.d(TAG, "alert id:" + alertId, true);
			Bundle bundle = new Bundle();
			bundle.putLong("alert_id", alertId);
			AlertDetailFragment alertDetailFragment = new AlertDetailFragment();
			alertDetailFragment.setArguments(bundle);
			// The host is cast by the static tab-view flag, so the running activity must match
			// that flag or the cast fails.
			if (PatientListActivity.isTabView) {
				((PatientDetailActivityTabView) getActivity()).addFragment(
						alertDetailFragment, "ALERTDETAIL");
			} else {
				((PatientDetailActivityNew) getActivity()).addFragment(
						alertDetailFragment, "ALERTDETAIL");
			}
		}
		// Always returns false, so the click is never reported as handled.
		return false;
	}
}
