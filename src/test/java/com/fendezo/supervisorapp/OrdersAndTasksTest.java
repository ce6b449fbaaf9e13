/*
 * Robolectric tests that start the app from its launcher with a stored sign-in, reach HomeActivity
 * and check its week strip (rv_calendar), the chosen day's orders (rv_order), an order's task list
 * in OrderTasksFragment, task check-offs, live tracking and pushed orders against StandInServer.
 * Each test's setUp resets the server and clears the static task maps in AppController, then
 * startHome waits until this launch has filled them again. Waits go through
 * StandInServer.idleUntil, which idles the paused main looper until a condition holds. Assertions
 * read laid-out rows and what the server recorded: its events and its "METHOD path" request lines.
 * tearDown turns off tracking, which is held statically in SupLocationServices and the SupVars
 * singleton and would otherwise carry into the next test.
 */
package com.fendezo.supervisorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.adapters.HomeWeeklyCalendarRecyclerViewAdapter;
import com.fendezo.supervisorapp.connector.SupLocationServices;
import com.fendezo.supervisorapp.fcm.FendezoFirebaseMessagingService;
import com.fendezo.supervisorapp.model.CalendarWeekModel;
import com.fendezo.supervisorapp.utils.AppController;
import com.fendezo.supervisorapp.utils.SupVars;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Home's week and orders, an order's task list, checking off tasks and a pushed order, from the app's start against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp")
public class OrdersAndTasksTest {

    /**
     * A sign-in for supervisor id 2 at experience level 2. It is written over the level-1 login
     * that setUp stores, so the task list's filtering by level can be checked.
     */
    private static final String SUPERVISOR_2 = "{\"success\":true,\"supervisor\":{\"id\":2,"
            + "\"authentication_token\":\"tok-anita-4b8d0e6f19\",\"phone_number\":\"9123456780\",\"name\":\"Anita Desai\","
            + "\"email\":\"anita.desai@fieldapp.example\",\"locus_id\":\"sup-anita-2\",\"experience_level\":2}}";
    /**
     * Task ids in the order a local move's list shows them. titles() maps them to titles, and
     * indexOf gives a row position: for example, LOCAL_FLOW.indexOf(17) is 14, and row 2 is task
     * 5.
     */
    private static final List<Integer> LOCAL_FLOW = Arrays.asList(1, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17);
    /**
     * The order is not ascending and must be kept, because lists of titles are compared with
     * assertEquals, which checks order.
     */
    private static final List<Integer> INTERCITY_FLOW = Arrays.asList(2, 5, 6, 7, 8, 18, 10, 19, 20, 3, 11, 12, 13, 21, 16, 22);

