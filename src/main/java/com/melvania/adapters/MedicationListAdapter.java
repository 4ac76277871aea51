/*
 * Shows prescriptions as list rows, each with the medicine name, a line built from quantity, unit,
 * route and frequency, and up to three time chips taken from the prescription's top dosages.
 * setList supplies the data and refreshes the list. A row's dose button carries that row's
 * PrescriptionInfo and holder as tags. On click it builds a Dosage for the current user and time,
 * stores it through DosageCntrl, appends it to the top dosages and redraws that row's chips before
 * calling Helper.pushData. setDosageView sorts the dosages and uses getDosageTextView to build
 * each chip.
 */
package com.melvania.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvania.controller.DosageCntrl;
import com.melvania.entities.Dosage;
import com.melvania.entities.Prescription;
import com.melvania.pojo.PrescriptionInfo;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.selterel.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class MedicationListAdapter extends BaseAdapter {
	Context mContext;
	private LayoutInflater inflatr;
	ArrayList<PrescriptionInfo> prescriptionInfoList;
	MedicationViewHolder viewHolder;
	private DosageCntrl mDosageCntrl;

	private AppSharedUserPreferences mUser;

	/**
	 * The list starts unset, so setList must be called before the adapter is attached, because
	 * getCount reads its size.
	 */
	public MedicationListAdapter(Context context) {
		this.inflatr = LayoutInflater.from(context);
		this.mContext = context;
		mUser = new AppSharedUserPreferences(mContext);
		mDosageCntrl=new DosageCntrl();
	}

	public void setList(ArrayList<PrescriptionInfo> _prescriptionInfoList) {
		this.prescriptionInfoList = _prescriptionInfoList;
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return prescriptionInfoList.size();
	}

	@Override
	public PrescriptionInfo getItem(int position) {
		return prescriptionInfoList.get(position);
	}

	/**
	 * Row ids come from the prescription's id rather than the position, so an id follows its
	 * prescription if the list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return prescriptionInfoList.get(position).getPrescription().getId();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Views are looked up once per inflated row and kept in a holder set as the row's tag, and
		// recycled rows read it back.
		if (convertView == null) {
			convertView = inflatr.inflate(R.layout.medication_listview, null,
					false);

			TextView medicineName = (TextView) convertView
					.findViewById(R.id.medication_v_prescriptionlist_medicinename);
			TextView subText = (TextView) convertView
					.findViewById(R.id.medication_v_prescriptionlist_subtext);
			Button btnTakeDose = (Button) convertView
					.findViewById(R.id.medication_v_prescriptionlist_btn_dosetaken);
			LinearLayout dosageConatiner = (LinearLayout) convertView
					.findViewById(R.id.medication_v_prescriptionlist_ll_dosageConatiner);

			viewHolder = new MedicationViewHolder();
			viewHolder.medicineName = medicineName;
			viewHolder.subText = subText;
			viewHolder.btnDoseTake = btnTakeDose;
			viewHolder.dosageContainer = dosageConatiner;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MedicationViewHolder) convertView.getTag();
		}

		PrescriptionInfo prescriptionInfo = prescriptionInfoList.get(position);
		ArrayList<Dosage> topDosages = prescriptionInfo.getTopDosages();

		Prescription prescription = prescriptionInfo.getPrescription();

		String medicineName = prescription.getMedicineName();
		String quantity = prescription.getQuantity();
		String unit = prescription.getUnit();
		String route = prescription.getRoute();
		String frequency = prescription.getFrequency();
		// Quantity and unit are joined with no space: quantity 5, unit mg, route oral and
		// frequency daily give "5mg oral daily".
		String subtext = quantity + unit + " " + route + " " + frequency;

		setDosageView(topDosages, viewHolder);
		viewHolder.medicineName.setText(medicineName);
		viewHolder.subText.setText(subtext);
		
		
		// The button carries the current PrescriptionInfo and, under a separate key, this row's
		// holder. Both are rewritten on every bind, so a click on a recycled row acts on the
		// prescription now shown and not on the shared viewHolder field, which later getView calls
		// overwrite.
		viewHolder.btnDoseTake.setTag(prescriptionInfo);
		viewHolder.btnDoseTake.setTag(R.id.tag_diagnosis, viewHolder);

		// Managed users without edit rights cannot record doses
		if(mUser.isMannaged() && mUser.canEditPatientOperationsRights() == false)
			viewHolder.btnDoseTake.setVisibility(View.GONE);

			viewHolder.btnDoseTake.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click records a dose taken now by the user held in the shared preferences.
				// When logged in, the giver text reads "first last (position)".
				long currentTimeMillis = System.currentTimeMillis();
				AppSharedUserPreferences appSharedUserPreferences = new AppSharedUserPreferences(
						mContext);
				Long userId = appSharedUserPreferences.getUserId();
				String firstName = appSharedUserPreferences.getFirstName();
				String lastName = appSharedUserPreferences.getLastName();
				String userPosition = appSharedUserPreferences.getPosition();
				String givenBy;

				// Users who are not logged in get a generic name
				if (new AppCredentialPreferences(mContext).isLoggedIn())
					givenBy = firstName + " " + lastName + " " + "(" + userPosition
							+ ")";
				else
					givenBy = "user 1";

				PrescriptionInfo prescritpionInfo = (PrescriptionInfo) v
						.getTag();

				Prescription _prescription = prescritpionInfo.getPrescription();
				ArrayList<Dosage> topDosages = prescritpionInfo.getTopDosages();

				// The new Dosage refers to this prescription's id and its local patient id, and
				// its time is the click time.
				Dosage dosage = new Dosage(_prescription.getId(),
						_prescription.getPatientIdLocal(), "", givenBy,
						currentTimeMillis, 1, userId, 0L);

				MedicationViewHolder medicationHolder = (MedicationViewHolder) v
						.getTag(R.id.tag_diagnosis);

				// inserting in DB
				mDosageCntrl.insert(mContext, dosage);

				// adding this into top dosages; setDosageView sorts them
				topDosages.add(dosage);

				// Only this row's chips are redrawn from the enlarged list, and the new dose
				// appears only if the sort puts it among the first three.
				setDosageView(topDosages, medicationHolder);
				Helper.pushData(mContext);
			}
		});

		return convertView;
	}

	private void setDosageView(ArrayList<Dosage> topDosages,
			MedicationViewHolder medicationHolder) {
		// The sort works in place on the PrescriptionInfo's own list using Dosage's natural order,
		// and the first entries after sorting are the ones shown.
		Collections.sort(topDosages);

		// remove all View from dosagecontainer
		medicationHolder.dosageContainer.removeAllViews();

		// create dosageview according to N of dosage Maximum is Three
		for (int j = 0; j < (topDosages.size() > 3 ? 3 : topDosages.size()); j++) {
			// With five dosages only indexes 0 to 2 get chips, and with none the container is left
			// empty.
			Long dosageTime = topDosages.get(j).getDosageTime();

			medicationHolder.dosageContainer
					.addView(getDosageTextView(dosageTime, mContext));
		}
	}
	private TextView getDosageTextView(Long date,Context context)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(date);

	
				// The chip shows hour, minute and weekday in the default locale, so 09:05 on a
				// Monday becomes " 09:05 MON " with spaces around it.
				String day = new SimpleDateFormat("EEE")
						.format(cal.getTime());
				String hr = new SimpleDateFormat("HH").format(cal.getTime());
				String mn = new SimpleDateFormat("mm").format(cal.getTime());
				String dateString = " " + hr + ":" + mn + " " + day.toUpperCase()+ " ";
		
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins and padding are raw pixel values while the text size is 12 dip, so spacing and
		// text scale differently across screen densities.
		lp.setMargins(5, 0, 5, 0);
		TextView textView=new TextView(context);
		textView.setLayoutParams(lp);
		textView.setPadding(10, 0, 10, 0);
		textView.setBackgroundResource(R.drawable.img_bluebgsmall_unpressed_d);
		textView.setTextColor(context.getResources().getColor(android.R.color.white));
		textView.setText(dateString);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
		
		return textView;
		
	}

	class MedicationViewHolder {
		TextView medicineName, subText;
		Button btnDoseTake;
		TextView medi_next_time;
		LinearLayout dosageContainer;
	}

}
