/*
 * Shows a six-checkbox risk check that is re-evaluated on every click: no box checked gives the
 * "Low Risk" message, and one or more gives "High Risk". onCreateView inflates the layout, reads
 * the favourite arguments, hides the keyboard, and binds the checkboxes. It then attaches a
 * SimpPESICheckChange to each through registrEvent and calls calculatePoints once, so the result
 * text matches the starting state. The star image toggles this screen's entry in the "bookmarks"
 * preferences, with rememberID 1 for saved and 2 for not saved.
 */
package com.selterel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class SimplifiedPESI extends Fragment {

	private Context mCtx;
	private static final String TAG = SimplifiedPESI.class.getSimpleName();
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	private String mValueInPref;
	private int rememberID;
	
	
	/**
	 * Each checked box adds one point in calculatePoints; which box it is does not change the
	 * result.
	 */
	private CheckBox mChkAge80;
	private CheckBox mChkHistCancer;
	private CheckBox mChkHistChron;
	private CheckBox mChkHeartRate;
	private CheckBox mChkSysturBP;
	private CheckBox mChkSantur90;
	private TextView mTvResult;

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup vg, Bundle sis) {
		final View view= inf.inflate(R.layout.medi_frag_simplified_pesi, vg, false);
		mCtx = getActivity();
		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Activity.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		
		mChkAge80 =(CheckBox)view.findViewById(R.id.act_simpei_chk_Age80);
		mChkHistCancer =(CheckBox)view.findViewById(R.id.act_simpei_chk_HistCancer);
		mChkHistChron =(CheckBox)view.findViewById(R.id.act_simpei_chk_HistChron);
		mChkHeartRate =(CheckBox)view.findViewById(R.id.act_simpei_chk_HeartRate);
		mChkSysturBP =(CheckBox)view.findViewById(R.id.act_simpei_chk_SysturBP);
		mChkSantur90 =(CheckBox)view.findViewById(R.id.act_simpei_chk_santur90);
		mTvResult = (TextView)view.findViewById(R.id.act_simpei_tv_Result);
		
		// Must follow the findViewById calls, because it sets listeners on these fields.
		registrEvent();
		// Sets the result text once for the layout's starting checkbox state, before any click.
		calculatePoints();
		
		
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks",	Context.MODE_PRIVATE);	
		String star =sp.getString(mKey, "");
		final ImageView starimage=(ImageView) view.findViewById(R.id.starHem);
		// The star is on only when the stored string equals "className,displayName" for this
		// screen.
		if(star.equals(mValueInPref)){// if already saved as favourite
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID=1;
		}
		else{
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID=2;
		}	
		starimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Saving writes the value with commit; removing deletes the key. Both then flip
				// rememberID and the icon.
				if(rememberID==2)
						{
							SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString(mKey, mValueInPref);
							editor.commit();
							starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
							Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
							rememberID=1;
							Utils.notifyFavoriteModified(mCtx);
						}
						else if(rememberID==1){
							SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.remove(mKey);
							editor.commit();
							starimage.setImageResource(R.drawable.btn_star_big_off);
							Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
							rememberID=2;
							Utils.notifyFavoriteModified(mCtx);
						}
						else Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
					}
		});
		return view;
}
	
/**
 * Each checkbox gets its own listener instance. Any exception is logged so that view creation
 * still completes.
 */
private void registrEvent() {
	try{
		mChkAge80.setOnClickListener(new SimpPESICheckChange());
		mChkHeartRate.setOnClickListener(new SimpPESICheckChange());
		mChkHistCancer.setOnClickListener(new SimpPESICheckChange());
		mChkHistChron.setOnClickListener(new SimpPESICheckChange());
		mChkSantur90.setOnClickListener(new SimpPESICheckChange());
		mChkSysturBP.setOnClickListener(new SimpPESICheckChange());
	}
	catch(Exception ex){
		Log.e(TAG, "Error In ()--"+ex.getMessage());
		ex.printStackTrace();
	}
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
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName+","+mDisplayName;
			}
		}
	}
	
	/**
	 * Counts the checked boxes, giving 0 to 6. Only zero versus non-zero matters: with 1 checked
	 * or 6 checked, the same "High Risk" text is shown.
	 */
	public void calculatePoints(){
		try{
			String msg ="";
			int count=0;
			if(mChkAge80.isChecked()){
				count +=1;
			}
			if(mChkHeartRate.isChecked()){
				count +=1;
			}
			if(mChkHistCancer.isChecked()){
				count +=1;
			}
			if(mChkHistChron.isChecked()){
				count +=1;
			}
			if(mChkSantur90.isChecked()){
				count +=1;
			}
			if(mChkSysturBP.isChecked()){
				count +=1;
			}
			
			if(count==0){
				msg +="Low Risk.\n 1.1% risk of death, with 1.5% having recurrent thromboembolism or non-fatal bleeding.";
			}else if(count>0){
				msg +="High Risk. 8.9% risk of death.";
			}

			// If anything above throws, for example because a checkbox is null, the exception is
			// logged and the previous text stays.
			mTvResult.setText(msg);
		}
		catch(Exception ex){
			Log.e(TAG, "calculatePoints()--"+ex.getMessage());
		}
	}
	
	/**
	 * Uses click events rather than checked-change events, so it reacts to taps on the boxes.
	 */
	class SimpPESICheckChange implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	}
