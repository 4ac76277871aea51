/*
 * Drives each calculator screen through Robolectric: for every row it launches
 * MediCalculatorActivity with an Intent naming the calculator, replays the row's view steps
 * against real widgets, and compares the text that result views show. assertRows does all the work
 * for both tests. idle() runs after launch and after every step, so queued main-looper work, such
 * as a listener reacting to a typed value, has run before the next step or read. Mismatches are
 * collected across all rows and reported in one assertion, so one wrong calculator does not hide
 * the others.
 */
package com.selterel.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selterel.MediCalculatorActivity;
import com.selterel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Calculators GAD7 to PECARNPediat, each opened in MediCalculatorActivity with the extras MedicalActivity
 * sends, in the default SI units. A row is the class name, then pairs of a view id and an action:
 * "#n" picks spinner item n, "!" clicks, "=text" expects exactly that text shown, "~text" expects it
 * contained; any other string is typed.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsPart2Test {

    /**
     * Steps in a row run in order on one activity, so inputs must come before the results that
     * depend on them. Ids are R constants, and the step after each id must suit that view's type,
     * because assertRows casts to Spinner, TextView or EditText without checking.
     */
    private static final Object[][] ROWS = {
        {"GAD7", R.id.act_gad7_spn_Becoming, "#3", R.id.act_gad7_spn_Trouble, "#2", R.id.act_gad7_spn_HowDifficult, "#1",
            R.id.act_gad7_tv_ScoreResult, "=5", R.id.act_gad7_tv_Result, "=Mild anxiety disorder. Somewhat functional difficulty with life tasks"},
        // 125 g/L is 12.5 g/dL (1 for a man), BUN 7 mmol/L is 19.6 mg/dL (2), systolic 95 (2), melena (1)
        {"GBS", R.id.act_gbs_spn_Sex, "#1", R.id.act_gbs_edt_Hemog, "125", R.id.act_gbs_edt_BUN, "7", R.id.act_gbs_edt_InitSyst, "95",
            R.id.act_gbs_chk_Melena, "!", R.id.act_gbs_tv_ScoreResult, "=6", R.id.act_gbs_tv_Result, "~High Risk GI bleed"},
        {"GenevaScrPulmEmbol", R.id.act_gspe_chk_Age65, "!", R.id.act_gspe_spn_HeartRate, "#1", R.id.act_gspe_chk_Hemoptysis, "!",
            R.id.act_gspe_tv_ScoreResult, "=6.0", R.id.act_gspe_tv_Result, "~Moderate risk group"},
        {"GFRCalculations", R.id.sex_spinner, "#1", R.id.race_spinner, "#1", R.id.age_et, "50", R.id.creatinine_et, "79.56", R.id.grf_result, "=99.24"},
        {"Glasgow", R.id.eyeSpinner, "#1", R.id.verbalSpinner, "#1", R.id.motorSpinner, "#1",
            R.id.VASCResult, "=12", R.id.glasgowRecommendation, "=Moderate Brain Injury"},
        // age 55 (2), WBC 10 x10^9/L (1), urea 6 mmol/L (2), PT ratio 30/12 (3), bilirubin 100 umol/L (1)
        {"GlasgowAlcohHepa", R.id.act_gah_Edt_Age, "55", R.id.act_gah_Edt_WhiteBlood, "10", R.id.act_gah_Edt_BUN, "6",
            R.id.act_gah_Edt_PT, "30", R.id.act_gah_Edt_PTLab, "12", R.id.act_gah_Edt_Bilirubin, "100",
            R.id.act_gah_tv_ScoreResult, "=9", R.id.act_gah_tv_Result, "~Poorer chance"},
        // age 60 (45), HR 85 (4), SBP 125 (25.5), creatinine 132.6 umol/L = 1.5 mg/dL (10.5), rales (15), ST (17)
        {"GRACEACSRiskMort", R.id.act_garm_edt_Age, "60", R.id.act_garm_edt_pulse, "85", R.id.act_garm_edt_SystolicBP, "125",
            R.id.act_garm_edt_Creatinine, "132.6", R.id.act_garm_spn_sign, "#1", R.id.act_garm_chk_STSegment, "!",
            R.id.act_garm_tv_scr_Result, "=117", R.id.act_garm_tv_percent, "=7.0% Probability of Death From Admission to 6 Months"},
        // -5.2529 + 0.0198*70 + 1.6009 - 1.9227 + 0.6496 + 0.6120 = -2.9271, e^x/(1+e^x) = 5.08%
        {"GuptaPeriCarRisk", R.id.act_gpcr_spn_Procedure, "#1", R.id.act_gpcr_spn_ASAClass, "#2", R.id.act_gpcr_spn_PreopFunc, "#1",
            R.id.act_gpcr_spn_Creatinine, "#1", R.id.act_gpcr_edt_age, "70", R.id.act_gpcr_tv_result, "=5.08%"},
        {"HasBled", R.id.hasSystolic, "!", R.id.hasStroke, "!", R.id.hasElderly, "!", R.id.VASCResult, "=3", R.id.VASCDeathResult, "=3.74%"},
        {"HbA1c", R.id.hbDCCT, "7", R.id.hbIFCC, "=53.01", R.id.bmi, "=Diabetes"},
        {"HepaticEnceph", R.id.act_he_radio_Marked, "!", R.id.act_he_tv_ScoreResult, "=3", R.id.act_he_tv_Result, "=Grade III Hepatic Encephalopathy."},
        // volume 10 / (source 10 * blood 1 * deep transcutaneous 100) = 1 in 100
        {"HIVRASP", R.id.act_hivrasp_spn_SourcePopul, "#1", R.id.act_hivrasp_spn_MethodTrans, "#2", R.id.act_hivrasp_spn_VolInoculum, "#1",
            R.id.act_hivrasp_tv_ScoreResult, "=1.0 %", R.id.act_hivrasp_tv_Result, "= Treatment definitely indicated"},
        {"HOMA", R.id.act_homa_Edt_Glucose, "5", R.id.act_homa_Edt_Insulin, "9", R.id.act_homa_tv_ScoreResult, "=2 mmol/L"},
        {"HuntHessClass", R.id.act_hhc_radio_Lethargy, "!", R.id.act_hhc_tv_ScoreResult, "=3", R.id.act_hhc_tv_Result, "=Grade III : Approximate 50% mortality."},
        {"ICHScore", R.id.act_ichs_radio_512, "!", R.id.act_ichs_chk_Age80, "!", R.id.act_ichs_chk_IntraHemo, "!",
            R.id.act_ichs_tv_ScoreResult, "=3", R.id.act_ichs_tv_Result, "=72% mortality."},
        // 180 cm = 70.87 in: 50 + 2.3 * 10.87
        {"IdealBodyWeight", R.id.act_ibw_radio_Male, "!", R.id.act_ibw_edt_Height, "180", R.id.act_ibw_edt_DesTidalVol, "6",
            R.id.act_ibw_tv_IBWResult, "=Ideal Body Weight 74.99 kg", R.id.act_ibw_tv_TidalResult, "=Set Tidal Volume To 449.95 ml"},
        {"InsulinSensFactor", R.id.act_isf_edt_Insulin_Dose, "40", R.id.act_isf_tv_ScoreResult, "=45mg/dL"},
        {"ISS", R.id.act_iss_spn_HeadNeck, "#3", R.id.act_iss_spn_ChestWorst, "#2", R.id.act_iss_spn_Extremity, "#1",
            R.id.act_iss_tv_ScoreResult, "=29"},
        {"KingClgCrAcet", R.id.act_kcca_chk_PH730, "!", R.id.act_kcca_chk_INR65, "!", R.id.act_kcca_chk_Creatinine, "!",
            R.id.act_kcca_chk_Grade34, "!", R.id.act_kcca_tv_Result, "=Transfer to transplant center"},
        // mmol/L to mg/dL: 5.2/0.0259 - 1.3/0.0259 - (1.7/0.0113)/5
        {"LDLCalculated", R.id.act_ldlc_edt_TotalChol, "5.2", R.id.act_ldlc_edt_HDLChol, "1.3", R.id.act_ldlc_edt_Triglycer, "1.7",
            R.id.act_ldlc_tv_result, "=LDL Calculated 120.49 mg/dL"},
        // only pleural LDH 180 > 0.67 * 250 is met
        {"LightCrExudEff", R.id.act_lcee_edt_Albumin, "60", R.id.act_lcee_edt_PleurFluidProt, "20", R.id.act_lcee_edt_SerumLDH, "400",
            R.id.act_lcee_edt_uppSerumLDH, "250", R.id.act_lcee_edt_pleuFluLDH, "180", R.id.act_lcee_tv_result, "~One of Light's Criteria has been met"},
        {"LRINECScrNecro", R.id.act_lsn_spn_CRP, "#1", R.id.act_lsn_spn_WBC, "#1", R.id.act_lsn_spn_Sodium, "#1", R.id.act_lsn_spn_Creatinine, "#1",
            R.id.act_lsn_tv_ScoreResult, "=9", R.id.act_lsn_tv_Result, "~High Risk for Necrotizing"},
        // 4.6 * (20 - 12) + 171.04 umol/L (10 mg/dL)
        {"MaddreyDiscrFunc", R.id.act_mdf_Edt_PT, "20", R.id.act_mdf_Edt_PTControl, "12", R.id.act_mdf_Edt_Bili, "171.04",
            R.id.act_mdf_tv_Scr_Result, "=46.8"},
        {"Maintenance", R.id.one, "25", R.id.score, "=65 mL/hr"},
        // HEART 2 + 1 + 2 + 1 risk factor group + troponin 1 = 7
        {"MajorCardiacEvents", R.id.major_cardiac_history_spinner, "#2", R.id.major_cardiac_ecg_spinner, "#1", R.id.major_cardiac_age_spinner, "#2",
            R.id.major_cardiac_serum_troponin_spinner, "#1", R.id.major_cardiac_hypertension_chk, "!",
            R.id.major_cardiac_result, "=High Major Adverse Cardiac  Event risk of 50-65%"},
        {"MAP", R.id.act_map_edt_systolicBP, "120", R.id.act_map_edt_DiastolicBP, "80", R.id.act_map_tv_Score, "=93 mm Hg"},
        // bilirubin 2 mg/dL, creatinine 2 mg/dL, INR 1.5: 10 * (0.378 ln2 + 1.12 ln1.5 + 0.957 ln2 + 0.643) = 20.2
        {"MELD", R.id.meldBilirubin, "34.208", R.id.meldCreatinine, "176.8", R.id.meldInr, "1.5", R.id.bmiResult, "=20", R.id.meld7Day, "=19.6%"},
        // 20.22 - 130 - 0.025 * 20.22 * 10 + 140
        {"MELDNaScr", R.id.act_meldns_radio_No, "!", R.id.act_meldns_edt_Bilirubin, "34.208", R.id.act_meldns_edt_Creatinine, "176.8",
            R.id.act_meldns_edt_INR, "1.5", R.id.act_meldns_edt_Sodium, "130", R.id.act_meldns_tv_ScoreResult, "=25"},
        {"MESSScore", R.id.act_ms_spn_LimbIschemia, "#1", R.id.act_ms_chk_limb_6hours, "!", R.id.act_ms_spn_PatAgeRange, "#1",
            R.id.act_ms_spn_Shock, "#1", R.id.act_ms_spn_InjMech, "#2", R.id.act_ms_tv_ScoreResult, "=9"},
        {"NewOrleansCharity", R.id.act_noc_chk_Vomiting, "!", R.id.act_noc_tv_Result, "~Head CT is NECESSARY"},
        {"NEXUSCriteria", R.id.nexusIntoxication, "!", R.id.VASCResult, "=1", R.id.VASCRecommendaiton, "=Imaging is required"},
        {"NIHSS", R.id.act_nihss_spn_1ALevel, "#1", R.id.act_nihss_spn_4TestFacial, "#2", R.id.act_nihss_spn_5ATestLeftArm, "#3",
            R.id.act_nihss_spn_9TestLanguage, "#1", R.id.act_nihss_tv_ScoreResult, "=6"},
        // female: abuse 3, depression 1, family alcohol 1
        {"OpioidRiskTool", R.id.act_ort_chk_Abuse, "!", R.id.act_ort_chk_Depression, "!", R.id.act_ort_chk_FamEtoh, "!",
            R.id.act_ort_tv_ScoreResult, "=5", R.id.act_ort_tv_Result, "~Moderate Risk"},
        {"OttawaAnkle", R.id.ottawa_ankle_navicular_chck, "!", R.id.ottawa_ankle_result_lbl, "=Foot X-Ray Required"},
        {"OttawaKnee", R.id.ottawa_knee_patella_chck, "!", R.id.ottawa_knee_result_lbl, "=Imaging indicated"},
        {"OxygenCylinder", R.id.oxy_cyl_e_tank_radio, "!", R.id.oxy_cyl_tank_pressure_edt, "2000", R.id.oxy_cyl_flow_rate_edt, "10",
            R.id.oxy_cyl_time_remaining, "=56 min"},
        // FiO2 50 % x 2 kPa / 10 kPa
        {"OxygIndex", R.id.act_oi_edt_Fraction, "50", R.id.act_oi_edt_Mean, "2", R.id.act_oi_edt_Partial, "10", R.id.act_oi_tv_Result, "=10"},
        // 4 mL x 70 kg x 20 %
        {"ParklandFormulaBurns", R.id.act_pfb_edt_Weight, "70", R.id.act_pfb_edt_Estimated, "20",
            R.id.act_pfb_tv_24HoursResult, "=5.6 L Fluid Requirements, 1st 24 Hours", R.id.act_pfb_tv_8HoursResult, "~2.8 L"},
        {"PECARNPediat", R.id.act_percrnp_radio_Less2, "!", R.id.act_percrnp_radio_GCSNo, "!", R.id.act_percrnp_radio_LOCNo, "!",
            R.id.act_percrnp_tv_Result, "~No CT Recommended; Risk <0.02%"},
    };

    // Band edges and the PELD term the mends rest on: GCS 3 + 3 + 3 = 9; MELD 39.6 (bilirubin 7.5 mg/dL,
    // INR 3, creatinine capped at 4) shown as 40; PELD at age 0 with 171 umol/L, INR 2, 30 g/L
    private static final Object[][] MENDED = {
        {"Glasgow", R.id.eyeSpinner, "#1", R.id.verbalSpinner, "#2", R.id.motorSpinner, "#3",
            R.id.VASCResult, "=9", R.id.glasgowRecommendation, "=Moderate Brain Injury"},
        {"MELD", R.id.meldBilirubin, "128.28", R.id.meldCreatinine, "400", R.id.meldInr, "3", R.id.bmiResult, "=40", R.id.meld7Day, "=71.3%"},
        {"PELD", R.id.peld_age_edt, "0", R.id.peld_bilrubin_edt, "171", R.id.peld_albumin_edt, "30", R.id.peld_inr_edt, "2",
            R.id.peld_result_score, "=20.74"},
    };

    /**
     * Covers the main ROWS table; every row in it shares this single pass or fail.
     */
    @Test
    public void eachCalculatorComputesFromTheScreen() {
        assertRows(ROWS);
    }

    /**
     * Runs the MENDED rows apart from ROWS, so a mismatch here is reported under its own test
     * name.
     */
    @Test
    public void bandEdgesAndThePeldAgeTerm() {
        assertRows(MENDED);
    }

    /**
     * Each row gets a fresh activity, and only the failures text carries over between rows. A view
     * that a row never touches keeps whatever state the screen opens with.
     */
    private static void assertRows(Object[][] rows) {
        // Gets one line per mismatch, e.g. GAD7: expected =5 but saw "4". It stays empty when
        // every check passes, which is what the final assertion requires.
        StringBuilder failures = new StringBuilder();
        for (Object[] row : rows) {
            String name = (String) row[0];
            // The class_name extra is the full name in com.selterel.fragment, so a row name must
            // match a class there exactly: "GBS" gives com.selterel.fragment.GBS and a reference
            // path ending in reference/GBS.html.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediCalculatorActivity.class)
                    .putExtra("favorite_key", name).putExtra("display_name", name)
                    .putExtra("class_name", "com.selterel.fragment." + name)
                    .putExtra("calculation_reference", "file:///android_asset/reference/" + name + ".html");
            // setup() takes the activity through create, start and resume, and get() returns it
            // ready for findViewById.
            Activity activity = Robolectric.buildActivity(MediCalculatorActivity.class, intent).setup().get();
            // Flushes work posted during launch before the first step touches a view.
            idle();
            // Ids sit at odd indices and their steps at the next even index, so i moves by two.
            // Entries must come in pairs, because row[i + 1] is read unconditionally.
            for (int i = 1; i < row.length; i += 2) {
                // The id is boxed in the Object array and is unboxed here for findViewById.
                View view = activity.findViewById((Integer) row[i]);
                String step = (String) row[i + 1];
                // "#2" becomes setSelection(2). Spinner positions are zero-based, so "#0" would be
                // the first item.
                if (step.startsWith("#")) {
                    ((Spinner) view).setSelection(Integer.parseInt(step.substring(1)));
                } else if (step.equals("!")) {
                    // Clicking goes through the view's own click handling, so it checks a radio
                    // button or toggles a check box. A second "!" on the same check box would
                    // clear it again.
                    view.performClick();
                } else if (step.startsWith("=") || step.startsWith("~")) {
                    // Drains the queue before reading, so a result written by posted work is
                    // already visible.
                    idle();
                    String shown = ((TextView) view).getText().toString();
                    // Strips the one-character marker: "=5" compares against "5", and "~High Risk
                    // GI bleed" looks for that phrase.
                    String expected = step.substring(1);
                    // "=" demands the whole text, including spacing and punctuation, while "~"
                    // lets a longer message pass as long as it contains the expected part.
                    if (step.startsWith("=") ? !shown.equals(expected) : !shown.contains(expected)) {
                        // The step is echoed with its marker, so the report shows whether an exact
                        // or a contained match was asked for.
                        failures.append(name).append(": expected ").append(step).append(" but saw \"").append(shown).append("\"\n");
                    }
                } else {
                    ((EditText) view).setText(step);
                }
                // Settles after every step, so each later step sees the screen as the earlier one
                // left it.
                idle();
            }
        }
        // The message is the whole failure list, so one run names every calculator that disagreed
        // and what it showed.
        assertTrue(failures.toString(), failures.length() == 0);
    }

    private static void idle() {
        // Runs the main looper's tasks that are due at the current clock time without advancing
        // the clock, so delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
