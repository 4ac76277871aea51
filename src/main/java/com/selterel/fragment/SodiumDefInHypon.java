/*
 * Computes the sodium deficit in mEq from weight, current sodium, desired sodium and sex, and lets
 * the screen be bookmarked with a star. onCreateView reads the bookmark arguments, looks up the
 * views, sets SI labels, attaches the listeners and restores the star state from the "bookmarks"
 * preferences. Every edit, sex change or unit change ends in calculatePoints, which reads all
 * inputs again and rewrites the single result view. rememberID, mKey and mValueInPref are shared
 * by the initial star setup and its click handler.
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
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class SodiumDefInHypon extends Fragment {

	private static final String TAG = SodiumDefInHypon.class.getSimpleName();
	private EditText mEdtWeight;
	private EditText mEdtSodium;
	private EditText mEdtDesSodium;
	private Spinner mSpnSex;
	private TextView mTvSodium;
	private TextView mTvWeight;
	private TextView mTvDesSodium;
	private TextView mTvResult;
	private Switch mUnitSwitch; 
    
	
	private Context mCtx;
	private String mKey;
	/**
	 * Value stored for the bookmark: class name, a comma, then display name; it stays null unless
	 * both are non-empty.
	 */
	private String mValueInPref;
	private String mClassName;
	private String mDisplayName;
	/**
	 * 1 when the bookmark is stored, 2 when it is not; flipped by the star click handler.
	 */
	private int rememberID;
	
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate( R.layout.medi_frag_sodium_def_in_hypon, container, false);
		mCtx = getActivity();
		getDataFromBundle();
		
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow( ((Activity) mCtx).
				getWindow().getDecorView().
				getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		
		mEdtWeight = (EditText) v.findViewById(R.id.act_sdih_edt_Weight);
		mEdtSodium = (EditText) v.findViewById(R.id.act_sdih_edt_Sodium);
		mEdtDesSodium = (EditText) v.findViewById(R.id.act_sdih_edt_DesSodium);
	
	
		mSpnSex = (Spinner)v.findViewById(R.id.act_sdih_spn_Sex);
		mTvSodium = (TextView) v.findViewById(R.id.act_sdih_tv_Sodium);
		mTvWeight = (TextView) v.findViewById(R.id.act_sdih_tv_Weight);
		mTvDesSodium = (TextView) v.findViewById(R.id.act_sdih_tv_DesSodium);
		mTvResult = (TextView) v.findViewById(R.id.act_sdih_tv_Result);
		mUnitSwitch = (Switch) v.findViewById(R.id.act_spn_units);
		
		// Must follow the view lookups, since refrashLabel always ends in calculatePoints, which
		// reads the edit texts, spinner and switch.
		refrashLabel(AppContants.SI_UNIT);
		registerEvent();
		
		 SharedPreferences sp = getActivity().
				  getApplicationContext().
					getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
			  // A missing key reads as an empty string, so the star starts off unless the stored
			  // text equals mValueInPref.
			  String star = sp.getString(mKey, "");
			  final ImageView starimage = (ImageView)v.findViewById(R.id.starHem);
			  if(star.equals(mValueInPref)){
				  starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
				  rememberID = 1;}
			  else{
				  starimage.setImageResource(R.drawable.btn_star_big_off);
				  rememberID = 2;}
			  starimage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(rememberID == 2){
						SharedPreferences sp = getActivity().
								  getApplicationContext().
									getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor= sp.edit();
						  editor.putString(mKey, mValueInPref);
						  editor.commit();
						  starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
						  Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
						  rememberID = 1;
						  Utils.notifyFavoriteModified(mCtx);
					}else if(rememberID == 1){
						SharedPreferences sp = getActivity().
								  getApplicationContext().
									getSharedPreferences("bookmarks", Context.MODE_PRIVATE); 
						SharedPreferences.Editor editor= sp.edit();
						  editor.remove(mKey);
						  editor.commit();
						  starimage.setImageResource(R.drawable.btn_star_big_off);
						  Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
						  rememberID = 2;
						  Utils.notifyFavoriteModified(mCtx);
					}else{
						Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
					}
				}
			});
		
		return v;
	}
	
	
	/**
	 * Three edit texts and the sex spinner recalculate directly; the unit switch goes through
	 * refrashLabel, which relabels and then recalculates.
	 */
	private void registerEvent() {
		try {
			mEdtSodium.addTextChangedListener(new SodiumDefInHyponTextWatcher());
			mEdtDesSodium.addTextChangedListener(new SodiumDefInHyponTextWatcher());
			mEdtWeight.addTextChangedListener(new SodiumDefInHyponTextWatcher());
			
			mUnitSwitch.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
					try {
						if( mUnitSwitch.getUnits() == AppContants.US_UNIT){
							// US
							refrashLabel(AppContants.US_UNIT);
						}else{
							// SI
							refrashLabel(AppContants.SI_UNIT);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Applied after the switch listener is set, so a change notification from setUnits
			// relabels the fields for the stored default unit.
			int defaultUnit = Utils.getDefaultUnit(mCtx);
			if(defaultUnit == AppContants.SI_UNIT){
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			}else{
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}
			mSpnSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
				                           int arg2, long arg3) {
					try {
						calculatePoints();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * calculatePoints is called outside the try, so it still runs when a label update throws.
	 */
	protected void refrashLabel(int unit) {
		try {
			if(unit == AppContants.SI_UNIT){
				mTvSodium.setText("Sodium (mmol/L)");
				mTvDesSodium.setText("Desired Sodium (mmol/L)");
				mTvWeight.setText("Weight (kg)");
			}else{
				mTvSodium.setText("Sodium (mEq/L)");
				mTvDesSodium.setText("Desired Sodium (mEq/L)");
				mTvWeight.setText("Weight (lb)");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		calculatePoints();
	}
	
	
	
	
	private void getDataFromBundle() {
		
		Bundle bundle = getArguments();
		if(bundle!= null){
			if(bundle.containsKey("favorite_key"))
				mKey = bundle.getString("favorite_key");
			
			if(bundle.containsKey("class_name"))
				mClassName = bundle.getString("class_name");
			
			if(bundle.containsKey("display_name"))
				mDisplayName = bundle.getString("display_name");
			
			if(!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)){
				mValueInPref = mClassName + "," + mDisplayName;
			}
			
		}
	}
	
	/**
	 * Recalculates on every keystroke; unparsable text throws inside calculatePoints and is caught
	 * there, leaving the previous result.
	 */
	public class SodiumDefInHyponTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable arg0) {

		}

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			try {
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	
	

	/**
	 * Needs all three fields filled; otherwise the result shows the R.string.zero text instead.
	 */
	public void calculatePoints() {
		// Sodium Deficit in Hyponatremia Calculator
		//
		// 	- calculates the necessary values from sodium deficit
		//
		//    INPUTS
		//    wt            |  patient weight
		//    na_desired    |  desired sodium level. Normal is 135-145 mEq/L
		//    na            |  patient sodium
		//
		// 	 Sex options    male/female(▼)  (drop-down)
		//
		//   OUTPUT
		//   na_deficit    |  deficit of sodium expressed in mEq
		//
		//   UNITS
		//   weights       pounds/kg(▼)
		//   sodium        mEq/L/mmol/L(▼) <-> 1 mEq/L = 1 mmol/L
		
		
		try {
			double wt = 0 ;
			double desiredsodium =0 ;
			double sodium = 0 ;
			double tbw = 0 ;
	       String msg ="mEq";
	 
	       if(!TextUtils.isEmpty(mEdtSodium.getText().toString()) && 
					 !TextUtils.isEmpty(mEdtDesSodium.getText().toString()) &&
					 !TextUtils.isEmpty(mEdtWeight.getText().toString())){
					
					int status = mUnitSwitch.getUnits();
					
					wt = Converter.convertUS("wt", Double.parseDouble( mEdtWeight.getText().toString()), status);
					sodium = Converter.convertUS("na",  Double.parseDouble( mEdtSodium.getText().toString()), status);
					// All three values go through Converter with the same switch state, so current
					// and desired sodium are compared in matching units.
					desiredsodium = Converter.convertUS("na_desired",  Double.parseDouble( mEdtDesSodium.getText().toString()), status);
	       
	       
	       String strSex = mSpnSex.getSelectedItem().toString();
	       
	       // Any sex string other than "Female" gets the 0.6 fraction.
	       if(strSex.equals("Female")){
	    	   tbw = 0.5 ;// 0.50 for adult females
	       }else{// 0.60 for males
	    	   tbw = 0.6 ;
	       }

	    	   Log.d(TAG, "WT==" + wt);
	    	   
	       // Deficit = weight / 2.2 × fraction × (desired − current); for example wt 154, female,
	       // sodium 125 and desired 135 give 70 × 0.5 × 10 = 350. The result is negative when
	       // desired is below current.
	       double v = (((wt/2.2)) * tbw) * (desiredsodium - sodium);
	       
	       // Prints at most two decimals and drops trailing zeros, e.g. 123.456 becomes "123.46"
	       // and 350.0 becomes "350"; msg is appended with no space, giving "350mEq".
	       DecimalFormat df = new DecimalFormat("##.##"); 
	       
	       mTvResult.setText(df.format(v)+msg);
			}else{

				mTvResult.setText(getString(R.string.zero));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
