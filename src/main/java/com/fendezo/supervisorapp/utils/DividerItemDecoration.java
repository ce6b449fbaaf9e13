/*
 * Paints a horizontal divider under each child the RecyclerView currently has laid out, spanning
 * the list's width inside its left and right padding. The drawable comes either from a given
 * resource id or from the theme's listDivider attribute.
 */
package com.fendezo.supervisorapp.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final Drawable divider;

    // Constructor to set our divider programmatically
    public DividerItemDecoration(Context context, int resId) {
        divider = ContextCompat.getDrawable(context, resId);
    }

    // Constructor uses theme defined divider
    @SuppressWarnings("unused")
    public DividerItemDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        // Index 0 is the only entry of ATTRS. The theme must define listDivider for divider to be
        // non-null.
        divider = styledAttributes.getDrawable(0);
        // The TypedArray must be recycled once it has been read, so the framework can reuse it.
        styledAttributes.recycle();
    }

    // Draws a horizontal divider below each element
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Example: a child whose bottom is at 200 px, with a bottom margin of 8 and a 2 px
            // tall drawable, gets bounds from top 208 to bottom 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