    /**
     * Kept so that tests can destroy the activity or pass it a new intent, as the push test does
     * with the notification's intent.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Each start also resets the server's data and its log of what it received, so request and
        // event counts in every test start from zero.
        StandInServer.start();
        // This must come before launch(), since the launcher only forwards to Home when a login is
        // stored.
        StandInServer.signIn();
        // A new process starts without task definitions; wait for this start's.
        AppController.allTasksData.clear();
        AppController.ordersTaskFlow.clear();
    }

    @After
    public void tearDown() {
        // Stopped only when running; the running state is static and would leak into later tests.
        if (SupLocationServices.isLiveTrackingRunning())
            SupLocationServices.stopService();
        // Resets the singleton's tracking flag, which the check-off tests expect to see switch on
        // or off.
        tracking().trackerOff();
    }

    @Test
    public void homeShowsTheWeekWithTodaysOrdersAndATappedDaysOrders() throws Exception {
        // The strip has 7 days starting yesterday, so row i shows date(i - 1) and row 1 is today.
        startHome();
        RecyclerView days = home.findViewById(R.id.rv_calendar);
        assertEquals(7, days.getAdapter().getItemCount());
        for (int i = 0; i < 7; i++) {
            View day = days.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(String.valueOf(date(i - 1).get(Calendar.DAY_OF_MONTH)), text(day, R.id.tv_date_of_month));
            // Rows 3 and 5 (two and four days ahead) have no orders in the server's data. Their
            // marker is INVISIBLE rather than GONE.
            boolean hasOrders = i != 3 && i != 5;
            assertEquals(hasOrders ? View.VISIBLE : View.INVISIBLE, day.findViewById(R.id.pending_image_view).getVisibility());
            // At first only today's row is selected.
            assertEquals(i == 1, day.isSelected());
        }
        assertEquals(Arrays.asList("#1002", "#1003"), column(R.id.tv_order_id));
        assertEquals(Arrays.asList("09:00 AM", "02:00 PM"), column(R.id.tv_order_time));
        assertEquals(Arrays.asList("Koramangala, Bengaluru", "Jayanagar, Bengaluru"), column(R.id.tv_from_address));
        assertEquals(Arrays.asList("Whitefield, Bengaluru", "Kothrud, Pune"), column(R.id.tv_to_address));

        // Row 4 is three days ahead. Its orders are fetched asynchronously, so the test waits for
        // the list to change.
        tapDay(4);
        assertTrue(StandInServer.idleUntil(() -> column(R.id.tv_order_id).equals(Arrays.asList("#1005"))));
        assertTrue(days.findViewHolderForAdapterPosition(4).itemView.isSelected());
        // Selection moves: the new row is selected and today's row no longer is.
        assertFalse(days.findViewHolderForAdapterPosition(1).itemView.isSelected());
        tapDay(3);
        // Row 3 has no orders, so the empty-state view appears and the list has no children.
        assertTrue(StandInServer.idleUntil(() -> home.findViewById(R.id.tv_no_order).getVisibility() == View.VISIBLE));
        assertEquals(0, column(R.id.tv_order_id).size());
    }

    @Test
    public void aNewWeekWithoutTheChosenDayShowsItsDaysAndNoChoice() throws Exception {
        startHome();
        RecyclerView days = home.findViewById(R.id.rv_calendar);
        tapDay(4);
        // Today and the chosen day (rows 1 and 4) are not in the next week; two later days are.
        List<CalendarWeekModel> week = new ArrayList<>();
        // The offsets skip 0 and 3, the rows chosen as today and as tapped. The fourth argument
        // follows the same days-without-orders pattern as the first test (offsets 2 and 4).
        for (int offset : new int[]{-1, 1, 2, 4, 5, 6, 7})
            week.add(new CalendarWeekModel("", date(offset).get(Calendar.DAY_OF_MONTH), false,
                    offset != 2 && offset != 4, day(offset)));
        // For a week holding neither today nor the chosen day, the adapter is expected to return
        // null from this call.
        assertNull(((HomeWeeklyCalendarRecyclerViewAdapter) days.getAdapter()).addAllWeekDays(week));
        // Lets the RecyclerView rebind its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 7; i++) {
            View day = days.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(week.get(i).getDateOfMonth().toString(), text(day, R.id.tv_date_of_month));
            assertFalse(day.isSelected());
        }
    }

    @Test
    public void pullToRefreshAsksTheServerAgain() throws Exception {
        // Only the first order-list request gets HTTP 500. The refresh below then succeeds.
        StandInServer.fail("get_order_list_for_date_range", 1);
        launch();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_home);
        // A failed load leaves the list empty, so the only sign that it has finished is the
        // spinner stopping.
        assertTrue(StandInServer.idleUntil(() -> !swipe.isRefreshing()));
        assertEquals(0, column(R.id.tv_order_id).size());

        // What the layout calls when the user's pull ends.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertTrue(StandInServer.idleUntil(() -> column(R.id.tv_order_id).equals(Arrays.asList("#1002", "#1003"))));
        // Exactly 2 requests: the failed one at launch and the one made by the refresh, with no
        // other fetch in between.
        assertEquals(2, requests("GET /supervisors/1/get_order_list_for_date_range.json"));
    }

    @Test
    public void offlineTheCachedWeekAndOrdersShow() throws Exception {
        startHome();
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next launch must use what the first launch stored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Destroys the first Home so that launch() builds a fresh activity.
        controller.pause().stop().destroy();

        launch();
        assertTrue(StandInServer.idleUntil(() -> column(R.id.tv_order_id).equals(Arrays.asList("#1002", "#1003"))));
        assertEquals(7, ((RecyclerView) home.findViewById(R.id.rv_calendar)).getAdapter().getItemCount());
        // The count stays at 1, which shows the second launch showed the orders without asking the
        // server.
        assertEquals(1, requests("GET /supervisors/1/get_order_list_for_date_range.json"));
    }

    @Test
    public void taskListFollowsTheFlowForTheSupervisorsLevel() throws Exception {
        // Overwrites the level-1 login that setUp stored; this must happen before startHome reads
        // it.
        AppController.sharedPreferences.edit().putString("LoginResponse", SUPERVISOR_2).commit();
        startHome();
        Fragment tasks = openOrder(0);

        View view = tasks.getView();
        assertEquals("#2001", ((Toolbar) view.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Today", text(view, R.id.tv_day_head));
        assertEquals("03:00 PM", text(view, R.id.tv_time_slot));
        assertEquals("Baner, Pune", text(view, R.id.tv_from_address));
        assertEquals("Viman Nagar, Pune", text(view, R.id.tv_to_address));
        // Supervisor 2 (level 2) does not get tasks 8 and 13 (level 1).
        List<Integer> expected = new ArrayList<>(LOCAL_FLOW);
        expected.removeAll(Arrays.asList(8, 13));
        assertEquals(titles(expected), taskColumn(tasks, R.id.tv_task_title));
        // Today's orders show the check control. The next test shows it is GONE for tomorrow's
        // orders.
        assertEquals(View.VISIBLE, taskRow(tasks, 0).findViewById(R.id.rl_check).getVisibility());

        // Only that the link opens order details: what they show is that screen's job.
        view.findViewById(R.id.tv_orders_link).performClick();
        // Commits the pending transaction so that the lookup by tag can find the new fragment.
        home.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("OrderDetailFragment"));
    }

    @Test
    public void otherMoveTypesTakeTheIntercityFlowAndTomorrowCannotBeChecked() throws Exception {
        startHome();
        // Row 2 is tomorrow, whose only order is #1004. Its move type is not local, so it gets the
        // intercity flow.
        tapDay(2);
        assertTrue(StandInServer.idleUntil(() -> column(R.id.tv_order_id).equals(Arrays.asList("#1004"))));
        Fragment tasks = openOrder(0);

        assertEquals("Tomorrow", text(tasks.getView(), R.id.tv_day_head));
        assertEquals(titles(INTERCITY_FLOW), taskColumn(tasks, R.id.tv_task_title));
        // Tomorrow's tasks are listed but have no check control.
        assertEquals(View.GONE, taskRow(tasks, 0).findViewById(R.id.rl_check).getVisibility());
    }

    @Test
    public void anOrderMoreThanADayAheadShowsNoTaskList() throws Exception {
        startHome();
        // Row 4 is three days ahead (#1005).
        tapDay(4);
        assertTrue(StandInServer.idleUntil(() -> column(R.id.tv_order_id).equals(Arrays.asList("#1005"))));
        Fragment tasks = openOrder(0);

        // A date beyond tomorrow is shown as a formatted date in the default locale, not as a
        // relative word.
        assertEquals(new SimpleDateFormat("EEE, dd MMM").format(date(3).getTime()), text(tasks.getView(), R.id.tv_day_head));
        // The task list is hidden; openOrder does not wait for rows in this case.
        assertEquals(View.GONE, tasks.getView().findViewById(R.id.rv_tasks).getVisibility());
    }

    @Test
    public void checkingOffATaskKeepsItReportsItAndStartsTracking() throws Exception {
        startHome();
        Location location = new Location("gps");
        location.setLatitude(12.9716);
        location.setLongitude(77.5946);
        // The singleton's location is the one the check-off event reports.
        tracking().setLocation(location);
        Fragment tasks = openOrder(0);

        // Row 2 holds task 5 of LOCAL_FLOW.
        View row = taskRow(tasks, 2);
        assertEquals("Travel to the source", text(row, R.id.tv_task_title));
        row.findViewById(R.id.rl_check).performClick();
        assertTrue(StandInServer.idleUntil(() -> events().size() == 1));
        JsonObject event = events().get(0).getAsJsonObject();
        assertEquals("start_to_source", event.get("event_name").getAsString());
        assertEquals(1002, event.get("order_id").getAsLong());
        assertEquals(12.9716, event.get("latitude").getAsDouble(), 1e-6);
        assertEquals(77.5946, event.get("longitude").getAsDouble(), 1e-6);
        // Round trip: the time_stamp the server received, parsed with the app's format and shown
        // in 12-hour form, must match the row. This proves the row shows the reported instant.
        String shown = AppController.get12HrsTime(AppController.getTimeStampFormat().parse(event.get("time_stamp").getAsString()));
        assertEquals(shown, text(taskRow(tasks, 2), R.id.tv_task_timestamp));
        // A checked task cannot be checked again.
        assertFalse(taskRow(tasks, 2).findViewById(R.id.rl_check).isEnabled());
        // The first check-off turns on both the tracking flag and the live-tracking service.
        assertTrue(StandInServer.idleUntil(() -> tracking().isTracking() && SupLocationServices.isLiveTrackingRunning()));

        // Pops the task list. Reopening it rebuilds the rows, which must come from what was kept.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment reopened = openOrder(0);
        assertTrue(StandInServer.idleUntil(() -> shown.equals(text(taskRow(reopened, 2), R.id.tv_task_timestamp))));
        assertFalse(taskRow(reopened, 2).findViewById(R.id.rl_check).isEnabled());
        // Row 1 (task 4) was never checked, so its timestamp stays empty.
        assertEquals("", text(taskRow(reopened, 1), R.id.tv_task_timestamp));
    }

    @Test
    public void wishingTheCustomerOfTodaysOrderStopsTracking() throws Exception {
        startHome();
        // Tracking is switched on directly, so the test can see that only today's order switches
        // it off.
        tracking().trackerOn();
        SupLocationServices.startService();

        // Row 0 is yesterday, whose only order is #1001.
        tapDay(0);
        assertTrue(StandInServer.idleUntil(() -> column(R.id.tv_order_id).equals(Arrays.asList("#1001"))));
        Fragment yesterdays = openOrder(0);
        // Task 17 sits at row 14 of the local flow.
        taskRow(yesterdays, LOCAL_FLOW.indexOf(17)).findViewById(R.id.rl_check).performClick();
        assertTrue(StandInServer.idleUntil(() -> events().size() == 1));
        // Checking task 17 on yesterday's order sends its event but leaves tracking running.
        assertTrue(tracking().isTracking() && SupLocationServices.isLiveTrackingRunning());

        home.onBackPressed();
        tapDay(1);
        assertTrue(StandInServer.idleUntil(() -> column(R.id.tv_order_id).equals(Arrays.asList("#1002", "#1003"))));
        Fragment todays = openOrder(0);
        taskRow(todays, LOCAL_FLOW.indexOf(17)).findViewById(R.id.rl_check).performClick();
        // The same task on today's order stops tracking; its event is the second one the server
        // stores.
        assertTrue(StandInServer.idleUntil(() -> !tracking().isTracking() && !SupLocationServices.isLiveTrackingRunning()));
        assertTrue(StandInServer.idleUntil(() -> events().size() == 2));
        assertEquals("wish_customer_local", events().get(1).getAsJsonObject().get("event_name").getAsString());
    }

    @Test
    public void anEventTheServerRefusesGoesWithTheNextSync() throws Exception {
        startHome();
        Fragment tasks = openOrder(0);
        // Only the next events POST fails, after the task list is already open.
        StandInServer.fail("update_events", 1);

        taskRow(tasks, 0).findViewById(R.id.rl_check).performClick();
        assertTrue(StandInServer.idleUntil(() -> requests("POST /supervisors/1/update_events.json") == 1));
        // The failed POST reached the server, but no event was stored.
        assertEquals(0, events().size());

        taskRow(tasks, 1).findViewById(R.id.rl_check).performClick();
        // The second check-off sends the refused event together with the new one.
        assertTrue(StandInServer.idleUntil(() -> events().size() == 2));
        // The kept event comes first.
        assertEquals("start_local_move", events().get(0).getAsJsonObject().get("event_name").getAsString());
        assertEquals("start_local_multi_day", events().get(1).getAsJsonObject().get("event_name").getAsString());
    }

    @Test
    public void aPushedOrderIsStoredAnnouncedAndOpensItsTaskList() throws Exception {
        startHome();
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);

        push("3001", 0);
        // #3001 joins today's list and appears between the two existing orders.
        assertTrue(StandInServer.idleUntil(() -> column(R.id.tv_order_id).equals(Arrays.asList("#1002", "#3001", "#1003"))));
        // The notification text uses the pushed order id with a "BLL" prefix and the date in
        // server format.
        assertEquals("Order BLL3001 scheduled for " + day(0) + " is assigned to you", notificationText(notifications));
        // A second push before the first notification is tapped: the notification opens the new order.
        push("3002", 1);
        // The second push, for tomorrow, leaves its text on the first listed notification.
        assertTrue(StandInServer.idleUntil(() -> notificationText(notifications).contains("BLL3002")));

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // getSavedIntent unwraps the PendingIntent into the Intent it would start. newIntent hands
        // that Intent to the running Home as a new intent.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tasks = home.getSupportFragmentManager().findFragmentByTag("OrderTasksFragment");
        assertEquals("#3002", ((Toolbar) tasks.getView().findViewById(R.id.toolbar)).getTitle());
        assertEquals("Tomorrow", text(tasks.getView(), R.id.tv_day_head));
        // Supervisor 1 is level 1 and gets every task of the local flow.
        assertEquals(titles(LOCAL_FLOW), taskColumn(tasks, R.id.tv_task_title));
    }

    @Test
    public void aPushForADateNotInTheWeekDoesNothing() throws Exception {
        startHome();
        // Ten days ahead lies outside the strip, which runs from yesterday to five days ahead.
        ServiceController<FendezoFirebaseMessagingService> service = push("3003", 10);
        // Stopping itself is the service's only visible sign that it has finished with this push.
        assertTrue(StandInServer.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf()));
        // Gives any late background work time to post to the main looper before the test checks
        // that nothing changed.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals(7, ((RecyclerView) home.findViewById(R.id.rv_calendar)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("#1002", "#1003"), column(R.id.tv_order_id));
    }

    /**
     * Starts the app from its launcher with the stored login; HomeActivity as MainActivity starts it.
     */
    private void launch() throws Exception {
        // AppLauncher.start returns the activity the launcher opened. The intent that activity
        // started is used to build Home.
        Intent next = shadowOf(AppLauncher.start()).getNextStartedActivity();
        // setup() drives the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(HomeActivity.class, next).setup();
        home = controller.get();
    }

