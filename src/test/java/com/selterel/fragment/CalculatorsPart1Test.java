/*
 * Robolectric tests drive each calculator screen as a user would, then read back what it shows.
 * open() looks up the calculation parsed by CalculationsParser and starts MediCalculatorActivity
 * with that entry's extras. enter() types text, picks spinner positions, clicks views or fills
 * date dialogs from a compact step string, and check() compares TextViews with expected text.
 * Every step ends with idle(), so work posted to the main looper runs before the next step. The
 * activity field holds the screen opened last, and the menu and web view tests read it after
 * open().
 */
package com.selterel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvania.entities.AntiBiotics;
import com.melvania.entities.Calculation;
import com.melvania.parsers.AntiBioticsParser;
import com.melvania.parsers.CalculationsParser;
import com.selterel.MediCalculatorActivity;
import com.selterel.R;
import com.selterel.utils.AppContants;
import com.selterel.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

/**
 * Calculators Aa_Oxygen_Gradient to FraminghamRisk, opened in MediCalculatorActivity with the
 * extras MedicalActivity sends for their entry in res/xml/calculations.xml. Units start as SI.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsPart1Test {

    /** Calculator; inputs (id=text, id@spinner position, id alone = click); shown results (id=text, id~part). */
    private static final String[][] ROWS = {
        {"Aa_Oxygen_Gradient", "PaO2=12;PaCO2=5;Age=40", "bloodGasResult=1.96 kPa;ageGradientResult=14.0"},
        {"ABCD2", "ABCD2Age;ABCDClinical@2;ABCDDuration@2", "VASCResult=5;VASCDeathResult=4.1%"},
        {"AbcMassiveTransfusion", "abc_massive_transfusion_penetrating_mechanism_chk;abc_massive_transfusion_ultrasound_chk",
            "abc_massive_transfusion_result~consider activating the massive transfusion protocol"},
        {"ABGAnalyzer", "act_abga_Edt_Ph=7.30;act_abga_Edt_PaCo2=3.6;act_abga_Edt_HCO3=12;act_abga_Edt_Sodium=140;act_abga_Edt_Chloride=105;act_abga_Edt_Albumin=40",
            "act_abga_tv_Result=Primary Metabolic Acidosis, with: Appropriately Compensated by Respiratory Alkalosis This is an Anion Gap Metabolic Acidosis."},
        {"AbsoluteNeutrophils", "WBC=8;bmiMass=60;bmiHeight=5", "bmiResult=5200000 cells/mL"},
        {"AbsoluteReticulocyteCount", "abosolute_reticulocyte_hematocrit_edt=30;abosolute_reticulocyte_number_reticulocyte__edt=3;abosolute_reticulocyte_normal_hemotocrit_edt=45",
            "abosolute_reticulocyte_count=2;abosolute_reticulocyte_index=1.3;abosolute_reticulocyte_interpretation=Hypoproliferation"},
        {"AcetamNAC", "act_anac_edt_Weight=10;act_anac_radio_IV",
            "act_anac_tv_result=1) 1500mg IV in 30ml of diluent over 60min, then\n2) 500mg IV in 70ml of diluent over 4 hr then\n3) 1000mg IV in 140mL of diluent over 16 hr."},
        {"AdultSelfReport", "act_asr_spn_Details@2;act_asr_spn_Order@3;act_asr_spn_Delay@3;act_asr_spn_Fidget@4;act_asr_spn_OverlyActive@2",
            "act_asr_tv_ScoreResult=4;act_asr_tv_Result=May be consistent with Adult ADHD."},
        {"AgeCalculator", "age_cal_today_date=2020-03-15;age_cal_dob=1990-01-10", "age_cal_age=30 years  and 2 months  and 5 days "},
        {"Alvarado", "alvaradoIliac;alvaradoLeukocytosis;alvaradoMigrates;alvaradoAnorexia;alvaradoNausea",
            "VASCResult=7;VASCRecommendaiton=Probable Appendicitis"},
        {"AnionAlbumin", "bmiMass=140;anionK=4;anionCl=104;anionHCO3=24;editText1=30", "bmiResult=19.5;textView5=Anion gap is high"},
        {"AnionGap", "bmiMass=140;anionCl=100;anionHCO3=24", "bmiResult=16 mEq/L;textView5=Anion gap is high"},
        {"Apache", "one@5;eight@2;checkBox1;eleven@3;thirteen=13", "bloodGasResult=12;stat=15%"},
        {"APGARScore", "act_apgarscr_spn_pulse@1;act_apgarscr_spn_respiration@2", "act_apgarscr_tv_scr_Result=7"},
        {"ATRIABleedRiskScr", "act_abrs_chk_Anemia;act_abrs_chk_Age75",
            "act_sfsr_tv_ScoreResult=5;act_sfsr_tv_Result=High Risk (>4 Points), 5.8% Annual Risk of Hemorrhage."},
        {"BasalEnergyExpenditure", "basal_energy_expenditure_gender_spinner@1;basal_energy_expenditure_weight_edt=70;basal_energy_expenditure_height_edt=175;basal_energy_expenditure_age_edt=30",
            "basal_energy_expenditure_result=1701 kcal/day"},
        {"Bicarbonate", "one=70;two=14", "score=280 mmol/L"},
        {"BISAPScrPancMort", "act_bspm_chk_Age60;act_bspm_chk_Pleural;act_bspm_chk_SIRS",
            "act_bspm_tv_ScoreResult=3;act_bspm_tv_Result=Increasing risk of mortality ( <22%)"},
        {"BishopsScore", "frg_bishopscore_spn_Dilation@2;frg_bishopscore_spn_Effacement@2;frg_bishopscore_spn_Station@2;frg_bishopscore_spn_Consistency@1;frg_bishopscore_spn_Position@1",
            "frg_bishopscore_tv_ScoreResult=8;frg_bishopscore_tv_Result~vaginal delivery are good"},
        {"Body_Mass_Index", "bmiMass=70;bmiHeight=175", "bmiResult=22.86 kg/m2;bmiBodySurfaceAreaResult=1.84 m2;bmi_health_status_txt=Healthy Weight"},
        {"Brugada", "brugadaDissociation", "curbRecommendaiton=Ventricular Tachycardia"},
        {"CAGEQuesAlco", "act_cqa_chk_CutDown;act_cqa_chk_EyeOpener", "act_cqa_tv_ScoreResult=2;act_cqa_tv_Result~93% sensitivity"},
        {"Calcium", "one=2.0;two=40;three=25", "score=2.3 mmol/L"},
        {"CanadaCT", "canadaAmnesia", "VASCRecommendaiton=CT head required (medium risk)"},
        {"CanadianSpine", "canadaLow@5;comaRotate;comaRotate", "curbDeath=X-ray Suggested"},
        {"CentorScrModified", "act_csm_radio_314years;act_csm_chk_Exudate;act_csm_chk_Fever", "act_hhc_tv_ScoreResult=3;act_csm_tv_Result~28% - 35%"},
        {"CHADS2", "CHADS2hypertension;CHADS2previousStroke", "CHADS2Result=3;CHADS2DeathResult=5.9%"},
        {"CHADSVASC", "VASC_radio_75;VASCFemale;VASChypertension", "VASCResult=4;VASCDeathResult=4.0%"},
        {"Child_Pugh", "bilirubinSpinner@1;ascitesSpinner@1", "VASCResult=7;classText=B;yearSurvival=81%;twoYearSurvival=57%"},
        {"CIWAArAlco", "act_ciwaaa_spn_Agitation@4;act_ciwaaa_spn_Tremor@4;act_ciwaaa_spn_Paroxysmal@1",
            "act_ciwaaa_tv_ScoreResult=9;act_ciwaaa_tv_Result=May require medication for withdrawal."},
        {"CockcroftGault", "cockcroft_age_edt=40;cockcroft_weight_edt=70;cockcroft_creatinine_edt=88.4;cockcroft_female_chck",
            "cockroft_result_score=82.64;cockcroft_result=Likely abnormal CrCl;cockcroft_creatinine_label~\u00b5mol/L"},
        {"CorrectedQT", "corrected_qt_heart_rate_edt=100;corrected_qt_qt_interval_edt=360",
            "corrected_qt_result_score=465 msec;corrected_qt_result=Likely prolonged QT interval"},
        {"curb65", "curbConfusion;curbAge", "curbResult=2;curbDeathResult=13.0%;curbRecommendaiton=Consider a short stay in hospital"},
        {"DuckCrInfectiveEndo", "act_dcie_chk_BloodCulPositive;act_dcie_chk_PredHeardCond", "act_dcie_tv_Result=Possible Infective Endocarditis"},
        {"EGFR", "egfr_age_edt=50;egfr_creatinine_edt=88.4;egfr_female_chck", "egfr_result_score=58.69;egfr_result=Likely CKD Stage 3"},
        {"EmergHeartFailMort", "act_ehfm_edt_Age=70;act_ehfm_edt_SystolicBP=120;act_ehfm_edt_pulse=90;act_ehfm_edt_O2Sat=95;act_ehfm_edt_Creatinine=88.4",
            "act_ehfm_tv_scr_Result=-42;act_ehfm_tv_percent=0.3% Lowest Risk of 7-day mortality."},
        {"EstAvgGluHgbA1C", "act_eagh_edt_HemoglobinA1C=53", "act_eagh_tv_ScrResult1=154.19 mg/dL;act_eagh_tv_ScrResult2=8.54 mmol/l"},
        {"EstimatExpectPeak", "act_eep_spn_Sex@1;act_eep_Edt_Age=40;act_eep_Edt_Height=175", "act_eep_tv_Result=Estimated Peak Flow 572 L/min "},
        {"FraminghamRisk", "act_fr_spn_Sex@1;act_fr_edt_Age=50;act_fr_edt_Cholesterol=5.2;act_fr_edt_HDL=1.3;act_fr_edt_SBP=130", "act_fr_tv_Result=4.38 %"},
    };

    /**
     * Used for resource lookups, the bookmarks preferences and both XML parsers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced on every open(), so it always refers to the most recently built screen.
     */
    private MediCalculatorActivity activity;

    @Test
    public void eachCalculatorComputesFromTheScreen() {
        // Failures are collected across all rows rather than stopping at the first one, so a
        // single run reports every broken calculator.
        List<String> failures = new ArrayList<String>();
        for (String[] row : ROWS) {
            try {
                // Each row gets a new activity, so no input or result carries over from the
                // previous calculator.
                View root = open(row[0]);
                enter(root, row[1]);
                failures.addAll(check(root, row[0], row[2]));
                // The path is relative to the working directory, so this check expects the tests
                // to run from the module root, where src/main/assets sits.
                assertTrue(row[0] + " page", new File("src/main/assets/reference/" + row[0] + ".html").isFile());
            } catch (Throwable t) {
                // Throwable also catches AssertionError from view() and calculation() and
                // ClassCastException from a wrongly typed view, so those are recorded under the
                // row's name instead of ending the loop.
                failures.add(row[0] + ": " + t);
            }
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }

    @Test
    public void unitSwitchConvertsBothWays() {
        View root = open("BasalEnergyExpenditure");
        // The male formula with SI inputs gives 66.5 + 962.5 + 875.525 - 203.25 = 1701.275, shown
        // as 1701.
        enter(root, "basal_energy_expenditure_gender_spinner@1;basal_energy_expenditure_weight_edt=70;basal_energy_expenditure_height_edt=175;basal_energy_expenditure_age_edt=30");
        // The unit spinner is clicked, not set by position, because the step has neither '@' nor
        // '='. The values are then retyped in US units: 154 lb and 69 in are close to 70 kg and
        // 175 cm, so the result must stay at 1701.
        enter(root, "basal_energy_expenditure_unit_spinner;basal_energy_expenditure_weight_edt=154;basal_energy_expenditure_height_edt=69");
        assertEquals("[]", check(root, "US", "basal_energy_expenditure_weight_lbl=Weight (lb);basal_energy_expenditure_height_lbl=Height (inches);"
                + "basal_energy_expenditure_result=1701 kcal/day").toString());
        // Clicking the unit spinner again returns to SI. Weight and height are retyped, so the
        // expected result depends only on the typed values and not on how the switch converted the
        // old field contents.
        enter(root, "basal_energy_expenditure_unit_spinner;basal_energy_expenditure_weight_edt=70;basal_energy_expenditure_height_edt=180");
        // 66.5 + 13.75 * 70 + 5.003 * 180 - 6.775 * 30 = 1726.4
        assertEquals("[]", check(root, "SI", "basal_energy_expenditure_weight_lbl=Weight (kg);basal_energy_expenditure_result=1726 kcal/day").toString());
    }

    @Test
    public void unitChosenInSettingsReachesCalculators() {
        // Judged by the labels expected below, "1" selects US units and "0" selects SI. Each
        // open() builds a new activity, so the label shows the stored default as read when that
        // screen is created.
        new AppContants(app).setDefautUnit("1");
        assertEquals("[]", check(open("EstimatExpectPeak"), "US", "act_eep_tv_Height=Height (in)").toString());
        new AppContants(app).setDefautUnit("0");
        assertEquals("[]", check(open("EstimatExpectPeak"), "SI", "act_eep_tv_Height=Height (cm)").toString());
    }

    @Test
    public void favouriteStarIsStoredAndReadBack() {
        // Mode 0 is Context.MODE_PRIVATE. This is the store the star writes to and reads from.
        SharedPreferences bookmarks = app.getSharedPreferences("bookmarks", 0);
        ImageView star = (ImageView) open("CHADSVASC").findViewById(R.id.starHem);
        assertStar(false, star);
        star.performClick();
        // The stored value is the class name and the display name joined by a comma, the same
        // format that is split further down.
        assertEquals("com.selterel.fragment.CHADSVASC,CHA2DS2-VASc (Atrial Fibrillation Stroke Risk)", bookmarks.getString("VASC", null));
        // Reopening builds a new activity, so a lit star shows the bookmark was read back from
        // preferences and not kept in the old view.
        star = (ImageView) open("CHADSVASC").findViewById(R.id.starHem);
        assertStar(true, star);
        star.performClick();
        // A second click removes the key entirely rather than storing an empty value.
        assertFalse(bookmarks.contains("VASC"));

        // The favourites seeded before the disclaimer is accepted light the star of their calculator.
        Utils.getFav(app);
        // curb65 was never starred in this test, so its lit star can only come from the seeded
        // entry.
        assertStar(true, (ImageView) open("curb65").findViewById(R.id.starHem));
        for (String key : new String[] {"CURB", "VASC", "WellPE"}) {
            // If a key is absent, the "" default splits to one element, and seeded[1] throws,
            // failing the test.
            String[] seeded = bookmarks.getString(key, "").split(",");
            // calculation() throws if the seeded class name is not in the parsed list, so each
            // seeded entry must name a real calculation and carry its exact display name.
            assertEquals(key, seeded[1], calculation(seeded[0]).getDisplayName());
        }
    }

    @Test
    public void referenceMenuOpensTheCalculatorsPage() {
        // Opening the screen sets the activity field that the menu click below acts on.
        open("Alvarado");
        shadowOf(activity).clickMenuItem(R.id.action_reference);
        // The page load is posted, so the looper must run before the web view's last URL is read.
        idle();
        WebView page = (WebView) activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/reference/Alvarado.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void antibioticGuideShowsItsPage() {
        AntiBiotics guide = null;
        for (AntiBiotics a : new AntiBioticsParser(app).parse()) {
            assertTrue(a.getUrl(), new File(a.getUrl().replace("file:///android_asset/", "src/main/assets/")).isFile());
            // Entry "6" is kept for the launch below. The loop still checks the page of every
            // entry.
            if (a.getKey().equals("6")) guide = a;
        }
        assertNotNull(guide);
        Intent intent = new Intent(app, MediCalculatorActivity.class);
        intent.putExtra("favorite_key", guide.getKey());
        intent.putExtra("display_name", guide.getDisplayName());
        intent.putExtra("class_name", guide.getClassName());
        // The guide's URL goes in best_suggestion, not in calculation_reference as open() uses,
        // and the expected page loads from that extra.
        intent.putExtra("best_suggestion", guide.getUrl());
        activity = Robolectric.buildActivity(MediCalculatorActivity.class, intent).setup().get();
        idle();
        WebView page = (WebView) activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/antibiotics/Cellulitis.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void listsNameEveryCalculatorOnce() throws Exception {
        Set<Long> ids = new HashSet<Long>();
        Set<String> keys = new HashSet<String>();
        for (Calculation c : new CalculationsParser(app).parse()) {
            // Both sets must accept each entry. If the id is a duplicate, && skips adding the key,
            // but the assertion still fails.
            assertTrue(c.getDisplayName(), ids.add(c.getId()) && keys.add(c.getKey()));
            // The fully qualified class name is turned into its source path, so every listed
            // calculation must have a matching class file.
            assertTrue(c.getClassName(), new File("src/main/java/" + c.getClassName().replace('.', '/') + ".java").isFile());
        }
        assertEquals(117, ids.size());
        // Each pair gives an XML resource name and the root tag expected inside it. The tag is not
        // always derived from the file name: critical_care is expected to use Cardiology.
        String[][] files = {{"cardiology", "Cardiology"}, {"critical_care", "Cardiology"}, {"electrolytes", "Electrolytes"},
            {"emergency", "Emergency"}, {"endocrinology", "Endocrinology"}, {"gastroenterology", "Gastroenterology"},
            {"general", "General"}, {"infectious_disease", "InfectiousDisease"}, {"inter_medicine", "calculations"},
            {"nephrology", "Nephrology"}, {"ob_gyn", "Newcalculation"}, {"neurology", "Neurology"}, {"orthopedics", "Orthopedics"},
            {"pediatrics", "Pediatrics"}, {"pulmonary", "Pulmonary"}, {"surgery", "surgyry"}, {"toxicology", "Toxicology"},
            {"trauma", "Trauma"}, {"psychiatry", "Psychiatry"}};
        // Read the way CalCatogoriesParser reads them: each <id> names a calculation of the list.
        for (String[] f : files) {
            // getIdentifier returns 0 for an unknown name, and getXml then throws, which fails the
            // test for that file.
            XmlResourceParser xml = app.getResources().getXml(app.getResources().getIdentifier(f[0], "xml", app.getPackageName()));
            int n = 0;
            // Walks the parser from its current event until END_DOCUMENT, seeing every start tag
            // once.
            for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                // Depth 1 is the root element, so only the outermost tag is compared with the
                // expected root name.
                if (e == XmlPullParser.START_TAG && xml.getDepth() == 1) assertEquals(f[0], f[1], xml.getName());
                // The pre-increment inside the condition counts every id tag, and the comparison
                // is always true once it has run. nextText reads the tag's text and advances to
                // its end tag.
                if (e == XmlPullParser.START_TAG && xml.getName().equals("id") && ++n > 0) {
                    // Long.parseLong throws on non-numeric text, so a malformed id fails the test
                    // as well.
                    assertTrue(f[0], ids.contains(Long.parseLong(xml.nextText())));
                }
            }
            // A category file with no id tags fails even if its root tag is correct.
            assertTrue(f[0], n > 0);
        }
    }

    @Test
    public void bmiBelowThirtyIsOverweight() {
        View root = open("Body_Mass_Index");
        enter(root, "bmiMass=90;bmiHeight=175");
        // 90 / 1.75 squared is 29.387, shown as 29.39. Being just under 30, it must still be
        // classed as Overweight.
        assertEquals("[]", check(root, "BMI", "bmiResult=29.39 kg/m2;bmi_health_status_txt=Overweight").toString());
    }

    @Test
    public void resultFollowsEditedInput() {
        View root = open("ABGAnalyzer");
        // pH is changed to 7.40 after every other field is filled. The expected empty result shows
        // the text is recomputed on each edit and cleared for this input.
        enter(root, "act_abga_Edt_Ph=7.30;act_abga_Edt_PaCo2=3.6;act_abga_Edt_HCO3=12;act_abga_Edt_Sodium=140;act_abga_Edt_Chloride=105;act_abga_Edt_Albumin=40;act_abga_Edt_Ph=7.40");
        assertEquals("[]", check(root, "ABG", "act_abga_tv_Result=").toString());
        root = open("AnionAlbumin");
        // "." is typed first, which is not a number. Replacing it with 30 must still give a
        // result, showing an unparseable value does not stop later input from working.
        enter(root, "bmiMass=140;anionK=4;anionCl=104;anionHCO3=24;editText1=.;editText1=30");
        assertEquals("[]", check(root, "AnionAlbumin", "bmiResult=19.5").toString());
    }

    /**
     * Parses the whole list again on every call and scans it in order. The AssertionError carries
     * the missing class name, which the row loop records.
     */
    private Calculation calculation(String className) {
        for (Calculation c : new CalculationsParser(app).parse()) {
            if (c.getClassName().equals(className)) return c;
        }
        throw new AssertionError(className);
    }

    private View open(String simpleName) {
        // Rows give simple names, and every calculator class is looked up in this package.
        Calculation calc = calculation("com.selterel.fragment." + simpleName);
        Intent intent = new Intent(app, MediCalculatorActivity.class);
        intent.putExtra("favorite_key", calc.getKey());
        intent.putExtra("display_name", calc.getDisplayName());
        intent.putExtra("class_name", calc.getClassName());
        intent.putExtra("calculation_reference", calc.getReference());
        // setup() takes the activity through create, start, resume and visible before any view is
        // searched.
        activity = Robolectric.buildActivity(MediCalculatorActivity.class, intent).setup().get();
        idle();
        // Opening the right entry is confirmed by the title matching the calculation's display
        // name.
        assertEquals(calc.getDisplayName(), activity.getTitle().toString());
        // Views are then searched only inside the fragment container, not the whole window.
        return activity.findViewById(R.id.detail_fragment_container);
    }

    /**
     * Steps are separated by ';'. "ABCDClinical@2" selects spinner position 2, "PaO2=12" types 12,
     * and a bare id such as "canadaAmnesia" clicks the view.
     */
    private void enter(View root, String steps) {
        for (String step : steps.split(";")) {
            int eq = step.indexOf('=');
            // '@' is searched only in the part before '=', and a spinner step has no '=', so its
            // whole step is the name.
            String name = eq < 0 ? step : step.substring(0, eq);
            int at = name.indexOf('@');
            View v = view(root, at < 0 ? name : name.substring(0, at));
            if (at >= 0) {
                ((Spinner) v).setSelection(Integer.parseInt(name.substring(at + 1)));
            } else if (eq < 0) {
                v.performClick();
            } else if (!v.isFocusable()) {
                // The value is read as year-month-day. For example, "2020-03-15" becomes
                // updateDate(2020, 2, 15) because DatePicker months count from zero.
                String[] ymd = step.substring(eq + 1).split("-");
                v.performClick();
                idle();
                // The dialog is shown by the click and is only available after the looper runs.
                DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
                dialog.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                ((EditText) v).setText(step.substring(eq + 1));
            }
            // Idling after every step lets listeners posted by one input run before the next input
            // arrives.
            idle();
        }
    }

    /**
     * Returns failure messages instead of asserting, so the row loop can gather them and other
     * tests can compare the list with "[]".
     */
    private List<String> check(View root, String what, String expected) {
        List<String> failures = new ArrayList<String>();
        for (String e : expected.split(";")) {
            // '~' marks a partial match only when it follows a non-empty id and comes before any
            // '='. An exact entry whose expected text contains '~' after '=' therefore stays
            // exact.
            boolean part = e.indexOf('~') > 0 && (e.indexOf('=') < 0 || e.indexOf('~') < e.indexOf('='));
            int sep = part ? e.indexOf('~') : e.indexOf('=');
            String shown = ((TextView) view(root, e.substring(0, sep))).getText().toString();
            String want = e.substring(sep + 1);
            // An empty expected text, as in "act_abga_tv_Result=", requires the view to show
            // nothing.
            if (part ? !shown.contains(want) : !shown.equals(want)) {
                // The label names the calculator or scenario, so messages from many checks in one
                // list can still be told apart.
                failures.add(what + " " + e.substring(0, sep) + ": <" + shown + "> expected <" + want + ">");
            }
        }
        return failures;
    }

    private View view(View root, String idName) {
        // Ids are resolved from their names at runtime, so rows can name views as strings. An
        // unknown name resolves to 0, findViewById then returns null, and the assertion below
        // fails with the id name.
        View v = root.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
        assertNotNull(idName, v);
        return v;
    }

    private static void assertStar(boolean on, ImageView star) {
        // The star is judged by the drawable resource its image was created from, read through the
        // Robolectric shadow.
        assertEquals(on ? R.drawable.btn_star_big_on_pressed : R.drawable.btn_star_big_off,
                shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work completes before the caller
        // reads any view.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
