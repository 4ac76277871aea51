/*
 * Shows a yes/no risk result driven by five checkboxes. calculatePoints counts the checked boxes
 * and reports the low-risk group only when none is checked, and each box's click listener reruns
 * it. onCreateView hides the soft keyboard, binds the views, registers the listeners and computes
 * a first result before returning. A star image adds or removes an entry in the "bookmarks" shared
 * preferences under the favorite_key argument.
 */
package com.selterel.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

public class SanFranSyncRule extends Fragment {

    private static final String TAG = SanFranSyncRule.class.getSimpleName();
    private Context mCtx;
    private TextView mTvResult;
    private CheckBox mChkCongHeartFail, mChkHematocrit, mChkEKGAbnormal, mChkShortBreath, mChkSystolicBP;
    private String mKey;
    private String mClassName;
    private String mDisplayName;
    /**
     * String stored under mKey when bookmarked, in the form "className,displayName". It stays null
     * if either argument is missing or empty.
     */
    private String mValueInPref;
    /**
     * Holds 1 while the stored bookmark matches mValueInPref (star on) and 2 otherwise; the click
     * handler flips it.
     */
    private int rememberID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medi_frag_san_fran_sync_rule, container, false);
        
        mCtx = getActivity();
        getDataFromBundle();
        
        // Hides the soft keyboard for the activity window as this view is created. The cast to
        // Activity holds because mCtx came from getActivity.
        InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(((Activity)mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        mChkCongHeartFail = (CheckBox) view.findViewById(R.id.act_sfsr_chk_CongHeartFail);
        mChkHematocrit = (CheckBox) view.findViewById(R.id.act_sfsr_chk_Hematocrit);
        mChkEKGAbnormal = (CheckBox) view.findViewById(R.id.act_sfsr_chk_EKGAbnormal);
        mChkShortBreath = (CheckBox) view.findViewById(R.id.act_sfsr_chk_ShortBreath);
        mChkSystolicBP = (CheckBox) view.findViewById(R.id.act_sfsr_chk_SystolicBP);
        mTvResult = (TextView) view.findViewById(R.id.act_sfsr_tv_Result);

        // Listeners go on first, then one calculation runs, so the result text shows the boxes'
        // initial state before any click.
        registerEvent();
        calculatePoints();

        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
        String star = sp.getString(mKey, "");

        final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
        // The bookmark counts as set only when the stored string equals mValueInPref exactly. A
        // missing entry reads as an empty string and leaves the star off.
        if(star.equals(mValueInPref))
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
                // When off (2), this stores the value and turns the star on; when on (1), it
                // removes the key. Both branches commit synchronously and then notify that
                // favourites changed.
                if(rememberID==2)
                {
                    SharedPreferences sp=getActivity().getApplicationContext().getSharedPreferences("bookmarks",0);
                    SharedPreferences.Editor editor=sp.edit();
                    editor.putString(mKey,mValueInPref);
                    editor.commit();
                    starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
                    Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
                    rememberID=1;
                    Utils.notifyFavoriteModified(mCtx);
                }
                else if(rememberID==1)
                {
                    SharedPreferences sp=getActivity().getApplicationContext().getSharedPreferences("bookmarks",0);
                    SharedPreferences.Editor editor=sp.edit();
                    editor.remove(mKey);
                    editor.commit();
                    starimage.setImageResource(R.drawable.btn_star_big_off);
                    Toast.makeText(mCtx, "Removed from Favourites", Toast.LENGTH_LONG).show();
                    rememberID=2;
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
     * Each box gets its own listener instance, and all of them just call calculatePoints. These
     * are click listeners, so a box changed by setChecked in code does not refresh the result.
     */
    private void registerEvent()
    {
        try {
            mChkCongHeartFail.setOnClickListener(new SanFranSyncCheckChange());
            mChkEKGAbnormal.setOnClickListener(new SanFranSyncCheckChange());
            mChkHematocrit.setOnClickListener(new SanFranSyncCheckChange());
            mChkShortBreath.setOnClickListener(new SanFranSyncCheckChange());
            mChkSystolicBP.setOnClickListener(new SanFranSyncCheckChange());

        } catch (Exception e) {
            Log.e(TAG, "Error In registerEvent()--"+e.getMessage());
        }
    }

    /**
     * One checked box is enough to leave the low-risk group: 0 checked shows the IS message, and 1
     * to 5 show the NOT message. Any exception is logged and the text is left unchanged.
     */
    private void calculatePoints()
    {
        try {
            int totalPoint=0;
            String Result = "";

            if(mChkCongHeartFail.isChecked()){
                totalPoint++;
            }
            if(mChkEKGAbnormal.isChecked()){
                totalPoint++;
            }
            if(mChkHematocrit.isChecked()){
                totalPoint++;
            }
            if(mChkShortBreath.isChecked()){
                totalPoint++;
            }
            if(mChkSystolicBP.isChecked()){
                totalPoint++;
            }

            if (totalPoint==0){
                Result = "Patient IS in the low-risk group for serious outcome.";
            }
            else if (totalPoint>0){
                Result = "Patient is NOT in the low-risk group for serious outcome.";
            }

            mTvResult.setText(Result);
        } catch (Exception e) {
            Log.e(TAG, "Error In calculationPoint()--"+e.getMessage());
        }
    }

    /**
     * Copies the three optional arguments into fields; a missing key leaves its field null.
     * mValueInPref is built only when both names are non-empty, so "A" and "B" give "A,B".
     */
    private void getDataFromBundle()
    {
        Bundle bundle = getArguments();
        if(bundle != null)
        {
            if(bundle.containsKey("favorite_key"))
            {
                mKey = bundle.getString("favorite_key");
            }
            if(bundle.containsKey("class_name"))
            {
                mClassName = bundle.getString("class_name");
            }
            if(bundle.containsKey("display_name"))
            {
                mDisplayName = bundle.getString("display_name");
            }
            if(!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName))
            {
                mValueInPref = mClassName +","+mDisplayName;
            }
        }
    }

    /**
     * Ignores which box was clicked and recounts all five, so the order of clicks never affects
     * the result.
     */
    class SanFranSyncCheckChange implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try {
                calculatePoints();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
