/*
 * Walks a signed-in supervisor from Home's day strip and order list into one order's task list,
 * then into its details, service requests and payment screens. Each test checks what those screens
 * show from StandInServer's data and what they send back. openTasks picks the day and order and
 * waits for OrderTasksFragment. The other helpers open screens from there, and top only returns a
 * fragment that is tagged with its simple class name and resumed. Network loss is simulated by
 * clearing the shadow ConnectivityManager's active network. setOnline keeps the original
 * NetworkInfo in a field so it can be restored. StandInServer.idleUntil paces every step that
 * waits on asynchronous loading.
 */
package com.fendezo.supervisorapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.fragments.AcknowledgePaymentDialogFragment;
import com.fendezo.supervisorapp.fragments.GalleryFragment;
import com.fendezo.supervisorapp.fragments.OrderDetailFragment;
import com.fendezo.supervisorapp.fragments.OrderTasksFragment;
import com.fendezo.supervisorapp.fragments.ServiceRequestFragment;
import com.fendezo.supervisorapp.fragments.SettlePaymentsFragment;
import com.fendezo.supervisorapp.model.MediaTag;
import com.fendezo.supervisorapp.utils.AppController;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * Order details, calls, service requests and settling payments, reached from Home as a supervisor does.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailPaymentsTest {

    private HomeActivity home;
    /**
     * The device's original active network, saved on the first setOnline call so that going back
     * online restores that same object.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        StandInServer.signIn();
        // Home is built after signIn, so it loads the signed-in supervisor's orders and days.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void orderDetailsShowTheServersCopyWithItemIconsAndDistance() throws Exception {
        // Today's order #1002 is the one with dues and service requests in these tests.
        openTasks(0, "#1002");
        View screen = openOrderDetails();
        // The distance appears once the screen has loaded, and only then are all the fields
        // compared.
        assertTrue(StandInServer.idleUntil(() -> text(screen, R.id.tv_distance).length() > 0));
        assertEquals("Local", text(screen, R.id.moveType));
        assertEquals("Arjun Menon", text(screen, R.id.tv_customer_name));
        assertEquals("Suresh Rao", text(screen, R.id.tv_move_manager_name));
        assertEquals("301, Green Acres, Koramangala, Bengaluru", text(screen, R.id.from_address));
        assertEquals("YES", text(screen, R.id.from_lift));
        assertEquals("11", text(screen, R.id.to_floor));
        assertEquals("NO", text(screen, R.id.to_lift));
        assertEquals("25", text(screen, R.id.no_items));
        assertEquals("120.0", text(screen, R.id.cft));
        assertEquals("Glass dining table, handle with care", text(screen, R.id.customer_comment));
        assertEquals("14.1 km", text(screen, R.id.tv_distance));
        // Only the pattern is checked: two-digit day, three-letter month, four-digit year and the
        // 09:00 AM or PM slot.
        assertTrue(text(screen, R.id.date).matches("\\d\\d \\w{3} \\d{4}, 09:00 [AP]M"));

        ListView items = screen.findViewById(R.id.itemList);
        assertEquals(8, items.getAdapter().getCount());
        // Row 1 shows the sofa glyph from a string resource, drawn in AppController's custom font.
        // customFont must be loaded for the typeface check to mean anything.
        TextView sofa = items.getAdapter().getView(1, null, items).findViewById(R.id.lblListImage);
        assertEquals(home.getString(R.string.icon_sofa), sofa.getText().toString());
        assertNotNull(AppController.customFont);
        assertEquals(AppController.customFont, sofa.getTypeface());
        // Rows 1 to 3 each get a different circle colour, read back from the row's
        // GradientDrawable background.
        assertEquals(home.getColor(R.color.white), circleColour(items, 1));
        assertEquals(home.getColor(R.color.packing_brown), circleColour(items, 2));
        assertEquals(home.getColor(R.color.colorPrimary), circleColour(items, 3));
        // An item that neither icon map knows shows no glyph.
        assertEquals("", ((TextView) items.getAdapter().getView(7, null, items).findViewById(R.id.lblListImage)).getText().toString());
    }

    @Test
    public void orderDetailsOfflineShowTheNoInternetViewOrTheStoredCopy() throws Exception {
        openTasks(0, "#1002");
        // Offline before the first open, with no stored copy yet, so the screen hides its main
        // view and shows the no-internet heading.
        setOnline(false);
        View screen = openOrderDetails();
        assertEquals(View.GONE, screen.findViewById(R.id.cl_main_view).getVisibility());
        assertEquals(home.getString(R.string.view_no_internet), text(screen, R.id.tv_error_head));

        home.onBackPressed();
        // Back online, the details load from the server.
        setOnline(true);
        View online = openOrderDetails();
        assertTrue(StandInServer.idleUntil(() -> "Arjun Menon".equals(text(online, R.id.tv_customer_name))));

        home.onBackPressed();
        // Offline again: the screen shows the copy from the previous online load and adds the
        // internet snackbar. This depends on that earlier load having run first.
        setOnline(false);
        View stored = openOrderDetails();
        assertTrue(StandInServer.idleUntil(() -> "Arjun Menon".equals(text(stored, R.id.tv_customer_name))));
        assertEquals(View.VISIBLE, stored.findViewById(R.id.cl_main_view).getVisibility());
        assertEquals(home.getString(R.string.snackbar_internet_error), snackbar());
    }

    @Test
    public void callButtonsDialTheCustomerAndTheMoveManager() throws Exception {
        openTasks(0, "#1002");
        View screen = openOrderDetails();
        // The move-manager row only becomes visible after the details load, so its call button is
        // clickable only from then on.
        assertTrue(StandInServer.idleUntil(() -> screen.findViewById(R.id.rl_move_manager).getVisibility() == View.VISIBLE));
        screen.findViewById(R.id.view_call).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in and needs no call permission.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9886054321", dial.getDataString());
        screen.findViewById(R.id.view_move_manager_call).performClick();
        assertEquals("tel:9900112233", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void serviceRequestsShowTheirPreAndPostMoveGroups() throws Exception {
        openTasks(0, "#1002");
        View screen = openOrderDetails();
        assertTrue(StandInServer.idleUntil(() -> text(screen, R.id.tv_customer_name).length() > 0));
        // Service requests open from the order-details toolbar menu.
        menu(screen, R.id.service);
        assertTrue(StandInServer.idleUntil(() -> top(ServiceRequestFragment.class) != null));
        ExpandableListView groups = top(ServiceRequestFragment.class).getView().findViewById(R.id.lvExp);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        // Group 0 is the pre-move group. Child index 1 in each group is compared, and the second
        // group must be expanded.
        assertEquals("PRE-MOVE-SERVICES", groups.getExpandableListAdapter().getGroup(0));
        assertEquals("Bed dismantling", groups.getExpandableListAdapter().getChild(0, 1));
        assertEquals("AC installation", groups.getExpandableListAdapter().getChild(1, 1));
        assertTrue(groups.isGroupExpanded(1));
    }

    @Test
    public void anOrderWithoutServiceRequestsShowsThePlaceholder() throws Exception {
        // Tomorrow's order #1004 has no service requests, and its origin has no lift or floor row.
        openTasks(1, "#1004");
        View screen = openOrderDetails();
        assertTrue(StandInServer.idleUntil(() -> text(screen, R.id.tv_customer_name).length() > 0));
        assertEquals(View.GONE, screen.findViewById(R.id.from_lift_floor).getVisibility());
        menu(screen, R.id.service);
        assertTrue(StandInServer.idleUntil(() -> top(ServiceRequestFragment.class) != null));
        View services = top(ServiceRequestFragment.class).getView();
        assertEquals(View.VISIBLE, services.findViewById(R.id.tv_error_placeholder).getVisibility());
        assertEquals(View.GONE, services.findViewById(R.id.lvExp).getVisibility());
    }

    @Test
    public void settlingPaymentsConfirmsTheCashOnTheServer() throws Exception {
        openTasks(0, "#1002");
        View screen = openSettlePayments();
        assertTrue(StandInServer.idleUntil(() -> screen.findViewById(R.id.rl_pending_payment).getVisibility() == View.VISIBLE));
        // The pending total shown, which the confirmation dialog must match exactly.
        assertEquals("Rs. 11446", text(screen, R.id.tv_pending_price));
        CheckBox acknowledge = screen.findViewById(R.id.checkbox_payment_acknowledge);

        // Ticking the box opens the confirmation dialog. Cancelling it unticks the box again.
        acknowledge.performClick();
        AlertDialog dialog = confirmDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        StandInServer.idleUntil(() -> !dialog.isShowing());
        assertFalse(acknowledge.isChecked());

        acknowledge.performClick();
        AlertDialog second = confirmDialog();
        ((EditText) second.findViewById(R.id.et_pending_payment)).setText("11446");
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(StandInServer.idleUntil(() -> !second.isShowing()));
        // Once confirmed, the checkbox is disabled so the payment cannot be acknowledged twice.
        assertFalse(acknowledge.isEnabled());
        JsonObject confirmation = StandInServer.received().getAsJsonArray("payment_confirmations").get(0).getAsJsonObject();
        assertEquals(1002, confirmation.get("order_id").getAsInt());
        // The confirmation names the order and both due ids of order #1002.
        assertEquals("[502,503]", confirmation.get("due_ids").toString());
    }

    @Test
    public void theConfirmDialogRefusesAnAmountOtherThanThePendingTotal() throws Exception {
        openTasks(0, "#1002");
        View screen = openSettlePayments();
        assertTrue(StandInServer.idleUntil(() -> screen.findViewById(R.id.rl_pending_payment).getVisibility() == View.VISIBLE));
        screen.findViewById(R.id.checkbox_payment_acknowledge).performClick();
        AlertDialog dialog = confirmDialog();
        EditText amount = dialog.findViewById(R.id.et_pending_payment);
        // One rupee more than the pending total 11446 is refused.
        amount.setText("11447");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Does not match the total pending amount", amount.getError().toString());
        // The dialog stays open with its button enabled, and nothing reaches the server.
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertEquals(0, StandInServer.received().getAsJsonArray("payment_confirmations").size());
    }

    @Test
    public void withoutDuesThePaymentLinkIsSentAndTheToolbarOpensMoveDocuments() throws Exception {
        openTasks(1, "#1004");
        View screen = openSettlePayments();
        // With no dues, the payment-link card and the no-payment view show, and the pending block
        // stays hidden.
        assertTrue(StandInServer.idleUntil(() -> screen.findViewById(R.id.cv_payment_link).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_no_payment).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_pending_payment).getVisibility());

        // Tapping the card sends a payment link for the order, and the screen reports success in a
        // snackbar.
        screen.findViewById(R.id.cv_payment_link).performClick();
        assertTrue(StandInServer.idleUntil(() -> home.getString(R.string.payment_link_successfull).equals(snackbar())));
        assertEquals(1004, StandInServer.received().getAsJsonArray("payment_links").get(0).getAsJsonObject()
                .get("order_id").getAsInt());

        // Storage and camera allowed before, as the gallery asks for them.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertEquals(home.getString(R.string.MOVE_DOCUMENTS), toolbar.getMenu().getItem(0).getTitle());
        // The first toolbar item opens the gallery, which receives a MediaTag argument named
        // "media_tag".
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        assertTrue(StandInServer.idleUntil(() -> top(GalleryFragment.class) != null));
        MediaTag tag = top(GalleryFragment.class).getArguments().getParcelable("media_tag");
        assertEquals("MOVE_DOCUMENTS", tag.getTag());
    }

    /** Picks the day daysFromToday in Home's week strip, taps the order and waits for its task list. */
    private void openTasks(int daysFromToday, String order) throws Exception {
        // Matches the day cell by its day-of-month text, so the target day must be inside the
        // strip's laid-out cells. Near a month's end, one day ahead is "1".
        RecyclerView days = home.findViewById(R.id.rv_calendar);
        RecyclerView orders = home.findViewById(R.id.rv_order);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        String dayOfMonth = String.valueOf(day.get(Calendar.DAY_OF_MONTH));
        // Waits until the order flow and task data have loaded and the day cell is laid out, so
        // the click has data to show.
        assertTrue(StandInServer.idleUntil(() -> AppController.ordersTaskFlow.size() > 1
                && !AppController.allTasksData.isEmpty() && child(days, R.id.tv_date_of_month, dayOfMonth) != null));
        child(days, R.id.tv_date_of_month, dayOfMonth).performClick();
        // child only sees laid-out rows, so the test waits until the order's row is attached
        // before tapping it.
        assertTrue(StandInServer.idleUntil(() -> child(orders, R.id.tv_order_id, order) != null));
        child(orders, R.id.tv_order_id, order).performClick();
        assertTrue(StandInServer.idleUntil(() -> top(OrderTasksFragment.class) != null));
    }

    /** The order-details link in the task list's header. */
    private View openOrderDetails() throws Exception {
        top(OrderTasksFragment.class).getView().findViewById(R.id.tv_orders_link).performClick();
        assertTrue(StandInServer.idleUntil(() -> top(OrderDetailFragment.class) != null));
        return top(OrderDetailFragment.class).getView();
    }

    /** The task list's "Settle payments" row. */
    private View openSettlePayments() throws Exception {
        RecyclerView tasks = top(OrderTasksFragment.class).getView().findViewById(R.id.rv_tasks);
        // Scrolls to the last task so that the settle row, assumed to be near the end, is laid out
        // and visible to child.
        tasks.scrollToPosition(tasks.getAdapter().getItemCount() - 1);
        assertTrue(StandInServer.idleUntil(() -> child(tasks, R.id.tv_task_title, "Settle payments") != null));
        child(tasks, R.id.tv_task_title, "Settle payments").findViewById(R.id.ll_task_detail).performClick();
        assertTrue(StandInServer.idleUntil(() -> top(SettlePaymentsFragment.class) != null));
        return top(SettlePaymentsFragment.class).getView();
    }

    private AlertDialog confirmDialog() throws Exception {
        String tag = AcknowledgePaymentDialogFragment.class.getSimpleName();
        // The dialog fragment is tagged with its simple class name. The test waits for it, then
        // for its dialog to show.
        assertTrue(StandInServer.idleUntil(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null));
        AlertDialog dialog = (AlertDialog) ((AcknowledgePaymentDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog();
        assertTrue(StandInServer.idleUntil(dialog::isShowing));
        return dialog;
    }

    private void menu(View screen, int id) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    private void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the first call stores the network, so later calls restore the original object even
        // after it was set to null.
        if (network == null)
            network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    private int circleColour(ListView items, int position) {
        View row = items.getAdapter().getView(position, null, items);
        // getColor returns a ColorStateList, and its default colour is the fill set on the circle.
        return ((GradientDrawable) row.findViewById(R.id.circle).getBackground()).getColor().getDefaultColor();
    }

    /** The text of the snackbar on screen, or null. */
    private String snackbar() {
        // The snackbar's text view exists only while a snackbar is attached to the window. Without
        // one this returns null.
        TextView text = home.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static View child(RecyclerView list, int id, String text) {
        // Scans only the attached children, not the adapter, so rows scrolled off screen are not
        // found.
        for (int i = 0; i < list.getChildCount(); i++)
            if (text.equals(((TextView) list.getChildAt(i).findViewById(id)).getText().toString()))
                return list.getChildAt(i);
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T top(Class<T> type) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        // A tagged fragment that is no longer resumed, such as one covered by the next screen,
        // counts as absent. So these checks see only the front screen.
        return fragment != null && fragment.isResumed() ? (T) fragment : null;
    }

    private static String text(View parent, int id) {
        // Casts without a check, so the id must belong to a TextView in the given view.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
