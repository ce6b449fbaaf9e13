/*
 * Gson model for a full order: id and timestamps as strings, property and move type, time slot,
 * lift availability at both ends, from and to addresses, order items, payment dues, service
 * requests, customer, vendor and move-manager contact details, special instructions and a CFT
 * figure. Each field's JSON key comes from @SerializedName, and every field has a plain getter and
 * setter with no checks, so any value read from the server or passed in is stored as it is.
 */
package com.fendezo.supervisorapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Nothing here validates or derives one field from another, so callers reading nested objects or
 * lists must handle null themselves.
 */
public class OrderDetails {

    /**
     * Primitive int, so a missing id reads as 0 rather than null.
     */
    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("order_time")
    @Expose
    private String orderTime;
    @SerializedName("property_type")
    @Expose
    private String propertyType;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    /**
     * Both lift fields are primitive ints; a missing key reads as 0, so 0 cannot be told apart
     * from absent.
     */
    @SerializedName("source_lift_availability")
    @Expose
    private int sourceLiftAvailability;
    @SerializedName("destination_lift_availability")
    @Expose
    private int destinationLiftAvailability;
    @SerializedName("time_slot")
    @Expose
    private String timeSlot;
    @SerializedName("move_type")
    @Expose
    private String moveType;
    @SerializedName("from_address")
    @Expose
    private FromAddress fromAddress;
    @SerializedName("to_address")
    @Expose
    private ToAddress toAddress;
    /**
     * The three lists start null and stay null if the JSON lacks them or the constructor receives
     * null.
     */
    @SerializedName("order_items")
    @Expose
    private List<OrderItems> orderItems = null;
    @SerializedName("payment_dues")
    @Expose
    private List<PaymentDue> paymentDues = null;
    @SerializedName("service_requests")
    @Expose
    private List<ServiceRequest> serviceRequests = null;
    @SerializedName("customer_name")
    @Expose
    private String customerName;
    @SerializedName("customer_phone_number")
    @Expose
    private String customerPhoneNumber;

    @SerializedName("vendor_name")
    @Expose
    private String vendorName;
    /**
     * Stored as a double; the constructor accepts an int and widens it, while setCFT takes a
     * double, so a fractional value only arrives through the setter or JSON.
     */
    @SerializedName("CFT")
    @Expose
    private double CFT;
    @SerializedName("move_manager")
    @Expose
    private String moveManager;
    @SerializedName("special_instruction")
    @Expose
    private String specialInstruction;
    @SerializedName("move_manager_number")
    @Expose
    private String moveManagerNumber;


    /**
     * Arguments follow the field order, with CFT taken as an int; every reference is stored as
     * passed, so the caller's lists and address objects are shared, not copied.
     */
    public OrderDetails(int id, String orderTime, String propertyType,
                        String status, String createdAt, int sourceLiftAvailability,
                        int destinationLiftAvailability, String timeSlot, String moveType,
                        FromAddress fromAddress, ToAddress toAddress, List<OrderItems> orderItems,
                        List<PaymentDue> paymentDues, List<ServiceRequest> serviceRequests, String customerName,
                        String customerPhoneNumber, String vendorName, int CFT, String moveManager, String specialInstruction,
                        String moveManagerNumber) {
        this.id = id;
        this.orderTime = orderTime;
        this.propertyType = propertyType;
        this.status = status;
        this.createdAt = createdAt;
        this.sourceLiftAvailability = sourceLiftAvailability;
        this.destinationLiftAvailability = destinationLiftAvailability;
        this.timeSlot = timeSlot;
        this.moveType = moveType;
        this.fromAddress = fromAddress;
        this.toAddress = toAddress;
        this.orderItems = orderItems;
        this.paymentDues = paymentDues;
        this.serviceRequests = serviceRequests;
        this.customerName = customerName;
        this.customerPhoneNumber = customerPhoneNumber;
        this.vendorName = vendorName;
        this.CFT = CFT;
        this.moveManager = moveManager;
        this.specialInstruction = specialInstruction;
        this.moveManagerNumber = moveManagerNumber;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getSourceLiftAvailability() {
        return sourceLiftAvailability;
    }

    public void setSourceLiftAvailability(int sourceLiftAvailability) {
        this.sourceLiftAvailability = sourceLiftAvailability;
    }

    public int getDestinationLiftAvailability() {
        return destinationLiftAvailability;
    }

    public void setDestinationLiftAvailability(int destinationLiftAvailability) {
        this.destinationLiftAvailability = destinationLiftAvailability;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public String getMoveType() {
        return moveType;
    }

    public void setMoveType(String moveType) {
        this.moveType = moveType;
    }

    /**
     * Returns the stored address object itself, so changes made through it show up in this order.
     */
    public FromAddress getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(FromAddress fromAddress) {
        this.fromAddress = fromAddress;
    }

    public ToAddress getToAddress() {
        return toAddress;
    }

    public void setToAddress(ToAddress toAddress) {
        this.toAddress = toAddress;
    }

    /**
     * Returns the live list, which may be null; adding or removing items changes this order's own
     * list.
     */
    public List<OrderItems> getOrderItems() {
        return orderItems;
    }

    public void setOrderItems(List<OrderItems> orderItems) {
        this.orderItems = orderItems;
    }

    public List<PaymentDue> getPaymentDues() {
        return paymentDues;
    }

    public void setPaymentDues(List<PaymentDue> paymentDues) {
        this.paymentDues = paymentDues;
    }

    public List<ServiceRequest> getServiceRequests() {
        return serviceRequests;
    }

    public void setServiceRequests(List<ServiceRequest> serviceRequests) {
        this.serviceRequests = serviceRequests;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhoneNumber() {
        return customerPhoneNumber;
    }

    public void setCustomerPhoneNumber(String customerPhoneNumber) {
        this.customerPhoneNumber = customerPhoneNumber;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    /**
     * May carry a fraction when set through setCFT or read from JSON, even though the constructor
     * only accepts whole numbers.
     */
    public double getCFT() {
        return CFT;
    }

    public void setCFT(double CFT) {
        this.CFT = CFT;
    }

    public String getMoveManager() {
        return moveManager;
    }

    public void setMoveManager(String moveManager) {
        this.moveManager = moveManager;
    }

    public String getSpecialInstruction() {
        return specialInstruction;
    }

    public void setSpecialInstruction(String specialInstruction) {
        this.specialInstruction = specialInstruction;
    }

    public String getMoveManagerNumber() {
        return moveManagerNumber;
    }

    public void setMoveManagerNumber(String moveManagerNumber) {
        this.moveManagerNumber = moveManagerNumber;
    }
}
