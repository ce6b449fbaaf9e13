/*
 * Serializable order summary with Room column mappings: order id as primary key, from and to
 * addresses, move type, time slot and date.
 */
package com.fendezo.supervisorapp.model;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.PrimaryKey;

import com.fendezo.supervisorapp.utils.AppController;

import java.io.Serializable;

public class ListOrderModel implements Serializable {
    @PrimaryKey
    @ColumnInfo(name = "order_id")
    public long orderId;

    //from onwards
    @ColumnInfo(name = "from_address")
    public String fromAddress;


    //to onwards
    @ColumnInfo(name = "to_address")
    public String toAddress;

    //move type
    @ColumnInfo(name = "move_type")
    public String moveType;

    //time slot
    @ColumnInfo(name = "time_slot")
    public String timeSlot;

    /**
     * Passes the raw timeSlot to AppController.getTimeSlot and returns its converted string; the
     * stored value is left unchanged.
     */
    public String getTimeSlotAsStandardTime(){
        return AppController.getTimeSlot(timeSlot);
    }

    //date
    @ColumnInfo(name = "date")
    public String date;
}
