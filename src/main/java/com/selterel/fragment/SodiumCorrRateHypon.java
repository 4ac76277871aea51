/*
 * Computes hourly infusion rates of a chosen intravenous fluid from the patient's weight, serum
 * sodium, sex, age group and fluid type, and lets the screen be bookmarked with a star.
 * onCreateView looks up the views, fills the fluid spinner, sets the labels for SI units, attaches
 * the listeners and restores the star from the "bookmarks" preferences. Each text edit, spinner
 * selection or unit-switch change ends in calculatePoints, which reads every input again and
 * rewrites the three result views. The star handler and the initial star state share rememberID,
 * mKey and mValueInPref, which are read from the fragment arguments before anything else.
 */
package com.selterel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import org.jraf.android.backport.switchwidget.Switch;

public class SodiumCorrRateHypon extends Fragment {

	private static final String TAG = SodiumCorrRateHypon.class.getSimpleName();
	private EditText mEdtWeight;
	private EditText mEdtSodium;
	private Spinner mSpnFluidType;
	private Spinner mSpnSex;
	private Spinner mSpnAgeYears;
	/**
	 * Bookmark state of the star: 1 means mValueInPref is stored under mKey in the bookmarks
	 * preferences, 2 means it is not, and the click handler flips between the two.
	 */
	private int rememberID;
	private Switch mUnitSwitch;
	private TextView mTvWeight;
	private TextView mTvSodium;

	private TextView mTvResult05;
	private TextView mTvResult10;
	private TextView mTvResult20;
	
	private RadioGroup mRGrSex;
	private RadioButton mRBtnFemale;
	private RadioButton mRBtnMale;

	private RadioGroup mRGrAgeYear;
	private RadioButton mRBtnAdult;
	private RadioButton mRBtnChild;
	private RadioButton mRBtnElderly;
	
	private Context mCtx;
	private String mKey;
	/**
	 * Value written to the bookmarks preferences, built as class name, a comma, then display name;
	 * it stays null unless both argument strings are non-empty.
	 */
	private String mValueInPref;
	private String mClassName;
	private String mDisplayName;
	
