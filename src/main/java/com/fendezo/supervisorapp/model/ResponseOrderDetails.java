package com.fendezo.supervisorapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the order details call: {"result": OrderDetails}.
 */
public class ResponseOrderDetails {

    @SerializedName("result")
    @Expose
    private OrderDetails result;

    public OrderDetails getResult() {
        return result;
    }
}
