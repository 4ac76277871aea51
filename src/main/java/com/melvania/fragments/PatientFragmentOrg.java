/*
 * Shows the organisation's patients in an expandable list, plus buttons whose visibility depends
 * on whether the user is managed, on the user's rights, and on how many patient requests and team
 * join requests are pending. onCreateView wires the views and listeners. populateList rebuilds the
 * adapter and expands its groups, and setRequest refreshes the request buttons. onStart runs both
 * refreshes and registers a receiver that repeats them on four update actions; onStop unregisters
 * it. Clicks are forwarded to the host activity, which is cast to PatientListActivity and to
 * OnNewPatientClickListner. The adapter calls back into onRefresh.
 */
package com.melvania.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.melvania.adapters.PatientExpandableListAdapterOrg;
import com.melvania.controller.PatientImagesCntrl;
import com.melvania.controller.UserImagesCntrl;
import com.melvania.controller.UserTeamJoinRequestCntrl;
import com.melvania.controller.WebRequestInCntrl;
import com.melvania.entities.UserTeamJoinRequest;
import com.melvania.interfaces.OnNewPatientClickListner;
import com.melvania.interfaces.OnRefresh;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.webservice.pojo.WebPatientRequestsIn;
import com.selterel.PatientListActivity;
import com.selterel.PatientTeamJoinActivity;
import com.selterel.R;
import com.selterel.RequestHandleActivity;

import java.util.ArrayList;

public class PatientFragmentOrg extends Fragment implements ExpandableListView.OnChildClickListener, OnRefresh, AdapterView.OnItemLongClickListener, View.OnClickListener {

