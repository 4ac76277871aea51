/*
 * Scores a patient from five typed values and two spinner choices, showing the total and a
 * percentage band. calculateSofaScore reruns after every text edit, every spinner selection and
 * every change of the unit switch. The switch sets mUnitInUse, and refreshViews relabels the
 * fields and swaps in the matching creatine list. SI entries are converted before scoring, so one
 * set of thresholds serves both unit systems. A star image adds or removes an entry in the
 * "bookmarks" shared preferences under the favorite_key argument.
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
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import org.jraf.android.backport.switchwidget.Switch;

public class SOFA extends Fragment {

    private static final String TAG = SOFA.class.getSimpleName();
    private static final int SI_UNIT = 0;
    private static final int US_UNIT = 1;

    /**
     * Starts as SI and is changed only by the unit switch listener. refreshViews reads it to
     * choose labels, and calculateSofaScore reads it to decide whether inputs need converting.
     */
    private int mUnitInUse = SI_UNIT;
    private Context mCtx;
    private TextView mPlateletCountLbl, mPartialPressureOfOxygenLbl, mBilirubinLbl, mSofaScoreTxt,
            mSofaScoreMsg, mCreatineLbl;
    private EditText mPartialPressureOfOxygenEdt, mPlateletCountEdt, mGlasgowComaScaleEdt,
            mBilirubin, mFractionOfInhaledOxygenEdt;
    private Spinner mCreatineSpinner, mHypotensionSpinner;
    private EditTextWatcher mEditTextWatcher;
    private Switch mUnitSwitch;
    /**
     * Spinner positions are used directly as points: position 0 adds nothing and position 3 adds
     * 3. The order of entries in the array resources therefore fixes what each choice is worth.
     */
    private int mCreatineScore = 0, mHypotensionScore = 0;
    private String mKey;
    private String mClassName;
    private String mDisplayName;
    /**
     * String stored under mKey when bookmarked, in the form "className,displayName". It stays null
     * if either argument is missing or empty.
     */
    private String mValueInPref;
    /**
     * Holds 1 when the stored bookmark matches mValueInPref (star shown on) and 2 otherwise. The
     * star click handler flips it between the two.
     */
    private int rememberID;
    private ImageView mStarImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medi_frag_sofa, container, false);

        // The context and the arguments must be read before initComponents. It uses mCtx to build
        // adapters and mKey/mValueInPref to set the star state.
        mCtx = getActivity();
        getDataFromBundle();
        initComponents(view);

        return view;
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

    private void initComponents(View view)
    {
        mPlateletCountLbl = (TextView)view.findViewById(R.id.sofa_platelet_count_lbl);
        mPartialPressureOfOxygenLbl = (TextView)view.findViewById(R.id.sofa_ppoo_lbl);
        mBilirubinLbl = (TextView)view.findViewById(R.id.sofa_bilirubin_lbl);
        mSofaScoreTxt = (TextView)view.findViewById(R.id.sofa_score_points);
        mSofaScoreMsg = (TextView)view.findViewById(R.id.sofa_message);
        mCreatineLbl = (TextView)view.findViewById(R.id.sofa_creatine_lbl);
        mCreatineSpinner = (Spinner)view.findViewById(R.id.sofa_creatine_spinner);
        mHypotensionSpinner = (Spinner)view.findViewById(R.id.sofa_level_of_hypotension_spinner);
        mUnitSwitch = (Switch)view.findViewById(R.id.sofa_units_spinner);
        mPartialPressureOfOxygenEdt = (EditText)view.findViewById(R.id.sofa_partial_pressure_oxygen_edt);
        mPlateletCountEdt = (EditText)view.findViewById(R.id.sofa_platelet_count_edt);
        mGlasgowComaScaleEdt = (EditText)view.findViewById(R.id.sofa_glasgow_coma_scale_edt);
        mBilirubin = (EditText)view.findViewById(R.id.sofa_bilirubin_edt);
        mFractionOfInhaledOxygenEdt = (EditText)view.findViewById(R.id.sofa_fraction_of_inhaled_edt);

        // A single watcher serves all five fields, because any edit simply reruns the whole
        // calculation.
        mEditTextWatcher = new EditTextWatcher();

        mPartialPressureOfOxygenEdt.addTextChangedListener(mEditTextWatcher);
        mPlateletCountEdt.addTextChangedListener(mEditTextWatcher);
        mGlasgowComaScaleEdt.addTextChangedListener(mEditTextWatcher);
        mBilirubin.addTextChangedListener(mEditTextWatcher);
        mFractionOfInhaledOxygenEdt.addTextChangedListener(mEditTextWatcher);

        mStarImage = (ImageView)view.findViewById(R.id.starBmi);

        // Sets the unit-dependent labels and the first creatine adapter before the listeners below
        // are attached.
        refreshViews();

        //Setup Hypotension/Vasopressor spinner
        ArrayAdapter<CharSequence> partialPressureAdapter = ArrayAdapter.createFromResource(mCtx,
                R.array.sofa_hypotension, android.R.layout.simple_spinner_item);
        //Config for dropdown menu
        partialPressureAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mHypotensionSpinner.setAdapter(partialPressureAdapter);

        // This listener is attached before the default unit is applied below, so a change reported
        // by setUnits reaches it and relabels the views.
        mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    // The unit comes from the switch's own getUnits value, not from isChecked.
                    // mUnitInUse must be set before both calls below, since both of them read it.
                    if(mUnitSwitch.getUnits() == US_UNIT){
                        mUnitInUse = US_UNIT;
                    } else {
                        mUnitInUse = SI_UNIT;
                    }
                    refreshViews();
                    calculateSofaScore();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Applies the app-wide default unit; any value other than SI_UNIT selects US.
        int defaultUnit = Utils.getDefaultUnit(mCtx);
        if (defaultUnit==SI_UNIT){
            mUnitSwitch.setUnits(SI_UNIT);
        } else {
            mUnitSwitch.setUnits(US_UNIT);
        }

        mHypotensionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected position is the hypotension points, so each new selection
                // recalculates with the new value.
                mHypotensionScore = position;
                calculateSofaScore();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mCreatineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCreatineScore = position;
                calculateSofaScore();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The bookmark counts as set only if the stored string equals mValueInPref exactly. A
        // missing entry reads as an empty string, so the star starts off.
        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
        String star = sp.getString(mKey, "");
        mStarImage = (ImageView) view.findViewById(R.id.starBmi);

        if(star.equals(mValueInPref))
        {

            mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
            rememberID = 1;
        }
        else
        {

            mStarImage.setImageResource(R.drawable.btn_star_big_off);
            rememberID = 2;
        }
        mStarImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When the star is off (2), this stores the value under mKey and turns it on; when
                // on (1), it removes the key. Each branch commits synchronously, updates the image
                // and rememberID, and then notifies that favourites changed.
                if(rememberID==2)
                {
                    SharedPreferences sp=getActivity().getApplicationContext().getSharedPreferences("bookmarks",0);
                    SharedPreferences.Editor editor=sp.edit();
                    editor.putString(mKey,mValueInPref);
                    editor.commit();
                    mStarImage.setImageResource(R.drawable.btn_star_big_on_pressed);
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
                    mStarImage.setImageResource(R.drawable.btn_star_big_off);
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
    }

    /**
     * Recalculates on every character change, including deletions; the before and after hooks do
     * nothing.
     */
    class EditTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            calculateSofaScore();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Relabels the platelet, PaO2 and bilirubin fields for the current unit and installs the
     * matching creatine list. Only the text changes here, because the thresholds in
     * calculateSofaScore stay fixed.
     */
    private void refreshViews(){

        ArrayAdapter<CharSequence> creatineAdapter;
        if(mUnitInUse==SI_UNIT){
            mPlateletCountLbl.setText(Html.fromHtml("Platelet Count (x10<sup><small>9</small></sup>/L)"));
            mPartialPressureOfOxygenLbl.setText(getString(R.string.sofa_ppo_si));
            mBilirubinLbl.setText(getString(R.string.sofa_bilirubin_si));

            //Creatine spinner
            creatineAdapter = ArrayAdapter.createFromResource(mCtx,
                    R.array.sofa_creatine_si, android.R.layout.simple_spinner_item);
            //Config for dropdown menu
            creatineAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            mCreatineLbl.setText("Creatine or Urine Output (worst value) in µmol/L");
        } else {
            mPlateletCountLbl.setText(Html.fromHtml("Platelet Count (x10<sup><small>3</small></sup>/µL)"));
            mPartialPressureOfOxygenLbl.setText(getString(R.string.sofa_ppo_us));
            mBilirubinLbl.setText(getString(R.string.sofa_bilirubin_us));

            //Creatine spinner
            creatineAdapter = ArrayAdapter.createFromResource(mCtx,
                    R.array.sofa_creatine_us, android.R.layout.simple_spinner_item);
            //Config for dropdown menu
            creatineAdapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);

            mCreatineLbl.setText("Creatine or Urine Output (worst value) in mg/dL");
        }

        // A fresh adapter is set on each unit change, keeping the creatine list in step with the
        // labels. mCreatineScore changes only when the spinner reports a selection.
        mCreatineSpinner.setAdapter(creatineAdapter);

    }

    /**
     * Reads all five fields and converts SI entries to mmHg and mg/dL. It adds the organ points
     * from the thresholds below to both spinner positions, then shows the total and its band.
     */
    private void calculateSofaScore() {

        String partialPressureOfOxygenStr = mPartialPressureOfOxygenEdt.getText().toString();
        String plateletCountStr = mPlateletCountEdt.getText().toString();
        String glasgowComaScaleStr = mGlasgowComaScaleEdt.getText().toString();
        String bilirubinStr = mBilirubin.getText().toString();
        String fio2Str = mFractionOfInhaledOxygenEdt.getText().toString();

        // Returns without touching the result views until every field has text. Partial input
        // therefore leaves the last shown score in place.
        if (TextUtils.isEmpty(partialPressureOfOxygenStr) ||
            TextUtils.isEmpty(plateletCountStr) ||
            TextUtils.isEmpty(glasgowComaScaleStr) ||
            TextUtils.isEmpty(bilirubinStr) ||
            TextUtils.isEmpty(fio2Str)) {
            return;
        }

        try {

            double partialPressureOfOxygen = Double.parseDouble(partialPressureOfOxygenStr);
            double plateletCount = Double.parseDouble(plateletCountStr);
            double glasgowComaScale = Double.parseDouble(glasgowComaScaleStr);
            double bilirubin = Double.parseDouble(bilirubinStr);
            // FiO2 is typed as a percentage, so 40 becomes 0.4.
            double fio2 = Double.parseDouble(fio2Str) / 100;

            // Values above 100 % are rejected with a toast, while exactly 100 gives 1.0 and
            // passes.
            if(fio2 > 1) {
                Toast.makeText(mCtx, "FIO2 must be less than 100 %", Toast.LENGTH_SHORT).show();
                return;
            }

            int sofaScoreTemp = 0;

            // Converting SI inputs first lets the thresholds below, which are in mmHg and mg/dL,
            // apply to both unit systems.
            if(mUnitInUse==SI_UNIT){
                partialPressureOfOxygen=Converter.KPaToMmHg(partialPressureOfOxygen);//KPa to mmHg

                bilirubin=Converter.umolToMgdl(bilirubin); //umol/L to mg/dL
            }

            //PaO2/FiO2 ratio (mmHg)
            double temp = partialPressureOfOxygen/fio2;
            // Take PaO2 80 mmHg at FiO2 40 %: 80 / 0.4 = 200, which is not below 200 but is below
            // 300, so it scores 2. A ratio of 400 or more adds nothing.
            if(temp<100){
                sofaScoreTemp += 4;
            } else if (temp<200){
                sofaScoreTemp += 3;
            } else if (temp<300){
                sofaScoreTemp += 2;
            } else if(temp<400){
                sofaScoreTemp += 1;
            }

            // Below 20 adds 4, and below 50, 100 and 150 add 3, 2 and 1; 150 or more adds 0. A
            // count of 120 falls below 150 and adds 1.
            if(plateletCount<20){
                sofaScoreTemp += 4;
            } else if (plateletCount<50){
                sofaScoreTemp += 3;
            } else if (plateletCount < 100){
                sofaScoreTemp += 2;
            } else if (plateletCount<150){
                sofaScoreTemp += 1;
            }

            // Below 6 adds 4, up to 9 adds 3, up to 12 adds 2 and up to 14 adds 1; 15 adds 0. A
            // fractional 9.5 lands in the up-to-12 band, and 13 adds 1.
            if(glasgowComaScale<6){
                sofaScoreTemp += 4;
            } else if(glasgowComaScale <= 9){
                sofaScoreTemp += 3;
            } else if(glasgowComaScale <= 12){
                sofaScoreTemp += 2;
            } else if(glasgowComaScale <= 14){
                sofaScoreTemp += 1;
            }

            // Below 1.2 mg/dL adds nothing, and the bands are half-open: exactly 2.0 scores 2 and
            // exactly 12 scores 4. A value of 1.5 adds 1.
            if(bilirubin >= 1.2 && bilirubin < 2.0){
                sofaScoreTemp += 1;
            } else if(bilirubin >= 2.0 && bilirubin < 6.0){
                sofaScoreTemp += 2;
            } else if(bilirubin >= 6.0 && bilirubin < 12.0){
                sofaScoreTemp += 3;
            } else if(bilirubin >= 12){
                sofaScoreTemp += 4;
            }

            // Spinner positions are added unchanged. The example inputs above give 2 + 1 + 1 + 1,
            // so with both spinners at position 0 the total is 5.
            sofaScoreTemp += mHypotensionScore;
            sofaScoreTemp += mCreatineScore;

            mSofaScoreTxt.setText(String.valueOf(sofaScoreTemp));

            // The bands are below 9, 9 to 10, and 11 or more. The example total of 5 shows "<
            // 33%".
            if(sofaScoreTemp < 9){
                mSofaScoreMsg.setText("< 33%");
            } else if(sofaScoreTemp >= 9 && sofaScoreTemp < 11){
                mSofaScoreMsg.setText("< 60%");
            } else if(sofaScoreTemp >= 11){
                mSofaScoreMsg.setText("< 95%");
            }

        }catch (NumberFormatException e){
            // If Double.parseDouble rejects any field, the calculation stops with a toast and the
            // previous result stays shown.
            Toast.makeText(mCtx, getString(R.string.invalid_number), Toast.LENGTH_SHORT).show();
        }
    }
}
