/*
 * Gson model of the reply that lists orders for a date range. Gson fills the fields directly, so a
 * reply without "result" or "order" leaves that getter returning null rather than an empty list.
 */
package com.fendezo.supervisorapp.model.order_date;

import com.fendezo.supervisorapp.model.Order;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the order list for a date range: {"result": {"order": [Order]}}.
 */
public class GetOrderForDate {

    @SerializedName("result")
    @Expose
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {

        @SerializedName("order")
        @Expose
        private List<Order> order;

        public List<Order> getOrder() {
            return order;
        }
    }
}