	/**
	 * Spinner labels for the fluid choice; calculatePoints matches these exact strings to pick the
	 * fluid's sodium concentration, so a label edited here without the matching branch there
	 * leaves the concentration at 0.
	 */
	private  String[] arrFluid = {"3% Saline(513 Na mmol/L)",
            "Normal Saline(154 Na mmol/L)",
            "Ringer's Lactate(130 Na mmol/L)",
            "1/2 Normal Saline(77 Na mmol/L)"
            };	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_sodium_corr_rate_hypon, container, false);
		mCtx = getActivity();
		
		// Runs first because the star setup below compares the stored preference against mKey and
		// mValueInPref.
		getDataFromBundle();
		
		// Hides any soft keyboard that is open when the screen is created.
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow( ((Activity) mCtx).
				getWindow().getDecorView().
				getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		
		mEdtWeight = (EditText) view.findViewById(R.id.act_scrh_edt_Weight);
		mEdtSodium = (EditText) view.findViewById(R.id.act_scrh_edt_Sodium);
		mSpnFluidType = (Spinner) view.findViewById(R.id.act_scrh_spn_FluidType);
		mSpnSex = (Spinner) view.findViewById(R.id.act_scrh_spn_Sex);
		mSpnAgeYears = (Spinner) view.findViewById(R.id.act_scrh_spn_AgeYears);
		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);
		mTvWeight = (TextView) view.findViewById(R.id.act_scrh_tv_Weight);
		mTvSodium = (TextView) view.findViewById(R.id.act_scrh_tv_Sodium);
		
		mTvResult05 = (TextView) view.findViewById(R.id.act_scrh_tv_Result05);
		mTvResult10 = (TextView) view.findViewById(R.id.act_scrh_tv_Result10);
		mTvResult20 = (TextView) view.findViewById(R.id.act_scrh_tv_Result20);
		
		ArrayAdapter<String> adpFluid = new ArrayAdapter<String>( mCtx,
				android.R.layout.simple_spinner_item, arrFluid ); 
				adpFluid.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
				mSpnFluidType.setAdapter( adpFluid );
		
		// Must run after every view above is looked up, because refrashLabel ends by calling
		// calculatePoints, which reads the edit texts, spinners and switch.
		refrashLabel(AppContants.SI_UNIT);
		registerEvent();
		
		 SharedPreferences sp = getActivity().
				  getApplicationContext().
					getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
			  // An absent key yields an empty string, so the star shows as off unless the stored
			  // value equals mValueInPref.
			  String star = sp.getString(mKey, "");
			  final ImageView starimage = (ImageView)view.findViewById(R.id.starHem);
			  if(star.equals(mValueInPref)){
				  starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
				  rememberID = 1;}
			  else{
				  starimage.setImageResource(R.drawable.btn_star_big_off);
				  rememberID = 2;}
			  starimage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Not bookmarked yet: store the value under mKey, switch the star image on,
					// show a toast and report the change through Utils.notifyFavoriteModified.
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
		return view;
	}
	
	/**
	 * Wires every input to a recalculation: both edit texts, the sex, age and fluid spinners, and
	 * the unit switch through refrashLabel. One try covers all of it, so a failure logs the error
	 * and leaves the later listeners unregistered.
	 */
	private void registerEvent() {
		try {
			mEdtSodium.addTextChangedListener(new SodiumCorrRateHyponTextWatcher());
			mEdtWeight.addTextChangedListener(new SodiumCorrRateHyponTextWatcher());
			mSpnSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected( AdapterView<?> adpView, View selectedItemView,
											int position, long id) {
					try {
						calculatePoints();
					} catch (Exception e) {
						Log.e(TAG, "Error In onItemSelected()--"+ e.getMessage());
					}
				}

				@Override
				public void onNothingSelected( AdapterView<?> arg0) {

				}
			});
			
			mSpnAgeYears.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void  onItemSelected(	AdapterView<?> adpView, View selectedItemView,
                                                int position, long id) {
					try {
						calculatePoints();
					} catch (Exception e) {
						Log.e(TAG, "Error In onItemSelected()--"+ e.getMessage());
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
			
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
			
			// The switch listener is attached before the stored default unit is applied, so any
			// change notification from setUnits reaches refrashLabel and relabels the fields.
			int defaultUnit = Utils.getDefaultUnit(mCtx);
			if(defaultUnit == AppContants.SI_UNIT){
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			}else{
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}
			
			mSpnFluidType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> adpView, View selectedItemView,
                                           int position, long id) {
					try {
						calculatePoints();
					} catch (Exception e) {
						Log.e(TAG, "Error In onItemSelected()--"+ e.getMessage());
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		
		} catch (Exception e) {
			Log.e(TAG, "Error In registrEvent()--" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the labels change; the typed numbers stay as they are and are re-read through Converter
	 * with the switch's current unit when calculatePoints runs at the end.
	 */
	protected void refrashLabel(int unit) {
		try {
			if(unit == AppContants.SI_UNIT){
				mTvWeight.setText("Weight (kg)");
				mTvSodium.setText("Sodium (mmol/L)");
			}else{
				mTvWeight.setText("Weight (lb)");
				mTvSodium.setText("Sodium (mEq/L)");
			}
			calculatePoints();
			
		} catch (Exception e) {
			Log.e(TAG, "Error In refrashView()--"+ e.getMessage());
		}
	}
	
	/**
	 * Click listener whose only action is to recalculate.
	 */
	class SodiumCorrRateHyponOnClick implements View.OnClickListener{

		public void onClick( View arg0) {
			try {
				calculatePoints();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Recalculates on every keystroke; text that is not a number, such as a lone ".", makes
	 * parseDouble throw inside calculatePoints, where it is caught and the previous results stay
	 * on screen.
	 */
	public class SodiumCorrRateHyponTextWatcher implements TextWatcher {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, 	int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				calculatePoints();
			} catch (Exception e) {
				Log.e(TAG, "Error In onTextChanged()--"+ e.getMessage());
				e.printStackTrace();
			}
		}
	
	}
	
	
/**
 * Copies the bookmark key, class name and display name from the fragment arguments; with no
 * arguments all of them stay null.
 */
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
	 * Nothing is updated while either field is empty, so the three result views keep whatever text
	 * they last had.
	 */
	public void calculatePoints() {
		// 	- calculates the infusion rates of the selected fluid that raise
		//    the serum sodium by 0.5, 1.0 and 2.0 mmol/L per hour
		//
		//    INPUTS
		//    wt            |  patient weight
		//    na            |  patient sodium
		//
		//   Sex options     male/female(▼)  (drop-down)
		//   Age group       adult/child/elderly(▼)  (drop-down)
		//   fluid type      (▼)  (drop-down)
		//
		//   UNITS
		//   weights       pounds/kg(▼)
		//   sodium        mEq/L/mmol/L(▼) <-> 1 mEq/L = 1 mmol/L
		try {
			double wt = 0 ;
	      	double sodium = 0 ;
	      	double tbw = 0 ;
	      	double totalna = 0 ;
	      	
	      	
			if(!TextUtils.isEmpty(mEdtSodium.getText().toString()) && 
					 !TextUtils.isEmpty(mEdtWeight.getText().toString())){
				
					int status = mUnitSwitch.getUnits();
					// Clears the red alert colour and text that an earlier call may have left in
					// the first result view.
					mTvResult05.setTextColor(Color.BLACK);
					mTvResult05.setText("");
					
					// Both inputs pass through Converter with the current switch state, so the
					// formula below works on the converted values.
					wt = Converter.convertUS("wt", Double.parseDouble( mEdtWeight.getText().toString()), status);
					sodium = Converter.convertUS("na",  Double.parseDouble( mEdtSodium.getText().toString()), status);
					
					String strSex = mSpnSex.getSelectedItem().toString();
					String strAgeYear = mSpnAgeYears.getSelectedItem().toString();
					
					
					// tbw starts as a body-water fraction picked by age group and then sex; an age
					// string other than the three listed leaves it at 0.
					if( strAgeYear.equals( "Elderly")){ // elderly
							if( strSex.equals("Female")){ // female
							    tbw = 0.45 ;
							   }else{
							    tbw = 0.5 ;
							    }
					    }else if ( strAgeYear.equals("Adult")){ //adult
					    	if( strSex.equals("Female")){ // female
							    tbw = 0.5 ;
							   }else{//male
							    tbw = 0.6 ;
							    }
					    	
						}else if (strAgeYear.equals("Child")){//pediatric
							    tbw = 0.6 ; 
						}
					
					
					String strFluid = mSpnFluidType.getSelectedItem().toString();
					
					// An unmatched fluid label leaves totalna at 0, so any non-negative sodium
					// lands in the alert branch.
					if(strFluid.equals("3% Saline(513 Na mmol/L)")){
						  totalna = 513 ;
					   }else if( strFluid.equals("Normal Saline(154 Na mmol/L)")){						
						   totalna = 154 ;
					   }else if( strFluid.equals("Ringer's Lactate(130 Na mmol/L)")){					
						   totalna = 130 ;
					   }else if( strFluid.equals("1/2 Normal Saline(77 Na mmol/L)")){ // half normal saline
						  totalna = 77 ;
						}
					
					// A fluid with no more sodium than the patient cannot raise serum sodium, so the
					// alert replaces all three rates.
					if(sodium>=totalna) {
								  String alert = "Choose a different fluid: your patient's serum sodium is higher than the fluid's sodium!";
								mTvResult05.setTextColor(Color.RED);
								mTvResult05.setText( alert);
								mTvResult10.setText("");
								mTvResult20.setText("");
								
							  }else{
								// Turns the fraction into total body water from weight; for
								// example, adult male 0.6 with wt 110 gives 0.6 * 110 / 2.2 = 30.
								tbw = tbw * (wt/2.2);
								// expected change in serum sodium per litre of the selected fluid
								double v = (totalna - sodium)/(1 + tbw);
								// A 0.5, 1 or 2 mmol/L per hour rise over 24 hours is 12, 24 or 48
								// mmol/L, needing 12/v litres and so on, divided by 24 hours and
								// times 1000 for ml/hr. With 3% saline, sodium 120 and tbw 30, v =
								// 393 / 31 ≈ 12.68, giving about 39, 79 and 158 ml/hr.
								double v1 = (12 / v)/24 * 1000;
								double v2 = (24 / v)/24 * 1000;
								double v3 = (48 / v)/24 * 1000;
								mTvResult05.setText( Math.round(v1) +" ml/hr " + 
										"\nFluid Rate to Increase Sodium by 0.5 mmol/L/hr");	
								mTvResult10.setText( Math.round(v2) +" ml/hr " + 
										"\nFluid Rate to Increase Sodium by 1.0 mmol/L/hr");
								mTvResult20.setText( Math.round(v3) +" ml/hr " + 
										"\nFluid Rate to Increase Sodium by 2.0 mmol/L/hr");

							  }

				}
		       
		 
		} catch (Exception e) {
		      e.printStackTrace();
		    }
	}
	
}
