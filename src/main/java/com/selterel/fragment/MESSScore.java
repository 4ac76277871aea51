/*
 * Computes an additive limb-injury score from four spinner choices and a checkbox, and lets the
 * user mark the screen as a favourite. onCreateView reads the bookmark identity from the fragment
 * arguments and binds each spinner to one fixed label array. It then attaches listeners so that
 * any selection or checkbox click reruns calculatePoint, and sets up the star toggle.
 * calculatePoint maps each selected label back to a point value by exact string match and shows
 * the sum with a fixed message. The star state is held in rememberID and mirrored in the
 * "bookmarks" preferences under mKey.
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

public class MESSScore extends Fragment {
   
    private TextView mTvResult, mTvScoreResult;
    private Context mCtx;
    private Spinner mSpnLimbIschemia, mSpnPatAgeRange, mSpnShock, mSpnInjMech;
    private String mKey, mClassName, mDisplayName, mValueInPref;
    /**
     * 1 means the screen is currently stored as a favourite and 2 means it is not; the star click
     * handler flips between them and writes the preferences to match.
     */
    private int rememberID;
    private CheckBox mChkLlimb6Hours;
    private static final String TAG = MESSScore.class.getSimpleName();
    
	/**
	 * These labels are compared by exact text in calculatePoint, so an edit here without the
	 * matching equals check leaves that category scoring 0. Points follow position: ischemia 1 to
	 * 3, age 0 to 2, shock 0 to 2, injury mechanism 1 to 4.
	 */
	private String[] arrLimbIschemia = new String[]{"Reduced Pulse but Normal Perfusion", "Pulseless, Paresthesias, Slow Capillary Refill", "Cool, Paralysis, Numb/Insensate"};
	private String[] arrPatientAgeRange = new String[]{ "< 30", "30-50", ">= 50"};
	private String[] arrShock = new String[]{"SBP > 90 mmHg Consistently", "Hypotension Transiently", "Persistent Hypotension"};
	private String[] arrInjuryMechanism = new String[]{ "Low Energy", "Medium Energy", "High Energy", "Very High Energy"};

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medi_frag_mess_score, container, false);
        mCtx = getActivity();
        // Must run before the bookmark check below, because mKey and mValueInPref come from the
        // arguments.
        getDataFromBundle();
        
        // Hides any soft keyboard showing for the activity's window, using its decor view's window
        // token.
        InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(((Activity)mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        
        mChkLlimb6Hours = (CheckBox) view.findViewById(R.id.act_ms_chk_limb_6hours);
        mSpnLimbIschemia = (Spinner) view.findViewById(R.id.act_ms_spn_LimbIschemia);
        mSpnPatAgeRange = (Spinner) view.findViewById(R.id.act_ms_spn_PatAgeRange);
        mSpnShock = (Spinner) view.findViewById(R.id.act_ms_spn_Shock);
        mSpnInjMech = (Spinner) view.findViewById(R.id.act_ms_spn_InjMech);
        mTvResult= (TextView) view.findViewById(R.id.act_ms_tv_Result);
        mTvScoreResult= (TextView) view.findViewById(R.id.act_ms_tv_ScoreResult);
        
        // The selected item of each spinner is a string from its array, which calculatePoint reads
        // back with toString.
        ArrayAdapter<String> adpLimbIschemia = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrLimbIschemia);
        ArrayAdapter<String> adpPatAgeRange= new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrPatientAgeRange);
        ArrayAdapter<String> adpShock= new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrShock);
        ArrayAdapter<String> adpInjMech= new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arrInjuryMechanism);
        
		adpLimbIschemia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpPatAgeRange.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpShock.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpInjMech.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		mSpnLimbIschemia.setAdapter(adpLimbIschemia);
		mSpnPatAgeRange.setAdapter(adpPatAgeRange);
		mSpnShock.setAdapter(adpShock);
		mSpnInjMech.setAdapter(adpInjMech);

		// Registered only after the adapters are set, because the listeners call calculatePoint,
		// which reads each spinner's selected item.
		registerEvent();
		
		// The star starts filled only if the value stored under mKey equals
		// "className,displayName". A missing entry reads as "", and a null mValueInPref never
		// matches, so both leave it unfilled.
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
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
                // Not yet saved: store mValueInPref under mKey with a synchronous commit, fill the
                // star, then report the change through Utils.
                if (rememberID == 2) {
                    SharedPreferences sp = MESSScore.this.getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(mKey, mValueInPref);
                    editor.commit();
                    starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
                    Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
                    rememberID = 1;
                    Utils.notifyFavoriteModified(mCtx);
                } else if (rememberID == 1) {
                    SharedPreferences sp = MESSScore.this.getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove(mKey);
                    editor.commit();
                    starimage.setImageResource(R.drawable.btn_star_big_off);
                    Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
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
	 * Each spinner gets its own listener instance, but all of them only rescore. The checkbox uses
	 * a click listener, so ticking or unticking it recomputes at once.
	 */
	private void registerEvent() {
		
		try{
			mSpnInjMech.setOnItemSelectedListener(new MESSScoreItemSelected());
			mSpnLimbIschemia.setOnItemSelectedListener(new MESSScoreItemSelected());
			mSpnPatAgeRange.setOnItemSelectedListener(new MESSScoreItemSelected());
			mSpnShock.setOnItemSelectedListener(new MESSScoreItemSelected());
			mChkLlimb6Hours.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View view) {
					calculatePoint();
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Each key is optional. mValueInPref is built only when both class_name and display_name are
	 * non-empty; for example "A" and "B" give "A,B". Otherwise it stays null.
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
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = new StringBuilder(mClassName).append(",")
						.append(mDisplayName).toString();
			}
		}

	}
	/**
	 * onNothingSelected does nothing, so the last shown score stays on screen.
	 */
	class MESSScoreItemSelected implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			try{
				calculatePoint();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	}
	
	/**
	 * Sums the four category points, with ischemia multiplied by the time factor. Example:
	 * "Pulseless, Paresthesias, Slow Capillary Refill" (2) with the box ticked gives 4. Adding
	 * "30-50" (1), "Hypotension Transiently" (1) and "High Energy" (3) gives 9. Totals run from 2
	 * to 11 unticked and from 3 to 14 ticked.
	 */
	public void calculatePoint(){
		try {
			int u;
			int time;
			int limbIschemia = 0,patAgeRange= 0,shock=0, injMech = 0;
			// The message is the same for every total; the result is never compared against 7
			// here.
			String msg = "A score >7 predicts a low likelihood of limb/extremity viability.";

			// ischemia points count double when the limb has been ischemic for more than 6 hours
			if(mChkLlimb6Hours.isChecked()) 
				time = 2;
			else
				time=1;
			
			// Each category is recovered from the displayed label text, not from the spinner
			// position.
			String strLimbIschemia = mSpnLimbIschemia.getSelectedItem().toString();
			String strPatAgeRange = mSpnPatAgeRange.getSelectedItem().toString();
			String strShock = mSpnShock.getSelectedItem().toString();
			String strInjMech = mSpnInjMech.getSelectedItem().toString();
			
			if (strLimbIschemia.equals("Reduced Pulse but Normal Perfusion")) {
				limbIschemia = 1;
			} else if (strLimbIschemia.equals("Pulseless, Paresthesias, Slow Capillary Refill")) {
				limbIschemia = 2;
			} else if (strLimbIschemia.equals("Cool, Paralysis, Numb/Insensate")) {
				limbIschemia = 3;
			}
			
			if (strPatAgeRange.equals("< 30")) {
				patAgeRange = 0;
			} else if (strPatAgeRange.equals("30-50")) {
				patAgeRange = 1;
			} else if (strPatAgeRange.equals(">= 50")) {
				patAgeRange = 2;
			}
			
			if (strShock.equals("SBP > 90 mmHg Consistently")) {
				shock = 0;
			} else if (strShock.equals("Hypotension Transiently")) {
				shock = 1;
			} else if (strShock.equals("Persistent Hypotension")) {
				shock = 2;
			}
			
			if (strInjMech.equals("Low Energy")) {
				injMech = 1;
			} else if (strInjMech.equals("Medium Energy")) {
				injMech = 2;
			} else if (strInjMech.equals("High Energy")) {
				injMech = 3;
			} else if (strInjMech.equals("Very High Energy")) {
				injMech = 4;
			}
			
			// Only ischemia is scaled by time; the other three categories are added once.
			u=  (time * limbIschemia) + shock + injMech + patAgeRange;
			
			mTvScoreResult.setText(String.valueOf(u));
			mTvResult.setText(msg);
			

		} catch (Exception e) {
			// After any failure, both result views keep whatever they showed before.
			Log.e(TAG, "Error In calculatePoint()--" + e.getMessage());
			e.printStackTrace();
		}
	}
}
