/*
 * Computes an ABCD2 score and shows the total with a matching percentage, and lets the user star
 * the screen as a favourite. Two spinners (clinical features and duration) score 0 to 2 each, and
 * three checkboxes (blood pressure, age, diabetes) score 1 each, so the total runs from 0 to 7.
 * The listeners on both spinners and the shared checkbox listener all compute that total from the
 * current state of every input. getDataFromBundle runs first in onCreateView because the favourite
 * setup needs mKey and mValueInPref. curbCheckboxClicked scores the same inputs against a 0-9
 * table and also writes a recommendation into tv3.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class ABCD2 extends Fragment {
	/**
	 * Host activity, set in onCreateView and used for system services, resources, toasts and
	 * favourite notifications.
	 */
	private Context mCtx;
	private Spinner spinnerClinical, spinnerDuration;

	private TextView tv, tv2, tv3;

	private String mClassName;
	private String mDisplayName;

	// 1 = saved as favourite, 2 = not saved
	private int rememberID;
	
	/**
	 * mKey is the preference key from "favorite_key"; mValueInPref is "className,displayName", the
	 * value written under mKey when the screen is starred.
	 */
	private String mKey, mValueInPref;
	private CheckBoxClickListener mCheckBoxClickListener;
	private CheckBox age, bloodPressure, diabetes;
	private static final String TAG = ABCD2.class.getSimpleName();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.medi_frag_abcd2, container, false);
		mCtx = getActivity();
		getDataFromBundle();
		
		// The cast to Activity requires the host context to be an activity.
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity)mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		mCheckBoxClickListener = new CheckBoxClickListener();
		bloodPressure = (CheckBox) v.findViewById(R.id.ABCDBloodPressure);
		age = (CheckBox) v.findViewById(R.id.ABCD2Age);
		diabetes = (CheckBox) v.findViewById(R.id.ABCDDiabetes);
		
		bloodPressure.setOnClickListener(mCheckBoxClickListener);
		age.setOnClickListener(mCheckBoxClickListener);
		diabetes.setOnClickListener(mCheckBoxClickListener);
		
		spinnerClinical = (Spinner) v.findViewById(R.id.ABCDClinical);
		spinnerDuration = (Spinner) v.findViewById(R.id.ABCDDuration);
		tv2=(TextView) v.findViewById(R.id.VASCDeathResult);
		tv = (TextView) v.findViewById(R.id.VASCResult);
		tv3 = (TextView) v.findViewById(R.id.VASCRecommendaiton);
		
		// Spinner items come from string arrays, and the scoring below compares the selected text
		// with exact English strings. Array entries must match those strings character for
		// character, since any other text scores 0.
		ArrayAdapter<CharSequence> adapterClinical = ArrayAdapter.createFromResource(
				mCtx, R.array.clinical_text, android.R.layout.simple_spinner_item);
		ArrayAdapter<CharSequence> adapterDuration = ArrayAdapter.createFromResource(
				mCtx, R.array.duration_text, android.R.layout.simple_spinner_item);
		adapterClinical.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterDuration.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerClinical.setAdapter(adapterClinical);
		spinnerDuration.setAdapter(adapterDuration);
		// Spinners also report their initial selection, so this listener fills the result fields
		// when the screen first appears, not only after the user picks.
		spinnerClinical.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				int valuedClinical , valuedDuration, valuedBloodPressure, valuedAge, valuedDiabetes ;
				String clinicalText = spinnerClinical.getSelectedItem().toString();
				String durationText = spinnerDuration.getSelectedItem().toString();
				
				float total = 0;
				
				// Clinical score: "speech difficulty without weakness" is 1, "One-sided face or
				// limb weakness" is 2, and anything else is 0.
				if(clinicalText.equals("speech difficulty without weakness"))
				{valuedClinical=1;}
				
				else if(clinicalText.equals("One-sided face or limb weakness"))
				{valuedClinical = 2;}
				else valuedClinical=0;
				
              // Duration score: "Symptoms 10 to 60 minutes" is 1, "Symptoms > 60 minutes" is 2,
              // and anything else is 0.
              if(durationText.equals("Symptoms 10 to 60 minutes"))
              {valuedDuration=1;}
				
				else if(durationText.equals("Symptoms > 60 minutes"))
				{valuedDuration = 2;}
				else valuedDuration=0;
				
              if(bloodPressure.isChecked())
              {valuedBloodPressure=1;}  
              else valuedBloodPressure=0;
              
              if(age.isChecked())
              {valuedAge=1;}  
              else valuedAge=0;
              
              if(diabetes.isChecked())
              {valuedDiabetes=1;}  
              else valuedDiabetes=0;
				// Example: weakness (2) plus symptoms over 60 minutes (2) plus blood pressure
				// checked (1) gives 5, so tv2 shows "4.1%" and tv shows "5".
				total = valuedClinical + valuedDuration +valuedBloodPressure + valuedAge+ valuedDiabetes;
				 
				// The highest possible total is 2+2+1+1+1 = 7, so every reachable total has a
				// branch. The float only ever holds whole numbers, so == compares exactly.
				if (total == 0) tv2.setText("0.0%");
				if (total == 1) tv2.setText("1.0%");
				if (total == 2) tv2.setText("1.0%");	
				if (total == 3) tv2.setText("1.0%");
				if (total == 4) tv2.setText("4.1%");
				if (total == 5) tv2.setText("4.1%");	
				if (total == 6) tv2.setText("8.1%");
				if (total == 7) tv2.setText("8.1%");

				// The int cast drops the float's ".0", so 5 shows as "5", not "5.0".
				tv.setText(Integer.toString((int) total));
				return;
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		// Runs the same computation as the clinical listener, so a change to either spinner
		// refreshes the result.
		spinnerDuration.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				int valuedClinical , valuedDuration, valuedBloodPressure, valuedAge, valuedDiabetes ;
				String clinicalText = spinnerClinical.getSelectedItem().toString();
				String durationText = spinnerDuration.getSelectedItem().toString();
				
				float total = 0;
				
				if(clinicalText.equals("speech difficulty without weakness"))
				{valuedClinical=1;}
				
				else if(clinicalText.equals("One-sided face or limb weakness"))
				{valuedClinical = 2;}
				else valuedClinical=0;
				
              if(durationText.equals("Symptoms 10 to 60 minutes"))
              {valuedDuration=1;}
				
				else if(durationText.equals("Symptoms > 60 minutes"))
				{valuedDuration = 2;}
				else valuedDuration=0;
				
              if(bloodPressure.isChecked())
              {valuedBloodPressure=1;}  
              else valuedBloodPressure=0;
              
              if(age.isChecked())
              {valuedAge=1;}  
              else valuedAge=0;
              
              if(diabetes.isChecked())
              {valuedDiabetes=1;}  
              else valuedDiabetes=0;
				total = valuedClinical + valuedDuration +valuedBloodPressure + valuedAge+ valuedDiabetes;
				 
				if (total == 0) tv2.setText("0.0%");
				if (total == 1) tv2.setText("1.0%");
				if (total == 2) tv2.setText("1.0%");	
				if (total == 3) tv2.setText("1.0%");
				if (total == 4) tv2.setText("4.1%");
				if (total == 5) tv2.setText("4.1%");	
				if (total == 6) tv2.setText("8.1%");
				if (total == 7) tv2.setText("8.1%");

				tv.setText(Integer.toString((int) total));
				return;
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		// Mode 0 is Context.MODE_PRIVATE. The star starts lit only when the value stored under
		// mKey equals mValueInPref.
		SharedPreferences sp = getActivity().getApplicationContext()
				.getSharedPreferences("bookmarks", 0);
		String star = sp.getString(mKey, "");
		ImageView starimage = (ImageView) v.findViewById(R.id.starHem);

		if (star.equals(mValueInPref)) {
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);

			rememberID = 1;
		} else {
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID = 2;

		}

		// rememberID 2 writes the favourite entry and rememberID 1 removes it. Each branch flips
		// the icon and rememberID, shows a toast and then calls Utils.notifyFavoriteModified.
		starimage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					// commit() writes synchronously, so the entry is stored before listeners are
					// notified.
					editor.commit();
					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);

					Toast.makeText(mCtx, "Saved as Favourite",
							Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					SharedPreferences sp = getActivity()
							.getApplicationContext().getSharedPreferences(
									"bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					// Removing the key, rather than writing an empty value, makes the equality
					// check above read "not starred" next time.
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites",
							Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
				} else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();

				}
			}
		});
		
		return (v);
	}

	/**
	 * Every checkbox click lands here through CheckBoxClickListener. Both spinners must have a
	 * selected item, because getSelectedItem() is dereferenced without a check.
	 */
	public void ABCD2CheckboxClicked()  {
		int valuedClinical , valuedDuration, valuedBloodPressure, valuedAge, valuedDiabetes ;
		String clinicalText = spinnerClinical.getSelectedItem().toString();
		String durationText = spinnerDuration.getSelectedItem().toString();

		float total = 0;
		
		if(clinicalText.equals("speech difficulty without weakness"))
		{valuedClinical=1;}
		
		else if(clinicalText.equals("One-sided face or limb weakness"))
		{valuedClinical = 2;}
		else valuedClinical=0;
		
      if(durationText.equals("Symptoms 10 to 60 minutes"))
      {valuedDuration=1;}
		
		else if(durationText.equals("Symptoms > 60 minutes"))
		{valuedDuration = 2;}
		else valuedDuration=0;
		
      if(bloodPressure.isChecked())
      {valuedBloodPressure=1;}  
      else valuedBloodPressure=0;
      
      if(age.isChecked())
      {valuedAge=1;}  
      else valuedAge=0;
      
      if(diabetes.isChecked())
      {valuedDiabetes=1;}  
      else valuedDiabetes=0;
		// Same 0-7 total as the spinner listeners; for example, only age and diabetes checked
		// gives 2, which shows "1.0%".
		total = valuedClinical + valuedDuration +valuedBloodPressure + valuedAge+valuedDiabetes;
		 
		if (total == 0) tv2.setText("0.0%");
		if (total == 1) tv2.setText("1.0%");
		if (total == 2) tv2.setText("1.0%");	
		if (total == 3) tv2.setText("1.0%");
		if (total == 4) tv2.setText("4.1%");
		if (total == 5) tv2.setText("4.1%");	
		if (total == 6) tv2.setText("8.1%");
		if (total == 7) tv2.setText("8.1%");

		tv.setText(Integer.toString((int) total));
		return;
	}
	/**
	 * Uses the same five inputs but a different table: totals 0 to 9 map to percentages in tv2 and
	 * recommendation text in tv3. These inputs can reach at most 7.
	 */
	public void curbCheckboxClicked(View view) {
		int valuedClinical , valuedDuration, valuedBloodPressure, valuedAge, valuedDiabetes ;
		String clinicalText = spinnerClinical.getSelectedItem().toString();
		String durationText = spinnerDuration.getSelectedItem().toString();

		float total = 0;
		
		if(bloodPressure.isChecked())
	      {valuedBloodPressure=1;}  
	      else valuedBloodPressure=0;
	      
	      if(age.isChecked())
	      {valuedAge=1;}  
	      else valuedAge=0;
	      
	      if(diabetes.isChecked())
	      {valuedDiabetes=1;}  
	      else valuedDiabetes=0;
		
		if(clinicalText.equals("speech difficulty without weakness"))
		{valuedClinical=1;}
		
		else if(clinicalText.equals("One-sided face or limb weakness"))
		{valuedClinical = 2;}
		else valuedClinical=0;
		
      if(durationText.equals("Symptoms 10 to 60 minutes"))
      {valuedDuration=1;}
		
		else if(durationText.equals("Symptoms > 60 minutes"))
		{valuedDuration = 2;}
		else valuedDuration=0;
		
		total = valuedClinical + valuedDuration +valuedBloodPressure + valuedAge+valuedDiabetes;
		// Total 0 has its own recommendation, total 1 has another ("1.3%"), and totals 2 and above
		// share one text while the percentage rises, for example 3 gives "3.2%".
		if (total == 0) {
			tv2.setText("0.0%");
			tv3.setText("None or Aspirin Daily");
		}
		if (total == 1)
		{tv2.setText("1.3%");
		tv3.setText("Aspirin daily,raise INR to 2.0-3.0, or new oral anticoagulant");
	}
		if (total == 2) 
		{tv2.setText("2.2%");
			tv3.setText("Raise INR to 2.0-3.0 or new anticoagulant, unless contraindicated");
		}
		if (total == 3) 
		{tv2.setText("3.2%");
		tv3.setText("Raise INR to 2.0-3.0 or new anticoagulant, unless contraindicated");
		}
		if (total == 4) 
		{tv2.setText("4.0%");
			tv3.setText("Raise INR to 2.0-3.0 or new anticoagulant, unless contraindicated");
		}
		if (total == 5) 
		{tv2.setText("6.7%");
		tv3.setText("Raise INR to 2.0-3.0 or new anticoagulant, unless contraindicated");
		}
		if (total == 6) 
		{tv2.setText("9.8%");
		tv3.setText("Raise INR to 2.0-3.0 or new anticoagulant, unless contraindicated");
		}
		if (total == 7) 
		{tv2.setText("12.5%");
		tv3.setText("Raise INR to 2.0-3.0 or new anticoagulant, unless contraindicated");}
		if (total == 8) 
		{tv2.setText("12.5%");
			tv3.setText("Raise INR to 2.0-3.0 or new anticoagulant, unless contraindicated");
		}
		if (total == 9) 
		{tv2.setText("15.2%");
		tv3.setText("Raise INR to 2.0-3.0 or new anticoagulant, unless contraindicated");
		}

		tv.setText(Integer.toString((int) total));
		return;
	}
	/**
	 * Copies each argument only when its key is present. mValueInPref is built only when both
	 * names are non-empty; otherwise it stays null and the star starts off.
	 */
	private void getDataFromBundle() {
		final Bundle bundle = getArguments();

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
			
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}
	}
	
	/**
	 * One instance serves all three checkboxes, and each click recomputes the score from the
	 * current state of all inputs.
	 */
	class CheckBoxClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			ABCD2CheckboxClicked();
		}

	}
}
