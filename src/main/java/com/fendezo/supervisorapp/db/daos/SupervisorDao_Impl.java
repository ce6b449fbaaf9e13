/*
 * Implements SupervisorDao on a Room database over three tables: orders, date_orders (which links
 * a date to an order id), and orders_events (which holds per-order task state). Writes go through
 * insertion, deletion and update adapters, or through shared prepared statements, all built once
 * in the constructor. Each write method wraps its work in a transaction on __db and marks success
 * only after the statement runs, so an exception rolls it back. Reads acquire a RoomSQLiteQuery,
 * bind arguments and copy Cursor rows into entities or models, then close the cursor and release
 * the query in finally.
 */
package com.fendezo.supervisorapp.db.daos;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.fendezo.supervisorapp.db.entities.DateOrdersEntity;
import com.fendezo.supervisorapp.db.entities.OrdersEntity;
import com.fendezo.supervisorapp.db.entities.OrdersEventEntity;
import com.fendezo.supervisorapp.model.ListOrderModel;
import com.fendezo.supervisorapp.model.OrderTaskModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter fields below are raw types that receive typed lists and entities, so those calls
 * would raise unchecked warnings that this annotation silences.
 */
@SuppressWarnings("unchecked")
public class SupervisorDao_Impl implements SupervisorDao {
  /**
   * Every adapter and shared statement is compiled against this database, and every method opens
   * its transactions and queries on it.
   */
  private final RoomDatabase __db;

  /**
   * Shared by insertOrders and insertOrder, so a single entity and a list go through the same
   * statement and binding.
   */
  private final EntityInsertionAdapter __insertionAdapterOfOrdersEntity;

  private final EntityInsertionAdapter __insertionAdapterOfDateOrdersEntity;

  private final EntityInsertionAdapter __insertionAdapterOfOrdersEventEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfOrdersEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfOrdersEntity;

