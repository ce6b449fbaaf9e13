/*
 * Declares Room access for orders, the dates they are listed on (date_orders) and their task
 * events (orders_events). Every insert replaces a conflicting row. date_orders rows link to orders
 * through order_id. getOrderListForDate joins the two, so an order appears under a date only while
 * a date row for that date points to it.
 */
package com.fendezo.supervisorapp.db.daos;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.fendezo.supervisorapp.db.entities.DateOrdersEntity;
import com.fendezo.supervisorapp.db.entities.OrdersEntity;
import com.fendezo.supervisorapp.db.entities.OrdersEventEntity;
import com.fendezo.supervisorapp.model.ListOrderModel;
import com.fendezo.supervisorapp.model.OrderTaskModel;

import java.util.List;

@Dao
public interface SupervisorDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrders(List<OrdersEntity> ordersEntities);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCurrentDates(List<DateOrdersEntity> currentDates);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrderTask(OrdersEventEntity entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrder(OrdersEntity order);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertDateOrder(DateOrdersEntity dateOrder);

    @Delete
    void deleteOrders(List<OrdersEntity> ordersEntities);

    @Update
    void updateOrders(List<OrdersEntity> ordersEntities);

    @Query("update orders set order_detail_JSON = :orderDetailJSON where order_id=:orderId")
    void updateOrderDetails(String orderDetailJSON, String orderId);

    @Query("delete from date_orders")
    void deleteAllDateOrders();

    /**
     * Unlinks the order but keeps its date rows. The date still appears in getAllDateOrders and
     * isDateExist, but the join no longer returns this order.
     */
    @Query("update date_orders set order_id=NULL where order_id=:orderId")
    void updateIfOrderExist(Long orderId);

    @Query("select * from orders")
    List<OrdersEntity> getAllOrders();

    @Query("select * from date_orders order by date")
    List<DateOrdersEntity> getAllDateOrders();

    /**
     * The inner join drops date rows with a NULL order_id, and the results are sorted by
     * time_slot.
     */
    @Query("select o.order_id,o.time_slot,o.to_address,o.from_address,d.date,o.move_type from orders o inner join  date_orders d on o.order_id=d.order_id where d.date=:date order by o.time_slot")
    List<ListOrderModel> getOrderListForDate(String date);

    @Query("select order_id,is_done,timestamp,task_id from orders_events where order_id=:orderId")
    List<OrderTaskModel> getOrderTasks(long orderId);

    /**
     * Returns null when no order has this id.
     */
    @Query("select order_detail_JSON from orders where order_id=:orderId")
    String getOrderDetails(String orderId);

    /**
     * Returns a count of matching date rows rather than a boolean, so 0 means the date is absent.
     * Because the match uses like, any wildcards in date widen it.
     */
    @Query("select count(date) from date_orders where date like :date")
    int isDateExist(String date);
}
