/*
 * Computes an estimated glomerular filtration rate from serum creatinine, age, and the sex and
 * race spinner choices, and shows it in ml/min/1.73m². Every input listener and the unit switch
 * call gfrCalculations, which reads the current widget values and recomputes from scratch, so no
 * computed state is kept between calls. The fragment also keeps a bookmark star in the "bookmarks"
 * SharedPreferences. It stores the entry under mKey, with a value built from the fragment
 * arguments, and uses rememberID to track whether the entry is currently saved.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

public class GFRCalculations extends Fragment {

    EditText creatinineEt, ageEt;
    TextView resultTv;
    Context mCtx;
    Spinner sexSpinner, raceSpinner;
    /**
     * Star state: 1 means the entry is saved under mKey, 2 means it is not. It is set once from
     * preferences in onCreateView and flipped on each star click.
     */
    private int rememberID;

    private String mKey;
    /**
     * Value written under mKey, in the form "className,displayName". It stays null unless both
     * arguments are non-empty, and then the saved-state check always treats the entry as not
     * saved.
     */
    private String mValueInPref;
    private String mClassName;
    private String mDisplayName;
    private TextView mResultUnitLbl;
    private Switch mUnitSwitch;

    private static final String TAG = GFRCalculations.class.getSimpleName();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medi_frag_gfrcalculation, container, false);

        // Set before any listener can fire, because every toast in the calculation and star
        // handlers uses mCtx.
        mCtx = getActivity();

        // Must run before the preferences check below, since that check reads mKey and
        // mValueInPref.
        getDataFromBundle();

        creatinineEt = (EditText) view.findViewById(R.id.creatinine_et);
        ageEt = (EditText) view.findViewById(R.id.age_et);
        sexSpinner = (Spinner) view.findViewById(R.id.sex_spinner);
        raceSpinner = (Spinner) view.findViewById(R.id.race_spinner);
        resultTv = (TextView) view.findViewById(R.id.grf_result);
        mUnitSwitch = (Switch) view.findViewById(R.id.cms_inches_spinner);

        mResultUnitLbl = (TextView) view.findViewById(R.id.egfr_result_unit_label);
        mResultUnitLbl.setText(Html.fromHtml("<i>&nbsp ml/min/1.73m<sup><small>2</small></sup></i>"));

        ArrayAdapter<CharSequence> sexAdapter = ArrayAdapter.createFromResource(mCtx, R.array.genders, android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(sexAdapter);
        ArrayAdapter<CharSequence> raceAdapter = ArrayAdapter.createFromResource(mCtx, R.array.race_array, android.R.layout.simple_spinner_dropdown_item);
        raceSpinner.setAdapter(raceAdapter);

        // Toggling units recalculates, so the same creatinine text is reinterpreted in the newly
        // chosen unit.
        mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                gfrCalculations();
            }
        });

        creatinineEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                gfrCalculations();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ageEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                gfrCalculations();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The old text is also evaluated here, so each edit runs the calculation twice:
                // first on the pre-edit text, then on the new text in onTextChanged.
                gfrCalculations();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                gfrCalculations();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        raceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                    long id) {
                gfrCalculations();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

//		Checking whether this calculator is bookmarked in SharedPreferences or not

        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks",
                Context.MODE_PRIVATE);

        String star = sp.getString(mKey, "");
        final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);

        // The entry counts as saved only when the stored string exactly equals the expected
        // "className,displayName" value. A missing key yields "", which leads to the off state.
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
                // State 2 saves the entry and state 1 removes it. The image, toast and rememberID
                // are updated only after commit has written the change synchronously, and
                // listeners are notified last.
                if (rememberID == 2) {
                    SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
                            "bookmarks", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(mKey, mValueInPref);
                    editor.commit();
                    starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
                    Toast.makeText(mCtx, "Saved as Favourite", Toast.LENGTH_LONG).show();
                    rememberID = 1;
                    Utils.notifyFavoriteModified(mCtx);
                } else if (rememberID == 1) {
                    SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences(
                            "bookmarks", Context.MODE_PRIVATE);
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
     * Each argument is optional. Absent keys leave the field null, and mValueInPref is only
     * assembled when both name parts are present.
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
                // For example, class_name "Calc" and display_name "eGFR" give the stored value
                // "Calc,eGFR".
                mValueInPref = new StringBuilder(mClassName).append(",").append(mDisplayName)
                        .toString();
            }
        }

    }

    /**
     * Reads all inputs on every call. If either text field is empty it shows "0"; otherwise it
     * computes the rate and writes it formatted. Invalid numbers show a toast and leave the
     * previous result in place.
     */
    public void gfrCalculations() {

        String test1 = creatinineEt.getText().toString();
        String test2 = ageEt.getText().toString();

        double k, alpha, mulFactor;
        double raceMulFactor;
        // ArrayAdapter item ids equal positions. Position 1 selects k 0.9, exponent -0.411 and
        // factor 1; any other position selects 0.7, -0.329 and 1.018.
        if (sexSpinner.getSelectedItemId() == 1) {
            k = 0.9;
            alpha = -0.411;
            mulFactor = 1;
        } else {
            k = 0.7;
            alpha = -0.329;
            mulFactor = 1.018;
        }

        try {
            // Race position 0 multiplies the result by 1.159; every other position leaves it
            // unchanged.
            if (raceSpinner.getSelectedItemId() == 0) {
                raceMulFactor = 1.159;
            } else {
                raceMulFactor = 1;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(mCtx, getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
            return;
        }

        // Checked before any parsing, so clearing either field resets the display to "0" without a
        // toast.
        if (TextUtils.isEmpty(test1) || TextUtils.isEmpty(test2)) {
            resultTv.setText("0");
            return;
        }
        try {
            // Parsed once up front so that non-numeric creatinine text throws before the unit
            // branch.
            Double.parseDouble(test1);
            double scr;
            // creatinine entered in µmol/L is converted to mg/dL
            if (mUnitSwitch.getUnits() == AppContants.SI_UNIT) {
                // In SI units (0), creatinine is divided by 88.4 to get mg/dL, e.g. 88.4
                // becomes 1.0.
                scr = Double.parseDouble(test1) / 88.4;
            } else {
                // Any other unit is taken as already in mg/dL.
                scr = Double.parseDouble(test1);
            }
            // Age must be a whole number; input like "45.5" throws and shows the invalid-number
            // toast.
            int age = Integer.parseInt(test2);

            // Only one of the two power terms below has an effect: a ratio ≤ 1 uses the exponent
            // alpha (the max term is 1), and a ratio > 1 uses -1.209 (the min term is 1).
            double scrByK = scr / k;

            // Example: sex position 1, race position 1, creatinine 1.8 mg/dL, age 50. The ratio is
            // 2, so the min term is 1 and the max term is 2^-1.209 ≈ 0.4325. 0.993^50 ≈ 0.7038, so
            // 141 × 0.4325 × 0.7038 ≈ 42.92.
            double ResultGFR = 141 * Math.pow(Math.min(scrByK, 1), alpha)
                    * Math.pow(Math.max(scrByK, 1), -1.209) * Math.pow(0.993, age) * mulFactor
                    * raceMulFactor;

            // Keeps at most two decimals and drops trailing zeros, so 42.9200 shows as "42.92" and
            // 60.0 shows as "60".
            DecimalFormat df = new DecimalFormat("###.##");
            resultTv.setText(df.format(ResultGFR) + "");
        } catch (NumberFormatException e) {
            Toast.makeText(mCtx, getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
        }

    }

}
