/*
 * Computes body mass index (BMI) and body surface area (BSA) from a typed weight and height, in
 * metric (kg, cm) or US (lb, in) units chosen by a switch, and lets the user mark the screen as a
 * favourite. onCreateView reads the favourite key and label from the fragment arguments and binds
 * the views. It wires the unit switch and both text fields so that any change reruns
 * calculateBmiBsa, which reads the fields and switch directly and rewrites the BMI, BSA and
 * category texts. The star icon toggles an entry in the "bookmarks" preferences, and rememberID
 * tracks whether that entry is stored.
 */
package com.selterel.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Utils;

import java.text.DecimalFormat;

import org.jraf.android.backport.switchwidget.Switch;

public class Body_Mass_Index extends Fragment {

    private static final String TAG = Body_Mass_Index.class.getSimpleName();

    Context mCtx;
    private EditText bHeight, bMass;
    private TextView bResult, bsaResult, weightCategory, mWeightLabel, mHeightLabel;
    private Spinner spinner;
    private Switch mUnitSwitch;

    /**
     * mKey is the preference key, and mValueInPref is "class_name,display_name" from the
     * arguments. The star counts as on only when the stored string equals mValueInPref.
     */
    private String mKey, mClassName, mDisplayName, mValueInPref;
    /**
     * Star state: 1 means the favourite is stored and 2 means it is not. It is set from
     * preferences at creation and flipped on each tap.
     */
    int rememberID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.medi_frag_body__mass_index, container, false);

        mCtx = getActivity();

        getDataFromBundle();

        bMass = (EditText) view.findViewById(R.id.bmiMass);
        bHeight = (EditText) view.findViewById(R.id.bmiHeight);

        mWeightLabel = (TextView) view.findViewById(R.id.textView2);
        mHeightLabel = (TextView) view.findViewById(R.id.textView3);

        mUnitSwitch = (Switch) view.findViewById(R.id.cms_inches_spinner);

        bResult = (TextView) view.findViewById(R.id.bmiResult);
        bsaResult = (TextView) view.findViewById(R.id.bmiBodySurfaceAreaResult);
        weightCategory = (TextView) view.findViewById(R.id.bmi_health_status_txt);

        // Sets metric labels and runs a first calculation before any listener exists. With both
        // fields empty, this shows 0, 0 and Healthy Weight.
        refreshLabel(AppContants.SI_UNIT);

        mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Reads the unit back from the switch instead of using isChecked, so the labels
                // follow whatever unit the switch reports.
                if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
                    // In USA Case
                    refreshLabel(AppContants.US_UNIT);
                } else {
                    refreshLabel(AppContants.SI_UNIT);
                }
            }
        });

        // Any default other than SI_UNIT puts the switch on US units.
        int defaultUnit = Utils.getDefaultUnit(mCtx);

        if (defaultUnit == AppContants.SI_UNIT) {

            // Metric
            mUnitSwitch.setUnits(AppContants.SI_UNIT);
        } else {
            mUnitSwitch.setUnits(AppContants.US_UNIT);
        }

        bHeight.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Recalculates on every keystroke, so partial input such as "." reaches the parser
                // and triggers the invalid-number toast.
                calculateBmiBsa();
            }
        });

        bMass.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                calculateBmiBsa();
            }
        });

        // ------ Star Saving ------

        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
        // A missing entry reads as an empty string, so the star starts off unless the stored value
        // matches mValueInPref exactly.
        String star = sp.getString(mKey, "");

        final ImageView starimage = (ImageView) view.findViewById(R.id.starBmi);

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

                // When the favourite is not saved, this writes mValueInPref under mKey. When it is
                // saved, this removes the key. commit finishes before the icon, the toast and
                // rememberID change.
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

            // Both names must be non-empty. Otherwise mValueInPref is left unset.
            if (!TextUtils.isEmpty(mClassName) && !TextUtils.isEmpty(mDisplayName)) {
                mValueInPref = new StringBuilder().append(mClassName).append(",")
                        .append(mDisplayName).toString();
            }
        }
    }

    /**
     * The parameter holds either unit constant despite its name, and anything other than SI_UNIT
     * gets US labels. A recalculation follows because the entered numbers now mean a different
     * unit.
     */
    private void refreshLabel(int usUnit) {
        if (usUnit == AppContants.SI_UNIT) {
            mWeightLabel.setText("Weight (kg)");
            mHeightLabel.setText("Height (cm)");
        } else {
            mWeightLabel.setText("Weight (lbs)");
            mHeightLabel.setText("Height (inches)");
        }

        calculateBmiBsa();
    }

    private void calculateBmiBsa() {
        double bmi, bsa, height, mass;
        String test = bMass.getText().toString();
        String test2 = bHeight.getText().toString();

        int units = mUnitSwitch.getUnits();

        // If either field is empty, the outputs reset to placeholders and no division is
        // attempted.
        if (TextUtils.isEmpty(test) || TextUtils.isEmpty(test2)) {
            bResult.setText("0");
            bsaResult.setText("0");
            weightCategory.setText("Healthy Weight");
        } else {
            mass = 0;
            height = 0;

            // Mass is parsed first. If mass fails, height keeps 0; if only height fails, mass
            // keeps its parsed value. After the toast the calculation still runs, and a zero
            // height yields Infinity or NaN in double arithmetic instead of an exception.
            try {
                mass = Double.parseDouble(bMass.getText().toString());
                height = Double.parseDouble(bHeight.getText().toString());
            } catch (NumberFormatException e) {

                Toast.makeText(mCtx, getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
            }

            // Metric: height is in cm, so 10000 converts cm² to m². Example: 70 kg and 175 cm give
            // 700000 / 30625 = 22.857, shown as 22.86, and BSA = sqrt(175 × 70 / 3600) ≈ 1.84.
            if (units == AppContants.SI_UNIT) {
                bmi = (10000 * mass) / (height * height);
                bsa = Math.sqrt((height * mass) / 3600.0);
                bResult.setText(Html.fromHtml(new DecimalFormat("##.##").format(bmi) + " kg/m<sup>2</sup>"));
                bsaResult.setText(Html.fromHtml(new DecimalFormat("##.##").format(bsa) + " m<sup>2</sup>"));
            } else {
                // US: pounds and inches with the factor 703. Example: 154 lb and 69 in give 154 /
                // 4761 × 703 ≈ 22.74, and BSA = sqrt(69 × 154 / 3131) ≈ 1.84.
                bmi = (mass / (height * height)) * 703.0;
                bsa = Math.sqrt((height * mass) / 3131.0);
                bResult.setText(Html.fromHtml(new DecimalFormat("##.##").format(bmi) + " kg/m<sup>2</sup>"));
                bsaResult.setText(Html.fromHtml(new DecimalFormat("##.##").format(bsa) + " m<sup>2</sup>"));
            }

            // Bands use the unrounded value: below 20 is Underweight, 20 up to 25 is Healthy
            // Weight, 25 up to 30 is Overweight, 30 up to 40 is Obese, and 40 and above is Morbid
            // Obesity. So 19.996 displays as 20 but is still Underweight.
            if (bmi == 20) {
                weightCategory.setText("Healthy Weight");
            } else if (bmi < 20) {
                weightCategory.setText("Underweight");
            } else if (bmi < 25) {
                weightCategory.setText("Healthy Weight");
            } else if (bmi < 30) {
                weightCategory.setText("Overweight");
            } else if (bmi < 40) {
                weightCategory.setText("Obese");
            } else {
                weightCategory.setText("Morbid Obesity");
            }
        }
    }
}
