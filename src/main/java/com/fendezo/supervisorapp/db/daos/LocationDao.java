/*
 * Declares the Room queries on location_table that LocationDao_Impl carries out.
 */
package com.fendezo.supervisorapp.db.daos;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.fendezo.supervisorapp.db.entities.LocationEntity;

import java.util.List;

@Dao
public interface LocationDao {

    @Insert
    void insert(List<LocationEntity> locations);

    @Query("select * from location_table order by id")
    List<LocationEntity> getAll();

    @Query("delete from location_table")
    void deleteAll();

    /**
     * The is comparison lets a null timestamp match rows stored with a NULL time_stamp, which =
     * would never match.
     */
    @Query("delete from location_table where latitude = :latitude and longitude = :longitude and time_stamp is :timestamp")
    void delete(double latitude, double longitude, String timestamp);
}
