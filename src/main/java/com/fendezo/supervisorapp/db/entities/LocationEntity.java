/*
 * Describes one row of location_table: a latitude and longitude pair with a timestamp string,
 * keyed by a generated id.
 */
package com.fendezo.supervisorapp.db.entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import org.jetbrains.annotations.NotNull;

@Entity(tableName = "location_table")
public class LocationEntity {
    /**
     * Boxed, so a null id is left for Room to generate on insert.
     */
    @NotNull
    @PrimaryKey(autoGenerate = true)
    public Integer id;

    @NotNull
    @ColumnInfo(name = "latitude")
    public double latitude;

    @NotNull
    @ColumnInfo(name = "longitude")
    public double longitude;

    @NotNull
    @ColumnInfo(name = "time_stamp")
    public String timestamp;
}
