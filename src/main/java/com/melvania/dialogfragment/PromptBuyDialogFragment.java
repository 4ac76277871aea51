/*
 * Shows a subscribe prompt whose mode, passed through newInstance, says whether the subscription
 * has expired or was never taken. The host activity must implement OnSubscribeClickListener, and
 * attaching to any other activity throws. Subscribe notifies the host, and cancel dismisses the
 * dialog.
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

public class PromptBuyDialogFragment extends DialogFragment implements
		View.OnClickListener {

	private OnSubscribeClickListener mOnSubscribeClickListener;
	
	/**
	 * Mode values stored in the arguments. Any value other than SUBSCRIPTION_EXPIRED is handled as
	 * NOT_SUBSCRIBED.
	 */
	public static final int SUBSCRIPTION_EXPIRED = 1;
	public static final int NOT_SUBSCRIBED = 3;
	
	private final static String KEY_MODE = "mode";

	public interface OnSubscribeClickListener {
		void onSubscribeClick();
	}
	
	/**
	 * Use this factory rather than the constructor: the mode travels in the arguments bundle,
	 * which the fragment framework keeps when it recreates the fragment.
	 */
	public static PromptBuyDialogFragment newInstance(int mode) {
		PromptBuyDialogFragment purchaseDialog = new PromptBuyDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(KEY_MODE, mode);
		purchaseDialog.setArguments(bundle);
		
		return purchaseDialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.pms_dialog_prompt_buy, container,
				false);
		initComponent(view);

		return view;
	}

	private void initComponent(View view) {
		
		// Defaults to NOT_SUBSCRIBED when there are no arguments or the mode key is absent.
		int mode = NOT_SUBSCRIBED;
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			
			// Check bundle is null or not
			if (bundle != null && bundle.containsKey(KEY_MODE)) {
				
				mode = bundle.getInt(KEY_MODE);
			}
		}
		
		switch (mode) {
		case SUBSCRIPTION_EXPIRED:
			String subscribe = getString(R.string.subscription_expired);
			break;
		case NOT_SUBSCRIBED:
		default:
			subscribe = getString(R.string.not_subscribed);
			break;
		}
		
		Button subscribe = (Button) view.findViewById(R.id.subscribe_now);
		subscribe.setOnClickListener(this);

		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOnSubscribeClickListener = (OnSubscribeClickListener) activity;
		} catch (ClassCastException e) {
			// Rethrows with a message naming the host, so an unsuitable host fails as soon as it
			// attaches rather than at the first click.
			throw new ClassCastException(activity.toString()
					+ " must implement OnSubscribeClickListener");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		// Subscribe notifies the host but does not dismiss, so the dialog stays open and closing
		// it is left to the host.
		case R.id.subscribe_now:
			if (mOnSubscribeClickListener != null) {
				mOnSubscribeClickListener.onSubscribeClick();
			}
		default:
			break;
		}

	}
}
