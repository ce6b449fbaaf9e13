package com.fendezo.supervisorapp.model;

import com.fendezo.supervisorapp.db.entities.OrdersEntity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One date (yyyy-MM-dd) of the order list reply with the orders of that date.
 */
public class Order {

    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("orders")
    @Expose
    private List<OrdersEntity> ordersList;

    public String getDate() {
        return date;
    }

    /**
     * Never null: a date without orders gives an empty list.
     */
    public List<OrdersEntity> getOrdersList() {
        if (ordersList == null)
            ordersList = new ArrayList<>();
        return ordersList;
    }
}
