/*
 * Base RecyclerView adapter that keeps each item's checked state in a ChoiceMode rather than in
 * views, so selections survive scrolling and, through the save and restore pair, configuration
 * changes. Subclasses call onChecked when a row is toggled and isChecked when binding. In
 * single-choice mode the previously checked row is unchecked on screen before the new position is
 * recorded.
 */
package com.fendezo.supervisorapp.adapters;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.fendezo.supervisorapp.model.ChoiceMode;

public abstract class ChoiceCapableAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    final ChoiceMode choiceMode;
    private final RecyclerView rv;

    public ChoiceCapableAdapter(RecyclerView rv, ChoiceMode choiceMode) {
        this.rv = rv;
        this.choiceMode = choiceMode;
    }

    /**
     * The old holder is found only if it is currently laid out. Rows off screen are cleared in
     * onViewAttachedToWindow when they return.
     */
    void onChecked(int position, boolean isChecked) {
        if (choiceMode.isSingleChoice()) {
            final int oldPosition = choiceMode.getCheckedPosition();
            if (oldPosition >= 0) { // old item was checked
                final MediaPreviewAdapter.ViewHolder holder = (MediaPreviewAdapter.ViewHolder) rv.findViewHolderForAdapterPosition(oldPosition);
                if (holder != null) { // old item is displayed on screen
                    holder.setChecked(false);
                }
            }
        }
        choiceMode.setChecked(position, isChecked);
    }

    boolean isChecked(int position) {
        return choiceMode.isChecked(position);
    }

    public void onSaveInstanceState(Bundle outState) {
        choiceMode.onSaveInstanceState(outState);
    }

    public void onRestoreInstanceState(Bundle savedStates) {
        choiceMode.onRestoreInstanceState(savedStates);
    }

    /**
     * Holders are cast to MediaPreviewAdapter.ViewHolder here and in onChecked, so subclasses must
     * use that holder type.
     */
    @Override
    public void onViewAttachedToWindow(T holder) {
        super.onViewAttachedToWindow(holder);
        // Reattached holders that are not the checked position get their checked look cleared
        if (holder.getAdapterPosition() != choiceMode.getCheckedPosition()) {
            ((MediaPreviewAdapter.ViewHolder) holder).setChecked(false);
        }
    }
}
