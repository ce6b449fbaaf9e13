/*
 * Serializable value for one day in a week strip: weekday name, day of month, full date string,
 * and flags for whether it is selected and whether orders exist on it.
 */
package com.fendezo.supervisorapp.model;

import java.io.Serializable;

public class CalendarWeekModel implements Serializable {
    private String dayOfWeek;
    private Integer dateOfMonth;
    private boolean isSelected = false;
    private boolean ordersExist = false;
    /**
     * Final and set only in the constructor with no setter, so the date string never changes after
     * creation.
     */
    private final String date;

    /**
     * Takes a primitive int day of month and boxes it into the Integer field.
     */
    public CalendarWeekModel(String dayOfWeek, int dayOfMonth, boolean isSelected, boolean ordersExist, String date) {
        this.dateOfMonth = dayOfMonth;
        this.dayOfWeek = dayOfWeek;
        this.isSelected = isSelected;
        this.ordersExist = ordersExist;
        this.date = date;
    }

    public Integer getDateOfMonth() {
        return dateOfMonth;
    }

    public void setDateOfMonth(int dayOfMonth) {
        this.dateOfMonth = dayOfMonth;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isOrdersExist() {
        return ordersExist;
    }

    public void setOrdersExist(boolean ordersExist) {
        this.ordersExist = ordersExist;
    }

    /**
     * Equality looks only at dateOfMonth, so two entries with the same day number are equal even
     * when their weekday, flags or date strings differ; hashCode matches by returning that same
     * number.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarWeekModel && ((CalendarWeekModel) o).dateOfMonth == this.dateOfMonth;
    }

    @Override
    public int hashCode() {
        return dateOfMonth;
    }

    public String getDate() {
        return date;
    }
}
