/*
 * Shows one alert, a Detail looked up from the "alert_id" argument, with its title, creator,
 * creation time and comment list. It lets the user resolve the alert, delete it with a reason, or
 * add a comment, each through a dialog. Resolve and delete change the loaded Detail in place and
 * save it with DetailCntrl.updateByLocalID. They then start EmrService with the PUSH action and
 * leave the screen, and in tab view they broadcast a history refresh. New comments are stored
 * through AlertCommentCntrl and the list is reloaded. An ALERTCOMMENTSUPDATE broadcast received
 * between onStart and onStop reloads the list too.
 */
package com.melvania.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvania.adapters.CommentsAdapter;
import com.melvania.controller.AlertCommentCntrl;
import com.melvania.controller.DetailCntrl;
import com.melvania.controller.PatientCntrl;
import com.melvania.entities.Comment;
import com.melvania.entities.Detail;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.melvania.webservice.service.EmrService;
import com.selterel.PatientListActivity;
import com.selterel.R;

import java.util.ArrayList;

public class AlertDetailFragment extends Fragment implements View.OnClickListener {

	Context mContext;
	TextView alertTitle, enteredByName, createdDateTV;
	Detail alert;
	private Button btnAddComment;
	private ListView commentLV;
	private AppSharedUserPreferences mUser;
	Button btnResolve, btnDelete;
	CommentsAdapter adapter;
	
	/**
	 * Created once per fragment instance and reused across onStart and onStop. Registration and
	 * unregistration must stay paired, because unregistering a receiver that is not registered
	 * throws IllegalArgumentException.
	 */
	UpdateUiReceiver mUiReceiver = new UpdateUiReceiver();
	protected static final String TAG="AlertDetailFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mContext = getActivity();
		mUser = new AppSharedUserPreferences(mContext);
		// The arguments must be present and carry "alert_id". getLong yields 0 when the key is
		// absent, and getAlert then throws if the lookup returns an empty list.
		alert = getAlert(getArguments().getLong("alert_id"));

		View v = inflater.inflate(R.layout.pms_frag_alert_detail, null);
		alertTitle = (TextView) v.findViewById(R.id.ad_tv_alertname);
		btnResolve = (Button) v.findViewById(R.id.alert_resolved);
		btnDelete = (Button) v.findViewById(R.id.alert_delete);

		commentLV = (ListView) v.findViewById(R.id.comments_lv);
		btnAddComment = (Button) v.findViewById(R.id.btn_add_comment);
		enteredByName = (TextView) v.findViewById(R.id.ad_tv_EnteredByName);
		createdDateTV = (TextView) v.findViewById(R.id.ad_tv_EnteredDate);

		btnAddComment.setOnClickListener(this);

		alertTitle.setText("Alert - "+alert.getText());
		String userName = "";
		// A null or empty creator falls back to the current user's name from Helper.
		if (TextUtils.isEmpty(alert.getCreatedBy())) {
			enteredByName.setText(Helper.getUserName(mContext));
		} else {
			userName = alert.getCreatedBy();
			enteredByName.setText(userName);
		}
		createdDateTV.setText(Helper.getTaskDateTime(alert
				.getCreatedDateTime()));

		btnResolve.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		adapter = new CommentsAdapter(mContext, getComments());
		commentLV.setAdapter(adapter);

		// Each of these three checks hides one button on its own, and only for managed users who
		// lack that right. Unmanaged users always see all three buttons.
		if (mUser.isMannaged() && !mUser.canEditPatientOperationsRights()) {
			btnResolve.setVisibility(View.GONE);
		}

		if (mUser.isMannaged() && !mUser.canAddPatientOperationsRights()) {
			btnAddComment.setVisibility(View.GONE);
		}

