/*
 * Bundles the three views of one calendar cell, a container plus day and date labels, so code can
 * reach and update a cell's views together.
 */
package com.fendezo.supervisorapp.model;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stores the view objects themselves, not their text; the setters swap which view instance is
 * held.
 */
public class CalendarModelObject {
    private LinearLayout container;
    private TextView day;
    private TextView date;

    public CalendarModelObject(LinearLayout container, TextView day, TextView date) {
        this.container = container;
        this.day = day;
        this.date = date;
    }

    public LinearLayout getContainer() {
        return container;
    }

    public void setContainer(LinearLayout container) {
        this.container = container;
    }

    public TextView getDay() {
        return day;
    }

    public void setDay(TextView day) {
        this.day = day;
    }

    public TextView getDate() {
        return date;
    }

    public void setDate(TextView date) {
        this.date = date;
    }
}
