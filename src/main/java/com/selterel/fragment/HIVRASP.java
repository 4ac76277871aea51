/*
 * Estimates a risk percentage for an exposure from four spinner choices, shows it with a treatment
 * message, and lets the user bookmark the screen. onCreateView reads the bookmark identity from
 * the arguments and binds each string array to its spinner. It then attaches a listener to each
 * spinner that reruns calculatePoint. calculatePoint looks up each selected label in a freshly
 * built map to get a factor, then divides the volume factor by the product of the other three. The
 * star state lives both in rememberID and in the private "bookmarks" preferences, and the two must
 * change together.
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

import java.util.HashMap;

public class HIVRASP extends Fragment{
	private static final String TAG = HIVRASP.class.getSimpleName();
	private Context mCtx;
	private Spinner mSpnSourcePopul;
	private Spinner mSpnInnocTypes;
	private Spinner mSpnMethodTrans;
	private Spinner mSpnVolInoculum;
	private TextView mTvResult;
	private TextView mTvScrResult;
	private String mKey, mClassName, mDisplayName;
	private String mValueInPref;
	/**
	 * 1 means the bookmark is stored and 2 means it is not; the star click handler branches on it
	 * and flips it after each preference write.
	 */
	private int rememberID;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_hivrasp, container, false);
		mCtx = getActivity();
		// Must run before the preference lookup below, because mKey and mValueInPref come from the
		// arguments.
		getDataFromBundle();
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx)
				.getWindow().getDecorView().getWindowToken(), 2);
		mSpnSourcePopul = (Spinner) view.findViewById(R.id.act_hivrasp_spn_SourcePopul);
		mSpnInnocTypes = (Spinner) view.findViewById(R.id.act_hivrasp_spn_InnocTypes);
		mSpnMethodTrans = (Spinner) view.findViewById(R.id.act_hivrasp_spn_MethodTrans);
		mSpnVolInoculum = (Spinner) view.findViewById(R.id.act_hivrasp_spn_VolInoculum);
		mTvResult = (TextView) view.findViewById(R.id.act_hivrasp_tv_Result);
		mTvScrResult = (TextView) view.findViewById(R.id.act_hivrasp_tv_ScoreResult);
		
		// Each adapter shows the array text as is, and calculatePoint maps that same text back to
		// a factor, so array strings and map keys must stay identical.
		ArrayAdapter<String> adpInnocTypes = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, arrInnocTypes);
		
		ArrayAdapter<String> adpMethodTransm = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, arrMethodTransm);
		
		ArrayAdapter<String> adpSourcePopu = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, arrSourcePopu);
		
		ArrayAdapter<String> adpVolInoculum = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, arrVolInoculum);
		
		adpInnocTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpMethodTransm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpSourcePopu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adpVolInoculum.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		mSpnInnocTypes.setAdapter(adpInnocTypes);
		mSpnMethodTrans.setAdapter(adpMethodTransm);
		mSpnSourcePopul.setAdapter(adpSourcePopu);
		mSpnVolInoculum.setAdapter(adpVolInoculum);
		
		// Listeners are attached only after the adapters are set, so a selection callback always
		// finds an adapter to read from.
		registrEvent();
		
 
		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		// The stored value is compared with the class and display name pair; when mValueInPref is
		// null the comparison is false and the star starts off.
		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;
		}
		starimage.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				// Not yet bookmarked: store the pair under mKey and commit synchronously, then
				// show the star as on.
				if(rememberID==2){
				 
					
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", Context.MODE_PRIVATE);

					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
				    rememberID =  1 ;
				    Utils.notifyFavoriteModified(mCtx);
					}else if(rememberID ==1){
						SharedPreferences sp = getActivity()
								.getApplicationContext().getSharedPreferences(
										"bookmarks", Context.MODE_PRIVATE);

						SharedPreferences.Editor editor = sp.edit();
						editor.remove(mKey);
						editor.commit();
						starimage
								.setImageResource(R.drawable.btn_star_big_off);
						 
						Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG)
								.show();
						rememberID = 2;
						Utils.notifyFavoriteModified(mCtx);
					}else{
						Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG)
						.show();
						
					}
				
				
			}
		});
		
		
		return view;
	}
	
	/**
	 * Each spinner gets its own listener instance, and each one calls the same calculatePoint, so
	 * changing any choice recomputes from all four current selections.
	 */
	private void registrEvent(){
		try {
			mSpnInnocTypes.setOnItemSelectedListener(new HIVRASPItemSelected());
			mSpnMethodTrans.setOnItemSelectedListener(new HIVRASPItemSelected());
			mSpnSourcePopul.setOnItemSelectedListener(new HIVRASPItemSelected());
			mSpnVolInoculum.setOnItemSelectedListener(new HIVRASPItemSelected());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * mValueInPref is built as "class,display" only when both names are non-empty; otherwise it
	 * stays null.
	 */
	private void getDataFromBundle() {
		Bundle bundle = getArguments();
		if (null != bundle) {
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
	 * Bridges spinner selection to calculatePoint; exceptions are printed and swallowed, so a
	 * failed calculation leaves the previous result on screen, and onNothingSelected does nothing.
	 */
	class HIVRASPItemSelected implements AdapterView.OnItemSelectedListener{

		
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				calculatePoint();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}


		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}

	public void calculatePoint(){
		try {
			String strValperc = "";
			String msg = "";
			// A null selection, or a label missing from its map, throws here or at the unboxing
			// below; the outer catch then leaves both result views unchanged.
			String strInnocTypes = mSpnInnocTypes.getSelectedItem().toString();
			String strMethodTrans = mSpnMethodTrans.getSelectedItem().toString();
			String strSourcePopul = mSpnSourcePopul.getSelectedItem().toString();
			String strVolInoculum = mSpnVolInoculum.getSelectedItem().toString();
				
			// For source, fluid and route, a larger factor means lower risk; for volume, a larger
			// factor means higher risk.
			HashMap<String, Integer> hashInnocTypes = getInnocTypes();
			HashMap<String, Integer> hashMethodTrans = getMethod();
			HashMap<String, Integer> hashSourcePopul = getSource();
			HashMap<String, Integer> hashVolInoculum = getVolume();
			
			int innoc = hashInnocTypes.get(strInnocTypes);
			int method = hashMethodTrans.get(strMethodTrans);
			int source = hashSourcePopul.get(strSourcePopul);
			int volume = hashVolInoculum.get(strVolInoculum);
			// risk is 1 in (source * fluid * route) / volume
			double mult = source*innoc*method;
			Log.d(TAG, "mult=="+mult);
			// Example: asymptomatic source 10, fresh blood 1 and deep intramuscular 10 give mult
			// 100; measurable volume 10 then gives v = 10 / 100 = 0.1, shown as 10.0 %.
			double v = 1/mult;
			Log.d(TAG, "v=="+v);
			v *= volume;
			// A probability cannot exceed 1, so the risk is capped at 100 % (1 in 1).
			v = Math.min(v, 1);
			Log.d(TAG, "v=="+v);
			double valuepercent = v*100;
			Log.d(TAG, "valuepercent=="+valuepercent);
			// Rounds the percentage to three decimals: 0.0033333 becomes 3.3333, then 3, then
			// 0.003.
			double val = valuepercent*1000;
			Log.d(TAG, "val ==" + val);
			double rd = Math.round(val);
			Log.d(TAG, "rd=="+rd);
			valuepercent = rd/1000;
			Log.d(TAG, "valuepercent=="+valuepercent);
			// After the three-decimal rounding, this holds only when the value rounded to 0.0. For
			// example, factors 1000, 1000 and 1000 with trace volume 1 give v = 0.000000001.
			if(valuepercent<0.0001){
				
				strValperc = "<<0.001";
			}
			// Uses the unrounded v, so valueround is the N of a 1-in-N risk, and because v is
			// capped at 1 it is at least 1. Example: mult 100000 with volume 3 gives v = 0.00003
			// and N = 33333, which falls in the optional-but-not-recommended band.
			int valueround =(int) Math.round(1/v);
			// The four bands cover every N from 1 upward without overlap, so msg is always
			// replaced.
			if(valueround<=1000){
				msg = " Treatment definitely indicated";
			}
			
			if (valueround>1000 && valueround<=10000) {
				msg = " Treatment recommended, but optional";
			}
			if(valueround>10000 && valueround<=100000){
				msg =" Treatment optional but not recommended";
			}
			if (valueround>100000) {
				msg = " Treatment not indicated";
			}
			
			
			
			// Shows the marker text instead of 0.0 for risks that round to zero.
			if(strValperc.equals("<<0.001")){
				mTvScrResult.setText(strValperc + " %");
				mTvResult.setText(msg);
			}
			else{
				mTvScrResult.setText(String.valueOf(valuepercent) + " %");
				mTvResult.setText(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Array order is the spinner order. With every first item selected, the factors are 1, 1, 1
	 * and volume is 100, so the risk is capped at 100.0 % and an N of 1.
	 */
	private String[] arrSourcePopu = {"Known HIV+: Acute AIDS Illness*", 
		"Known HIV+: Asymptomatic HIV", "Unknown HIV Status: High-Risk Situation**",
		 "Unknown HIV Status: Low-Risk Situation"};
	
	/**
	 * These strings must match the keys in getInnocTypes exactly.
	 */
	private String[] arrInnocTypes = {"Fresh Blood",
		 "Other High-Risk Fluids (ex: semen)", "Dried Old Blood",
		 "Low-Risk Secretions (ex: tears, urine, saliva)"};
	
	/**
	 * These strings must match the keys in getMethod exactly.
	 */
	private String[] arrMethodTransm = {"Intravenous", 
		"Deep Intramuscular", "Deep Transcutaneous with Visible Bleeding",
		 "Superficial Transcutaneous Without Bleeding", "Mucosal Contact Only",
		 "Intact Skin"};
	
	/**
	 * These strings must match the keys in getVolume exactly; here the first item carries the
	 * largest factor.
	 */
	private String[] arrVolInoculum = {"Massive",
		 "Measurable (>1mL)", "Moderate (Large-bore, hollow needle >22G)", 
		 "Small (Small-bore, hollow needle)", "Trace (Ex: Suture needle)"};
	
	/**
	 * Rebuilt on every calculation; keys are the spinner labels, and each fluid factor is ten
	 * times the one before.
	 */
	private HashMap<String, Integer> getInnocTypes(){
		HashMap<String, Integer> hashInnoc = new HashMap<String, Integer>();
		try {
			hashInnoc.put("Fresh Blood",1);
			hashInnoc.put("Other High-Risk Fluids (ex: semen)",10);
			hashInnoc.put("Dried Old Blood", 100);
			hashInnoc.put("Low-Risk Secretions (ex: tears, urine, saliva)", 1000);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashInnoc;
	}
	
	/**
	 * Source factors rise tenfold per step, so each lower-risk source cuts the computed risk by a
	 * factor of ten.
	 */
	private HashMap<String, Integer> getSource(){
		HashMap<String, Integer> hashSource = new HashMap<String, Integer>();
		try {
			hashSource.put("Known HIV+: Acute AIDS Illness*", 1);
			hashSource.put("Known HIV+: Asymptomatic HIV", 10);
			hashSource.put("Unknown HIV Status: High-Risk Situation**", 100);
			hashSource.put("Unknown HIV Status: Low-Risk Situation", 1000);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hashSource;
	}
	
	/**
	 * Route factors are not evenly spaced: 1, 10, 100, 200, 500, 1000.
	 */
	private HashMap<String, Integer> getMethod(){
		HashMap<String, Integer> hashMethod = new HashMap<String, Integer>();
		try {
			hashMethod.put("Intravenous", 1);
			hashMethod.put("Deep Intramuscular", 10);
			hashMethod.put("Deep Transcutaneous with Visible Bleeding", 100);
			hashMethod.put("Superficial Transcutaneous Without Bleeding", 200);
			hashMethod.put("Mucosal Contact Only", 500);
			hashMethod.put("Intact Skin", 1000);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hashMethod;
	}
	
	/**
	 * Volume is the numerator, so Massive at 100 with all other factors at 1 gives v = 100 before
	 * the cap brings it down to 1.
	 */
	private HashMap<String, Integer> getVolume(){
		HashMap<String, Integer> hashVolume = new HashMap<String, Integer>();
		try {
			hashVolume.put("Massive", 100);
			hashVolume.put("Measurable (>1mL)", 10);
			hashVolume.put("Moderate (Large-bore, hollow needle >22G)", 5);
			hashVolume.put("Small (Small-bore, hollow needle)", 3);
			hashVolume.put("Trace (Ex: Suture needle)", 1);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return hashVolume;
		
	}

}
