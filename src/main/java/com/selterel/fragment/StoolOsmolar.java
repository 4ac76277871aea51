/*
 * Computes a stool osmotic gap from three typed values and classifies the diarrhea type, with a
 * bookmark star for the screen. onCreateView binds the three inputs and two outputs, and each
 * input's watcher reruns curbCheckboxClicked on every edit, so the result follows typing. There is
 * no unit switch, and values are used as typed. The star reads and toggles an entry in the
 * "bookmarks" preferences keyed by mKey, with rememberID holding the current state.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

public class StoolOsmolar extends Fragment {

    private static final String TAG = StoolOsmolar.class.getSimpleName();
    /**
     * inputOne and inputTwo are summed and doubled; inputThree is the measured value they are
     * subtracted from.
     */
    EditText inputOne, inputTwo, inputThree;
    TextView finalResult, finalInterpretation;
    /**
     * 1 when saved as a favourite, 2 when not.
     */
    int rememberID;
    double result;
    Context mCtx;
    private String mKey, mClassName, mDisplayName, mValueInPref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater
                .inflate(R.layout.medi_frag_stool_osmolar, container, false);
        mCtx = getActivity();

        // Must precede the preference lookup, which uses mKey and mValueInPref.
        getDataFromBundle();
        inputOne = (EditText) view.findViewById(R.id.one);
        inputTwo = (EditText) view.findViewById(R.id.two);
        inputThree = (EditText) view.findViewById(R.id.three);

        // The score and interpretation views are written only by curbCheckboxClicked.
        finalResult = (TextView) view.findViewById(R.id.score);
        finalInterpretation = (TextView) view.findViewById(R.id.interpretation);

        // The three watchers are identical, and only onTextChanged acts.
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


        // Mode 0 is private mode. mValueInPref is either null or contains a comma, so a missing
        // key, read as "", always shows the off star.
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

        // Saving stores mValueInPref under mKey and removing deletes the key. Both paths commit
        // synchronously, swap the icon, flip rememberID and then call notifyFavoriteModified.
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
     * Reads the three optional arguments; absent keys leave their fields null.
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
     * Recomputes only when all three fields are filled; otherwise it shows "0" and the
     * normal-osmolality text.
     */
    public void curbCheckboxClicked(View view) {
        String test = inputOne.getText().toString();
        String test2 = inputTwo.getText().toString();
        String test3 = inputThree.getText().toString();
        if (!TextUtils.isEmpty(test) && !TextUtils.isEmpty(test2) && !TextUtils.isEmpty(test3)) {
            double finalOne = 0, finalTwo = 0, finalThree = 0;
            try {
                finalOne = Double.parseDouble(inputOne.getText().toString());
                finalTwo = Double.parseDouble(inputTwo.getText().toString());
                finalThree = Double.parseDouble(inputThree.getText().toString());
            } catch (NumberFormatException e) {
                // Shows a toast when a field holds something that is not a number.
                Toast toast = Toast.makeText(mCtx, getString(R.string.invalid_number), Toast.LENGTH_SHORT);
                toast.show();
            }

            // Gap = third value − 2 × (first + second). Example: 290 − 2 × (30 + 20) = 190, shown
            // as "190 mOsm/kg" and read as osmotic.
            result = finalThree - 2 * (finalOne + finalTwo);
            // At most two decimals are shown, with trailing zeros dropped.
            DecimalFormat format = new DecimalFormat("##.##");
            finalResult.setText(format.format(result) + " mOsm/kg");
            // Bands: below 50 is secretory, 50 up to but not including 100 is normal, and 100 and
            // above is osmotic. A negative gap counts as secretory.
            if (result < 50) {
                finalInterpretation.setText("Secretory Diarrhea");
            } else if (result == 50 || (result > 50 && result < 100)) {
                finalInterpretation.setText("Normal Stool Osmolality");
            } else if (result == 100 || result > 100) {
                finalInterpretation.setText("Osmotic Diarrhea");
            }
        } else {
            // Uses the same text as the middle band, so an empty form reads as normal rather than
            // blank.
            finalResult.setText("0");
            finalInterpretation.setText("Normal Stool Osmolality");
        }
    }

}
