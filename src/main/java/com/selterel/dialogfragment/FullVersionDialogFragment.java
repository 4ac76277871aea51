/*
 * Shows a dialog titled with the limit header string, with a purchase button and a cancel button,
 * and both buttons only dismiss it. onAttach stores the host activity as an
 * OnPurchaseFullVerionClickListener when it implements that interface, and stores null otherwise.
 */
package com.selterel.dialogfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selterel.R;

public class FullVersionDialogFragment extends DialogFragment implements View.OnClickListener {

	private OnPurchaseFullVerionClickListener mOnPurchaseFullVerionClickListener;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.medi_dialog_full_verion, container, false);
		initComponents(view);
		return view;
	}

	private void initComponents(final View view) {
		final Button purchaseButton = (Button) view.findViewById(R.id.purchase_full_version);
		purchaseButton.setOnClickListener(this);
		final Button cancelButton = (Button) view.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);

		getDialog().setTitle(getString(R.string.limit_header));
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// Unlike DatePickerDialogFragment, a host that does not implement the interface is
			// accepted here, and the listener is left null.
			mOnPurchaseFullVerionClickListener = (OnPurchaseFullVerionClickListener) activity;
		} catch (final ClassCastException exception) {
			mOnPurchaseFullVerionClickListener = null;
		}
	}

	@Override
	public void onClick(final View view) {

		switch (view.getId()) {
			case R.id.purchase_full_version:
				dismiss();
				break;

			case R.id.cancel:
				dismiss();
				break;

			default:
				break;
		}
	}

	/**
	 * A host activity implements this to be picked up as the listener in onAttach.
	 */
	public interface OnPurchaseFullVerionClickListener {
		public void onPurchaseFullVersion();
	}

}
