/*
 * Collects feedback (its type, the related calculation and a message body) and opens an email
 * chooser with a mailto URI built from it. initComponents wires the views, fills the calculation
 * spinner from Utils.getCalculationsName and preselects the entry named by the "cal_name"
 * argument. Picking position 3 in the type spinner shows a free-text type field. On OK,
 * isDataValid copies the inputs into fields that composeEmail then encodes into the URI; Cancel
 * dismisses.
 */
package com.selterel.dialogfragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.selterel.R;
import com.selterel.utils.Utils;

import java.util.ArrayList;

public class FeedbackDialogFragment extends DialogFragment implements View.OnClickListener {

	private Spinner mCalcaultionListSpn;
	private Spinner mFeedbackTypeSpn;

	private EditText mFeedbackBodyEdt;
	private EditText mFeedbackTypeEdt;

	/**
	 * Set by isDataValid and read by composeEmail, so they hold the inputs from the most recent
	 * validation.
	 */
	private String mCalculationName;
	private String mFeedbackType;
	private String mBody;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.medi_dialog_feedback, container, false);
		initComponents(view);
		return view;
	}

	private void initComponents(final View view) {

		mFeedbackTypeEdt = (EditText) view.findViewById(R.id.other_feedback_type_edt);
		mFeedbackBodyEdt = (EditText) view.findViewById(R.id.feedback_body_edt);
		mFeedbackTypeSpn = (Spinner) view.findViewById(R.id.feedback_type_spinner);
		mCalcaultionListSpn = (Spinner) view.findViewById(R.id.calculation_list_spinner);

		// The same list backs the adapter and the name lookup below, so list index i is spinner
		// position i.
		final ArrayList<String> calculationlist = Utils.getCalculationsName(getActivity());
		final ArrayAdapter<String> mCalculationListAdapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_item, calculationlist);
		mCalculationListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCalcaultionListSpn.setAdapter(mCalculationListAdapter);

		mFeedbackTypeSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(final AdapterView<?> arg0, final View arg1, final int position, final long arg3) {
				// Only position 3 shows the free-text type field; every other position hides it,
				// and the spinner's own item is then used as the type.
				if (position == 3) {
					mFeedbackTypeEdt.setVisibility(View.VISIBLE);
				} else {
					mFeedbackTypeEdt.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> parent) {
			}
		});

		((Button) view.findViewById(R.id.ok)).setOnClickListener(this);
		((Button) view.findViewById(R.id.cancel)).setOnClickListener(this);

		final Bundle bundle = getArguments();

		// The match ignores case; when nothing matches, i ends equal to length and the spinner
		// keeps its default first selection.
		if (bundle != null && bundle.containsKey("cal_name")) {
			final String name = bundle.getString("cal_name");
			final int length = calculationlist.size();
			int i = 0;
			for (; i < length; i++) {
				if (calculationlist.get(i).equalsIgnoreCase(name)) {
					break;
				}
			}

			if (i < length) {
				mCalcaultionListSpn.setSelection(i);
			}
		}

		// getDialog() is only non-null while the fragment is shown as a dialog, so it must be
		// shown that way.
		getDialog().setTitle("Feedback");
	}

	/**
	 * Checks the body first and then, only if the free-text type field is visible, that field; it
	 * sets an error on the first empty one and returns false.
	 */
	private boolean isDataValid() {
		boolean isDataValid = false;

		mBody = mFeedbackBodyEdt.getText().toString();

		if (TextUtils.isEmpty(mBody)) {
			mFeedbackBodyEdt.setError(getString(R.string.edt_empty_error));
		} else {

			// Field visibility, set by the spinner listener, decides whether the type comes from
			// typed text or the spinner item.
			if (mFeedbackTypeEdt.getVisibility() == View.VISIBLE) {
				mFeedbackType = mFeedbackTypeEdt.getText().toString();

				if (TextUtils.isEmpty(mFeedbackType)) {
					mFeedbackTypeEdt.setError(getString(R.string.edt_empty_error));
					return isDataValid;
				} else {
					isDataValid = true;
				}

			} else {
				mFeedbackType = mFeedbackTypeSpn.getSelectedItem().toString();
				isDataValid = true;
			}

			mCalculationName = mCalcaultionListSpn.getSelectedItem().toString();
		}

		return isDataValid;
	}

	/**
	 * Builds the mailto URI. For example, type "Bug", calculation "ABCD2" and body "a b" give the
	 * subject "Android%20Bug%20ABCD2%20" and the body "a%20b".
	 */
	private String composeEmail() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append("mailto:");
		buffer.append("feedback@selterel.example");
		buffer.append("?subject=");
		buffer.append("Android ");
		buffer.append(Uri.encode(mFeedbackType));
		buffer.append(" ");
		buffer.append(Uri.encode(mCalculationName));
		buffer.append(" ");
		buffer.append("&body=");
		buffer.append(Uri.encode(mBody));
		// Uri.encode already turned spaces in the inputs into %20, so this replace only affects
		// the literal separator spaces appended above.
		return buffer.toString().replace(" ", "%20");
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.ok:
				if (isDataValid()) {
					// Only a chooser opens here; the dialog stays on screen and closes only
					// through Cancel.
					startActivity(Intent.createChooser(
							new Intent(Intent.ACTION_SENDTO, Uri.parse(composeEmail())),
							"Contact Developer"));
				}
				break;

			case R.id.cancel:
				dismiss();
				break;

			default:
				break;
		}
	}

}
