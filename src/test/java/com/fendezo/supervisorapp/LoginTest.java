/*
 * Exercises the login flow end to end: the form in MainActivity, the server sign-in, the Firebase
 * token registration sent after login, the relaunch that skips the form, and logout from Home's
 * drawer. setUp starts StandInServer and removes the stored login response and FCM token, so every
 * test begins logged out and without a token. Helpers fill the form, open Home from a captured
 * intent and drive the logout dialog. Results are checked against what StandInServer received,
 * through AppController's stored credentials, and through the toasts, dialogs and field errors the
 * activities show.
 */
package com.fendezo.supervisorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.activity.MainActivity;
import com.fendezo.supervisorapp.fcm.FendezoFirebaseInstanceIdService;
import com.fendezo.supervisorapp.utils.AppController;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in from the login form, register the push token, stay logged in and log out from Home's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // commit() writes synchronously, so the first activity built in the test already sees no
        // login and no token.
        AppController.sharedPreferences.edit().remove("LoginResponse").remove("FCM_Token").commit();
    }

    @Test
    public void loginOpensHomeWithTheSupervisorInTheDrawer() throws Exception {
        Activity main = logIn(StandInServer.PHONE, StandInServer.PASSWORD);
        // MainActivity finishing is the signal that the sign-in succeeded and Home was started.
        assertTrue(StandInServer.idleUntil(main::isFinishing));
        assertEquals("Ravi Kumar", AppController.getCredentials().getName());

        // Home is built from the intent MainActivity really sent, so any extras it carries reach
        // Home as they would on a device.
        HomeActivity home = openHome(shadowOf(main).getNextStartedActivity());
        NavigationView drawer = home.findViewById(R.id.nav_view);
        assertEquals("Ravi Kumar", ((TextView) drawer.getHeaderView(0).findViewById(R.id.userName)).getText().toString());
        assertEquals(StandInServer.PHONE, ((TextView) drawer.getHeaderView(0).findViewById(R.id.phone)).getText().toString());
        // Registration is asynchronous, so the test waits until exactly one token registration
        // arrives.
        assertTrue(StandInServer.idleUntil(() -> fcmTargets().size() == 1));
        // The token was removed in setUp, so the login sends the literal "nil" as the target id.
        assertEquals("nil", fcmTargets().get(0).getAsJsonObject().get("target_id").getAsString());
    }

    @Test
    public void aFreshStartMakesTheTokenThatTheLoginSends() throws Exception {
        Activity main = AppLauncher.start();
        // The INSTANCE_ID_EVENT service that Firebase started with the app, run as the device runs it.
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(FendezoFirebaseInstanceIdService.class.getName(), started.getComponent().getClassName());
        // Runs the token service's start, which leaves a token in the shared preferences.
        Robolectric.buildService(FendezoFirebaseInstanceIdService.class, started).create().startCommand(0, 1);
        String token = AppController.sharedPreferences.getString("FCM_Token", null);
        assertTrue(token != null && !token.equals("nil"));

        // The form is filled in on the same MainActivity, so the login reads the token that was
        // just stored.
        fillInAndLogIn(main, StandInServer.PHONE, StandInServer.PASSWORD);
        assertTrue(StandInServer.idleUntil(() -> fcmTargets().size() == 1));
        assertEquals(token, fcmTargets().get(0).getAsJsonObject().get("target_id").getAsString());
    }

    @Test
    public void aStartAfterLoginGoesStraightToHome() throws Exception {
        Activity main = logIn(StandInServer.PHONE, StandInServer.PASSWORD);
        assertTrue(StandInServer.idleUntil(main::isFinishing));

        // With a login response stored, a new launch forwards straight to Home and finishes
        // itself.
        Activity again = AppLauncher.start();
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void logoutAsksFirstThenReturnsToTheLoginForm() throws Exception {
        // Signs in through the server directly, so Home opens without passing through the form.
        StandInServer.signIn();
        HomeActivity home = openHome(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));

        // Cancel closes the dialog and leaves Home and the stored credentials untouched.
        AlertDialog dialog = answerLogout(home, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        assertTrue(AppController.getCredentials() != null);

        // Confirming clears the credentials, finishes Home and starts MainActivity.
        answerLogout(home, DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        assertNull(AppController.getCredentials());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // After logout a fresh launch stays on the login form instead of forwarding.
        Activity again = AppLauncher.start();
        assertFalse(again.isFinishing());
        assertTrue(again.findViewById(R.id.phone).isShown());
    }

    @Test
    public void shortPhoneOrPasswordShowsTheFieldErrorAndSendsNothing() throws Exception {
        // Nine digits fail the phone check. Only the phone field shows an error; the password
        // field has none while the phone is wrong.
        Activity main = logIn("987654321", StandInServer.PASSWORD);
        EditText phone = main.findViewById(R.id.phone);
        EditText password = main.findViewById(R.id.password);
        assertEquals(main.getString(R.string.error_phone_number), phone.getError().toString());
        assertNull(password.getError());

        // The old error is cleared so the next assertion shows that a ten-digit phone now passes.
        phone.setError(null);
        phone.setText(StandInServer.PHONE);
        // A five-character password fails the password check.
        password.setText("12345");
        main.findViewById(R.id.login).performClick();
        assertNull(phone.getError());
        assertEquals(main.getString(R.string.error_password), password.getError().toString());

        // No progress dialog was shown and no sign-in reached the server, so validation stopped
        // the request on the device.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, StandInServer.received().getAsJsonArray("sign_ins").size());
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        Activity main = logIn(StandInServer.PHONE, "wrong-password");
        // The server's rejection arrives asynchronously as a toast carrying its message.
        assertTrue(StandInServer.idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals("Invalid phone number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertNull(AppController.getCredentials());
    }

    @Test
    public void withoutNetworkLoginShowsTheNoInternetMessageAndSendsNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app's connectivity check report offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity main = logIn(StandInServer.PHONE, StandInServer.PASSWORD);
        // Read without idling, so the check has to fail synchronously at the click, before any
        // request is made.
        assertEquals(main.getString(R.string.general_internet_error), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertEquals(0, StandInServer.received().getAsJsonArray("sign_ins").size());
    }

    /** Starts the app and presses login with the given phone and password. */
    private static Activity logIn(String phone, String password) throws Exception {
        return fillInAndLogIn(AppLauncher.start(), phone, password);
    }

    /**
     * Returns the same activity so that callers can go on working with it.
     */
    private static Activity fillInAndLogIn(Activity main, String phone, String password) {
        ((EditText) main.findViewById(R.id.phone)).setText(phone);
        ((EditText) main.findViewById(R.id.password)).setText(password);
        main.findViewById(R.id.login).performClick();
        return main;
    }

    private static HomeActivity openHome(Intent intent) {
        // Fails early if the intent targets some other activity, before it is used to build Home.
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    /** Chooses logout in the drawer and answers the confirmation it shows with the given button. */
    private static AlertDialog answerLogout(HomeActivity home, int button) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // Triggers the logout menu item as if it had been tapped in the drawer.
        drawer.getMenu().performIdentifierAction(R.id.menu_item_logout, 0);
        // A support-library AlertDialog, found through the general dialog shadow rather than the
        // framework AlertDialog shadow.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.logout_confirmation), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        // Lets the main looper run whatever the button click posted, such as the dismissal, logout
        // and navigation, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Wraps any exception from received() as unchecked, so this helper can be used inside the
     * conditions passed to idleUntil.
     */
    private static JsonArray fcmTargets() {
        try {
            return StandInServer.received().getAsJsonArray("fcm_targets");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
