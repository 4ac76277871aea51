/*
 * Converts between the two HbA1c entry fields in both directions and labels the result Normal,
 * Pre-diabetes or Diabetes. Each EditText has a watcher that parses its text, applies a linear
 * formula and writes the rounded result into the other field. Writing into the other field fires
 * that field's watcher, so the fields HbA1c2 and HbA1c3 remember the last text each watcher wrote.
 * This lets the receiving watcher recognise its own echo and stop. The star image toggles a
 * bookmark entry in the "bookmarks" preferences, keyed by values read from the fragment arguments
 * before any lookup.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

public class HbA1c extends Fragment {

	EditText DCCT;
	EditText IFCC;

	TextView bmi;
	/**
	 * The last IFCC text written by the DCCT watcher. The IFCC watcher compares incoming text
	 * against it to ignore that write.
	 */
	String HbA1c2;
	/**
	 * The last DCCT text written by the IFCC watcher. The DCCT watcher compares against it, as
	 * explained in its comment.
	 */
	String HbA1c3;
	int rememberID;

	private String mClassName;
	private String mDisplayName;
	private String mKey;
	private String mValueInPref;
	Context mCtx;

	private static final String TAG = HbA1c.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_hb_a1c, container,
				false);
		
		mCtx = getActivity();
		getDataFromBundle();
		
		DCCT = (EditText) view.findViewById(R.id.hbDCCT);
		IFCC = (EditText) view.findViewById(R.id.hbIFCC);
		bmi = (TextView) view.findViewById(R.id.bmi);
		DCCT.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// When IFCC's watcher has just written HbA1c3 into this field, the text
					// matches and nothing is recomputed, which ends the echo. While HbA1c3 is null
					// (before IFCC is first edited, or once DCCT is edited) the else branch converts.
					if (!TextUtils.isEmpty(HbA1c3)) {
						if (!HbA1c3.equals(s.toString())) {
							// Clearing HbA1c3 here means later DCCT edits take the else branch
							// until the IFCC field is edited again.
							HbA1c3 = null;
							String DCCTText = s.toString();
							// Empty text changes nothing, so the IFCC field and the label keep
							// their previous values.
							if(!TextUtils.isEmpty(DCCTText)){
							double DCCTText2 = Double.parseDouble(DCCTText);
							// Worked example: typing 7 gives (7 - 2.15) * 10.929 = 53.00565, which
							// the "##.##" pattern formats as "53.01".
							double HbA1c1 = (DCCTText2 - 2.15) * 10.929;
							HbA1c2 = String.valueOf(new DecimalFormat(
									"##.##").format(HbA1c1));
							IFCC.setText(HbA1c2);
							// These checks run in sequence, and the last one that matches sets the
							// label. A value of 5.695 first sets Normal and is then overwritten
							// with Pre-diabetes. A value of 6.5 or above gives Diabetes.
							if (DCCTText2 < 5.7) {
								bmi.setText("Normal");

							}
							if (DCCTText2 > 5.69 && DCCTText2 < 6.5) {
								bmi.setText("Pre-diabetes");
							}
							if (DCCTText2 >= 6.5) {
								bmi.setText("Diabetes");
							}
							}
						}

					}

					else {
						// HbA1c2 is recorded before setText, so the IFCC watcher, which runs
						// inside that call, sees matching text and does nothing.
						String DCCTText = s.toString();
						if(!TextUtils.isEmpty(DCCTText)){
						double DCCTText2 = Double.parseDouble(DCCTText);
						double HbA1c1 = (DCCTText2 - 2.15) * 10.929;
						HbA1c2 = String.valueOf(new DecimalFormat("##.##")
								.format(HbA1c1));

						IFCC.setText(HbA1c2);
						if (DCCTText2 < 5.7) {
							bmi.setText("Normal");

						}
						if (DCCTText2 > 5.69 && DCCTText2 < 6.5) {
							bmi.setText("Pre-diabetes");
						}
						if (DCCTText2 >= 6.5) {
							bmi.setText("Diabetes");
						}
						}

					}

				} catch (NumberFormatException ne) {
					// Raised for text such as "." or "-" that Double.parseDouble rejects. The
					// other field is left unchanged.
					Toast.makeText(mCtx, getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();

				}

			}
		});

		IFCC.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Mirrors the DCCT watcher: text equal to HbA1c2 was written by that watcher
					// and is ignored.
					if (!TextUtils.isEmpty(HbA1c2)) {
						if (!HbA1c2.equals(s.toString())) {
							HbA1c2 = null;
							String IFCCText = s.toString();
							if (!TextUtils.isEmpty(IFCCText)) {
								double HbA1C2 = Double.parseDouble(IFCCText);
								// Inverse example: typing 53 gives 53 / 10.929 + 2.15 ≈ 6.9995,
								// which is shown as "7".
								double HbA1c1 = (HbA1C2 / 10.929) + 2.15;
								HbA1c3 = String.valueOf(new DecimalFormat(
										"##.##").format(HbA1c1));
								DCCT.setText(HbA1c3);
								// The label is chosen from the unrounded DCCT value computed here.
								// For 53 that is 6.9995, which gives Diabetes.
								if (HbA1c1 < 5.7) {
									bmi.setText("Normal");

								}
								if (HbA1c1 > 5.69 && HbA1c1 < 6.5) {
									bmi.setText("Pre-diabetes");
								}
								if (HbA1c1 >= 6.5) {
									bmi.setText("Diabetes");
								}
							}
						}

					}

					else {
						String IFCCText = s.toString();
						if (!TextUtils.isEmpty(IFCCText)) {
							double HbA1C2 = Double.parseDouble(IFCCText);
							double HbA1c1 = (HbA1C2 / 10.929) + 2.15;
							HbA1c3 = String.valueOf(new DecimalFormat("##.##")
									.format(HbA1c1));

							// HbA1c3 is set before this call, so the DCCT watcher that fires
							// inside it recognises the text and stops.
							DCCT.setText(HbA1c3);
							if (HbA1c1 < 5.7) {
								bmi.setText("Normal");

							}
							if (HbA1c1 > 5.69 && HbA1c1 < 6.5) {
								bmi.setText("Pre-diabetes");
							}
							if (HbA1c1 >= 6.5) {
								bmi.setText("Diabetes");
							}
						}

					}

				} catch (NumberFormatException ne) {
					Toast.makeText(mCtx, getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();

				}

			}
		});

		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		// A missing key returns "", so the star shows as on only for an exact match with
		// mValueInPref.
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starBmi);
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

				// When rememberID is 2, store "class_name,display_name" under mKey. When it is 1,
				// remove the key. Each path then flips rememberID for the next tap.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite",
							Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites",
							Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}

			}
		});
		return view;

	}

	/**
	 * Must run before the preferences lookup in onCreateView. Any missing argument leaves its
	 * field null, and mValueInPref is built only when both name parts are non-empty.
	 */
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
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + ","
						+ mDisplayName;
			}

		}

	}

}
