package com.fendezo.supervisorapp.fragments;

import com.fendezo.supervisorapp.R;
import com.fendezo.supervisorapp.utils.AppController;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

/**
 * Lists local packing specs from the Firebase snapshot cached in AppController, as
 * IntercityPackingSpec does for intercity moves. The list can be searched by the ITEMS field.
 */
public class LocalPackingSpec extends IntercityPackingSpec {

    public static LocalPackingSpec newInstance() {
        return new LocalPackingSpec();
    }

    @Override
    protected DataSnapshot getSpec() {
        return AppController.localPackingSpec;
    }

    @Override
    protected DatabaseError getSpecError() {
        return AppController.localPackingSpecError;
    }

    @Override
    protected void reloadSpec() {
        AppController.getLocalPackingSpec();
    }

    @Override
    protected int getTitle() {
        return R.string.local_spec;
    }
}
