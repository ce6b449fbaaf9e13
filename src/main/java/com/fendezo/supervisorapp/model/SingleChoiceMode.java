/*
 * Tracks at most one checked list position and saves it in a Bundle so it survives instance-state
 * restores.
 */
package com.fendezo.supervisorapp.model;

import android.os.Bundle;
import android.widget.AdapterView;

public class SingleChoiceMode implements ChoiceMode
{
    private static final String STATE_CHECKED = "checkedPosition";
    /**
     * INVALID_POSITION means nothing is checked; it is also the start value.
     */
    private int checkedPosition = AdapterView.INVALID_POSITION;

    @Override
    public int getCheckedPosition()
    {
        return checkedPosition;
    }

    @Override
    public void setChecked(int position, boolean checked)
    {
        // Checking replaces any earlier choice. Unchecking clears only when the position matches,
        // so with 3 checked, setChecked(5, false) keeps 3.
        if (checked)
            checkedPosition = position;
        else if (isChecked(position))
            checkedPosition = AdapterView.INVALID_POSITION;
    }

    @Override
    public boolean isChecked(int position)
    {
        return checkedPosition == position;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt(STATE_CHECKED, checkedPosition);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Falls back to no selection when the bundle lacks the key.
        checkedPosition = savedInstanceState.getInt(STATE_CHECKED, AdapterView.INVALID_POSITION);
    }

    @Override
    public boolean isSingleChoice()
    {
        return true;
    }
}
