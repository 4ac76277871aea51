/*
 * Scores four yes/no check boxes and shows one of two interpretation texts, and lets the user
 * bookmark the screen. onCreateView reads the arguments, then initComponents binds all the boxes
 * to one shared click listener, which recounts every box on each click. The bookmark star keeps
 * its state in rememberID and in the "bookmarks" preferences under the argument key, stored as
 * "class,display".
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

public class AbcMassiveTransfusion extends Fragment{
	private final static String TAG = AbcMassiveTransfusion.class.getSimpleName();
	private Context mCtx;
	private String mClassName;
	private String mDisplayName;
	private String mKey;
	private String mValueInPref;


	private CheckBox mPenetratingMechanismChk;
	private CheckBox mSystolicBpChk;
	private CheckBox mEdHr;
	private CheckBox mUltrasoundChk;
	private TextView mInterpretaion;
	/**
	 * One instance serves all four boxes and ignores which box was clicked.
	 */
	private CheckBoxClickListener mCheckBoxClickListener;
	/**
	 * 1 when this screen is stored as a favourite, 2 when it is not.
	 */
	private int rememberID;
	private ImageView mStarImage;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.medi_frag_abc_massive_transfusion,
				container, false);
		mCtx = getActivity();
		// Arguments must be loaded before initComponents, whose star check compares against mKey
		// and mValueInPref.
		getDataFromBundle();
		initComponents(view);
		return view;

	}
	private void initComponents(View view) {
		mCheckBoxClickListener= new CheckBoxClickListener();
		mPenetratingMechanismChk = (CheckBox) view.findViewById(R.id.abc_massive_transfusion_penetrating_mechanism_chk);
		mSystolicBpChk=(CheckBox) view.findViewById(R.id.abc_massive_transfusion_systolic_bp_chk);
		mEdHr=(CheckBox) view.findViewById(R.id.abc_massive_transfusion_ed_hr_chk);
		mUltrasoundChk=(CheckBox) view.findViewById(R.id.abc_massive_transfusion_ultrasound_chk);
		// Until the first click on a box, the result view keeps whatever text the layout gives it.
		mInterpretaion=(TextView) view.findViewById(R.id.abc_massive_transfusion_result);
		
		mPenetratingMechanismChk.setOnClickListener(mCheckBoxClickListener);
		mSystolicBpChk.setOnClickListener(mCheckBoxClickListener);
		mEdHr.setOnClickListener(mCheckBoxClickListener);
		mUltrasoundChk.setOnClickListener(mCheckBoxClickListener);
		
		mStarImage = (ImageView) view.findViewById(R.id.starBmi);
		// The star lights only when the stored string equals mValueInPref; if a name argument was
		// missing, mValueInPref is null and the star starts off.
		SharedPreferences sp = mCtx.getSharedPreferences("bookmarks", 0);
	    String star = sp.getString(mKey, "");
		if (star.equals(mValueInPref)) {
            mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
            rememberID = 1;
       }
		else {
           mStarImage.setImageResource(R.drawable.btn_star_big_off);
           rememberID = 2;
       }

		mStarImage.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
                // Adding commits the value at once and notifies through Utils only; no local
                // broadcast is sent from this screen.
                if (rememberID == 2) {
                    SharedPreferences sp = mCtx.getSharedPreferences("bookmarks", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(mKey, mValueInPref);
                    editor.commit();
                    mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
                    Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
                    rememberID = 1;
                    Utils.notifyFavoriteModified(mCtx);
                } else if (rememberID == 1) {
                    SharedPreferences sp = mCtx.getSharedPreferences("bookmarks", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    // Removal deletes the key, so a later getString returns the "" default and the
                    // star starts off next time.
                    editor.remove(mKey);
                    editor.commit();

                    mStarImage.setImageResource(R.drawable.btn_star_big_off);
                    Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
                    rememberID = 2;
                    Utils.notifyFavoriteModified(mCtx);
                } else {
                    Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
                }


	    	
	    }
	});		
	
	}
	/**
	 * Counts checked boxes from 0 to 4 on every call, so the order of clicks never matters. A
	 * score of 2 or more shows the point-two text, and any lower score, including 0, shows the
	 * point-one text. Example: with the penetrating-mechanism and systolic-BP boxes checked, the
	 * score is 2.
	 */
	private void caluclateAbcMassiveTransfussion() {
		int score=0;
		if (mPenetratingMechanismChk.isChecked()) {
			score++;
		} 
   if (mEdHr.isChecked()) {
			score++;
		}
   if (mSystolicBpChk.isChecked()) {
			score++;
		}
   if (mUltrasoundChk.isChecked()) {
	   score++;
   }
   if (score==1) {
		mInterpretaion.setText(getString(R.string.abc_massive_point_one_int));
		}
		else if (score>=2) {
		  mInterpretaion.setText(getString(R.string.abc_massive_point_two_int));
		}
		else
		{
			mInterpretaion.setText(R.string.abc_massive_point_one_int);
		}
	}

	/**
	 * Each field is set only if its argument exists, and mValueInPref is built only when both
	 * names are non-empty.
	 */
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
	 * A check box toggles its own state before its click listener runs, so the recount sees the
	 * new state.
	 */
	class CheckBoxClickListener implements View.OnClickListener

	{
		@Override
		public void onClick(View v) {
			caluclateAbcMassiveTransfussion();
		}

	}

}