		if (mUser.isMannaged() && !mUser.canDeletePatientOperationsRights()) {
			btnDelete.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Returns the first Detail that getHistoryByID returns for the id. An empty result throws
	 * IndexOutOfBoundsException instead of returning null.
	 */
	public Detail getAlert(long pid) {
		DetailCntrl dcnt = new DetailCntrl();
		ArrayList<Detail> historyList = dcnt.getHistoryByID(mContext, pid);

		return historyList.get(0);
	}

	@Override
	public void onClick(View v) {

		// Held in a final local so the anonymous dialog listeners can reach it. It is the same
		// object as alert, so their setters change the fragment's copy too.
		final Detail currAlert = alert;
		switch (v.getId()) {

		case R.id.alert_resolved: {

			// Status 1 stops here with a toast and opens no dialog.
			if (currAlert.getStatuse() == 1) {
				Toast.makeText(mContext, "Alert already resolve",
						Toast.LENGTH_LONG).show();
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("Confirm Alert Resolved");
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View v2 = inflater.inflate(
						R.layout.pms_dialog_taskcompleted, null);
				builder.setView(v2);
				TextView edtTask = (TextView) v2
						.findViewById(R.id.d_tc_tv_task_detail);
				// Stays "User 1" unless the credential preferences report a logged-in user.
				String name = "User 1";
				AppCredentialPreferences appCredentialPreferences = new AppCredentialPreferences(
						mContext);
				if (appCredentialPreferences.isLoggedIn()) {
					name = Helper.getUserName(mContext);
				}

				PatientCntrl mPatientCntrl = new PatientCntrl();
				StringBuffer stb = new StringBuffer();
				stb.append("\"");
				stb.append(currAlert.getText());
				stb.append("\"");
				stb.append(" alert for ");
				// The patient returned by getPatient is dereferenced directly, so a missing
				// patient for this id throws here.
				stb.append(mPatientCntrl.getPatient(mContext,
						currAlert.getPatientID()).getDisplayName());
				stb.append(" confirmed ");
				stb.append(" by ");
				stb.append(name);
				stb.append(" as resolved ");
				edtTask.setText(stb.toString());

				Button btnCancle = (Button) v2
						.findViewById(R.id.d_tc_btn_cancle);
				Button completTask = (Button) v2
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
						currAlert.setStatuse(1);
						// Keeps a sync flag of 1 and turns any other value into 2. For example, 0
						// becomes 2, 2 stays 2 and 1 stays 1.
						if (currAlert.getSyncFlag() == 1) {
							currAlert.setSyncFlag(1);
						} else {
							currAlert.setSyncFlag(2);
						}
						DetailCntrl dCntrl = new DetailCntrl();
						dCntrl.updateByLocalID(mContext, currAlert);
						// The row is written by updateByLocalID before EmrService is started with
						// PUSH.
						pushItem();
						dialog.dismiss();

						// Leaves the detail screen first. The history broadcast is sent only when
						// PatientListActivity reports tab view.
						getActivity().onBackPressed();
						
						if(PatientListActivity.isTabView)
							Helper.sendUIBroadCast(mContext, "com.tacktile.testing.inappbill.PATIENTHISTORYUPDATE");
					}
				});

			}
			break;
		}

