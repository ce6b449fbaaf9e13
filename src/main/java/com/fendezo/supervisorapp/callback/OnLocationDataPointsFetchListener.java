/*
 * Callback that receives the list of location entities once a fetch completes.
 */
package com.fendezo.supervisorapp.callback;

import com.fendezo.supervisorapp.db.entities.LocationEntity;

import java.util.List;

public interface OnLocationDataPointsFetchListener {
    void onLocationFetchComplete(List<LocationEntity> locations);
}
