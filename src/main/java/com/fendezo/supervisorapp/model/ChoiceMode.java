/*
 * Contract for tracking checked list positions, single or multiple, and saving them through a
 * Bundle.
 */
package com.fendezo.supervisorapp.model;

import android.os.Bundle;

public interface ChoiceMode {
    void setChecked(int position, boolean value);
    boolean isChecked(int position);
    void onSaveInstanceState(Bundle bundle);
    void onRestoreInstanceState(Bundle savedInstanceState);
    boolean isSingleChoice();
    int getCheckedPosition();
}
