package com.fendezo.supervisorapp.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The circleprogress donut, taking a float progress as well. The library view keeps whole
 * percents, so a fraction is dropped: 42.7 shows 42.
 */
public class DonutProgress extends com.github.lzyzsd.circleprogress.DonutProgress {

    public DonutProgress(Context context) {
        super(context);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(float progress) {
        setProgress((int) progress);
    }
}
