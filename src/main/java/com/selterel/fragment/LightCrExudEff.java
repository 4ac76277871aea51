/*
 * Evaluates three pleural-fluid criteria from five numeric inputs, shows a one-sentence verdict,
 * and lets the user toggle this screen as a favourite. onCreateView binds the views, labels them
 * in SI units, then registerEvent attaches a text watcher to each input and a listener to the unit
 * switch. Every edit or unit change ends in calculatePoints, which converts each entered value
 * through Converter.convertUS with the switch's current units before comparing. The star icon
 * reads and writes the "bookmarks" preferences with mKey and mValueInPref, so getDataFromBundle
 * must fill them before the star state is checked.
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
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import org.jraf.android.backport.switchwidget.Switch;

/**
 * Fragment class for the Light's Criteria for exudative effusion calculation.
 */
public class LightCrExudEff extends Fragment {
	/** TAG for class name */
	@SuppressWarnings("unused")
	private static final String TAG = LightCrExudEff.class.getSimpleName();
	/** String variable For Get Key */
	private String mKey;
	/** String variable For Get Class Name */
	private String mClassName;
	/** String variable for Name of class */
	private String mDisplayName;
	/** String variable for saved values in preferences */
	private String mValueInPref;
	/** Context */
	private Context mCtx;
	/** EditText View of Albumin */
	private EditText mEdtAlbumin;
	/** EditText View of PleurFluidProt */
	private EditText mEdtPleurFluidProt;
	/** EditText View of SerumLDH */
	private EditText mEdtSerumLDH;
	/** EditText View of UppSerumLDH */
	private EditText mEdtUppSerumLDH;
	/** EditText View of PleuFluLDH */
	private EditText mEdtPleuFluLDH;
	/** TextView for Albumin */
	private TextView mTvAlbumin;
	/** TextView for mTvPleurFluidProt */
	private TextView mTvPleurFluidProt;
	/** TextView for mTvSerumLDH */
	private TextView mTvSerumLDH;
	/** TextView for mTvUppSerumLDH */
	private TextView mTvUppSerumLDH;
	/** TextView for mTvPleuFluLDH */
	private TextView mTvPleuFluLDH;
	/** TextView for mTvResult */
	private TextView mTvResult;
	/** rememberID for prefrences */
	private int rememberID;

	/** Switch for Units */
	private Switch mUnitSwitch;

