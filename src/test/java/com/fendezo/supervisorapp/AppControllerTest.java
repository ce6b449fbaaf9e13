package com.fendezo.supervisorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fendezo.supervisorapp.model.Event;
import com.fendezo.supervisorapp.utils.AppController;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.FutureTask;

/**
 * The pending task events sent as HomeActivity sends a checked task's event, and the Firebase loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.signIn();
        AppController.destroyEventPendingList();
    }

    @Test
    public void aCheckedTasksEventIsSentWithTheSupervisorsHeadersAndLeavesTheQueue() throws Exception {
        assertTrue(updateTasksToServer(new Event("meet_brief_team", AppController.getUtcTime(), 1001, 19.07, 72.87)));
        assertTrue(updateTasksToServer(new Event("introduce_to_customer", AppController.getUtcTime(), 1001, 0, 0)));

        JsonArray events = StandInServer.received().getAsJsonArray("events");
        assertEquals(2, events.size());
        JsonObject first = events.get(0).getAsJsonObject();
        assertEquals("meet_brief_team", first.get("event_name").getAsString());
        assertEquals(1001, first.get("order_id").getAsLong());
        assertEquals(1, first.get("supervisor_id").getAsInt());
        assertEquals("introduce_to_customer", events.get(1).getAsJsonObject().get("event_name").getAsString());
    }

    @Test
    public void anEventTheServerFailsStaysQueuedAndGoesWithTheNextSync() throws Exception {
        StandInServer.fail("update_events", 1);
        assertFalse(updateTasksToServer(new Event("meet_brief_team", AppController.getUtcTime(), 1001, 0, 0)));
        assertEquals(0, StandInServer.received().getAsJsonArray("events").size());

        assertTrue(updateTasksToServer(new Event("introduce_to_customer", AppController.getUtcTime(), 1001, 0, 0)));
        JsonArray events = StandInServer.received().getAsJsonArray("events");
        assertEquals(2, events.size());
        assertEquals("meet_brief_team", events.get(0).getAsJsonObject().get("event_name").getAsString());
        assertEquals("introduce_to_customer", events.get(1).getAsJsonObject().get("event_name").getAsString());
    }

    @Test
    public void getFlowDataFillsTheTaskOrderOfEachMoveType() throws Exception {
        AppController.ordersTaskFlow.clear();
        AppController.getFlowData();
        assertTrue(StandInServer.idleUntil(() -> !AppController.ordersTaskFlow.isEmpty()));
        assertEquals(Arrays.asList(1, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17), AppController.ordersTaskFlow.get("local"));
        assertEquals(16, AppController.ordersTaskFlow.get("intercity").size());
    }

    @Test
    public void aFailingLoadSetsTheMatchingErrorField() throws Exception {
        // Two failures: the application's own load at start may still take the first.
        StandInServer.fail("LOCAL_MATERIAL_REQUIREMENTS", 2);
        AppController.localMaterialRequirementsError = null;
        AppController.getLocalMaterialRequirements();
        assertTrue(StandInServer.idleUntil(() -> AppController.localMaterialRequirementsError != null));
        assertEquals("Simulated failure", AppController.localMaterialRequirementsError.getMessage());
    }

    /** What HomeActivity does with a checked task's event, off the main thread as there. */
    private static boolean updateTasksToServer(final Event event) throws Exception {
        FutureTask<Boolean> task = new FutureTask<>(() -> {
            AppController.setEvent(event);
            boolean sent = AppController.callEventSync();
            if (sent)
                AppController.destroyEventPendingList();
            return sent;
        });
        new Thread(task).start();
        return task.get();
    }
}
