/*
 * Describes one row of orders_events that records whether a task of an order is done and when.
 * Deleting the parent order removes its event rows.
 */
package com.fendezo.supervisorapp.db.entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

@Entity(tableName = "orders_events",
        foreignKeys = @ForeignKey(entity = OrdersEntity.class,
                parentColumns = "order_id",
                childColumns = "order_id",
                onDelete = ForeignKey.CASCADE),
        indices = @Index(value = "order_id")
)
public class OrdersEventEntity {

    @PrimaryKey(autoGenerate = true)
    public int id;

    /**
     * Primitive long, so every event row must name an order. A missing order would show up as 0.
     */
    @ColumnInfo(name = "order_id")
    public long orderId;

    /**
     * Boxed, so the column can hold null.
     */
    @ColumnInfo(name = "task_id")
    public Integer taskId;

    @ColumnInfo(name = "is_done")
    public boolean isDone;

    public String timestamp;
}
