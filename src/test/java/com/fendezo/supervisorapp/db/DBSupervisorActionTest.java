/*
 * Stores a few days of orders from a server reply through DBSupervisorAction and reads them back
 * by date, running under Robolectric against the app's own DAO. Callbacks hand results into
 * AtomicReferences, and await drives the main looper until one is filled. The test stores a reply,
 * checks the resulting week and one day's orders, then stores a smaller reply over it and checks
 * that days and orders missing from it are gone.
 */
package com.fendezo.supervisorapp.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendezo.supervisorapp.model.CalendarWeekModel;
import com.fendezo.supervisorapp.model.ListOrderModel;
import com.fendezo.supervisorapp.model.Order;
import com.fendezo.supervisorapp.model.order_date.GetOrderForDate;
import com.fendezo.supervisorapp.utils.AppController;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Orders of a date range from the server, stored and read back as the home screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class DBSupervisorActionTest {

    /**
     * Runs the paused main looper until the value arrives.
     */
    static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Polls at most 500 times with 10 ms sleeps, about five seconds; if the value never
        // arrives it returns null and the caller's assertions fail.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    static List<ListOrderModel> ordersOf(DBSupervisorAction action, String date) throws InterruptedException {
        final AtomicReference<List<ListOrderModel>> orders = new AtomicReference<>();
        // The list comes back through this callback rather than as a return value, so it is caught
        // in the reference and awaited.
        action.getOrdersForDate(orders::set, date);
        return await(orders);
    }

    /**
     * Today's date moved by offset days, formatted as the server formats dates, so the stored week
     * always starts from the real current day.
     */
    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return AppController.getFormatOfServerDate().format(calendar.getTime());
    }

    /**
     * Parses the JSON as the server's reply and keeps only its list of per-date order groups, the
     * input insertOrUpdateDatesAndOrders takes.
     */
    private static List<Order> reply(String json) {
        return new Gson().fromJson(json, GetOrderForDate.class).getResult().getOrder();
    }

    /**
     * One order's JSON; only the id and time slot vary, the addresses and move type are fixed.
     */
    private static String order(long id, String slot) {
        return "{\"order_id\":" + id + ",\"from_address\":\"A\",\"to_address\":\"B\",\"move_type\":\"local\",\"time_slot\":\"" + slot + "\"}";
    }

    @Test
    public void storesTheWeekAndRemovesDroppedOrders() throws Exception {
        DBSupervisorAction action = new DBSupervisorAction(AppController.getSupervisorDao());
        final AtomicReference<List<CalendarWeekModel>> week = new AtomicReference<>();
        // Three days: today with orders 11 at 14:00 and 12 at 09:00, tomorrow with none, the day
        // after with order 13.
        action.insertOrUpdateDatesAndOrders(week::set, reply("{\"result\":{\"order\":["
                + "{\"date\":\"" + day(0) + "\",\"orders\":[" + order(11, "14:00") + "," + order(12, "09:00") + "]},"
                + "{\"date\":\"" + day(1) + "\",\"orders\":[]},"
                + "{\"date\":\"" + day(2) + "\",\"orders\":[" + order(13, "10:00") + "]}]}}"));

        List<CalendarWeekModel> days = await(week);
        assertEquals(3, days.size());
        assertEquals(day(0), days.get(0).getDate());
        // The first day, today, is expected to come back selected; isOrdersExist follows whether
        // that date had any orders.
        assertTrue(days.get(0).isSelected());
        assertTrue(days.get(0).isOrdersExist());
        assertFalse(days.get(1).isOrdersExist());
        assertTrue(days.get(2).isOrdersExist());

        List<ListOrderModel> today = ordersOf(action, day(0));
        assertEquals(2, today.size());
        // Order 12 was sent second but comes first, so the day's orders are expected sorted by
        // time slot: 09:00 before 14:00.
        assertEquals(12, today.get(0).orderId);
        assertEquals("09:00 AM", today.get(0).getTimeSlotAsStandardTime());

        // Cleared so await waits for the second callback; otherwise the first week, still held,
        // would be returned at once.
        week.set(null);
        action.insertOrUpdateDatesAndOrders(week::set, reply("{\"result\":{\"order\":["
                + "{\"date\":\"" + day(0) + "\",\"orders\":[" + order(11, "14:00") + "]}]}}"));
        assertEquals(1, await(week).size());
        today = ordersOf(action, day(0));
        assertEquals(1, today.size());
        assertEquals(11, today.get(0).orderId);
        // Order 13 and the day after are absent from the second reply, so their stored rows are
        // expected removed, not left over.
        assertTrue(ordersOf(action, day(2)).isEmpty());
    }
}
