/*
 * Builds a scoring screen from seven check boxes and a three-choice heart-rate spinner, and
 * recomputes a summed risk score whenever any of them changes. onCreateView reads the fragment
 * arguments first, so the bookmark key and stored value exist before the star icon is set up. It
 * then binds the views, attaches listeners and runs calculatePoints once, so the result shows the
 * default state. All check boxes share one listener class and the spinner has its own listener,
 * and both only call calculatePoints. A star icon toggles this screen's entry in the "bookmarks"
 * preferences, and rememberID carries its state between clicks.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class GenevaScrPulmEmbol extends Fragment
{
	private static final String TAG = GenevaScrPulmEmbol.class.getSimpleName();
	private CheckBox mChkAge65, mChkPreDVTPE, mChkSurgery,
			mChkActMaliCond, mChkUnLowLimbPain, mChkHemoptysis, mChkPainOnLower;
	private Spinner mSpnHeartRate;
	/**
	 * calculatePoints matches these labels by exact text, so editing one here without editing the
	 * comparison there leaves that choice scoring 0.
	 */
	String[] mHeartRate = { "< 75", "75-94", ">= 95" };
	private Context mCtx;
	private TextView mTvResult,mTvScoreResult;
	
	private String mClassName;
	private String mDisplayName,mKey;
	/**
	 * Value stored under mKey while bookmarked: class name and display name joined by a comma. It
	 * stays null unless both arguments are non-empty, and in that case the star always starts in
	 * the off state.
	 */
	private String mValueInPref;
	/**
	 * 1 while bookmarked, 2 while not; set when the view is built and flipped by each star click.
	 */
	private int rememberID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(
				R.layout.medi_frag_geneva_scr_pulm_embol, container, false);
		mCtx = getActivity();
		// Must run before the bookmark lookup further down, which reads mKey and mValueInPref.
		getDataFromBundle();
		// Hides any soft keyboard still open on this window when the screen appears.
		InputMethodManager im = (InputMethodManager) mCtx
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow()
				.getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		mChkAge65 = (CheckBox) view.findViewById(R.id.act_gspe_chk_Age65);
		mChkPreDVTPE = (CheckBox) view.findViewById(R.id.act_abrs_chk_PreDVTPE);
		mChkSurgery = (CheckBox) view.findViewById(R.id.act_abrs_chk_Surgery);
		mChkActMaliCond = (CheckBox) view
				.findViewById(R.id.act_abrs_chk_ActMaliCond);
		mChkUnLowLimbPain = (CheckBox) view
				.findViewById(R.id.act_gspe_chk_UnLowLimbPain);
		mChkHemoptysis = (CheckBox) view
				.findViewById(R.id.act_gspe_chk_Hemoptysis);
		mSpnHeartRate = (Spinner) view.findViewById(R.id.act_gspe_spn_HeartRate);
		mChkPainOnLower = (CheckBox) view
				.findViewById(R.id.act_gspe_chk_PainOnLower);
		mTvResult = (TextView) view.findViewById(R.id.act_gspe_tv_Result);
		mTvScoreResult = (TextView) view.findViewById(R.id.act_gspe_tv_ScoreResult);
		
		
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<String> adpHeartRate = new ArrayAdapter<String>
		(mCtx, android.R.layout.simple_spinner_item, mHeartRate);
		// Specify the layout to use when the list of choices appears
		adpHeartRate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		mSpnHeartRate.setAdapter(adpHeartRate);
		
		// Listeners are attached only after every view field is assigned, since calculatePoints
		// reads all of them.
		registerEvent();
		// Fills the score and message for the default state (no boxes ticked, "< 75"). The spinner
		// already has its adapter here, so getSelectedItem returns the first label instead of
		// null.
		calculatePoints();
		
		
		// Show and toggle the favourite state of this calculator
				SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks",
				Activity.MODE_PRIVATE);
				String star = sp.getString(mKey, "");
				final ImageView starimage = (ImageView) view
				.findViewById(R.id.starHem);
						// A stored value equal to mValueInPref means this calculator is already
						// bookmarked.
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
						starimage.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// State 2 adds the bookmark and state 1 removes it. Each branch
								// commits synchronously, swaps the icon and flips rememberID, so
								// the next click does the opposite.
								if (rememberID == 2)
								{
								SharedPreferences sp = getActivity()
								.getApplicationContext().getSharedPreferences(
								"bookmarks",
								Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.putString(mKey, mValueInPref);
								editor.commit();
								starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
								Toast.makeText(mCtx, "Saved as Favourite",
								Toast.LENGTH_LONG).show();
								rememberID = 1;
								Utils.notifyFavoriteModified(mCtx);
								}
								else if (rememberID == 1)
								{
								SharedPreferences sp = getActivity()
								.getApplicationContext().getSharedPreferences(
								"bookmarks",
								Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor = sp.edit();
								editor.remove(mKey);
								editor.commit();
								starimage.setImageResource(R.drawable.btn_star_big_off);
								Toast.makeText(mCtx, "Removed from Favourites",
								Toast.LENGTH_LONG).show();
								rememberID = 2;
								Utils.notifyFavoriteModified(mCtx);
								}
								else {
								Toast.makeText(mCtx, rememberID,
								Toast.LENGTH_LONG).show();
								}
								}
						});
		return view;
	}

	/**
	 * Each check box gets its own instance of the shared click listener. Every path ends in
	 * calculatePoints, so the order of these calls does not matter.
	 */
	private void registerEvent()
	{
		try
		{
			mChkAge65.setOnClickListener(new GenevaScrPulmEmbCheckChange());
			mChkPreDVTPE.setOnClickListener(new GenevaScrPulmEmbCheckChange());
			mChkSurgery.setOnClickListener(new GenevaScrPulmEmbCheckChange());
			mChkActMaliCond.setOnClickListener(new GenevaScrPulmEmbCheckChange());
			mChkUnLowLimbPain.setOnClickListener(new GenevaScrPulmEmbCheckChange());
			mChkHemoptysis.setOnClickListener(new GenevaScrPulmEmbCheckChange());
			mChkPainOnLower.setOnClickListener(new GenevaScrPulmEmbCheckChange());
			
			mSpnHeartRate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id)
				{
					try
					{
						calculatePoints();
					}
					catch (Exception e)
					{
						Log.e(TAG, "Error in mSpnHeartRate()" + e.getMessage());
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{
				}
			});
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error In registerEvent()--" + e.getMessage());
		}
	}
	
	
	/**
	 * Copies the favourite key, class name and display name from the fragment arguments. Null
	 * arguments or a missing key leave the matching field null.
	 */
	private void getDataFromBundle()
	{
		Bundle bundle = getArguments();
		if (bundle != null)
		{
		if (bundle.containsKey("favorite_key"))
		{
		mKey = bundle.getString("favorite_key");
		}
		if (bundle.containsKey("class_name"))
		{
		mClassName = bundle.getString("class_name");
		}
		if (bundle.containsKey("display_name"))
		{
		mDisplayName = bundle.getString("display_name");
		}
		if (!TextUtils.isEmpty(mClassName)
		&& !TextUtils.isEmpty(mDisplayName))
		{
		mValueInPref = mClassName + "," + mDisplayName;
		}
		}
		}
	
	
	

	
	/**
	 * Sums fixed weights: mChkAge65 1, mChkPreDVTPE 3, mChkSurgery 2, mChkActMaliCond 2,
	 * mChkUnLowLimbPain 3, mChkHemoptysis 2 and mChkPainOnLower 4, plus heart rate 0, 3 or 5, for
	 * a range of 0 to 22. For example, only mChkAge65 ticked with "75-94" gives 1 + 3 = 4, the
	 * moderate band. Any exception is logged and leaves the previous text in place.
	 */
	public void calculatePoints(){
		
		try
		{
			String msg = "";
			double age = 0, prev = 0, immob = 0, ca = 0, pain = 0, hemoptysis = 0, hr = 0, ttp = 0;
			// Heart-rate points come from the exact label text; a label that matches none of the
			// three keeps hr at 0.
			String strHr = mSpnHeartRate.getSelectedItem().toString();
			if (strHr.equals("< 75"))
			{
				hr = 0;
			}else if(strHr.equals("75-94")){
				hr = 3; 		
			}else if(strHr.equals(">= 95")){
				hr = 5;
			}
			
			if (mChkAge65.isChecked())
			{
				age = 1;
			}
			if (mChkPreDVTPE.isChecked())
			{
				prev = 3;
			}
			if (mChkSurgery.isChecked())
			{
				immob = 2;
			}
			if (mChkActMaliCond.isChecked())
			{
				ca = 2;
			}
			if (mChkUnLowLimbPain.isChecked())
			{
				pain = 3;
			}
			if (mChkHemoptysis.isChecked())
			{
				hemoptysis = 2;
			}
			if (mChkPainOnLower.isChecked())
			{
				ttp = 4;
			}
			// Every weight is a whole number, so the total is integral and the three bands below
			// cover every value. String.valueOf shows it with a decimal point, such as "4.0".
			double total = age+prev+immob+ca+pain+hemoptysis+hr+ttp;
		    // Bands: below 4 is low, 4 to 10 is moderate and above 10 is high.
		    if(total < 4){
		    	msg = "Low risk group: 7-9% incidence of PE from several studies.";
		    }
		    if(total >= 4 && total <= 10){
		    	msg = "Moderate risk group: Moderate risk group: ~20-30% incidence of PE from several studies. ";
		    }
		    if(total > 10){
		    	msg = "High risk group: 40-70% incidence of PE from several studies. ";
		    }
			mTvScoreResult.setText(String.valueOf(total));
			mTvResult.setText(msg);

		}
		catch (Exception e)
		{
			Log.e(TAG, "Error In calculatePoints()--" + e.getMessage());
		}
				
				
	}
	
	/**
	 * One instance per check box. The box has already toggled when onClick runs, so
	 * calculatePoints sees the new checked state.
	 */
	class GenevaScrPulmEmbCheckChange implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			try
			{
				calculatePoints();
			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

	}

}
