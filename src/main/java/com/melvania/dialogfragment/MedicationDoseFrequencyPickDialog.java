/*
 * Presents a fixed list of dose frequencies in a NumberPicker and hands the chosen label to the
 * caller through AddNewDoseInterface.getSelectedDose with code 5. The picker's numeric values are
 * indices into values, and setDisplayedValues shows the label for each index. setListener must be
 * called before Done is pressed, because onClick calls the listener directly.
 */
package com.melvania.dialogfragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.melvania.interfaces.AddNewDoseInterface;
import com.selterel.R;

import net.simonvt.numberpicker.NumberPicker;

public class MedicationDoseFrequencyPickDialog extends Dialog implements
		android.view.View.OnClickListener {

	Context context;
	LinearLayout mBtnDone;
	LinearLayout lyout_cancle_button;
	private NumberPicker picker_Frequency;
	/**
	 * Order matters because the picker value indexes this array: 0 is "PRN" and 6 is "Six times
	 * daily".
	 */
	String[] values = { "PRN", "Once Daily", "Twice Daily", "Three times Daily.",
			"Four times daily", "Five times daily", "Six times daily" };
	String DOSE_FREQUENCY;
	
	private AddNewDoseInterface mListner;
	public MedicationDoseFrequencyPickDialog(Context context) {
		super(context);
		this.context = context;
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
		setContentView(R.layout.medication_dose_frequency_dialog);
		picker_Frequency = (NumberPicker) findViewById(R.id.medication_dose_frequency_picker);
		mBtnDone = (LinearLayout) findViewById(R.id.medication_dose_frequency_done);
		lyout_cancle_button = (LinearLayout) findViewById(R.id.medication_dose_frequency_cancle);
		// A range of 0 to length - 1 gives exactly one picker position per label. Because it is
		// derived from the array length, it stays in step if labels are added or removed.
		picker_Frequency.setMaxValue(values.length - 1);
		picker_Frequency.setMinValue(0);

		picker_Frequency.setDisplayedValues(values);

		mBtnDone.setOnClickListener(this);
		lyout_cancle_button.setOnClickListener(this);

		picker_Frequency
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {

						DOSE_FREQUENCY = values[newVal];
					}
				});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.medication_dose_frequency_done:

			// Reads the picker position at the moment Done is pressed, so a picker the user never
			// touched reports index 0, which is "PRN".
			mListner.getSelectedDose(5, 0, values[picker_Frequency.getValue()]);
			dismiss();
			break;

		case R.id.medication_dose_frequency_cancle:
			dismiss();
			break;
		}

	}

}
