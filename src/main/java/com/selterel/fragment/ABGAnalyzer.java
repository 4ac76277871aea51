/*
 * Interprets a blood gas entered in six text fields and shows a one-line finding, recomputing on
 * every edit, every acute/chronic click and every unit change. calculatePoints reads and converts
 * all six values, stops early on a normal pH, and picks one of four primary analyzers by pH and
 * pCO2. The two acidosis paths can hand off to the anion gap step, which can in turn hand off to
 * the delta-delta step. These steps share the summary and gap fields, and the last step to run
 * writes them to mTvResult. A star icon separately toggles this screen as a favourite in the
 * bookmarks preferences.
 */
package com.selterel.fragment;

import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Converter;
import com.selterel.utils.Utils;

import org.jraf.android.backport.switchwidget.Switch;

/**
 * Holds the normal values and compensation slopes as instance fields, the views bound in
 * onCreateView, and the summary and gap text that the analysis methods build up in turn.
 */
public class ABGAnalyzer extends Fragment {
    private static final String TAG = ABGAnalyzer.class.getSimpleName();
    /**
     * Set to the hosting activity in onCreateView, and cast to Activity there to reach the window
     * token when hiding the keyboard.
     */
    private Context mCtx;

    // Various defined constants for normal values for blood gas analysis.
    // Some of the values are in US units.

    private double PH_NORMAL = 7.40;
    /**
     * Besides bounding a normal pH, this tolerance decides in both respiratory analyzers whether
     * the measured pH matches the expected pH.
     */
    private double PH_NORMAL_DELTA = 0.01;
    private int PCO2_NORMAL = 40;
    /**
     * Tolerance around the expected pCO2 in both metabolic analyzers: with an expected 27, a pCO2
     * of 25 to 29 counts as appropriately compensated.
     */
    private int PCO2_NORMAL_DELTA = 2;
    private int HCO3_NORMAL = 24;
    private int HCO3_NORMAL_DELTA = 2;
    private int ANION_GAP_NORMAL = 12;
    /**
     * An anion gap from 10 to 14 counts as normal and gives the non-gap finding.
     */
    private int ANION_GAP_NORMAL_DELTA = 2;
    /**
     * Half-width of the band around the expected HCO3 in the delta-delta step.
     */
    private int DELTA_DELTA_GAP_NORMAL_DELTA = 6;
    private double ALBUMIN_NORMAL = 4.0; // in US unit
    // anionGapAlbuminCorrection represents mEq/L of anion
	// gap correction per 1 g/dL decrease in albumin
    private double ANION_GAP_ALBUMIN_CORRECTION = 2.5; // in US unit
    /**
     * Change in expected pH per unit of pCO2 away from 40. Both slopes are negative, so a raised
     * pCO2 lowers the expected pH: pCO2 60 gives 7.40 − 0.16 = 7.24 if acute and 7.32 if chronic.
     */
    private double EXPECTED_DELTA_PH_PER_PCO2_ACUTE = -0.008;
    private double EXPECTED_DELTA_PH_PER_PCO2_CHRONIC = -0.004;
    private double EXPECTED_DELTA_HCO3_PER_PCO2_ACIDOSIS_ACUTE = 0.1;
    private double EXPECTED_DELTA_HCO3_PER_PCO2_ACIDOSIS_CHRONIC = 0.4;
    private double EXPECTED_DELTA_HCO3_PER_PCO2_ALKALOSIS_ACUTE = 0.2;
    private double EXPECTED_DELTA_HCO3_PER_PCO2_ALKALOSIS_CHRONIC = 0.4;
    /**
     * The metabolic analyzers expect a pCO2 equal to HCO3 plus this value, so HCO3 12 gives 27.
     */
    private int EXPECTED_PCO2_HCO3_COMPENSATION_DIFF = 15;

