/*
 * Counts how many of seven risk checkboxes are ticked and shows the count with an event-rate
 * percentage for that count. A single CheckBoxClickListener is attached to all seven boxes, and
 * each click runs ABCD2CheckboxClicked, which reads every box again. onCreateView also reads the
 * bookmark arguments and sets up a star toggle in the "bookmarks" preferences, with rememberID
 * recording whether the entry is saved (1) or not (2). No calculation runs at creation, so the
 * result views keep their layout text until the first click.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class TIMINonStemi extends Fragment {
private static final String TAG = TIMINonStemi.class.getSimpleName();
	
	/**
	 * One shared listener instance for all seven checkboxes, since the handler ignores which box
	 * was clicked.
	 */
	private CheckBoxClickListener mCheckBoxClickListener;
	Context mCtx;
private	CheckBox risk;
private CheckBox age;
private CheckBox stenosis;
private CheckBox aspirin;
private CheckBox rest;
private CheckBox deviation;
private CheckBox markers;
private TextView tv;
private TextView tv2;

private String mClassName;
private String mDisplayName;
private String mKey;
private String mValueInPref;
/**
 * Star state: 1 while the bookmark entry is stored and 2 while it is absent.
 */
int rememberID;
		
@Override
public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
	View view =inflater.inflate(R.layout.medi_frag_timinon_stemi, container, false);
	mCtx = getActivity();
	getDataFromBundle();
	mCheckBoxClickListener = new  CheckBoxClickListener();

		risk=(CheckBox) view.findViewById(R.id.timiNStRisk); 
		age=(CheckBox) view.findViewById(R.id.timiNStAge); 
		stenosis =(CheckBox) view.findViewById(R.id.timiNStStenosis); 
		aspirin=(CheckBox) view.findViewById(R.id.timiSNTAspirin); 
		rest=(CheckBox) view.findViewById(R.id.timiNSTRest); 
		deviation =(CheckBox) view.findViewById(R.id.timiNSTDeviation); 
		markers =(CheckBox) view.findViewById(R.id.timiNSTMarkers);
		
		// A click listener is used rather than a checked-change listener. A CheckBox toggles
		// itself before running its click listener, so isChecked already reflects the new state.
		risk.setOnClickListener(mCheckBoxClickListener);
		age.setOnClickListener(mCheckBoxClickListener);
		stenosis.setOnClickListener(mCheckBoxClickListener);
		aspirin.setOnClickListener(mCheckBoxClickListener);
		rest.setOnClickListener(mCheckBoxClickListener);
		deviation.setOnClickListener(mCheckBoxClickListener);
		markers.setOnClickListener(mCheckBoxClickListener);
		
		tv2 =(TextView) view.findViewById(R.id.timiDeathResult); 
		tv=(TextView) view.findViewById(R.id.timiResult);
		
		SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
		String star= sp.getString(mKey, "");
		final ImageView starimage = (ImageView)view.findViewById(R.id.starHem);

		// The star starts as saved only on an exact match with the "className,displayName" string.
		// A null mValueInPref never matches.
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
			public void onClick(View v) {
				if(rememberID == 2)
				{
					// add to favourites
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor=sp.edit();
					editor.putString(mKey, mValueInPref);
					editor.commit();
					
					
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID = 1;
					Utils.notifyFavoriteModified(mCtx);						
				}
				else if(rememberID == 1)
				{
					// remove from favourites
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
					SharedPreferences.Editor editor=sp.edit();
					// After removal, getString returns "" for this key and the star starts off.
					editor.remove(mKey);
					editor.commit();
					
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					rememberID = 2;
					Utils.notifyFavoriteModified(mCtx);				
				}
				else
					Toast.makeText(mCtx, rememberID , Toast.LENGTH_LONG).show();
			}
		});
	
	return view;

}

private void getDataFromBundle()
{
	Bundle bundle = this.getArguments();
	if(bundle!=null)
	{
		if(bundle.containsKey("favorite_key"))
			mKey = bundle.getString("favorite_key");
		if(bundle.containsKey("class_name"))
			mClassName = bundle.getString("class_name");
		if(bundle.containsKey("display_name"))
			mDisplayName = bundle.getString("display_name");
		
		// mValueInPref is set only when both names are non-empty. Otherwise it stays null.
		if(!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName))
		{
			mValueInPref = mClassName + "," + mDisplayName;
		}
	}
}

public void ABCD2CheckboxClicked(){
	
	// Each ticked box adds one point, so points ranges from 0 to 7.
	int points=0;
	if(risk.isChecked() )
		{points = points +1;}
	if(age.isChecked())
		{points = points +1;}
	if(stenosis.isChecked())
		{points = points +1;}
	if(aspirin.isChecked())
		{points = points +1;}
	if(rest.isChecked())
		{points = points +1;}
	if(deviation.isChecked())
		{points = points +1;}
	if(markers.isChecked())
		{points = points +1;}
	
			// The ranges below do not overlap, so exactly one percentage is set: 0 or 1 gives
			// 4.7%, 2 gives 8.3%, 3 gives 13.2%, 4 gives 19.9%, 5 gives 26.2%, and 6 or 7 give
			// 40.9%.
			if (points<2)
			{
				tv2.setText("4.7%");
				
			}
			if (points==2)
			{
				tv2.setText("8.3%");
			}
		// The only integer this condition accepts is 3.
		if	(points>=3 && points < 4)
			{
			tv2.setText("13.2%");
			
			}
		if	(points==4)
			{
				tv2.setText("19.9%");
				
			}
		if	(points==5)
			{
				tv2.setText("26.2%");
			
			}
		if	(points>5)
			{
				tv2.setText("40.9%");
				
			}
				
		// The raw count is shown separately from the percentage. For example, three ticked boxes
		// show "3" and "13.2%".
		tv.setText(Integer.toString(points));
		
}
//Listeners

class CheckBoxClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
		// Recomputes from all seven boxes on every click instead of adjusting a running total, so
		// the result cannot drift from the boxes' actual states.
		ABCD2CheckboxClicked();
	}
};

}