    private static final String TAG = PatientFragmentOrg.class.getSimpleName();
    /**
     * Replaced by every populateList call, so long-click selection always goes to the adapter
     * currently shown.
     */
    private PatientExpandableListAdapterOrg mAdapterPatient;
    private Button mBtnNewPatient, mBtnDischaregePatient;
    private Button mBtnAllPatient;
    private Button mBtnRequest, mBtnRequestTeam, mBtnCreateTeam;
    /**
     * Set to the host activity in onCreateView; used for the preferences and the controller
     * queries.
     */
    Context mContext;
    private ExpandableListView mExpPAtient;
    private AppSharedUserPreferences mUser;
    /**
     * Created once with the fragment, so the instance registered in onStart is the same one
     * unregistered in onStop.
     */
    UpdateUiReceiver mUiReceiver = new UpdateUiReceiver();
    private RelativeLayout mCreateTeamLL, mDischargeLL;
    AdapterView<?> _parent;
    View _view;
    int _position;
    long _id;
    int t1 = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.pms_fragment_patient_org, container, false);
        mContext = getActivity();
        mExpPAtient = (ExpandableListView) view.findViewById(R.id.Lv_patient_org);
        mBtnAllPatient = (Button) view.findViewById(R.id.all_patients);
        mBtnNewPatient = (Button) view.findViewById(R.id.add_patients);
        mBtnRequest = (Button) view.findViewById(R.id.btn_requestpatient);
        mBtnRequestTeam = (Button) view.findViewById(R.id.btn_request_team);
        mBtnDischaregePatient = (Button) view.findViewById(R.id.discharge_patients);
        mBtnCreateTeam = (Button) view.findViewById(R.id.join_create_team);

        mDischargeLL = (RelativeLayout) view.findViewById(R.id.dischareged_P_ll);
        mCreateTeamLL = (RelativeLayout) view.findViewById(R.id.join_create_team_ll);

        mBtnAllPatient.setOnClickListener(this);
        mBtnNewPatient.setOnClickListener(this);

        // Both request buttons start hidden and only setRequest can show them. onStart and the
        // receiver call setRequest for every user, so they can also appear for managed users.
        mBtnRequest.setVisibility(View.GONE);
        mBtnRequestTeam.setVisibility(View.GONE);
        mBtnDischaregePatient.setOnClickListener(this);
        mBtnCreateTeam.setOnClickListener(this);

        mUser = new AppSharedUserPreferences(mContext);

        // Managed users get all-patients, and new-patient only with add rights, while discharge
        // and team controls are hidden. Other users get new-patient, discharge and team buttons,
        // plus the request counts.
        if (mUser.isMannaged()) {
            mBtnAllPatient.setVisibility(View.VISIBLE);
            if (mUser.canAddPatientRights()) {
                mBtnNewPatient.setVisibility(View.VISIBLE);
            } else {
                mBtnNewPatient.setVisibility(View.GONE);
            }
            mBtnDischaregePatient.setVisibility(View.GONE);
            mDischargeLL.setVisibility(View.GONE);
            mCreateTeamLL.setVisibility(View.GONE);
            mBtnCreateTeam.setVisibility(View.GONE);
        } else {
            mBtnAllPatient.setVisibility(View.GONE);
            mBtnNewPatient.setVisibility(View.VISIBLE);
            mBtnDischaregePatient.setVisibility(View.VISIBLE);
            mBtnCreateTeam.setVisibility(View.VISIBLE);
            setRequest();
        }
        mExpPAtient.setOnChildClickListener(this);
        mExpPAtient.setOnItemLongClickListener(this);

        // Groups stay expanded; clicks on group headers are consumed
        mExpPAtient.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the header click, so ExpandableListView never collapses
                // the groups that populateList expanded.
                return true;
            }
        });
        populateList();
        return view;
    }

    /**
     * Both buttons follow the same rule: shown with a count and given a click listener only when
     * their query returns entries, otherwise hidden. For example, two requests with status 3 give
     * the text " Request 2".
     */
    private void setRequest() {
        WebRequestInCntrl wrpccntrl = new WebRequestInCntrl();
        ArrayList<WebPatientRequestsIn.WebPatientRequestIn> patientByStatues = wrpccntrl.getByReqStatus(getActivity(),
                3);
        Log.d(TAG, "req patientByStatues size " + patientByStatues.size());
        if (patientByStatues.size() > 0) {
            mBtnRequest.setVisibility(View.VISIBLE);
            mBtnRequest.setText(" Request " + patientByStatues.size());
            mBtnRequest.setOnClickListener(this);
        } else {
            mBtnRequest.setVisibility(View.GONE);
        }

        UserTeamJoinRequestCntrl teamCntrl = new UserTeamJoinRequestCntrl();
        ArrayList<UserTeamJoinRequest> joinRequests = teamCntrl.getTeamJoinRequest(mContext);
        if (joinRequests.size() > 0) {
            mBtnRequestTeam.setVisibility(View.VISIBLE);
            mBtnRequestTeam.setText(" Request " + joinRequests.size());
            mBtnRequestTeam.setOnClickListener(this);
        } else {
            mBtnRequestTeam.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a new adapter on each call rather than updating the old one, makes this fragment its
     * refresh callback, and expands groups 0 to getGroupCount() - 1, so every child row is
     * visible.
     */
    private void populateList() {
        mAdapterPatient = new PatientExpandableListAdapterOrg(getActivity());
        mAdapterPatient.setOnRefresh(this);
        mExpPAtient.setAdapter(mAdapterPatient);
        for (int i = 0; i < mAdapterPatient.getGroupCount(); i++) {
            mExpPAtient.expandGroup(i);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Log.d(TAG, "expandble clicked");
        // Child views carry the patient id in the key_patient_id tag; -1 marks a row with no
        // patient, and such rows open nothing. The click is reported as handled either way.
        if ((Long) v.getTag(R.id.key_patient_id) != -1)
            ((PatientListActivity) getActivity()).getDetailsOfPatient((Long) v.getTag(R.id.key_patient_id));
        return true;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The long-click listener gets both group and child rows; the packed position type
        // restricts selection to child rows.
        if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            Long pId = (Long) view.getTag(R.id.key_patient_id);
            Log.d(TAG, "selectedItem id: " + pId);
            if (pId != null && pId != -1)
                mAdapterPatient.setSelection(pId);
            // Redraws even when no id was set, and returning false leaves the long press
            // unconsumed.
            mAdapterPatient.notifyDataSetChanged();
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // In tab view the host activity is refreshed first; the list is rebuilt in both modes.
        if(PatientListActivity.isTabView){
            ((PatientListActivity)getActivity()).onRefresh();
        }
        populateList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discharge_patients:
                PatientListActivity activity = (PatientListActivity) getActivity();
                activity.addFragment(new PatientFragment(), "DIASCHARGE_LIST");
                break;
            case R.id.add_patients:

                PatientImagesCntrl _pCntrl = new PatientImagesCntrl();
                UserImagesCntrl _UCntrl = new UserImagesCntrl();
                int _pCount = _pCntrl.getPatientImagesCount(mContext) + _UCntrl.getUserImagesCount(mContext);
                Log.d(TAG, "inside Take picture COunt:=" + _pCount);

                ((OnNewPatientClickListner) getActivity()).onNewPatientClick();

                break;
            case R.id.btn_requestpatient:
                startActivity(new Intent(getActivity(), RequestHandleActivity.class));
                break;
            case R.id.join_create_team:
                startActivity(new Intent(getActivity(), PatientTeamJoinActivity.class));
                break;
            case R.id.btn_request_team:
                ((PatientListActivity) getActivity()).addFragment(new TeamRequestFragment(), "TEAM_REAQUEST");
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refreshing here picks up changes made while the fragment was stopped, since the receiver
        // only listens between onStart and onStop.
        setRequest();
        populateList();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tacktile.testing.inappbill.PATIENTUPDATE");
        filter.addAction("com.tacktile.testing.inappbill.PATIENTHISTORYUPDATE");
        filter.addAction("com.tacktile.testing.inappbill.TASKUPDATE");
        filter.addAction("com.tacktile.testing.inappbill.TEAMJOINREQUESTUPDATED");
        getActivity().registerReceiver(mUiReceiver, filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mUiReceiver);
    }

    /**
     * As an inner class it can call the enclosing fragment's populateList and setRequest.
     * Registered without a handler, onReceive runs on the main thread, so updating views here is
     * allowed.
     */
    public class UpdateUiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("UpdateUiReceiver", "onReceive");
            populateList();
            setRequest();
        }
    }
}
