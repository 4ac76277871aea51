/*
 * Shows a dialog offering the full version, with purchase and cancel buttons. The host activity
 * becomes the purchase callback when the fragment is attached. If the host does not implement the
 * interface, the purchase button just closes the dialog.
 */
package com.melvania.dialogfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selterel.R;

public class FullVersionDialogFragment extends DialogFragment implements
		View.OnClickListener {

	public interface OnPurchaseFullVerionClickListener {
		void  onPurchaseFullVersion();
	}
	
	/**
	 * Null when the host activity does not implement OnPurchaseFullVerionClickListener.
	 */
	private OnPurchaseFullVerionClickListener mOnPurchaseFullVerionClickListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.medi_dialog_full_verion, container,
				false);
		initComponents(view);

		return view;
	}

	private void initComponents(View view) {
		Button purchaseButton = (Button) view
				.findViewById(R.id.purchase_full_version);
		purchaseButton.setOnClickListener(this);

		Button cancelButton = (Button) view.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);

		getDialog().setTitle(getString(R.string.limit_header));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOnPurchaseFullVerionClickListener = (OnPurchaseFullVerionClickListener) activity;
		} catch (ClassCastException e) {
			mOnPurchaseFullVerionClickListener = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		// The host is notified before dismiss, so it receives the purchase request while the
		// dialog is still open.
		case R.id.purchase_full_version:
			if (mOnPurchaseFullVerionClickListener != null) {
				mOnPurchaseFullVerionClickListener.onPurchaseFullVersion();
			}
			dismiss();
			break;
		default:
			break;
		}
	}
}
