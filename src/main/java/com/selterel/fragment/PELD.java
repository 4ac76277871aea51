/*
 * Computes a pediatric liver score from age, bilirubin, albumin, INR and a growth-failure
 * checkbox, and shows it with up to two decimals. calculatePELDScore is the only place the result
 * is produced. It runs on every text change in the four fields, on each checkbox click, and
 * through refreshViews, which the unit switch listener calls after updating mUnitInUse. mUnitInUse
 * is the shared state that picks both the label units and the SI or conventional formula. A star
 * image toggles a bookmark in the "bookmarks" preferences, keyed by the favorite_key argument.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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

/**
 * PELD score calculator. Takes bilirubin and albumin in either SI or conventional units, plus INR
 * and a growth-failure flag, and recomputes when an input, the units or the checkbox change.
 */
public class PELD extends Fragment {
	public static final String TAG = PELD.class.getSimpleName();
	private Context mCtx;

	private EditText mAgeEdt, mAlbuminEdt, mBilrubinEdt, mInr;
	private TextView mAlbuminLbl, mBilrubinLbl, mPeldScore;
	private Switch mUnitSwitch;
	private com.selterel.fragment.PELD.CheckBoxClickListener mCheckBoxClickListener;
	private CheckBox mGrowthFailureChk;
	private EditTextWatcher mWatcher;
	/**
	 * 1 while this calculator is bookmarked and 2 while it is not; set from preferences in
	 * initComponents and flipped by the star's click handler.
	 */
	private int rememberID;

	private String mKey;
	private ImageView mStarImage;
	
