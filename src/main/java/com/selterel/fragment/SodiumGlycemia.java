/*
 * Corrects a serum sodium reading for high glucose and shows the rounded result in the unit system
 * chosen on a switch, with a bookmark star for the screen. onCreateView binds the two inputs, the
 * switch and the star. The switch listener relabels the fields and recomputes, and both text
 * watchers recompute on each edit. curbCheckboxClicked reads the switch's current unit on every
 * call, so the switch must be bound before the watchers are added, as it is here. The favourite
 * state lives in the "bookmarks" preferences under mKey and is tracked in memory by rememberID.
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

import org.jraf.android.backport.switchwidget.Switch;

public class SodiumGlycemia extends Fragment {

    private static final String TAG = SodiumGlycemia.class.getSimpleName();
    /**
     * inputOne is serum sodium and inputTwo is serum glucose.
     */
    EditText inputOne, inputTwo;
    TextView finalResult;
    /**
     * 1 when the screen is saved as a favourite, 2 when it is not; flipped on each star click.
     */
    int rememberID;
    Context mCtx;
    double result;
    private String mKey, mClassName, mDisplayName, mValueInPref;
    private Switch mUnitSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater
                .inflate(R.layout.medi_frag_sodium_glycemia, container, false);
        mCtx = getActivity();

        // Fills mKey and mValueInPref, which the star lookup below relies on.
        getDataFromBundle();
        inputOne = (EditText) view.findViewById(R.id.one);
        inputTwo = (EditText) view.findViewById(R.id.two);

        finalResult = (TextView) view.findViewById(R.id.score);

        mUnitSwitch = (Switch) view.findViewById(R.id.cms_inches_spinner);

        // Switching units changes the labels and, through curbCheckboxClicked, both the glucose
        // baseline and the unit suffix of the result.
        mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {///US units switch is ON
                        ((TextView) view.findViewById(R.id.textView1)).setText("Serum Sodium (mEq/L)");
                        ((TextView) view.findViewById(R.id.textView2)).setText("Serum Glucose (mg/dL)");
                    } else {///Metric Switch is OFF
                        ((TextView) view.findViewById(R.id.textView1)).setText("Serum Sodium (mmol/L)");
                        ((TextView) view.findViewById(R.id.textView2)).setText("Serum Glucose (mmol/L)");
                    }
                    curbCheckboxClicked(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });

        // Applies the stored default unit once the listener exists.
        int defaultUnit = Utils.getDefaultUnit(mCtx);
        if (defaultUnit == AppContants.SI_UNIT) {
            mUnitSwitch.setUnits(AppContants.SI_UNIT);
        } else {
            mUnitSwitch.setUnits(AppContants.US_UNIT);
        }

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

        // An entry counts as saved only when the stored string equals mValueInPref. A missing key
        // reads as "" and shows the off star.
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

        // Each click flips between storing and removing the entry, committing before
        // notifyFavoriteModified is called.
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
     * Takes the favourite key and the class and display names from the arguments; mValueInPref is
     * built only when both names are non-empty.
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
     * Needs both fields non-empty; otherwise it shows "0".
     */
    public void curbCheckboxClicked(View view) { // counting the value based on unit
        String test = inputOne.getText().toString();
        String test2 = inputTwo.getText().toString();
        // Read up front so the branch below matches the switch position at the moment of this
        // edit.
        int unit = mUnitSwitch.getUnits();
        if (!TextUtils.isEmpty(test) && !TextUtils.isEmpty(test2)) {
            double finalOne = 0, finalTwo = 0;
            try {
                // Shows a toast if either value is not a number.
                finalOne = Double.parseDouble(inputOne.getText().toString());
                finalTwo = Double.parseDouble(inputTwo.getText().toString());
            } catch (NumberFormatException e) {
                Toast toast = Toast.makeText(mCtx, getString(R.string.invalid_number), Toast.LENGTH_SHORT);
                toast.show();
            }
            // Adds 2.4 for each step of glucose above a baseline of 5.6 mmol/L in SI units or 100
            // mg/dL otherwise, and glucose below the baseline lowers the value. Example in US
            // units: sodium 130 and glucose 300 give (200/100)×2.4+130 = 134.8, shown as
            // "135mEq/L". In SI units, glucose 16.8 gives the same 134.8.
            if (unit == AppContants.SI_UNIT) {
                result = ((finalTwo - 5.6) / 5.6) * 2.4 + finalOne;
                // Math.round returns a whole number, so no decimals are shown, and no space
                // precedes the unit.
                finalResult.setText(Math.round(result) + "mmol/L");
            } else {
                result = ((finalTwo - 100) / 100) * 2.4 + finalOne;
                finalResult.setText(Math.round(result) + "mEq/L");
            }
        } else {
            finalResult.setText("0");
        }
    }

}