    private EditText mEdt_Ph, mEdt_PaCo2, mEdt_HCO3;
    private EditText mEdt_Sodium, mEdt_Chloride, mEdt_Albumin;
    private TextView mTvPh, mTvPaCo2, mTvHCO3;
    private TextView mTvSodium, mTvChloride, mTvAlbumin;
    private RadioButton mRDBtnAcute, mRDBtnChronic;
    private RadioGroup mRDGrAcute;
    private Spinner mSpnAcute;
    private TextView mTvResult;
    private Switch mUnitSwitch;

    /**
     * Key under which this screen is stored in the bookmarks preferences, read from the
     * favorite_key argument.
     */
    private String mKey;
    private String mClassName;
    private String mDisplayName;
    /**
     * Value written for the favourite, built as class name, comma, display name; it stays null
     * unless both arguments are non-empty.
     */
    private String mValueInPref;

    /**
     * Primary finding, rebuilt by whichever analyzer runs. The anion gap and delta-delta steps
     * read it to compose the final text, so it must be set before they are called.
     */
    private String summary;
    /**
     * Anion gap finding, appended to by the delta-delta step and shown after summary with one
     * space between them.
     */
    private String gap;

    /**
     * Favourite state of the star: 1 means stored in bookmarks and 2 means not; each handled click
     * flips it.
     */
    private int rememberID;

