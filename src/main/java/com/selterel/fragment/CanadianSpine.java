/*
 * Gives neck X-ray advice from a coma checkbox, a rotate checkbox and two spinners of high- and
 * low-risk choices, and writes it into one text view. Each spinner selection runs the same nested
 * rules. A checkbox click runs ABCD2CheckboxClicked, which checks the rotate box before the
 * spinner choices. Both paths read all four inputs, so the text reflects the last handler that
 * fired. A star toggle keeps bookmark state in rememberID (1 saved, 2 not) and in the "bookmarks"
 * preferences.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class CanadianSpine extends Fragment {
	private static final String TAG = CanadianSpine.class.getSimpleName();

	private Context mCtx;
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	/**
	 * Built from class name and display name joined by a comma, and stored under mKey when
	 * bookmarked; it stays null unless both arguments are non-empty.
	 */
	private String mValueInPref;
	
	private int rememberID;
	private TextView result;
	private CheckBoxClickListener mCheckBoxClickListener;

	private CheckBox coma;
	private CheckBox rotate;
	/**
	 * The rules compare the selected spinner text with the literal strings "None" and "None (neck
	 * cannot be assessed)", so the entries in the string arrays must match these exactly.
	 */
	private Spinner high;
	private Spinner low;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_canadian_spine, container, false);
		mCtx = getActivity();
		getDataFromBundle();

		result = (TextView) view.findViewById(R.id.curbDeath);

		mCheckBoxClickListener = new CheckBoxClickListener();

		coma = (CheckBox) view.findViewById(R.id.canadaComa);

		rotate = (CheckBox) view.findViewById(R.id.comaRotate);
		coma.setOnClickListener(mCheckBoxClickListener);

		rotate.setOnClickListener(mCheckBoxClickListener);

		high = (Spinner) view.findViewById(R.id.canadaHigh);

		low = (Spinner) view.findViewById(R.id.canadaLow);

		// The adapters are set before the listeners are attached; a Spinner reports its initial
		// selection to its listener after layout, so the result is usually filled in without any
		// user input.
		ArrayAdapter<CharSequence> adapterHigh = ArrayAdapter.createFromResource(mCtx, R.array.highRisk_text , android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterLow = ArrayAdapter.createFromResource(mCtx, R.array.lowRisk_text , android.R.layout.simple_spinner_item);
		adapterHigh.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterLow.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		high.setAdapter(adapterHigh);
		low.setAdapter(adapterLow);

		// Rule order: a checked coma box overrides everything else. Next, any high-risk choice
		// other than "None" suggests an X-ray. With no high-risk factor, the low-risk choice "None
		// (neck cannot be assessed)" suggests one too. For any other low-risk choice, the rotate
		// box decides.
		high.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {

				// Both texts are read fresh on each selection, so the result uses the other
				// spinner's current choice and the current checkbox states.
				String highText = high.getSelectedItem().toString();
				String lowText = low.getSelectedItem().toString();

				if (coma.isChecked() != true) {
					if (highText.equals("None") == true) {
						if (lowText.equals("None (neck cannot be assessed)") != true) {
							if (rotate.isChecked() != true) {
								result.setText("X-ray not suggested");
							} else {
								result.setText("X-ray suggested");
							}
						} else {
							result.setText("X-ray Suggested");
						}
					} else {
						result.setText("X-ray Suggested");
					}
				} else {
					result.setText("Patient needs to have GCS of 15");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		// This is the same rule chain as the high spinner's, so either spinner gives the same
		// result for the same inputs; any change to the rules must be made in both places.
		low.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {

				String highText = high.getSelectedItem().toString();
				String lowText = low.getSelectedItem().toString();

				if (coma.isChecked() != true) {
					if (highText.equals("None") == true) {
						if (lowText.equals("None (neck cannot be assessed)") != true) {
							if (rotate.isChecked() != true) {
								result.setText("X-ray not suggested");
							} else {
								result.setText("X-ray suggested");
							}
						} else {
							result.setText("X-ray Suggested");
						}
					} else {
						result.setText("X-ray Suggested");
					}
				} else {
					result.setText("Patient needs to have GCS of 15");
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");

		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// A missing key yields "" and a null mValueInPref never matches, so the star starts off
		// unless the stored value equals the expected one.
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}

		starimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Saving stores mValueInPref under mKey and removing deletes the key; commit
				// writes synchronously before the star image and rememberID change.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
					// get the editor to edit the saved SharedPreference
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", 1).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", 1).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, 1).show();
				}
			}
		});

		return view;
	}
	
	private void getDataFromBundle() {
		Bundle bundle = getArguments();
        if (bundle != null) {
        	if (bundle.containsKey("favorite_key")) {
        		mKey = bundle.getString("favorite_key");
			}
			if (bundle.containsKey("class_name")) {
				mClassName = bundle.getString("class_name");
			}
			if (bundle.containsKey("display_name")) {
				mDisplayName = bundle.getString("display_name");
			}
			// For example, class name "A" and display name "B" give "A,B"; if either is missing or
			// empty, the value is left unset.
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
        }
	}

	/**
	 * Checkbox path. A checked rotate box gives "X-ray suggested" before the high-risk choice is
	 * looked at; without a low-risk factor the neck cannot be assessed and an X-ray is suggested.
	 */
	public void ABCD2CheckboxClicked() {

		// For every input this gives the same outcome as the spinner path, and only the capital
		// letter of "suggested" can differ. Example: with coma off, a high-risk choice other than
		// "None" and rotate checked, this gives "X-ray suggested", while the spinner path gives
		// "X-ray Suggested".
		String highText = high.getSelectedItem().toString();

		if (coma.isChecked() != true) {
			if (rotate.isChecked()) {
				result.setText("X-ray suggested");
			} else if (highText.equals("None") && !low.getSelectedItem().toString().equals("None (neck cannot be assessed)")) {
				result.setText("X-ray not suggested");
			} else {
				result.setText("X-ray Suggested");
			}
		} else {
			result.setText("Patient needs to have GCS of 15");
		}
	}

	/**
	 * Both checkboxes share this one listener, which ignores the clicked view.
	 */
	class CheckBoxClickListener implements View.OnClickListener {
		public void onClick(View v) {
			ABCD2CheckboxClicked();
		}
	}
}
