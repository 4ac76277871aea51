/*
 * Walks the home screen's tiles and checks where each one leads. Before every test the app is
 * launched fresh, which shows LegalDesclaimer first; accepting it stores the flag and starts
 * HomeScreen, which is kept in home. tap() clicks a tile, checks the target class and the
 * FromActivity extra, then launches the target to see that it opens.
 */
package com.selterel;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.melvania.sharedpreference.AppSettingPreferences;
import com.selterel.server.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and every home tile: each opens the screen it names, and that screen opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Home screen reached through the disclaimer, set anew before each test.
     */
    private Activity home;

    @Before
    public void acceptDisclaimer() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), HomeScreen.class);
        Activity first = LaunchExample.start(launch);
        assertTrue(first instanceof LegalDesclaimer);
        // The OK button both saves the acceptance in preferences and starts HomeScreen, whose
        // Intent is launched next.
        first.findViewById(R.id.ok).performClick();
        assertTrue(new AppSettingPreferences(first).isCaddyDesclaimerAccepted());
        home = LaunchExample.start(shadowOf(first).getNextStartedActivity());
        assertTrue(home instanceof HomeScreen);
    }

    /**
     * A negative fromActivity skips the extra check for tiles that pass none. Reading with a
     * default of -1 makes a missing extra fail wherever a value is expected.
     */
    private Activity tap(int tile, Class<?> expected, int fromActivity) throws Exception {
        home.findViewById(tile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        if (fromActivity >= 0) {
            assertEquals(fromActivity, next.getIntExtra("FromActivity", -1));
        }
        Activity screen = LaunchExample.start(next);
        // LaunchExample.start may return a screen the target forwards to; the diagnosis tile, for
        // example, yields IsabelDesclaimer. The check fails only when the expected class itself is
        // finishing.
        assertFalse(screen.isFinishing() && screen.getClass() == expected);
        return screen;
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        // The five patient tiles all open PatientListActivity and differ only by FromActivity,
        // from 3 to 7.
        tap(R.id.patient_ll, PatientListActivity.class, 3);
        tap(R.id.task_ll, PatientListActivity.class, 4);
        tap(R.id.clinical_images_ll, PatientListActivity.class, 5);
        tap(R.id.add_task_ll, PatientListActivity.class, 6);
        tap(R.id.add_patient_ll, PatientListActivity.class, 7);
        tap(R.id.login_reg_ll, RegistrationScreeen.class, -1);
        tap(R.id.drug_ll, DrugLauncher.class, -1);
        tap(R.id.news_ll, NewsLauncherActivity.class, -1);
        assertTrue(tap(R.id.diagnosis_ll, ISabelLauncher.class, -1) instanceof IsabelDesclaimer);
        tap(R.id.add_ocr_ll, com.abbyy.caddyocr.OcrMainActivity.class, -1);
        tap(R.id.setting_ll, MedicalSettingActivity.class, -1);
        tap(R.id.about_ll, AboutActivity.class, -1);
        // Feedback starts no activity but shows a dialog fragment tagged feedback_dialog, which is
        // found once the looper is drained.
        home.findViewById(R.id.feedback_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((HomeScreen) home).getSupportFragmentManager().findFragmentByTag("feedback_dialog") != null);
    }

    @Test
    public void calculatorsAndAntibioticsOpenMedicalActivity() throws Exception {
        home.findViewById(R.id.calc_ll).performClick();
        Intent calc = shadowOf(home).getNextStartedActivity();
        // Calculators and antibiotics share MedicalActivity and are told apart by the id extra, 5
        // and 4.
        assertEquals(5, calc.getIntExtra("id", 0));
        LaunchExample.start(calc);
        home.findViewById(R.id.antibiotics_ll).performClick();
        Intent anti = shadowOf(home).getNextStartedActivity();
        assertEquals(4, anti.getIntExtra("id", 0));
        LaunchExample.start(anti);
    }

    @Test
    public void calculatorMenuOpensSettingsAndFeedback() throws Exception {
        // Three extras name the calculator: its favourite key, its display name and the fragment
        // class to show.
        Intent intent = new Intent(home, MediCalculatorActivity.class);
        intent.putExtra("favorite_key", "Alvarado");
        intent.putExtra("display_name", "Alvarado Score");
        intent.putExtra("class_name", "com.selterel.fragment.Alvarado");
        MediCalculatorActivity calculator = (MediCalculatorActivity) LaunchExample.start(intent);
        // The menu click goes through the shadow, so the options menu is created and dispatched
        // without tapping a toolbar.
        shadowOf(calculator).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(calculator).getNextStartedActivity();
        assertEquals(CalculationPreferenceFrgActivity.class.getName(), settings.getComponent().getClassName());
        LaunchExample.start(settings);
        shadowOf(calculator).clickMenuItem(R.id.feedback);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calculator.getSupportFragmentManager().findFragmentByTag("feedback_dialog") != null);
    }
}
