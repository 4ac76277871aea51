/*
 * Computes a weighted score from three numeric entries and recalculates it on every keystroke,
 * showing the value and a message chosen by comparing it with 23.4. onCreateView reads the
 * bookmark arguments, hides the keyboard, binds the views, attaches a SubtleAnterTextWatcher to
 * each field, runs one calculation and then sets up a star toggle. The toggle adds or removes this
 * screen in the "bookmarks" preferences. rememberID carries the star state between the initial
 * check and the click handler.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

public class SubtleAnterSTEMICal extends Fragment {
private static final String TAG = SubtleAnterSTEMICal.class.getSimpleName();
	
	private Context mCtx;
	
	// Declare Fields
	private EditText mEdtSTE60MS;
	private EditText mEdtCompQTc;
	private EditText mEdtRWaveAmpl;
	private TextView mTvResult;
	private TextView mTvScoreResult;
	
	private String mClassName;
	private String mDisplayName;
	/**
	 * Preference key under which this screen's bookmark entry is stored. It is read from the
	 * "favorite_key" argument.
	 */
	private String mKey;
	/**
	 * Stored bookmark value in the form "className,displayName". It stays null unless both names
	 * arrive non-empty.
	 */
	private String mValueInPref;
	/**
	 * Star state: 1 while the bookmark is saved and 2 while it is not. The click handler flips
	 * between the two.
	 */
	private int rememberID;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_subtle_anter_stemic_cal, container, false);
		
		mCtx = getActivity();
		getDataFromBundle();
		 // Hides any soft keyboard left open on the activity's window when this screen appears.
		 InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		    im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), 
		        InputMethodManager.HIDE_NOT_ALWAYS);
		// Get Reference
		mEdtSTE60MS = (EditText) view.findViewById(R.id.act_sasc_edt_STE60MS);
		mEdtCompQTc = (EditText) view.findViewById(R.id.act_sasc_edt_CompQTc);
		mEdtRWaveAmpl = (EditText) view.findViewById(R.id.act_sasc_edt_RWaveAmpl);
		
		mTvResult = (TextView) view.findViewById(R.id.act_sasc_tv_result);
		mTvScoreResult = (TextView) view.findViewById(R.id.act_sasc_tv_ScoreResult);
		
		// Watchers are attached before the first calculation so that any later edit triggers a
		// recalculation.
		registrEvent();
		
		
		 // Calculates once with whatever the fields hold. If any field is empty, the result views
		 // keep their layout text.
		 calculatePoints();
		 SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
			String star= sp.getString(mKey, "");
			final ImageView starimage = (ImageView)view.findViewById(R.id.starHem);

			// The star shows as saved only when the stored string exactly equals mValueInPref.
			// When mValueInPref is null, the comparison is false, so the star starts off.
			if (star.equals(mValueInPref))
			{
				starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
				rememberID = 1;
			}
			else
			{
				starimage.setImageResource(R.drawable.btn_star_big_off);
				rememberID = 2;
			}
			starimage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(rememberID == 2)
					{
						// add to favourites
						SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
						SharedPreferences.Editor editor=sp.edit();
						// commit writes synchronously, so the entry is on disk before the star
						// image and toast change.
						editor.putString(mKey, mValueInPref);
						editor.commit();
						
						
						starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
						Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
						rememberID = 1;
						// Called after both add and remove, so other parts of the app learn that
						// the bookmark set changed.
						Utils.notifyFavoriteModified(mCtx);						
					}
					else if(rememberID == 1)
					{
						// remove from favourites
						SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
						SharedPreferences.Editor editor=sp.edit();
						editor.remove(mKey);
						editor.commit();
						
						starimage.setImageResource(R.drawable.btn_star_big_off);
						Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
						rememberID = 2;
						Utils.notifyFavoriteModified(mCtx);				
					}
					else
						Toast.makeText(mCtx, rememberID , Toast.LENGTH_LONG).show();
				}
			});

		return view;
	}
	
	// Register event
	private void registrEvent()
	{
		try
		{
			// Each field gets its own watcher instance, but all of them call the same
			// calculatePoints, which reads all three fields.
			mEdtCompQTc.addTextChangedListener(new SubtleAnterTextWatcher());
			mEdtRWaveAmpl.addTextChangedListener(new SubtleAnterTextWatcher());
			mEdtSTE60MS.addTextChangedListener(new SubtleAnterTextWatcher());
		}
		catch(Exception ex)
		{
			Log.e(TAG, "Error In registrEvent()--" + ex.getMessage());
		}
	}
	
	public class SubtleAnterTextWatcher implements TextWatcher 
	{
		@Override
    	public void afterTextChanged(Editable s) {
			
    	}

	    // recalculate on every change
    	public void onTextChanged(CharSequence s, int start, int before, int count) 
    	{
    		try
    		{
    			// Fires after every character change, including deletions. An entry that is still
    			// incomplete just ends in the logged exception.
    			calculatePoints();
    		} 
    		catch (Exception ex) 
    		{
    			Log.e(TAG, "Error In ()--" + ex.getMessage());
    			ex.printStackTrace();
    		}
	   }

	   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	   }
	}
	
	// Calculate Subtle Anterior STEMI score
	public void calculatePoints()
	{
		try {
		
			String msg = "";
			// All three fields must be non-empty. Clearing any one of them leaves the last score
			// and message on screen.
			if(!TextUtils.isEmpty(mEdtCompQTc.getText().toString()) 
					&& !TextUtils.isEmpty(mEdtRWaveAmpl.getText().toString()) 
					&& !TextUtils.isEmpty(mEdtSTE60MS.getText().toString()))
			{
				
				// parseDouble throws on text such as "." or "-". The catch below logs it and
				// leaves the results unchanged.
				double compQTc = Double.parseDouble(mEdtCompQTc.getText().toString());
				double rWaveAmpl = Double.parseDouble(mEdtRWaveAmpl.getText().toString());
				
				double sTE60MS = Double.parseDouble(mEdtSTE60MS.getText().toString());
				
				// Example: ST elevation 2, QTc 400 and R-wave amplitude 10 give 2.392 + 23.6 -
				// 3.26 = 22.732.
				double val =(1.196 * sTE60MS) + (0.059 * compQTc) - (0.326 * rWaveAmpl);
				// The comparison is strict, so a score of exactly 23.4 gets the early
				// repolarization message.
				if(val > 23.4)
					msg = "This score suggests this ST elevation is due to STEMI, not early repolarization; however, the closer the score is to 23.4, the more difficulty in differentiating these two conditions.";
				else
					msg = "This score suggests this ST elevation is due to early repolarization, not STEMI; however, the closer the score is to 23.4, the more difficulty in differentiating these two conditions.";
				// Shows at most two decimals with no padding, so 22.732 is shown as "22.73".
				mTvScoreResult.setText(new DecimalFormat("##.##").format(val));
				mTvResult.setText(msg);
		}
		} catch (Exception e) {
			Log.e(TAG, "Error In calculatePoints()--" + e.getMessage());
		}
	}
	
	private void getDataFromBundle()
	{
		Bundle bundle = this.getArguments();
		if(bundle!=null)
		{
			if(bundle.containsKey("favorite_key"))
				mKey = bundle.getString("favorite_key");
			if(bundle.containsKey("class_name"))
				mClassName = bundle.getString("class_name");
			if(bundle.containsKey("display_name"))
				mDisplayName = bundle.getString("display_name");
			
			// mValueInPref is built only from two non-empty names. A missing name leaves it null,
			// and the star never starts as saved.
			if(!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName))
			{
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}

}
