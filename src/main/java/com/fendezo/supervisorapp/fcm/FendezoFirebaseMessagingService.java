/*
 * Handles Firebase data messages about orders, with the payload title choosing the branch. For an
 * assignment, the payload becomes an OrdersEntity that is handed to DBSupervisorAction. When the
 * stored order comes back, a high-priority notification that opens HomeActivity is posted and a
 * broadcast is sent. On Android O and later, the "order_update" channel is created before each
 * notification so that it has a channel to post to. Nothing is shown if the database callback
 * delivers null.
 */
package com.fendezo.supervisorapp.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.activity.HomeActivity;
import com.fendezo.supervisorapp.db.DBSupervisorAction;
import com.fendezo.supervisorapp.db.entities.OrdersEntity;
import com.fendezo.supervisorapp.model.ListOrderModel;
import com.fendezo.supervisorapp.utils.AppController;

import java.util.Map;

public class FendezoFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * This ID must match the one given to the NotificationCompat.Builder below; the second
     * constant is the channel name users see.
     */
    private static final String NOTIFICATION_CHANNEL_ID_ORDER = "order_update";
    private static final CharSequence NOTIFICATION_CHANNEL_ORDER = "Order Update";

    /*
     * Titles containing "assigned" store and announce the new order; titles containing "update" are not handled.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Only the data map of the message is read.
        Map<String, String> payloadMap = remoteMessage.getData();

        String title = payloadMap.get("title");

        // Matching is by substring and ignores case, and "assigned" is tested first, so a title
        // such as "Order Assigned" or even "Assigned update" takes this branch.
        if (title.toLowerCase().contains("assigned")) {
            injectAndNotifyNewOrder(payloadMap);
        } else if (title.toLowerCase().contains("update")) {

        }
    }

    /*
        INJECT THE NEW ORDER INFORMATION IN THE AppController DATABASE
     */
    private void injectAndNotifyNewOrder(final Map<String, String> orderInfo) {
        DBSupervisorAction dbSupervisorAction = new DBSupervisorAction(AppController.getSupervisorDao());
        OrdersEntity ordersEntity = new OrdersEntity();

        // order_id must hold a decimal long, or Long.parseLong throws before anything is stored;
        // the other fields are copied as strings and stay null when their key is absent.
        ordersEntity.orderId = Long.parseLong(orderInfo.get("order_id"));
        ordersEntity.timestamp = orderInfo.get("order_time");
        ordersEntity.timeSlot = orderInfo.get("time_slot");
        ordersEntity.moveType = orderInfo.get("move_type");
        ordersEntity.toAddress = orderInfo.get("to_address");
        ordersEntity.fromAddress = orderInfo.get("from_address");

        // The listener runs after the insert with the retrieved order, which can be null.
        dbSupervisorAction.insertOrderAndRetrieveDetails(new DBSupervisorAction.OnOrderForDateRetrievedListener() {
            @Override
            public void onOrderForDateRetrieved(ListOrderModel orderModel) {
                if (orderModel != null) {
                    // With orderId 42 the text reads "Order BLL42 scheduled for ", then the
                    // model's date, then " is assigned to you".
                    String notificationMessage = "Order BLL" + orderModel.orderId + " scheduled for " + orderModel.date + " is assigned to you";

                    Intent intent = new Intent(FendezoFirebaseMessagingService.this, HomeActivity.class);

                    // CLEAR_TOP finishes any activities above an existing HomeActivity in the
                    // task, so the tap returns there instead of stacking more screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("action", AppController.NOTIFICATION_ASSIGN_ORDER);
                    // Putting the model in the intent requires ListOrderModel to be Parcelable or
                    // Serializable.
                    intent.putExtra("data", orderModel);
                    sendNotification(notificationMessage, orderInfo.get("title"), intent);
                    sendBroadcastToUpdateHome(orderModel);
                }
            }
        }, ordersEntity);
    }


    /**
     * Creating a channel whose ID already exists does not add a second one, so calling this before
     * every notification does no harm; below API 26 it does nothing.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID_ORDER,
                    NOTIFICATION_CHANNEL_ORDER,
                    NotificationManager.IMPORTANCE_HIGH);

            notificationChannel.setDescription(getString(R.string.order_notification_description));
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            final NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    private void sendBroadcastToUpdateHome(ListOrderModel orderModel) {
        // The broadcast carries only the action string read from resources and no extras.
        final Intent intent = new Intent(getResources().getString(R.string.assign_order_intent_action));
        sendBroadcast(intent);
    }

    private void sendNotification(String messageBody, String title, Intent intent) {

        createNotificationChannel();

        // An untapped earlier notification's pending intent is reused: it must carry this order.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // The sound set on the builder applies below Android O; from O on, the channel's own
        // settings decide it.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_ORDER)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the ID is fixed at 0, each new order notification replaces the one still
        // showing.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
