package com.fendezo.supervisorapp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Looper;

import com.fendezo.supervisorapp.db.entities.LocationEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Location points kept for a later sync.
 */
@RunWith(RobolectricTestRunner.class)
public class DBLocationActionTest {

    /**
     * The stored points, as the listener receives them; it must not run on the main thread.
     */
    static List<LocationEntity> allPoints() throws InterruptedException {
        final AtomicReference<List<LocationEntity>> points = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        DBLocationAction.getAllLocationPoints(locations -> {
            thread.set(Thread.currentThread());
            points.set(locations);
            done.countDown();
        });
        done.await(5, TimeUnit.SECONDS);
        assertNotSame(Looper.getMainLooper().getThread(), thread.get());
        return points.get();
    }

    private static LocationEntity point(double lat, double lng, String timestamp) {
        LocationEntity entity = new LocationEntity();
        entity.latitude = lat;
        entity.longitude = lng;
        entity.timestamp = timestamp;
        return entity;
    }

    @Test
    public void insertFetchAndRemove() throws Exception {
        DBLocationAction.insert(Arrays.asList(point(12.9, 77.6, "2024-05-01T10:00:00.000Z"),
                point(13.0, 77.7, "2024-05-01T10:01:00.000Z")));
        List<LocationEntity> points = allPoints();
        assertEquals(2, points.size());
        assertEquals(12.9, points.get(0).latitude, 0);
        assertEquals("2024-05-01T10:01:00.000Z", points.get(1).timestamp);

        DBLocationAction.removeAll();
        assertEquals(0, allPoints().size());
    }
}
