/*
 * Shows a PERC rule checklist of eight checkboxes, rewrites a result message whenever one is
 * tapped, and lets the user toggle this screen as a bookmark. onCreateView reads the fragment
 * arguments, binds the views, wires every checkbox to the same listener and runs calculatePoints
 * once, so a message is visible before any tap. Bookmark state lives in the "bookmarks"
 * SharedPreferences under mKey with the value mValueInPref, and rememberID mirrors whether it is
 * stored (1) or not (2). Both the initial star image and the star's click handler depend on
 * getDataFromBundle having run first.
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

public class PERCRPulmEmbol extends Fragment {
    /**
     * Each of the eight checkboxes is worth one point when checked, and calculatePoints treats
     * them all alike whatever criterion they stand for.
     */
    private CheckBox mChkAge50;
    private CheckBox mChkAge100;
    private CheckBox mChkSatOnRoomAir;
    private CheckBox mChkPriorHistory;
    private CheckBox mChkRecentTrauma;
    private CheckBox mChkHemoptysis;
    private CheckBox mChkExogenousEstr;
    private CheckBox mChkUnilLegSwelling;

    private TextView mTvResult;

    private Context mCtx;
    private String mKey;
    private String mClassName;
    private String mDisplayName;
    /**
     * Holds "className,displayName" built in getDataFromBundle; it stays null when either part is
     * missing or empty, so a stored bookmark can never equal it and the star starts off.
     */
    private String mValueInPref;
    private static final String TAG = PERCRPulmEmbol.class.getSimpleName();

    @SuppressWarnings("deprecation")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medi_frag_percr_pulm_embol, container, false);

        // The host activity serves as context and is cast to Activity below, so this needs the
        // fragment to be attached when the view is created.
        mCtx = getActivity();
        // Must run before the bookmark lookup further down, which reads mKey and mValueInPref.
        getDataFromBundle();
        InputMethodManager im = (InputMethodManager) mCtx.getSystemService(mCtx.INPUT_METHOD_SERVICE);
        // Hides any open soft keyboard, identified through the decor view's window token;
        // HIDE_NOT_ALWAYS leaves it up if it was shown with SHOW_FORCED.
        im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), im.HIDE_NOT_ALWAYS);

        mChkAge50 = (CheckBox) view.findViewById(R.id.act_percrpe_chk_Age50);
        mChkAge100 = (CheckBox) view.findViewById(R.id.act_percrpe_chk_Age100);
        mChkSatOnRoomAir = (CheckBox) view.findViewById(R.id.act_percrpe_chk_SatOnRoomAir);
        mChkPriorHistory = (CheckBox) view.findViewById(R.id.act_percrpe_chk_PriorHistory);
        mChkRecentTrauma = (CheckBox) view.findViewById(R.id.act_percrpe_chk_RecentTrauma);
        mChkHemoptysis = (CheckBox) view.findViewById(R.id.act_percrpe_chk_Hemoptysis);
        mChkExogenousEstr = (CheckBox) view.findViewById(R.id.act_percrpe_chk_ExogenousEstr);
        mChkUnilLegSwelling = (CheckBox) view.findViewById(R.id.act_percrpe_chk_UnilLegSwelling);
        mTvResult = (TextView) view.findViewById(R.id.act_percrpe_tv_Result);

        // Listeners are attached only after every view is bound, and calculatePoints then fills
        // the result once for the initial state, giving the zero-point message unless the layout
        // pre-checks a box.
        registerEvent();
        calculatePoints();
        SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
        // With an empty default, a missing bookmark never equals a non-null mValueInPref, so the
        // star starts off.
        String restoredText = settings.getString(mKey, "");

        final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
        // rememberID records the star state for the click handler: 1 means the bookmark is stored,
        // 2 means it is not.
        if (restoredText.equals(mValueInPref)) {
        	starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
            rememberID = 1;
        } else {
            starimage.setImageResource(R.drawable.btn_star_big_off);
            rememberID = 2;
        }

        starimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From the off state this stores mKey with mValueInPref, flips the icon and
                // rememberID, and calls Utils.notifyFavoriteModified only after commit has written
                // the change synchronously.
                if (rememberID == 2) {
                    SharedPreferences settings = getActivity()
                            .getApplicationContext().getSharedPreferences(
                                    "bookmarks", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString(mKey, mValueInPref);
                    // Commit the edits!
                    editor.commit();
                    starimage
                            .setImageResource(R.drawable.btn_star_big_on_pressed);
                    Toast.makeText(mCtx, "Saved as Favourite",
                            Toast.LENGTH_LONG).show();
                    rememberID = 1;
                    Utils.notifyFavoriteModified(mCtx);
                } else if (rememberID == 1) {
                    SharedPreferences settings = getActivity()
                            .getApplicationContext().getSharedPreferences(
                                    "bookmarks", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.remove(mKey);
                    // Commit the edits!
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
    private int rememberID;
    /**
     * Each checkbox gets its own listener instance, and every one of them just recomputes; if any
     * view is null, the exception stops the remaining registrations and is only logged.
     */
    private void registerEvent() {
        try {
            mChkAge100.setOnClickListener(new PERCRPulmCheckChange());
            mChkAge50.setOnClickListener(new PERCRPulmCheckChange());
            mChkExogenousEstr.setOnClickListener(new PERCRPulmCheckChange());
            mChkHemoptysis.setOnClickListener(new PERCRPulmCheckChange());
            mChkPriorHistory.setOnClickListener(new PERCRPulmCheckChange());
            mChkRecentTrauma.setOnClickListener(new PERCRPulmCheckChange());
            mChkSatOnRoomAir.setOnClickListener(new PERCRPulmCheckChange());
            mChkUnilLegSwelling.setOnClickListener(new PERCRPulmCheckChange());
        } catch (Exception e) {
            Log.e(TAG, "Error In registerEvent()--" + e.getMessage());
        }
    }

    /**
     * Ignores which view was clicked and recomputes from all eight boxes, so the message always
     * reflects their combined state.
     */
    class PERCRPulmCheckChange implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                calculatePoints();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts checked boxes into points (0 to 8), but only zero versus non-zero matters: one
     * checked box gives points 1 and the not-satisfied message, exactly as eight would.
     */
    private void calculatePoints() {
        int points = 0;
        try {
            String msg = "";
            if (mChkAge100.isChecked()) {
                points = points + 1;
            }
            if (mChkAge50.isChecked()) {
                points = points + 1;
            }
            if (mChkExogenousEstr.isChecked()) {
                points = points + 1;
            }
            if (mChkHemoptysis.isChecked()) {
                points = points + 1;
            }
            if (mChkPriorHistory.isChecked()) {
                points = points + 1;
            }
            if (mChkRecentTrauma.isChecked()) {
                points = points + 1;
            }
            if (mChkSatOnRoomAir.isChecked()) {
                points = points + 1;
            }
            if (mChkUnilLegSwelling.isChecked()) {
                points = points + 1;
            }

            if (points == 0) {
                msg = "No need for further workup, as <2% chance of PE. \n If no criteria are positive and clinician's pre-test probability is <15%, PERC Rule criteria are satisfied.";
            }
            if (points > 0) {
                msg = "If any criteria are positive, the PERC rule is not satisfied and cannot be used to rule out PE in this patient.";
            }
            mTvResult.setText(msg);
        } catch (Exception e) {
            Log.e(TAG, "Error In calculationPoint()--" + e.getMessage());
        }
    }

    /**
     * Copies the three optional string arguments, leaving a field null when its key is absent; for
     * example class_name "X" and display_name "Y" give mValueInPref "X,Y".
     */
    private void getDataFromBundle() {
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("favorite_key")) {
                mKey = args.getString("favorite_key");
            }
            if (args.containsKey("class_name")) {
                mClassName = args.getString("class_name");
            }
            if (args.containsKey("display_name")) {
                mDisplayName = args
                        .getString("display_name");
            }
            if (!TextUtils.isEmpty(mClassName)
                    && !TextUtils.isEmpty(mDisplayName)) {
                mValueInPref = new StringBuilder(mClassName).append(",").append(
                        mDisplayName).toString();
            }
        }
    }
}
