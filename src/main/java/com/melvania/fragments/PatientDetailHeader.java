/*
 * Fills a patient header with the name text built by Helper.getInitial, plus room, sex,
 * nationality, birth date, age in years and months, ward and a spaced health index number, all
 * loaded through PatientCntrl for the patient_id argument. setData does all loading and
 * formatting. It runs from onCreateView once getViewByID has bound the views, again in onStart,
 * and on each PATIENTUPDATE broadcast received between onStart and onStop.
 */
package com.melvania.fragments;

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
import android.widget.TextView;

import com.melvania.controller.PatientCntrl;
import com.melvania.entities.Patient;
import com.melvania.utility.Helper;
import com.selterel.R;

import java.util.Calendar;
import java.util.Date;

public class PatientDetailHeader extends Fragment {

	private TextView mTVPatientName;
	private TextView mTVRoom;
	private TextView mTVSex;
	private TextView mTVEthinicity;
	private TextView mTVDOb;
	private TextView mTVAgeDifference;
	private TextView mTVWardNo;
	private TextView mTVHIN;	
	private long mPatientId;
	private Date mDob;
	private BroadcastReceiver mUpdateUiReceiver = new UpdateUiReceiver();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pms_frag_patient_deatil_header, container,
				false);
		getViewByID(rootView);
		setData();
		return rootView;
	}

	/**
	 * Reads patient_id again on each call and reloads the patient, so it must not run before
	 * getViewByID has bound the text views.
	 */
	private void setData() {
		String WARD = "Ward: ";
		String ROOM = "Room: ";
		Bundle mBundleData = getArguments();
		if (mBundleData != null) {
			mPatientId = mBundleData.getLong("patient_id");
		}
		PatientCntrl patientCntrl = new PatientCntrl();
		Patient patient = patientCntrl.getPatient(getActivity(), mPatientId);
		String firstName = patient.getFirstName();
		String lastName = patient.getLastName();
		int genderInt = patient.getGender();
		String nationality = patient.getNationality();
		String patientName = Helper.getInitial(firstName, lastName, genderInt);		
		String gender = Helper.getGender(genderInt);
		String ward = patient.getWard();
		String healthIndexNumber = patient.getHealthIndexNumber();
		// Overrides Helper.getGender's text for the values 1 and 0; any other value keeps the
		// helper's result.
		if(genderInt==1)
			gender = "Female";
		else if(genderInt==0)
			gender = "Male";
		// The age value is used as epoch milliseconds for the birth date, and the same Calendar
		// feeds both the date text and getAgeDifference.
		Long age = patient.getAge();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(age);
		mDob = new Date();
		String setDob = Helper.setTime(c,mDob);
		String roomId = patient.getRoomId();

		mTVPatientName.setText(patientName);
		ROOM = ROOM + roomId;		
		mTVRoom.setText(ROOM);
		mTVSex.setText(gender);
		mTVEthinicity.setText(nationality);
		mTVDOb.setText(setDob);
		mTVAgeDifference.setText(getAgeDifference(c));
		WARD = WARD + ward;
		mTVWardNo.setText(WARD);
		mTVHIN.setText(formatHealthIndexNo(healthIndexNumber));
	}

	/**
	 * Subtracts only the year and month fields and ignores the day. For a birth in March 2000
	 * viewed in January 2024, yr is 24 and mn is -2, which is corrected to 23y 10m. The argument
	 * is cloned so the caller's Calendar is untouched.
	 */
	private String getAgeDifference(Calendar calender) {
		
		Calendar calDob = (Calendar) calender.clone();
		Calendar calCurrent = Calendar.getInstance();
		calCurrent.setTimeInMillis(System.currentTimeMillis());
		int yrDob = calDob.get(Calendar.YEAR);
		int mnDob = calDob.get(Calendar.MONTH);
		int yrCurrent = calCurrent.get(Calendar.YEAR);
		int mnCurrent = calCurrent.get(Calendar.MONTH);
		int yr = yrCurrent - yrDob;
		int mn = mnCurrent - mnDob;		
		// birthday month not yet reached this year
		if (mn < 0) {
			yr--;
			mn += 12;
		}
		String s = String.valueOf(yr);
		return s + "y" + " " + String.valueOf(mn) +"m";
	}

	private void getViewByID(View inflate) {
		mTVPatientName = (TextView) inflate
				.findViewById(R.id.pms_frag_pdh_PatientName);
		mTVDOb = (TextView) inflate.findViewById(R.id.pms_frag_pdh_DOb);
		mTVRoom = (TextView) inflate.findViewById(R.id.pms_frag_pdh_Room);
		mTVSex = (TextView) inflate.findViewById(R.id.pms_frag_pdh_Sex);
		mTVAgeDifference = (TextView) inflate
				.findViewById(R.id.pms_frag_pdh_Age_difference);
		mTVEthinicity = (TextView) inflate
				.findViewById(R.id.pms_frag_pdh_ethinicity);
		mTVWardNo = (TextView) inflate.findViewById(R.id.pms_frag_pdh_Ward_no);
		mTVHIN= (TextView) inflate.findViewById(R.id.pms_frag_pdh_HIN);
		
	}
	
	@Override
	public void onStart() {
		// Refreshes the data each time the fragment starts, in addition to the call in
		// onCreateView.
		setData();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tacktile.testing.inappbill.PATIENTUPDATE");
		// Registration here and removal in onStop must stay paired on the same receiver instance.
		getActivity().registerReceiver(mUpdateUiReceiver, filter);
		super.onStart();
	}
	
	
	@Override
	public void onStop() {
		getActivity().unregisterReceiver(mUpdateUiReceiver);
		super.onStop();
	}

	
	public class UpdateUiReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
			Log.d("UpdateUiReceiver","onReceive");
			setData();
		}
		
	}
	
	// splits the number into groups of four characters
	private String formatHealthIndexNo(String HIN){
		// Null or empty input gives an empty string. Otherwise three spaces go before each
		// character at index 4, 8, 12 and so on, so 1234567890 becomes 1234   5678   90.
		if(!TextUtils.isEmpty(HIN)){
		StringBuilder stringBuilder = new StringBuilder();
		for(int i=0;i<HIN.length();i++){
			if (i != 0 && i % 4 == 0) {
				stringBuilder.append("   ");
	          }
			stringBuilder.append(HIN.charAt(i));		
		}
		return stringBuilder.toString();	
		}else{
			return "";
		}
	}
}
