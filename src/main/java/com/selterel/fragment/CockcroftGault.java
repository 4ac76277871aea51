/*
 * Estimates creatinine clearance with the Cockcroft-Gault formula from weight, age, serum
 * creatinine and a female flag. It recalculates on every keystroke, every unit switch change and
 * every checkbox click. The field mUnitInUse picks both the input labels shown by refreshViews and
 * the formula branch in calculateCockcroftScore, so both rerun when it changes. The fragment
 * arguments supply a preference key and a class/display name pair, and the star icon adds or
 * removes that pair in the "bookmarks" preferences, with rememberID mirroring whether it is
 * currently saved.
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
import android.widget.CheckBox;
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

public class CockcroftGault extends Fragment {

	private Context mContext;
	private EditText mWeightEdt, mAgeEdt, mCreatinineEdt;
	private CheckBox mFemaleChk;
	private TextView mWeightLbl, mCreatinineLbl, mResultScoreLbl, mResultInterpretationLbl;
	private int mUnitInUse;
	private Switch mUnitSwitch;
	private EditTextWatcher mWatcher;
	private static final String TAG = CockcroftGault.class.getSimpleName();
	private ImageView mStarImage;
/**
 * mValueInPref is "className,displayName", built only when both arguments are non-empty; it is the
 * value the bookmark entry holds under mKey.
 */
private String mKey, mClassName, mDisplayName, mValueInPref;
/**
 * Holds 1 while this screen is bookmarked and 2 while it is not; the star click handler flips it
 * after each preference write.
 */
