/*
 * Shows a date picker dialog and hands the chosen date, with a caller-chosen request code, back to
 * a listener. The dialog opens on a date passed in the arguments, or on today when no full date
 * was given. onAttach picks the listener before onCreateDialog builds the dialog: the parent
 * fragment if there is one, otherwise the host activity. The inner OnDateSetListener forwards each
 * pick together with mRequestCode, so one listener can tell several pickers apart.
 */
package com.selterel.dialogfragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {

	/**
	 * month is zero-based, as DatePickerDialog reports it, and requestCode is the value given to
	 * getInstance.
	 */
	public interface DateSetListener {
		public void dateSet(DatePicker datePicker, int year, int month, int day, int requestCode);
	}

	private DateSetListener mOnDateSetListener;

	private int mRequestCode;

	/**
	 * With no date stored, onCreateDialog falls back to the current date.
	 */
	public static DatePickerDialogFragment getInstance(final int requestCode) {
		final DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
		final Bundle bundle = new Bundle();
		bundle.putInt("request_code", requestCode);
		datePickerDialogFragment.setArguments(bundle);
		return datePickerDialogFragment;
	}

	/**
	 * month goes straight to DatePickerDialog, so it must be zero-based (0 is January).
	 */
	public static DatePickerDialogFragment getInstance(final int day, final int month, final int year,
			final int requestCode) {
		final DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
		final Bundle bundle = new Bundle();
		bundle.putInt("day", day);
		bundle.putInt("month", month);
		bundle.putInt("year", year);
		bundle.putInt("request_code", requestCode);
		datePickerDialogFragment.setArguments(bundle);
		return datePickerDialogFragment;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		int year, month, day;
		final Calendar c = Calendar.getInstance();

		// Arguments are read with no null check, so the fragment must be created through one of
		// the getInstance methods.
		final Bundle bundle = getArguments();
		mRequestCode = bundle.getInt("request_code");

		// All three keys must be present; a partial date falls back to today from Calendar.
		if (bundle.containsKey("day") && bundle.containsKey("month") && bundle.containsKey("year")) {
			day = bundle.getInt("day");
			month = bundle.getInt("month");
			year = bundle.getInt("year");
		} else {
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
		}

		return new DatePickerDialog(getActivity(), mDateSetListener, year, month, day);
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
			mOnDateSetListener.dateSet(view, year, monthOfYear, dayOfMonth, mRequestCode);
		}
	};

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// A nested fragment's parent takes precedence over the activity as the listener.
		if (getParentFragment() != null) {
			try {
				mOnDateSetListener = (DateSetListener) getParentFragment();
			} catch (final ClassCastException exception) {
				// The host must implement DateSetListener; a host that does not fails as soon as
				// the fragment attaches.
				throw new ClassCastException(getParentFragment().toString() + " must implement DateSetListener");
			}
		} else {
			try {
				mOnDateSetListener = (DateSetListener) activity;
			} catch (final ClassCastException exception) {
				throw new ClassCastException(activity.toString() + " must implement DateSetListener");
			}
		}
	}
}
