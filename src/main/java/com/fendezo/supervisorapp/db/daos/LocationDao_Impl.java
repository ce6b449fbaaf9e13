/*
 * Implements LocationDao over a RoomDatabase. The constructor builds one insertion adapter and two
 * reusable delete statements. Each write borrows its statement, runs inside a transaction and
 * releases the statement in finally. getAll borrows a pooled RoomSQLiteQuery, maps cursor rows to
 * LocationEntity objects, and frees both the cursor and the query even if a column lookup throws.
 */
package com.fendezo.supervisorapp.db.daos;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.fendezo.supervisorapp.db.entities.LocationEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room data access for location_table, written by hand in the generated style.
 */
@SuppressWarnings("unchecked")
public class LocationDao_Impl implements LocationDao {
  private final RoomDatabase __db;

  /**
   * With INSERT OR ABORT, a row whose id already exists makes the insert throw.
   */
  private final EntityInsertionAdapter __insertionAdapterOfLocationEntity;

  /**
   * Shared statements are reused across calls, so every acquire must be matched by a release, as
   * the finally blocks do.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public LocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocationEntity = new EntityInsertionAdapter<LocationEntity>(__db) {
      @Override
      public String createQuery() {
        // Columns are bound by position 1 to 4 in this order, and bind must keep the same order.
        return "INSERT OR ABORT INTO `location_table`(`id`,`latitude`,`longitude`,`time_stamp`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocationEntity value) {
        // A null id lets SQLite assign the next row id.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        stmt.bindDouble(2, value.latitude);
        stmt.bindDouble(3, value.longitude);
        // A null timestamp is stored as SQL NULL, which delete can later match through is.
        if (value.timestamp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.timestamp);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from location_table";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from location_table where latitude = ? and longitude = ? and time_stamp is ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<LocationEntity> locations) {
    // One transaction covers the whole list. If any row aborts, the exception skips
    // setTransactionSuccessful, so endTransaction rolls back and no row of the batch is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocationEntity.insert(locations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void delete(double latitude, double longitude, String timestamp) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Coordinates are compared with =, so only exactly equal doubles match; a value that differs
      // in its last bit deletes nothing.
      _stmt.bindDouble(_argIndex, latitude);
      _argIndex = 2;
      _stmt.bindDouble(_argIndex, longitude);
      _argIndex = 3;
      // Binding NULL here pairs with is in the query. For example, delete(1.5, 2.5, null) removes
      // a point at those coordinates that was stored without a time.
      if (timestamp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, timestamp);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public List<LocationEntity> getAll() {
    final String _sql = "select * from location_table order by id";
    // Zero bind arguments, since this query has no parameters.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
      final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("time_stamp");
      // Sized from the row count so the list never has to grow while it fills.
      final List<LocationEntity> _result = new ArrayList<LocationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocationEntity _item;
        _item = new LocationEntity();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getInt(_cursorIndexOfId);
        }
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        // getString returns null for a NULL time_stamp, which keeps the null that bind wrote.
        _item.timestamp = _cursor.getString(_cursorIndexOfTimestamp);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to its pool, whether the read succeeded or
      // threw.
      _cursor.close();
      _statement.release();
    }
  }
}
