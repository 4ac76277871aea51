/*
 * Computes the Westley croup score from five spinner choices and shows the total with a severity
 * message, along with a bookmark star. onCreateView hides the soft keyboard, fills the spinners
 * from fixed string arrays and attaches a selection listener to each. It then sets up the star
 * from the "bookmarks" preferences. Any selection change calls calculatePoint, which rereads all
 * five spinners and rebuilds the total, so the result never depends on which spinner changed.
 * Points are matched by the selected label text, so the array strings and the comparisons in
 * calculatePoint must stay identical.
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

public class WestleyCroupScr extends Fragment{
	private static final String TAG = WestleyCroupScr.class.getSimpleName();
	
	  /**
	   * Display labels; calculatePoint compares against these exact strings, so renaming an entry
	   * here without changing it there makes that choice add nothing.
	   */
	  private String[] arrChest = {"None", "Mild", "Moderate","Severe",};
	  /**
	   * Used by both the stridor and cyanosis spinners, which show the same three labels but are
	   * weighted differently in calculatePoint.
	   */
	  private String[] arrSame = {"None", "With Agitation", "At Rest"};
	  private String[] arrLevel = {"Normal", "Disoriented"};
	  private String[] arrAirEntry = {"Normal", "Decreased", "Markedly Decreased"};
	
	private Spinner mSpnChest;
	private Spinner mSpnStridor;
	private Spinner mSpnCyanosis;
	private Spinner mSpnLevel;
	private Spinner mSpnAirEntry;
	
	private TextView mTvResult;
	private TextView mTvScoreResult;
	
	private Context mCtx;
	/**
	 * 1 when the bookmark is stored and 2 when it is not; set in onCreateView before the star can
	 * be clicked.
	 */
	private int rememberID=0;
	
	/* for handling favorite */
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	private String mValueInPref;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_westley_croup_scr, container, false);
		
		mCtx = getActivity();
		getDataFromBundle();
		
	  // The cast requires the fragment to be attached to an Activity; HIDE_NOT_ALWAYS hides the
	  // keyboard only if it was not explicitly shown by the user.
	  InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
	  im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), 
	  InputMethodManager.HIDE_NOT_ALWAYS);
	  
	  mSpnChest = (Spinner) view.findViewById(R.id.act_wcs_spn_Chest);
	  mSpnStridor = (Spinner) view.findViewById(R.id.act_wcs_spn_Stridor);
	  mSpnCyanosis = (Spinner) view.findViewById(R.id.act_wcs_spn_Cyanosis);
	  mSpnLevel = (Spinner) view.findViewById(R.id.act_wcs_spn_Level);
	  mSpnAirEntry = (Spinner) view.findViewById(R.id.act_wcs_spn_AirEntry);
	  
	  mTvResult = (TextView) view.findViewById(R.id.act_wcs_tv_Result);
	  mTvScoreResult = (TextView) view.findViewById(R.id.act_wcs_tv_ScoreResult);

	  // Create an ArrayAdapter using the string array and a default spinner layout
	  ArrayAdapter<String> adpChest = new ArrayAdapter<String>(mCtx,android.R.layout.simple_spinner_item,
	  arrChest);
	  ArrayAdapter<String> adpSame = new ArrayAdapter<String>(mCtx,android.R.layout.simple_spinner_item,
	      arrSame);
	  ArrayAdapter<String> adpLevel = new ArrayAdapter<String>(mCtx,android.R.layout.simple_spinner_item,
            arrLevel);
	  ArrayAdapter<String> adpAirEntry = new ArrayAdapter<String>(mCtx,android.R.layout.simple_spinner_item,
            arrAirEntry);

		adpAirEntry.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		adpSame.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpLevel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpChest.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
	  mSpnAirEntry.setAdapter(adpAirEntry);
	  // Both spinners share one adapter instance, but each keeps its own selected position.
	  mSpnStridor.setAdapter(adpSame);
	  mSpnCyanosis.setAdapter(adpSame);
	  mSpnLevel.setAdapter(adpLevel);
	  mSpnChest.setAdapter(adpChest);

		// Listeners are attached after the adapters are set, so calculatePoint always reads
		// spinners that already have items.
		registrEvent();
		
		SharedPreferences sp =getActivity().getApplicationContext().getSharedPreferences("bookmarks",0);
		// A missing key yields "", and mValueInPref is null when the arguments lacked a class or
		// display name, so in either case the star starts off.
		final String star =sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		if(star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}
		// Toggles the bookmark: state 2 stores mValueInPref under mKey, and state 1 removes mKey.
		// commit writes synchronously before the image, toast and state are updated.
		starimage.setOnClickListener( new View.OnClickListener() {
		public void onClick(View v) {
            if(rememberID==2){
            	SharedPreferences sp =getActivity().getApplicationContext().getSharedPreferences("bookmarks",0);
			   	SharedPreferences.Editor editor = sp.edit();
			   	editor.putString(mKey,mValueInPref);
			   	editor.commit();
			   	starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
		       	Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();	
		       	rememberID = 1;
		       	Utils.notifyFavoriteModified(mCtx);
            }
            else if(rememberID==1){
               SharedPreferences sp =getActivity().getApplicationContext().getSharedPreferences("bookmarks",0);
               SharedPreferences.Editor editor = sp.edit();
               editor.remove(mKey);
               editor.commit();
               starimage.setImageResource(R.drawable.btn_star_big_off);
               Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
               rememberID = 2;
               Utils.notifyFavoriteModified(mCtx);
            }
            else{
            	Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
            }
         }
         });
			
		
		return view;
	}

	/**
	 * Each spinner gets its own listener instance, but all of them call the same calculatePoint.
	 */
	private void registrEvent() {
		try{
			mSpnAirEntry.setOnItemSelectedListener(new WestleyCroupScrItemSelected());
			mSpnChest.setOnItemSelectedListener(new WestleyCroupScrItemSelected());
			mSpnCyanosis.setOnItemSelectedListener(new WestleyCroupScrItemSelected());
			mSpnLevel.setOnItemSelectedListener(new WestleyCroupScrItemSelected());
			mSpnStridor.setOnItemSelectedListener(new WestleyCroupScrItemSelected());
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
		
	private void getDataFromBundle() {
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			if(bundle.containsKey("favorite_key"))
				mKey = bundle.getString("favorite_key");
			
			if(bundle.containsKey("class_name"))
				mClassName = bundle.getString("class_name");
			
			if(bundle.containsKey("display_name"))
				mDisplayName = bundle.getString("display_name");
			
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName))
				mValueInPref = new StringBuilder(mClassName).append(",").append(mDisplayName).toString();
		}
	}

	/**
	 * Each field adds at most one weight, because its label matches at most one comparison. The
	 * weights are chest 0 to 3, stridor 0 to 2, cyanosis 0, 4 or 5, level 0 or 5, and air entry 0
	 * to 2, so the total lies between 0 and 17.
	 */
	public void calculatePoint(){
		try{
			String msg = "";
			int u = 0;
			
			String
			strChest = mSpnChest.getSelectedItem().toString();        
			String strStridor = mSpnStridor.getSelectedItem().toString();
			String strCyanosis = mSpnCyanosis.getSelectedItem().toString();
			String strLevel = mSpnLevel.getSelectedItem().toString();
			String strAirEntry = mSpnAirEntry.getSelectedItem().toString();
			
			if(strChest.equals("None")){u+=0;}
			if(strChest.equals("Mild")){u+=1;}
			if(strChest.equals("Moderate")){u+=2;}
			if(strChest.equals("Severe")){u+=3;}
			
			if(strStridor.equals("None")){u+=0;}
			if(strStridor.equals("With Agitation")){u+=1;}
			if(strStridor.equals("At Rest")){u+=2;}
			 
			if(strCyanosis.equals("None")){u+=0;}
			if(strCyanosis.equals("With Agitation")){u+=4;}
			if(strCyanosis.equals("At Rest")){u+=5;}
			
			if(strLevel.equals("Normal")){u+=0;}
			if(strLevel.equals("Disoriented")){u+=5;}			

			if(strAirEntry.equals("Normal")){u+=0;}
			if(strAirEntry.equals("Decreased")){u+=1;}
			if(strAirEntry.equals("Markedly Decreased")){u+=2;}
			 
			// The ranges are disjoint, so exactly one message is set: above 11 is failure, 6 to 11
			// severe, 3 to 5 moderate and below 3 mild. For example, moderate chest (2), stridor
			// at rest (2) and decreased air entry (1) give 5, which is moderate; adding cyanosis
			// with agitation (4) makes 9, which is severe.
			if(u>11){
			 msg = "Impending respiratory failure indicated! The child may require intubation!";
			}if(u<12 && u>5){
			 msg = "Severe croup; Admission is recommended.";
			}if(u<6 && u>2){
			 msg = "Moderate croup severity.";
			}if(u<3){
			 msg = "Mild croup severity.";
			}
			
			mTvScoreResult.setText(String.valueOf(u));
			mTvResult.setText(msg);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	class WestleyCroupScrItemSelected implements AdapterView.OnItemSelectedListener{

	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	    try{
	      calculatePoint();
	    }catch(Exception exp){
	      exp.printStackTrace();
	    }
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
		
	}
}
