/*
 * Request body for acknowledgePaymentReceived, wrapping one PaymentDues object under the
 * "payment_details" key.
 */
package com.fendezo.supervisorapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentDetails {
    @SerializedName("payment_details")
    @Expose
    private PaymentDues paymentDues = null;

    /**
     * Leaves paymentDues null, which Gson omits from the output unless it is set to serialize
     * nulls.
     */
    public PaymentDetails() {
    }

    public PaymentDetails(PaymentDues paymentDues) {
        this.paymentDues = paymentDues;
    }

    public PaymentDues getPaymentDues() {
        return paymentDues;
    }

    public void setPaymentDues(PaymentDues paymentDues) {
        this.paymentDues = paymentDues;
    }

}
