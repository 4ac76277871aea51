/*
 * Shows ten spinners, one per withdrawal sign, each filled from a fixed label array in which a
 * label's position equals the points it adds, and recomputes a total score and advice text
 * whenever any selection changes. onCreateView reads the bookmark arguments, hides the soft
 * keyboard, binds each spinner to its adapter, attaches listeners through registerEvent, and sets
 * up a star toggle backed by the "bookmarks" SharedPreferences file. calculatePoint reads the
 * spinners' current positions, so it relies on the adapters being attached first. rememberID holds
 * the star state shared by the initial bookmark check and the click handler.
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

public class CIWAArAlco extends Fragment
{
	private String mDisplayName;
	private Spinner mSpnAgitation;
	private Spinner mSpnAnxiety;
	private Spinner mSpnAuditory;
	private Spinner mSpnHeadache;
	private Spinner mSpnNausea;
	private Spinner mSpnOrientation;
	private Spinner mSpnParoxysmal;
	private Spinner mSpnTactile;
	private Spinner mSpnTremor;
	private Spinner mSpnVisual;
	private TextView mTvResult;
	private TextView mTvScoreResult;
	private Context mCtx;
	/**
	 * Value stored under mKey while bookmarked: the class name and display name joined by a comma.
	 * It stays null unless both arguments are present and non-empty.
	 */
	private String mValueInPref;
	/**
	 * Preference key for this screen's bookmark, taken from the "favorite_key" argument.
	 */
	private String mKey;
	private String mClassName;
	/**
	 * Bookmark state: 1 while the stored value matches mValueInPref and the star is on, 2
	 * otherwise. The star's click handler flips it.
	 */
	private int rememberID;
	private static final String TAG = CIWAArAlco.class.getSimpleName();
	
	
	
	/**
	 * Each label's index matches the points in its parentheses, because calculatePoint adds the
	 * selected position directly. Reordering or inserting entries therefore changes the score.
	 * Every array except the orientation one has eight entries, scoring 0 to 7.
	 */
	private String arrAgitation[] = new String[]{"Normal Activity (0)", "Somewhat more activity than normal activty (+1)","More Severe Symptoms (+2)", "More Severe Symptoms (+3)","Moderately fidgety and restless (+4)",
			"More Severe Symptoms (+5)", "More Severe Symptoms (+6)","Paces back and forth during most of the interview, or constantly thrashes about (+7)"};
	
	private String arrAnxiety[] = new String[]{"No anxiety, at ease (0)", "Mildly anxious (+1)","More Severe Symptoms (+2)", "More Severe Symptoms (+3)","Moderately anxious, or guarded, so anxiety is inferred (+4)",
			"More Severe Symptoms (+5)", "More Severe Symptoms (+6)","Equivalent to acute panic states as seen in severe delirium or acute schizophrenic reactions (+7)"};
	
	private String arrAuditory[] = new String[]{"Not Present (0)", "Very mild harshness or ability or frighten (+1)","Mild harshness or ability or frighten (+2)", "Moderate harshness or ability or frighten (+3)",
			"Moderately severe hallucinations (+4)", "Severe hallucinations (+5)","Extremely severe hallucinations (+6)", "Continous hallucinations (+7)"};
	
	private String arrHeadache[] = new String[]{"Not Present (0)", "Very mild (+1)","Mild (+2)", "Moderate (+3)",
			"Moderately severe (+4)", "Severe (+5)","Very severe (+6)", "Extremely severe (+7)"};

	private String arrNausea[] = new String[]{"No Nausea and No Vomiting (0)", "Mild Nausea and No Vomiting (+1)","More Severe Symptoms (+2)", "More Severe Symptoms (+3)",
			"Intermittent Nausea with Dry Heaves (+4)", "More Severe Symptoms (+5)","More Severe Symptoms (+6)", "Constant Nausea, Frequenty Dry Heaves and Vomiting (+7)"};

	/**
	 * Only five entries, so this item scores at most 4 and the highest possible total is 9 × 7 + 4
	 * = 67.
	 */
	private String arrOrientation[] = new String[]{"Oriented, can do serial additions (0)", "Can't do serial additions or is uncertain about date (+1)","Disoriented for date by no more than 2 calendar days (+2)", 
			"Disoriented for date by more than 2 calendar days (+3)", "Disoriented to place or person (+4)"};

	private String arrParoxysmal[] = new String[]{"No Sweat Visible (0)", "Barely perceptible sweating, palms moist (+1)","More Severe Symptoms (+2)", "More Severe Symptoms (+3)",
			"Beads of sweat obvious on forehead (+4)", "More Severe Symptoms (+5)","More Severe Symptoms (+6)", "Drenching Sweats (+7)"};

	private String arrTactile[] = new String[]{"None (0)", "Very mild itching, pin and needles, burning, or numbness (+1)","Mild itching, pin and needles, burning, or numbness (+2)", "Moderate itching, pin and needles, burning, or numbness (+3)",
			"Moderately severe hallucinations (+4)", "Severe hallucinations (+5)","Extremely severe hallucinations (+6)", "Continous hallucinations (+7)"};

	private String arrTremor[] = new String[]{"No Tremor (0)", "Not Visible, but can be felt fingertip to fingertip (+1)","More Severe Symptoms (+2)", "More Severe Symptoms (+3)",
			"Moderate, with Patient's Arms Extendeds (+4)", "More Severe Symptoms (+5)","More Severe Symptoms (+6)", "Severe, even with arms not extended (+7)"};

	private String arrVisual[] = new String[]{"Not Present (0)", "Very mild sensitivity (+1)","Mild sensitivity (+2)", "Moderate sensitivity (+3)",
			"Moderately severe hallucinations (+4)", "Severe hallucinations (+5)","Extremely severe hallucinations (+6)", "Continous hallucinations (+7)"};
	
	public CIWAArAlco()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.medi_frag_ciwa_ar_alco, container,
				false);
		
		// Stored before getDataFromBundle, the keyboard call and the adapters, which all use it.
		this.mCtx = getActivity();
		
		getDataFromBundle();
		
		// Hides the soft keyboard for the hosting activity's window. The cast to Activity holds
		// because mCtx comes from getActivity.
		InputMethodManager im = (InputMethodManager) mCtx
		        .getSystemService(Activity.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(((Activity) mCtx).getWindow()
		        .getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		this.mSpnAgitation = (Spinner)view.findViewById(R.id.act_ciwaaa_spn_Agitation);
		this.mSpnAnxiety = (Spinner)view.findViewById(R.id.act_ciwaaa_spn_Anxiety);
		this.mSpnAuditory = (Spinner)view.findViewById(R.id.act_ciwaaa_spn_Auditory);
		this.mSpnHeadache = (Spinner)view.findViewById(R.id.act_ciwaaa_spn_Headache);
		this.mSpnNausea = (Spinner)view.findViewById(R.id.act_ciwaaa_spn_Nausea);
		this.mSpnOrientation = (Spinner)view.findViewById(R.id.act_ciwaaa_spn_Orientation);
		this.mSpnParoxysmal = (Spinner)view.findViewById(R.id.act_ciwaaa_spn_Paroxysmal);
		this.mSpnTactile = (Spinner)view.findViewById(R.id.act_ciwaaa_spn_Tactile);
		this.mSpnTremor = (Spinner)view.findViewById(R.id.act_ciwaaa_spn_Tremor);
		this.mSpnVisual = (Spinner)view.findViewById(R.id.act_ciwaaa_spn_Visual);
		this.mTvResult = (TextView)view.findViewById(R.id.act_ciwaaa_tv_Result);
		this.mTvScoreResult = (TextView)view.findViewById(R.id.act_ciwaaa_tv_ScoreResult);
		
		
		// Every adapter wraps one of the label arrays with the platform's plain spinner layouts,
		// so each spinner shows its array's entries in order.
		ArrayAdapter<String> adpAgitation = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, this.arrAgitation);
		
		ArrayAdapter<String> adpAnxiety = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, this.arrAnxiety);
		
		ArrayAdapter<String> adpAuditory = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, this.arrAuditory);
		
		ArrayAdapter<String> adpHeadache = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, this.arrHeadache);
		
		ArrayAdapter<String> adpNausea = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, this.arrNausea);
		
		ArrayAdapter<String> adpOrientation = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, this.arrOrientation);
		
		ArrayAdapter<String> adpParoxysmal = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, this.arrParoxysmal);
		
		ArrayAdapter<String> adpTactile = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, this.arrTactile);
		
		ArrayAdapter<String> adpTremor = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, this.arrTremor);
		
		ArrayAdapter<String> adpVisual = new ArrayAdapter<String>(mCtx,
				android.R.layout.simple_spinner_item, this.arrVisual);
		
		
		adpAgitation
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		adpAnxiety
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		adpAuditory
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		adpHeadache
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		adpNausea
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		adpOrientation
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		adpParoxysmal
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		adpTactile
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		adpTremor
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		adpVisual
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// With a non-empty adapter each spinner starts at position 0, so each item begins at zero
		// points.
		mSpnAgitation.setAdapter(adpAgitation);
		mSpnAnxiety.setAdapter(adpAnxiety);
		mSpnAuditory.setAdapter(adpAuditory);
		mSpnHeadache.setAdapter(adpHeadache);
		mSpnNausea.setAdapter(adpNausea);
		mSpnOrientation.setAdapter(adpOrientation);
		mSpnParoxysmal.setAdapter(adpParoxysmal);
		mSpnTactile.setAdapter(adpTactile);
		mSpnTremor.setAdapter(adpTremor);
		mSpnVisual.setAdapter(adpVisual);
		
		
		
		// Listeners are attached after the adapters. The spinners' first selection callback
		// therefore runs calculatePoint and fills in the score for the initial all-zero state.
		registerEvent();
		
		
		//To get to see whether the Item you clicked on was bookmarked
		SharedPreferences sp = getActivity().getApplicationContext()
		        .getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		
		// A match means this exact class/display pair is saved under the key. If mValueInPref is
		// null, equals returns false and the star starts off.
		String star = sp.getString(mKey, ""); //get the key from which the item was clicked, default = ""
		
		ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
	        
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
		starimage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{		
				// State 2: saves the pair under mKey, shows the filled star, and switches to 1 so
				// the next tap removes the bookmark.
				if (rememberID == 2)
				{
					SharedPreferences sp = getActivity()
				            .getApplicationContext().getSharedPreferences(
				                    "bookmarks", Context.MODE_PRIVATE);
	
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(mKey, mValueInPref);
					// commit writes synchronously, so the store is already updated when
					// Utils.notifyFavoriteModified runs.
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
					// Removing the key, rather than writing an empty value, makes the next
					// getString fall back to its "" default, so the star shows as off.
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
	
	/**
	 * Each spinner gets its own listener instance. Every instance only calls calculatePoint, so
	 * which spinner fired and its position are ignored.
	 */
	private void registerEvent()
	{
		try
		{
			this.mSpnAgitation.setOnItemSelectedListener(new CIWAArAlcoItemSelected());
			this.mSpnAnxiety.setOnItemSelectedListener(new CIWAArAlcoItemSelected());
			this.mSpnAuditory.setOnItemSelectedListener(new CIWAArAlcoItemSelected());
			this.mSpnHeadache.setOnItemSelectedListener(new CIWAArAlcoItemSelected());
			this.mSpnNausea.setOnItemSelectedListener(new CIWAArAlcoItemSelected());
			this.mSpnOrientation.setOnItemSelectedListener(new CIWAArAlcoItemSelected());
			this.mSpnParoxysmal.setOnItemSelectedListener(new CIWAArAlcoItemSelected());
			this.mSpnTactile.setOnItemSelectedListener(new CIWAArAlcoItemSelected());
			this.mSpnTremor.setOnItemSelectedListener(new CIWAArAlcoItemSelected());
			this.mSpnVisual.setOnItemSelectedListener(new CIWAArAlcoItemSelected());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies each of the three arguments that is present. Keys absent from the bundle leave their
	 * fields unchanged, and a missing bundle leaves them all null.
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
			// Builds the bookmark value only when both parts are non-empty, e.g. "Foo" and "Bar"
			// give "Foo,Bar".
			if(!(TextUtils.isEmpty(mClassName) || TextUtils.isEmpty(mDisplayName)))
				this.mValueInPref = mClassName + "," + mDisplayName;
		}
	}
	
	/**
	 * Sums the ten selected positions into the score and picks advice by range: below 8, 8 to 19,
	 * and 20 or more.
	 */
	public void calculatePoint()
	{
		try
		{
			int point = 0;
			String result = "";
			int SpnAgitation = this.mSpnAgitation.getSelectedItemPosition();
			int SpnAnxiety = this.mSpnAnxiety.getSelectedItemPosition();
			int SpnAuditory = this.mSpnAuditory.getSelectedItemPosition();
			int SpnHeadache = this.mSpnHeadache.getSelectedItemPosition();
			int SpnNausea = this.mSpnNausea.getSelectedItemPosition();
			int SpnOrientation = this.mSpnOrientation.getSelectedItemPosition();
			int SpnParoxysmal = this.mSpnParoxysmal.getSelectedItemPosition();
			int SpnTactile = this.mSpnTactile.getSelectedItemPosition();
			int SpnTremor = this.mSpnTremor.getSelectedItemPosition();
			int SpnVisual = this.mSpnVisual.getSelectedItemPosition();
			
			point = SpnAgitation + SpnAnxiety + SpnAuditory + SpnHeadache + SpnNausea + SpnOrientation + SpnParoxysmal + SpnTactile + SpnTremor + SpnVisual;
			
			// The checks run in order and later ones overwrite earlier ones. A score of 20 passes
			// both point > 7 and point > 19, so the last message wins, while 7 passes only the
			// first check.
			if(point < 8)
				result = "May not require medication for withdrawal.";
			
			if(point > 7)
				result = "May require medication for withdrawal.";
			
			if(point > 19)
				result = "Frequently require medication for withdrawal. May also require admission to the ICU for observation and more frequent medication dosing.";
			
			
			
			// Shows the integer total. For example, positions 1, 2, 0, 0, 3, 1, 0, 0, 2, 0 give 9,
			// which selects the "May require medication" text.
			this.mTvScoreResult.setText(String.valueOf(point));
			this.mTvResult.setText(result);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Non-static inner class, so each instance can call the fragment's calculatePoint.
	 */
	class CIWAArAlcoItemSelected implements AdapterView.OnItemSelectedListener
	{

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
		        long arg3)
		{
			try
			{
				calculatePoint();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * No action, so the last score and advice stay on screen.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> arg0)
		{
			
		}
		
	}
	
}
