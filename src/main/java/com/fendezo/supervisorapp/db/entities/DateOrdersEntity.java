/*
 * Describes one row of the date_orders table, pairing a date string with an order id. Rows are
 * compared by their generated id alone.
 */
package com.fendezo.supervisorapp.db.entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

/**
 * Each row belongs to one order. onDelete is CASCADE, so deleting the order also deletes its date
 * rows.
 */
@Entity(tableName = "date_orders",
        foreignKeys = @ForeignKey(entity = OrdersEntity.class,
                parentColumns = "order_id",
                childColumns = "order_id",
                onDelete = ForeignKey.CASCADE),
        indices = @Index(value = "order_id")
)
public class DateOrdersEntity {

    /**
     * Room fills this in on insert, so every row not yet inserted keeps 0.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @ColumnInfo(name = "order_id")
    public Long orderId = null;

    @ColumnInfo(name = "date")
    public String date;

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DateOrdersEntity)) {
            return false;
        }
        DateOrdersEntity anotherDate = (DateOrdersEntity) obj;
        // Only the generated id is compared, so two rows not yet inserted (both id 0) count as
        // equal even if their dates differ.
        return this.id == anotherDate.id;
    }
}
