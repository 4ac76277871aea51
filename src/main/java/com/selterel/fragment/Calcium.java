/*
 * Computes an albumin-corrected calcium value from three numeric fields, re-running the
 * calculation on every text edit and on every unit-switch change. The unit switch controls the
 * field labels, the default normal albumin (4 or 40) and, through Converter and a final 0.25
 * factor, the unit of the shown result. The switch starts in the unit returned by
 * Utils.getDefaultUnit. The star icon reads and toggles a bookmark entry in the "bookmarks"
 * SharedPreferences file, using a key and value built from the fragment arguments, with rememberID
 * tracking its state.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class Calcium extends Fragment {

	private EditText inputOne, inputTwo, inputThree;
	private TextView finalResult;
	/**
	 * Last computed value: in mmol/L after the SI step, otherwise in mg/dL. Only
	 * curbCheckboxClicked writes it.
	 */
	private double result;
	private Context mCtx;
	private Switch mUnitSwitch;
	private String mValueInPref;
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	private int rememberID;
	private static final String TAG = Calcium.class.getSimpleName();
	
	public Calcium () 
	{
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
	    View view = inflater.inflate(R.layout.medi_frag_calcium, container, false);
	    this.mCtx = getActivity();
	    getDataFromBundle();
	    
	    inputOne = (EditText) view.findViewById(R.id.one);
	    inputTwo = (EditText) view.findViewById(R.id.two);
	    inputThree = (EditText) view.findViewById(R.id.three);

	    finalResult = (TextView) view.findViewById(R.id.score);
	    
	    mUnitSwitch = (Switch) view.findViewById(R.id.cms_inches_spinner);
	    mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				try{
					// Relabels the fields for the chosen unit and resets the normal albumin to
					// that unit's default. The explicit curbCheckboxClicked call below then
					// recalculates with the new unit.
					if(mUnitSwitch.getUnits() == AppContants.US_UNIT){
						((TextView)view.findViewById(R.id.textView1)).setText("Serum Calcium (mg/dL)");
						((TextView)view.findViewById(R.id.textView2)).setText("Normal Albumin (g/dL)");
						((TextView)view.findViewById(R.id.textView3)).setText("Patient Albumin (g/dL)");
						inputTwo.setText("4");
					}else{
						((TextView)view.findViewById(R.id.textView1)).setText("Serum Calcium (mmol/L)");
						((TextView)view.findViewById(R.id.textView2)).setText("Normal Albumin (g/L)");
						((TextView)view.findViewById(R.id.textView3)).setText("Patient Albumin (g/L)");
						inputTwo.setText("40");
					}
					curbCheckboxClicked(null);
				} catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	    
	    // Applied after the switch listener is attached, so any change of checked state caused by
	    // setUnits also updates the labels and the default albumin.
	    int defaultBMIUnit = Utils.getDefaultUnit(mCtx);
	    if(defaultBMIUnit == AppContants.SI_UNIT){
	    	mUnitSwitch.setUnits(AppContants.SI_UNIT);
	    }else{
	    	mUnitSwitch.setUnits(AppContants.US_UNIT);
	    }
	    
	    // Each watcher recalculates on every keystroke. Partial text such as "." or "-" fails to
	    // parse and shows the invalid-number toast.
	    inputOne.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				curbCheckboxClicked(null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	    
	    inputTwo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				curbCheckboxClicked(null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

	    inputThree.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				curbCheckboxClicked(null);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	    
	    //To get to see whether the Item you clicked on was bookmarked
	 	SharedPreferences sp = getActivity().getApplicationContext()
	 	        .getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
	 	
	 	String star = sp.getString(mKey, ""); //get the key from which the item was clicked, default = ""
	 	
	 	ImageView starimage = (ImageView) view.findViewById(R.id.starBmi);
	         
	 	// Same bookmark check as in CIWAArAlco: the star is on only if the stored value equals
	 	// this screen's class/display pair. rememberID is set to match.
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
	 		public void onClick(View v)
	 		{		
	 			// State 2 saves the bookmark and moves to 1, and state 1 removes it and moves to
	 			// 2, so taps alternate.
	 			if (rememberID == 2)
	 			{
	 				SharedPreferences sp = getActivity()
	 			            .getApplicationContext().getSharedPreferences(
	 			                    "bookmarks", Context.MODE_PRIVATE);

	 				SharedPreferences.Editor editor = sp.edit();
	 				editor.putString(mKey, mValueInPref);
	 				editor.commit();		            
	 	            
	 	            starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
	 	            Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG)
	 	                    .show();
	 	            rememberID = 1;	
	 	            Utils.notifyFavoriteModified(mCtx);
	 			}
	 			else if(rememberID == 1)
	 			{
	 				SharedPreferences sp = getActivity()
	 			            .getApplicationContext().getSharedPreferences(
	 			                    "bookmarks", Context.MODE_PRIVATE);
	 				
	 				SharedPreferences.Editor editor = sp.edit();
	 				editor.remove(mKey);			            
	 				editor.commit();
	 				
	 	            starimage.setImageResource(R.drawable.btn_star_big_off);
	 	            Toast.makeText(mCtx, "Removed from Favourites",
	 	                    Toast.LENGTH_LONG).show();
	 	            rememberID = 2;	
	 	            Utils.notifyFavoriteModified(mCtx);
	 			}
	 			else
	 			{
	 				Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
	 			}
	 		}
	 	});
		return view;
	}
	
	/*
	 * Gets the data from bundle to store in preference
	 */
	private void getDataFromBundle()
	{
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("favorite_key")) {
				this.mKey = bundle.getString("favorite_key");
			}
			if (bundle.containsKey("class_name")) {
				this.mClassName = bundle.getString("class_name");
			}
			if (bundle.containsKey("display_name")) {
				this.mDisplayName = bundle.getString("display_name");
			}
			if(!(TextUtils.isEmpty(mClassName) || TextUtils.isEmpty(mDisplayName)))
				this.mValueInPref = mClassName + "," + mDisplayName;
		}
	}
	
	/**
	 * Calculates only when all three fields are non-empty; otherwise the result shows "0". The
	 * view parameter is unused, so callers pass null.
	 */
	public void curbCheckboxClicked(View view) {
		String test = inputOne.getText().toString();
		String test2 = inputTwo.getText().toString();
		String test3 = inputThree.getText().toString();
		int unit = mUnitSwitch.getUnits();
		if(!TextUtils.isEmpty(test) && !TextUtils.isEmpty(test2) && !TextUtils.isEmpty(test3))
		{
			try {


				// Each input goes through Converter with the current unit before the formula ca +
				// 0.8 × (normal albumin − patient albumin) is applied.
				double finalOne = Converter.convertUS("ca", Double.parseDouble(inputOne.getText().toString()), unit);
				double finalTwo = Converter.convertUS("alb_normal", Double.parseDouble(inputTwo.getText().toString()), unit);
				double finalThree = Converter.convertUS("alb", Double.parseDouble(inputThree.getText().toString()), unit);
				// Worked example with converted values 8, 4 and 2: 8 + 0.8 × (4 − 2) = 9.6.
				result = finalOne + (0.8 * (finalTwo - finalThree));

				// In SI mode the formula result is multiplied by 0.25, e.g. 9.6 becomes 2.4 and
				// shows as "2.4 mmol/L".
				if(unit == AppContants.SI_UNIT){
					// mg/dL to mmol/L
					result = 0.25 * result;

					// "##.##" keeps at most two decimals and drops trailing zeros, e.g. 9.256
					// shows as "9.26" and 2.40 as "2.4".
					DecimalFormat df = new DecimalFormat("##.##");
					String roundedNumber = df.format(result);


					finalResult.setText(roundedNumber + " mmol/L");
				}else{
					DecimalFormat df = new DecimalFormat("##.##");
					String roundedNumber = df.format(result);
					finalResult.setText(roundedNumber + " mg/dL");
				}

			} catch (NumberFormatException nfe)
			{
				Toast.makeText(mCtx, getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
			}	        
		}
		else
		{
			finalResult.setText("0");
		}
	}
}
