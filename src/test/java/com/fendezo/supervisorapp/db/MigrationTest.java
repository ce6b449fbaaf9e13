/*
 * Writes by hand, in the app's database file, the schema version 5 left and one order linked to a
 * date, then lets the app open it through its DAO. Reading that order back shows the migration to
 * 6 kept the rows, and inserting and reading a location point shows the location table the
 * migration adds works.
 */
package com.fendezo.supervisorapp.db;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.fendezo.supervisorapp.db.entities.LocationEntity;
import com.fendezo.supervisorapp.model.ListOrderModel;
import com.fendezo.supervisorapp.utils.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * A database left by version 5 of the schema is opened by the app and migrated to 6.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    @Test
    public void version5DatabaseIsMigratedWithItsRows() throws Exception {
        // Opened directly with SQLiteDatabase under the file name the app's database uses, so the
        // app finds this file rather than creating a fresh one.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("supervisor_db"), null);
        // Each table and index below is written as the version 5 schema had it, including the
        // cascade foreign keys on order_id, so the migration runs over the same layout a real
        // device would have.
        db.execSQL("CREATE TABLE `orders` (`order_id` INTEGER NOT NULL, `from_address` TEXT, `to_address` TEXT, `order_detail_JSON` TEXT, `move_type` TEXT, `time_slot` TEXT, PRIMARY KEY(`order_id`))");
        db.execSQL("CREATE TABLE `date_orders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT, `order_id` INTEGER, FOREIGN KEY(`order_id`) REFERENCES `orders`(`order_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE  INDEX `index_date_orders_order_id` ON `date_orders` (`order_id`)");
        db.execSQL("CREATE TABLE `orders_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` INTEGER NOT NULL, `is_done` INTEGER NOT NULL, `timestamp` TEXT, `task_id` INTEGER, FOREIGN KEY(`order_id`) REFERENCES `orders`(`order_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE  INDEX `index_orders_events_order_id` ON `orders_events` (`order_id`)");
        db.execSQL("CREATE TABLE `media` (`media_key` TEXT NOT NULL, `order_id` INTEGER, `file_type` TEXT, `uploader_name` TEXT, `time_of_upload` TEXT, `url` TEXT, `expires_at` TEXT, `description` TEXT, `file_size_in_kb` INTEGER, `category` TEXT, PRIMARY KEY(`media_key`), FOREIGN KEY(`order_id`) REFERENCES `orders`(`order_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE  INDEX `index_media_order_id` ON `media` (`order_id`)");
        db.execSQL("CREATE TABLE `upload_media` (`file_path` TEXT NOT NULL, `order_id` INTEGER NOT NULL, `name` TEXT, `file_type` INTEGER, `size` REAL, `status` INTEGER NOT NULL, `tag` TEXT, `file_size_in_kb` INTEGER, `category` TEXT, PRIMARY KEY(`order_id`, `file_path`), FOREIGN KEY(`order_id`) REFERENCES `orders`(`order_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE  INDEX `index_upload_media_order_id` ON `upload_media` (`order_id`)");
        // Room keeps its schema identity in this table; the row marks the file as made by version
        // 5.
        db.execSQL("CREATE TABLE room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT INTO room_master_table VALUES (42, 'version-5')");
        // One order and its link to a date; these are the rows the migration must keep.
        db.execSQL("INSERT INTO orders (order_id, from_address, to_address, move_type, time_slot) VALUES (7, 'A', 'B', 'local', '10:00')");
        db.execSQL("INSERT INTO date_orders (date, order_id) VALUES ('2024-05-01', 7)");
        // The user version is what tells the app to migrate from 5 on first open; without it the
        // file would not be treated as version 5.
        db.setVersion(5);
        db.close();

        // This first use of the DAO opens the file and runs the migration before the query.
        List<ListOrderModel> orders = DBSupervisorActionTest.ordersOf(
                new DBSupervisorAction(AppController.getSupervisorDao()), "2024-05-01");
        assertEquals(1, orders.size());
        assertEquals(7, orders.get(0).orderId);

        // None of the version 5 tables above holds locations, so this insert works only if opening
        // the database created that table.
        LocationEntity point = new LocationEntity();
        point.timestamp = "2024-05-01T10:00:00.000Z";
        // Run on another thread because Room refuses database access on the main thread by
        // default; get blocks until the insert and read are done.
        List<LocationEntity> points = Executors.newSingleThreadExecutor().submit(() -> {
            AppController.getLocationDao().insert(Collections.singletonList(point));
            return AppController.getLocationDao().getAll();
        }).get();
        assertEquals(1, points.size());
    }
}
