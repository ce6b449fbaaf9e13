package com.fendezo.supervisorapp.db;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fendezo.supervisorapp.db.daos.SupervisorDao;
import com.fendezo.supervisorapp.db.entities.DateOrdersEntity;
import com.fendezo.supervisorapp.db.entities.OrdersEntity;
import com.fendezo.supervisorapp.db.entities.OrdersEventEntity;
import com.fendezo.supervisorapp.model.CalendarWeekModel;
import com.fendezo.supervisorapp.model.ListOrderModel;
import com.fendezo.supervisorapp.model.Order;
import com.fendezo.supervisorapp.model.OrderTaskModel;
import com.fendezo.supervisorapp.utils.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TimeZone;

/**
 * This class is responsible for all kind of db operations.
 * Also it contains interfaces for various callbacks with data to UI.
 * Only {@link SupervisorDao} calls should be involved in this class.
 */
public class DBSupervisorAction {
    private final SupervisorDao mSupervisorDao;
    /**
     * Each listener field holds only the one passed to the latest call of its method. A result
     * from an earlier, still-running call is delivered to whichever listener is set when the
     * message arrives, or dropped if that listener is null.
     */
    private OnDatesRetrievedListener onDatesRetrievedListener;
    private OnOrdersForDateRetrievedListener onOrdersForDateRetrievedListener;
    private OnOrderTasksDataRetrievedListener onOrderTasksDataRetrieved;
    private OnOrderTaskUpdatedToDBListener onOrderTaskUpdatedToDBListener;
    private OnOrderDetailsRetrievedListener onOrderDetailsRetrievedListener;
    private OnOrderForDateRetrievedListener onOrderForDateRetrievedListener;

    // enum for callbacks from db
    private enum ThreadCalls {
        /**
         * The ordinal of each constant is used as Message.what, and handleMessage maps it back
         * with values().
         */
        DATABASE_REFRESHED,
        DATES_RETRIEVED,
        ORDERS_FOR_DATE_RETRIEVED,
        ORDER_TASKS_RETRIEVED,
        ORDER_TASK_UPDATED,
        ORDER_DETAILS_UPDATED,
        ORDER_BRIEF_DETAILS_RETRIEVED,
        ORDER_DETAILS_RETRIEVED
    }

    private final Handler mHandler;

    /**
     * Each constant's name() is the Bundle key, so the put and get sides stay in step as long as
     * both use the same constant.
     */
    private enum DataKeys {
        DATE_DATA,
        ORDERS_DATE_DATA,
        ORDER_TASKS_DATA,
        ORDER_ID,
        ORDER_BRIEF_DATA,
        ORDER_DETAILS
    }