	/**
	 * Order matters here: getDataFromBundle runs before the bookmark lookup so mKey and
	 * mValueInPref are set, and every view is bound before refrashLabel and registerEvent, because
	 * both read those fields.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.medi_frag_light_cr_exud_eff,
				container, false);
		mCtx = getActivity();

		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any open soft keyboard, using the activity's decor view window token.
		im.hideSoftInputFromWindow(
				((Activity) mCtx).getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mTvAlbumin = (TextView) layout
				.findViewById(R.id.act_lcee_tv_Albumin);
		mTvPleurFluidProt = (TextView) layout
				.findViewById(R.id.act_lcee_tv_PleurFluidProt);
		mTvSerumLDH = (TextView) layout
				.findViewById(R.id.act_lcee_tv_SerumLDH);
		mTvUppSerumLDH = (TextView) layout
				.findViewById(R.id.act_lcee_tv_uppSerumLDH);
		mTvPleuFluLDH = (TextView) layout
				.findViewById(R.id.act_lcee_tv_pleuFluLDH);
		mEdtAlbumin = (EditText) layout
				.findViewById(R.id.act_lcee_edt_Albumin);
		mEdtPleurFluidProt = (EditText) layout
				.findViewById(R.id.act_lcee_edt_PleurFluidProt);
		mEdtSerumLDH = (EditText) layout
				.findViewById(R.id.act_lcee_edt_SerumLDH);
		mEdtUppSerumLDH = (EditText) layout
				.findViewById(R.id.act_lcee_edt_uppSerumLDH);
		mEdtPleuFluLDH = (EditText) layout
				.findViewById(R.id.act_lcee_edt_pleuFluLDH);
		mTvResult = (TextView) layout
				.findViewById(R.id.act_lcee_tv_result);
		mUnitSwitch = (Switch) layout.findViewById(R.id.act_spn_units);
		// Labels start in SI before registerEvent sets the switch to the user's default unit. This
		// first calculatePoints call finds all fields empty and leaves the result text as
		// inflated.
		refrashLabel(AppContants.SI_UNIT);
		registerEvent();

		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);

		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) layout
				.findViewById(R.id.starHem);
		// rememberID holds the star state: 1 means the stored value matches this screen and the
		// star is on, 2 means it is off; the click handler flips between the two.
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}

		starimage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Not yet a favourite: stores mValueInPref under mKey with a synchronous commit,
				// lights the star, then calls Utils.notifyFavoriteModified.
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG)
							.show();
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
					Toast.makeText(mCtx, "Removed from Favourites",
							Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			}
		});

		return layout;
	}

	/**
	 * All five inputs get the same watcher type, so editing any field recomputes every criterion.
	 * The default unit comes from Utils.getDefaultUnit. If any step throws, the stack trace is
	 * printed and the remaining registrations are skipped.
	 */
	private void registerEvent() {
		try {
			mEdtAlbumin.addTextChangedListener(new LightCrExudEffTextWatcher());
			mEdtPleuFluLDH.addTextChangedListener(new LightCrExudEffTextWatcher());
			mEdtPleurFluidProt.addTextChangedListener(new LightCrExudEffTextWatcher());
			mEdtSerumLDH.addTextChangedListener(new LightCrExudEffTextWatcher());
			mEdtUppSerumLDH.addTextChangedListener(new LightCrExudEffTextWatcher());
			mUnitSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							try {
								// The labels follow mUnitSwitch.getUnits() rather than the
								// isChecked argument.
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
	 * Only the two protein labels change between units (g/L for SI, g/dL otherwise); the three LDH
	 * labels read U/L in both. The method ends by recalculating so the verdict uses the newly
	 * selected unit.
	 */
	protected void refrashLabel(int unit) {
		try {
			if (unit == AppContants.SI_UNIT) {
				mTvAlbumin.setText("Serum Protein (g/L)");
				mTvPleurFluidProt.setText("Pleural Fluid Protein (g/L)");
				mTvPleuFluLDH.setText("Pleural Fluid LDH (U/L)");
				mTvSerumLDH.setText("Serum LDH (U/L)");
				mTvUppSerumLDH.setText("Upper Limit of Normal Serum LDH (U/L)");
			} else {
				mTvAlbumin.setText("Serum Protein (g/dL)");
				mTvPleurFluidProt.setText("Pleural Fluid Protein (g/dL)");
				mTvPleuFluLDH.setText("Pleural Fluid LDH (U/L)");
				mTvSerumLDH.setText("Serum LDH (U/L)");
				mTvUppSerumLDH.setText("Upper Limit of Normal Serum LDH (U/L)");
			}
			calculatePoints();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the favourite key, class name and display name from the
	 * fragment arguments.
	 */
	private void getDataFromBundle() {
		final Bundle bundle = getArguments();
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
			// mValueInPref is built as "className,displayName" only when both names are non-empty;
			// otherwise it keeps its earlier value, which is null on first creation.
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

	

	/**
	 * Each criterion scores 1 or 0 and is evaluated only when both of its inputs are non-empty.
	 * hasInput records whether any criterion was evaluated; if none was, the result text stays as
	 * it was. A non-numeric entry makes parseDouble throw, which is printed and aborts the whole
	 * calculation, again leaving the previous result shown.
	 */
	private void calculatePoints() {
		int point1 = 0;
		int point2 = 0;
		int point3 = 0;
			
		// set once any of the three criteria could be evaluated
		boolean hasInput = false;
		try {
			int status = mUnitSwitch.getUnits();

			if (TextUtils.isEmpty(mEdtAlbumin.getText().toString())
					|| TextUtils.isEmpty(mEdtPleurFluidProt.getText().toString())) {
				point1 = 0;
				
			} else {
				double pleural_protein = Converter.convertUS("protein_pleura", Double.parseDouble(mEdtPleurFluidProt.getText().toString()), status);
				double serum_protein = Converter.convertUS("alb", Double.parseDouble(mEdtAlbumin.getText().toString()), status);
				hasInput = true;
				// Example: pleural protein 30 and serum protein 50 give 0.60, which meets the criterion.
				// A zero divisor does not throw: x/0 gives Infinity, which is met, and 0/0 gives
				// NaN, which is not.
				if ((pleural_protein/serum_protein) > 0.50) {
					point1 = 1;
				} 
				else
				{
					point1 = 0;
				}
			}
			if (TextUtils.isEmpty(mEdtPleuFluLDH.getText().toString())
					|| TextUtils.isEmpty(mEdtSerumLDH.getText().toString())) {
					point2 = 0;
				
			} else {
				// Example: pleural LDH 200 and serum LDH 300 give a ratio of about 0.667, above
				// 0.6, so point2 becomes 1.
				double pleural_ldh = Converter.convertUS("ldh_pleura", Double.parseDouble(mEdtPleuFluLDH.getText().toString()), status);
				double serum_ldh = Converter.convertUS("ldh", Double.parseDouble(mEdtSerumLDH.getText().toString()), status);
				hasInput = true;
				if ((pleural_ldh/serum_ldh) > 0.6) {
					point2 = 1;
				} 
				else
				{
					point2 = 0;
				}
			}
			// The third criterion reuses pleural LDH, so clearing that one field disables both LDH
			// criteria.
			if (TextUtils.isEmpty(mEdtPleuFluLDH.getText().toString())
					|| TextUtils.isEmpty(mEdtUppSerumLDH.getText().toString())) {
					point3 = 0;
				
			} else {
				double pleural_ldh = Converter.convertUS("ldh_pleura", Double.parseDouble(mEdtPleuFluLDH.getText().toString()), status);
				double serum_ldh_nl = Converter.convertUS("ldh_labmax", Double.parseDouble(mEdtUppSerumLDH.getText().toString()), status);
				hasInput = true;
				// Example: an upper limit of 250 gives a threshold of 0.67 × 250 = 167.5, so a
				// pleural LDH of 170 meets the criterion and 160 does not.
				if (pleural_ldh > (0.67*serum_ldh_nl)) {
					point3 = 1;
				} 
				else
				{
					point3 = 0;
				}
			}
			
			if (hasInput==true)
			{	
				// One met criterion is enough for the positive message; how many were met is not
				// shown.
				if(point1 == 1 || point2 == 1 || point3 == 1) {
					String sntnc = "One of Light's Criteria has been met; according to one study, this was 98% sensitive for exudative effusion.";
					mTvResult.setText(sntnc);
				}
				else {
					String sntnc = "None of Light's Criteria were met; according to one study, Light's Criteria combined were 98% sensitive for exudative effusion.";
					mTvResult.setText(sntnc);
				}
				
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * TextWatcher for Light's Criteria Calculation
	 */
	public class LightCrExudEffTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
