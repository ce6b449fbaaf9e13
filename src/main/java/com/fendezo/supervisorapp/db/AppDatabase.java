package com.fendezo.supervisorapp.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.fendezo.supervisorapp.db.daos.LocationDao;
import com.fendezo.supervisorapp.db.daos.MediaDao;
import com.fendezo.supervisorapp.db.daos.SupervisorDao;
import com.fendezo.supervisorapp.db.entities.DateOrdersEntity;
import com.fendezo.supervisorapp.db.entities.LocationEntity;
import com.fendezo.supervisorapp.db.entities.MediaEntity;
import com.fendezo.supervisorapp.db.entities.OrdersEntity;
import com.fendezo.supervisorapp.db.entities.OrdersEventEntity;
import com.fendezo.supervisorapp.db.entities.UploadMediaEntity;

/*
1.This class will be used to deine db of app and will be comprised of all entities to be used in DB
 */

@Database(entities = {
        DateOrdersEntity.class,
        OrdersEntity.class,
        OrdersEventEntity.class,
        MediaEntity.class,
        UploadMediaEntity.class,
        LocationEntity.class
}, version = 6)
public abstract class AppDatabase extends RoomDatabase {
    // Room checks the stored schema against version 6. If an entity changes and the version stays
    // the same, opening an existing database fails.
    public abstract SupervisorDao supervisorDao();

    public abstract MediaDao mediaDao();

    public abstract LocationDao locationDao();
}