    /**
     * Order matters here. Arguments are read before the favourite check uses mKey and
     * mValueInPref, and views are bound before refrashLabel and registerEvent touch them. SI
     * labels are set before registerEvent applies the stored default unit.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.medi_frag_abg_analyzer, container, false);
        mCtx = getActivity();
        getDataFromBundle();

        // Hides the soft keyboard if it is showing, using the decor view's window token.
        InputMethodManager im = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(((Activity) mCtx).getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        mEdt_Ph = (EditText) view.findViewById(R.id.act_abga_Edt_Ph);
        mEdt_PaCo2 = (EditText) view.findViewById(R.id.act_abga_Edt_PaCo2);
        mEdt_HCO3 = (EditText) view.findViewById(R.id.act_abga_Edt_HCO3);
        mEdt_Sodium = (EditText) view.findViewById(R.id.act_abga_Edt_Sodium);
        mEdt_Chloride = (EditText) view.findViewById(R.id.act_abga_Edt_Chloride);
        mEdt_Albumin = (EditText) view.findViewById(R.id.act_abga_Edt_Albumin);
        mTvPh = (TextView) view.findViewById(R.id.act_abga_tv_Ph);
        mTvPaCo2 = (TextView) view.findViewById(R.id.act_abga_tv_PaCo2);
        mTvHCO3 = (TextView) view.findViewById(R.id.act_abga_tv_HCO3);
        mTvSodium = (TextView) view.findViewById(R.id.act_abga_tv_Sodium);
        mTvChloride = (TextView) view.findViewById(R.id.act_abga_tv_Chloride);
        mTvAlbumin = (TextView) view.findViewById(R.id.act_abga_tv_Albumin);
        mRDGrAcute = (RadioGroup) view.findViewById(R.id.act_abga_rgr_Acute);
        mRDBtnAcute = (RadioButton) view.findViewById(R.id.act_abga_radio_Acute);
        mRDBtnChronic = (RadioButton) view.findViewById(R.id.act_abga_radio_Chronic);
        mTvResult = (TextView) view.findViewById(R.id.act_abga_tv_Result);
        mUnitSwitch = (Switch) view.findViewById(R.id.act_spn_units);

        // Starts with SI labels. This also runs calculatePoints, which returns at once while any
        // field is empty.
        refrashLabel(AppContants.SI_UNIT);
        registerEvent();

        // The star is lit only when the stored value for mKey equals mValueInPref; a missing key
        // reads as an empty string and shows the star off.
        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("bookmarks", 0);
        String star = sp.getString(mKey, "");
        final ImageView starimage = (ImageView) view.findViewById(R.id.starHem);
        if (star.equals(mValueInPref)) {
            starimage.setImageResource(R.drawable.btn_star_big_on_pressed);
            rememberID = 1;
        } else {
            starimage.setImageResource(R.drawable.btn_star_big_off);
            rememberID = 2;
        }
        // A click writes or removes the bookmark entry with a synchronous commit, swaps the icon,
        // flips rememberID and tells Utils the favourites changed.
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
     * Every input field, both acute/chronic buttons and the unit switch end in calculatePoints, so
     * the result follows each change. Exceptions are printed and leave the previous result on
     * screen.
     */
    private void registerEvent() {
        try {
            mEdt_Ph.addTextChangedListener(new ABGAnalyzerTextWatcher());
            mEdt_Ph.addTextChangedListener(new ABGAnalyzerTextWatcher());
            mEdt_Chloride.addTextChangedListener(new ABGAnalyzerTextWatcher());
            mEdt_HCO3.addTextChangedListener(new ABGAnalyzerTextWatcher());
            mEdt_PaCo2.addTextChangedListener(new ABGAnalyzerTextWatcher());
            mEdt_Albumin.addTextChangedListener(new ABGAnalyzerTextWatcher());
            mEdt_Sodium.addTextChangedListener(new ABGAnalyzerTextWatcher());
            mRDBtnAcute.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    try {
                        calculatePoints();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mRDBtnChronic.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    try {
                        calculatePoints();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Relabels the fields for the chosen unit; refrashLabel then recomputes, because
            // calculatePoints converts the typed numbers with the unit read from the switch.
            mUnitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                    try {
                        if (mUnitSwitch.getUnits() == AppContants.US_UNIT) {
                            refrashLabel(AppContants.US_UNIT);
                        } else {
                            refrashLabel(AppContants.SI_UNIT);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // The default unit is applied only after the listener exists, so any checked change it
            // causes relabels and recomputes.
            int default_unit = Utils.getDefaultUnit(mCtx);

            if (default_unit == AppContants.SI_UNIT) {
                mUnitSwitch.setUnits(AppContants.SI_UNIT);
            } else {
                mUnitSwitch.setUnits(AppContants.US_UNIT);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the labels that carry a unit change; pH has none. Any pos other than SI_UNIT gets the
     * US labels.
     */
    protected void refrashLabel(int pos) {
        try {
            if (pos == AppContants.SI_UNIT) {
                mTvPaCo2.setText("PaCO2 (kPa)");
                mTvHCO3.setText("HCO3- (mmol/L)");
                mTvSodium.setText("Sodium (mmol/L)");
                mTvChloride.setText("Chloride (mmol/L)");
                mTvAlbumin.setText("Albumin (g/L)");
            } else {
                mTvPaCo2.setText("PaCO2 (mm Hg)");
                mTvHCO3.setText("HCO3- (mEq/L)");
                mTvSodium.setText("Sodium (mEq/L)");
                mTvChloride.setText("Chloride (mEq/L)");
                mTvAlbumin.setText("Albumin (g/dL)");
            }

            // Recomputes so the result matches the unit that calculatePoints will read from
            // mUnitSwitch.
            calculatePoints();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each key is read only if present, so a missing key leaves its field null. mValueInPref needs
     * both class_name and display_name.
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
     * Recomputes on every character change, before the edit is finished. Text that does not parse
     * throws inside calculatePoints, is printed, and leaves the last result shown.
     */
    public class ABGAnalyzerTextWatcher implements TextWatcher {

        public void afterTextChanged(Editable arg0) {
        }

        public void beforeTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
        }

        public void onTextChanged(CharSequence arg0, int arg1,
                                  int arg2, int arg3) {
            try {
                calculatePoints();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * When user update the data on the edit boxes, it calculates the result
     */

    public void calculatePoints() {
        try {
            // Nothing is computed or cleared until all six fields hold text, so the previous
            // result stays while any field is empty.
            if (TextUtils.isEmpty(mEdt_Ph.getText().toString()) || TextUtils.isEmpty(mEdt_PaCo2.getText().toString()) || TextUtils.isEmpty(mEdt_Sodium.getText().toString()) || TextUtils.isEmpty(mEdt_Chloride.getText().toString()) || TextUtils.isEmpty(mEdt_HCO3.getText().toString()) || TextUtils.isEmpty(mEdt_Albumin.getText().toString()))
                return;

            summary = "";
            gap = "";

            // Each input is parsed and passed through Converter.convertUS with its own key and the
            // current unit from mUnitSwitch before any comparison.
            int status = mUnitSwitch.getUnits();
            double pH = Converter.convertUS("ph", Double.parseDouble(mEdt_Ph.getText().toString()), status);
            double pCO2 = Converter.convertUS("paco2", Double.parseDouble(mEdt_PaCo2.getText().toString()), status);
            double sodium = Converter.convertUS("na", Double.parseDouble(mEdt_Sodium.getText().toString()), status);
            double chloride = Converter.convertUS("cl", Double.parseDouble(mEdt_Chloride.getText().toString()), status);
            double HCO3 = Converter.convertUS("bicarb", Double.parseDouble(mEdt_HCO3.getText().toString()), status);
            double albumin = Converter.convertUS("alb", Double.parseDouble(mEdt_Albumin.getText().toString()), status);

            // A pH within 7.40 ± 0.01 (7.39 to 7.41) counts as normal, and the method clears
            // mTvResult and returns.
            if (Math.abs(pH - PH_NORMAL) <= PH_NORMAL_DELTA) {
                mTvResult.setText("");
                return;
            }

            // A pCO2 of exactly 40 takes the metabolic branch on both sides. Example: pH 7.30 with
            // pCO2 50 goes to respiratory acidosis, and pH 7.30 with pCO2 30 goes to metabolic
            // acidosis.
            if (pH < PH_NORMAL) { // acidosis
                if (pCO2 > PCO2_NORMAL) {
                    analyzeRespiratoryAcidosis(pH, pCO2, sodium, chloride, HCO3, albumin);
                } else {
                    analyzeMetabolicAcidosis(pH, pCO2, sodium, chloride, HCO3, albumin);
                }
            } else {  // alkalosis
                if (pCO2 < PCO2_NORMAL) {
                    analyzeRespiratoryAlkalosis(pH, pCO2, sodium, chloride, HCO3, albumin);
                } else {
                    analyzeMetabolicAlkalosis(pH, pCO2, sodium, chloride, HCO3, albumin);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows summary alone and never runs the anion gap step. Example: HCO3 30 gives an expected
     * pCO2 of 45, so 43 to 47 is compensated, 40 is secondary respiratory alkalosis and 50 is
     * secondary respiratory acidosis.
     */
    private void analyzeMetabolicAlkalosis(double pH, double pCO2, double sodium, double chloride, double HCO3, double albumin) {
        try {
            summary = "";
            summary += "Primary Metabolic Alkalosis, with: ";

            double expectedCO2 = HCO3 + EXPECTED_PCO2_HCO3_COMPENSATION_DIFF;

            if (Math.abs(expectedCO2 - pCO2) <= PCO2_NORMAL_DELTA) {
                summary += "Appropriately Compensated by Respiratory Acidosis";
            } else if (pCO2 < expectedCO2) {
                summary += "Secondary Respiratory Alkalosis";
            } else {
                summary += "Secondary Respiratory Acidosis";
            }

            mTvResult.setText("");
            if (summary != null) {
                mTvResult.setText(summary);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Expected pH rises as pCO2 falls below 40: pCO2 30 gives 7.40 + 10 × 0.008 = 7.48 if acute,
     * or 7.44 if chronic. A measured pH more than 0.01 below that reports secondary metabolic
     * acidosis and hands off to the anion gap step.
     */
    private void analyzeRespiratoryAlkalosis(double pH, double pCO2, double sodium, double chloride, double HCO3, double albumin) {
        try {
            boolean boolBreak = true;

            summary = "";

            double pHExpected = PH_NORMAL, expectedHCO3 = HCO3_NORMAL;

            // Any value other than 1 from getAcute, including 0 on failure, takes the chronic
            // slopes.
            if (getAcute() == 1) {
                summary += "Primary Respiratory Alkalosis, Acute, with: ";
                pHExpected += ((pCO2 - PCO2_NORMAL) * EXPECTED_DELTA_PH_PER_PCO2_ACUTE);
                expectedHCO3 += (pCO2 - PCO2_NORMAL) * EXPECTED_DELTA_HCO3_PER_PCO2_ALKALOSIS_ACUTE;
            } else {
                summary += "Primary Respiratory Alkalosis, Chronic, with: ";
                pHExpected += (pCO2 - PCO2_NORMAL) * EXPECTED_DELTA_PH_PER_PCO2_CHRONIC;
                expectedHCO3 += (pCO2 - PCO2_NORMAL) * EXPECTED_DELTA_HCO3_PER_PCO2_ALKALOSIS_CHRONIC;
            }

            if (Math.abs(pHExpected - pH) <= PH_NORMAL_DELTA) {
                summary += "Appropriately Compensated by Metabolic Acidosis";
            } else if (pH < pHExpected) {
                summary += "Secondary Metabolic Acidosis";
                analyzeAnionGapAcidosis(pH, pCO2, sodium, chloride, HCO3, albumin);
                boolBreak = false;
            } else {
                summary += "Secondary Metabolic Alkalosis";
            }

            // boolBreak is false only after a hand-off, because the anion gap step then writes the
            // result itself; otherwise summary alone is shown.
            if (boolBreak) {
                mTvResult.setText("");
                if (summary != null) {
                    mTvResult.setText(summary);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Always continues to the anion gap step, which writes the final text, so this method never
     * sets mTvResult itself. Example: HCO3 12 gives an expected pCO2 of 27, and a pCO2 of 20 adds
     * secondary respiratory alkalosis.
     */
    private void analyzeMetabolicAcidosis(double pH, double pCO2, double sodium, double chloride, double HCO3, double albumin) {
        try {
            summary = "";

            summary += "Primary Metabolic Acidosis, with: ";

            double expectedCO2 = HCO3 + EXPECTED_PCO2_HCO3_COMPENSATION_DIFF;

            if (Math.abs(expectedCO2 - pCO2) <= PCO2_NORMAL_DELTA) {
                summary += "Appropriately Compensated by Respiratory Alkalosis";
            } else if (pCO2 < expectedCO2) {
                summary += "Secondary Respiratory Alkalosis";
            } else {
                summary += "Secondary Respiratory Acidosis";
            }
            analyzeAnionGapAcidosis(pH, pCO2, sodium, chloride, HCO3, albumin);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like the alkalosis analyzer, with the acidosis HCO3 slopes. For pCO2 60 acute the
     * expected pH is 7.24. A pH of 7.23 to 7.25 counts as compensated, and 7.20 reports secondary
     * metabolic acidosis and runs the anion gap step.
     */
    private void analyzeRespiratoryAcidosis(double pH, double pCO2, double sodium, double chloride, double HCO3, double albumin) {
        try {
            boolean boolBreak = true;

            summary = "";
            double pHExpected = PH_NORMAL, expectedHCO3 = HCO3_NORMAL;

            if (getAcute() == 1) {
                summary += " Primary Respiratory Acidosis, Acute, with: ";
                pHExpected += ((pCO2 - PCO2_NORMAL) * EXPECTED_DELTA_PH_PER_PCO2_ACUTE);
                expectedHCO3 += (pCO2 - PCO2_NORMAL) * EXPECTED_DELTA_HCO3_PER_PCO2_ACIDOSIS_ACUTE;
            } else {
                summary += " Primary Respiratory Acidosis, Chronic, with: ";
                pHExpected += ((pCO2 - PCO2_NORMAL) * EXPECTED_DELTA_PH_PER_PCO2_CHRONIC);
                expectedHCO3 += (pCO2 - PCO2_NORMAL) * EXPECTED_DELTA_HCO3_PER_PCO2_ACIDOSIS_CHRONIC;
            }

            if (Math.abs(pHExpected - pH) <= PH_NORMAL_DELTA) {
                summary += "Appropriately Compensated by Metabolic Alkalosis";
            } else if (pH < pHExpected) {
                summary += "Secondary Metabolic Acidosis";
                analyzeAnionGapAcidosis(pH, pCO2, sodium, chloride, HCO3, albumin);
                boolBreak = false;
            } else {
                summary += "Secondary Metabolic Alkalosis";
            }

            if (boolBreak) {
                mTvResult.setText("");
                if (summary != null) {
                    mTvResult.setText(summary);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: sodium 140, chloride 95 and HCO3 18 give a gap of 27. A gap of 10 to 14 is non-gap,
     * and above 14 hands off to the delta-delta step. Below 10 appends nothing, so only summary
     * and a trailing space are shown.
     */
    private void analyzeAnionGapAcidosis(double pH, double pCO2, double sodium, double chloride, double HCO3, double albumin) {
        boolean boolBreak = true;
        try {
            gap = "";
            double anion_gap = sodium - chloride - HCO3;

            // Albumin of 4.0 or more adds nothing; albumin 3.0 adds 2.5 × 1.0 = 2.5 to the gap.
            if (albumin < ALBUMIN_NORMAL) {
                anion_gap += ANION_GAP_ALBUMIN_CORRECTION * (ALBUMIN_NORMAL - albumin);
            }
            if (Math.abs(anion_gap - ANION_GAP_NORMAL) <= ANION_GAP_NORMAL_DELTA) {
                gap += "This is a Non-Gap Metabolic Acidosis.";
            } else if (anion_gap > ANION_GAP_NORMAL) {
                gap += "This is an Anion Gap Metabolic Acidosis.";
                analyzeDeltaDeltaGap(pH, pCO2, sodium, chloride, HCO3, albumin, anion_gap);
                boolBreak = false;
            }

            // Skipped after a hand-off, since the delta-delta step writes summary and gap itself.
            if (boolBreak) {
                mTvResult.setText("");
                if (gap != null) {
                    String gap_result = summary + " " + gap;
                    mTvResult.setText(gap_result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step of the chain: compares the measured HCO3 with 24 minus the excess gap, appends at
     * most one more finding, and writes summary and gap.
     */
    private void analyzeDeltaDeltaGap(double pH, double pCO2, double sodium, double chloride, double HCO3, double albumin, double anion_gap) {
        try {
            // gap already holds the anion gap finding; this step only adds to it.
            // Continuing the example, deltaAG = 27 − 12 = 15 and the expected HCO3 = 24 − 15 = 9.
            // The tolerance of ±6 accepts 3 to 15, so an HCO3 of 18 reports an additional
            // metabolic alkalosis.
            double deltaAG = anion_gap - ANION_GAP_NORMAL;
            double expectedHCO3 = HCO3_NORMAL - deltaAG;
            // This branch is empty on purpose: an HCO3 within 6 of the expected value adds no
            // further disorder.
            if (Math.abs(HCO3 - expectedHCO3) <= DELTA_DELTA_GAP_NORMAL_DELTA) {
                // HCO3 is within the expected range: no additional disorder
            } else if (HCO3 < expectedHCO3) {
                // Example: a gap of 27 expects HCO3 9, so an HCO3 of 2 reports an additional
                // non-gap metabolic acidosis.
                gap += " and Additional Non-Gap Metabolic Acidosis";
            } else {
                gap += "and Additional Metabolic Alkalosis";
            }

            mTvResult.setText("");
            if (gap != null) {
                mTvResult.setText(summary + " " + gap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 when the acute button is checked, 2 otherwise, and 0 only if reading the button
     * throws; callers test for 1 alone.
     */
    private int getAcute() {
        try {
            if (mRDBtnAcute.isChecked())
                return 1;
            else
                return 2;
        } catch (Exception e) {
        }
        return 0;
    }
}
