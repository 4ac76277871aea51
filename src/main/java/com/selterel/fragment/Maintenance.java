/*
 * Computes an hourly fluid rate in mL/hr from a weight typed in kilograms or pounds, and lets the
 * user star this screen as a favourite. onCreateView reads the favourite arguments first, then
 * wires the unit switch and the text field so that every edit or unit change reruns
 * curbCheckboxClicked, which writes the rate into the score view. The star image toggles one entry
 * in the "bookmarks" preferences, and rememberID records whether that entry is stored so each tap
 * does the opposite of the last.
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
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class Maintenance extends Fragment {

	private static final String TAG = Maintenance.class.getSimpleName();
	Context mCtx;
	private Switch mUnitSwitch;

	EditText inputOne;
	TextView  finalResult;
	/**
	 * Last computed rate in mL/hr, formatted into finalResult by curbCheckboxClicked.
	 */
	double result;
	/**
	 * Preference key for this screen's favourite entry, taken from the "favorite_key" argument; it
	 * stays null when that argument is absent.
	 */
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	/**
	 * Value stored under mKey when starred, built as class name, comma, display name; it stays
	 * null unless both parts are non-empty.
	 */
	private String mValueInPref;
	/**
	 * Star state: 1 means the entry is stored and the star is on, 2 means it is not; the star's
	 * click handler flips between them.
	 */
	int rememberID;
	
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.medi_frag_maintenance,
				container, false);
		mCtx = getActivity();
		// Must run before the preferences lookup below, which reads mKey and mValueInPref.
		getDataFromBundle();
		mUnitSwitch = (Switch) view.findViewById(R.id.cms_inches_spinner);
		inputOne = (EditText) view.findViewById(R.id.one);
		finalResult = (TextView) view.findViewById(R.id.score);
		mUnitSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(final CompoundButton buttonView,
							final boolean isChecked) {
						try {
							// Relabels the weight field for the unit now read from the switch,
							// then recalculates so the shown rate matches that unit.
							if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
								((TextView) view.findViewById(R.id.textView1))
										.setText("Weight (lbs)");
							} else {
								((TextView) view.findViewById(R.id.textView1))
										.setText("Weight (Kg)");
							}
							
							curbCheckboxClicked(null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		// The starting unit comes from the app-wide default; any value other than SI selects US.
		int unit = Utils.getDefaultUnit(mCtx);
		if (unit == AppContants.SI_UNIT) {
			mUnitSwitch.setUnits(AppContants.SI_UNIT);
		} else {
			mUnitSwitch.setUnits(AppContants.US_UNIT);
		}

	
		
		inputOne.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				// Recalculates on every text change, so deleting the last character shows 0 at
				// once.
				curbCheckboxClicked(null);
				
			}

			@Override
			public void beforeTextChanged(final CharSequence s, final int start,
					final int count, final int after) {
			}

			@Override
			public void afterTextChanged(final Editable s) {

			}
		});

		
		// retrive starred items from preferences
		final SharedPreferences sp = getActivity()
				.getApplicationContext()
				.getSharedPreferences("bookmarks",
						Context.MODE_PRIVATE);

		// A missing key gives "", which never equals a built value of the form "class,name", so
		// the star starts off; a null mValueInPref also compares false.
		final String star = sp.getString(mKey, "");

		final ImageView starimage = (ImageView) view
				.findViewById(R.id.starBmi);

		// show the current favourite state
		if (star.equals(mValueInPref)) {
			starimage
					.setImageResource(R.drawable.btn_star_big_on_pressed);

			rememberID = 1;
		}

		else {
			starimage.setImageResource(R.drawable.btn_star_big_off);

			rememberID = 2;

		}
		starimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Not starred: stores mValueInPref under mKey, and commit writes it before the
				// star image and state change.
				if (rememberID == 2) {

					final SharedPreferences sp = getActivity()
							.getApplicationContext()
							.getSharedPreferences(
									"bookmarks",
									Context.MODE_PRIVATE);
					final SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey,
							mValueInPref);

					editor.commit();

					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG)
							.show();
					rememberID = 1;

					Utils.notifyFavoriteModified(mCtx);

				}

				else if (rememberID == 1) {

					// Starred: removes the key, so the next load reads "" and shows the star off.
					final SharedPreferences sp = getActivity()
							.getApplicationContext()
							.getSharedPreferences(
									"bookmarks",
									Context.MODE_PRIVATE);
					final SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage
							.setImageResource(R.drawable.btn_star_big_off);

					Toast.makeText(mCtx,
							"Removed from Favourites", Toast.LENGTH_LONG)
							.show();

					rememberID = 2;

					Utils.notifyFavoriteModified(mCtx);
				}

				else {
					Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG)
							.show();

				}
			}

		});

		return view;
	}

	/**
	 * Copies the three favourite arguments into fields; a key missing from the arguments leaves
	 * its field unchanged. With class name "A" and display name "B" the stored value becomes
	 * "A,B".
	 */
	private void getDataFromBundle() {
		// retrieve Favorite(HashKey|Findout "ClassNameModuleName" in Child
		// Fragment) contains unique key of each Favorite record, class-name of
		// current class & display name to display in list
		final Bundle bundle = this.getArguments();
		if (null != bundle) {
			/*** Unique key of each Favorite **/
			if (bundle.containsKey("favorite_key")) {
				mKey = bundle.getString("favorite_key");
			}
			/*** Class Name to which this favorite module belongs **/
			if (bundle.containsKey("class_name")) {
				mClassName = bundle.getString("class_name");
			}
			/*** "DISPLAY_NAME" to Display value for Favorite List **/
			if (bundle.containsKey("display_name")) {
				mDisplayName = bundle.getString("display_name");
			}
			/*** "value" to value stored in preferences for a key **/
			if (!TextUtils.isEmpty(mClassName)
					&& !TextUtils.isEmpty(mDisplayName)) {
				mValueInPref = new StringBuilder(mClassName).append(",")
						.append(mDisplayName).toString();
			}
		}
	}

	
	public void curbCheckboxClicked(View view) {

		try {
			String test = inputOne.getText().toString();
			 int status = mUnitSwitch.getUnits(); 
			if (!TextUtils.isEmpty(test)) {

				double finalOne = 0.0;

				try {

					// On a parse failure a toast is shown and finalOne stays 0.0, so the rate
					// computed below is 0 and shows as "0 mL/hr".
					finalOne = (Double.parseDouble(inputOne.getText().toString()));

				} catch (NumberFormatException e) {
					Toast.makeText(mCtx,
							getString(R.string.invalid_number),
							Toast.LENGTH_SHORT).show();
				}
				 // Piecewise rate by kilograms: up to 10 kg gives 4 per kg, the middle band gives
				 // 40 plus 2 per kg above 10, and from 20 kg it gives 60 plus 1 per kg above 20.
				 // The first matching branch wins, so 8 kg gives 32, 15 kg gives 40 + 10 = 50, and
				 // 25 kg gives 60 + 5 = 65.
				 if(status == AppContants.SI_UNIT) {
					  if(finalOne == 10 || finalOne < 10)result= 4 * finalOne;
					  else if( finalOne>10 && finalOne < 19.9999999999999)result = 40+(finalOne-10)*2;
					  else if(finalOne>19.9999999999998)result = 60+(finalOne-20);
					    // Pattern "##.##" keeps at most two decimals and drops trailing zeros, so
					    // 50.0 shows as "50".
					    DecimalFormat df = new DecimalFormat("##.##");
						finalResult.setText(df.format(result)+" mL/hr");
					
					  
					 }else {
						  // pounds to kilograms
						  double  kgs = finalOne * 0.453592;
						   
						  // Pounds are converted to kilograms and then pass through the same
						  // bands: 50 lbs is 22.6796 kg, giving 60 + 2.6796, shown as "62.68".
						  if(kgs == 10 || kgs <10)result= 4 * kgs;
						  else if( kgs>10 && kgs < 19.9999999999999)result = 40+(kgs-10)*2;
						  else if(kgs>19.9999999999998)result = 60+(kgs-20);
						    DecimalFormat df = new DecimalFormat("##.##");
							finalResult.setText(df.format(result)+" mL/hr");

					 }

			

			}

			else {
				// Empty input shows a plain "0" with no unit.
				finalResult.setText("0");
			}

		}
		catch (Exception e) {
			// Any other runtime error is only logged, and the shown result stays as it was.
			e.printStackTrace();
		}
	}

}
