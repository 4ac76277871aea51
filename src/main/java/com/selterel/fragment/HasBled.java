/*
 * Scores nine yes/no risk factors and keeps a per-screen bookmark in the "bookmarks" shared
 * preferences. onCreateView reads the fragment arguments first, then binds the nine check boxes to
 * one shared listener. Each tap recounts every box in curbCheckboxClicked, shows the count, and
 * shows the percentage text for that count. A star image reflects whether this screen's bookmark
 * entry is stored, and each tap on it adds or removes the entry. The shared rememberID field
 * tracks which of those two states is current.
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

public class HasBled extends Fragment{
	
	private CheckBox systolic;
	private CheckBox renal;
	private CheckBox liver;
	private CheckBox stroke;
	private CheckBox bleeding;
	private CheckBox inr;
	private CheckBox elderly;
	private CheckBox drug;
	private CheckBox alcohol;
	private TextView tv2;
	private TextView tv;
	private CheckBoxClickListener mCheckBoxClickListener;
	/**
	 * 1 means the bookmark entry is stored and 2 means it is not. It is set once from preferences
	 * in onCreateView and flipped by every star tap.
	 */
	int rememberID ;
	/* favorite code base */
    private String mClassName;
    private String mDisplayName;
    private String mKey;
    /**
     * Holds "class_name,display_name" and is written under mKey. It stays null unless both
     * arguments are non-empty, and then the star always starts off because star.equals(null) is
     * false.
     */
    private String mValueInPref;
    Context mCtx;
    private static final String TAG = HasBled.class.getSimpleName();
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.medi_frag_has_bled, container, false);
		 mCtx = getActivity();
		 // Must run before the preferences lookup below, which reads mKey and mValueInPref.
		 getDataFromBundle();
		 // A single instance serves all nine boxes because it keeps no state and always recomputes
		 // from every box.
		 mCheckBoxClickListener = new CheckBoxClickListener();
		systolic = (CheckBox)view.findViewById(R.id.hasSystolic);
		renal = (CheckBox)view.findViewById(R.id.hasRenal);
		liver = (CheckBox)view.findViewById(R.id.hasLiver);
		stroke = (CheckBox)view.findViewById(R.id.hasStroke);
		bleeding = (CheckBox)view.findViewById(R.id.hasBleed);
		inr = (CheckBox)view.findViewById(R.id.hasInr);
		elderly = (CheckBox)view.findViewById(R.id.hasElderly);
		drug = (CheckBox) view.findViewById(R.id.hasDrug);
		alcohol = (CheckBox) view.findViewById(R.id.hasAlcohol);
		systolic.setOnClickListener(mCheckBoxClickListener);
		renal.setOnClickListener(mCheckBoxClickListener);
		liver.setOnClickListener(mCheckBoxClickListener);
		stroke.setOnClickListener(mCheckBoxClickListener);
		bleeding.setOnClickListener(mCheckBoxClickListener);
		inr.setOnClickListener(mCheckBoxClickListener);
		elderly.setOnClickListener(mCheckBoxClickListener);
		drug.setOnClickListener(mCheckBoxClickListener);
		alcohol.setOnClickListener(mCheckBoxClickListener);
		tv2 = (TextView)view.findViewById(R.id.VASCDeathResult);
		tv = (TextView)view.findViewById(R.id.VASCResult);
		
		 SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);        
			// A missing key yields "", so the star shows as on only when the stored text matches
			// exactly what this screen would write.
			String star=sp.getString(mKey, "");
			final ImageView starimage = (ImageView)view.findViewById(R.id.starHem);
			if(star.equals(mValueInPref))
			 {
				starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
				 rememberID=1;
			 }else{
				 starimage.setImageResource(R.drawable.btn_star_big_off);
				 rememberID=2;
			 }
		
		starimage.setOnClickListener(new View.OnClickListener() {
	         @Override
	         public void onClick(View v) {
	        	
	        	 // Tap when not bookmarked: store the entry, switch the icon, then set rememberID
	        	 // to 1 so the next tap removes it.
	        	 if(rememberID==2){
	         SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
	        		SharedPreferences.Editor editor = sp.edit();
	        		editor.putString(mKey, mValueInPref);
					// commit() writes synchronously, so the entry is already saved when
					// Utils.notifyFavoriteModified is called.
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
					Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
					rememberID=1;
					Utils.notifyFavoriteModified(mCtx);
				}else if(rememberID==1){
					SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
	        		SharedPreferences.Editor editor = sp.edit();
					// Removes the whole key, not just this value, so any other value stored under
					// the same key is dropped too.
					editor.remove(mKey);
					editor.commit();
					starimage.setImageResource(R.drawable.btn_star_big_off);
					Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
					rememberID=2;
					Utils.notifyFavoriteModified(mCtx);
				}
				 else {
					 Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
				}
			
	   
	        
	        }
	    });
		return view;
	
	}
	/**
	 * Each argument is read only if present, so missing keys leave the fields null. mValueInPref
	 * is built only when both name parts are non-empty.
	 */
	private void getDataFromBundle() {
        Bundle bundle = getArguments();
        if( bundle != null ){
            if( bundle.containsKey("favorite_key")){
                mKey = bundle.getString("favorite_key");
            }
            if( bundle.containsKey("class_name")){
                mClassName = bundle.getString("class_name");
            }
            if( bundle.containsKey("display_name")){
                mDisplayName = bundle.getString("display_name");
            }
            if( !TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName))
            mValueInPref = mClassName+","+mDisplayName;
            
        }

    }
	
   
	
    

	public void curbCheckboxClicked() {
		  // Each checked box adds exactly one point, whichever box it is, so the total ranges from
		  // 0 to 9.
		  int points =0;
		   if (systolic.isChecked()){
			   points++;
		   }
		   if (renal.isChecked()){
			   points++;
		   }
		   if (liver.isChecked()){
			   points++;
		   }
		   if (stroke.isChecked()){
			   points++;
		   }
		 
		   if (bleeding.isChecked()){
			   points++;
		   }
		   
		   if (inr.isChecked()){
			   points++;
		   }
		   if (elderly.isChecked()){
			   points++;
		   }
		   if (drug.isChecked()){
			   points++;
		   }
		   if (alcohol.isChecked()){
			   points++;
		   }
		   
		   
		   // These checks are independent, and exactly one of them matches for counts 0 to 5. For
		   // example, systolic, renal and alcohol checked gives 3 and shows "3.74%". Counts 6 to 9
		   // show "UNKNOWN".
		   if(points ==0){
				tv2.setText("1.13%");
		   }
		   if(points ==1){
				tv2.setText("1.02%");
		   }
		   if(points ==2){
				tv2.setText("1.88%");
		   }
		   if(points ==3){
				tv2.setText("3.74%");
		   }
		   if(points ==4){
				tv2.setText("8.7%");
		   }
		   if(points ==5){
				tv2.setText("12.5%");
		   }
		   if(points >5){
				tv2.setText("UNKNOWN");
		   }
		   // The raw count is always shown, even when the percentage reads "UNKNOWN".
		   tv.setText(Integer.toString(points));
	} 
/**
 * Forwards every click to curbCheckboxClicked, so the result always matches the current state of
 * all the boxes.
 */
class CheckBoxClickListener implements View.OnClickListener {		

	@Override
	public void onClick(View v) {
		curbCheckboxClicked();
	}

}


	
}
