/*
 * Calculates a bicarbonate amount as 0.4 × weight × (24 − measured bicarbonate) from two text
 * fields. It shows the result with a unit suffix, and the unit switch changes the labels and adds
 * a pounds-to-kilograms factor. onCreateView routes every input change (each keystroke in either
 * field and each switch toggle) to curbCheckboxClicked, which rereads all inputs and rewrites the
 * result. The same screen shows a star that adds or removes this calculator in the "bookmarks"
 * shared preferences, using the key and value that getDataFromBundle builds from the fragment
 * arguments.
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

public class Bicarbonate extends Fragment{

	 /**
	  * mValueInPref stays null unless both class_name and display_name arguments are non-empty; it
	  * is then "class,display" and is the value stored as the bookmark.
	  */
	 private String mValueInPref,mKey,mClassName,mDisplayName;
	   private Switch mUnitSwitch;
	   /**
	    * 1 means the star is on and the bookmark is stored, 2 means off; the star's click handler
	    * flips between the two.
	    */
	   int rememberID;
	   Context mCtx;
       private static final  String TAG = Bicarbonate.class.getSimpleName();
	   EditText inputOne, inputTwo;
	   TextView finalResult;
	   /**
	    * Only curbCheckboxClicked sets this, and it is formatted into finalResult right after.
	    */
	   double result;
	 
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
		            Bundle savedInstanceState) {
		    
		    View view=inflater.inflate(R.layout.medi_frag_bicarbonate, container, false);
		    
		    mCtx=getActivity();
		    
		    // Must run before the bookmark lookup below reads mKey and mValueInPref.
		    getDataFromBundle();
		    
	        inputOne = (EditText)view.findViewById(R.id.one);
	        inputTwo = (EditText)view.findViewById(R.id.two);
	        finalResult = (TextView)view.findViewById(R.id.score);
	        
	        mUnitSwitch = (Switch) view
	   			.findViewById(R.id.cms_inches_spinner);
		       
	        // Registered after the two inputs and the result view are looked up, because each
	        // change calls curbCheckboxClicked, which reads them. US units label the fields as
	        // pounds and mEq/L, any other unit as kilograms and mmol/L. It then recomputes so the
	        // shown figure matches the new unit.
	        mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					
					try{
					 if(mUnitSwitch.getUnits()==AppContants.US_UNIT){
						 ((TextView)view.findViewById(R.id.textView1)).setText("Weight (lbs)");
						 ((TextView)view.findViewById(R.id.textView2)).setText("Bicarbonate (mEq/L)");
					}else{
						((TextView)view.findViewById(R.id.textView1)).setText("Weight (Kgs)");
					    ((TextView)view.findViewById(R.id.textView2)).setText("Bicarbonate (mmol/L)");
					}
						 curbCheckboxClicked(null);
					 
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
	        
	        // The stored default unit picks the switch's starting position; anything other than SI
	        // starts in US units.
	        int defaultUnit = Utils.getDefaultUnit(mCtx);
	         if (defaultUnit == AppContants.SI_UNIT) {
			  mUnitSwitch.setUnits(AppContants.SI_UNIT);
		 } else {
			 mUnitSwitch.setUnits(AppContants.US_UNIT);
		 }
	        
	          // Recomputes on every character change so the result follows the typing; the watcher
	          // on the second field does the same.
	          inputOne.addTextChangedListener(new TextWatcher(){
		        public void afterTextChanged(Editable s) {
		        }
		        public void beforeTextChanged(CharSequence s, int start, 
		                    int count, int after) {
		        }
		        public void onTextChanged(CharSequence s, int start, 
		                    int before, int count) {
		        	 
		        	 curbCheckboxClicked(null);
		        }
		        });
	          inputTwo.addTextChangedListener(new TextWatcher(){
			        public void afterTextChanged(Editable s) {
			        }
			        public void beforeTextChanged(CharSequence s, int start, 
			                    int count, int after) {
			        }
			        public void onTextChanged(CharSequence s, int start, 
			                    int before, int count) {
			        	 
			        	 curbCheckboxClicked(null);
			        }
			        });
	          
        
	      // bookmarks
	   		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks",
	   				Context.MODE_PRIVATE);

	   		// A missing entry returns "", which never equals a non-null mValueInPref, so the star
	   		// starts off.
	   		String star = sp.getString(mKey, "");

	   		final ImageView starimage = (ImageView) view.findViewById(R.id.starBmi);

	   		// The star starts on only when the stored value exactly matches the "class,display"
	   		// string built from the current arguments.
	   		if (star.equals(mValueInPref)) {
	   			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);

	   			rememberID = 1;

	   		} else {
	   			// default star for the method should be this:

	   			starimage.setImageResource(R.drawable.btn_star_big_off);

	   			rememberID = 2;

	   		}

	   		starimage.setOnClickListener(new View.OnClickListener() {

	   			@Override
	   			public void onClick(View v) {

	   				// The preference is committed before the icon and rememberID change, so stored
	   				// state and icon move together; Utils.notifyFavoriteModified is called after
	   				// each add or remove.
	   				if (rememberID == 2) {
	   					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
	   							"bookmarks", Context.MODE_PRIVATE);

	   					SharedPreferences.Editor editor = sp.edit();

	   					editor.putString(mKey, mValueInPref);

	   					editor.commit();

	   					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);

	   					Toast.makeText(mCtx, "Saved as Favourite",
	   							Toast.LENGTH_LONG).show();

	   					rememberID = 1;
	   					
	   					Utils.notifyFavoriteModified(mCtx);

	   				} else if (rememberID == 1) {

	   					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
	   							"bookmarks", Context.MODE_PRIVATE);

	   					SharedPreferences.Editor editor = sp.edit();

	   					// Removing the key, rather than writing "", makes the lookup above fall
	   					// back to its default on the next creation.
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

	   	   return view;
	    }
	    
	    
	    //extracting values from bundle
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

				// Both names must be non-empty, otherwise mValueInPref keeps its current value
				// (null on a fresh instance).
				if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName))
					mValueInPref = mClassName + "," + mDisplayName;
			}

		}

		//calculates bicarbonate from the current inputs
	 public void curbCheckboxClicked(View view) {
		 
		
		 String test=inputOne.getText().toString();
		 String test2=inputTwo.getText().toString();
		 int units=mUnitSwitch.getUnits();
		 
		
		 // An empty field shows the zero string and skips parsing, so clearing a field resets the
		 // result instead of raising a parse error.
		 if(TextUtils.isEmpty(test) || TextUtils.isEmpty(test2)) {
			 finalResult.setText(getString(R.string.zero));
			 return;
			 
		 } 
		 
		 try{
			 
	        // Text such as "." or "-" passes the empty check but fails here, which gives the
	        // invalid-number toast and leaves the previous result text in place.
	        double finalOne = Double.parseDouble(inputOne.getText().toString()); 
	        double finalTwo = Double.parseDouble(inputTwo.getText().toString()); 
	        
	        if(units==AppContants.SI_UNIT) {
	        
	        // Example: 70 kg and bicarbonate 14 give 0.4 × 70 × 10 = 280, shown as "280 mmol/L"; a
	        // bicarbonate above 24 makes the result negative.
	        result = 0.4*finalOne*(24.0-finalTwo);
	        // "##.##" keeps at most two decimals and drops trailing zeros, so 279.4127 shows as
	        // "279.41" and 280.0 shows as "280".
	        DecimalFormat df = new DecimalFormat("##.##");
		    finalResult.setText((df.format(result))+" mmol/L"); 
	        } else {
	        
	        // Weight is read as pounds and multiplied by 0.453592 to get kilograms before the same
	        // formula: 154 lbs and 14 give 0.4 × 154 × 0.453592 × 10 ≈ 279.41, shown as "279.41
	        // mEq/L".
	        result = 0.4*finalOne*0.453592*(24.0-finalTwo);
	        DecimalFormat df = new DecimalFormat("##.##");
		    finalResult.setText((df.format(result))+" mEq/L");  
	        }
	        
	      }catch (NumberFormatException e) {
				Toast.makeText(mCtx, getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
			}
  		}
	 
	}
