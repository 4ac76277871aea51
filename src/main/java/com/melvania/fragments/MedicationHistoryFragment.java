/*
 * Shows one prescription in detail: a header with its medicine, regimen, dates, charting user,
 * indication and comments; a collapsible list of doses given under it; and a collapsible list of
 * earlier deactivated prescriptions for the same patient and medicine, each with its own
 * collapsible doses. onCreateView reads the local prescription id from the arguments and loads the
 * prescription. It then fills mDosageCurrent and mPrescriptionHistoryList, and only after that do
 * setCurrentRegimens and setPreviouseRegimens render them, so that order must hold. The dose-taken
 * button stores a new Dosage and rebuilds only the current list. The update button opens
 * MedicationAddFragment in the host activity with the same arguments.
 */
package com.melvania.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvania.controller.DosageCntrl;
import com.melvania.controller.PrescriptionCntrl;
import com.melvania.entities.Dosage;
import com.melvania.entities.Prescription;
import com.melvania.interfaces.OnRefresh;
import com.melvania.pojo.PrescriptionHistoryInfo;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.selterel.PatientDetailActivityNew;
import com.selterel.PatientDetailActivityTabView;
import com.selterel.PatientListActivity;
import com.selterel.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class MedicationHistoryFragment extends Fragment implements OnClickListener,OnRefresh {
	private static final String TAG = MedicationHistoryFragment.class.getSimpleName(); 
	private TextView text_dose_title,text_dose_currentregimen,text_currentregimen_date_created,text_currentregimen_date_text_enddate,text_currentregimen_chartedby,text_dose_indication,text_dose_additional_information;
	private Button mBtnDoseTaken,mBtnUpdateReg;
	private View history_Header;
	/**
	 * Deactivated prescriptions paired with their doses, built once in onCreateView and read only
	 * by setPreviouseRegimens.
	 */
	private ArrayList<PrescriptionHistoryInfo> mPrescriptionHistoryList; 
	/**
	 * Doses of the shown prescription, kept sorted; the dose-taken button appends to it and
	 * re-sorts, so the rendered list can be rebuilt without reloading.
	 */
	private ArrayList<Dosage> mDosageCurrent;
	private DosageCntrl mDosageCntrl;
	private  AppSharedUserPreferences mUser;
	private FragmentActivity mContext;
	private LinearLayout mLLCurrentRegimensChildCoantainer,mLLPreRegimensChildCoantainer;
	private RelativeLayout mLLCurrentRegimensParCoantainer,mLLPreRegimensParCoantainer;
	/**
	 * Replaced on every getPrescriptionHistoryList call, so the initial empty list is only seen
	 * before onCreateView runs.
	 */
	private ArrayList<PrescriptionHistoryInfo> mPrescriptionDosage = new ArrayList<PrescriptionHistoryInfo>();
	View v;

	private Prescription prescriptionByLocalId;

	/**
	 * Stays 0 when the fragment has no arguments, and that 0 is then used for both the
	 * prescription and dosage lookups.
	 */
	private long mPreID;

	private Bundle mBundleData;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mBundleData = getArguments();
		if(mBundleData!=null){
			// The key is read exactly as spelled here; Bundle.getLong returns 0 when the key is
			// absent.
			mPreID = mBundleData.getLong("prescriprtion_id");
		}
		mContext = getActivity();
		mUser =  new AppSharedUserPreferences(mContext);

		PrescriptionCntrl mPrescriptionCntrl = new PrescriptionCntrl();
		mDosageCntrl = new DosageCntrl();
		history_Header =inflater.inflate(R.layout.medication_dose_history_header, container, false);
		setViewById();
		prescriptionByLocalId = mPrescriptionCntrl.getPrescriptionByLocalId(getActivity(),mPreID);
		if(prescriptionByLocalId!=null){
			// Quantity and unit are joined with no space between them, so a quantity of 5 and a
			// unit of "ml" read "5ml" before the route and frequency.
			String regiment = prescriptionByLocalId.getQuantity()+prescriptionByLocalId.getUnit()+" "+prescriptionByLocalId.getRoute()+" "+prescriptionByLocalId.getFrequency();
			String user;
			// When no one is logged in, the fixed label "user 1" replaces the prescription's
			// creator; the dose-taken button follows the same rule.
			boolean isLoggedIn = new AppCredentialPreferences(mContext).isLoggedIn();
			if(isLoggedIn){
				user = prescriptionByLocalId.getCreatedBy();
			}
			else{
				user = "user 1";
			}
			setHeaderText(prescriptionByLocalId.getMedicineName(),
					regiment, 
					prescriptionByLocalId.getStartDate(),
					prescriptionByLocalId.getEndDate(),
					user,
					prescriptionByLocalId.getIndication(), 
					prescriptionByLocalId.getComments());									
		}
		// Managed users without edit rights lose the buttons, and so does a missing prescription,
		// which both buttons need. The listeners are still attached below.
		if(prescriptionByLocalId==null||(mUser.isMannaged()&&!mUser.canEditPatientOperationsRights())){
			mBtnUpdateReg.setVisibility(View.GONE);
			mBtnDoseTaken.setVisibility(View.GONE);
		}
		mBtnUpdateReg.setOnClickListener(this);
		mBtnDoseTaken.setOnClickListener(this);

		// Called for its effect of loading and sorting mDosageCurrent, which setCurrentRegimens
		// below renders.
		getCurrentPrescription(mDosageCntrl, prescriptionByLocalId);
		// A null prescriptionByLocalId gives an empty history, since its medicine name selects
		// the history entries.
		mPrescriptionHistoryList = getPrescriptionHistoryList(mPrescriptionCntrl,mDosageCntrl,prescriptionByLocalId);
		// Both render steps need the lists filled above and the containers found by setViewById.
		setCurrentRegimens();
		setPreviouseRegimens();

		return history_Header;

	}
	/**
	 * Pairs every deactivated prescription of the same patient and medicine name with its own dosages.
	 * The result is also kept in mPrescriptionDosage.
	 */
	private ArrayList<PrescriptionHistoryInfo> getPrescriptionHistoryList(
			PrescriptionCntrl mPrescriptionCntrl,
			DosageCntrl mDosageCntrl, Prescription prescription) {

		ArrayList<PrescriptionHistoryInfo> prePrescInfo = new ArrayList<PrescriptionHistoryInfo>();
		if(prescription==null){
			mPrescriptionDosage = prePrescInfo;
			return mPrescriptionDosage;
		}
		final ArrayList<Prescription> prescriptionListForPrescription = mPrescriptionCntrl.getDeactivePrescription(mContext,prescription.getMedicineName(),prescription.getPatientIdLocal());
		for (int i = 0; i < prescriptionListForPrescription.size(); i++) {
			Prescription p = prescriptionListForPrescription.get(i);
			ArrayList<Dosage> dosagesListByPrescId = mDosageCntrl.getDosageByPrescriptionId(mContext,p.getId());
			PrescriptionHistoryInfo prescriptionInfo = new PrescriptionHistoryInfo();
			prescriptionInfo.setPrescription(p);
			prescriptionInfo.setDosages(dosagesListByPrescId);
			prePrescInfo.add(prescriptionInfo);
		}
		mPrescriptionDosage = prePrescInfo; 
		return mPrescriptionDosage ;			
	}

	/**
	 * Doses are looked up by mPreID rather than by the passed prescription's id, and sorted in
	 * Dosage's own natural order.
	 */
	private PrescriptionHistoryInfo getCurrentPrescription(DosageCntrl mDosageCntrl,Prescription prescription) {
		mDosageCurrent = mDosageCntrl.getDosageByPrescriptionId(mContext,mPreID);
		Collections.sort(mDosageCurrent);
		PrescriptionHistoryInfo mPrescriptionDosage = new PrescriptionHistoryInfo();
		mPrescriptionDosage.setPrescription(prescription);
		mPrescriptionDosage.setDosages(mDosageCurrent);
		return mPrescriptionDosage ;		

	}



	/**
	 * Must run after history_Header is inflated, since every view is looked up inside it.
	 */
	private void setViewById() {
		text_dose_title = ((TextView)history_Header.findViewById(R.id.medication_dose_title));
		text_dose_currentregimen = ((TextView)history_Header.findViewById(R.id.medication_dose_currentregimen));
		text_currentregimen_date_created = ((TextView)history_Header.findViewById(R.id.medication_dose_currentregimen_date));
		text_currentregimen_date_text_enddate = ((TextView)history_Header.findViewById(R.id.medication_dose_currentregimen_date_end_date_text));
		text_currentregimen_chartedby = ((TextView)history_Header.findViewById(R.id.medication_dose_currentregimen_chartedby));
		text_dose_indication = ((TextView)history_Header.findViewById(R.id.medication_dose_indication));
		text_dose_additional_information = ((TextView)history_Header.findViewById(R.id.medication_dose_additional_information));
		mBtnDoseTaken = (Button)history_Header.findViewById(R.id.medication_dose_buttn_dosetaken);
		mBtnUpdateReg = (Button)history_Header.findViewById(R.id.medication_dose_buttn_upddteregmen);

		mLLCurrentRegimensParCoantainer = (RelativeLayout) history_Header.findViewById(R.id.medication_history_ll_currentdosageconatianer);
		mLLCurrentRegimensChildCoantainer = (LinearLayout) history_Header.findViewById(R.id.medication_history_ll_CurrentDosageChildConatianer);
		mLLPreRegimensParCoantainer = (RelativeLayout) history_Header.findViewById(R.id.medication_history_ll_previouseParRegimensContainer);
		mLLPreRegimensChildCoantainer = (LinearLayout) history_Header.findViewById(R.id.medication_history_ll_PreviouseChildConatianer);
		// Tapping a section header shows or hides its child container, so each section collapses
		// independently.
		mLLCurrentRegimensParCoantainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mLLCurrentRegimensChildCoantainer.getVisibility()==View.VISIBLE){
					mLLCurrentRegimensChildCoantainer.setVisibility(View.GONE);					
				}
				else{
					mLLCurrentRegimensChildCoantainer.setVisibility(View.VISIBLE);
				}

			}
		});
		mLLPreRegimensParCoantainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mLLPreRegimensChildCoantainer.getVisibility()==View.VISIBLE){
					mLLPreRegimensChildCoantainer.setVisibility(View.GONE);					
				}
				else{
					mLLPreRegimensChildCoantainer.setVisibility(View.VISIBLE);
				}


			}
		});
	}

	/**
	 * Adds one row per history entry to the previous-regimens container, each row holding its own
	 * indented list of doses.
	 */
	private void setPreviouseRegimens(){

		//first LOOP is for every prescription
		for (PrescriptionHistoryInfo PrescriptID : mPrescriptionHistoryList) {
			PrescriptionHistoryInfo In =PrescriptID;
			Prescription Pr = In.getPrescription();
			ArrayList<Dosage> prevRgDosages = In.getDosages();
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Pr.getStartDate());
			// A new formatter per call uses the device's default locale and time zone, with the
			// pattern "dd/MM/yy".
			String starteDate = new SimpleDateFormat("dd/MM/yy").format(cal.getTime());
			String endDate = "";

			// An end date of 0 stands for an open-ended prescription and is shown with the
			// "indefinite" string.
			if(Pr.getEndDate()==0){
				endDate = mContext.getResources().getString(R.string.indefinite);
			}
			else{
				cal = Calendar.getInstance();
				cal.setTimeInMillis(Pr.getEndDate());
				endDate = new SimpleDateFormat("dd/MM/yy").format(cal.getTime());
			}

			// With quantity 5, unit "ml" and route "oral", the row reads "5ml oral- " then the
			// start date, "-", and the end date.
			String presscText = Pr.getQuantity()+ Pr.getUnit()+" "+Pr.getRoute()+"- " +starteDate+"-"+endDate;
			String chartedBY =  "Charted by: "+Pr.getCreatedBy();
			//for previous regimend Children container 
			View prevRegChildConatianer = mContext.getLayoutInflater().inflate(R.layout.pms_v_medication_cv_doasage, null);
			TextView tvOne = (TextView) prevRegChildConatianer.findViewById(R.id.tv_1);
			TextView tvTwo = (TextView) prevRegChildConatianer.findViewById(R.id.tv_2);
			LinearLayout dosageConatiner = (LinearLayout) prevRegChildConatianer.findViewById(R.id.llConatinerDosage);
			// The left padding indents the dose rows under their prescription row.
			dosageConatiner.setPadding((int)getResources().getDimension(R.dimen.mediumlarge_margin), 0, 0, 0);
			// The holder is stored as the row's tag, so the click listener reads the container and
			// dose count from the tapped view itself.
			HolderPrevRegmDosage holderPrevRegmDosage = new HolderPrevRegmDosage();
			holderPrevRegmDosage.dosageContainer = dosageConatiner;
			holderPrevRegmDosage.dosageSize = prevRgDosages.size();
			prevRegChildConatianer.setTag(holderPrevRegmDosage);
			tvOne.setText(presscText);
			tvTwo.setText(chartedBY);

			Log.d(TAG, "preReg totoalDosage "+presscText);
			Log.d(TAG, "preReg totoalDosage "+prevRgDosages.size());
			for (Dosage dosage : prevRgDosages) {
				// Each dose row repeats the prescription's quantity, unit and route, followed by
				// the dose time formatted by Helper.getNotesDateTime.
				String dosagepresscText = Pr.getQuantity()+ Pr.getUnit()+" "+Pr.getRoute()+"- "+Helper.getNotesDateTime(dosage.getDosageTime());
				String ghivenBY =  "Given by: "+dosage.getGivenBy() ;
				//For child Container 
				View v =mContext.getLayoutInflater().inflate(R.layout.pms_v_medication_cv_doasage, null);
				TextView tvOne_dosage = (TextView) v.findViewById(R.id.tv_1);
				TextView tvTwo_dosage = (TextView) v.findViewById(R.id.tv_2);
				tvOne_dosage.setText(dosagepresscText);
				tvTwo_dosage.setText(ghivenBY);				
				dosageConatiner.addView(v);
			}


			prevRegChildConatianer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {					
					HolderPrevRegmDosage holderPrevRegmDosage  = (HolderPrevRegmDosage) v.getTag();
					// Rows with no doses ignore taps, so an empty container is never expanded.
					if(holderPrevRegmDosage.dosageSize>0){
						if(holderPrevRegmDosage.dosageContainer.getVisibility()==View.VISIBLE){
							holderPrevRegmDosage.dosageContainer.setVisibility(View.GONE);
						}else{
							holderPrevRegmDosage.dosageContainer.setVisibility(View.VISIBLE);
						}
					}

				}
			});
			mLLPreRegimensChildCoantainer.addView(prevRegChildConatianer);
		}
	}
	/**
	 * Tag object for a previous-regimen row: the number of its doses and the container that holds
	 * their rows.
	 */
	public class HolderPrevRegmDosage{
		private int dosageSize;
		private LinearLayout dosageContainer;
	}

	/**
	 * Adds one row per dose in mDosageCurrent, in the list's sorted order; rows are only appended,
	 * so callers clear the container before a rebuild.
	 */
	private void setCurrentRegimens() {


		for (Dosage dosage : mDosageCurrent) {
			Prescription Pr = this.prescriptionByLocalId;
			// The prescription is read inside the loop, so it is only dereferenced when at least
			// one dose exists.
			String presscText = Pr.getQuantity()+ Pr.getUnit()+" "+Pr.getRoute()+"- "+Helper.getNotesDateTime(dosage.getDosageTime());
			String ghivenBY =  "Given by: "+dosage.getGivenBy() ;

			//for Current regimend Children container 
			View v = mContext.getLayoutInflater().inflate(R.layout.pms_v_medication_cv_doasage, null);
			TextView tvOne = (TextView) v.findViewById(R.id.tv_1);
			TextView tvTwo = (TextView) v.findViewById(R.id.tv_2);
			tvOne.setText(presscText);
			tvTwo.setText(ghivenBY);

			mLLCurrentRegimensChildCoantainer.addView(v);
		}
	}

	/**
	 * Formats both dates as "dd/MM/yy", shows the end date as the "indefinite" string when it is
	 * 0, and sets every header field.
	 */
	public void setHeaderText(String name, String reg, long startingDate,long endingDate, String charted, String indication,String addition_info) {
		String startingDateStr = "";
		String endingDateStr ="";

		/**
		 * STARTING DATE STRING
		 */
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startingDate);
		startingDateStr = new SimpleDateFormat("dd/MM/yy").format(cal.getTime());

		/**
		 *END DATE STRING
		 */
		if(endingDate==0){
			endingDateStr = getResources().getString(R.string.indefinite);
		}
		else{
			cal = Calendar.getInstance();
			cal.setTimeInMillis(endingDate);
			endingDateStr = new SimpleDateFormat("dd/MM/yy").format(cal.getTime());
		}
		text_dose_title.setText(name);
		text_dose_currentregimen.setText(reg);
		text_currentregimen_date_created.setText(startingDateStr);
		text_currentregimen_date_text_enddate.setText(endingDateStr);
		text_currentregimen_chartedby.setText(charted);
		text_dose_indication.setText(indication);
		text_dose_additional_information.setText(addition_info);

	}


	/**
	 * Handles only the two header buttons; the section headers and history rows have their own
	 * listeners.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.medication_dose_buttn_dosetaken:			
			// The current time becomes the new dose's time.
			long date = System.currentTimeMillis();

			AppSharedUserPreferences mUser = new AppSharedUserPreferences(mContext);
			Long removeUserId  = mUser.getUserId();
			String userName = mUser.getFirstName();
			String userFamily = mUser.getLastName();
			String userPosition = mUser.getPosition();

			String dosagegivenBy = null;
			boolean isLoggedIn = new AppCredentialPreferences(mContext).isLoggedIn();
			// A logged-in user is recorded as first name, last name and position in parentheses,
			// e.g. "Ann Lee (Nurse)".
			if(isLoggedIn){
				dosagegivenBy = userName+" "+userFamily+" "+"("+userPosition+")";
			}else{
				dosagegivenBy = "user 1";
			}

			Prescription p = this.prescriptionByLocalId;
			Dosage dosage = new Dosage(p.getId(),p.getPatientIdLocal(), "",dosagegivenBy,Long.valueOf(date), 1 ,removeUserId.longValue(),0L);
			// The dose is stored first and then added to the in-memory list so the rebuilt rows
			// include it.
			mDosageCntrl.insert(mContext, dosage);
			mDosageCurrent.add(dosage);
			Collections.sort(mDosageCurrent);

			if(mLLCurrentRegimensChildCoantainer!=null){
			// Existing rows are removed before the rebuild; otherwise setCurrentRegimens would
			// append a second copy of every dose.
			mLLCurrentRegimensChildCoantainer.removeAllViews();
			setCurrentRegimens();
			}
			// Helper.pushData runs after the local insert and the redraw.
			Helper.pushData(mContext);
			break;
		case R.id.medication_dose_buttn_upddteregmen:
			//Screen will move to the medication add screen
			if(PatientListActivity.isTabView){
				PatientDetailActivityTabView mainActivity = (PatientDetailActivityTabView)getActivity();
				MedicationAddFragment medicationAddFragment = new MedicationAddFragment();
				medicationAddFragment.setArguments(mBundleData);
				mainActivity.addFragment(medicationAddFragment, MedicationAddFragment.class.getSimpleName());				
			}
			else{
				PatientDetailActivityNew mainActivity = (PatientDetailActivityNew)getActivity();
				MedicationAddFragment medicationAddFragment = new MedicationAddFragment();
				medicationAddFragment.setArguments(mBundleData);
				mainActivity.addFragment(medicationAddFragment, MedicationAddFragment.class.getSimpleName());
			}
			break;

		default:
			break;
		}
	}	

	@Override
	public void onRefresh() {		
	}

}
