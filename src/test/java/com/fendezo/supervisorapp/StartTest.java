package com.fendezo.supervisorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.widget.Button;
import android.widget.EditText;

import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.activity.MainActivity;
import com.fendezo.supervisorapp.fragments.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app starts from its launcher intent: the login form, or Home when a login is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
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

    @Test
    public void storedLoginOpensHome() throws Exception {
        StandInServer.signIn();
        Activity main = AppLauncher.start();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertNotNull((DrawerLayout) home.findViewById(R.id.drawer_layout));
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getSimpleName()) instanceof HomeFragment);
    }
}
