/*
 * Wraps a list of payment dues under the key payment_dues, with an optional boxed order id.
 */
package com.fendezo.supervisorapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentDues {

    /**
     * Stays null, not empty, when the key is missing or no list is passed in.
     */
    @Expose
    @SerializedName("payment_dues")
    private List<PaymentDue> paymentDues = null;
    @Expose
    @SerializedName("order_id")
    private Long orderId;

    public PaymentDues() {
    }

    public PaymentDues(Long orderId, List<PaymentDue> paymentDues) {
        this.orderId = orderId;
        this.paymentDues = paymentDues;
    }
    /**
     * Leaves orderId null; the boxed Long lets null mean no order id.
     */
    public PaymentDues(List<PaymentDue> paymentDues) {
        this.paymentDues = paymentDues;
    }

    public List<PaymentDue> getPaymentDues() {
        return paymentDues;
    }

    public void setPaymentDues(List<PaymentDue> paymentDues) {
        this.paymentDues = paymentDues;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }


}
