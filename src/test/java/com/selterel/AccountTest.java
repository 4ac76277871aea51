package com.selterel;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvania.controller.PatientCntrl;
import com.melvania.entities.Patient;
import com.melvania.sharedpreference.AppCredentialPreferences;
import com.melvania.sharedpreference.AppSettingPreferences;
import com.melvania.sharedpreference.AppSharedUserPreferences;
import com.melvania.utility.Helper;
import com.selterel.server.AccountArea;
import com.selterel.server.StandInServer;
import com.selterel.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, each from its screen, against the stand-in's account area. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Later calls to start() are only used for its return value, the base address that mail URLs
     * are built from.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /**
     * Runs before every test; the no-account test removes the account again.
     */
    @Before
    public void addGoogleAccount() {
        Records.addGoogleAccount("doctor@gmail.com");
    }

    /** The forgot-PIN flags live as long as the app's process; each test is a new start. */
    @After
    public void newProcess() {
        Helper.setForgotPin(false);
        Helper.setEmailAccepted(false);
    }

    /**
     * Reads the latest alert dialog's message as a String, or null when no alert has been shown
     * yet.
     */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Idles until the latest alert shows exactly this text. equals on a null message is false, so
     * the wait continues until the dialog appears.
     */
    private static void waitForMessage(final String expected) throws Exception {
        Records.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return expected.equals(message());
            }
        });
    }

    /** A dialog button's click reaches its listener through the main looper. */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** The home screen's patient tile once logged in: the PIN screen. */
    private Activity unlockScreen() throws Exception {
        // With this preference set, the started HomeScreen is the home with its tiles. Without it,
        // ClinicalImagesTest has to tap ok and start a second screen.
        new AppSettingPreferences(app).setCaddyDesclaimer(true);
        Activity home = LaunchExample.start(new Intent(app, HomeScreen.class));
        home.findViewById(R.id.patient_ll).performClick();
        // The tile starts the PIN screen rather than opening it in place, so the test starts it
        // from the intent recorded by the shadow.
        Activity pin = LaunchExample.start(shadowOf(home).getNextStartedActivity());
        assertTrue(pin instanceof PinActivity);
        return pin;
    }

    private Activity settings() throws Exception {
        return LaunchExample.start(new Intent(app, MedicalSettingActivity.class));
    }

    @Test
    public void registerChecksTheFormSetsThePinAndOpensThePatientList() throws Exception {
        Activity form = LaunchExample.start(new Intent(app, RegistrationScreeen.class));
        // The same form holds login and registration; this button switches it to the registration
        // fields.
        form.findViewById(R.id.btn_donthaveaccount).performClick();
        // Submitting the empty form puts the title error on the first field and starts nothing.
        form.findViewById(R.id.pms_a_registration_btn_registration).performClick();
        assertEquals(app.getString(R.string.err_Title), ((EditText) form.findViewById(R.id.pms_a_registration_edt_Title)).getError().toString());
        assertNull(shadowOf(form).getNextStartedActivity());

        Activity list = Records.signUp("reg@example.com", "secret1", "Ann", "Lee");
        assertTrue(list instanceof PatientListActivity);
        // signUp leaves the PIN 1234 stored. The stored user id is the one the server gave the
        // account.
        assertEquals("1234", new AppCredentialPreferences(app).getPin());
        assertEquals(AccountArea.byEmail("reg@example.com").userId, (long) new AppCredentialPreferences(app).getUserId());

        Records.logOut();
        form = LaunchExample.start(new Intent(app, RegistrationScreeen.class));
        form.findViewById(R.id.btn_donthaveaccount).performClick();
        // The texts and field ids are paired by index, seven of each: title, names, position,
        // email and the password twice.
        String[] fields = {"Dr", "Ann", "Lee", "Nurse", "reg@example.com", "other1", "other1"};
        int[] ids = {R.id.pms_a_registration_edt_Title, R.id.pms_a_registration_edt_FirstName, R.id.pms_a_registration_edt_LastName,
                R.id.pms_a_registration_edt_postion, R.id.pms_a_registration_edt_email, R.id.pms_a_registration_edt_pwd1,
                R.id.pms_a_registration_edt_pwd2};
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], fields[i]);
        }
        form.findViewById(R.id.pms_a_registration_btn_registration).performClick();
        // The duplicate email is refused by the server, so the dialog arrives asynchronously and
        // the form stays open.
        waitForMessage("Email already exist");
        assertFalse(form.isFinishing());
    }

    @Test
    public void unverifiedUserGetsTheLinkAgainAndTheHomeScreenCheckStoresVerified() throws Exception {
        // register, unlike signUp, leaves the account unverified.
        Records.register("verify@example.com", "secret1", "Vera", "Fink");
        String mailUrl = StandInServer.start() + "/mail/verify@example.com";
        String firstMail = Records.read(mailUrl);
        // The verify prompt shows at once. Its positive button requests a new mail, which is sent
        // only after the started services run.
        assertTrue(message().startsWith("Please verify your email verify@example.com"));
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Records.runStartedServices();
        // The mailbox now holds a different mail than before the resend.
        assertNotEquals(firstMail, Records.read(mailUrl));

        Records.openMailedLink("verify@example.com");
        // Verifying on the server does not change the local flag. It changes only after HomeScreen
        // starts and its started service runs.
        assertFalse(new AppCredentialPreferences(app).isEmailVerified());
        new AppSettingPreferences(app).setCaddyDesclaimer(true);
        LaunchExample.start(new Intent(app, HomeScreen.class));
        Records.runStartedServices();
        assertTrue(new AppCredentialPreferences(app).isEmailVerified());
    }

    @Test
    public void logInOnAnInstallWithNoUser() throws Exception {
        Records.signUp("login@example.com", "secret1", "Lou", "Gin");
        Records.logOut();
        Activity form = LaunchExample.start(new Intent(app, RegistrationScreeen.class));
        type(form, R.id.pms_a_ls_edt_EmailId, "login@example.com");
        type(form, R.id.pms_a_ls_edt_Password, "wrong");
        // The sign-in button answers a wrong password with the server's message and leaves the
        // form open.
        form.findViewById(R.id.pms_a_ls_btn_SIgnIn).performClick();
        waitForMessage("Invalid username or password");
        assertFalse(form.isFinishing());

        Activity list = Records.logIn("login@example.com", "secret1");
        assertTrue(list instanceof PatientListActivity);
        assertEquals("Lou", new AppSharedUserPreferences(app).getFirstName());
        // A login stores the server's first name and token locally.
        assertEquals(AccountArea.byEmail("login@example.com").token, new AppCredentialPreferences(app).getToken());
    }

    @Test
    public void logInOnAPhoneWithNoGoogleAccount() throws Exception {
        Records.signUp("noaccount@example.com", "secret1", "Nora", "Count");
        Records.logOut();
        // With every device account removed, login still reaches the patient list.
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        assertTrue(Records.logIn("noaccount@example.com", "secret1") instanceof PatientListActivity);
    }

    @Test
    public void pinFromTheHomeTileUnlocksAndAWrongPinIsRefused() throws Exception {
        Records.signUp("pin@example.com", "secret1", "Pia", "Nord");
        Activity pin = unlockScreen();
        // signUp set 1234, so 9999 is refused with the suggestion text and no screen is started.
        Records.enterPin(pin, "9999");
        assertEquals("Pin numbers do not match. Please re-enter four digit pin", ((TextView) pin.findViewById(R.id.text_suggestion)).getText());
        assertNull(shadowOf(pin).getNextStartedActivity());
        Records.enterPin(pin, "1234");
        assertEquals(PatientListActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPinLogsInWithTheSameEmailAndSetsANewPin() throws Exception {
        Records.signUp("forgot@example.com", "secret1", "Flo", "Gate");
        Activity pin = unlockScreen();
        pin.findViewById(R.id.pms_a_pinactivity_btn_forgot).performClick();
        // The neutral button of the forgot-PIN alert is what starts the login form.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        Activity form = LaunchExample.start(shadowOf(pin).getNextStartedActivity());
        // An email other than the account's is refused with a dialog shown before any wait, so
        // that check runs without a server reply.
        type(form, R.id.pms_a_ls_edt_EmailId, "login@example.com");
        type(form, R.id.pms_a_ls_edt_Password, "secret1");
        form.findViewById(R.id.pms_a_ls_btn_SIgnIn).performClick();
        assertEquals("email not matched", message());

        type(form, R.id.pms_a_ls_edt_EmailId, "forgot@example.com");
        form.findViewById(R.id.pms_a_ls_btn_SIgnIn).performClick();
        // The matching email leads to setting a new PIN; 5678 replaces 1234 and opens the patient
        // list.
        assertTrue(Records.setPin(form, "5678") instanceof PatientListActivity);
        assertEquals("5678", new AppCredentialPreferences(app).getPin());
    }

    @Test
    public void forgotPasswordMailsALinkForTheStoredOrTypedEmail() throws Exception {
        Activity form = LaunchExample.start(new Intent(app, RegistrationScreeen.class));
        form.findViewById(R.id.btn_forgotpwd).performClick();
        // With no stored email, forgot-password first asks for one in a dialog; an unknown email
        // gets the server's refusal.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.d_ndf_edt_addNotes)).setText("nobody@example.com");
        ask.findViewById(R.id.d_ndf_btn_addNotes).performClick();
        waitForMessage("unable reset password");

        Records.signUp("reset@example.com", "secret1", "Rita", "Set");
        Activity pin = unlockScreen();
        pin.findViewById(R.id.pms_a_pinactivity_btn_forgot).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        form = LaunchExample.start(shadowOf(pin).getNextStartedActivity());
        // After a signup the form already knows the email, so no asking dialog appears and the
        // link goes to that account.
        form.findViewById(R.id.btn_forgotpwd).performClick();
        waitForMessage("password link sent on email");
        // The reset mail contains a link under /mail/reset/.
        assertTrue(Records.read(StandInServer.start() + "/mail/reset@example.com").contains("/mail/reset/"));
    }

    /** Settings' change-password dialogs: the current password, then the new one twice. */
    private static void changePassword(Activity settings, String old, String first, String second) {
        settings.findViewById(R.id.setting_password).performClick();
        AlertDialog current = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(current).getView()).setText(old);
        press(current, AlertDialog.BUTTON_POSITIVE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please enter you new password.", ((TextView) dialog.findViewById(R.id.dialogPassword_title)).getText());
        ((EditText) dialog.findViewById(R.id.dialogPassword_editchngPassword)).setText(first);
        dialog.findViewById(R.id.dialogPassword_buttonchngPassword).performClick();
        // After the first confirm, the latest dialog is where the new password is entered a second
        // time. A null second password cancels it there.
        dialog = ShadowDialog.getLatestDialog();
        if (second == null) {
            dialog.findViewById(R.id.dialogPassword_buttoncancle).performClick();
            return;
        }
        ((EditText) dialog.findViewById(R.id.dialogPassword_editchngPassword)).setText(second);
        dialog.findViewById(R.id.dialogPassword_buttonchngPassword).performClick();
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
        Records.signUp("change@example.com", "secret1", "Chad", "Wick");
        Activity settings = settings();
        // Cancelled at the repeat step, so nothing is sent and the old password stays valid for
        // the next two calls.
        changePassword(settings, "secret1", "newpass1", null);
        // A wrong current password is refused only after both new entries, by the server's reply.
        changePassword(settings, "wrong", "newpass1", "newpass1");
        waitForMessage("Invalid Username and password.");
        changePassword(settings, "secret1", "newpass1", "newpass1");
        waitForMessage("Password has been updated.");
        // A successful change also replaces the locally stored password.
        assertEquals("newpass1", new AppCredentialPreferences(app).getPasswrd());

        Records.logOut();
        assertTrue(Records.logIn("change@example.com", "newpass1") instanceof PatientListActivity);
    }

    @Test
    public void updatedDetailsShowInSettingsAndOnTheServer() throws Exception {
        Records.signUp("update@example.com", "secret1", "Udo", "Date");
        Activity settings = settings();
        settings.findViewById(R.id.setting_updateInfo).performClick();
        ActionBarActivity update = (ActionBarActivity) LaunchExample.start(shadowOf(settings).getNextStartedActivity());
        type(update, R.id.updateuser_firstanme, "Ulla");
        type(update, R.id.updateuser_position, "Surgeon");
        // The done control sits in the action bar's custom view, not in the screen's layout.
        update.getSupportActionBar().getCustomView().findViewById(R.id.ll_container_done).performClick();
        waitForMessage("updated successfully.");

        // A fresh settings screen shows title, first and last name, with the title from signUp
        // followed by the updated first name.
        assertEquals("Dr Ulla Date", ((TextView) settings().findViewById(R.id.setting_fullname)).getText().toString());
        assertEquals("Ulla", AccountArea.byEmail("update@example.com").fname);
        assertEquals("Surgeon", AccountArea.byEmail("update@example.com").position);
    }

    @Test
    public void unitChosenInSettingsIsTheCalculatorsUnitAndOpeningSettingsKeepsIt() throws Exception {
        Activity calculatorSettings = LaunchExample.start(new Intent(app, CalculationPreferenceFrgActivity.class));
        PreferenceFragment fragment = (PreferenceFragment) calculatorSettings.getFragmentManager().findFragmentById(R.id.container);
        ((ListPreference) fragment.findPreference(app.getString(R.string.pref_unit_key))).setValue("0");

        Activity settings = settings();
        // Opening settings keeps the chosen unit. The US button then stores 1 and the SI button
        // stores 0.
        assertEquals(0, Utils.getDefaultUnit(app));
        settings.findViewById(R.id.us_unit).performClick();
        assertEquals(1, Utils.getDefaultUnit(app));
        settings.findViewById(R.id.si_unit).performClick();
        assertEquals(0, Utils.getDefaultUnit(app));
    }

    @Test
    public void logoutWipesTheRecordsAndCredentialsAndShowsTheLoginFormNextTime() throws Exception {
        Records.signUp("logout@example.com", "secret1", "Lotte", "Out");
        // A patient inserted for the logged-in user, so logout has a record to remove.
        new PatientCntrl().insert(app, new Patient("Ida", "Kay", "0", "3", System.currentTimeMillis(), 0L, 1, "0", 40L, 1, 0,
                new AppCredentialPreferences(app).getUserId(), 0L, 0L, 0L, "A", "77"));

        Activity settings = Records.logOut();
        assertEquals("", ((TextView) settings.findViewById(R.id.setting_email)).getText().toString());
        List<Patient> patients = new PatientCntrl().getPatient(app);
        // After logout the table holds a single patient, named Joe, not the one inserted above.
        assertEquals(1, patients.size());
        assertEquals("Joe", patients.get(0).getFirstName());
        AppCredentialPreferences credentials = new AppCredentialPreferences(app);
        // The concatenation is empty only if PIN, token and password are all empty strings; a null
        // would appear as the text null.
        assertEquals("", credentials.getPin() + credentials.getToken() + credentials.getPasswrd());
        assertEquals("", new AppSharedUserPreferences(app).getFirstName());

        Activity form = LaunchExample.start(new Intent(app, RegistrationScreeen.class));
        // The next form opens on its login section, with the last email already filled in.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_information_login).getVisibility());
        assertEquals("logout@example.com", ((EditText) form.findViewById(R.id.pms_a_ls_edt_EmailId)).getText().toString());
    }

    @Test
    public void registrationSendsThePushId() throws Exception {
        Records.signUp("push@example.com", "secret1", "Pat", "Bush");
        // signUp leaves the push id in RegistrationScreeen's preferences. The server stored the
        // same value for the account.
        String pushId = app.getSharedPreferences("RegistrationScreeen", Context.MODE_PRIVATE).getString("registration_id", "");
        assertFalse(pushId.isEmpty());
        assertEquals(pushId, AccountArea.byEmail("push@example.com").pushId);
    }
}