    /**
     * Launches and waits until today's orders and the task definitions have arrived.
     */
    private void startHome() throws Exception {
        launch();
        // Needs at least one order row and both task maps filled. titles() and the task lists
        // depend on these.
        assertTrue(StandInServer.idleUntil(() -> column(R.id.tv_order_id).size() > 0
                && !AppController.allTasksData.isEmpty() && !AppController.ordersTaskFlow.isEmpty()));
    }

    private void tapDay(int position) {
        RecyclerView days = home.findViewById(R.id.rv_calendar);
        // Works only for a row that is laid out; an unbound row gives a null holder and a
        // NullPointerException.
        days.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Taps an order of the shown day and waits until its task list (if it has one) has its rows.
     */
    private Fragment openOrder(int row) throws Exception {
        RecyclerView orders = home.findViewById(R.id.rv_order);
        orders.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Lets the click's fragment transaction commit before the fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tasks = home.getSupportFragmentManager().findFragmentByTag("OrderTasksFragment");
        RecyclerView list = tasks.getView().findViewById(R.id.rv_tasks);
        // A hidden list never gets children, so the wait is only for a visible list.
        if (list.getVisibility() == View.VISIBLE)
            assertTrue(StandInServer.idleUntil(() -> list.getChildCount() > 0));
        return tasks;
    }

    private static View taskRow(Fragment tasks, int position) {
        RecyclerView list = tasks.getView().findViewById(R.id.rv_tasks);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> taskColumn(Fragment tasks, int id) {
        return columnOf(tasks.getView().findViewById(R.id.rv_tasks), id);
    }

    private List<String> column(int id) {
        return columnOf(home.findViewById(R.id.rv_order), id);
    }

    private static List<String> columnOf(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Reads the attached child views in layout order, not the adapter's items. Rows off screen
        // are absent, and an empty list gives an empty result.
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(text(list.getChildAt(i), id));
        return texts;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> titles(List<Integer> taskIds) {
        List<String> titles = new ArrayList<>();
        for (int taskId : taskIds)
            titles.add(AppController.allTasksData.get(taskId).getTitle());
        return titles;
    }

    private static Calendar date(int offset) {
        Calendar calendar = Calendar.getInstance();
        // The offset is applied to the current time in the default time zone. For example, -1 on
        // the first day of a month gives the last day of the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar;
    }

    private static String day(int offset) {
        // Dates in this format feed the week models, the push's order_time and the expected
        // notification text.
        return AppController.getFormatOfServerDate().format(date(offset).getTime());
    }

    private static SupVars tracking() {
        return SupVars.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * An "assigned" push for a new local order on the given day, as FCM delivers it to the service.
     */
    private static ServiceController<FendezoFirebaseMessagingService> push(String orderId, int dayOffset) {
        // Extras shaped like an FCM data message for an "assigned" local order.
        Intent push = new Intent();
        push.putExtra("title", "New order assigned");
        push.putExtra("order_id", orderId);
        // The date comes from the offset and the time of day is fixed, so only the day varies
        // between pushes.
        push.putExtra("order_time", day(dayOffset) + "T06:00:00.000Z");
        push.putExtra("time_slot", "11:30");
        push.putExtra("move_type", "local");
        push.putExtra("from_address", "Hebbal, Bengaluru");
        push.putExtra("to_address", "Yelahanka, Bengaluru");
        // Start flags 0 and start id 1. The controller is returned so that a caller can check
        // whether the service stopped itself.
        return Robolectric.buildService(FendezoFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    private static String notificationText(NotificationManager notifications) {
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Returns "" when nothing is posted, so wait conditions can call contains on it safely.
        // Only the first notification is read.
        return posted.isEmpty() ? "" : posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private static JsonArray events() {
        try {
            // The checked IOException is wrapped so this can be used inside idleUntil's lambdas.
            return StandInServer.received().getAsJsonArray("events");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int requests(String request) {
        int count = 0;
        try {
            // Counts exact "METHOD path" entries, so a request for a different path or method is
            // not counted.
            for (JsonElement received : StandInServer.received().getAsJsonArray("requests"))
                if (received.getAsString().equals(request))
                    count++;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return count;
    }
}
