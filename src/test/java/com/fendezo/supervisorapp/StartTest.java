/*
 * Checks with Robolectric that AppLauncher.start opens MainActivity showing the phone and password
 * fields and the login button. setUp starts and resets StandInServer but stores no sign-in.
 */
package com.fendezo.supervisorapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.fendezo.supervisorapp.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app starts from its launcher intent on the login form.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        // Starting the server also points the app's server setting at it before launch.
        StandInServer.start();
    }

    @Test
    public void launcherOpensTheLoginForm() throws Exception {
        Activity activity = AppLauncher.start();
        assertTrue(activity instanceof MainActivity);
        assertNotNull((EditText) activity.findViewById(R.id.phone));
        assertNotNull((EditText) activity.findViewById(R.id.password));
        assertNotNull((Button) activity.findViewById(R.id.login));
    }
}
