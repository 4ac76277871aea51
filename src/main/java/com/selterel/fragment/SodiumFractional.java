/*
 * Computes a fractional sodium excretion percentage from four typed lab values, shows a renal
 * interpretation, and lets the user bookmark this screen. onCreateView wires everything together:
 * it reads the fragment arguments, binds the four inputs and two outputs, and hooks up a unit
 * switch that only relabels the fields. It also adds text watchers so each edit reruns
 * curbCheckboxClicked. The favourite star reads and writes the "bookmarks" shared preferences
 * under mKey, and rememberID tracks whether the entry is currently saved. getDataFromBundle must
 * run before the star is set up, because it supplies the key and the stored value.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class SodiumFractional extends Fragment {

    private static final String TAG = SodiumFractional.class.getSimpleName();
    /**
     * The four inputs, in order, are serum sodium, urine sodium, serum creatinine and urine
     * creatinine, matching the labels set in the unit listener.
     */
    EditText inputOne, inputTwo, inputThree, inputFour;
    TextView finalResult, finalInterpretation;
    /**
     * Bookmark state for the star: 1 means the entry is saved in preferences and 2 means it is
     * not. It is set when the view is built and flipped on every click.
     */
    int rememberID;
    Context mCtx;
    /**
     * Last computed percentage, overwritten on each recalculation.
     */
    double result;
    /**
     * mValueInPref is "className,displayName" built from the arguments. It stays null when either
     * part is missing, and then the star always starts off.
     */
    private String mKey, mClassName, mDisplayName, mValueInPref;
    private Switch mUnitSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater
                .inflate(R.layout.medi_frag_sodium_fractional, container, false);
        mCtx = getActivity();

        // Must run before the preference lookup below, which needs mKey and mValueInPref.
        getDataFromBundle();
        inputOne = (EditText) view.findViewById(R.id.one);
        inputTwo = (EditText) view.findViewById(R.id.two);
        inputThree = (EditText) view.findViewById(R.id.three);
        inputFour = (EditText) view.findViewById(R.id.four);

        finalResult = (TextView) view.findViewById(R.id.score);
        finalInterpretation = (TextView) view.findViewById(R.id.interpretation);


        mUnitSwitch = (Switch) view.findViewById(R.id.cms_inches_spinner);

        // The inputs are bound above this listener because it ends by recomputing from all four
        // fields. The formula is the same in both unit systems: the serum and urine values of one
        // analyte share a unit, so the units cancel in the ratio and only the labels change.
        mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {///US units switch is ON
                        ((TextView) view.findViewById(R.id.textView1)).setText("Serum Na (mEq/L)");
                        ((TextView) view.findViewById(R.id.textView2)).setText("Urine Na (mEq/L)");
                        ((TextView) view.findViewById(R.id.textView3)).setText("Serum Creatinine (mg/dL)");
                        ((TextView) view.findViewById(R.id.textView4)).setText("Urine Creatinine (mg/dL)");

                    } else {///Metric Switch is OFF
                        ((TextView) view.findViewById(R.id.textView1)).setText("Serum Na (mmol/L)");
                        ((TextView) view.findViewById(R.id.textView2)).setText("Urine Na (mmol/L)");
                        ((TextView) view.findViewById(R.id.textView3)).setText("Serum Creatinine (µmol/L)");
                        ((TextView) view.findViewById(R.id.textView4)).setText("Urine Creatinine (µmol/L)");

                    }
                    curbCheckboxClicked(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // The saved unit preference is applied after the listener is attached, so if this changes
        // the switch state, the listener relabels the fields.
        int defaultUnit = Utils.getDefaultUnit(mCtx);
        if (defaultUnit == AppContants.SI_UNIT) {
            mUnitSwitch.setUnits(AppContants.SI_UNIT);
        } else {
            mUnitSwitch.setUnits(AppContants.US_UNIT);
        }



        // Each of the four watchers recalculates on every edit, so the result follows typing
        // without a button.
        inputOne.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                curbCheckboxClicked(null);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputTwo.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                curbCheckboxClicked(null);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        inputThree.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                curbCheckboxClicked(null);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        inputFour.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                curbCheckboxClicked(null);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        // Mode 0 is private mode. An entry counts as a favourite only when the stored string
        // equals mValueInPref exactly. A missing key reads as "", which never matches, so the off
        // star is shown.
        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
        String star = sp.getString(mKey, "");
        final ImageView starimage = (ImageView) view.findViewById(R.id.starBmi);
        if (star.equals(mValueInPref)) {
            starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
            rememberID = 1;
        } else {
            starimage.setImageResource(R.drawable.btn_star_big_off);
            rememberID = 2;
        }

        // Toggles the favourite: saving stores mValueInPref under mKey and removing deletes the
        // key. commit writes synchronously before other screens are told through
        // notifyFavoriteModified.
        starimage.setOnClickListener(new View.OnClickListener() {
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
                } else {
                    Toast.makeText(mCtx, rememberID, Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    /**
     * Copies the optional "favorite_key", "class_name" and "display_name" arguments into fields;
     * with no arguments, all of them stay null.
     */
    private void getDataFromBundle() {
        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey("favorite_key"))
                mKey = b.getString("favorite_key");
            if (b.containsKey("class_name"))
                mClassName = b.getString("class_name");
            if (b.containsKey("display_name"))
                mDisplayName = b.getString("display_name");
            if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
                mValueInPref = mClassName + "," + mDisplayName;
            }

        }
    }

    /**
     * Recomputes only when all four fields are non-empty; otherwise it shows "0" with the
     * pre-renal text. The result is urine Na × serum Cr × 100 / (serum Na × urine Cr). Example:
     * serum Na 140, urine Na 20, serum Cr 2 and urine Cr 100 give 20×2×100/(140×100) = 0.2857,
     * shown as "0.29 %" and read as Likely Pre-Renal.
     */
    public void curbCheckboxClicked(View view) {
        String test = inputOne.getText().toString();
        String test2 = inputTwo.getText().toString();
        String test3 = inputThree.getText().toString();
        String test4 = inputFour.getText().toString();
        if (!TextUtils.isEmpty(test) && !TextUtils.isEmpty(test2) && !TextUtils.isEmpty(test3) && !TextUtils.isEmpty(test4)) {
            double finalOne = 0, finalThree = 0, finalFour = 0, finalTwo = 0;
            try {
                finalOne = Double.parseDouble(inputOne.getText().toString());
                finalTwo = Double.parseDouble(inputTwo.getText().toString());
                finalThree = Double.parseDouble(inputThree.getText().toString());
                finalFour = Double.parseDouble(inputFour.getText().toString());
            } catch (NumberFormatException e) {
                // Shows a short toast when any value is not a number.
                Toast toast = Toast.makeText(mCtx, getString(R.string.invalid_number), Toast.LENGTH_SHORT);
                toast.show();
            }
            result = (finalTwo * finalThree * 100) / (finalOne * finalFour);
            // "##.##" keeps at most two decimals and drops trailing zeros, so 4.0 prints as "4".
            DecimalFormat format = new DecimalFormat("##.##");
            finalResult.setText(format.format(result) + " %");
            // Bands: below 1 is pre-renal, 1 up to but not including 4 is intrinsic, and 4 and
            // above is post-renal, so exactly 4 falls in the last band.
            if (result < 1) {
                finalInterpretation.setText("Likely Pre-Renal");
            } else if (result == 1 || (result > 1 && result < 4)) {
                finalInterpretation.setText("Likely Intrinsic");
            } else if (result == 4 || result > 4) {
                finalInterpretation.setText("Likely Post-Renal");
            }
        } else {
            finalResult.setText("0");
            finalInterpretation.setText("Likely Pre-Renal");
        }
    }

}
