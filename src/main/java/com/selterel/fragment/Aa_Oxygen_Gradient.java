/*
 * Computes an alveolar-arterial oxygen gradient from typed PaO2, PaCO2 and FiO2 values, plus an
 * age-based expected gradient, and lets the user bookmark the screen. onCreateView attaches four
 * text watchers, so every edit reruns both calculations. It also wires a unit switch that relabels
 * the gas inputs and reruns the gradient in kPa or mm Hg. Both calculations look up the EditTexts
 * through the view field, so they only work once onCreateView has assigned it. The bookmark star
 * stores "class,display" under the argument key in the "bookmarks" preferences and mirrors that
 * state in rememberID.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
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

public class Aa_Oxygen_Gradient extends Fragment {

	private final static String TAG = Aa_Oxygen_Gradient.class.getSimpleName();
	private Context mCtx;
	private String mClassName;
	private String mDisplayName;
	/**
	 * Preferences key taken from the "favorite_key" argument; it stays null if that argument is
	 * absent.
	 */
	private String mKey;
	/**
	 * Value written when bookmarked, in the form "className,displayName"; it stays null unless
	 * both name arguments are non-empty, and then the star always starts off.
	 */
	private String mValueInPref;
	private TextView mTvPaO2;
	private TextView mTvPaCO2;
	private TextView mTvAgeGradientResult;
	private Switch mUnitSwitch;
	private View view;
	/**
	 * Bookmark state for the star: 1 means stored in preferences, 2 means not; it is set in
	 * onCreateView before the click listener can read it.
	 */
	int rememberID;
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.medi_frag_aa_oxygen_gradient,
				container, false);
		mCtx = getActivity();
		// Arguments must be read before the star check below, which compares against mKey and
		// mValueInPref.
		getDataFromBundle();
		EditText bMass = (EditText) view.findViewById(R.id.PaO2);
		EditText bHeight = (EditText) view.findViewById(R.id.PaCO2);
		EditText mEdtFIO2 = (EditText) view.findViewById(R.id.FIO2);
		EditText mEdtAge = (EditText) view.findViewById(R.id.Age);
		mTvPaO2=(TextView) view.findViewById(R.id.textView2);
		mTvPaCO2=(TextView) view.findViewById(R.id.textView3);
		mTvAgeGradientResult=(TextView) view.findViewById(R.id.ageGradientResult);
		mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);
		// Sets the labels before the user's default unit is applied; the gradient run this
		// triggers shows "0" because the inputs are still empty.
		refreshLabel(AppContants.SI_UNIT);
		mUnitSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
							refreshLabel(AppContants.US_UNIT);
						} else {
							refreshLabel(AppContants.SI_UNIT);
						}
					}
				});

		// getClaculationPoint reads the unit from the switch on every run, so the default chosen
		// here decides which formula is used until the user flips the switch.
		int defaultUnit = Utils.getDefaultUnit(mCtx);
		if (defaultUnit == AppContants.SI_UNIT) {
			mUnitSwitch.setUnits(AppContants.SI_UNIT);
		} else {
			mUnitSwitch.setUnits(AppContants.US_UNIT);
		}

		// Each keystroke in any of the four inputs reruns both calculations; they share no state,
		// so the order of the two calls differs between watchers without effect.
		bHeight.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				getClaculationPoint();
				getCalculationAgeGradient();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		bMass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				getClaculationPoint();
				getCalculationAgeGradient();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		mEdtAge.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				getCalculationAgeGradient();
				getClaculationPoint();
			}

			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
			}

			public void afterTextChanged(final Editable s) {
			}
		});
		mEdtFIO2.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				getCalculationAgeGradient();
				getClaculationPoint();
			}

			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
			}

			public void afterTextChanged(final Editable s) {
			}
		});
		
		// Mode 0 is the private mode; the star is lit only when the stored string equals
		// mValueInPref exactly.
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
	    String star = sp.getString(mKey, "");
	    final ImageView starimage = (ImageView) view.findViewById(R.id.starBmi);
		if (star.equals(mValueInPref)) {
	            starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
	            rememberID = 1;
	       }
		else {
           starimage.setImageResource(R.drawable.btn_star_big_off);
           rememberID = 2;
       }
		starimage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Adding writes the value synchronously with commit, then notifies the app twice,
				// through Utils and through a local "favorite_modified" broadcast.
				if (rememberID == 2) {
                    SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(mKey, mValueInPref);
                    editor.commit();
                    starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
                    Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
                    rememberID = 1;
                    Utils.notifyFavoriteModified(mCtx);
                    Intent intent = new Intent("favorite_modified");
                    LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
                } else if (rememberID == 1) {
                    SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.remove(mKey);
                    editor.commit();

                    starimage.setImageResource(R.drawable.btn_star_big_off);
                    Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
                    rememberID = 2;
                    Utils.notifyFavoriteModified(mCtx);
                    Intent intent = new Intent("favorite_modified");
                    LocalBroadcastManager.getInstance(mCtx).sendBroadcast(intent);
                } else {
                    Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
                }                   
		    
			}
		});
		return view;
	}
	/**
	 * Relabels the two gas inputs for the chosen unit and then recomputes, because both the
	 * result's formula and its unit suffix depend on the switch.
	 */
	protected void refreshLabel(int unitSwitch) {
		try {

			if (unitSwitch == AppContants.SI_UNIT) {
				mTvPaO2.setText(
                        "PaO2 (kPa)");
				mTvPaCO2.setText(
                        "PaCO2 (kPa)");
			} else {
				mTvPaO2.setText(
                        "PaO2 (mm Hg)");
				mTvPaCO2.setText(
                        "PaCO2 (mm Hg)");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		getClaculationPoint();
	}
	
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
	      if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
	        mValueInPref = mClassName + "," + mDisplayName;
	      }
	    }
	  }
	
	
	/**
	 * In mm Hg the gradient is FiO2 * 713 - PaCO2 / 0.8 - PaO2. The kPa variant converts 713 with
	 * Converter and multiplies PaCO2 by 1.2. Example in mm Hg: FiO2 0.21, PaCO2 40 and PaO2 90
	 * give 149.73 - 50 - 90 = 9.73, shown as "9.73 mmHg".
	 */
	void getClaculationPoint()
	{
		EditText aPaO2 = (EditText) view.findViewById(R.id.PaO2);
		EditText aPaCO2 = (EditText) view.findViewById(R.id.PaCO2);
		EditText aFIO2 = (EditText) view.findViewById(R.id.FIO2);
		 String test=aPaO2.getText().toString();
		 String test2=aPaCO2.getText().toString();
		 String test3=aFIO2.getText().toString();
		   // FiO2 is used as typed, as a fraction like this room-air default; an empty field keeps
		   // 0.21, and an unparseable one also keeps 0.21 after showing a toast.
		   double Fio2=0.21;
		    try {
		    	if(TextUtils.isEmpty(test3))
		    	{
		    		Fio2=0.21;
		    	}
		    	else
		    	{
		    	 Fio2= Double.parseDouble(test3);
		    	}
		    } catch (NumberFormatException e) {
		    	Toast.makeText(mCtx,
	                     getString(R.string.invalid_number),
	                     Toast.LENGTH_SHORT).show();
		    }
		    final int unit = mUnitSwitch.getUnits();
		
		// Without both gas values the result shows a bare "0" with no unit.
		if (TextUtils.isEmpty(test)||TextUtils.isEmpty(test2)) {
			 TextView bResult = (TextView) view.findViewById(R.id.bloodGasResult);
             bResult.setText("0");
		}
		else
		{
			 // A PaO2 or PaCO2 that fails to parse only shows a toast and leaves the previous
			 // result text on screen.
			 try {
		            double PaO2=Double.parseDouble(aPaO2.getText().toString());
		            double PaCO2=Double.parseDouble(aPaCO2.getText().toString());
		            // A-a gradient = alveolar PAO2 (FiO2 * 713 - PaCO2 / 0.8) minus arterial PaO2
		            if (unit == AppContants.US_UNIT) {
		            	double aa=713.0*Fio2-(PaCO2 / 0.8)-PaO2;
		            	 TextView bResult = (TextView) view.findViewById(R.id.bloodGasResult);
			             // The "##.##" pattern keeps at most two decimals and drops trailing
			             // zeros, so 9.70 prints as 9.7; negative gradients keep their minus sign.
			             String s = new DecimalFormat("##.##").format(aa) + "";
		                 bResult.setText(s+" mmHg");

		            }
		            else
		            {
		            	double aa=Converter.mmHgToKpa(713.0)*Fio2-(1.2*PaCO2)-PaO2;
		            	 TextView bResult = (TextView) view.findViewById(R.id.bloodGasResult);
			             String s = new DecimalFormat("##.##").format(aa) + "";
		                 bResult.setText(s+" kPa");
		            }
			
			 }
			 catch (NumberFormatException e) {

				    	Toast.makeText(mCtx,
			                     getString(R.string.invalid_number),
			                     Toast.LENGTH_SHORT).show();
					
		
		           }
		}
		
	}
	
	/**
	 * Expected gradient is age / 4 + 4; for example, age 40 gives 14.0, shown in Double's default
	 * text form. An empty Age field leaves the last result on screen, and a bad number only shows
	 * a toast.
	 */
	void getCalculationAgeGradient()
	{
		EditText EdtAge = (EditText) view.findViewById(R.id.Age);
		if (!TextUtils.isEmpty(EdtAge.getText().toString())) {
			try {
				double age=Double.parseDouble(EdtAge.getText().toString());
				double  ageGradient=((age/4)+4);
				mTvAgeGradientResult.setText("" + ageGradient);
			} catch (NumberFormatException e) {
				Toast.makeText(mCtx,
	                     getString(R.string.invalid_number),
	                     Toast.LENGTH_SHORT).show();
			}
	}
}
	}
