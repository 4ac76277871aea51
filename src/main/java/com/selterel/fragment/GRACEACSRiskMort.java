/*
 * Computes a risk score from four numeric fields, a heart-failure sign spinner and three
 * checkboxes, and shows the rounded score with a mortality percentage looked up from it.
 * onCreateView binds the views, fills the spinner, sets the creatinine label and wires the
 * listeners. Every text change, checkbox click, spinner selection and unit switch change reruns
 * calculatePoints, which recomputes everything from the current widgets rather than keeping
 * running totals. The star image toggles a favourite entry in the "bookmarks" shared preferences.
 * getDataFromBundle must run before those preferences are read, since it supplies the entry's key
 * and value.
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
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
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

import org.jraf.android.backport.switchwidget.Switch;

/**
 * Keeps no score state between calculations; the widgets are the only input store, so any new
 * input view needs its own listener in registerEvent to keep the result current.
 */
public class GRACEACSRiskMort extends Fragment {
	private static final String TAG = GRACEACSRiskMort.class.getSimpleName();
	private EditText mEdtAge, mEdtPulse, mEdtSystolicBP, mEdtCreatinine;
	private CheckBox mChkCardiacArrest, mChkSTSegment, mChkElevAbn;
	private Switch mUnitSwitch;
	private Spinner mSpnSign;
	private TextView mTvScoreResult, mTvPercent, mTvCreatinine;
	private Context mCtx;
	/**
	 * mKey and mValueInPref come from the fragment arguments; mValueInPref stays null unless both
	 * class_name and display_name are non-empty, and in that case the star always starts off.
	 */
	private String mKey, mClassName, mDisplayName, mValueInPref;
	// 1 = saved as favourite, 2 = not saved
	private int rememberID;
	
