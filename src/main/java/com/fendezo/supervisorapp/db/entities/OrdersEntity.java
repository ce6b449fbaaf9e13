/*
 * Describes one order row keyed by the server's order_id, which the date, media, event and upload
 * tables reference with cascading deletes. Gson fills the annotated fields from JSON, and
 * timestamp is read from JSON but never stored. Equality and hashing both use orderId only, so the
 * two stay consistent.
 */
package com.fendezo.supervisorapp.db.entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Entity(tableName = "orders")
public class OrdersEntity {
    @PrimaryKey
    @Expose
    @SerializedName("order_id")
    @ColumnInfo(name = "order_id")
    public long orderId;

    @Expose
    @ColumnInfo(name = "from_address")
    @SerializedName("from_address")
    public String fromAddress;

    /**
     * Stored by Room but has no SerializedName, so Gson maps it only by its field name.
     */
    @ColumnInfo(name = "order_detail_JSON")
    public String orderDetailJSON;

    @Expose
    @ColumnInfo(name = "move_type")
    @SerializedName("move_type")
    public String moveType;

    @Expose
    @ColumnInfo(name = "time_slot")
    @SerializedName("time_slot")
    public String timeSlot;

    @Expose
    @ColumnInfo(name = "to_address")
    @SerializedName("to_address")
    public String toAddress;

    /**
     * Ignore keeps it out of the orders table. Gson fills it from "order_time".
     */
    @Ignore
    @Expose
    @SerializedName("order_time")
    public String timestamp;

    public long getOrderId() {
        return this.orderId;
    }

    public String getFromAddress() {
        return this.fromAddress;
    }

    public String getMoveType() {
        return this.moveType;
    }

    public String getOrderDetailJSON() {
        return this.orderDetailJSON;
    }

    public String getTimeSlot() {
        return this.timeSlot;
    }

    public String getToAddress() {
        return this.toAddress;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OrdersEntity)) {
            return false;
        }
        return ((OrdersEntity) obj).orderId == this.orderId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low 32, the same result Long.hashCode gives. For
        // example, orderId 5 gives 5, and orderId 2^32 gives (2^32 ^ 1) cast to int, which is 1.
        return (int) (orderId ^ (orderId >>> 32));
    }
}
