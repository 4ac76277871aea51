/*
 * Shows an insulin sensitivity figure computed from a dose typed into one field, with a unit
 * switch that picks both the label and the numerator used. onCreateView binds the views and sets
 * the label. It then wires the text and switch listeners, applies the stored default unit and
 * computes once. Last, it sets up a star icon that toggles a favorites entry. Every recalculation
 * goes through calculationPoints, which reads the current text and switch state, so any change to
 * either one ends in that method. The favorites state lives in the "bookmarks" preferences under
 * mKey and is mirrored in rememberID, so the icon flips without rereading storage.
 */
package com.selterel.fragment;

import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class InsulinSensFactor extends Fragment {

	private static final String TAG = InsulinSensFactor.class.getSimpleName();
	private Context mCtx;
	private EditText mEdtInsulinDose;
	private TextView mTvScore, mTvResult;
	private Switch mUnitSwitch;
	/**
	 * mValueInPref holds "className,displayName" as built by getDataFromBundle. It stays null when
	 * either part is missing or empty, and then no stored value can match it.
	 */
	private String mKey, mClassName, mDisplayName, mValueInPref;
	// 1==remove,2==add
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_insulin_sens_factor,
				container, false);
		mCtx = getActivity();
		// The bundle must be read before the favorites lookup below, which uses mKey and
		// mValueInPref.
		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(
				((Activity) mCtx).getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mEdtInsulinDose = (EditText) view
				.findViewById(R.id.act_isf_edt_Insulin_Dose);
		mTvScore = (TextView) view.findViewById(R.id.act_isf_tv_score);

		mTvResult = (TextView) view.findViewById(R.id.act_isf_tv_ScoreResult);

		// The switch must be bound before refrashLabel(AppContants.SI_UNIT), because that call recalculates and may
		// read the switch units.
		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);

		refrashLabel(AppContants.SI_UNIT);

		registerEvent();
		// Runs again after registerEvent has applied the default unit, so the shown result matches
		// the final switch position.
		calculationPoints();
		// it for favorites
		SharedPreferences sp = this.getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view
				.findViewById(R.id.starHem);
		// The star is on only when the stored string equals this screen's class and display name
		// pair. rememberID then records whether the next tap removes (1) or adds (2).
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

				// Each tap changes the stored entry, the icon and rememberID together, so the
				// three stay in step. commit writes synchronously before
				// Utils.notifyFavoriteModified is called.
				if (rememberID == 2) {

					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();

					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {

					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();

					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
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
	 * Divides 1800 by the dose in SI mode and 1500 otherwise, then formats with pattern "##",
	 * which rounds to a whole number. A dose of 40 in SI mode gives 45 and shows "45mg/dL"; a dose
	 * of 7 gives 257.14 and shows "257mg/dL". An empty field shows "0" with no unit. Text that is
	 * not a number, such as a lone ".", makes parseDouble throw, and the catch leaves the previous
	 * result on screen.
	 */
	private void calculationPoints() {
		try {
			if (!TextUtils.isEmpty(mEdtInsulinDose.getText().toString())) {

				double res;

				if (mUnitSwitch.getUnits() == AppContants.SI_UNIT) {
					res = 1800 / Double.parseDouble(mEdtInsulinDose.getText()
							.toString());

				} else {
					res = 1500 / Double.parseDouble(mEdtInsulinDose.getText()
							.toString());
				}
				mTvResult.setText(new StringBuilder(String.valueOf(new DecimalFormat(
						"##").format(res))).append("mg/dL").toString());
			} else {
				mTvResult.setText(String.valueOf(0));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerEvent() {
		try {
			mEdtInsulinDose.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					try {
						// Fires on every keystroke, so the result follows the field as the user
						// types.
						calculationPoints();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			mUnitSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							try {
								// The label is chosen from the switch's getUnits rather than
								// isChecked. refrashLabel then recalculates, so the numerator
								// changes along with the label.
								if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
									refrashLabel(AppContants.US_UNIT);
								} else {
									refrashLabel(AppContants.SI_UNIT);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

			// The default unit is applied only after the listener is attached, and onCreateView
			// recalculates afterwards in any case.
			int defaultUnit = Utils.getDefaultUnit(mCtx);
			if (defaultUnit == AppContants.SI_UNIT) {
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			} else {
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refrashLabel(int unit) {
		try {
			// Only SI_UNIT maps to the rapid-acting label; any other value gets the regular label.
			if (unit == AppContants.SI_UNIT) {
				mTvScore.setText("Rapid-Acting Insulin");
			} else {
				mTvScore.setText("Regular Insulin");
			}
			calculationPoints();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void getDataFromBundle() {
		// Get favorites detail from Bundle.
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

			// Both names must be non-empty; if only one is present, mValueInPref is left unset by
			// this call.
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = new StringBuilder(mClassName).append(",")
						.append(mDisplayName).toString();
			}
		}
	}
	
}
