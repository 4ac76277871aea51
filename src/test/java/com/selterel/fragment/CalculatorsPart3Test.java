/*
 * Runs one calculator per test case. The parameterized runner builds an instance per row from
 * rows(), and computesFromTheScreen launches MediCalculatorActivity for that calculator, applies
 * the '|'-separated inputs in order, then looks up each result view by resource name and asserts
 * on its text. setUp swaps the JVM default time zone for one whose daylight-saving switches fall
 * around today, and tearDown restores the saved zone, so date rows are checked across a clock
 * change. After launch and after every input, settle() lets the main looper run for 100 ms so that
 * posted updates have landed before the next action or read.
 */
package com.selterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.selterel.MediCalculatorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Calculators PediatricEndotTube to WinterFormula, each opened as MedicalActivity opens it. A row
 * is the class, the inputs ("id=text" types, "id" clicks, "id#n" picks spinner item n, "id@n" sets
 * the date n days from today) and the results ("id=text" exact, "id~text" contained, "id@n" holds
 * the date n days from today), worked out by hand from each rule. The unit switch starts on SI.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class CalculatorsPart3Test {

    /**
     * Each array becomes one test instance through the three-argument constructor, and {0} makes
     * the calculator name the display name. PregnancyDueDate and PsiPortScore each appear twice,
     * so two cases share each of those names.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> rows() {
        // Order within an inputs string matters. Unit switches such as cms_inches_spinner and
        // act_spn_units are clicked first, so the values after them are entered with the switch
        // already flipped, matching the US sums in the notes.
        return Arrays.asList(new Object[][] {
            {"PediatricEndotTube", "act_pet_edt_Age=6", "act_pet_tv_UncuffedResult~5-5.5 mm tube|act_pet_tv_CuffedResult~4-4.5 mm tube"},
            // 10 kg: 300 mL / 10 kg = 30 mL/kg, over 6 h 5 mL/kg/h
            {"PediatricInsOuts", "act_pio_edt_Weight=10|act_pio_edt_Volume=300|act_pio_edt_Hours=6", "act_pio_tv_WeightResult~30 mL/kg |act_pio_tv_HoursResult~5 mL/kg/hour"},
            // 10 x (0.48 ln(2.0007 mg/dL) + 1.857 ln 2 - 0.687 ln(2.0 g/dL)) = 11.44
            {"PELD", "peld_age_edt=2|peld_bilrubin_edt=34.2|peld_albumin_edt=20|peld_inr_edt=2", "peld_result_score=11.44"},
            {"PERCRPulmEmbol", "act_percrpe_chk_Age50|act_percrpe_chk_Hemoptysis", "act_percrpe_tv_Result~PERC rule is not satisfied"},
            // 39.68 umol/L = 10 mg/L, 20 g/L = 2 g/dL: 10 / (0.2 x 2 + 0.1) = 20 mg/L = 79.36 umol/L
            {"PhenyCorrAlbRenal", "act_pcar_Edt_Phenytoin=39.68|act_pcar_Edt_Albumin=20", "act_pcar_tv_Result=Corrected Phenytoin Level 79.36µmol/L"},
            // 3 + 3 + 2 + 2 + 1 = 11
            {"PHQ9", "act_phq9_spn_Interest#3|act_phq9_spn_Down#3|act_phq9_spn_Sleep#2|act_phq9_spn_Tired#2|act_phq9_spn_Appetite#1|act_phq9_spn_Difficult#1",
                "act_phq9_tv_ScoreResult=11|act_phq9_tv_Result~Moderate depression severity|act_phq9_tv_Result~Somewhat functional difficulty"},
            {"PittsburghKnee", "act_pk_chk_Mechanism|act_pk_chk_Age50", "act_pk_tv_ScoreResult=2|act_pk_tv_Result~may need knee imaging"},
            // due in 235 days: LMP 280 - 235 = 45 days ago, 6 weeks 3 days
            {"PregnancyDueDate", "act_pdd_radio_DueDate|act_pdd_dp_date@235", "act_pdd_tv_Result1=6 weeks and 3 days Current Gestational Age"},
            // 38 weeks 3 days: LMP 269 days ago, due 280 - 269 = 11 days from today
            {"PregnancyDueDate", "act_pdd_radio_CurrentGestat|act_pdd_spn_Week#38|act_pdd_spn_Day#3", "act_pdd_tv_Result1@11"},
            // female 61 + nursing home 10 - 10 = 61
            {"PsiPortScore", "psi_port_age_edt=61|psi_port_nursing_home_chk", "psi_port_result=Risk class II, Low risk"},
            // female 55 - 10 = 45, but over 50 years of age
            {"PsiPortScore", "psi_port_age_edt=55", "psi_port_result=Risk class II, Low risk"},
            // 70 + male 10 + cancer 30 = 110
            {"PulmonaryEmbolismIndex", "pulmonary_embolism_age_edt=70|pulmonary_embolism_gender_spinner#1|pulmonary_embolism_history_cancer_chk",
                "pulmonary_embolism_result=110|pulmonary_embolism_interpretation=High Risk (4.0-11.4% 30-day mortality)"},
            {"RansonCrPancMort", "act_rcpm_chk_Age55|act_rcpm_chk_WBC16|act_rcpm_chk_LDH350", "act_rcpm_tv_ScoreResult=3|act_rcpm_tv_Result=15% predicted mortality."},
            {"ReviseCarRiskIndex", "act_rcri_chk_HighRiskSurgery|act_rcri_chk_PreOprTreat", "act_rcri_tv_Score=2 Points Class III Risk|act_rcri_tv_Result~6.6%"},
            // GCS 10 -> 3, SBP 80 -> 3, RR 8 -> 2: 0.9368 x 3 + 0.7326 x 3 + 0.2908 x 2 = 5.59
            {"RevisedTraumaScore", "act_rts_edt_Glasgow=10|act_rts_edt_SBP=80|act_rts_edt_RespRate=8", "act_rts_tv_Scr_Result=6"},
            // 1 + 2 + 3 + 2 + 0
            {"Rockall", "rockallAge#1|rockallShock#2|rockallComorbidity#4|rockallDiagnosis#2", "VASCResult=8|curbDeath=Moderate prognosis"},
            {"SanFranSyncRule", "act_sfsr_chk_ShortBreath", "act_sfsr_tv_Result=Patient is NOT in the low-risk group for serious outcome."},
            // US: 2 x 140 + 28 / 2.8 + 90 / 18 + 46 / 4.6 = 305
            {"SerumOsmolality", "cms_inches_spinner|act_serum_edt_Sodium=140|act_serum_edt_BUN=28|act_serum_edt_Glucose=90|act_serum_edt_Ethanol=46|act_serum_edt_Osm=290",
                "act_serum_tv_Scr_Result=Serum Osmolality 305mOsm/kg|act_serum_tv_Result=Abnormal Serum Osmolality"},
            {"SgarbossCrMILeftBundle", "act_scmb_chk_ConcSTDepr", "act_scmb_tv_Result=Likely myocardial infarction (90% specificity)"},
            {"ShockIndex", "one=120|two=100", "score=1.2|interpretation=Abnormal Shock Index"},
            {"SilvermanAnderson", "upperChestRadio1|lowerChestRadio2|nasalRadio1", "scoreTextView=Score: 4"},
            {"SimplifiedPESI", "act_simpei_chk_Age80", "act_simpei_tv_Result=High Risk. 8.9% risk of death."},
            {"SirsSchockCriteria", "sirs_shock_temp_chk|sirs_shock_heart_rate_chk|sirs_shock_sepis_criteria_chk", "sirs_shock_result~This patient meets sepsis criteria."},
            // adult female 70 kg: TBW 35 L; 3% saline raises Na (513 - 120) / 36 = 10.92 per L; 12 mmol/L a day = 1.1 L = 46 mL/h
            {"SodiumCorrRateHypon", "act_scrh_spn_Sex#1|act_scrh_spn_AgeYears#1|act_scrh_edt_Weight=70|act_scrh_edt_Sodium=120",
                "act_scrh_tv_Result05~46 ml/hr|act_scrh_tv_Result10~92 ml/hr|act_scrh_tv_Result20~183 ml/hr"},
            // US: 132 lb = 60 kg, female 0.5 x 60 x (130 - 120)
            {"SodiumDefInHypon", "act_spn_units|act_sdih_spn_Sex#1|act_sdih_edt_Weight=132|act_sdih_edt_Sodium=120|act_sdih_edt_DesSodium=130", "act_sdih_tv_Result=300mEq"},
            // 40 x 200 x 100 / (140 x 4000)
            {"SodiumFractional", "one=140|two=40|three=200|four=4000", "score=1.43 %|interpretation=Likely Intrinsic"},
            // US: 130 + 2.4 x (500 - 100) / 100
            {"SodiumGlycemia", "cms_inches_spinner|one=130|two=500", "score=140mEq/L"},
            // PaO2 10 kPa / 0.5 = 150 mmHg: 3; platelets 120: 1; GCS 13: 1; 40 umol/L = 2.34 mg/dL: 2; MAP < 70: 1; creatinine 171-299: 2
            {"SOFA", "sofa_partial_pressure_oxygen_edt=10|sofa_fraction_of_inhaled_edt=50|sofa_platelet_count_edt=120|sofa_glasgow_coma_scale_edt=13|sofa_bilirubin_edt=40|sofa_level_of_hypotension_spinner#1|sofa_creatine_spinner#2",
                "sofa_score_points=10|sofa_message=< 60%"},
            // 290 - 2 x (30 + 40)
            {"StoolOsmolar", "one=30|two=40|three=290", "score=150 mOsm/kg|interpretation=Osmotic Diarrhea"},
            // 1.196 x 2 + 0.059 x 400 - 0.326 x 10
            {"SubtleAnterSTEMICal", "act_sasc_edt_STE60MS=2|act_sasc_edt_CompQTc=400|act_sasc_edt_RWaveAmpl=10", "act_sasc_tv_ScoreResult=22.73|act_sasc_tv_result~due to early repolarization, not STEMI"},
            // Hb < 9: 6, BE < -6: 3, SBP < 100: 4, unstable pelvis: 6
            {"TashScore", "spinnerOne#4|spinnerTwo#2|spinnerThree#2|checkTwo", "VASCResult=19|VASCDeathResult=57%"},
            // age 85: 2, NIHSS 15: 2, hypertension: 1
            {"THRIVEScore", "act_thrives_edt_Age=85|act_thrives_edt_NIH=15|act_thrives_chk_Hypertension",
                "act_thrives_tv_Result1=5|act_thrives_tv_Result2~24-33% Good Outcome|act_thrives_tv_Result3=19-32% Mortality at 90 days"},
            {"TIMINonStemi", "timiNStAge|timiSNTAspirin|timiNSTMarkers", "timiResult=3|timiDeathResult=13.2%"},
            // 100 x 7 x 7 / 100
            {"TIMIRiskIndex", "act_timiri_Edt_HeartRate=100|act_timiri_Edt_Age=70|act_timiri_edt_SystolicBP=100", "act_sasc_tv_ScoreResult=49|act_timiri_tv_result~intermediate/high TRI"},
            // age >= 75: 3, SBP < 100: 3, time > 4 h: 1
            {"TIMIStemi", "timiStAge#2|timiStBp|timiStTime", "timiResult=7|timiDeathResult=23.4%"},
            // 300 x 100 x 100 / (10 x 10000)
            {"UreaFractional", "one=10|two=300|three=100|four=10000", "score=30 %|interpretation=Likely Pre-Renal"},
            // adult male 0.6 x 70 x (160 - 140) / 140
            {"WaterDeficit", "water_deficit_age_spinner#1|water_deficit_gender_spinner#1|water_deficit_weight=70|water_deficit_patient_sodium_edt=160|water_deficit_desired_sodium_edt=140",
                "water_deficit_result=6"},
            {"WellsCriteriaDVT", "dvtCancer|dvtCalf|dvtEntire", "VASCResult=3|VASCRecommendaiton=DVT is likely"},
            {"WellsScorePE", "peTachycardia|peHemoptysis", "VASCResult=2.5|VASCRecommendaiton=PE less likely, consider D-Dimer"},
            // stridor at rest 2, moderate retractions 2, decreased air entry 1
            {"WestleyCroupScr", "act_wcs_spn_Stridor#2|act_wcs_spn_Chest#2|act_wcs_spn_AirEntry#1", "act_wcs_tv_ScoreResult=5|act_wcs_tv_Result=Moderate croup severity."},
            // 1.5 x 12 + 8 +/- 2 = 24-28 mmHg = 3.2-3.73 kPa, 5 kPa above it
            {"WinterFormula", "winter_formula_patient_bicarbonate_edt=12|winter_formula_patient_pcao_edt=5",
                "winter_formula_result=3.2-3.73 kPa|winter_formula_interpretation=Likely respiratory acidosis present"},
        });
    }

    /**
     * Set once per instance: the calculator name and its raw input and result strings, which are
     * parsed only inside the test.
     */
    private final String mName, mInputs, mResults;
    /**
     * Holds the default zone that was in force before setUp, so tearDown can put it back.
     */
    private TimeZone mZone;

    /**
     * Parameter order follows each row: name, inputs, results.
     */
    public CalculatorsPart3Test(String name, String inputs, String results) {
        mName = name;
        mInputs = inputs;
        mResults = results;
    }

    // Days counted between two midnights must not lose one to a daylight-saving change: the
    // clocks go forward 10 days before today, and back 170 days after it.
    @Before
    public void setUp() {
        // TimeZone.setDefault changes the zone for the whole JVM, so the previous one is saved
        // first.
        mZone = TimeZone.getDefault();
        // Computed in the saved zone before it is replaced.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, -10);
        Calendar end = (Calendar) start.clone();
        // Cloning and adding 180 days gives an end date 170 days after today, and Calendar rolls
        // over months and years. For example, today 15 March gives a start of 5 March and an end
        // of 1 September.
        end.add(Calendar.DATE, 180);
        // Raw offset 0 and day-of-week 0 make each rule an exact day of the month. Both switches
        // happen at 3600000 ms, i.e. 01:00, with the constructor's one-hour saving. The
        // PregnancyDueDate row set 235 days ahead therefore crosses the end switch, so the
        // expected result only holds if the day count copes with a 23- or 25-hour day.
        TimeZone.setDefault(new SimpleTimeZone(0, "DST", start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 3600000,
                end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 3600000));
    }

    @After
    public void tearDown() {
        // Runs even when the test fails, so later tests in the same JVM see the usual default
        // zone.
        TimeZone.setDefault(mZone);
    }

    /**
     * The same launch and parse path serves every row; only the three strings differ.
     */
    @Test
    public void computesFromTheScreen() {
        // class_name is the full name in com.selterel.fragment, so each row's name must match a
        // class there.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediCalculatorActivity.class)
                .putExtra("favorite_key", mName)
                .putExtra("display_name", mName)
                .putExtra("class_name", "com.selterel.fragment." + mName)
                .putExtra("calculation_reference", "file:///android_asset/reference/" + mName + ".html");
        // setup() takes the activity through create, start and resume before any view is touched.
        Activity activity = Robolectric.buildActivity(MediCalculatorActivity.class, intent).setup().get();
        // Lets launch-time posts run before the first input.
        settle();
        for (String input : mInputs.split("\\|")) {
            // The lookahead splits before the first '=', '#' or '@' and keeps the marker:
            // "act_pet_edt_Age=6" gives "act_pet_edt_Age" and "=6". With the limit of 2, any later
            // marker characters stay inside the text.
            String[] p = input.split("(?=[=#@])", 2);
            View view = find(activity, p[0]);
            // No marker leaves one part, a bare id, which is clicked.
            if (p.length == 1) {
                view.performClick();
            } else if (p[1].startsWith("=")) {
                ((EditText) view).setText(p[1].substring(1));
            } else if (p[1].startsWith("#")) {
                ((Spinner) view).setSelection(Integer.parseInt(p[1].substring(1)));
            } else {
                // Today plus n days in the test zone, e.g. "@235" sets the picker 235 days ahead.
                // Calendar months are zero-based, which is what updateDate takes.
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DATE, Integer.parseInt(p[1].substring(1)));
                ((DatePicker) view).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            }
            // Each input settles before the next, so a later input sees the screen as the earlier
            // one left it.
            settle();
        }
        for (String result : mResults.split("\\|")) {
            // Results split on '=', '~' or '@'. Every result part needs one of these markers,
            // because p[1] is read unconditionally.
            String[] p = result.split("(?=[=~@])", 2);
            String shown = ((TextView) find(activity, p[0])).getText().toString();
            if (p[1].startsWith("=")) {
                // The id name is the assertion message, so a failure names the view. The match is
                // exact, spacing included.
                assertEquals(p[0], p[1].substring(1), shown);
            } else if (p[1].startsWith("@")) {
                Calendar day = Calendar.getInstance();
                // The expected date is taken when the check runs, e.g. "@11" is today plus 11
                // days, in the zone set by setUp.
                day.add(Calendar.DATE, Integer.parseInt(p[1].substring(1)));
                // Formats with the pattern constant on PregnancyDueDate, so a change to that
                // pattern carries into the expectation.
                String date = new SimpleDateFormat(PregnancyDueDate.DATE_DISPLAY_FORMAT).format(day.getTime());
                // Uses contains rather than equals, because the date may sit inside a longer line
                // of text.
                assertTrue(p[0] + " shows \"" + shown + "\"", shown.contains(date));
            } else {
                // A '~' part passes when the shown text includes it. This lets PHQ9 check two
                // phrases of the same view as separate parts.
                assertTrue(p[0] + " shows \"" + shown + "\"", shown.contains(p[1].substring(1)));
            }
        }
    }

    private static View find(Activity activity, String idName) {
        // Resolves the id name at run time in the com.selterel package, so rows can name views as
        // plain strings instead of R fields.
        return activity.findViewById(activity.getResources().getIdentifier(idName, "id", "com.selterel"));
    }

    private static void settle() {
        // idleFor advances the looper clock by 100 ms and runs tasks posted with delays up to
        // that, as well as those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
