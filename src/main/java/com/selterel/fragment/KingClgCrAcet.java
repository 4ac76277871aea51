/*
 * Scores a checklist of criteria checkboxes and shows a transplant recommendation, plus extra
 * notes, in a result view. Four of the checkboxes count toward the score, while the early lactate
 * and phosphorus boxes only append notes. A unit switch rewrites the checkbox labels between two
 * unit systems through refrashLabel, which then rescores. The checked states, and therefore the
 * score, do not depend on the unit. Every checkbox uses the same listener type, which only
 * rescores, and a star icon toggles a "bookmarks" preference entry the same way InsulinSensFactor
 * does.
 */
package com.selterel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Utils;

import org.jraf.android.backport.switchwidget.Switch;

public class KingClgCrAcet extends Fragment {

	private static final String TAG = KingClgCrAcet.class.getSimpleName();
	private Context mCtx;
	/**
	 * Only mChkPH730, mChkINR65, mChkCreatinine and mChkGrade34 count toward the score in
	 * calculationPoints; mChkLocate35 and mChkPhosp375 only add notes.
	 */
	private CheckBox mChkPH730, mChkINR65, mChkCreatinine, mChkGrade34,
			mChkLocate35, mChkPhosp375;
	private Switch mUnitSwitch;
	private TextView mTvResult;
	private String mKey, mClassName, mDisplayName, mValueInPref;
	// 1==remove,2==add
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_king_clg_cr_acet,
				container, false);
		mCtx = getActivity();
		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(
				((Activity) mCtx).getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);
		// The checkboxes must be bound before refrashLabel(AppContants.SI_UNIT), which sets their labels and then
		// scores them.
		mChkLocate35 = (CheckBox) view.findViewById(R.id.act_kcca_chk_Locate35);
		mChkPH730 = (CheckBox) view.findViewById(R.id.act_kcca_chk_PH730);
		mChkINR65 = (CheckBox) view.findViewById(R.id.act_kcca_chk_INR65);
		mChkCreatinine = (CheckBox) view
				.findViewById(R.id.act_kcca_chk_Creatinine);
		mChkGrade34 = (CheckBox) view.findViewById(R.id.act_kcca_chk_Grade34);
		mChkPhosp375 = (CheckBox) view.findViewById(R.id.act_kcca_chk_Phosp375);

		mTvResult = (TextView) view.findViewById(R.id.act_kcca_tv_Result);

		refrashLabel(AppContants.SI_UNIT);

		// Listeners are attached before the default unit is applied, and calculationPoints then
		// runs again so the result matches the final checkbox and label state.
		registerEvent();
		calculationPoints();
		// it for favorites
		SharedPreferences sp = this.getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view
				.findViewById(R.id.starHem);
		// The star starts on only when the stored string equals this screen's class and display
		// name pair. rememberID 1 makes the next tap remove the entry, and 2 makes it add the
		// entry.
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

	private void registerEvent() {
		try {
			// Each checkbox gets its own instance of the inner listener; every instance just calls
			// calculationPoints.
			mChkCreatinine
					.setOnCheckedChangeListener(new KingClgCrAcetOnCheckedChange());
			mChkGrade34
					.setOnCheckedChangeListener(new KingClgCrAcetOnCheckedChange());
			mChkINR65
					.setOnCheckedChangeListener(new KingClgCrAcetOnCheckedChange());
			mChkLocate35
					.setOnCheckedChangeListener(new KingClgCrAcetOnCheckedChange());
			mChkPH730
					.setOnCheckedChangeListener(new KingClgCrAcetOnCheckedChange());
			mChkPhosp375
					.setOnCheckedChangeListener(new KingClgCrAcetOnCheckedChange());

			mUnitSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							try {

								// The labels follow the switch's getUnits; any value other than
								// US_UNIT gets the SI labels.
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

	/**
	 * A non-static inner class, so it can call the fragment's calculationPoints whenever a box is
	 * checked or unchecked.
	 */
	class KingClgCrAcetOnCheckedChange implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			try {
				calculationPoints();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Only label text changes here, and mChkGrade34 keeps the label set by its layout.
	 * calculationPoints sits outside the try, so rescoring still happens if setting a label
	 * throws.
	 */
	protected void refrashLabel(int unit) {
		try {
			if (unit == AppContants.SI_UNIT) {
				mChkCreatinine.setText("Creatinine > 300 µmol/L");
				mChkINR65.setText("PTT > 100 sec");
				mChkLocate35
						.setText("Lactate > 0.39 mmol/L 4 hrs after early fluid resuscitation");
				mChkPH730
						.setText("pH < 7.30 or lactate > 0.33 mmol/L after full fluid resuscitation at 12 hours");
				mChkPhosp375.setText("Phosphorus > 1.2 mmol/L at 48 hours");
			} else {

				mChkCreatinine.setText("Creatinine > 3.4 mg/dL");
				mChkINR65.setText("INR > 6.5");
				mChkLocate35
						.setText("Lactate > 3.5 mg/dL 4 hrs after early fluid resuscitation");
				mChkPH730
						.setText("pH < 7.30 or lactate > 3 mg/dL after full fluid resuscitation at 12 hours");
				mChkPhosp375.setText("Phosphorus > 3.75 mg/dL at 48 hours");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		calculationPoints();

	}

	/**
	 * Builds mValueInPref only when both names are non-empty. Otherwise it stays null, so the
	 * stored favorite never matches and the star starts off.
	 */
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

			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = new StringBuilder(mClassName).append(",")
						.append(mDisplayName).toString();
			}
		}
	}

	/**
	 * Example of the count: pH and INR checked gives u = 2 and "Does not meet transplant
	 * criteria."; adding creatinine gives u = 3 and the stronger transfer suggestion; all four
	 * checked give u = 4 and "Transfer to transplant center".
	 */
	public void calculationPoints() {
		try {
			int u = 0;
			String msg = "";
			if (mChkPH730.isChecked())
				u++;
			if (mChkINR65.isChecked())
				u++;
			if (mChkCreatinine.isChecked())
				u++;
			if (mChkGrade34.isChecked())
				u++;

			if (u < 3)
				msg = "Does not meet transplant criteria.";

			if (u == 3)
				msg = "Does not meet transplant criteria. But, strongly consider transferring to transplant center based on high early lactate.";
			if (u > 3)
				msg = "Transfer to transplant center";

			// The two inner tests split at the same boundary, so exactly one lactate note is
			// added. With u = 3 the "Note" text follows the u == 3 message; with u = 1 the "But,
			// strongly consider" text follows the message that the criteria are not met.
			if (mChkLocate35.isChecked()) {
				if (u > 2) {
					msg = msg
							+ "\n\nNote: High early lactate concerning for need for transplant as well.";
				}
				if (u < 3) {
					msg = msg
							+ "\n\nBut, strongly consider transferring to transplant center and listing for transplant based on high early lactate.";
				}

			}
			// The phosphorus note is added whatever the score, after any lactate note.
			if (mChkPhosp375.isChecked()) {
				msg = msg
						+ "\n\nWhile not part of the King's Criteria, according to Goldfrank's, serum phosphate is sensitive and specific for predicting receiving a transplant or dying of acetaminophen hepatotoxicity.";
			}
			// msg always holds a score message here, because the three tests on u cover every
			// value.
			mTvResult.setText(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
