/*
 * Lets the user pick a date and passes it back to the caller through
 * AddNewDoseInterface.getSelectedDose as a day/month/year string. The int given to the constructor
 * picks the code sent with the date: 6 is sent as 6 and any other value as 7. setListener must be
 * called before Done is pressed, because onClick calls the listener directly.
 */
package com.melvania.dialogfragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.melvania.interfaces.AddNewDoseInterface;
import com.selterel.R;

public class MedicationDatepickerDialog extends Dialog implements
		android.view.View.OnClickListener {

	
	String TAG = MedicationDatepickerDialog.class.getSimpleName();
	DatePicker datePicker;
	LinearLayout mBtnDone;
	private LinearLayout mLLCancel;
	private int mDate;
	private AddNewDoseInterface mListner;
	Context mContext;

	public MedicationDatepickerDialog(Context context, int date) {
		super(context);
		mDate = date;
		mContext = context;
	}
	
	
	/**
	 * Method to set Click Listener of caller Activity to this dialog
	 * 
	 * @param lstnr
	 */
	public void setListener(AddNewDoseInterface lstnr) {
		mListner = lstnr;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.medication_dose_datepicker);
		datePicker = (DatePicker) findViewById(R.id.medication_dose_datepicker);
		mBtnDone = (LinearLayout) findViewById(R.id.medication_dose_datepicker_ll_Done);
		mLLCancel = (LinearLayout) findViewById(R.id.medication_dose_datepicker_cancle);

		mBtnDone.setOnClickListener(this);
		mLLCancel.setOnClickListener(this);
		
		// Both 6 and 7 make the cancel row visible. For any other value the row keeps the
		// visibility declared in the layout.
		if(mDate == 7){
			mLLCancel.setVisibility(View.VISIBLE);
		}else if(mDate == 6){
			mLLCancel.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.medication_dose_datepicker_ll_Done:

			int selectedDate = datePicker.getDayOfMonth();
			// DatePicker numbers months from 0, so adding one gives 1 to 12.
			int selectedMonth = datePicker.getMonth() + 1;
			int selectedYear = datePicker.getYear();

			Log.d(TAG, "" + selectedDate + "-" + selectedMonth + "-" + selectedYear);

			if(mDate == 6){
				// The string is day first, with no zero padding: day 5 with month index 2 gives
				// "5/3/" followed by the year.
				mListner.getSelectedDose(6, 0, selectedDate + "/" + selectedMonth + "/" + selectedYear);
			}else{
				mListner.getSelectedDose(7, 0, selectedDate + "/" + selectedMonth + "/" + selectedYear);
			}
			
			
			dismiss();
			break;

		case R.id.medication_dose_datepicker_cancle:
			dismiss();
			break;
		}

	}

}