	/**
	 * calculatePoints matches these exact strings to award 0, 15, 29 or 44 points, so changing a
	 * label here without changing its equals test there gives that choice 0 points.
	 */
	String[] mArrStrSign = {
			"No CHF",
			"Rales and/or JVD", 
			"Pulmonary Edema",
			"Cardiogenic Shock"
			};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_grace_acs_risk_mort, container, false);
		mCtx = getActivity();
		// Arguments are read first because mKey and mValueInPref are needed below, when the star's
		// saved state is checked.
		getDataFromBundle();
		
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
      // Hides any soft keyboard currently shown for the activity window as the screen is built.
      im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		mEdtAge = (EditText) view.findViewById(R.id.act_garm_edt_Age);
		mEdtSystolicBP = (EditText) view.findViewById(R.id.act_garm_edt_SystolicBP);
		mEdtPulse = (EditText) view.findViewById(R.id.act_garm_edt_pulse);
		mEdtCreatinine = (EditText) view.findViewById(R.id.act_garm_edt_Creatinine);
		mChkCardiacArrest = (CheckBox) view.findViewById(R.id.act_garm_chk_CardiacArrest);
		mChkSTSegment = (CheckBox) view.findViewById(R.id.act_garm_chk_STSegment);
		mChkElevAbn = (CheckBox) view.findViewById(R.id.act_garm_chk_ElevAbn);
		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);
		mSpnSign = (Spinner) view.findViewById(R.id.act_garm_spn_sign);
		mTvScoreResult = (TextView) view.findViewById(R.id.act_garm_tv_scr_Result);
		mTvPercent = (TextView) view.findViewById(R.id.act_garm_tv_percent);
		mTvCreatinine = (TextView) view.findViewById(R.id.act_garm_tv_Creatinine);
		
		ArrayAdapter<String> adpSign = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, mArrStrSign);
		adpSign.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpnSign.setAdapter(adpSign);
		
		// Sets the SI creatinine label and runs a first calculation; with the fields still empty,
		// this shows the zero string and a blank percentage.
		refrashLabel(AppContants.SI_UNIT);
		registerEvent();
		
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);	
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		
		// A stored value equal to mValueInPref means this screen is already a favourite; a missing
		// entry reads as "" and so counts as not saved.
		if(star.equals(mValueInPref)){
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID=1;
		} else{
			starimage.setImageResource(R.drawable.btn_star_big_off);		
			rememberID=2;
		}	
		
		starimage.setOnClickListener(new View.OnClickListener(){					
			@Override
			public void onClick(View v) {
				// Each tap writes or removes the entry and flips rememberID, which keeps the
				// image, the stored preference and the flag in step; commit writes synchronously
				// before the toast and the change notice.
				if(rememberID == 2){
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);		
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);				
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();	
					rememberID=1;	
					Utils.notifyFavoriteModified(mCtx);

				} else if(rememberID == 1){
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();	
					rememberID=2;
					Utils.notifyFavoriteModified(mCtx);
				} else{
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();	
				}
			}					
		});	 		 
		
		return view;
		
	}

	private void registerEvent(){
		try{
			mEdtAge.addTextChangedListener(new GRACEACSRiskMortTextWatcher());
			mEdtCreatinine.addTextChangedListener(new GRACEACSRiskMortTextWatcher());
			mEdtPulse.addTextChangedListener(new GRACEACSRiskMortTextWatcher());
			mEdtSystolicBP.addTextChangedListener(new GRACEACSRiskMortTextWatcher());
			
			mChkCardiacArrest.setOnClickListener(new GRACEACSRiskMortCheckChange());
			mChkElevAbn.setOnClickListener(new GRACEACSRiskMortCheckChange());
			mChkSTSegment.setOnClickListener(new GRACEACSRiskMortCheckChange());
			
			// Reads the unit from the switch itself rather than from isChecked, then relabels
			// creatinine and recomputes, because calculatePoints passes that unit to
			// Converter.convertUS with the same typed numbers.
			mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (mUnitSwitch.getUnits() == AppContants.US_UNIT) 
					{
						refrashLabel(AppContants.US_UNIT);
					} else 
					{
		         refrashLabel(AppContants.SI_UNIT);
					}

				}
			});
			
			// The stored default unit is applied after the listener is attached, so any change
			// event that setUnits raises reaches refrashLabel.
			int defaultUnit = Utils.getDefaultUnit(mCtx);
			if(defaultUnit == AppContants.SI_UNIT){
				mUnitSwitch.setUnits(AppContants.SI_UNIT);
			} else {
				mUnitSwitch.setUnits(AppContants.US_UNIT);
			}
			
			mSpnSign.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

				@Override
				public void onItemSelected(AdapterView<?> spinner, View view, int poistion, long id)
				{
					// A new spinner selection changes the heart-failure points, so the whole score
					// is recomputed.
					try  
	 				{
						calculatePoints();
	 				} catch(Exception e) 
	 				{
	 					e.printStackTrace();
	 				}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {					
				}
				
			});
			
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Changes only the creatinine label; the recalculation at the end still runs if setting the
	 * label fails.
	 */
	protected void refrashLabel(int unit) {
	 try {
	 	if (unit == AppContants.SI_UNIT) 
	 	{
	 		mTvCreatinine.setText("Creatinine (\u00b5mol/L)");
	 	} else {
	 		mTvCreatinine.setText("Creatinine (mg/dL)");
	 	}


	 } catch (Exception e) 
	 {
	 	e.printStackTrace();
	 }
	 
	 calculatePoints();	
	} 

	 private void getDataFromBundle(){
			Bundle bundle = getArguments();
			if(bundle != null){
				if(bundle.containsKey("favorite_key")){
					mKey = bundle.getString("favorite_key");
				}
				if(bundle.containsKey("class_name")){
					mClassName = bundle.getString("class_name");
				}
				if(bundle.containsKey("display_name")){
					mDisplayName = bundle.getString("display_name");
				}
				if(!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)){
					mValueInPref = (mClassName + "," + mDisplayName);
				}
			}		
		}
	
	/**
	 * Sums points from eight components and maps the total to a mortality percentage; the result
	 * views are left unchanged only when an exception is caught.
	 */
	private void calculatePoints(){
		double age=0;
		double hr=0;
		double sbp=0;
		double cr=0;
		double agePoint=0;
		double hrPoint=0;
		double sbpPoint=0;
		double crPoint=0;
		double chfPoint=0;
		double stPoint=0;
		double enzPoint=0;
		double arrPoint=0;
		double mortality=0;
		double total=0;
		int unit;
		
		try {
			// All four fields must be non-empty, or the score resets to the zero string and the
			// percentage is cleared. Text that is non-empty but not a number, such as ".", makes
			// parseDouble throw; the catch below logs it and the previous result stays on screen.
			if (!TextUtils.isEmpty(mEdtAge.getText().toString()) && 
					!TextUtils.isEmpty(mEdtCreatinine.getText().toString()) &&
					!TextUtils.isEmpty(mEdtPulse.getText().toString()) &&
					!TextUtils.isEmpty(mEdtSystolicBP.getText().toString())) 
			{
				unit = mUnitSwitch.getUnits();
				// Each value goes through Converter.convertUS with the switch's unit before
				// banding, so the bands below apply to the returned values, not necessarily to the
				// typed ones.
				age = Converter.convertUS("age", Double.parseDouble(mEdtAge.getText().toString()), unit);
				hr = Converter.convertUS("hr", Double.parseDouble(mEdtPulse.getText().toString()), unit);
				sbp = Converter.convertUS("sbp", Double.parseDouble(mEdtSystolicBP.getText().toString()), unit);
				cr = Converter.convertUS("cr", Double.parseDouble(mEdtCreatinine.getText().toString()), unit);

				// Each band is linear from its base value; for example, age 60 gives 36 + 5 × 1.8
				// = 45. A negative value matches no band and scores 0, and ages of 90 and above
				// are capped at 100.
				if(0 <= age && age < 35){
					agePoint += 0;
				} else if(35 <= age && age < 45){
					agePoint += 0+(age-35)*1.8;
				} else if(45 <= age && age < 55){
					agePoint += 18+(age-45)*1.8;
				} else if(55 <= age && age < 65){
					agePoint += 36+(age-55)*1.8;
				} else if(65 <= age && age < 75){
					agePoint += 54+(age-65)*1.9;
				} else if(75 <= age && age < 85){
					agePoint += 73+(age-75)*1.8;
				} else if(85 <= age && age < 90){
					agePoint += 91+(age-85)*1.8;
				} else if(90 <= age){
					agePoint += 100;
				}

				// A heart rate of 120 falls in the 110 to 150 band: 10 + 10 × 0.3 = 13. Rates of
				// 200 or more score 34.
				if(0 <= hr && hr < 70){
					hrPoint += 0;
				} else if(70 <= hr && hr < 80){
					hrPoint += 0+(hr-70)*0.3;
				} else if(80 <= hr && hr < 90){
					hrPoint += 3+(hr-80)*0.2;
				} else if(90 <= hr && hr < 100){
					hrPoint += 5+(hr-90)*0.3;
				} else if(100 <= hr && hr < 110){
					hrPoint += 8+(hr-100)*0.2;
				} else if(110 <= hr && hr < 150){
					hrPoint += 10+(hr-110)*0.3;
				} else if(150 <= hr && hr < 200){
					hrPoint += 22+(hr-150)*0.3;
				} else if(200 <= hr){
					hrPoint += 34;
				}

				// Points fall as pressure rises: below 80 scores the maximum of 40, 125 gives 27 −
				// 5 × 0.3 = 25.5, and 200 or above scores 0.
				if(0 <= sbp && sbp < 80){
					sbpPoint += 40;
				} else if(80 <= sbp && sbp < 100){
					sbpPoint += 40-(sbp-80)*0.3;
				} else if(100 <= sbp && sbp < 110){
					sbpPoint += 34-(sbp-100)*0.3;
				} else if(110 <= sbp && sbp < 120){
					sbpPoint += 31-(sbp-110)*0.4;
				} else if(120 <= sbp && sbp < 130){
					sbpPoint += 27-(sbp-120)*0.3;
				} else if(130 <= sbp && sbp < 140){
					sbpPoint += 24-(sbp-130)*0.3;
				} else if(140 <= sbp && sbp < 150){
					sbpPoint += 20-(sbp-140)*0.4;
				} else if(150 <= sbp && sbp < 160){
					sbpPoint += 17-(sbp-150)*0.3;
				} else if(160 <= sbp && sbp < 180){
					sbpPoint += 14-(sbp-160)*0.3;
				} else if(180 <= sbp && sbp < 200){
					sbpPoint += 8-(sbp-180)*0.4;
				} else if(200 <= sbp){
					sbpPoint += 0;
				}	

				// Creatinine bands run from 0 to 4, with a cap of 28 beyond that; for example, 1.5
				// gives 10 + 0.1 × 5 = 10.5.
				if(0 <= cr && cr < 0.2){
					crPoint += 0+(cr-0)*5;
				} else if(0.2 <= cr && cr < 0.4){
					crPoint += 1+(cr-0.2)*10;
				} else if(0.4 <= cr && cr < 0.6){
					crPoint += 3+(cr-0.4)*5;
				} else if(0.6 <= cr && cr < 0.8){
					crPoint += 4+(cr-0.6)*10;
				} else if(0.8 <= cr && cr < 1){
					crPoint += 6+(cr-0.8)*5;
				} else if(1 <= cr && cr < 1.2){
					crPoint += 7+(cr-1)*5;
				} else if(1.2 <= cr && cr < 1.4){
					crPoint += 8+(cr-1.2)*10;
				} else if(1.4 <= cr && cr < 1.6){
					crPoint += 10+(cr-1.4)*5;
				} else if(1.6 <= cr && cr < 1.8){
					crPoint += 11+(cr-1.6)*10;
				} else if(1.8 <= cr && cr < 2){
					crPoint += 13+(cr-1.8)*5;
				} else if(2 <= cr && cr < 3){
					crPoint += 14+(cr-2)*7;
				} else if(3 <= cr && cr < 4){
					crPoint += 21+(cr-3)*7;
				} else if(4 <= cr){
					crPoint += 28;
				}	

				String selectedSign = mSpnSign.getSelectedItem().toString();
				if(selectedSign.equals("No CHF")){
					chfPoint += 0;
				} else if(selectedSign.equals("Rales and/or JVD")){
					chfPoint += 15;
				} else if(selectedSign.equals("Pulmonary Edema")){
					chfPoint += 29;
				} else if(selectedSign.equals("Cardiogenic Shock")){
					chfPoint += 44;
				}

				// Each checkbox adds fixed points (17, 13 or 30); an unchecked box adds nothing.
				if(mChkSTSegment.isChecked()){
					stPoint += 17;
				}

				if(mChkElevAbn.isChecked()){
					enzPoint += 13;
				}

				if(mChkCardiacArrest.isChecked()){
					arrPoint += 30;
				}

				// With the examples above and "No CHF" selected, total = 45 + 13 + 25.5 + 10.5 =
				// 94.
				total=chfPoint+sbpPoint+hrPoint+agePoint+crPoint+stPoint+enzPoint+arrPoint;

				// These ifs are not chained with else, so every threshold is tested and the last
				// one met wins, giving the percentage for the highest threshold not above the
				// total. A total of 94 passes 88 but not 97, giving 3. Totals below 6 leave 0.
				// Thresholds must stay in ascending order for this to hold.
				if(total >= 6 ) { mortality = 0.2;}
				if(total >= 27 ) { mortality = 0.4;}
				if(total >= 39 ) { mortality = 0.6;}
				if(total >= 48 ) { mortality = 0.8;}
				if(total >= 55 ) { mortality = 1;}
				if(total >= 60 ) { mortality = 1.2;}
				if(total >= 65 ) { mortality = 1.4;}
				if(total >= 69 ) { mortality = 1.6;}
				if(total >= 73 ) { mortality = 1.8;}
				if(total >= 76 ) { mortality = 2;}
				if(total >= 88 ) { mortality = 3;}
				if(total >= 97 ) { mortality = 4;}
				if(total >= 104 ) { mortality = 5;}
				if(total >= 110 ) { mortality = 6;}
				if(total >= 115 ) { mortality = 7;}
				if(total >= 119 ) { mortality = 8;}
				if(total >= 123 ) { mortality = 9;}
				if(total >= 126 ) { mortality = 10;}
				if(total >= 129 ) { mortality = 11;}
				if(total >= 132 ) { mortality = 12;}
				if(total >= 134 ) { mortality = 13;}
				if(total >= 137 ) { mortality = 14;}
				if(total >= 139 ) { mortality = 15;}
				if(total >= 141 ) { mortality = 16;}
				if(total >= 143 ) { mortality = 17;}
				if(total >= 145 ) { mortality = 18;}
				if(total >= 147 ) { mortality = 19;}
				if(total >= 149 ) { mortality = 20;}
				if(total >= 150 ) { mortality = 21;}
				if(total >= 152 ) { mortality = 22;}
				if(total >= 153 ) { mortality = 23;}
				if(total >= 155 ) { mortality = 24;}
				if(total >= 156 ) { mortality = 25;}
				if(total >= 158 ) { mortality = 26;}
				if(total >= 159 ) { mortality = 27;}
				if(total >= 160 ) { mortality = 28;}
				if(total >= 162 ) { mortality = 29;}
				if(total >= 163 ) { mortality = 30;}
				if(total >= 174 ) { mortality = 40;}
				if(total >= 183 ) { mortality = 50;}
				if(total >= 191 ) { mortality = 60;}
				if(total >= 200 ) { mortality = 70;}
				if(total >= 208 ) { mortality = 80;}
				if(total >= 219 ) { mortality = 90;}
				if(total >= 285 ) { mortality = 99;}

				// Math.round rounds half up to a long, so 94.5 shows as 95; the percentage is a
				// double, so 3 prints as "3.0%".
				long intPoint = Math.round(total);
				mTvScoreResult.setText(intPoint + "");
				mTvPercent.setText(mortality + "% Probability of Death From Admission to 6 Months");
			} else {			
				mTvScoreResult.setText(getString(R.string.zero)); 
				mTvPercent.setText("");
			}
		} catch (Exception e) {
			Log.e(TAG, "Error In calculatePoints()--"+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Shared by the three checkboxes; a click recomputes from all widgets, so the listener needs
	 * no knowledge of which box changed.
	 */
	class GRACEACSRiskMortCheckChange implements View.OnClickListener
	{
	

		@Override
		public void onClick(View v)
		{
			try {
				calculatePoints();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only onTextChanged acts, and it recomputes on every keystroke, so partial input such as "-"
	 * goes through the parse-failure path in calculatePoints until a number is complete.
	 */
	public class GRACEACSRiskMortTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				calculatePoints();
			} catch(Exception e){
				e.printStackTrace();
			}			
		}
	}

}
