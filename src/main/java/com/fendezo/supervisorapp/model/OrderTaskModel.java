package com.fendezo.supervisorapp.model;

import java.io.Serializable;

/**
 * A task of an order's flow. Task definitions come from the Firebase node "EVENTS" (keys taskId,
 * title, subTitle, url, tag, Experience_Level); orderId, checked and timeStamp come from the
 * orders_events table. Two models are equal when their task ids are.
 */
public class OrderTaskModel implements Serializable, Cloneable {

    /**
     * Tags of the tasks that drive tracking; the tag is also the event name sent to the server.
     */
    public static final String START_TO_SOURCE = "start_to_source";
    public static final String WISH_CUSTOMER_LOCAL = "wish_customer_local";
    public static final String WISH_CUSTOMER_INTERCITY = "wish_customer_intercity";

    public int taskId;
    public String tag;
    public int Experience_Level;
    private String title;
    private String subTitle;
    private String url;
    private long orderId;
    private boolean checked;
    private String timeStamp;

    public OrderTaskModel() {
    }

    public int getTaskId() {
        return taskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getExperienceLevel() {
        return Experience_Level;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * A shallow copy; null if the copy fails.
     */
    @Override
    public OrderTaskModel clone() {
        try {
            return (OrderTaskModel) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OrderTaskModel && ((OrderTaskModel) o).taskId == taskId;
    }

    @Override
    public int hashCode() {
        return taskId;
    }
}
