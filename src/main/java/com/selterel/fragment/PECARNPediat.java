/*
 * Shows a stepwise head-injury decision aid for children: the user picks an age group, answers a
 * GCS, skull-fracture and mental-status question, then a loss-of-consciousness question, and a
 * fixed recommendation string is written to the result view. Click listeners on the radio buttons
 * drive everything by calling setGCS or setLOC. Those methods read the checked state of every
 * button on each call and keep no state of their own. The fragment also toggles a bookmark in the
 * "bookmarks" preferences, keyed by the favorite_key argument.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class PECARNPediat extends Fragment{
	
	private static final String TAG = EstimatExpectPeak.class.getSimpleName();

	private RadioGroup mRGrAge, mRGrGCS, mRGrLOC;
	private RadioButton mRBtnLess2, mRBtnGreater2, mRBtnGCSYes, mRBtnGCSN, mRBtnLOCYes, mRBtnLOCNo;
	private TextView mTvGCS, mTvLOC, mTvResult;
	/**
	 * Bookmark state of the star: 1 means this calculator is saved under mKey and 2 means it is
	 * not; the click handler branches on it and flips it after each write.
	 */
	private int rememberID;
	
	private Context mCtx;
	/**
	 * mValueInPref is the "className,displayName" string written as the bookmark value; it stays
	 * null when either argument is missing or empty.
	 */
	private String mKey, mValueInPref;
	private String mClassName;
	private String mDisplayName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_pecarn_pediat, container, false);
		mCtx = getActivity();
		// Arguments must be read before the bookmark lookup below, which uses mKey and
		// mValueInPref.
		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any soft keyboard still shown for the activity's window when this view is built.
		im.hideSoftInputFromWindow(((Activity)mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		mRGrAge = (RadioGroup) view.findViewById(R.id.act_percrnp_rgr_Age);
		mRGrGCS = (RadioGroup) view.findViewById(R.id.act_percrnp_rgr_GCS);
		mRGrLOC = (RadioGroup) view.findViewById(R.id.act_percrnp_rgr_LOC);
		mRBtnLess2 = (RadioButton) view.findViewById(R.id.act_percrnp_radio_Less2);
		mRBtnGreater2 = (RadioButton) view.findViewById(R.id.act_percrnp_radio_Greater2);
		mRBtnGCSYes = (RadioButton) view.findViewById(R.id.act_percrnp_radio_GCSYes);
		mRBtnGCSN = (RadioButton) view.findViewById(R.id.act_percrnp_radio_GCSNo);
		mRBtnLOCYes = (RadioButton) view.findViewById(R.id.act_percrnp_radio_LOCYes);
		mRBtnLOCNo = (RadioButton) view.findViewById(R.id.act_percrnp_radio_LOCNo);
		mTvGCS = (TextView) view.findViewById(R.id.act_percrnp_tv_GCS);
		mTvLOC = (TextView) view.findViewById(R.id.act_percrnp_tv_LOC);
		mTvResult = (TextView) view.findViewById(R.id.act_percrnp_tv_Result);
		// Listeners are attached only after every lookup, because each handler reads buttons from
		// all three groups.
		registrEvent();
		
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView)view.findViewById(R.id.starHem);
        // The star starts lit only when the stored value equals this fragment's exact
        // class-and-display-name string; a missing entry reads as "" and a null mValueInPref never
        // matches, so both cases show the off star.
        if (star.equals(mValueInPref)) {
        	starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
            this.rememberID = 1;
        }
        else {
        	starimage.setImageResource(R.drawable.btn_star_big_off);
            this.rememberID = 2;
        }
        starimage.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) { 
                // Not saved yet: store the value under mKey, light the star and send the
                // favourites-changed notification; the next branch reverses each step.
                if (rememberID == 2) {                
                SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE); 
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(mKey, mValueInPref);
                // commit() writes synchronously, so the entry is stored before the notification
                // below goes out.
                editor.commit();
                
                starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
                Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
                rememberID = 1;
                Utils.notifyFavoriteModified(mCtx);
            }
            else if (rememberID == 1)
            {
               SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
               SharedPreferences.Editor editor = sp.edit();
               editor.remove(mKey); // removes this calculator's bookmark entry
               editor.commit();
               starimage.setImageResource(R.drawable.btn_star_big_off);
               Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
               rememberID = 2;
               Utils.notifyFavoriteModified(mCtx);
            }
            else
            {
                Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
            }
            }
        });
		
	return view;
  }
	
	/**
	 * Age buttons, GCS-yes and LOC-yes call setGCS, while GCS-no and LOC-no call setLOC. Selecting
	 * LOC-yes therefore goes through setGCS, which hides the LOC question and shows it again
	 * through setLOC only when GCS-no is checked.
	 */
	private void registrEvent(){
		try{
			mRBtnLess2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Any exception while updating views is printed and does not propagate out of
					// the click callback.
					try{
						setGCS();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			
			mRBtnGreater2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try{
						setGCS();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			
			mRBtnGCSYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try{
						setGCS();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			mRBtnGCSN.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try{
						setLOC();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			mRBtnLOCYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try{
						setGCS();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			mRBtnLOCNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try{
						setLOC();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the LOC question and writes a result only when an age group, GCS-no and one LOC option
	 * are all checked; otherwise the result text is left as it was. Example: under-2, GCS-no,
	 * LOC-no gives the "<0.02%" message, the same answers for 2 and over give "<0.05%", and
	 * LOC-yes gives the 0.9% message for either age.
	 */
	protected void setLOC() {
		try{
			mTvLOC.setVisibility(View.VISIBLE);
			mRGrLOC.setVisibility(View.VISIBLE);
			if(mRBtnLess2.isChecked()){
				if(mRBtnGCSN.isChecked()){
					if(mRBtnLOCYes.isChecked()){
						mTvResult.setText("Observation vs CT Recommended; 0.9% risk of clinically important Traumatic Brain Injury.");
					}else if(mRBtnLOCNo.isChecked()){
						mTvResult.setText("No CT Recommended; Risk <0.02%, \"Exceedingly Low, generally lower than risk of CT-induced malignancies.\"");
					}
				}
			}else if(mRBtnGreater2.isChecked()){
				if(mRBtnGCSN.isChecked()){
					if(mRBtnLOCYes.isChecked()){
						mTvResult.setText("Observation vs CT Recommended; 0.9% risk of clinically important Traumatic Brain Injury.");
					}else if(mRBtnLOCNo.isChecked()){
						mTvResult.setText("No CT Recommended; Risk <0.05%, \"Exceedingly Low, generally lower than risk of CT-induced malignancies.\"");
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shows the first question with age-specific wording, hides the LOC question, and sets the
	 * result to the CT message when GCS-yes is checked or to an empty string otherwise. With
	 * GCS-no it passes on to setLOC, which may replace that empty result. With no age selected
	 * only the visibility changes happen.
	 */
	protected void setGCS() {
		try{
			mTvGCS.setVisibility(View.VISIBLE);
			mRGrGCS.setVisibility(View.VISIBLE);
			mTvLOC.setVisibility(View.GONE);
			mRGrLOC.setVisibility(View.GONE);
			// Example: under-2 with GCS-yes shows the 4.4% message, while 2 and over with GCS-yes
			// shows 4.3%.
			if(mRBtnLess2.isChecked()){
				mTvGCS.setText("GCS <= 14, Palpable Skull Fracture or Signs of AMS");
				if(mRBtnGCSYes.isChecked()){
					mTvResult.setText("CT Recommended; 4.4% risk of clinically important Traumatic Brain Injury.");
				}else{
					mTvResult.setText("");
				}
				if(mRBtnGCSN.isChecked()){
					setLOC();
				}
			}
			if(mRBtnGreater2.isChecked()){
				mTvGCS.setText("GCS <= 14 or Signs of Basilar Skull Fracture or Signs of AMS");
				if(mRBtnGCSYes.isChecked()){
					mTvResult.setText("CT Recommended; 4.3% risk of clinically important Traumatic Brain Injury.");
				}else{
					mTvResult.setText("");
				}
				if(mRBtnGCSN.isChecked()){
					setLOC();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Absent keys leave their fields null. mValueInPref is built only when both names are
	 * non-empty; for example, class X and display name Y give "X,Y".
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
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}
}
