/*
 * Shows a form of fifteen drop-down items whose chosen answers are each worth a fixed number of
 * points, and displays their running total. onCreateView reads the bookmark arguments, fills each
 * spinner from a label array and attaches a listener that calls calculatePoint on every selection.
 * calculatePoint maps each selected label to its points through a label-to-points table built by a
 * matching getter, then sums them. A star icon toggles whether this screen is stored in the
 * "bookmarks" shared preferences, using the key and value built from the fragment's arguments.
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

import java.util.HashMap;

/**
 * Fragment with no other state than its views, the bookmark fields and the label arrays; each
 * screen rebuild re-inflates everything and recomputes the total from the spinners' current
 * positions.
 */
public class NIHSS extends Fragment{
	private static final String TAG = NIHSS.class.getSimpleName();
	/**
	 * One spinner per scored item; the left and right arm spinners share one adapter, as do the
	 * two leg spinners, so each pair offers identical choices and points.
	 */
	private Spinner mSpn1ALevel, mSpn1BAsk, mSpn1CBlinkEyes, mSpn2TestHori, mSpn3TestVisual, mSpn4TestFacial, mSpn5ATestLeftArm, mSpn5BTestRightArm, mSpn6ATestLeftLeg, mSpn6BTestRightLeg, mSpn7TestLimbAtaxia, mSpn8TestSensation, mSpn9TestLanguage, mSpn10TestDysarthria, mSpn11TestExtinction;
	private TextView mTvScoreResult, mTvResult;
	private Context mCtx;
	/**
	 * Star state: 1 means the bookmark is stored and the filled star is shown, 2 means it is
	 * absent and the empty star is shown. The click handler flips it after each preference write.
	 */
	private int rememberID;
	/**
	 * mKey is the preference key and mValueInPref the stored value, built as
	 * "className,displayName"; mValueInPref stays null unless both names are present and
	 * non-empty.
	 */
	private String mKey, mClassName, mDisplayName, mValueInPref;
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.medi_frag_nihss, container, false);
		// Must be set before the adapters and the keyboard call below, which all use this context.
		mCtx = getActivity();
		// from Bundle
		getDataFromBundle();
	
		// Hides any soft keyboard still showing from the previous screen, using the activity
		// window's token; the cast assumes the host context is an Activity.
		InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
		// All lookups assume the medi_frag_nihss layout defines these ids; a missing id would
		// leave the field null and setAdapter below would throw.
		mSpn1ALevel = (Spinner) view.findViewById(R.id.act_nihss_spn_1ALevel);
		mSpn1BAsk = (Spinner) view.findViewById(R.id.act_nihss_spn_1BAsk);
		mSpn1CBlinkEyes = (Spinner) view.findViewById(R.id.act_nihss_spn_1CBlinkEyes);
		mSpn2TestHori = (Spinner) view.findViewById(R.id.act_nihss_spn_2TestHori);
		mSpn3TestVisual = (Spinner) view.findViewById(R.id.act_nihss_spn_3TestVisual);
		mSpn4TestFacial = (Spinner) view.findViewById(R.id.act_nihss_spn_4TestFacial);
		mSpn5ATestLeftArm = (Spinner) view.findViewById(R.id.act_nihss_spn_5ATestLeftArm);
		mSpn5BTestRightArm = (Spinner) view.findViewById(R.id.act_nihss_spn_5BTestRightArm);
		mSpn6ATestLeftLeg = (Spinner) view.findViewById(R.id.act_nihss_spn_6ATestLeftLeg);
		mSpn6BTestRightLeg = (Spinner) view.findViewById(R.id.act_nihss_spn_6BTestRightLeg);
		mSpn7TestLimbAtaxia = (Spinner) view.findViewById(R.id.act_nihss_spn_7TestLimbAtaxia);
		mSpn8TestSensation = (Spinner) view.findViewById(R.id.act_nihss_spn_8TestSensation);
		mSpn9TestLanguage = (Spinner) view.findViewById(R.id.act_nihss_spn_9TestLanguage);
		mSpn10TestDysarthria = (Spinner) view.findViewById(R.id.act_nihss_spn_10TestDysarthria);
		mSpn11TestExtinction = (Spinner) view.findViewById(R.id.act_nihss_spn_11TestExtinction);
		
		// Only view written by calculatePoint; it shows the integer total as text.
		mTvScoreResult = (TextView) view.findViewById(R.id.act_nihss_tv_ScoreResult);
		
		//Adapters
		ArrayAdapter<String> adp1ALevel = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arr1ALevel);
		// Each adapter wraps one label array; the arrays are instance fields initialised at
		// construction, so they are already filled here even though they are declared at the end
		// of the class.
		ArrayAdapter<String> adp1BAsk = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arr1BAsk);
		ArrayAdapter<String> adp1CBlinkEyes = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arr1CBlinkEyes);
		ArrayAdapter<String> adp2TestHori = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arr2TestHori);
		ArrayAdapter<String> adp3TestVisual = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arr3TestVisual);
		ArrayAdapter<String> adp4TestFacial = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arr4TestFacial);
		ArrayAdapter<String> adp5ATestArm = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arr5ATestArm);
		ArrayAdapter<String> adp6ATestLeg = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arr6ATestLeg);
		ArrayAdapter<String> adp7TestLimbAtaxia = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arr7TestLimbAtaxia);
		ArrayAdapter<String> adp8TestSensation = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arr8TestSensation);
		ArrayAdapter<String> adp9TestLanguage = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arr9TestLanguage);
		ArrayAdapter<String> adp10TestDysarthria = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arr10TestDysarthria);
		ArrayAdapter<String> adp11TestExtinction = new ArrayAdapter<String>(mCtx, android.R.layout.simple_spinner_item, arr11TestExtinction);
		
		// Uses the platform's standard drop-down row layout for the open list, while the closed
		// spinner uses simple_spinner_item.
		adp1ALevel.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adp1BAsk.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adp1CBlinkEyes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adp2TestHori.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adp3TestVisual.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adp4TestFacial.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adp5ATestArm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adp6ATestLeg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adp7TestLimbAtaxia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adp8TestSensation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adp9TestLanguage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adp10TestDysarthria.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adp11TestExtinction.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		
		// Adapters are attached before registerEvent so every spinner already has items when its
		// listener first fires; spinners report their initial selection, so the total is filled in
		// once the views are laid out.
		mSpn1ALevel.setAdapter(adp1ALevel);
		mSpn1BAsk.setAdapter(adp1BAsk);
		mSpn1CBlinkEyes.setAdapter(adp1CBlinkEyes);
		mSpn2TestHori.setAdapter(adp2TestHori);
		mSpn3TestVisual.setAdapter(adp3TestVisual);
		mSpn4TestFacial.setAdapter(adp4TestFacial);
		mSpn5ATestLeftArm.setAdapter(adp5ATestArm);
		// Same adapter object as the left arm; only the selection position is per spinner, so both
		// draw from the same seven labels.
		mSpn5BTestRightArm.setAdapter(adp5ATestArm);
		mSpn6ATestLeftLeg.setAdapter(adp6ATestLeg);
		mSpn6BTestRightLeg.setAdapter(adp6ATestLeg);
		mSpn7TestLimbAtaxia.setAdapter(adp7TestLimbAtaxia);
		mSpn8TestSensation.setAdapter(adp8TestSensation);
		mSpn9TestLanguage.setAdapter(adp9TestLanguage);
		mSpn10TestDysarthria.setAdapter(adp10TestDysarthria);
		mSpn11TestExtinction.setAdapter(adp11TestExtinction);
		

		//Event
		registerEvent(); 
		
		//Bookmark
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
				"bookmarks", 0);
		// Reads the stored value for mKey, defaulting to an empty string so the equals check below
		// never sees null from the preferences.
		String star = sp.getString(mKey, "");
		
		
        final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);  
		// The star starts filled only when the stored value equals the expected
		// "className,displayName" string; with mValueInPref null this comparison is false and the
		// star starts empty.
		if (star.equals(mValueInPref)){
		 starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
		 rememberID =1;
		}
		else {

			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID =2;			
		}
		// Each tap writes or removes the preference entry, swaps the icon, shows a toast and
		// updates rememberID so the next tap does the opposite.
		starimage.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {     	   	

		    	// Not bookmarked yet: store the value and switch to the filled star. commit writes
		    	// synchronously, so the entry is in place before Utils.notifyFavoriteModified
		    	// runs.
		    	if (rememberID == 2) {
					SharedPreferences sp = getActivity()
							.getApplicationContext()
							.getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					starimage
							.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(
		                    mCtx,
		                    "Saved as Favourite", Toast.LENGTH_LONG)
		                    .show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);
				} else if (rememberID == 1) {
					// Bookmarked: remove the key entirely rather than writing an empty value, then
					// switch to the empty star.
					SharedPreferences sp = getActivity()
							.getApplicationContext()
							.getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor = sp.edit();
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(
		                    mCtx,
		                    "Removed from Favourites", Toast.LENGTH_LONG)
		                    .show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);
		    	
		    	
		    	}else
		    	Toast.makeText(
	                    mCtx,
	                    rememberID, Toast.LENGTH_LONG)
	                    .show();
				
		    
		    
		    }
		});
		
		return view;
		
	}
	
	/**
	 * Copies optional arguments into fields; absent keys leave the fields as they were, which on a
	 * new instance means null.
	 */
	private void getDataFromBundle() {
		Bundle bundle = getArguments();
		if(bundle!=null) {
			// Each key is checked separately, so a bundle may carry any subset of the three
			// values.
			if(bundle.containsKey("favorite_key")) {
				mKey =  bundle.getString("favorite_key");
			}
			if(bundle.containsKey("class_name")) {
				mClassName =  bundle.getString("class_name");
			}
			if(bundle.containsKey("display_name")) {
				mDisplayName =  bundle.getString("display_name");
			}
			// The combined value needs both names; if either is null or empty mValueInPref is not
			// built and the star can only start empty.
			if(!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)){
				mValueInPref = mClassName + "," + mDisplayName;
			}
		}

	}
	

	
	/**
	 * Gives every spinner its own listener instance; all of them do the same thing, recompute the
	 * whole total, so the order of registration does not matter.
	 */
	private void registerEvent(){
		try{
			
			mSpn10TestDysarthria.setOnItemSelectedListener(new NIHSSItemSelected());
			mSpn11TestExtinction.setOnItemSelectedListener(new NIHSSItemSelected());
			mSpn1ALevel.setOnItemSelectedListener(new NIHSSItemSelected());
			mSpn1BAsk.setOnItemSelectedListener(new NIHSSItemSelected());
			mSpn1CBlinkEyes.setOnItemSelectedListener(new NIHSSItemSelected());
			mSpn2TestHori.setOnItemSelectedListener(new NIHSSItemSelected());
			mSpn3TestVisual.setOnItemSelectedListener(new NIHSSItemSelected());
			mSpn4TestFacial.setOnItemSelectedListener(new NIHSSItemSelected());
			mSpn5ATestLeftArm.setOnItemSelectedListener(new NIHSSItemSelected());
			mSpn5BTestRightArm.setOnItemSelectedListener(new NIHSSItemSelected());
			mSpn6ATestLeftLeg.setOnItemSelectedListener(new NIHSSItemSelected());
			mSpn6BTestRightLeg.setOnItemSelectedListener(new NIHSSItemSelected());
			mSpn7TestLimbAtaxia.setOnItemSelectedListener(new NIHSSItemSelected());
			mSpn8TestSensation.setOnItemSelectedListener(new NIHSSItemSelected());
			mSpn9TestLanguage.setOnItemSelectedListener(new NIHSSItemSelected());
			
			
		}catch(Exception e){

			e.printStackTrace();
		}
				
	}
	/**
	 * Listener shared in behaviour by all fifteen spinners; it ignores which spinner and position
	 * changed because calculatePoint rereads every spinner.
	 */
	class NIHSSItemSelected implements AdapterView.OnItemSelectedListener{
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Any exception from the recalculation is printed and swallowed, so a failed lookup
			// leaves the previously shown total in place.
			try {
				calculatePoint();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

		/**
		 * Nothing happens when a spinner loses its selection; the last total stays on screen.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
		
	}
	
	/**
	 * Reads each spinner's selected label, looks it up in that item's points table and writes the
	 * sum. Example: "Movements to Pain" (2) plus left arm "No Movement" (4) with every other
	 * spinner on its first entry gives 6; all first entries give 0 and all highest-scoring entries
	 * give 42.
	 */
	public void calculatePoint() {

		
		try {
			
			String str1ALevel, str1BAsk, str1CBlinkEyes, str2TestHori, str3TestVisual, str4TestFacial, str5ATestLeftArm,str5BTestRightArm, str6ATestLeftLeg, str6BTestRightLeg, str7TestLimbAtaxia, str8TestSensation, str9TestLanguage,str10TestDysarthria, str11TestExtinction;
			
	        int int1ALevel, int1BAsk, int1CBlinkEyes, int2TestHori, int3TestVisual, int4TestFacial, int5ATestLeftArm,int5BTestRightArm, int6ATestLeftLeg, int6BTestRightLeg, int7TestLimbAtaxia, int8TestSensation, int9TestLanguage,int10TestDysarthria, int11TestExtinction;
			
	        // getSelectedItem returns the label string from the adapter's array; a spinner with no
	        // selection would make toString throw, which the catch below absorbs.
	        str1ALevel = mSpn1ALevel.getSelectedItem().toString();
	        str1BAsk = mSpn1BAsk.getSelectedItem().toString();
	        str1CBlinkEyes = mSpn1CBlinkEyes.getSelectedItem().toString();
	        str2TestHori = mSpn2TestHori.getSelectedItem().toString();
	        str3TestVisual = mSpn3TestVisual.getSelectedItem().toString();
	        str4TestFacial = mSpn4TestFacial.getSelectedItem().toString();
	        str5ATestLeftArm = mSpn5ATestLeftArm.getSelectedItem().toString();
	        str5BTestRightArm  = mSpn5BTestRightArm.getSelectedItem().toString();
	        str6ATestLeftLeg = mSpn6ATestLeftLeg.getSelectedItem().toString();
	        str6BTestRightLeg = mSpn6BTestRightLeg.getSelectedItem().toString();
	        str7TestLimbAtaxia = mSpn7TestLimbAtaxia.getSelectedItem().toString();
	        str8TestSensation = mSpn8TestSensation.getSelectedItem().toString();
	        str9TestLanguage = mSpn9TestLanguage.getSelectedItem().toString();
	        str10TestDysarthria = mSpn10TestDysarthria.getSelectedItem().toString();
	        str11TestExtinction = mSpn11TestExtinction.getSelectedItem().toString();

            // The tables are rebuilt on every call; the strings in each array and its table must
            // match exactly, or the lookup for that label returns null.
            HashMap<String, Integer> hash1ALevel = get1ALevel();
            HashMap<String, Integer> hash1BAsk = get1BAsk();
            HashMap<String, Integer> hash1CBlinkEyes = get1CBlinkEyes();
            HashMap<String, Integer> hash2TestHori = get2TestHori();
            HashMap<String, Integer> hash3TestVisual = get3TestVisual();
            HashMap<String, Integer> hash4TestFacial = get4TestFacial();
            HashMap<String, Integer> hash5ATestLeftArm = get5ATestArm();
            // Right arm reuses the arm table and right leg reuses the leg table, matching the
            // shared adapters set in onCreateView.
            HashMap<String, Integer> hash5BTestRightArm = get5ATestArm();
            HashMap<String, Integer> hash6ATestLeftLeg = get6ATestLeg();
            HashMap<String, Integer> hash6BTestRightLeg = get6ATestLeg();
            HashMap<String, Integer> hash7TestLimbAtaxia = get7TestLimbAtaxia();
            HashMap<String, Integer> hash8TestSensation = get8TestSensation();
            HashMap<String, Integer> hash9TestLanguage = get9TestLanguage();
            HashMap<String, Integer> hash10TestDysarthria = get10TestDysarthria();
            HashMap<String, Integer> hash11TestExtinction = get11TestExtinction();
            // Each lookup auto-unboxes the Integer; a label missing from its table yields null and
            // unboxing throws, so no total is shown for that change.
            int1ALevel = hash1ALevel.get(str1ALevel);
            int1BAsk = hash1BAsk.get(str1BAsk);
            int1CBlinkEyes = hash1CBlinkEyes.get(str1CBlinkEyes);
            int2TestHori = hash2TestHori.get(str2TestHori);
            int3TestVisual = hash3TestVisual.get(str3TestVisual);
            int4TestFacial = hash4TestFacial.get(str4TestFacial);
            int5ATestLeftArm = hash5ATestLeftArm.get(str5ATestLeftArm);
            int5BTestRightArm = hash5BTestRightArm.get(str5BTestRightArm);
            int6ATestLeftLeg = hash6ATestLeftLeg.get(str6ATestLeftLeg);
            int6BTestRightLeg = hash6BTestRightLeg.get(str6BTestRightLeg);
            int7TestLimbAtaxia = hash7TestLimbAtaxia.get(str7TestLimbAtaxia);
            int8TestSensation = hash8TestSensation.get(str8TestSensation);
            int9TestLanguage = hash9TestLanguage.get(str9TestLanguage);
            int10TestDysarthria = hash10TestDysarthria.get(str10TestDysarthria);
            int11TestExtinction = hash11TestExtinction.get(str11TestExtinction);


            // Plain sum of fifteen small values; the largest entries add up to 42, far from int
            // overflow.
            int Total = int1ALevel + int1BAsk + int1CBlinkEyes + int2TestHori + int3TestVisual + int4TestFacial + int5ATestLeftArm + int5BTestRightArm + int6ATestLeftLeg + int6BTestRightLeg + int7TestLimbAtaxia + int8TestSensation + int9TestLanguage + int10TestDysarthria + int11TestExtinction;
			
	        // The result is converted with String.valueOf so setText receives text rather than an
	        // int, which TextView would treat as a resource id.
	        mTvScoreResult.setText(String.valueOf(Total)); 

		} catch (Exception e) {
			// Catches unboxing and null-selection failures; the text view keeps its last value.
			e.printStackTrace();
		}
} 
	/**
	 * Two labels map to 2 here, so the points cannot be derived from the list position: position 3
	 * scores 2, position 4 scores 3.
	 */
	private HashMap<String, Integer> get1ALevel() {
		HashMap<String, Integer> hashVal = new HashMap<String, Integer>();
		hashVal.put("Alert; keenly responsive", new Integer(0));
		hashVal.put("Arouses to minor stimulation", new Integer(1));
		hashVal.put("Requires repeated stimulation to arouse" ,new Integer(2));
		hashVal.put("Movements to Pain", new Integer(2));
		hashVal.put("Postures or Unresponsive", new Integer(3));
			
		return hashVal;
	}
	/**
	 * Points are not ordered by position: the fourth label scores 1 and the fifth 2, after "0
	 * Questions Right" at 2.
	 */
	private HashMap<String, Integer> get1BAsk ()
	{
		HashMap<String, Integer> hashVal = new HashMap<String, Integer>();
		hashVal.put("Both Questions Right", new Integer(0));
		hashVal.put("1 Question Right", new Integer(1));
		hashVal.put("0 Questions Right" ,new Integer(2));
		hashVal.put("Dysarthric/Intubated/ Trauma/Language Barrier", new Integer(1));
		hashVal.put("Aphasic", new Integer(2));
	
		return hashVal;
	}
	
	private HashMap<String, Integer> get1CBlinkEyes ()
	{
		HashMap<String, Integer> hashVal = new HashMap<String, Integer>();
		hashVal.put("Performs Both Tasks", new Integer(0));
		hashVal.put("Performs 1 Task", new Integer(1));
		hashVal.put("Performs 0 Tasks" ,new Integer(2));
		
		
		return hashVal;
	}
	
	/**
	 * The two "Partial" labels both score 1, so position 2 and position 1 give the same points.
	 */
	private HashMap<String, Integer> get2TestHori ()
	{
		HashMap<String, Integer> hashVal = new HashMap<String, Integer>();
		hashVal.put("Normal", new Integer(0));
		hashVal.put("Partial Gaze Palsy: Can Be Overcome", new Integer(1));
		hashVal.put("Partial Gaze Palsy: Corrects with Oculocephalic Reflex", new Integer(1));
		hashVal.put("Forced Gaze Palsy: Cannot Be Overcome" ,new Integer(2));
		
		return hashVal;
	}
	
	/**
	 * The last two labels both score the maximum of 3.
	 */
	private HashMap<String, Integer> get3TestVisual ()
	{
		HashMap<String, Integer> hashVal = new HashMap<String, Integer>();
		hashVal.put("No Visual Loss", new Integer(0));
		hashVal.put("Partial Hemianopia", new Integer(1));
		hashVal.put("Complete Hemianopia", new Integer(2));
		hashVal.put("Patient is Bilaterally Blind" ,new Integer(3));
		hashVal.put("Bilateral Hemianopia" ,new Integer(3));
		
		return hashVal;
	}
	
	/**
	 * Unilateral and bilateral complete labels both score 3.
	 */
	private HashMap<String, Integer> get4TestFacial()
	{
		HashMap<String, Integer> hashVal = new HashMap<String, Integer>();
		hashVal.put("Normal symmetry", new Integer(0));
		hashVal.put("Minor paralysis (flat nasolabial fold, smile asymetry)", new Integer(1));
		hashVal.put("Partial paralysis (lower face)", new Integer(2));
		hashVal.put("Unilateral Complete paralysis (upper/lower face)" ,new Integer(3));
		hashVal.put("Bilateral Complete paralysis (upper/lower face)" ,new Integer(3));
		
		return hashVal;
	}
	
	/**
	 * Used for both arm spinners; scores run 0 to 4 except that the last label returns to 0.
	 */
	private HashMap<String, Integer> get5ATestArm ()
	{
		HashMap<String, Integer> hashVal = new HashMap<String, Integer>();
		hashVal.put("No Drift for 10 Seconds", new Integer(0));
		hashVal.put("Drift, but doesn't hit bed", new Integer(1));
		hashVal.put("Drift, hits bed", new Integer(2));
		hashVal.put("Some Effort Against Gravity", new Integer(2));
		hashVal.put("No Effort Against Gravity", new Integer(3));
		hashVal.put("No Movement", new Integer(4));
		// Scores 0 like the first label, so positions 0 and 6 add the same amount to the total.
		hashVal.put("Amputation/Joint Fusion", new Integer(0));
		
	
		return hashVal;
	}
	/**
	 * Used for both leg spinners; differs from the arm table only in its first label, which must
	 * match arr6ATestLeg exactly.
	 */
	private HashMap<String, Integer> get6ATestLeg ()
	{
		HashMap<String, Integer> hashVal = new HashMap<String, Integer>();
		hashVal.put("No Drift for 5 Seconds", new Integer(0));
		hashVal.put("Drift, but doesn't hit bed", new Integer(1));
		hashVal.put("Drift, hits bed", new Integer(2));
		hashVal.put("Some Effort Against Gravity", new Integer(2));
		hashVal.put("No Effort Against Gravity", new Integer(3));
		hashVal.put("No Movement", new Integer(4));
		hashVal.put("Amputation/Joint Fusion", new Integer(0));
		return hashVal;
	}

	/**
	 * Only the two ataxia labels score above 0; the last three labels all add nothing.
	 */
	private HashMap<String, Integer> get7TestLimbAtaxia ()
	{
		HashMap<String, Integer> hashVal = new HashMap<String, Integer>();
		hashVal.put("No Ataxia", new Integer(0));
		hashVal.put("Ataxia in 1 Limb", new Integer(1));
		hashVal.put("Ataxia in 2 Limbs", new Integer(2));
		// These three entries score 0, the same as "No Ataxia".
		hashVal.put("Does Not Understand", new Integer(0));
		hashVal.put("Paralyzed", new Integer(0));
		hashVal.put("Amputation/Joint Fusion", new Integer(0));
		
		return hashVal;
	}
	
	/**
	 * The last three labels all score the item's maximum of 2.
	 */
	private HashMap<String, Integer> get8TestSensation ()
	{
		HashMap<String, Integer> hashVal = new HashMap<String, Integer>();
		hashVal.put("Normal; No sensory loss", new Integer(0));
		hashVal.put("Mild-Moderate Loss: Less Sharp/More Dull", new Integer(1));
		hashVal.put("Mild-Moderate Loss: Can Sense Being Touched", new Integer(1));
		hashVal.put("Complete Loss: Cannot Sense Being Touched At All", new Integer(2));
		hashVal.put("No Response and Quadriplegic" ,new Integer(2));
		hashVal.put("Coma/Unresponsive" , new Integer(2));
		
		
		return hashVal;
	}
	
	/**
	 * The last two labels both score the maximum of 3.
	 */
	private HashMap<String, Integer> get9TestLanguage ()
	{
		HashMap<String, Integer> hashVal = new HashMap<String, Integer>();
		hashVal.put("Normal; No aphasia", new Integer(0));
		hashVal.put("Mild-Moderate Aphasia: Some Obvious Changes, Without Significant Limitation", new Integer(1));
		hashVal.put("Severe Aphasia: Fragmentary Expression, Inference Needed, Cannot Identify Materials" ,new Integer(2));
		hashVal.put("Mute/Global Aphasia: No Usable Speech/Auditory Comprehension" ,new Integer(3));
		hashVal.put("Coma/Unresponsive" , new Integer(3));
		
		
		return hashVal;
	}

	/**
	 * "Mute/Anarthric" scores 2 like the severe label, and the last label scores 0 like "Normal".
	 */
	private HashMap<String, Integer> get10TestDysarthria ()
	{
		HashMap<String, Integer> hashVal = new HashMap<String, Integer>();
		hashVal.put("Normal", new Integer(0));
		hashVal.put("Mild-Moderate Dysarthria: Slurring but can be understood", new Integer(1));
		hashVal.put("Severe Dysarthria: Unintelligble Slurring or Out of Proportion to Dysphasia", new Integer(2));
		hashVal.put("Mute/Anarthric" ,new Integer(2));
		hashVal.put("Intubated/Unable to Test" , new Integer(0));
		
		
		
		return hashVal;
	}
	
	/**
	 * The spelling of the first key matches the array entry exactly; changing either one alone
	 * would break that lookup.
	 */
	private HashMap<String, Integer> get11TestExtinction ()
	{
		HashMap<String, Integer> hashVal = new HashMap<String, Integer>();
		hashVal.put("No abnormailty", new Integer(0));
		hashVal.put("Visual/tactile/auditory/spatial/personal inattention", new Integer(1));
		hashVal.put("Extinction to bilateral simultaneous stimulation", new Integer(1));
		hashVal.put("Profound hemi-inattention (ex: does not recognize own hand)" ,new Integer(2));
		hashVal.put("Extinction to >1 modality" ,new Integer(2));
		
		return hashVal;
	}
	
	
/**
 * Instance fields initialised when the fragment is constructed, so they are filled before
 * onCreateView uses them; the order of each array sets the spinner order, with position 0 selected
 * first.
 */
private String [] arr1ALevel = {"Alert; keenly responsive","Arouses to minor stimulation","Requires repeated stimulation to arouse","Movements to Pain","Postures or Unresponsive"}; 
private String [] arr1BAsk = {"Both Questions Right","1 Question Right","0 Questions Right","Dysarthric/Intubated/ Trauma/Language Barrier","Aphasic"}; 
private String [] arr1CBlinkEyes = {"Performs Both Tasks","Performs 1 Task","Performs 0 Tasks"}; 
private String [] arr2TestHori = {"Normal","Partial Gaze Palsy: Can Be Overcome","Partial Gaze Palsy: Corrects with Oculocephalic Reflex", "Forced Gaze Palsy: Cannot Be Overcome"}; 
private String [] arr3TestVisual = {"No Visual Loss","Partial Hemianopia","Complete Hemianopia","Patient is Bilaterally Blind", "Bilateral Hemianopia"}; 	
private String [] arr4TestFacial = {"Normal symmetry","Minor paralysis (flat nasolabial fold, smile asymetry)","Partial paralysis (lower face)","Unilateral Complete paralysis (upper/lower face)","Bilateral Complete paralysis (upper/lower face)"}; 
/**
 * Shared by both arm spinners through adp5ATestArm; every label must also be a key in
 * get5ATestArm.
 */
private String [] arr5ATestArm = {"No Drift for 10 Seconds","Drift, but doesn't hit bed","Drift, hits bed","Some Effort Against Gravity","No Effort Against Gravity","No Movement","Amputation/Joint Fusion"}; 
private String [] arr6ATestLeg = {"No Drift for 5 Seconds","Drift, but doesn't hit bed","Drift, hits bed","Some Effort Against Gravity","No Effort Against Gravity","No Movement","Amputation/Joint Fusion"}; 
private String [] arr7TestLimbAtaxia = {"No Ataxia","Ataxia in 1 Limb","Ataxia in 2 Limbs","Does Not Understand","Paralyzed", "Amputation/Joint Fusion"}; 
private String [] arr8TestSensation = {"Normal; No sensory loss","Mild-Moderate Loss: Less Sharp/More Dull","Mild-Moderate Loss: Can Sense Being Touched","Complete Loss: Cannot Sense Being Touched At All","No Response and Quadriplegic","Coma/Unresponsive"}; 
private String [] arr9TestLanguage = {"Normal; No aphasia","Mild-Moderate Aphasia: Some Obvious Changes, Without Significant Limitation","Severe Aphasia: Fragmentary Expression, Inference Needed, Cannot Identify Materials","Mute/Global Aphasia: No Usable Speech/Auditory Comprehension","Coma/Unresponsive"}; 
private String [] arr10TestDysarthria = {"Normal","Mild-Moderate Dysarthria: Slurring but can be understood","Severe Dysarthria: Unintelligble Slurring or Out of Proportion to Dysphasia","Mute/Anarthric","Intubated/Unable to Test"}; 
private String [] arr11TestExtinction = {"No abnormailty","Visual/tactile/auditory/spatial/personal inattention","Extinction to bilateral simultaneous stimulation","Profound hemi-inattention (ex: does not recognize own hand)","Extinction to >1 modality"}; 
} // END class NIHSS
