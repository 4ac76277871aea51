/*
 * Scores three ECG criteria from checkboxes and shows whether myocardial infarction is likely,
 * with the same favourite star as the other calculator fragments. onCreateView reads the favourite
 * identity from the arguments, hides the soft keyboard, binds the checkboxes, attaches one
 * listener per box and computes an initial result. Every checkbox change re-runs calculatePoints,
 * which rebuilds the score from all three boxes rather than adjusting it step by step.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class SgarbossCrMILeftBundle extends Fragment {
	
	private static final String TAG = SgarbossCrMILeftBundle.class.getSimpleName();

	private Context mCtx;
	
	private CheckBox mChkConcoSTElev;
	private CheckBox mChkConcSTDepr;
	private CheckBox mChkExceDiscSTEle;
	private TextView mTvResult;

	// *** Used for fav_user ***
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	private String mValueInPref;
	/**
	 * 1 while the star shows as saved and 2 while it shows as not saved.
	 */
	private int rememberID;

	public SgarbossCrMILeftBundle() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_sgarboss_cr_mileft_bundle,
				container, false);
		mCtx = getActivity();

		getDataFromBundle();
		
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; this fragment binds only checkboxes and a
		// text view, so any open keyboard is closed on entry.
		im.hideSoftInputFromWindow(((Activity)mCtx).getWindow().getDecorView().getWindowToken(), 2);
		
		mChkConcoSTElev = (CheckBox) view.findViewById(R.id.act_scmb_chk_ConcoSTElev);
		mChkConcSTDepr = (CheckBox) view.findViewById(R.id.act_scmb_chk_ConcSTDepr);
		mChkExceDiscSTEle = (CheckBox) view.findViewById(R.id.act_scmb_chk_ExceDiscSTEle);
		mTvResult = (TextView) view.findViewById(R.id.act_scmb_tv_Result);
		
		registrEvent();
		
		// Shows a result straight away for the boxes' current states, which is "Unlikely" when
		// none is checked.
		calculatePoints();
		
		final SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);
		
		// A missing key yields "", which never equals a non-empty mValueInPref, so the star starts
		// off.
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);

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
					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite",
							Toast.LENGTH_LONG).show();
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
		
		return view;
	}
	
	/**
	 * Register event of views in this
	 */
	private void registrEvent() {
		try {
			mChkConcoSTElev.setOnCheckedChangeListener(new SgarbossCrMILeftCheckChange());
			mChkConcSTDepr.setOnCheckedChangeListener(new SgarbossCrMILeftCheckChange());
			mChkExceDiscSTEle.setOnCheckedChangeListener(new SgarbossCrMILeftCheckChange());
		} catch (Exception e) {
			Log.e(TAG, "Error In ()--" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Function for calculate Sgarbossa score
	 */
	private void calculatePoints() {
        try {
        	// mChkConcoSTElev adds 5, mChkConcSTDepr adds 3 and mChkExceDiscSTEle adds 2; the sum
        	// starts from zero on each call.
        	int u = 0;
        	String msg = "";
			if(mChkConcoSTElev.isChecked()){
				u = u + 5;
			}
			if(mChkConcSTDepr.isChecked()){
				u = u + 3;
			}
			if(mChkExceDiscSTEle.isChecked()){
				u = u + 2;
			}
			
			// The two tests together cover every integer, so msg is always replaced: totals of 0
			// and 2 read unlikely, and 3, 5, 7, 8 and 10 read likely. For example, only
			// mChkExceDiscSTEle checked gives 2, which is unlikely.
			if(u <3 )
				msg = "Unlikely myocardial infarction";
			
			if(u > 2 )
				msg = "Likely myocardial infarction (90% specificity)";
				
			mTvResult.setText(msg);
		} catch (Exception e) {
			Log.e(TAG, "Error In ()--" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetch stored data from bundle
	 */
	private void getDataFromBundle() {
		// Arguments are optional; mValueInPref is built only when both the class name and the
		// display name are non-empty.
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
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}
	
	/**
	 * Class for handle onChecked change
	 *
	 */
	class SgarbossCrMILeftCheckChange implements CompoundButton.OnCheckedChangeListener{
		/**
		 * One instance per checkbox; the changed box and its state are ignored, because
		 * calculatePoints reads all three boxes.
		 */
		@Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try {
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}
}
