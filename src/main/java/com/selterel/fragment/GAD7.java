/*
 * Scores a seven-item questionnaire plus a separate difficulty question, and lets the user
 * bookmark this screen as a favourite. The view is built in onCreateView, which fills eight
 * spinners from two fixed answer lists and attaches GAD7ItemSelected to each of them. Any
 * selection change runs calculatePoint, which reads every spinner position at once and rewrites
 * the score and result text. The star icon toggles an entry in the "bookmarks" preferences, keyed
 * by mKey and holding the class and display names read by getDataFromBundle. The rememberID field
 * mirrors whether that entry is currently stored.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class GAD7 extends Fragment{
	private Context mCtx;
	private Spinner mSpnBecoming,mSpnBeingSo,mSpnFeeling,mSpnFeelingAfraid,mSpnHowDifficult,mSpnNotbeing,mSpnTrouble,mSpnWorrying;
	private TextView mTvResult,mTvScoreResult;
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	private String mValueInPref;
	/**
	 * Answer labels for the seven scored questions; the selected position (0 to 3) is used
	 * directly as that item's points, so reordering this array changes the scoring.
	 */
	private String[] arrSame={"Not at all","Several days","More than half the days","Nearly every day"};
	/**
	 * Labels for the difficulty question; its selected position only picks the sentence appended
	 * to the result and never adds to the score.
	 */
	private String[] arrDifficult={"Not at all","Somewhat difficult","Very difficult","Extremely difficult"};
	private static final String TAG = GAD7.class.getSimpleName();
	// 1 = saved as favourite, 2 = not saved
	private  int rememberID;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.medi_frag_gad7, container, false);
		mCtx=getActivity();
		getDataFromBundle();
		// Hides the soft keyboard when the screen opens, using the activity's decor view window
		// token.
		InputMethodManager im = (InputMethodManager)mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mSpnBecoming=(Spinner)view.findViewById(R.id.act_gad7_spn_Becoming);
		mSpnBeingSo=(Spinner)view.findViewById(R.id.act_gad7_spn_BeingSo);
		mSpnFeeling=(Spinner)view.findViewById(R.id.act_gad7_spn_Feeling);
		mSpnFeelingAfraid=(Spinner)view.findViewById(R.id.act_gad7_spn_FeelingAfraid);
		mSpnHowDifficult=(Spinner)view.findViewById(R.id.act_gad7_spn_HowDifficult);
		mSpnNotbeing=(Spinner)view.findViewById(R.id.act_gad7_spn_Notbeing);
		mSpnTrouble=(Spinner)view.findViewById(R.id.act_gad7_spn_Trouble);
		mSpnWorrying=(Spinner)view.findViewById(R.id.act_gad7_spn_Worrying);
		
		mTvResult=(TextView)view.findViewById(R.id.act_gad7_tv_Result);
		mTvScoreResult=(TextView)view.findViewById(R.id.act_gad7_tv_ScoreResult);
		// Each spinner gets its own adapter; seven share arrSame, and only the difficulty spinner
		// uses arrDifficult.
		ArrayAdapter<String> adpBecoming=new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item,arrSame);
		ArrayAdapter<String> adpBeingSo=new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item,arrSame);
		ArrayAdapter<String> adpFeeling=new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item,arrSame);
		ArrayAdapter<String> adpFeelingAfraid=new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item,arrSame);
		ArrayAdapter<String> adpHowDifficult=new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item,arrDifficult);
		ArrayAdapter<String> adpNotbeing=new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item,arrSame);
		ArrayAdapter<String> adpTrouble=new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item,arrSame);
		ArrayAdapter<String> adpWorrying=new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item,arrSame);

		adpBecoming.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpBeingSo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpFeeling.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpFeelingAfraid.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpHowDifficult.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpNotbeing.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpTrouble.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpWorrying.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSpnBecoming.setAdapter(adpBecoming);
		mSpnBeingSo.setAdapter(adpBeingSo);
		mSpnFeeling.setAdapter(adpFeeling);
		mSpnFeelingAfraid.setAdapter(adpFeelingAfraid);
		mSpnHowDifficult.setAdapter(adpHowDifficult);
		mSpnNotbeing.setAdapter(adpNotbeing);
		mSpnTrouble.setAdapter(adpTrouble);
		mSpnWorrying.setAdapter(adpWorrying);
		// Listeners are attached only after every spinner has an adapter, so calculatePoint never
		// reads a spinner that has no items.
		registerEvent();
		
		// The star starts lit only if the stored string equals mValueInPref; when the arguments
		// lacked a class or display name, mValueInPref is null and the star starts off.
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
    	String star = sp.getString(mKey, "");
    	final ImageView starimage = (ImageView)view.findViewById(R.id.starHem);
    	if (star.equals(mValueInPref)) {
    	starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
    	rememberID=1;	
    	} else {
    	starimage.setImageResource(R.drawable.btn_star_big_off);
    	rememberID=2;	
    	}
    	starimage.setOnClickListener(new View.OnClickListener() {

    	public void onClick(View v) {
    	// rememberID drives the toggle: 2 stores the entry and switches to 1, and 1 removes it and
    	// switches back to 2.
    	if (rememberID==2) {
    	SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putString(mKey, mValueInPref);
    	// commit writes synchronously, so the preference is already updated when the icon, toast
    	// and favourite notification follow.
    	editor.commit();
    	starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
    	Toast.makeText(mCtx,"Saved as Favourite",Toast.LENGTH_LONG).show();
    	rememberID=1;
    	Utils.notifyFavoriteModified(mCtx);
    	} else if (rememberID==1){
    	SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
    	SharedPreferences.Editor editor = sp.edit();
    	// Removing by mKey alone clears the entry whatever value it held.
    	editor.remove(mKey);
    	editor.commit();
    	starimage.setImageResource(R.drawable.btn_star_big_off);
    	Toast.makeText(mCtx,"Removed from Favourites",Toast.LENGTH_LONG).show();
    	rememberID=2;	
        Utils.notifyFavoriteModified(mCtx);
    	} else {
    	Toast.makeText(mCtx,rememberID,Toast.LENGTH_LONG).show();		
    	}

    	}	
    	});
		return view;
	}
	/**
	 * Each spinner gets its own listener instance, but all of them just call calculatePoint, so
	 * any change recomputes the whole result.
	 */
	private void registerEvent() {
		try {
			mSpnBecoming.setOnItemSelectedListener(new GAD7ItemSelected());
			mSpnBeingSo.setOnItemSelectedListener(new GAD7ItemSelected());
			mSpnFeeling.setOnItemSelectedListener(new GAD7ItemSelected());
			mSpnFeelingAfraid.setOnItemSelectedListener(new GAD7ItemSelected());
			mSpnHowDifficult.setOnItemSelectedListener(new GAD7ItemSelected());
			mSpnNotbeing.setOnItemSelectedListener(new GAD7ItemSelected());
			mSpnTrouble.setOnItemSelectedListener(new GAD7ItemSelected());
			mSpnWorrying.setOnItemSelectedListener(new GAD7ItemSelected());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each value is read only if its key is present, so a missing key leaves that field at its
	 * previous value.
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
             // The stored favourite value is "className,displayName" and is built only when both
             // parts are non-empty.
             if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
                 mValueInPref = mClassName + "," + mDisplayName;
             }
         }
		
	}
	/**
	 * The result comes only from current spinner positions, so it can be called repeatedly and in
	 * any order.
	 */
	public void calculatePoint()
	{
		int intBecoming=0;int intBeingSo=0;int intFeeling=0;int intFeelingAfraid=0;int intNotbeing=0;
		int intTrouble=0;int intWorrying=0;int intHowDifficult=0;int intTotal=0;
		String strResult="";
		try
		{
			intBecoming=mSpnBecoming.getSelectedItemPosition();
			intBeingSo=mSpnBeingSo.getSelectedItemPosition();
			intFeeling=mSpnFeeling.getSelectedItemPosition();
			intFeelingAfraid=mSpnFeelingAfraid.getSelectedItemPosition();
			intNotbeing=mSpnNotbeing.getSelectedItemPosition();
			intTrouble=mSpnTrouble.getSelectedItemPosition();
			intWorrying=mSpnWorrying.getSelectedItemPosition();
			intHowDifficult=mSpnHowDifficult.getSelectedItemPosition();
			
			// The difficulty answer is excluded, so the total runs from 0 (all "Not at all") to 21
			// (all "Nearly every day").
			intTotal= intBecoming+intBeingSo+intFeeling+intFeelingAfraid+intNotbeing+intTrouble+intWorrying;
			
			// The bands are 0–4, 5–9, 10–14 and 15 or more; for example, positions 1,1,2,0,1,0,1
			// sum to 6, which gives "Mild anxiety disorder."
			if (intTotal<5) strResult="No anxiety disorder.";
			if (intTotal>4 && intTotal<10) strResult="Mild anxiety disorder.";
			if (intTotal>9 && intTotal<15) strResult="Moderate anxiety disorder.";
			if ( intTotal>14) strResult="Severe anxiety disorder.";
			
			// Exactly one sentence is appended, because the difficulty position is always 0 to 3.
			if ( intHowDifficult==0) strResult+=" No functional limitations due to symptoms.";
			if ( intHowDifficult==1) strResult+=" Somewhat functional difficulty with life tasks";
			if ( intHowDifficult==2) strResult+=" Patient finding it \"very difficult\" to perform life tasks";
			if ( intHowDifficult==3) strResult+=" Patient finding it \"extremely difficult\" to perform life tasks.";
			
			mTvScoreResult.setText(String.valueOf(intTotal));
			mTvResult.setText(strResult);
		}
		catch (Exception e)	{
			e.printStackTrace();
		}
	}
	
	/**
	 * Ignores which item was chosen and recalculates from all spinners.
	 */
	class GAD7ItemSelected implements AdapterView.OnItemSelectedListener
	{

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {	
			try{
				calculatePoint();							
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {			
		}
	}
}
