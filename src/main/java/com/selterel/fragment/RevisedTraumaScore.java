/*
 * Computes a trauma score from three typed vitals (Glasgow score, systolic blood pressure and
 * respiratory rate) and shows it rounded, with a unit switch and a favourite star. onCreateView
 * binds the views, then registerEvent attaches a text watcher to each field and a listener to the
 * switch, and sets the switch to the default unit from Utils. Every edit or unit change calls
 * calculatePoints, which converts the three values through Converter.convertUS, codes each into a
 * band and sums them with weights. The star adds or removes an entry in the "bookmarks"
 * SharedPreferences and tracks its state in rememberID.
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
import android.util.Log;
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

public class RevisedTraumaScore extends Fragment {

	private EditText mEdtSBP, mEdtGlasgow, mEdtRespRate;
	private TextView mTvResult, mTvScrResult;
	private static final String TAG = RevisedTraumaScore.class.getSimpleName();
	private Context mCtx;
	private Switch mUnitSwitch;
	/**
	 * mValueInPref is the stored favourite value, "className,displayName", left null unless both
	 * names are non-empty.
	 */
	private String mKey,mClassName,mDisplayName,mValueInPref;
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_revised_trauma_score,
				container, false);
		mCtx = getActivity();
		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(
				((Activity) mCtx).getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);
		mEdtSBP = (EditText) view.findViewById(R.id.act_rts_edt_SBP);
		mEdtGlasgow = (EditText) view.findViewById(R.id.act_rts_edt_Glasgow);
		mEdtRespRate = (EditText) view.findViewById(R.id.act_rts_edt_RespRate);
		mTvResult = (TextView) view.findViewById(R.id.act_rts_tv_Result);
		mTvScrResult = (TextView) view.findViewById(R.id.act_rts_tv_Scr_Result);
		registerEvent();
		
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		
		// The star starts on only if the stored entry equals mValueInPref; an absent key yields ""
		// and a null value never matches, so the star starts off.
		if(star.equals(mValueInPref)){
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		}else{
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}
		starimage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// A rememberID of 2 means not saved, so the entry is written; 1 means saved, so it
				// is removed. Both branches commit synchronously, swap the icon, flip the state
				// and call Utils.notifyFavoriteModified.
				if(rememberID == 2){
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
					
				}else if(rememberID == 1){
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				}else{
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
				
			}
		});
		// Runs after registerEvent, so the switch already holds its default unit when the first
		// result is computed; with empty fields this shows the zero string.
		calculatePoints();
		return view;
	}

	private void registerEvent() {
		try {
			mEdtSBP.addTextChangedListener(new RevisedTraumaScoreTextWatcher());
			mEdtRespRate
					.addTextChangedListener(new RevisedTraumaScoreTextWatcher());
			mEdtGlasgow
					.addTextChangedListener(new RevisedTraumaScoreTextWatcher());
			mUnitSwitch
			.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					try {
						calculatePoints();
					}
					 catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	       // Starts the switch on the app's default unit: SI when Utils reports SI_UNIT, and US
	       // for any other value.
	       int defaultUnit=Utils.getDefaultUnit(mCtx);
            if(defaultUnit==AppContants.SI_UNIT){
            mUnitSwitch.setUnits(AppContants.SI_UNIT);
            }else{
            mUnitSwitch.setUnits(AppContants.US_UNIT);
            }
		} catch (Exception e) {
			Log.e(TAG, "Error In registrEvent()--" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Only onTextChanged acts. It recomputes on every keystroke in any of the three fields, and it
	 * logs and swallows errors so a partial entry does not crash the screen.
	 */
	public class RevisedTraumaScoreTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				calculatePoints();
			} catch (Exception e) {
				Log.e(TAG, "Error In onTextChanged()--" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	private void getDataFromBundle(){
		Bundle bundle = getArguments();
		if(bundle!=null){
			if(bundle.containsKey("favorite_key")){
				mKey = bundle.getString("favorite_key");
			}
			if(bundle.containsKey("class_name")){
				mClassName = bundle.getString("class_name");
			}
			if(bundle.containsKey("display_name")){
				mDisplayName = bundle.getString("display_name");
			}
			if(!TextUtils.isEmpty(mClassName)&&!TextUtils.isEmpty(mDisplayName)){
				mValueInPref = ""+mClassName+","+mDisplayName;
			}
		}
	}

	public void calculatePoints() {

		try {

			// All three fields must be non-empty, or else the score shows the zero string and the
			// label is cleared. A non-numeric entry such as "." makes Double.parseDouble throw;
			// the catch below handles it and leaves the previous text shown.
			if (!TextUtils.isEmpty(mEdtGlasgow.getText().toString())
					&& !TextUtils.isEmpty(mEdtRespRate.getText().toString())
					&& !TextUtils.isEmpty(mEdtSBP.getText().toString())) {
				// Each parsed value passes through Converter.convertUS with the switch's current
				// units before banding.
				int units=mUnitSwitch.getUnits();
				double gcsscore,sbpscore,rrscore;
				gcsscore=Converter.convertUS("gcs",Double.parseDouble(mEdtGlasgow.getText().toString()), units);
                sbpscore=Converter.convertUS("sbp",Double.parseDouble(mEdtSBP.getText().toString()), units);
                rrscore=Converter.convertUS("rr",Double.parseDouble(mEdtRespRate.getText().toString()), units);
				// Strict bounds let fractional input land in one band: 12.5 codes 4, 8.5 codes 3,
				// 5.5 codes 2, 3.5 codes 1, and 3 or less codes 0. A NaN matches no branch and is
				// zeroed below.
				if (gcsscore > 12.0) {
					gcsscore = 4.0;
				} else if (gcsscore >8.0 && gcsscore < 13.0) {
					gcsscore = 3.0;
				} else if (gcsscore >5.0 && gcsscore < 9.0) {
					gcsscore = 2.0;
				} else if (gcsscore > 3.0 && gcsscore < 6.0) {
					gcsscore = 1.0;
				} else if (gcsscore < 4.0) {
					gcsscore = 0.0;
				}
				// Blood pressure above 89 codes 4, above 75 and below 90 codes 3, above 49 and
				// below 76 codes 2, above 0 and below 50 codes 1, and 0 or less codes 0; for
				// example, 89.5 codes 4.
				if (sbpscore > 89.0) {
					sbpscore = 4.0;
				} else if (sbpscore > 75.0 && sbpscore < 90.0) {
					sbpscore = 3.0;
				} else if (sbpscore > 49.0 && sbpscore < 76.0) {
					sbpscore = 2.0;
				} else if (sbpscore > 0.0 && sbpscore < 50.0) {
					sbpscore = 1.0;
				} else if (sbpscore < 1.0) {
					sbpscore = 0.0;
				}
				// Here the top band does not get the highest code: 10 to 29 codes 4, 30 and above
				// codes 3, above 5 and below 10 codes 2, above 0 and below 6 codes 1, and exactly
				// 0 codes 0.
				if (rrscore > 29.0) {
					rrscore = 3.0;
				} else if (rrscore > 9.0 && rrscore < 30.0) {
					rrscore = 4.0;
				} else if (rrscore > 5.0 && rrscore < 10.0) {
					rrscore = 2.0;
				} else if (rrscore > 0.0 && rrscore < 6.0) {
					rrscore = 1.0;
				} else if (rrscore == 0.0) {
					rrscore = 0.0;
				}
				Log.d(TAG,"gcsscore=="+gcsscore);
				Log.d(TAG,"sbpscore=="+sbpscore);
				Log.d(TAG,"rrscore=="+rrscore);
				if(Double.isNaN(gcsscore)){
					gcsscore=0;
				}
				// Weighted sum of the coded GCS, SBP and respiratory rate values
				double score = 0.9368 * gcsscore
						+ 0.7326 * sbpscore
						+ 0.2908 * rrscore;
				Log.d(TAG,"v=="+score);
				// With codes 4, 4 and 4, the weighted sum is 3.7472 + 2.9304 + 1.1632 = 7.8408,
				// which is shown as 8; Math.round rounds halves up.
				mTvScrResult.setText(""+Math.round((score)));
				mTvResult.setText("Revised Trauma Score ");
			} else {
				mTvScrResult.setText(getString(R.string.zero));
				mTvResult.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