	private String mClassName;
	private String mDisplayName;
	private String mValueInPref;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.medi_frag_peld, container, false);
		mCtx = getActivity();
		// Must run before initComponents, whose bookmark check reads mKey and mValueInPref.
		getDataFromBundle();
		
		initComponents(view);
		
		return view;
	}

	private void initComponents(View view) {
		Log.d(TAG, "initComponents");
		mAlbuminLbl = (TextView) view.findViewById(R.id.peld_albumin_label);
		mBilrubinLbl = (TextView) view.findViewById(R.id.peld_bilrubin_label);
		mPeldScore = (TextView) view.findViewById(R.id.peld_result_score);
		
		mAgeEdt = (EditText) view.findViewById(R.id.peld_age_edt);
		mAlbuminEdt = (EditText) view.findViewById(R.id.peld_albumin_edt);
		mBilrubinEdt = (EditText) view.findViewById(R.id.peld_bilrubin_edt);
		mInr = (EditText) view.findViewById(R.id.peld_inr_edt);
		// A single watcher is shared by all four fields, so any keystroke in any of them
		// recomputes the whole score.
		mWatcher = new EditTextWatcher();
		mAgeEdt.addTextChangedListener(mWatcher);
		mAlbuminEdt.addTextChangedListener(mWatcher);
		mBilrubinEdt.addTextChangedListener(mWatcher);
		mInr.addTextChangedListener(mWatcher);
		
		mCheckBoxClickListener = new CheckBoxClickListener();
		mGrowthFailureChk = (CheckBox) view.findViewById(R.id.peld_growth_failure_history_chk);
		mGrowthFailureChk.setOnClickListener(mCheckBoxClickListener);
		mUnitSwitch = (Switch)view.findViewById(R.id.peld_unit_spinner);
		// Runs before the switch listener is attached, so this first pass labels and computes with
		// mUnitInUse's initial SI value.
		refreshViews();
		mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				try{
					// Any switch state other than the US setting is treated as SI.
					if(mUnitSwitch.getUnits() == AppContants.US_UNIT){
						mUnitInUse = AppContants.US_UNIT;
						}
					else{
						mUnitInUse = AppContants.SI_UNIT;
					}
					refreshViews();
					calculatePELDScore();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		
		// Moves the switch to the app-wide default unit; any default other than SI selects the US
		// setting.
		int defaultUnit = Utils.getDefaultUnit(mCtx);
		if(defaultUnit == AppContants.SI_UNIT){
			mUnitSwitch.setUnits(AppContants.SI_UNIT);
		}else{
			mUnitSwitch.setUnits(AppContants.US_UNIT);
		}
		
		mStarImage = (ImageView)view.findViewById(R.id.starBmi);
        SharedPreferences sp = mCtx.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
        String star = sp.getString(mKey, "");
        // Lit only when the stored string equals this fragment's "class,display" value; a missing
        // entry or a null mValueInPref leaves the star off.
        if (star.equals(mValueInPref)) {
        	mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
            this.rememberID = 1;
        } else {
        	mStarImage.setImageResource(R.drawable.btn_star_big_off);
            this.rememberID = 2;
        }

        mStarImage.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                // Not bookmarked: save the value under mKey, light the star, flip the state and
                // send the favourites-changed notification; the other branch removes the key and
                // reverses each step.
                if (rememberID == 2) {

                                SharedPreferences sp = mCtx.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString(mKey, mValueInPref);
                                editor.commit();

                                mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
                                Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
                                rememberID = 1;
                                Utils.notifyFavoriteModified(mCtx);
                } else if (rememberID == 1) {
                	SharedPreferences sp = mCtx.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
                	SharedPreferences.Editor editor = sp.edit();
                	editor.remove(mKey);
                	// removes this calculator's bookmark entry
                	editor.commit();
                	mStarImage.setImageResource(R.drawable.btn_star_big_off);
                	Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
                	rememberID = 2;
                	Utils.notifyFavoriteModified(mCtx);
                } else {
                	Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
                }
            }
        });
	}

	/**
	 * Stops at the first missing piece. An empty age resets the display to the zero string. An age
	 * of 12 or more shows a warning and keeps the previous score. An empty bilirubin, albumin or
	 * INR field leaves the score unchanged. Age must parse as a whole number and the others as
	 * decimals; otherwise the NumberFormatException shows a short toast instead.
	 */
	private void calculatePELDScore() {
		String ageTxt = mAgeEdt.getText().toString();
		if(!TextUtils.isEmpty(ageTxt)) {
			try {
				int age = Integer.parseInt(ageTxt);
				if(age >= 12) {
					Toast.makeText(mCtx, getString(R.string.peld_invalid_age), Toast.LENGTH_LONG).show();
				} else {
					String bilrubinTxt = mBilrubinEdt.getText().toString();
					String albuminTxt = mAlbuminEdt.getText().toString();
					String inrTxt = mInr.getText().toString();
					if(!TextUtils.isEmpty(bilrubinTxt) && !TextUtils.isEmpty(albuminTxt) && !TextUtils.isEmpty(inrTxt)) {
						double peldScore = 0;
						double bilrubin = Double.parseDouble(bilrubinTxt);
						double albumin = Double.parseDouble(albuminTxt);
						double inr = Double.parseDouble(inrTxt);
						double growthFailure = 0;
						// Inside the bracket, an age below 1 adds 0.436 and a checked
						// growth-failure box adds 0.667, worth 4.36 and 6.67 points after the x10.
						double ageUnderOne = (age < 1) ? 0.436 : 0;
						if(mGrowthFailureChk.isChecked()) {
							growthFailure = 0.667;
						}
						// SI units: bilirubin umol/L and albumin g/L are converted to mg/dL and g/dL
						if(mUnitInUse == AppContants.SI_UNIT)
						{
							peldScore = 10.0 * ((0.48 * Math.log(0.0585 * bilrubin)) + (1.857 * Math.log(inr)) - (0.687 * Math.log(0.1 * albumin)) + growthFailure + ageUnderOne);
						}
						else
						{
							// Example: bilirubin 1, INR 1 and albumin 1 make every log zero, so
							// age 0 with growth failure scores 10 x (0.667 + 0.436) = 11.03. A
							// zero or negative input makes Math.log return -Infinity or NaN, which
							// is formatted without an exception.
							peldScore = 10.0 * ((0.48 * Math.log(bilrubin)) + (1.857 * Math.log(inr)) - (0.687 * Math.log(albumin)) + growthFailure + ageUnderOne);
						}
						// Gives at most two fraction digits with trailing zeros dropped and no cap
						// on integer digits; for example, 11.034 shows as "11.03" and 7.5 as
						// "7.5". Rounding uses DecimalFormat's default half-even mode.
						DecimalFormat decimalFormat = new DecimalFormat("##.##");
					    String roundPeldScore = decimalFormat.format(peldScore);
					    mPeldScore.setText(roundPeldScore);
					}
				}
			} catch(NumberFormatException e) {
				Toast.makeText(mCtx, "Please enter a valid number", Toast.LENGTH_SHORT).show();
			}
		} else {
			mPeldScore.setText(getString(R.string.zero));
		}
	}

	/**
	 * As a field initializer this holds SI before onCreateView runs; only the switch listener
	 * changes it afterwards.
	 */
	private int mUnitInUse = AppContants.SI_UNIT;
	/**
	 * Fills the albumin and bilirubin label format strings with the unit string resources for
	 * mUnitInUse, then recomputes so the shown score uses the same units as the labels.
	 */
	private void refreshViews() {
		Log.d(TAG, "refreshViews");
		if(mUnitInUse == AppContants.SI_UNIT) {
			mAlbuminLbl.setText(String.format(getString(R.string.albumin), getString(R.string.g_per_l)));
			mBilrubinLbl.setText(String.format(getString(R.string.bilrubin), getString(R.string.umol_per_l)));
		} else {
			mAlbuminLbl.setText(String.format(getString(R.string.albumin), getString(R.string.g_per_dl)));
			mBilrubinLbl.setText(String.format(getString(R.string.bilrubin), getString(R.string.mg_dl)));
		}
		calculatePELDScore();
	}

	/**
	 * calculatePELDScore reads isChecked itself, so this click handler only needs to trigger a
	 * recompute.
	 */
	class CheckBoxClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Log.d(TAG, "checkbox onCLick");
			calculatePELDScore();
		}
	}
	
	/**
	 * Only onTextChanged recomputes; the before and after callbacks just log. The watcher does not
	 * know which field changed, so it recomputes from all of them.
	 */
	class EditTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			Log.d(TAG, "afterTextChanged");
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			Log.d(TAG, "beforeTextChanged");
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			Log.d(TAG, "onTextChanged");
			calculatePELDScore();
		}

	}
	
	/**
	 * Absent keys leave their fields null, and mValueInPref becomes "class,display" only when both
	 * names are non-empty, as the bookmark check and save expect.
	 */
	private void getDataFromBundle() {
		Log.d(TAG, "getDataFromBundle");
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
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}
}