private int rememberID;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_cockcroft_gault,
				container, false);

		mContext = getActivity();
		// Arguments must be read before initComponents, which uses mKey and mValueInPref to set
		// the initial star state.
		getDataFromBundle();
		initComponents(view);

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
				mDisplayName = bundle
						.getString("display_name");
			}
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + ","
						+ mDisplayName;
			}
		}
	}
	private void initComponents(View view) {
		mWeightEdt = (EditText) view.findViewById(R.id.cockcroft_weight_edt);
		mAgeEdt = (EditText) view.findViewById(R.id.cockcroft_age_edt);
		mCreatinineEdt = (EditText) view
				.findViewById(R.id.cockcroft_creatinine_edt);

		mFemaleChk = (CheckBox) view.findViewById(R.id.cockcroft_female_chck);

		mWeightLbl = (TextView) view.findViewById(R.id.cockcroft_weight_label);
		mCreatinineLbl = (TextView) view
				.findViewById(R.id.cockcroft_creatinine_label);
		mResultScoreLbl = (TextView) view
				.findViewById(R.id.cockroft_result_score);
		mResultInterpretationLbl = (TextView) view
				.findViewById(R.id.cockcroft_result);

		mUnitSwitch = (Switch) view.findViewById(R.id.cockcroft_unit_spinner);

		// One watcher serves all three fields, so editing any of them recomputes the whole score.
		mWatcher = new EditTextWatcher();
		mWeightEdt.addTextChangedListener(mWatcher);
		mAgeEdt.addTextChangedListener(mWatcher);
		mCreatinineEdt.addTextChangedListener(mWatcher);

		// Runs with mUnitInUse still at its int default of zero, before the saved default unit is
		// applied below.
		refreshViews();
		mUnitSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						try {
							// Any unit other than US_UNIT falls back to SI, so mUnitInUse only
							// ever holds one of the two constants.
							int position = mUnitSwitch.getUnits();
							switch (position) {
							case AppContants.US_UNIT:
								mUnitInUse = AppContants.US_UNIT;
								break;

							default:
								mUnitInUse = AppContants.SI_UNIT;
								break;
							}
							// Labels are refreshed before recalculating so the units shown match
							// the formula branch taken.
							refreshViews();
							calculateCockcroftScore();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					
				});

		// The stored default unit is pushed into the switch; mUnitInUse itself is updated only by
		// the listener above.
		int defaultUnit = Utils.getDefaultUnit(mContext);
		if (defaultUnit == AppContants.SI_UNIT) {
			mUnitSwitch.setUnits(AppContants.SI_UNIT);
		} else {
			mUnitSwitch.setUnits(AppContants.US_UNIT);
		}

		// The checkbox holds no text, so a click listener rather than the watcher triggers the
		// recompute.
		mFemaleChk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				calculateCockcroftScore();
			}
		});
		SharedPreferences sp = mContext.getSharedPreferences(
			"bookmarks", Context.MODE_PRIVATE);
	String star=sp.getString(mKey, "");	
	mStarImage = (ImageView)view.findViewById(R.id.starBmi);
	// The star shows on only when the stored string exactly equals className,displayName; an
	// absent entry reads as the empty default and shows off.
	if(star.equals(mValueInPref)){  
		mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
		rememberID=1;
	}
	else{
		mStarImage.setImageResource(R.drawable.btn_star_big_off);
		rememberID=2;
	}
         mStarImage.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(rememberID==2)
                    
			{                        
				SharedPreferences sp = mContext.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = sp.edit();

			    // Writes the same pair the initial check compares against; commit writes
			    // synchronously before other screens are notified.
			    editor.putString(mKey, mValueInPref);
				
			editor.commit();
				mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
				Toast.makeText(mContext, "Saved as Favourite", Toast.LENGTH_LONG).show();
				rememberID=1;
                                Utils.notifyFavoriteModified(mContext);
			}
			else if(rememberID==1) {
                               

				SharedPreferences sp = mContext.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = sp.edit();

			
				
			    // Deleting the key means a later load reads the empty default and shows the star
			    // off.
			    editor.remove(mKey);
			editor.commit();
				 mStarImage.setImageResource(R.drawable.btn_star_big_off);
				 Toast.makeText(mContext, "Removed from Favourites", Toast.LENGTH_LONG).show();
				rememberID=2;
                                Utils.notifyFavoriteModified(mContext);
			}
			 else {
             Toast.makeText(mContext, rememberID, Toast.LENGTH_LONG).show();
			 }
		}
	});
		
			
		
	}

	/**
	 * Only the labels change; values already typed are not converted between units.
	 */
	private void refreshViews() {
		if (mUnitInUse == AppContants.SI_UNIT) {
			mWeightLbl.setText("Weight (Kgs)");
			mCreatinineLbl.setText("Serum Creatinine (\u00b5mol/L)");
		} else {
			mWeightLbl.setText("Weight (lbs)");
			mCreatinineLbl.setText("Serum Creatinine (mg/dL)");
		}

	}

	private void calculateCockcroftScore() {
		String weightTxt = mWeightEdt.getText().toString();
		String ageTxt = mAgeEdt.getText().toString();
		String creatinineTxt = mCreatinineEdt.getText().toString();

		// If any field is empty, the result resets to the zero string and the normal text instead
		// of computing.
		if (TextUtils.isEmpty(weightTxt) || TextUtils.isEmpty(ageTxt)
				|| TextUtils.isEmpty(creatinineTxt)) {
			mResultScoreLbl.setText(getString(R.string.zero));
			mResultInterpretationLbl.setText("Likely normal CrCl");
		} else {
			try {
				double weight = Double.parseDouble(weightTxt);
				double age = Double.parseDouble(ageTxt);
				double creatinine = Double.parseDouble(creatinineTxt);

				boolean female = mFemaleChk.isChecked();

				double score;
				// The SI branch divides creatinine by 88.4 to turn µmol/L into mg/dL. For example,
				// age 40, weight 70 and creatinine 88.4 for a male give 100*70/72 = 97.22, and a
				// female multiplies that by 0.85 to 82.64.
				if (mUnitInUse == AppContants.SI_UNIT) { // Kgs
					if (female) {
						score = ((140 - age) * weight * 0.85)
								/ (72 * (creatinine / 88.4));
					} else {
						score = ((140 - age) * weight)
								/ (72 * (creatinine / 88.4));
					}
				} else { // lbs
					// The US branch converts pounds to kilograms with 0.453592 and uses creatinine
					// in mg/dL directly. For example, 154 lbs, age 40 and creatinine 1.0 give
					// about 97.02.
					if (female) {
						score = (((140 - age) * (weight * 0.453592)) / (72 * creatinine)) * 0.85;
					} else {
						score = ((140 - age) * (weight * 0.453592))
								/ (72 * creatinine);
					}
				}
				// The pattern keeps at most two decimals and drops trailing zeros, so 97.2222
				// shows as 97.22 and 80.0 as 80.
				DecimalFormat decimalFormat = new DecimalFormat("##.##");
				mResultScoreLbl.setText(decimalFormat.format(score));

				// Cut-offs differ by sex: the 97.22 male example is above 97 and reads normal,
				// while the 82.64 female example is not above 88 and reads abnormal.
				if (female) {
					if (score > 88) {
						mResultInterpretationLbl.setText("Likely normal CrCl");
					} else {
						mResultInterpretationLbl
								.setText("Likely abnormal CrCl");
					}
				} else {
					if (score > 97) {
						mResultInterpretationLbl.setText("Likely normal CrCl");
					} else {
						mResultInterpretationLbl
								.setText("Likely abnormal CrCl");
					}
				}

			} catch (NumberFormatException e) {
				// Text such as "." or "-" passes the empty check but fails parsing; the toast
				// appears and the previous result stays on screen.
				Toast.makeText(mContext, "Please enter a valid number",
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	class EditTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			// Fires on every character change, so partly typed numbers produce interim scores.
			calculateCockcroftScore();
		}

	}
}
