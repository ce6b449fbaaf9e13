/*
 * Opens the app's SQLite database through Room and hands out its DAOs. createOpenHelper wraps a
 * RoomOpenHelper whose delegate, at version 6, creates, drops and checks the six tables
 * date_orders, orders, orders_events, media, upload_media and location_table; RoomOpenHelper
 * chooses which of those to run when the file is created, upgraded or opened. The four child
 * tables hang off orders by order_id with ON DELETE CASCADE, so deleting an order removes its
 * dates, events, media and pending uploads. Each DAO is built lazily once per database instance,
 * and clearAllTables empties every table in one transaction.
 */
package com.fendezo.supervisorapp.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.fendezo.supervisorapp.db.daos.LocationDao;
import com.fendezo.supervisorapp.db.daos.LocationDao_Impl;
import com.fendezo.supervisorapp.db.daos.MediaDao;
import com.fendezo.supervisorapp.db.daos.MediaDao_Impl;
import com.fendezo.supervisorapp.db.daos.SupervisorDao;
import com.fendezo.supervisorapp.db.daos.SupervisorDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Room's implementation of AppDatabase (schema version 6), written by hand in the generated style;
 * Room.databaseBuilder finds it by name. The identity hash is the one Room computes for the
 * entities as annotated; the legacy slot holds the hash of the same schema with a
 * non-autoGenerate location_table id, which the 5 to 6 migration suggests, so a version 6
 * database of either kind opens.
 */
