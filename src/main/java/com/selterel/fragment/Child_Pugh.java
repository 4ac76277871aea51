/*
 * Scores liver disease severity from five dropdown selections and keeps a bookmark flag for this
 * screen. onCreateView inflates the layout, reads the bookmark identity from the fragment
 * arguments, and fills each Spinner from a string-array resource. Every Spinner gets a listener
 * that re-reads all five current selections, adds up a point score, and writes the score, a class
 * letter and two survival percentages into TextViews. The star image reflects whether the
 * "bookmarks" SharedPreferences hold this screen's key with the expected value, and each click
 * flips that entry and the local rememberID state together.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class Child_Pugh extends Fragment{

	private static final String TAG = Child_Pugh.class.getSimpleName();
	/**
	 * Set to the host activity in onCreateView; the adapters, toasts and favourite notifications
	 * all use it, so it is only valid after the view has been created.
	 */
	Context mCtx;
	// 1 = bookmarked as favourite, 2 = not bookmarked
	int rememberID;
	/**
	 * Preference key under which this screen's bookmark is stored, taken from the "favorite_key"
	 * argument; it stays null when that argument is absent.
	 */
	private String mKey;
	private String mClassName;
	private String mDisplayName;
	/**
	 * Expected bookmark value in the form "className,displayName"; it is built only when both
	 * parts are non-empty, so it stays null otherwise and the star then starts in the off state.
	 */
	private String mValueInPref;
	
	/**
	 * Kept as fields rather than locals because every selection listener reads all five Spinners,
	 * not just the one that fired.
	 */
	public Spinner bilirubin;
	public Spinner albumin;
	public Spinner inr;
	public Spinner ascites;
	public Spinner hepatic;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the returned view is handed back to the fragment
		// framework, which attaches it to the container itself.
		View view = inflater.inflate(R.layout.medi_frag_child_pugh, container, false);
		mCtx = getActivity();
		
		// Must run before the bookmark lookup further down, which reads mKey and mValueInPref that
		// this call fills in.
		getDataFromBundle();
		
		bilirubin = (Spinner) view.findViewById(R.id.bilirubinSpinner);
		albumin = (Spinner) view.findViewById(R.id.albuminSpinner);
		inr = (Spinner) view.findViewById(R.id.inrSpinner);
		ascites = (Spinner) view.findViewById(R.id.ascitesSpinner);
		hepatic = (Spinner) view.findViewById(R.id.hepaticSpinner);
		
		// Each Spinner shows the entries of a string-array resource, and the listeners score by
		// exact text match against those entries. If a resource entry is reworded, that choice
		// silently adds no points.
		ArrayAdapter<CharSequence> adapterBilirubin = ArrayAdapter.createFromResource(mCtx,
				R.array.bilirubin_text,
				android.R.layout.simple_spinner_item);
		
		ArrayAdapter<CharSequence> adapterAlbumin = ArrayAdapter.createFromResource(mCtx,
				R.array.albumin_text,
				android.R.layout.simple_spinner_item);
		
		ArrayAdapter<CharSequence> adapterInr = ArrayAdapter.createFromResource(mCtx,
				R.array.inr_text,
				android.R.layout.simple_spinner_item);
		
		ArrayAdapter<CharSequence> adapterAscites = ArrayAdapter.createFromResource(mCtx,
				R.array.ascites_text,
				android.R.layout.simple_spinner_item);
		
		ArrayAdapter<CharSequence> adapterHepatic = ArrayAdapter.createFromResource(mCtx,
				R.array.hepatic_text,
				android.R.layout.simple_spinner_item);
		
		// Sets the layout used for the open dropdown list, separate from the collapsed item layout
		// given to createFromResource.
		adapterBilirubin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterAlbumin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterInr.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterAscites.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapterHepatic.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		bilirubin.setAdapter(adapterBilirubin);
		albumin.setAdapter(adapterAlbumin);
		inr.setAdapter(adapterInr);
		ascites.setAdapter(adapterAscites);
		hepatic.setAdapter(adapterHepatic);
		
		
		// Handles a bilirubin change, but the computation is driven by all five current
		// selections. The result therefore depends only on what is now chosen, not on which
		// Spinner changed or in what order.
		bilirubin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int pos,
					long id) {
				// Running score. Each of the five parameters adds 1, 2 or 3 points for its matched
				// option, so a full match gives a total from 5 to 15.
				int A=0;

				String bilirubin1 = bilirubin.getSelectedItem().toString();
				String albumin1 = albumin.getSelectedItem().toString();
				String inr1 = inr.getSelectedItem().toString();
				String ascites1 = ascites.getSelectedItem().toString();
				String hepatic1 = hepatic.getSelectedItem().toString();

				// Worked example: bilirubin "34 to 50, (2 to 3)" adds 2, albumin "Greater than 35"
				// adds 1, INR "Less than 1.7" adds 1, ascites "Mild" adds 2 and hepatic "None"
				// adds 1, for a total of 7.
				if (bilirubin1.equals("Less than 34, (<2)")) 
					A = A+1; 
				if (bilirubin1.equals("34 to 50, (2 to 3)")) 
					A = A + 2; 
				if (bilirubin1.equals("Greater than 50, (>3)")) 
					A = A + 3; 

				if (albumin1.equals("Greater than 35")) 
					A = A+1; 
				if (albumin1.equals("28 to 35")) 
					A = A + 2; 
				if (albumin1.equals("Less than 28")) 
					A = A + 3; 

				if (inr1.equals("Less than 1.7")) 
					A = A+1; 
				if (inr1.equals("1.71 to 2.30")) 
					A = A + 2; 
				if (inr1.equals("Greater than 2.30")) 
					A = A + 3; 

				if (ascites1.equals("None")) 
					A = A+1; 
				if (ascites1.equals("Mild")) 
					A = A + 2; 
				if (ascites1.equals("Moderate to severe")) 
					A = A + 3; 
				if (hepatic1.equals("None")) 
					A = A+1; 
				if (hepatic1.equals("Grade I to II")) 
					A = A + 2; 
				if (hepatic1.equals("Grade III to IV")) 
					A = A + 3; 



				// The bands are 5–6 for class A, 7–9 for class B and 10 and above for class C, so
				// the example total of 7 shows B with 81% and 57%. A total below 5 matches no band
				// and leaves the previous class and percentages on screen, while the score view
				// below is still updated.
				if ( (A  > 4)  && (A < 7) )
				{
					((TextView) view.findViewById(R.id.yearSurvival)).setText("100%");
					((TextView) view.findViewById(R.id.twoYearSurvival)).setText("85%");
					((TextView) view.findViewById(R.id.classText)).setText("A");

				}
				if ( (A  > 6) && (A < 10))
				{
					((TextView) view.findViewById(R.id.yearSurvival)).setText("81%");
					((TextView) view.findViewById(R.id.twoYearSurvival)).setText("57%");
					((TextView) view.findViewById(R.id.classText)).setText("B");

				}
				if ( A > 9)
				{
					((TextView) view.findViewById(R.id.yearSurvival)).setText("45%");
					((TextView) view.findViewById(R.id.twoYearSurvival)).setText("35%");
					((TextView) view.findViewById(R.id.classText)).setText("C");

				}


				// The raw point total is always written, whichever band was chosen above.
				TextView tv = (TextView) view.findViewById(R.id.VASCResult);
				tv.setText(Integer.toString(A));


			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});


		// Albumin listener; it runs the same five-selection scoring and band display as the
		// bilirubin listener, so changes to the scoring must be made identically in every
		// listener.
		albumin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int pos,
					long id) {
				// Recomputed from zero on every selection, so no score carries over between
				// events.
				int A=0;

				String bilirubin1 = bilirubin.getSelectedItem().toString();
				String albumin1 = albumin.getSelectedItem().toString();
				String inr1 = inr.getSelectedItem().toString();
				String ascites1 = ascites.getSelectedItem().toString();
				String hepatic1 = hepatic.getSelectedItem().toString();

				if (bilirubin1.equals("Less than 34, (<2)")) 
					A = A+1; 
				if (bilirubin1.equals("34 to 50, (2 to 3)")) 
					A = A + 2; 
				if (bilirubin1.equals("Greater than 50, (>3)")) 
					A = A + 3; 

				if (albumin1.equals("Greater than 35")) 
					A = A+1; 
				if (albumin1.equals("28 to 35")) 
					A = A + 2; 
				if (albumin1.equals("Less than 28")) 
					A = A + 3; 

				if (inr1.equals("Less than 1.7")) 
					A = A+1; 
				if (inr1.equals("1.71 to 2.30")) 
					A = A + 2; 
				if (inr1.equals("Greater than 2.30")) 
					A = A + 3; 

				if (ascites1.equals("None")) 
					A = A+1; 
				if (ascites1.equals("Mild")) 
					A = A + 2; 
				if (ascites1.equals("Moderate to severe")) 
					A = A + 3; 
				if (hepatic1.equals("None")) 
					A = A+1; 
				if (hepatic1.equals("Grade I to II")) 
					A = A + 2; 
				if (hepatic1.equals("Grade III to IV")) 
					A = A + 3; 



				if ( (A  > 4)  && (A < 7) )
				{
					((TextView) view.findViewById(R.id.yearSurvival)).setText("100%");
					((TextView) view.findViewById(R.id.twoYearSurvival)).setText("85%");
					((TextView) view.findViewById(R.id.classText)).setText("A");

				}
				if ( (A  > 6) && (A < 10))
				{
					((TextView) view.findViewById(R.id.yearSurvival)).setText("81%");
					((TextView) view.findViewById(R.id.twoYearSurvival)).setText("57%");
					((TextView) view.findViewById(R.id.classText)).setText("B");

				}
				if ( A > 9)
				{
					((TextView) view.findViewById(R.id.yearSurvival)).setText("45%");
					((TextView) view.findViewById(R.id.twoYearSurvival)).setText("35%");
					((TextView) view.findViewById(R.id.classText)).setText("C");

				}


				TextView tv = (TextView) view.findViewById(R.id.VASCResult);
				tv.setText(Integer.toString(A));


			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// INR listener, with the same scoring and output as the other four listeners.
		inr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int pos,
					long id) {
				// Starts from zero, as in the other listeners.
				int A=0;

				String bilirubin1 = bilirubin.getSelectedItem().toString();
				String albumin1 = albumin.getSelectedItem().toString();
				String inr1 = inr.getSelectedItem().toString();
				String ascites1 = ascites.getSelectedItem().toString();
				String hepatic1 = hepatic.getSelectedItem().toString();

				if (bilirubin1.equals("Less than 34, (<2)")) 
					A = A+1; 
				if (bilirubin1.equals("34 to 50, (2 to 3)")) 
					A = A + 2; 
				if (bilirubin1.equals("Greater than 50, (>3)")) 
					A = A + 3; 

				if (albumin1.equals("Greater than 35")) 
					A = A+1; 
				if (albumin1.equals("28 to 35")) 
					A = A + 2; 
				if (albumin1.equals("Less than 28")) 
					A = A + 3; 

				if (inr1.equals("Less than 1.7")) 
					A = A+1; 
				if (inr1.equals("1.71 to 2.30")) 
					A = A + 2; 
				if (inr1.equals("Greater than 2.30")) 
					A = A + 3; 

				if (ascites1.equals("None")) 
					A = A+1; 
				if (ascites1.equals("Mild")) 
					A = A + 2; 
				if (ascites1.equals("Moderate to severe")) 
					A = A + 3; 
				if (hepatic1.equals("None")) 
					A = A+1; 
				if (hepatic1.equals("Grade I to II")) 
					A = A + 2; 
				if (hepatic1.equals("Grade III to IV")) 
					A = A + 3; 



				if ( (A  > 4)  && (A < 7) )
				{
					((TextView) view.findViewById(R.id.yearSurvival)).setText("100%");
					((TextView) view.findViewById(R.id.twoYearSurvival)).setText("85%");
					((TextView) view.findViewById(R.id.classText)).setText("A");

				}
				if ( (A  > 6) && (A < 10))
				{
					((TextView) view.findViewById(R.id.yearSurvival)).setText("81%");
					((TextView) view.findViewById(R.id.twoYearSurvival)).setText("57%");
					((TextView) view.findViewById(R.id.classText)).setText("B");

				}
				if ( A > 9)
				{
					((TextView) view.findViewById(R.id.yearSurvival)).setText("45%");
					((TextView) view.findViewById(R.id.twoYearSurvival)).setText("35%");
					((TextView) view.findViewById(R.id.classText)).setText("C");

				}


				TextView tv = (TextView) view.findViewById(R.id.VASCResult);
				tv.setText(Integer.toString(A));


			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});


		// Ascites listener, with the same full recomputation from all five Spinners.
		ascites.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int pos,
					long id) {
				// Starts from zero for each ascites selection.
				int A=0;

				String bilirubin1 = bilirubin.getSelectedItem().toString();
				String albumin1 = albumin.getSelectedItem().toString();
				String inr1 = inr.getSelectedItem().toString();
				String ascites1 = ascites.getSelectedItem().toString();
				String hepatic1 = hepatic.getSelectedItem().toString();

				if (bilirubin1.equals("Less than 34, (<2)")) 
					A = A+1; 
				if (bilirubin1.equals("34 to 50, (2 to 3)")) 
					A = A + 2; 
				if (bilirubin1.equals("Greater than 50, (>3)")) 
					A = A + 3; 

				if (albumin1.equals("Greater than 35")) 
					A = A+1; 
				if (albumin1.equals("28 to 35")) 
					A = A + 2; 
				if (albumin1.equals("Less than 28")) 
					A = A + 3; 

				if (inr1.equals("Less than 1.7")) 
					A = A+1; 
				if (inr1.equals("1.71 to 2.30")) 
					A = A + 2; 
				if (inr1.equals("Greater than 2.30")) 
					A = A + 3; 

				if (ascites1.equals("None")) 
					A = A+1; 
				if (ascites1.equals("Mild")) 
					A = A + 2; 
				if (ascites1.equals("Moderate to severe")) 
					A = A + 3; 
				if (hepatic1.equals("None")) 
					A = A+1; 
				if (hepatic1.equals("Grade I to II")) 
					A = A + 2; 
				if (hepatic1.equals("Grade III to IV")) 
					A = A + 3; 



				if ( (A  > 4)  && (A < 7) )
				{
					((TextView) view.findViewById(R.id.yearSurvival)).setText("100%");
					((TextView) view.findViewById(R.id.twoYearSurvival)).setText("85%");
					((TextView) view.findViewById(R.id.classText)).setText("A");

				}
				if ( (A  > 6) && (A < 10))
				{
					((TextView) view.findViewById(R.id.yearSurvival)).setText("81%");
					((TextView) view.findViewById(R.id.twoYearSurvival)).setText("57%");
					((TextView) view.findViewById(R.id.classText)).setText("B");

				}
				if ( A > 9)
				{
					((TextView) view.findViewById(R.id.yearSurvival)).setText("45%");
					((TextView) view.findViewById(R.id.twoYearSurvival)).setText("35%");
					((TextView) view.findViewById(R.id.classText)).setText("C");

				}


				TextView tv = (TextView) view.findViewById(R.id.VASCResult);
				tv.setText(Integer.toString(A));


			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Hepatic listener, with the same scoring and display logic.
		hepatic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View arg1, int pos,
					long id) {
				// Starts from zero for each hepatic selection.
				int A=0;

				String bilirubin1 = bilirubin.getSelectedItem().toString();
				String albumin1 = albumin.getSelectedItem().toString();
				String inr1 = inr.getSelectedItem().toString();
				String ascites1 = ascites.getSelectedItem().toString();
				String hepatic1 = hepatic.getSelectedItem().toString();

				if (bilirubin1.equals("Less than 34, (<2)")) 
					A = A+1; 
				if (bilirubin1.equals("34 to 50, (2 to 3)")) 
					A = A + 2; 
				if (bilirubin1.equals("Greater than 50, (>3)")) 
					A = A + 3; 

				if (albumin1.equals("Greater than 35")) 
					A = A+1; 
				if (albumin1.equals("28 to 35")) 
					A = A + 2; 
				if (albumin1.equals("Less than 28")) 
					A = A + 3; 

				if (inr1.equals("Less than 1.7")) 
					A = A+1; 
				if (inr1.equals("1.71 to 2.30")) 
					A = A + 2; 
				if (inr1.equals("Greater than 2.30")) 
					A = A + 3; 

				if (ascites1.equals("None")) 
					A = A+1; 
				if (ascites1.equals("Mild")) 
					A = A + 2; 
				if (ascites1.equals("Moderate to severe")) 
					A = A + 3; 
				if (hepatic1.equals("None")) 
					A = A+1; 
				if (hepatic1.equals("Grade I to II")) 
					A = A + 2; 
				if (hepatic1.equals("Grade III to IV")) 
					A = A + 3; 



				if ( (A  > 4)  && (A < 7) )
				{
					((TextView) view.findViewById(R.id.yearSurvival)).setText("100%");
					((TextView) view.findViewById(R.id.twoYearSurvival)).setText("85%");
					((TextView) view.findViewById(R.id.classText)).setText("A");

				}
				if ( (A  > 6) && (A < 10))
				{
					((TextView) view.findViewById(R.id.yearSurvival)).setText("81%");
					((TextView) view.findViewById(R.id.twoYearSurvival)).setText("57%");
					((TextView) view.findViewById(R.id.classText)).setText("B");

				}
				if ( A > 9)
				{
					((TextView) view.findViewById(R.id.yearSurvival)).setText("45%");
					((TextView) view.findViewById(R.id.twoYearSurvival)).setText("35%");
					((TextView) view.findViewById(R.id.classText)).setText("C");

				}


				TextView tv = (TextView) view.findViewById(R.id.VASCResult);
				tv.setText(Integer.toString(A));


			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		
		// Bookmarks live in the app-wide private "bookmarks" store, keyed by mKey. A missing entry
		// comes back as an empty string, so it never equals a non-empty mValueInPref.
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		String star = sp.getString(mKey, "");
		final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
		
		// The star is on only when the stored value equals the full "className,displayName"
		// string, not merely when the key exists.
		if(star.equals(mValueInPref))
		{
			// The drawable and rememberID are set together here, and the click handler relies on
			// them staying in step.
			starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
			rememberID=1;
		}
		else
		{
			starimage.setImageResource(R.drawable.btn_star_big_off);
			rememberID=2;
		}
		
		// Toggles the bookmark using rememberID rather than re-reading preferences, so the flag
		// must be updated in the same branch as each write.
		starimage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				// Not bookmarked: store the value and switch the star on.
				if(rememberID==2)
				{
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// commit() writes synchronously, so the entry is persisted before the
					// favourite-change notification below goes out.
					editor.putString(mKey, mValueInPref);
					editor.commit();

					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();

					// Updated only after the write, so the next click takes the removal branch.
					rememberID=1;
					// Tells other parts of the app that the set of favourites has changed.
					Utils.notifyFavoriteModified(mCtx);

				}			
				else if(rememberID==1)
				{
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// Removes the key entirely instead of writing an empty value, which matches
					// the "" default used when the screen starts.
					editor.remove(mKey);
					editor.commit();

					starimage.setImageResource(R.drawable.btn_star_big_off);

					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					// Set back to the not-bookmarked state, so the next click adds the bookmark
					// again.
					rememberID=2;
					// Sent after the removal as well, so listeners see both additions and
					// deletions.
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
	 * Copies the bookmark identity from the fragment arguments into fields. Each key is read only
	 * if present, so a missing key leaves its field null, and a missing Bundle leaves all of them
	 * null.
	 */
	private void getDataFromBundle()
	{
		Bundle b = getArguments();
		if(b != null)
		{
			if(b.containsKey("favorite_key"))
				mKey = b.getString("favorite_key");
			if(b.containsKey("class_name"))
				mClassName = b.getString("class_name");
			if(b.containsKey("display_name"))
				mDisplayName = b.getString("display_name");
			
			// The combined value needs both parts. For class name "X" and display name "Y" it
			// becomes "X,Y", which is the exact string the star check and the click handler store
			// and compare.
			if(!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName))
				mValueInPref = mClassName + "," + mDisplayName;
		}
	}

}