		case R.id.alert_delete: {

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Please enter a reason for deleting this alert");
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View v2 = inflater.inflate(
					R.layout.pms_dialog_taskcompleted, null);
			builder.setView(v2);
			TextView edtTask = (TextView) v2
					.findViewById(R.id.d_tc_tv_task_detail);
			final EditText reason = (EditText) v2
					.findViewById(R.id.d_tc_et_reason);
			// This dialog reuses the resolve layout. Only here is the reason field made visible.
			reason.setVisibility(View.VISIBLE);

			PatientCntrl mPatientCntrl = new PatientCntrl();
			StringBuffer stb = new StringBuffer();
			stb.append("\"");
			stb.append(currAlert.getText());
			stb.append("\"");
			stb.append(" alert for ");
			stb.append(mPatientCntrl.getPatient(mContext,
					currAlert.getPatientID()).getDisplayName());
			stb.append(" ");
			edtTask.setText(stb.toString());

			Button btnCancle = (Button) v2
					.findViewById(R.id.d_tc_btn_cancle);
			Button completTask = (Button) v2
					.findViewById(R.id.d_tc_btn_conform);
			completTask.setText("Submit");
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
					// The reason is stored as typed, including an empty string, since this dialog
					// does no length check.
					String reasonTxt = reason.getText().toString();
					// The alert gets delFlag 1 and is saved through the same update call, so the
					// row is updated in place, not removed.
					currAlert.setDelFlag(1);
					currAlert.setReasonOfDel(reasonTxt);
					if (currAlert.getSyncFlag() == 1) {
						currAlert.setSyncFlag(1);
					} else {
						currAlert.setSyncFlag(2);
					}
					DetailCntrl dCntrl = new DetailCntrl();
					dCntrl.updateByLocalID(mContext, currAlert);
					pushItem();
					dialog.dismiss();
					getActivity().onBackPressed();
					
					if(PatientListActivity.isTabView)
						Helper.sendUIBroadCast(mContext, "com.tacktile.testing.inappbill.PATIENTHISTORYUPDATE");
				}
			});

			break;
		}

		case R.id.btn_add_comment: {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Comment");
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View view = inflater
					.inflate(R.layout.pms_dialog_notesdialogfragment, null);
			builder.setView(view);

			final EditText cmtText = (EditText) view
					.findViewById(R.id.d_ndf_edt_addNotes);
			Button commentCancel = (Button) view
					.findViewById(R.id.d_ndf_btn_cancel);
			Button commentAddButton = (Button) view
					.findViewById(R.id.d_ndf_btn_addNotes);
			commentAddButton.setText("Add Comment");
			final AlertDialog dialog = builder.create();
			dialog.show();

			commentCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			commentAddButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String enteredComment = cmtText.getText().toString();
					// Empty input sets an error on the field and leaves the dialog open; nothing
					// is saved.
					if (TextUtils.isEmpty(enteredComment)) {
						cmtText.setError("plz enter comment");
					} else {
						AppSharedUserPreferences mUserPrefernces = new AppSharedUserPreferences(
								mContext);

						Comment comment = new Comment();
						comment.setCommentText(enteredComment);
						comment.setCommentedById(mUserPrefernces.getUserId());
						comment.setCommentedByName(Helper.getUserName(mContext));
						Log.d(TAG, "commentd on id:"+alert.getServerDetailId());
						// The comment is linked by both the alert's server id and its local id.
						// getComments later reads comments back by the local id.
						comment.setCommentedOnId(alert.getServerDetailId());
						comment.setCommentedOnIdLocal(alert.getId());
						comment.setCreatedDateTime(System.currentTimeMillis());
						comment.setSyncFlag(1);

						AlertCommentCntrl commentCntrl = new AlertCommentCntrl();
						commentCntrl.insert(mContext, comment);

						dialog.dismiss();
						// The list is reloaded from storage before the push service starts, so the
						// new comment shows at once.
						populateData();
						pushItem();

					}
				}
			});
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Replaces the adapter's data with a fresh read from AlertCommentCntrl and redraws the list.
	 * Both this class's comment handler and the receiver call it.
	 */
	void populateData() {

		adapter.setdata(getComments());
		adapter.notifyDataSetChanged();

	}

	/**
	 * Starts EmrService by explicit class with the PUSH action, using the application context for
	 * the intent. Resolve, delete and comment all call this after saving locally.
	 */
	public void pushItem() {

		Intent intent = new Intent(mContext.getApplicationContext(),
				EmrService.class);
		intent.setAction("com.tacktile.testing.inappbill.PUSH");
		mContext.startService(intent);
	}

	/**
	 * Looks up comments by the alert's local id from getId, not its server id.
	 */
	private ArrayList<Comment> getComments() {
		ArrayList<Comment> commentList;
		AlertCommentCntrl alertCmtCntrl = new AlertCommentCntrl();
		commentList = alertCmtCntrl
				.getCommentsByAlertId(mContext, alert.getId());
		return commentList;
	}

	@Override
	public void onStart() {
		super.onStart();

		IntentFilter addTaskComment = new IntentFilter();
		addTaskComment.addAction("com.tacktile.testing.inappbill.ALERTCOMMENTSUPDATE");
		// The pull's ALERTCOMMENTSUPDATE broadcast reloads the comment list through UpdateUiReceiver.
		getActivity().registerReceiver(mUiReceiver, addTaskComment);

	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onStart, so the receiver only fires while the fragment is
		// started.
		getActivity().unregisterReceiver(mUiReceiver);
	}

	/**
	 * A non-static inner receiver, so onReceive can call the enclosing fragment's populateData.
	 * Receivers registered this way run onReceive on the main thread, which the adapter update
	 * needs.
	 */
	public class UpdateUiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("UpdateUiReceiver", "onReceive");
			populateData();
		}
	}

}