@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * The three DAO fields are volatile so that, in the lock-free first check of each getter, a
   * thread sees a DAO only once another thread has finished publishing it.
   */
  private volatile SupervisorDao _supervisorDao;

  private volatile MediaDao _mediaDao;

  private volatile LocationDao _locationDao;

  /**
   * Room calls this while building the database; the returned helper opens the file on first use,
   * and the callback then decides whether to create, migrate or only check the schema.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 6 here is the version RoomOpenHelper compares with the file's user_version to choose
    // between creating the schema and running a migration path.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only when the file is new or after dropAllTables. With foreign keys on, a non-null
        // order_id in date_orders, orders_events, media or upload_media must match an existing
        // orders row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `date_orders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT, `order_id` INTEGER, FOREIGN KEY(`order_id`) REFERENCES `orders`(`order_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Each child table gets an index on order_id, which SQLite uses to find the child rows
        // when a cascade delete runs on orders; without IF NOT EXISTS these statements only
        // succeed where the index is not there yet.
        _db.execSQL("CREATE  INDEX `index_date_orders_order_id` ON `date_orders` (`order_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `orders` (`order_id` INTEGER NOT NULL, `from_address` TEXT, `to_address` TEXT, `order_detail_JSON` TEXT, `move_type` TEXT, `time_slot` TEXT, PRIMARY KEY(`order_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `orders_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` INTEGER NOT NULL, `is_done` INTEGER NOT NULL, `timestamp` TEXT, `task_id` INTEGER, FOREIGN KEY(`order_id`) REFERENCES `orders`(`order_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_orders_events_order_id` ON `orders_events` (`order_id`)");
        // media is keyed by media_key alone, so a second row with the same media_key conflicts
        // with the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `media` (`media_key` TEXT NOT NULL, `order_id` INTEGER, `file_type` TEXT, `uploader_name` TEXT, `time_of_upload` TEXT, `url` TEXT, `expires_at` TEXT, `description` TEXT, `file_size_in_kb` INTEGER, `category` TEXT, PRIMARY KEY(`media_key`), FOREIGN KEY(`order_id`) REFERENCES `orders`(`order_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_media_order_id` ON `media` (`order_id`)");
        // upload_media's key is the pair (order_id, file_path): the same file can be queued once
        // for each order, and a second row with the same pair conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `upload_media` (`file_path` TEXT NOT NULL, `order_id` INTEGER NOT NULL, `name` TEXT, `file_type` INTEGER, `size` REAL, `status` INTEGER NOT NULL, `tag` TEXT, `file_size_in_kb` INTEGER, `category` TEXT, PRIMARY KEY(`order_id`, `file_path`), FOREIGN KEY(`order_id`) REFERENCES `orders`(`order_id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_upload_media_order_id` ON `upload_media` (`order_id`)");
        // location_table has no link to orders, so deleting an order leaves recorded locations in
        // place.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `location_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `time_stamp` TEXT NOT NULL)");
        // Row 42 of room_master_table holds the identity hash written at creation; on later opens
        // RoomOpenHelper reads it back and compares it with the hashes passed to its constructor.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"89f51f2889c3e3a2b712d19c595f8bd3\")");
      }

      // Used when RoomOpenHelper drops and recreates the schema, as with a destructive migration;
      // every table and its indices go, so all stored data is lost.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `date_orders`");
        _db.execSQL("DROP TABLE IF EXISTS `orders`");
        _db.execSQL("DROP TABLE IF EXISTS `orders_events`");
        _db.execSQL("DROP TABLE IF EXISTS `media`");
        _db.execSQL("DROP TABLE IF EXISTS `upload_media`");
        _db.execSQL("DROP TABLE IF EXISTS `location_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards a fresh creation to the callbacks added on the database builder, in the order
        // they were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // The ON DELETE CASCADE of the child tables only works with foreign keys on.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // The invalidation tracker is set up on this connection so observers registered with it
        // hear about writes to the tables listed in createInvalidationTracker; builder callbacks
        // run last, with foreign keys and tracking already in place.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after a migration has been applied. For each table it builds the expected columns,
      // foreign keys and indices, reads the actual ones from the file with TableInfo.read, and
      // throws IllegalStateException naming the table and both descriptions on the first mismatch,
      // so a migration that leaves a wrong column type or a missing index stops the open.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsDateOrders = new HashMap<String, TableInfo.Column>(3);
        // Column arguments are name, type affinity, NOT NULL, and position in the primary key, 0
        // when the column is not part of it; id here is the sole key column, so 1.
        _columnsDateOrders.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDateOrders.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsDateOrders.put("order_id", new TableInfo.Column("order_id", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDateOrders = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey takes the parent table, the ON DELETE and ON UPDATE actions, then child and
        // parent columns, matching the DDL in createAllTables.
        _foreignKeysDateOrders.add(new TableInfo.ForeignKey("orders", "CASCADE", "NO ACTION",Arrays.asList("order_id"), Arrays.asList("order_id")));
        final HashSet<TableInfo.Index> _indicesDateOrders = new HashSet<TableInfo.Index>(1);
        _indicesDateOrders.add(new TableInfo.Index("index_date_orders_order_id", false, Arrays.asList("order_id")));
        final TableInfo _infoDateOrders = new TableInfo("date_orders", _columnsDateOrders, _foreignKeysDateOrders, _indicesDateOrders);
        final TableInfo _existingDateOrders = TableInfo.read(_db, "date_orders");
        if (! _infoDateOrders.equals(_existingDateOrders)) {
          throw new IllegalStateException("Migration didn't properly handle date_orders(com.fendezo.supervisorapp.db.entities.DateOrdersEntity).\n"
                  + " Expected:\n" + _infoDateOrders + "\n"
                  + " Found:\n" + _existingDateOrders);
        }
        final HashMap<String, TableInfo.Column> _columnsOrders = new HashMap<String, TableInfo.Column>(6);
        _columnsOrders.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 1));
        _columnsOrders.put("from_address", new TableInfo.Column("from_address", "TEXT", false, 0));
        _columnsOrders.put("to_address", new TableInfo.Column("to_address", "TEXT", false, 0));
        _columnsOrders.put("order_detail_JSON", new TableInfo.Column("order_detail_JSON", "TEXT", false, 0));
        _columnsOrders.put("move_type", new TableInfo.Column("move_type", "TEXT", false, 0));
        _columnsOrders.put("time_slot", new TableInfo.Column("time_slot", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrders = new TableInfo("orders", _columnsOrders, _foreignKeysOrders, _indicesOrders);
        final TableInfo _existingOrders = TableInfo.read(_db, "orders");
        if (! _infoOrders.equals(_existingOrders)) {
          throw new IllegalStateException("Migration didn't properly handle orders(com.fendezo.supervisorapp.db.entities.OrdersEntity).\n"
                  + " Expected:\n" + _infoOrders + "\n"
                  + " Found:\n" + _existingOrders);
        }
        final HashMap<String, TableInfo.Column> _columnsOrdersEvents = new HashMap<String, TableInfo.Column>(5);
        _columnsOrdersEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        // order_id is NOT NULL here, unlike in date_orders, so every event must belong to an
        // order.
        _columnsOrdersEvents.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 0));
        _columnsOrdersEvents.put("is_done", new TableInfo.Column("is_done", "INTEGER", true, 0));
        _columnsOrdersEvents.put("timestamp", new TableInfo.Column("timestamp", "TEXT", false, 0));
        _columnsOrdersEvents.put("task_id", new TableInfo.Column("task_id", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrdersEvents = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysOrdersEvents.add(new TableInfo.ForeignKey("orders", "CASCADE", "NO ACTION",Arrays.asList("order_id"), Arrays.asList("order_id")));
        final HashSet<TableInfo.Index> _indicesOrdersEvents = new HashSet<TableInfo.Index>(1);
        _indicesOrdersEvents.add(new TableInfo.Index("index_orders_events_order_id", false, Arrays.asList("order_id")));
        final TableInfo _infoOrdersEvents = new TableInfo("orders_events", _columnsOrdersEvents, _foreignKeysOrdersEvents, _indicesOrdersEvents);
        final TableInfo _existingOrdersEvents = TableInfo.read(_db, "orders_events");
        if (! _infoOrdersEvents.equals(_existingOrdersEvents)) {
          throw new IllegalStateException("Migration didn't properly handle orders_events(com.fendezo.supervisorapp.db.entities.OrdersEventEntity).\n"
                  + " Expected:\n" + _infoOrdersEvents + "\n"
                  + " Found:\n" + _existingOrdersEvents);
        }
        final HashMap<String, TableInfo.Column> _columnsMedia = new HashMap<String, TableInfo.Column>(10);
        _columnsMedia.put("media_key", new TableInfo.Column("media_key", "TEXT", true, 1));
        _columnsMedia.put("order_id", new TableInfo.Column("order_id", "INTEGER", false, 0));
        _columnsMedia.put("file_type", new TableInfo.Column("file_type", "TEXT", false, 0));
        _columnsMedia.put("uploader_name", new TableInfo.Column("uploader_name", "TEXT", false, 0));
        _columnsMedia.put("time_of_upload", new TableInfo.Column("time_of_upload", "TEXT", false, 0));
        _columnsMedia.put("url", new TableInfo.Column("url", "TEXT", false, 0));
        _columnsMedia.put("expires_at", new TableInfo.Column("expires_at", "TEXT", false, 0));
        _columnsMedia.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsMedia.put("file_size_in_kb", new TableInfo.Column("file_size_in_kb", "INTEGER", false, 0));
        _columnsMedia.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMedia = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysMedia.add(new TableInfo.ForeignKey("orders", "CASCADE", "NO ACTION",Arrays.asList("order_id"), Arrays.asList("order_id")));
        final HashSet<TableInfo.Index> _indicesMedia = new HashSet<TableInfo.Index>(1);
        _indicesMedia.add(new TableInfo.Index("index_media_order_id", false, Arrays.asList("order_id")));
        final TableInfo _infoMedia = new TableInfo("media", _columnsMedia, _foreignKeysMedia, _indicesMedia);
        final TableInfo _existingMedia = TableInfo.read(_db, "media");
        if (! _infoMedia.equals(_existingMedia)) {
          throw new IllegalStateException("Migration didn't properly handle media(com.fendezo.supervisorapp.db.entities.MediaEntity).\n"
                  + " Expected:\n" + _infoMedia + "\n"
                  + " Found:\n" + _existingMedia);
        }
        final HashMap<String, TableInfo.Column> _columnsUploadMedia = new HashMap<String, TableInfo.Column>(9);
        // file_path is 2 and order_id 1 because the key is declared as (order_id, file_path);
        // swapping the positions would make the check fail even with the same columns.
        _columnsUploadMedia.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 2));
        _columnsUploadMedia.put("order_id", new TableInfo.Column("order_id", "INTEGER", true, 1));
        _columnsUploadMedia.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsUploadMedia.put("file_type", new TableInfo.Column("file_type", "INTEGER", false, 0));
        _columnsUploadMedia.put("size", new TableInfo.Column("size", "REAL", false, 0));
        _columnsUploadMedia.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsUploadMedia.put("tag", new TableInfo.Column("tag", "TEXT", false, 0));
        _columnsUploadMedia.put("file_size_in_kb", new TableInfo.Column("file_size_in_kb", "INTEGER", false, 0));
        _columnsUploadMedia.put("category", new TableInfo.Column("category", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUploadMedia = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysUploadMedia.add(new TableInfo.ForeignKey("orders", "CASCADE", "NO ACTION",Arrays.asList("order_id"), Arrays.asList("order_id")));
        final HashSet<TableInfo.Index> _indicesUploadMedia = new HashSet<TableInfo.Index>(1);
        _indicesUploadMedia.add(new TableInfo.Index("index_upload_media_order_id", false, Arrays.asList("order_id")));
        final TableInfo _infoUploadMedia = new TableInfo("upload_media", _columnsUploadMedia, _foreignKeysUploadMedia, _indicesUploadMedia);
        final TableInfo _existingUploadMedia = TableInfo.read(_db, "upload_media");
        if (! _infoUploadMedia.equals(_existingUploadMedia)) {
          throw new IllegalStateException("Migration didn't properly handle upload_media(com.fendezo.supervisorapp.db.entities.UploadMediaEntity).\n"
                  + " Expected:\n" + _infoUploadMedia + "\n"
                  + " Found:\n" + _existingUploadMedia);
        }
        final HashMap<String, TableInfo.Column> _columnsLocationTable = new HashMap<String, TableInfo.Column>(4);
        // The AUTOINCREMENT id shows only as an INTEGER key column at position 1; TableInfo does
        // not record the keyword.
        _columnsLocationTable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLocationTable.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsLocationTable.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsLocationTable.put("time_stamp", new TableInfo.Column("time_stamp", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocationTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocationTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocationTable = new TableInfo("location_table", _columnsLocationTable, _foreignKeysLocationTable, _indicesLocationTable);
        final TableInfo _existingLocationTable = TableInfo.read(_db, "location_table");
        if (! _infoLocationTable.equals(_existingLocationTable)) {
          throw new IllegalStateException("Migration didn't properly handle location_table(com.fendezo.supervisorapp.db.entities.LocationEntity).\n"
                  + " Expected:\n" + _infoLocationTable + "\n"
                  + " Found:\n" + _existingLocationTable);
        }
      }
    }, "89f51f2889c3e3a2b712d19c595f8bd3", "a27cb203282885c138fb0d96156a8d81");
    // The file name comes from the builder's configuration; the helper made by its factory opens
    // the database with the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only writes to these six tables can notify observers; a table added to the schema must also
    // be listed here to be tracked.
    return new InvalidationTracker(this, "date_orders","orders","orders_events","media","upload_media","location_table");
  }

  @Override
  public void clearAllTables() {
    // Throws IllegalStateException on the main thread; the work below blocks on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // With checks off or deferred, the delete order does not matter: orders can be emptied
      // before or after its child tables in the same transaction.
      _db.execSQL("DELETE FROM `date_orders`");
      _db.execSQL("DELETE FROM `orders`");
      _db.execSQL("DELETE FROM `orders_events`");
      _db.execSQL("DELETE FROM `media`");
      _db.execSQL("DELETE FROM `upload_media`");
      _db.execSQL("DELETE FROM `location_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Restored in finally so a failed delete still leaves foreign keys on for later work on this
      // connection.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // wal_checkpoint returns a result row, so it runs as a query whose cursor is closed at once;
      // it writes the WAL back into the main file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller holds an outer
      // one, leaving freed pages in the file.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SupervisorDao supervisorDao() {
    // Double-checked locking: the first check avoids the lock once the DAO exists, the second
    // stops two threads that both saw null from building two instances. mediaDao and locationDao
    // below work the same way.
    if (_supervisorDao != null) {
      return _supervisorDao;
    } else {
      synchronized(this) {
        if(_supervisorDao == null) {
          // Built while holding the lock on this database, so one SupervisorDao serves all callers
          // of this instance.
          _supervisorDao = new SupervisorDao_Impl(this);
        }
        return _supervisorDao;
      }
    }
  }

  @Override
  public MediaDao mediaDao() {
    if (_mediaDao != null) {
      return _mediaDao;
    } else {
      synchronized(this) {
        if(_mediaDao == null) {
          _mediaDao = new MediaDao_Impl(this);
        }
        return _mediaDao;
      }
    }
  }

  @Override
  public LocationDao locationDao() {
    if (_locationDao != null) {
      return _locationDao;
    } else {
      synchronized(this) {
        if(_locationDao == null) {
          _locationDao = new LocationDao_Impl(this);
        }
        return _locationDao;
      }
    }
  }
}
