/*
 * Shows patients in a two-group expandable list, keeps group 0 expanded, lets group 1 be opened on
 * demand, and passes child clicks to PatientListActivity to show that patient. populateList builds
 * a new adapter in onStart and on each onRefresh callback from it, and mDishcrgedGroupOpen carries
 * group 1's open state across these rebuilds. While the fragment is started, a broadcast receiver
 * refilters the current adapter whenever a patient-update action arrives.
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
import android.widget.ExpandableListView;

import com.melvania.adapters.PatientExpandableListAdapter;
import com.melvania.interfaces.OnRefresh;
import com.selterel.PatientListActivity;
import com.selterel.R;

public class PatientFragment extends Fragment implements ExpandableListView.OnChildClickListener,OnRefresh {

	private static final String TAG = PatientFragment.class.getSimpleName();

	private ExpandableListView mExpPAtient;
	private PatientExpandableListAdapter mAdapterPatient;
	UpdateUiReceiver mUiReceiver = new UpdateUiReceiver();
	/**
	 * Records whether group 1 has been opened, so populateList can expand it again after
	 * installing a new adapter.
	 */
	private boolean mDishcrgedGroupOpen = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pms_fragment_patient, container, false);
		mExpPAtient = (ExpandableListView) view.findViewById(R.id.Lv_patient);
		
		mExpPAtient.setOnChildClickListener(this);
		
		mExpPAtient.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				boolean isCollapsed = false;
				// Returning true consumes the click, so taps on group 0 skip the default expand or
				// collapse; other groups return false and get the default handling.
				if (groupPosition == 0) {
					isCollapsed = true;
				}else {
					if (groupPosition==1) {
						// Discharge Section
						if (mDishcrgedGroupOpen) {
							// close discharge section 
							parent.collapseGroup(1);
							mDishcrgedGroupOpen = false;
						}else{
							mDishcrgedGroupOpen = true;
						}
					}
					
					Log.d(TAG, "on click mDishcrgedGroupOpen"+mDishcrgedGroupOpen);
				}
				return isCollapsed;
			}
		});
		
		populateList();
		return view;
	}

	private void populateList() {
		mAdapterPatient = new PatientExpandableListAdapter(getActivity());
		mAdapterPatient.setOnRefresh(this);
		mExpPAtient.setAdapter(mAdapterPatient);
		
		// expand admit section
		mExpPAtient.expandGroup(0);
		
		Log.d(TAG, "on expand mDishcrgedGroupOpen"+mDishcrgedGroupOpen);
		if (mDishcrgedGroupOpen) {
			mExpPAtient.expandGroup(1);
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Log.d(TAG, "expandble clicked");
		
		// Rows tagged with patient id -1 open nothing; the click is consumed either way.
		if (((Long)v.getTag(R.id.key_patient_id)) != -1) {
			((PatientListActivity) getActivity())
			.getDetailsOfPatient((Long) v.getTag(R.id.key_patient_id));
		}

		
		return true;
	}
	int t1 = 1;
	View _view;
	int _position ;
	long _id ;
	AdapterView<?> _parent;

	@Override
	public void onRefresh() {
		// In tab view the activity is refreshed too; the list is rebuilt in every case.
		if (PatientListActivity.isTabView) {
			((PatientListActivity)getActivity()).onRefresh();
		}
		populateList();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The receiver registered here is unregistered in onStop.
		populateList();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tacktile.testing.inappbill.PATIENTUPDATE");
		getActivity().registerReceiver(mUiReceiver, filter);
	} 
	
	
	
	@Override
	public void onStop() {
		super.onStop();
		getActivity().unregisterReceiver(mUiReceiver);
	}

	public class UpdateUiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("UpdateUiReceiver", "onReceive");
			// Refilters and redraws the existing adapter's data using the activity, unlike
			// onRefresh, which builds a new adapter.
			mAdapterPatient.getFilterPatient(getActivity());
			mAdapterPatient.notifyDataSetChanged();
		}

	}

}