    public DBSupervisorAction(SupervisorDao supervisorDao) {
        this.mSupervisorDao = supervisorDao;
        // create handler to deliver data to the UI on the main thread
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.what is always the ordinal of a ThreadCalls constant set by this class, so
                // the enum order only needs to agree with itself. A what value outside the enum's
                // range would throw here.
                ThreadCalls threadCall = ThreadCalls.values()[msg.what];
                switch (threadCall) {
                    case DATABASE_REFRESHED:
                        if (DBSupervisorAction.this.onDatesRetrievedListener != null) {
                            // After a refresh, the dates are re-read on a new thread with isFirst
                            // false, so the listener gets a list even when the table is now empty.
                            getWeeklyCalendarOrdersData(DBSupervisorAction.this.onDatesRetrievedListener, false);
                        }
                        break;

                    case DATES_RETRIEVED:
                        if (DBSupervisorAction.this.onDatesRetrievedListener != null) {
                            List<CalendarWeekModel> calendarWeekModelList =
                                    new ArrayList<>((LinkedHashSet<CalendarWeekModel>) msg.getData()
                                            .getSerializable(DataKeys.DATE_DATA.name()));
                            DBSupervisorAction.this.onDatesRetrievedListener.onDatesRetrieved(calendarWeekModelList);
                        }
                        break;

                    case ORDERS_FOR_DATE_RETRIEVED:
                        if (DBSupervisorAction.this.onOrdersForDateRetrievedListener != null) {
                            List<ListOrderModel> listOrderModelList =
                                    (ArrayList<ListOrderModel>) msg.getData()
                                            .getSerializable(DataKeys.ORDERS_DATE_DATA.name());
                            DBSupervisorAction.this.onOrdersForDateRetrievedListener.onOrdersForDateRetrieved(listOrderModelList);
                        }
                        break;

                    case ORDER_TASKS_RETRIEVED:
                        if (DBSupervisorAction.this.onOrderTasksDataRetrieved != null) {
                            List<OrderTaskModel> orderTaskModelList =
                                    (ArrayList<OrderTaskModel>) msg.getData()
                                            .getSerializable(DataKeys.ORDER_TASKS_DATA.name());
                            DBSupervisorAction.this.onOrderTasksDataRetrieved.onOrderTasksDataRetrieved(orderTaskModelList);
                        }
                        break;

                    case ORDER_TASK_UPDATED:
                        if (DBSupervisorAction.this.onOrderTaskUpdatedToDBListener != null) {
                            DBSupervisorAction.this.onOrderTaskUpdatedToDBListener.onOrderTaskUpdated();
                        }
                        break;

                    case ORDER_DETAILS_RETRIEVED:
                        if (DBSupervisorAction.this.onOrderDetailsRetrievedListener != null) {
                            String orderDetails = msg.getData().getString(DataKeys.ORDER_DETAILS.name(), null);
                            DBSupervisorAction.this.onOrderDetailsRetrievedListener.onOrderDetailsRetrieved(orderDetails);
                        }
                        break;

                    case ORDER_DETAILS_UPDATED:
                        if (DBSupervisorAction.this.onOrderDetailsRetrievedListener != null) {
                            String orderId = msg.getData().getString(DataKeys.ORDER_ID.name(), null);
                            // The listener gets the JSON read back from the DAO after the update,
                            // not the string that was passed to updateOrderDetails.
                            getOrderDetails(orderId, DBSupervisorAction.this.onOrderDetailsRetrievedListener);
                        }
                        break;

                    case ORDER_BRIEF_DETAILS_RETRIEVED:
                        if (DBSupervisorAction.this.onOrderForDateRetrievedListener != null) {
                            // This is null when the order's date was not found, and the listener
                            // receives that null.
                            ListOrderModel orderModel = (ListOrderModel) msg.getData()
                                    .getSerializable(DataKeys.ORDER_BRIEF_DATA.name());
                            DBSupervisorAction.this.onOrderForDateRetrievedListener.onOrderForDateRetrieved(orderModel);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }

    /**
     * This function is return the weekly order calender to UI in format as {@link CalendarWeekModel}
     *
     * @param onDatesRetrievedListener callback to return result
     * @param isFirst                  true if no result should be sent when there are no dates,
     *                                 false to always send the result
     */
    public void getWeeklyCalendarOrdersData(OnDatesRetrievedListener onDatesRetrievedListener, final boolean isFirst) {
        this.onDatesRetrievedListener = onDatesRetrievedListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A new SimpleDateFormat is made on each run because these formatters are not
                // thread-safe and the method can run on several threads at once.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat dayNameFormat = new SimpleDateFormat("EE");
                // current date is needed so that the current day gets highlighted in the calendar
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(TimeZone.getDefault());
                long milliSeconds = System.currentTimeMillis();
                // As milliseconds may have time also, so we need to trim that and just go with day month and year
                Date currentDate = new Date(milliSeconds);
                try {
                    // Formatting and then parsing with "yyyy-MM-dd" drops the time of day. For
                    // example, 14:35 local time on a given day becomes 00:00 of that day, which
                    // compares equal to a row date parsed the same way. If parsing fails, the time
                    // stays in, and no entry is marked current.
                    currentDate = dateFormat.parse(dateFormat.format(currentDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Get all the previous entries and iterate over it and send highlighted flag
                // in calendar data if order for date index not null
                List<DateOrdersEntity> dateOrdersEntityList = mSupervisorDao.getAllDateOrders();
                // The LinkedHashSet keeps rows in DAO order and holds at most one entry per
                // CalendarWeekModel equality.
                LinkedHashSet<CalendarWeekModel> calendarWeekModels = new LinkedHashSet<>();
                for (DateOrdersEntity dateOrdersEntity : dateOrdersEntityList) {
                    try {
                        // A row whose date does not parse is skipped after its stack trace is
                        // printed.
                        Date entryDate = dateFormat.parse(dateOrdersEntity.date);
                        calendar.setTime(entryDate);
                        boolean isCurrent = entryDate.compareTo(currentDate) == 0;
                        CalendarWeekModel calendarWeekModel;
                        String dayName = dayNameFormat.format(entryDate);
                        int date = calendar.get(Calendar.DAY_OF_MONTH);
                        if (dateOrdersEntity.orderId != null) {
                            calendarWeekModel = new CalendarWeekModel(dayName, date, isCurrent, true, dateOrdersEntity.date);
                            // Removing before adding lets a row with an order replace an equal
                            // entry that is already in the set, where a plain add would keep the
                            // first one. The replaced entry moves to the end of the iteration
                            // order.
                            calendarWeekModels.remove(calendarWeekModel);
                            calendarWeekModel = new CalendarWeekModel(dayName, date, isCurrent, true, dateOrdersEntity.date);
                            calendarWeekModels.add(calendarWeekModel);
                        } else {
                            calendarWeekModel = new CalendarWeekModel(dayName, date, isCurrent, false, dateOrdersEntity.date);
                            // If an equal entry already exists, this add leaves it unchanged. A
                            // row without an order never replaces one.
                            calendarWeekModels.add(calendarWeekModel);
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
                // send data if datasets are present, or always when not in first call mode
                if (!calendarWeekModels.isEmpty() || !isFirst) {
                    Message message = Message.obtain();
                    message.what = ThreadCalls.DATES_RETRIEVED.ordinal();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(DataKeys.DATE_DATA.name(), calendarWeekModels);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * As we get response from server, our first call is supposed to delete older
     * entries regarding dates and order for dates and compare orders and delete older version of order, if any newer version exist.
     * So here is the implementation where at first we create all the new {@link DateOrdersEntity} and {@link OrdersEntity} from
     * {@link Order} then compare with older version of orders and update/delete/add entries based on new ones,
     * delete previous dates and insert the current new date entries to db
     *
     * @param onDatesRetrievedListener callback to return result
     * @param orders                   Entity classes to save response from server to db
     */
    public void insertOrUpdateDatesAndOrders(OnDatesRetrievedListener onDatesRetrievedListener, final List<Order> orders) {
        this.onDatesRetrievedListener = onDatesRetrievedListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The date rows and the new order list are built from the server orders before any
                // DB write. Orders are reconciled first, then the date table is replaced, and only
                // then is the refresh posted, so the re-read sees both tables updated.
                List<DateOrdersEntity> dateEntitiesCurrentlist = getDateOrderEntityList(orders);
                List<OrdersEntity> newOrdersEntityList = getNewOrdersEntityList(orders);
                List<OrdersEntity> oldOrdersEntityList = getOldOrdersEntityList();
                compareAndUpdateWithNewOrders(newOrdersEntityList, oldOrdersEntityList);
                deleteOldDateEnteriesAndUpdateWithNewData(dateEntitiesCurrentlist);

                Message message = Message.obtain();
                message.what = ThreadCalls.DATABASE_REFRESHED.ordinal();
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Compare orders from Server and from DB, update/delete the older entered orders and add the new ones
     *
     * @param newOrdersList List of order entities from server response
     * @param oldOrdersList List of older order entities entered already in DB
     */
    private void compareAndUpdateWithNewOrders(List<OrdersEntity> newOrdersList, List<OrdersEntity> oldOrdersList) {
        List<OrdersEntity> updateOldEntities = new ArrayList<>();
        List<OrdersEntity> deleteOldEntities = new ArrayList<>();
        List<OrdersEntity> addNewEntities = new ArrayList<>();
        for (OrdersEntity oldEntity : oldOrdersList) {
            // Matching uses OrdersEntity equality through contains and indexOf. When the new list
            // holds equal duplicates, the first one is used for the update.
            if (newOrdersList.contains(oldEntity)) {
                OrdersEntity newOrderEntity = newOrdersList.get(newOrdersList.indexOf(oldEntity));
                // Only these four fields are copied onto the stored entity, so every other column
                // of the existing row keeps its stored value.
                oldEntity.fromAddress = newOrderEntity.fromAddress;
                oldEntity.toAddress = newOrderEntity.toAddress;
                oldEntity.timeSlot = newOrderEntity.timeSlot;
                oldEntity.moveType = newOrderEntity.moveType;
                updateOldEntities.add(oldEntity);
            } else {
                deleteOldEntities.add(oldEntity);
            }
        }
        for (OrdersEntity ordersEntity : newOrdersList) {
            if (!oldOrdersList.contains(ordersEntity)) {
                // An entity whose equal is already stored is not added. Equal duplicates that are
                // new are all added.
                addNewEntities.add(ordersEntity);
            }
        }
        // The DAO gets update, then delete, then insert, even when a list is empty.
        updateOrdersEntities(updateOldEntities);
        deleteOrdersEntities(deleteOldEntities);
        addOrdersEntities(addNewEntities);
    }

    /**
     * Order entities to be updated
     *
     * @param updateOldEntities list of old entries to be updated
     */
    private void updateOrdersEntities(List<OrdersEntity> updateOldEntities) {
        mSupervisorDao.updateOrders(updateOldEntities);
    }

    /**
     * Order entities to be deleted
     *
     * @param deleteOldEntities list of old entries to be deleted
     */
    private void deleteOrdersEntities(List<OrdersEntity> deleteOldEntities) {
        mSupervisorDao.deleteOrders(deleteOldEntities);
    }

    /**
     * Order entities to be added
     *
     * @param addNewEntities list of new entries to be added
     */
    private void addOrdersEntities(List<OrdersEntity> addNewEntities) {
        mSupervisorDao.insertOrders(addNewEntities);
    }

    private List<OrdersEntity> getOldOrdersEntityList() {
        return mSupervisorDao.getAllOrders();
    }

    private List<OrdersEntity> getNewOrdersEntityList(List<Order> orders) {
        List<OrdersEntity> newOrdersEntityList = new ArrayList<>();
        for (Order order : orders) {
            newOrdersEntityList.addAll(order.getOrdersList());
        }
        return newOrdersEntityList;
    }

    private void deleteOldDateEnteriesAndUpdateWithNewData(List<DateOrdersEntity> dateOrdersEntityList) {
        // First delete the previous date entries from db and then add the latest ones from server.
        mSupervisorDao.deleteAllDateOrders();
        mSupervisorDao.insertCurrentDates(dateOrdersEntityList);
    }

    private List<DateOrdersEntity> getDateOrderEntityList(List<Order> orders) {
        List<DateOrdersEntity> dateOrdersEntityList = new ArrayList<>();
        for (Order order : orders) {
            List<OrdersEntity> ordersEntityList = order.getOrdersList();
            // Each order on a date gets its own row, and a date with no orders gets one row whose
            // orderId is left unset. For example, a date with 2 orders gives 2 rows and a date
            // with 0 orders gives 1 row. A row without an orderId is shown in the calendar without
            // the highlighted flag.
            if (ordersEntityList.size() > 0) {
                for (OrdersEntity ordersEntity : ordersEntityList) {
                    DateOrdersEntity dateOrdersEntity = new DateOrdersEntity();
                    dateOrdersEntity.date = order.getDate();
                    dateOrdersEntity.orderId = ordersEntity.getOrderId();
                    dateOrdersEntityList.add(dateOrdersEntity);
                }
            } else {
                DateOrdersEntity dateOrdersEntity = new DateOrdersEntity();
                dateOrdersEntity.date = order.getDate();
                dateOrdersEntityList.add(dateOrdersEntity);
            }
        }
        return dateOrdersEntityList;
    }

    /**
     * Callback for details for dates.
     */
    public interface OnDatesRetrievedListener {
        /**
         * Returns list of {@link CalendarWeekModel} to UI
         */
        void onDatesRetrieved(List<CalendarWeekModel> dateList);
    }

    /**
     * Callback for details for orders for date.
     */
    public interface OnOrdersForDateRetrievedListener {
        /**
         * Returns the order details for orders in {@link ListOrderModel} form related to date
         */
        void onOrdersForDateRetrieved(List<ListOrderModel> orderModelList);
    }

    /**
     * Callback for tasks related to Order
     */
    public interface OnOrderTasksDataRetrievedListener {
        /**
         * Returns the list of {@link OrderTaskModel} for order
         */
        void onOrderTasksDataRetrieved(List<OrderTaskModel> taskModelList);
    }

    /**
     * After event for order checked/unchecked, after updating db, it will callback this function
     */
    public interface OnOrderTaskUpdatedToDBListener {
        /**Updated event for order recorded*/
        void onOrderTaskUpdated();
    }

    /**
     * after the callback for order details call
     */
    public interface OnOrderDetailsRetrievedListener {
        /**
         * This will return the details of order in JSON format
         */
        void onOrderDetailsRetrieved(String orderDetailsJSON);
    }

    /**
     * After order detail saved to db, this callback will work
     */
    public interface OnOrderForDateRetrievedListener {
        /**
         * This will return {@link ListOrderModel} details of order to add on calender
         */
        void onOrderForDateRetrieved(ListOrderModel orderListData);

    }

    /**
     * This method is used to retrieve the order details for a date from db
     * @param onOrdersForDateRetrievedListener callback to get order details for date from db
     * @param selectedDate date string
     */
    public void getOrdersForDate(OnOrdersForDateRetrievedListener onOrdersForDateRetrievedListener, final String selectedDate) {
        this.onOrdersForDateRetrievedListener = onOrdersForDateRetrievedListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = ThreadCalls.ORDERS_FOR_DATE_RETRIEVED.ordinal();
                Bundle bundle = new Bundle();
                bundle.putSerializable(DataKeys.ORDERS_DATE_DATA.name(),
                        new ArrayList<>(mSupervisorDao.getOrderListForDate(selectedDate)));
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Fetches the tasks for an order
     * @param onOrderTasksDataRetrieved callback to get task lists with status
     * @param orderId id of order
     */
    public void getOrderTasks(OnOrderTasksDataRetrievedListener onOrderTasksDataRetrieved, final long orderId) {
        this.onOrderTasksDataRetrieved = onOrderTasksDataRetrieved;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message.what = ThreadCalls.ORDER_TASKS_RETRIEVED.ordinal();
                Bundle bundle = new Bundle();
                bundle.putSerializable(DataKeys.ORDER_TASKS_DATA.name(),
                        new ArrayList<>(mSupervisorDao.getOrderTasks(orderId)));
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * To update the check/uncheck status of task for order and return callback after operation
     * @param onOrderTaskUpdatedToDBListener callback after update
     * @param orderTaskModel update task model object for order
     */
    public void updateEventListForOrder(OnOrderTaskUpdatedToDBListener onOrderTaskUpdatedToDBListener, final OrderTaskModel orderTaskModel) {
        this.onOrderTaskUpdatedToDBListener = onOrderTaskUpdatedToDBListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The event takes its done state, IDs and timestamp from the task model. No clock
                // value is added here.
                OrdersEventEntity event = new OrdersEventEntity();
                event.isDone = orderTaskModel.isChecked();
                event.orderId = orderTaskModel.getOrderId();
                event.taskId = orderTaskModel.getTaskId();
                event.timestamp = orderTaskModel.getTimeStamp();
                mSupervisorDao.insertOrderTask(event);
                Message message = Message.obtain();
                message.what = ThreadCalls.ORDER_TASK_UPDATED.ordinal();
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * From db, this will fetch the order JSON stored earlier and return a callback
     * @param orderId order whose details are fetched
     * @param onOrderDetailsRetrievedListener callback to receive order JSON
     */
    public void getOrderDetails(final String orderId, OnOrderDetailsRetrievedListener onOrderDetailsRetrievedListener) {
        this.onOrderDetailsRetrievedListener = onOrderDetailsRetrievedListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String orderDetails = mSupervisorDao.getOrderDetails(orderId);
                Message message = Message.obtain();
                message.what = ThreadCalls.ORDER_DETAILS_RETRIEVED.ordinal();
                Bundle bundle = new Bundle();
                bundle.putString(DataKeys.ORDER_DETAILS.name(), orderDetails);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }).start();

    }

    /**
     * To update the order details JSON for an order
     * @param orderId order id to be updated
     * @param orderDetailsJSON details of order in JSON format
     * @param onOrderDetailsRetrievedListener callback for details after updating it to db
     */
    public void updateOrderDetails(final String orderId,
                                   final String orderDetailsJSON, OnOrderDetailsRetrievedListener onOrderDetailsRetrievedListener) {
        this.onOrderDetailsRetrievedListener = onOrderDetailsRetrievedListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The DAO takes the JSON first and the ID second, which is the reverse of this
                // method's parameters.
                mSupervisorDao.updateOrderDetails(orderDetailsJSON, orderId);
                Message message = Message.obtain();
                message.what = ThreadCalls.ORDER_DETAILS_UPDATED.ordinal();
                Bundle bundle = new Bundle();
                // Only the ID is sent, and the handler reloads the details with it.
                bundle.putString(DataKeys.ORDER_ID.name(), orderId);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * If the order's date exists in db, save the order details to db and return the order details
     * for the calendar through {@code OnOrderForDateRetrievedListener}; otherwise null is returned
     * @param orderForDateRetrievedListener callback to receive order data
     * @param orderForCreate Entity to be saved/updated
     */
    public void insertOrderAndRetrieveDetails(OnOrderForDateRetrievedListener orderForDateRetrievedListener, final OrdersEntity orderForCreate) {
        this.onOrderForDateRetrievedListener = orderForDateRetrievedListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ListOrderModel orderModel = null;
                String date = null;
                try {
                    // The timestamp is parsed and re-formatted with the same server format. If
                    // parsing fails, date stays null and is still passed to isDateExist.
                    date = AppController.getFormatOfServerDate().format(AppController.getFormatOfServerDate().parse(orderForCreate.timestamp));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Only orders whose date already has a row are stored. Otherwise nothing is
                // written and null is sent to the listener.
                boolean isDateExist = mSupervisorDao.isDateExist(date) > 0;
                if (isDateExist) {
                    DateOrdersEntity dateOrdersEntity = new DateOrdersEntity();
                    dateOrdersEntity.date = date;
                    dateOrdersEntity.orderId = orderForCreate.orderId;
                    compareAndUpdateDateOrdersAndOrders(dateOrdersEntity, orderForCreate);
                    orderModel = new ListOrderModel();
                    orderModel.date = date;
                    orderModel.moveType = orderForCreate.moveType;
                    orderModel.orderId = orderForCreate.orderId;
                    orderModel.fromAddress = orderForCreate.fromAddress;
                    orderModel.timeSlot = orderForCreate.timeSlot;
                    orderModel.toAddress = orderForCreate.toAddress;
                }
                Message message = Message.obtain();
                message.what = ThreadCalls.ORDER_BRIEF_DETAILS_RETRIEVED.ordinal();
                Bundle bundle = new Bundle();
                // orderModel is null when the date did not exist, and that null is what the
                // listener receives.
                bundle.putSerializable(DataKeys.ORDER_BRIEF_DATA.name(), orderModel);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * update an existing order entry and then add the order and its date entity to db
     * @param dateOrdersEntity Dates entity
     * @param ordersEntity Order Entity for corresponding date
     */
    private void compareAndUpdateDateOrdersAndOrders(final DateOrdersEntity dateOrdersEntity, OrdersEntity ordersEntity) {
        // The existing-order update runs before the order and its date row are inserted.
        mSupervisorDao.updateIfOrderExist(dateOrdersEntity.orderId);
        insertOrder(ordersEntity);
        mSupervisorDao.insertDateOrder(dateOrdersEntity);
    }

    /**
     * insert orders to db
     * @param ordersEntity order entity to be added
     */
    private void insertOrder(OrdersEntity ordersEntity) {
        mSupervisorDao.insertOrder(ordersEntity);
    }

}
