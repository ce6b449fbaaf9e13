/*
 * Bundles an order id, a status string, a StatusUpdate and a visit flag in one plain object. It
 * has no Gson annotations, so any Gson mapping of it uses the field names as keys.
 */
package com.fendezo.supervisorapp.model.locus_task_update;

public class LocusStorage {

    private String orderID;
    private String status;
    private StatusUpdate statusUpdate;
    private boolean visit;

    /**
     * Stores the given StatusUpdate reference as is, so later changes to that object show through
     * here.
     */
    public LocusStorage(String orderID, String status, StatusUpdate statusUpdate, boolean visit) {
        this.orderID = orderID;
        this.status = status;
        this.statusUpdate = statusUpdate;
        this.visit = visit;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public StatusUpdate getStatusUpdate() {
        return statusUpdate;
    }

    public void setStatusUpdate(StatusUpdate statusUpdate) {
        this.statusUpdate = statusUpdate;
    }

    public boolean isVisit() {
        return visit;
    }

    public void setVisit(boolean visit) {
        this.visit = visit;
    }
}
