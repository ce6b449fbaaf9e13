package com.fendezo.supervisorapp.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.fendezo.supervisorapp.StandInServer;
import com.fendezo.supervisorapp.connector.SupLocationServices;
import com.fendezo.supervisorapp.db.DBLocationAction;
import com.fendezo.supervisorapp.db.entities.LocationEntity;
import com.fendezo.supervisorapp.utils.SupSync;
import com.fendezo.supervisorapp.utils.SupVars;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Live tracking: each period the engine posts the latest points to update_location; what the server does not take
 * is kept, backed up in location_table when tracking stops, and sent by the pending sync.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.signIn();
        context = RuntimeEnvironment.getApplication();
        // The test plays the timer (see tick()): the engine's own timer is set not to fire meanwhile.
        new CoreBuilder().setInitialDelay(3600000).setPeriod(3600000).build();
        // Ends any tracking left running and sends what it held, so the engine starts empty.
        SupLocationServices.stopService();
        drain();
        DBLocationAction.removeAll();
        StandInServer.start();
    }

    @After
    public void tearDown() throws Exception {
        SupVars.getInstance(context).trackerOff();
        SupLocationServices.stopService();
        drain();
        new CoreBuilder().build();
    }

    @Test
    public void ticksPostPointsAfterMovingOrWhenTheBlockFills() throws Exception {
        SupVars.getInstance(context).trackerOn();
        SupLocationServices.startService();
        at(12.9716, 77.5946);
        tick();
        assertEquals(1, posted().size());
        assertEquals(12.9716, posted().get(0).getAsJsonObject().get("lat").getAsDouble(), 0);
        tick();
        assertEquals(1, posted().size());

        at(12.9720, 77.5946);
        tick();
        assertEquals(3, posted().size());
        for (int i = 0; i < 9; i++)
            tick();
        assertEquals(3, posted().size());
        tick();
        assertEquals(13, posted().size());
    }

    @Test
    public void pointsNotTakenAreKeptBackedUpAndSentLater() throws Exception {
        SupVars.getInstance(context).trackerOn();
        SupLocationServices.startService();
        at(12.9716, 77.5946);
        StandInServer.fail("update_location", 1);
        tick();
        assertEquals(0, posted().size());
        tick();
        assertEquals(2, posted().size());

        at(13.0827, 80.2707);
        StandInServer.fail("update_location", 2);
        tick();
        SupVars.getInstance(context).trackerOff();
        SupLocationServices.stopService();
        drain();
        assertEquals(2, posted().size());
        List<LocationEntity> stored = stored();
        assertEquals(1, stored.size());
        assertEquals(13.0827, stored.get(0).latitude, 0);

        SupSync.syncPending(context);
        for (int i = 0; i < 100 && !stored().isEmpty(); i++)
            Thread.sleep(50);
        assertEquals(0, stored().size());
        assertEquals(3, posted().size());
        assertEquals(80.2707, posted().get(2).getAsJsonObject().get("lng").getAsDouble(), 0);

        // A point kept from an earlier run is in no batch of this one: a successful final sync leaves it stored.
        LocationEntity earlier = new LocationEntity();
        earlier.latitude = 11.0168;
        earlier.longitude = 76.9558;
        earlier.timestamp = "1765875600000";
        DBLocationAction.insert(Collections.singletonList(earlier));
        SupVars.getInstance(context).trackerOn();
        SupLocationServices.startService();
        at(12.2958, 76.6394);
        StandInServer.fail("update_location", 1);
        tick();
        SupVars.getInstance(context).trackerOff();
        SupLocationServices.stopService();
        drain();
        assertEquals(4, posted().size());
        assertEquals(1, stored().size());
        assertEquals(11.0168, stored().get(0).latitude, 0);
    }

    /** The device's latest fix, as LocationUpdate keeps it. */
    private static void at(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        SupVars.getInstance(null).setLocation(location);
    }

    /** What the Scheduler's timer does each period, waited for. */
    private static void tick() throws InterruptedException {
        final Object location = SupVars.getInstance(null).getLocation();
        Threading.sharedThread().execute(() -> Core.sharedCore().processLocation(location));
        drain();
    }

    /** Waits until the engine's thread has done what was queued on it. */
    private static void drain() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Threading.sharedThread().execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** The points in location_table, read after what is queued on the database's thread. */
    private static List<LocationEntity> stored() throws InterruptedException {
        AtomicReference<List<LocationEntity>> points = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        DBLocationAction.getAllLocationPoints(list -> {
            points.set(list);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return points.get();
    }

    private static JsonArray posted() throws Exception {
        return StandInServer.received().getAsJsonArray("locations");
    }
}
