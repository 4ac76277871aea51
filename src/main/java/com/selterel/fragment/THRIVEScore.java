/*
 * Computes a stroke outcome score from age, NIH score and three checkboxes, and shows the total
 * with 90-day good-outcome and mortality ranges. onCreateView reads the bookmark arguments, hides
 * the keyboard, binds the views and calls registerEvent, which sends every text edit and checkbox
 * change to calculatePoints. It also sets up the star bookmark toggle in the "bookmarks"
 * preferences, which uses rememberID (1 saved, 2 not saved). It then runs one calculation, so the
 * result area starts in a defined state.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class THRIVEScore extends Fragment {
	
	private static final String TAG = THRIVEScore.class.getSimpleName();
	
	private Context mCtx;

	// Declare Field
	private EditText mEdtAge;
	private EditText mEdtNIH;
	
	private CheckBox mChkAtrial;
	private CheckBox mChkDiabetes;
	private CheckBox mChkHypertension;
	
	private TextView mTvResult1;
	private TextView mTvResult2;
	private TextView mTvResult3;
	
	private String mClassName;
	private String mDisplayName;
	private String mKey;
	private String mValueInPref;
	/**
	 * Star state shared with the click handler: 1 means the bookmark entry exists and 2 means it
	 * does not.
	 */
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_thrive_score, container, false);
		
		mCtx = getActivity();
		getDataFromBundle();
		 InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		    im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), 
		        InputMethodManager.HIDE_NOT_ALWAYS);
		// Get Reference
		mEdtAge = (EditText) view.findViewById(R.id.act_thrives_edt_Age);
		mEdtNIH = (EditText) view.findViewById(R.id.act_thrives_edt_NIH);
		
		mChkAtrial = (CheckBox) view.findViewById(R.id.act_thrives_chk_Atrial);
		mChkDiabetes = (CheckBox) view.findViewById(R.id.act_thrives_chk_Diabetes);
		mChkHypertension = (CheckBox) view.findViewById(R.id.act_thrives_chk_Hypertension);
		
		mTvResult1 = (TextView) view.findViewById(R.id.act_thrives_tv_Result1);
		mTvResult2 = (TextView) view.findViewById(R.id.act_thrives_tv_Result2);
		mTvResult3 = (TextView) view.findViewById(R.id.act_thrives_tv_Result3);
		
		registerEvent();
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
		String star= sp.getString(mKey, "");
		final ImageView starimage = (ImageView)view.findViewById(R.id.starHem);

		// The star starts as saved only if the stored value exactly matches the
		// "className,displayName" string. A null mValueInPref always starts it off.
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
					editor.putString(mKey, mValueInPref);
					editor.commit();
					
					
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);						
				}
				else if(rememberID == 1)
				{
					// remove from favourites
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor=sp.edit();
					// Removing the key makes the next getString return "" so the star starts off
					// next time.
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

		
		// Runs after all listeners exist. With the fields empty at this point, it shows the zero
		// string and blank outcome lines.
		calculatePoints();
		return view;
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
			
			// Both names must be non-empty, otherwise mValueInPref stays null and this screen
			// cannot be matched as a saved bookmark.
			if(!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName))
			{
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}
	
	private void registerEvent()
	{
		try 
		{
			// Text Changed Event
			mEdtAge.addTextChangedListener(new THRIVEScoreTextWatcher());
			// Both text fields share the same recalculation path as the checkboxes, so any input
			// change refreshes all three result views.
			mEdtNIH.addTextChangedListener(new THRIVEScoreTextWatcher());
			
			// Check Changed Event
			mChkAtrial.setOnCheckedChangeListener(new THRIVEScoreCheckChange());
			mChkDiabetes.setOnCheckedChangeListener(new THRIVEScoreCheckChange());
			mChkHypertension.setOnCheckedChangeListener(new THRIVEScoreCheckChange());
		} 
		catch (Exception ex) 
		{
			Log.e(TAG, "Error In registrEvent()--" + ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	// TextWatcher Class
    public class THRIVEScoreTextWatcher implements TextWatcher 
	{
		@Override
    	public void afterTextChanged(Editable s) {
			
    	}

	    // recalculate on every change
    	public void onTextChanged(CharSequence s, int start, int before, int count) 
    	{
    		try
    		{
    			calculatePoints();
    		} 
    		catch (Exception ex) 
    		{
    			Log.e(TAG, "Error In onTextChanged()--" + ex.getMessage());
    			ex.printStackTrace();
    		}
	   }

	   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	   }
		
	}
    
    // When Check box click or change the value
    class THRIVEScoreCheckChange implements CompoundButton.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
		{
			try {
				// Checkbox changes only affect the result once age and NIH are both filled. Until
				// then, calculatePoints keeps showing zero.
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void calculatePoints()
	{
		try {
			
			String outcome = "";
			String mortality = "";
			// Either text field being empty resets the display, so clearing a field never leaves a
			// stale total visible.
			if(TextUtils.isEmpty(mEdtAge.getText().toString()) || TextUtils.isEmpty(mEdtNIH.getText().toString()))
			{
				mTvResult1.setText(getString(R.string.zero));
				mTvResult2.setText("");
				mTvResult3.setText("");
			}
			else
			{
				// parseInt throws on non-integer or out-of-range text. The catch at the end prints
				// the trace and leaves the views as they were.
				int age = Integer.parseInt(mEdtAge.getText().toString());
				int nih = Integer.parseInt(mEdtNIH.getText().toString());
	            int htn = 0;
				int afib = 0;
				int dm = 0;

				
				// The NIH bands are applied in sequence to the same variable. Because each
				// reassigned value (0, 2, 4) falls outside the later conditions, exactly one band
				// applies. For example, 15 becomes 2 and 25 becomes 4.
				if (nih < 11)
					nih = 0;
				
				if (nih > 10 && nih < 21)
					nih = 2;
				
				if (nih > 20)
					nih = 4;
				
				// Age is banded the same way: below 60 scores 0, 60 to 79 scores 1 and 80 or over
				// scores 2. For example, 65 becomes 1.
				if (age < 60)
					age = 0;
				
				if (age>59 && age<80)
					age = 1;
				
				if (age>79)
					age = 2;

				if (mChkAtrial.isChecked() == true)
				   afib = 1;
				
				if (mChkDiabetes.isChecked() == true)
				   dm = 1;
				
				if (mChkHypertension.isChecked() == true)
					htn = 1;

				// The total ranges from 0 to 9 (NIH at most 4, age at most 2, plus three flags),
				// so every possible value matches a case below. For example, NIH 15, age 65 and
				// diabetes give 2+1+1 = 4.
				int value = nih+age+htn+dm+afib;
				switch (value) {
				
				case 0:
					outcome = "79-88%";
					mortality = "0-2%";
					break;
				case 1:
					outcome = "64-82%";
					mortality = "2-16%";
					break;
				case 2:
					outcome = "64-71%";
					mortality = "5-11%";
					break;
				case 3:
					outcome = "42-55%";
					mortality = "9-15%";
					break;
				case 4:
					outcome = "34-43%";
					mortality = "13-32%";
					break;
				case 5:
					outcome = "24-33%";
					mortality = "19-32%";
					break;
				case 6:
					outcome = "13-25%";
					mortality = "26-54%";
					break;
				case 7:
					outcome = "8-19%";
					mortality = "30-58%";
					break;
				case 8:
					outcome = "7-16%";
					mortality = "38-58%";
					break;
				case 9:
					outcome = "7-16%";
					mortality = "38-58%";
					break;

				}
				// The total is shown even though only the outcome lines depend on the switch.
				mTvResult1.setText(String.valueOf(value));
				mTvResult2.setText(outcome + " Good Outcome (Modified Rankin 0-2) at 90 days");
				mTvResult3.setText(mortality + " Mortality at 90 days");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