  /**
   * A SharedSQLiteStatement reuses one compiled statement, so each method that uses one must pair
   * acquire with release, or later callers cannot reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateOrderDetails;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDateOrders;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIfOrderExist;

  public SupervisorDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a new row that clashes on a unique key deletes the old row first.
    // For example, inserting an order whose order_id already exists overwrites all its columns
    // instead of failing.
    this.__insertionAdapterOfOrdersEntity = new EntityInsertionAdapter<OrdersEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `orders`(`order_id`,`from_address`,`to_address`,`order_detail_JSON`,`move_type`,`time_slot`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrdersEntity value) {
        // orderId is bound as a primitive long with no null branch, while each text column binds
        // SQL NULL when its field is null.
        stmt.bindLong(1, value.orderId);
        if (value.fromAddress == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.fromAddress);
        }
        if (value.toAddress == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.toAddress);
        }
        if (value.orderDetailJSON == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.orderDetailJSON);
        }
        if (value.moveType == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.moveType);
        }
        if (value.timeSlot == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.timeSlot);
        }
      }
    };
    this.__insertionAdapterOfDateOrdersEntity = new EntityInsertionAdapter<DateOrdersEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, which lets SQLite assign the row id. An unsaved
        // entity with id 0 therefore gets a fresh row, while one with id 5 replaces row 5.
        return "INSERT OR REPLACE INTO `date_orders`(`id`,`date`,`order_id`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DateOrdersEntity value) {
        stmt.bindLong(1, value.id);
        if (value.date == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.date);
        }
        // A null orderId is stored as NULL, the same state updateIfOrderExist leaves behind when
        // it unlinks a date from an order.
        if (value.orderId == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.orderId);
        }
      }
    };
    this.__insertionAdapterOfOrdersEventEntity = new EntityInsertionAdapter<OrdersEventEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `orders_events`(`id`,`order_id`,`is_done`,`timestamp`,`task_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrdersEventEntity value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.orderId);
        final int _tmp;
        // The boolean is stored as 1 or 0; getOrderTasks treats any nonzero value as true when
        // reading it back.
        _tmp = value.isDone ? 1 : 0;
        stmt.bindLong(3, _tmp);
        if (value.timestamp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.timestamp);
        }
        if (value.taskId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.taskId);
        }
      }
    };
    // The delete matches on order_id alone, so the other fields of the passed entity do not affect
    // which row is removed.
    this.__deletionAdapterOfOrdersEntity = new EntityDeletionOrUpdateAdapter<OrdersEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `orders` WHERE `order_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrdersEntity value) {
        stmt.bindLong(1, value.orderId);
      }
    };
    // order_id is bound twice, as the new value and as the WHERE key, so an update rewrites the
    // other columns but never moves a row to another id. OR ABORT makes a constraint violation
    // throw, which skips setTransactionSuccessful in updateOrders and rolls back the whole batch.
    this.__updateAdapterOfOrdersEntity = new EntityDeletionOrUpdateAdapter<OrdersEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `orders` SET `order_id` = ?,`from_address` = ?,`to_address` = ?,`order_detail_JSON` = ?,`move_type` = ?,`time_slot` = ? WHERE `order_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrdersEntity value) {
        stmt.bindLong(1, value.orderId);
        if (value.fromAddress == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.fromAddress);
        }
        if (value.toAddress == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.toAddress);
        }
        if (value.orderDetailJSON == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.orderDetailJSON);
        }
        if (value.moveType == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.moveType);
        }
        if (value.timeSlot == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.timeSlot);
        }
        stmt.bindLong(7, value.orderId);
      }
    };
    // Rewrites only the JSON column of one order; the order id arrives as a String and is bound as
    // text.
    this.__preparedStmtOfUpdateOrderDetails = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update orders set order_detail_JSON = ? where order_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllDateOrders = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from date_orders";
        return _query;
      }
    };
    // Unlinks date rows from an order by nulling their order_id instead of deleting them, so the
    // dates themselves remain in date_orders.
    this.__preparedStmtOfUpdateIfOrderExist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "update date_orders set order_id=NULL where order_id=?";
        return _query;
      }
    };
  }

  /**
   * The whole list is written in one transaction. If any row throws, none of the list is kept, and
   * a list holding the same order_id twice leaves only the later entry.
   */
  @Override
  public void insertOrders(final List<OrdersEntity> ordersEntities) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfOrdersEntity.insert(ordersEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Like insertOrders but for date links. Entities with id 0 always add rows, so inserting the
   * same date and order twice creates two links.
   */
  @Override
  public void insertCurrentDates(final List<DateOrdersEntity> currentDates) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDateOrdersEntity.insert(currentDates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Adds one task event. An event with id 0 always becomes a new row, so repeated calls for the
   * same task accumulate rows rather than replacing one.
   */
  @Override
  public void insertOrderTask(final OrdersEventEntity entity) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfOrdersEventEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrder(final OrdersEntity order) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfOrdersEntity.insert(order);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertDateOrder(final DateOrdersEntity dateOrder) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfDateOrdersEntity.insert(dateOrder);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the delete once per entity; an entity with no matching row changes
   * nothing, and the affected-row total it returns is discarded.
   */
  @Override
  public void deleteOrders(final List<OrdersEntity> ordersEntities) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfOrdersEntity.handleMultiple(ordersEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Entities whose order_id matches no row are silently ignored rather than inserted, which is how
   * this differs from insertOrders.
   */
  @Override
  public void updateOrders(final List<OrdersEntity> ordersEntities) {
    __db.beginTransaction();
    try {
      __updateAdapterOfOrdersEntity.handleMultiple(ordersEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * The statement is acquired before the transaction begins and released after it ends, inside
   * finally, so it is returned for reuse even when the update throws. No matching order means no
   * change.
   */
  @Override
  public void updateOrderDetails(final String orderDetailJSON, final String orderId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateOrderDetails.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (orderDetailJSON == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, orderDetailJSON);
      }
      _argIndex = 2;
      if (orderId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, orderId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateOrderDetails.release(_stmt);
    }
  }

  /**
   * Empties date_orders completely while leaving orders and orders_events untouched, so orders
   * remain but no date lists them until links are inserted again.
   */
  @Override
  public void deleteAllDateOrders() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDateOrders.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllDateOrders.release(_stmt);
    }
  }

  /**
   * A null orderId binds NULL, and the comparison order_id=NULL is never true in SQL, so that call
   * changes nothing.
   */
  @Override
  public void updateIfOrderExist(final Long orderId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIfOrderExist.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (orderId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, orderId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIfOrderExist.release(_stmt);
    }
  }

  /**
   * The query has no ORDER BY, so callers must not rely on the order of the returned list.
   */
  @Override
  public List<OrdersEntity> getAllOrders() {
    final String _sql = "select * from orders";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once before the loop; getColumnIndexOrThrow throws
      // if the table lacks a column, and the finally block still closes the cursor.
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("order_id");
      final int _cursorIndexOfFromAddress = _cursor.getColumnIndexOrThrow("from_address");
      final int _cursorIndexOfToAddress = _cursor.getColumnIndexOrThrow("to_address");
      final int _cursorIndexOfOrderDetailJSON = _cursor.getColumnIndexOrThrow("order_detail_JSON");
      final int _cursorIndexOfMoveType = _cursor.getColumnIndexOrThrow("move_type");
      final int _cursorIndexOfTimeSlot = _cursor.getColumnIndexOrThrow("time_slot");
      // The list is presized to the cursor's row count, so an empty table yields an empty list,
      // never null.
      final List<OrdersEntity> _result = new ArrayList<OrdersEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OrdersEntity _item;
        _item = new OrdersEntity();
        _item.orderId = _cursor.getLong(_cursorIndexOfOrderId);
        _item.fromAddress = _cursor.getString(_cursorIndexOfFromAddress);
        _item.toAddress = _cursor.getString(_cursorIndexOfToAddress);
        _item.orderDetailJSON = _cursor.getString(_cursorIndexOfOrderDetailJSON);
        _item.moveType = _cursor.getString(_cursorIndexOfMoveType);
        _item.timeSlot = _cursor.getString(_cursorIndexOfTimeSlot);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The date column is compared as text, so the order is lexical. For example, a date string
   * beginning with "10" sorts before one beginning with "9".
   */
  @Override
  public List<DateOrdersEntity> getAllDateOrders() {
    final String _sql = "select * from date_orders order by date";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("order_id");
      final List<DateOrdersEntity> _result = new ArrayList<DateOrdersEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DateOrdersEntity _item;
        _item = new DateOrdersEntity();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.date = _cursor.getString(_cursorIndexOfDate);
        // The isNull check keeps an unlinked row's order_id as null instead of reading it as 0,
        // preserving the difference from a real id.
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _item.orderId = null;
        } else {
          _item.orderId = _cursor.getLong(_cursorIndexOfOrderId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The inner join drops date rows whose order_id is NULL or names no existing order, and results
   * are sorted by time_slot as text. An order linked to the same date twice appears twice. A null
   * date matches nothing and gives an empty list.
   */
  @Override
  public List<ListOrderModel> getOrderListForDate(final String date) {
    final String _sql = "select o.order_id,o.time_slot,o.to_address,o.from_address,d.date,o.move_type from orders o inner join  date_orders d on o.order_id=d.order_id where d.date=? order by o.time_slot";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("order_id");
      final int _cursorIndexOfTimeSlot = _cursor.getColumnIndexOrThrow("time_slot");
      final int _cursorIndexOfToAddress = _cursor.getColumnIndexOrThrow("to_address");
      final int _cursorIndexOfFromAddress = _cursor.getColumnIndexOrThrow("from_address");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfMoveType = _cursor.getColumnIndexOrThrow("move_type");
      final List<ListOrderModel> _result = new ArrayList<ListOrderModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ListOrderModel _item;
        _item = new ListOrderModel();
        _item.orderId = _cursor.getLong(_cursorIndexOfOrderId);
        _item.timeSlot = _cursor.getString(_cursorIndexOfTimeSlot);
        _item.toAddress = _cursor.getString(_cursorIndexOfToAddress);
        _item.fromAddress = _cursor.getString(_cursorIndexOfFromAddress);
        _item.date = _cursor.getString(_cursorIndexOfDate);
        _item.moveType = _cursor.getString(_cursorIndexOfMoveType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OrderTaskModel> getOrderTasks(final long orderId) {
    // orderId is a primitive long, so there is no null case. Rows come back in no guaranteed
    // order, one per stored event, including repeated events for the same task.
    final String _sql = "select order_id,is_done,timestamp,task_id from orders_events where order_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, orderId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("order_id");
      final int _cursorIndexOfIsDone = _cursor.getColumnIndexOrThrow("is_done");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("timestamp");
      final int _cursorIndexOfTaskId = _cursor.getColumnIndexOrThrow("task_id");
      final List<OrderTaskModel> _result = new ArrayList<OrderTaskModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OrderTaskModel _item;
        _item = new OrderTaskModel();
        final long _tmpOrderId;
        _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
        _item.setOrderId(_tmpOrderId);
        final boolean _tmp;
        // Any nonzero is_done reads as checked, matching the 1 or 0 written by the event insertion
        // adapter.
        _tmp = _cursor.getInt(_cursorIndexOfIsDone) != 0;
        _item.setChecked(_tmp);
        final String _tmpTimeStamp;
        _tmpTimeStamp = _cursor.getString(_cursorIndexOfTimestamp);
        _item.setTimeStamp(_tmpTimeStamp);
        _item.taskId = _cursor.getInt(_cursorIndexOfTaskId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Only the first matching row is read. Null is returned both when no order matches and when the
   * stored JSON is NULL, so callers cannot tell the two apart.
   */
  @Override
  public String getOrderDetails(final String orderId) {
    final String _sql = "select order_detail_JSON from orders where order_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (orderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, orderId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int isDateExist(final String date) {
    // The argument is a LIKE pattern rather than an exact value, so % and _ inside it act as
    // wildcards, and ASCII letters match case-insensitively. count(date) skips NULL dates.
    final String _sql = "select count(date) from date_orders where date like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (date == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, date);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // An aggregate query always yields one row, so the else branch is only a fallback. Callers
      // get a count of matching rows, where 0 means the date is absent, not a boolean.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
