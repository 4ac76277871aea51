/*
 * Counts a four-item checklist and labels the tachycardia ventricular if any item is checked and
 * supraventricular if none is, and lets the user mark the screen as a favourite. onCreateView
 * reads the favourite key and label from the fragment arguments, binds the four checkboxes to one
 * shared click listener and sets up the star icon. Each click recounts all four boxes in
 * curbCheckboxClicked and rewrites the result text. The star toggles an entry in the "bookmarks"
 * preferences, and rememberID tracks whether it is stored.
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

public class Brugada extends Fragment {

    private static final String TAG = Brugada.class.getSimpleName();

    private Context mCtx;
    private CheckBox precordial, interval, dissociation, classic;
    private TextView tv3;

    /**
     * mValueInPref is "class_name,display_name" from the arguments, stored under the preference
     * key mKey.
     */
    private String mKey, mClassName, mDisplayName, mValueInPref;
    /**
     * 1 when the favourite is stored and 2 when it is not. It is set from preferences at creation
     * and flipped on each star tap.
     */
    private int rememberID;

    private CheckBoxClickListener mCheckBoxClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.medi_frag_brugada, container, false);

        mCtx = getActivity();

        getDataFromBundle();

        // One listener instance serves all four boxes, because each click recomputes from every
        // box's current state, not from which box was clicked.
        mCheckBoxClickListener = new CheckBoxClickListener();

        precordial=(CheckBox) view.findViewById(R.id.brugadaPrecordial);
        interval = (CheckBox) view.findViewById(R.id.brugadaInterval);
        dissociation = (CheckBox) view.findViewById(R.id.brugadaDissociation);
        classic = (CheckBox) view.findViewById(R.id.brugadaclassic);

        // Click listeners fire on user taps but not on setChecked calls from code, so the result
        // changes only through user interaction.
        precordial.setOnClickListener(mCheckBoxClickListener);
        interval.setOnClickListener(mCheckBoxClickListener);
        dissociation.setOnClickListener(mCheckBoxClickListener);
        classic.setOnClickListener(mCheckBoxClickListener);

        tv3 = (TextView) view.findViewById(R.id.curbRecommendaiton);

        // ------ Star Saving ------

        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
        String star = sp.getString(mKey, "");

        final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);

        // A missing key reads as an empty string, so the star starts off unless the stored value
        // equals mValueInPref.
        if (star.equals(mValueInPref)) {
            starimage.setImageResource(R.drawable.btn_star_big_on_pressed);

            rememberID = 1;
        } else {
            starimage.setImageResource(R.drawable.btn_star_big_off);
            rememberID = 2;
        }

        starimage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Saving writes mValueInPref under mKey, and removing deletes the key. commit
                // completes before the icon, the toast and rememberID change.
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
                } else {
                    Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
                }

            }
        });

        return view;
    }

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

            // Both names must be non-empty to build the stored value. Otherwise mValueInPref is
            // left unset.
            if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
                mValueInPref = new StringBuilder().append(mClassName).append(",")
                        .append(mDisplayName).toString();
            }
        }
    }

    class CheckBoxClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            curbCheckboxClicked();
        }
    }

    /**
     * This is not called from onCreateView, so the result view keeps its layout text until the
     * first click. Example: precordial and classic checked give 2 points and Ventricular
     * Tachycardia, and unchecking both gives 0 and SupraVentricular Tachycardia.
     */
    public void curbCheckboxClicked() {

        int points = 0;//initialize

        if (precordial.isChecked()) {
            points++;
        }
        if (interval.isChecked()) {
            points++;
        }
        if (dissociation.isChecked()) {
            points++;
        }
        if (classic.isChecked()) {
            points++;
        }

        //decide
        if (points==0) {
            tv3.setText("SupraVentricular Tachycardia");
        }
        // Any count from 1 to 4 gives the same label, and the total itself is never shown.
        if (points>0) {
            tv3.setText("Ventricular Tachycardia");
        }
    }
}
