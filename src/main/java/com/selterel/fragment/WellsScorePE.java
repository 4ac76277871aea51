/*
 * Scores the Wells criteria for pulmonary embolism from seven checkboxes and lets the user
 * bookmark the screen. onCreateView inflates the layout and reads the bookmark key and value from
 * the fragment arguments. It then binds every checkbox to one shared click listener and sets the
 * star image from the stored bookmark. Each checkbox click recomputes the whole score from the
 * current box states, so nothing is carried over between clicks. The star adds or removes an entry
 * in the "bookmarks" preferences, and rememberID tracks whether that entry is currently saved.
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

public class WellsScorePE extends Fragment{

	private static final String TAG = WellsScorePE.class.getSimpleName();
	
	/* clinical variables*/
  private CheckBox clinical ;    
  private CheckBox alternative ; 
  private CheckBox tachycardia ; 
  private CheckBox immobilisation ;
  private CheckBox history ;
  private CheckBox hemoptysis ;
  private CheckBox cancer ;
  
  /**
   * One listener instance is shared by all seven checkboxes, since every click triggers the same
   * full recalculation.
   */
  private CheckBoxClickListener mCheckBoxClickListener;
		
	/* TextViews */  	  
  private TextView tv;
  private TextView tv3 ;
  /**
   * Bookmark state for the star: 1 means the entry is stored and 2 means it is not; onCreateView
   * sets it before any star click can read it.
   */
  int rememberID=0;
  
  /* for handling bookmarks */
  private String mKey;
	private String mClassName;
	private String mDisplayName;
	/**
	 * Expected stored value for mKey, built as "className,displayName"; it stays null when either
	 * part is missing, so the star then starts off.
	 */
	private String mValueInPref;
	Context mCtx;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_wells_score_pe, container, false);
		
		mCtx = getActivity();
		getDataFromBundle();
		
		mCheckBoxClickListener = new CheckBoxClickListener();		  
  
	  tv3 = (TextView) view.findViewById(R.id.VASCRecommendaiton);
	  tv = (TextView) view.findViewById(R.id.VASCResult);
	  
	  clinical = (CheckBox) view.findViewById(R.id.peClinical);
    alternative = (CheckBox) view.findViewById(R.id.peAlternative); 
    tachycardia = (CheckBox) view.findViewById(R.id.peTachycardia); 
    immobilisation = (CheckBox) view.findViewById(R.id.peImmobilisation);
    history = (CheckBox) view.findViewById(R.id.peHistory);
    hemoptysis = (CheckBox) view.findViewById(R.id.peHemoptysis);
    cancer = (CheckBox) view.findViewById(R.id.peCancer);
	  
    clinical.setOnClickListener (mCheckBoxClickListener);      
    alternative.setOnClickListener (mCheckBoxClickListener);
    tachycardia.setOnClickListener (mCheckBoxClickListener);  
    immobilisation.setOnClickListener (mCheckBoxClickListener);   
    history.setOnClickListener (mCheckBoxClickListener);   
    hemoptysis.setOnClickListener (mCheckBoxClickListener);   
    cancer.setOnClickListener (mCheckBoxClickListener);       
  
    // Mode 0 is Context.MODE_PRIVATE. A missing key yields the empty string, which never equals a
    // built mValueInPref because that value always contains a comma.
    SharedPreferences sp =getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
    String star =sp.getString(mKey, "");
    final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
    if(star.equals(mValueInPref)) 
    {
    	starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
    	rememberID=1;	    
    }
    else
    {
    	starimage.setImageResource(R.drawable.btn_star_big_off);
    	rememberID=2;
    }
    // Each click flips between saving and removing. commit writes synchronously before the image,
    // toast and rememberID are updated and Utils.notifyFavoriteModified is called.
    starimage.setOnClickListener( new View.OnClickListener() {
	public void onClick(View v) {
		if (rememberID == 2) {
		  SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
		  SharedPreferences.Editor editor = sp.edit();
		  editor.putString(mKey, mValueInPref);
		  editor.commit();
      starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
		  Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
      rememberID = 1;
      Utils.notifyFavoriteModified(mCtx);
    } else if (rememberID == 1) {
      SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
      SharedPreferences.Editor editor = sp.edit();
      editor.remove(mKey);
      editor.commit();
      starimage.setImageResource(R.drawable.btn_star_big_off);
			Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
			rememberID = 2;
			Utils.notifyFavoriteModified(mCtx);
    }
    else{
    	Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
    }
   }
   });     		
  
              		
    return view;
	}
	
	/**
	 * Copies only the keys present in the arguments; with no arguments all four fields stay null.
	 */
	private void getDataFromBundle() {
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			if(bundle.containsKey("favorite_key"))
				mKey = bundle.getString("favorite_key");
			
			if(bundle.containsKey("class_name"))
				mClassName = bundle.getString("class_name");
			
			if(bundle.containsKey("display_name"))
				mDisplayName = bundle.getString("display_name");
			
			if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName))
        mValueInPref = new StringBuilder(mClassName).append(",").append(mDisplayName).toString();
		}
	}

  /**
   * Sums the weights of the checked boxes from scratch on every call: 3 each for the first two,
   * 1.5 for the next three and 1 for the last two. The total is therefore a multiple of 0.5 from 0
   * to 12.5. Until the first click, the result views keep their layout text.
   */
  public void curbCheckboxClicked() {
    double curbScore = 0; // calculated score for the criteria that fill the wells score
    
    if (clinical.isChecked()){ curbScore = curbScore + 3.0;}
    if (alternative.isChecked()){ curbScore = curbScore + 3.0;} 
    if (tachycardia.isChecked()){ curbScore = curbScore + 1.5;}
    if (immobilisation.isChecked()){ curbScore = curbScore + 1.5;}
    if (history.isChecked()){ curbScore = curbScore + 1.5;}
    if (hemoptysis.isChecked()){ curbScore = curbScore + 1.0;}
    if (cancer.isChecked()){ curbScore = curbScore + 1.0;}

    // These checks are not exclusive: each later match overwrites the text, and the zero check
    // runs last so a zero score gets its own message. For example, clinical signs alone (3) give
    // "less likely", and adding tachycardia (4.5) gives "likely".
    if (curbScore < 2 ) {
      tv3.setText("PE is unlikely, consider D-Dimer");
    }
    if (curbScore >= 2 && curbScore < 5) {
      tv3.setText("PE less likely, consider D-Dimer");
    }
    if (curbScore > 4) {
      tv3.setText("PE is likely, consider diagnostic imaging");
    }
    if (curbScore == 0) {
      tv3.setText("PE is unlikely");
    }
    
    // String.valueOf on a double always shows a decimal part, e.g. 3.0 or 4.5.
    tv.setText(String.valueOf(curbScore) );
  }

  /* Recalculates the score whenever a criterion is toggled. */
  class CheckBoxClickListener implements View.OnClickListener {
    public void onClick(View v) {
      curbCheckboxClicked();
    }
  }
}
