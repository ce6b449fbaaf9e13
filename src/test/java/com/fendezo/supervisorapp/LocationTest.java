/*
 * Drives HomeActivity and the LocationUpdate service under Robolectric to check location handling:
 * the rationale dialog and the permission request, the foreground service with its battery
 * snapshot, asking again after a denial, and the prompt to turn location providers on. Each test
 * first starts and signs in through StandInServer, then builds HomeActivity. Fixes and provider
 * switches go through the shadow of the application's LocationManager. The tests then read the
 * result from SupVars's singleton, from the started-service queue or from the activity's recorded
 * requests.
 */
package com.fendezo.supervisorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.provider.Settings;

import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.service.LocationUpdate;
import com.fendezo.supervisorapp.utils.SupVars;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Home asks for the location permission and checks the location settings; the LocationUpdate service keeps the
 * device's latest fix.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private Application app;
    /**
     * Taken from the same application in setUp, so shadow calls on it change the location service
     * that Home and the service get from the system.
     */
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        // Runs before every test and before any activity is built.
        StandInServer.start();
        StandInServer.signIn();
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void permissionThenServiceKeepsTheLatestFix() throws Exception {
        // Set before Home is built, so its first permission check finds a rationale to show and
        // opens the dialog instead of requesting at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServer.idleUntil(() -> true);
        // Home's rationale is a framework android.app.AlertDialog, so the framework shadow's
        // latest-dialog lookup finds it.
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Need Location Permission", shadowOf(rationale).getTitle().toString());
        // The positive button is what leads Home to make the permission request read on the next
        // lines.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInServer.idleUntil(() -> true);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        // LocationUpdate has already been asked to start at this point, before the permission is
        // granted further down.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationUpdate.class.getName(), started.getComponent().getClassName());
        // Sent as a sticky broadcast before the service is created, so the service can read the
        // battery state as soon as it registers. Level 45 of scale 50 is the 90 percent asserted
        // below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_WIRELESS)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // Builds the service from the captured intent, then runs onCreate and onStartCommand with
        // flags 0 and start id 1, as the system would.
        LocationUpdate service = Robolectric.buildService(LocationUpdate.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1337, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Fendezo", shadowOf(notification).getContentTitle().toString());
        StandInServer.idleUntil(() -> true);
        // The battery snapshot that the location upload reads: charging on a wireless pad.
        JSONObject battery = new JSONObject(app.getSharedPreferences("Fendezo_Supervisor", Context.MODE_PRIVATE)
                .getString("Battery", "{}"));
        assertEquals("CHARGING", battery.getString("chargingStatus"));
        // 45 * 100 / 50 = 90: the charge is stored as a percentage of the scale, not as the raw
        // level.
        assertEquals(90, battery.getInt("charge"));

        // Granted in the shadow first, so any permission check in Home's result handler passes.
        // Robolectric does not answer the request itself, so the callback is called by hand.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A GPS fix stamped with the current time. simulateLocation hands it to the listeners
        // registered on the shadow LocationManager.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.9716);
        fix.setLongitude(77.5946);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // Polls until the fix reaches SupVars. An exact double comparison is fine here because the
        // value is the same literal that was set.
        assertTrue(StandInServer.idleUntil(() -> SupVars.getInstance(null).getLocation() != null
                && SupVars.getInstance(null).getLocation().getLatitude() == 12.9716));
        assertEquals(77.5946, SupVars.getInstance(null).getLocation().getLongitude(), 0);
    }

    @Test
    public void aDenialIsAskedAgainUnlessTheUserSaidNeverAgain() throws Exception {
        // No rationale is set yet, so Home requests the permission directly during setup, and that
        // request is captured here.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // Switched on only after the first request, so the denial below is handled as one the user
        // may still reconsider.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // As the system does before it hands on an answer, the request is no longer pending.
        ReflectionHelpers.setField(home, "mHasCurrentPermissionsRequest", false);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A new request object means Home asked again after the denial.
        ShadowActivity.PermissionsRequest again = shadowOf(home).getLastRequestedPermission();
        assertNotSame(request, again);

        // "Don't ask again": the system answers at once with a denial and no rationale.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        // Cleared again so that Home may issue another request.
        ReflectionHelpers.setField(home, "mHasCurrentPermissionsRequest", false);
        home.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The same object means no further request was made once the rationale flag is off.
        assertSame(again, shadowOf(home).getLastRequestedPermission());
    }

    @Test
    public void providersOffAskToTurnThemOn() throws Exception {
        // Both providers are turned off before Home is built, so its settings check fails at
        // startup.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandInServer.idleUntil(() -> true);
        // Home answers the failed check with an IntentSender request using request code 1.
        ShadowActivity.IntentSenderRequest settings = shadowOf(home).getLastIntentSenderRequest();
        assertEquals(1, settings.requestCode);
        // Firing the sender opens the system location settings screen, as the next assertion
        // checks.
        settings.send();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // Nothing is started while both providers are off.
        assertNull(shadowOf(app).getNextStartedService());

        // Enabling GPS alone is enough for Home to start LocationUpdate.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        StandInServer.idleUntil(() -> true);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationUpdate.class.getName(), started.getComponent().getClassName());
    }
}
