/*
 * Holds one payment due as Gson maps it from a JSON object with snake_case keys, each key named by
 * its @SerializedName. The class does no computation: each getter and setter only reads or writes
 * its field. Primitive fields keep 0, 0.0 or false when a key is missing. The Object-typed fields
 * take whatever JSON value Gson finds, so callers must check their runtime type before use.
 * @Expose matters only if the Gson instance is built to exclude fields without it.
 */
package com.fendezo.supervisorapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentDue {

    /**
     * Server-side id of this due; a missing key leaves it at 0, so 0 cannot be told apart from
     * absent.
     */
    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("order_id")
    @Expose
    private int orderId;

    @SerializedName("association_id")
    @Expose
    private int associationId;

    @SerializedName("association_type")
    @Expose
    private String associationType;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("description")
    @Expose
    private String description;

    /**
     * Amount and tax are doubles, so a JSON value such as 12.5 keeps its fraction; no rounding is
     * done here.
     */
    @SerializedName("amount")
    @Expose
    private double amount;

    /**
     * Declared as Object, so Gson stores a JSON number as Double, a string as String, and JSON
     * null or a missing key as null; the same holds for discountedTax, deletedAt and
     * collectedByVendor.
     */
    @SerializedName("discounted_amount")
    @Expose
    private Object discountedAmount;

    @SerializedName("tax")
    @Expose
    private double tax;

    @SerializedName("discounted_tax")
    @Expose
    private Object discountedTax;

    /**
     * An int field, so the JSON value must be a whole number such as 2; a fractional value like
     * 1.5 makes Gson fail the parse.
     */
    @SerializedName("surge_factor")
    @Expose
    private int surgeFactor;

    @SerializedName("payment_enabled")
    @Expose
    private boolean paymentEnabled;

    @SerializedName("deleted_at")
    @Expose
    private Object deletedAt;

    /**
     * Timestamps stay as the raw strings the server sends; no date parsing is done in this class.
     */
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    @SerializedName("has_modifiable_surge")
    @Expose
    private boolean hasModifiableSurge;

    @SerializedName("collected_by_vendor")
    @Expose
    private Object collectedByVendor;

    @SerializedName("invoiceable")
    @Expose
    private boolean invoiceable;

    /**
     * Boxed Integer, unlike the other ids, so null means no payment record while 0 stays a real
     * value.
     */
    @SerializedName("payment_record_id")
    @Expose private Integer paymentRecordId;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getAssociationId() {
        return associationId;
    }

    public void setAssociationId(int associationId) {
        this.associationId = associationId;
    }

    public String getAssociationType() {
        return associationType;
    }

    public void setAssociationType(String associationType) {
        this.associationType = associationType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Returns the raw Gson value; cast it only after an instanceof check, since its type follows
     * the JSON.
     */
    public Object getDiscountedAmount() {
        return discountedAmount;
    }

    public void setDiscountedAmount(Object discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public Object getDiscountedTax() {
        return discountedTax;
    }

    public void setDiscountedTax(Object discountedTax) {
        this.discountedTax = discountedTax;
    }

    public int getSurgeFactor() {
        return surgeFactor;
    }

    public void setSurgeFactor(int surgeFactor) {
        this.surgeFactor = surgeFactor;
    }

    public boolean isPaymentEnabled() {
        return paymentEnabled;
    }

    public void setPaymentEnabled(boolean paymentEnabled) {
        this.paymentEnabled = paymentEnabled;
    }

    public Object getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Object deletedAt) {
        this.deletedAt = deletedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isHasModifiableSurge() {
        return hasModifiableSurge;
    }

    public void setHasModifiableSurge(boolean hasModifiableSurge) {
        this.hasModifiableSurge = hasModifiableSurge;
    }

    public Object getCollectedByVendor() {
        return collectedByVendor;
    }

    public void setCollectedByVendor(Object collectedByVendor) {
        this.collectedByVendor = collectedByVendor;
    }

    public boolean isInvoiceable() {
        return invoiceable;
    }

    public void setInvoiceable(boolean invoiceable) {
        this.invoiceable = invoiceable;
    }

    public Integer getPaymentRecordId() {
        return paymentRecordId;
    }

    public void setPaymentRecordId(Integer paymentRecordId) {
        this.paymentRecordId = paymentRecordId;
    }

}
