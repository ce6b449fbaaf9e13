/*
 * Keeps two SQLite tables in step through a Room database: `media` rows, keyed by media_key, and
 * `upload_media` rows, matched by order_id together with file_path or name. The constructor builds
 * reusable insert, delete and update adapters per entity, plus shared prepared statements for the
 * partial `upload_media` updates. Every write method opens a transaction on __db, marks it
 * successful only after its statement returns, and ends it in a finally block, so a thrown
 * exception rolls the whole call back. Read methods take a pooled RoomSQLiteQuery, bind their
 * arguments, map cursor columns by name into entities, and close the cursor and release the query
 * in finally.
 */
package com.fendezo.supervisorapp.db.daos;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.fendezo.supervisorapp.db.entities.MediaEntity;
import com.fendezo.supervisorapp.db.entities.UploadMediaEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * MediaDao backed by one RoomDatabase; every field is final and set once in the constructor, and
 * the adapters and shared statements are reused across all later calls.
 */
public class MediaDao_Impl implements MediaDao {
  /**
   * Database that runs every statement and query here and that opens, commits and ends the
   * transactions around each write.
   */
  private final RoomDatabase __db;

  /**
   * Inserts media rows with INSERT OR REPLACE, so a new row that collides with an existing key
   * replaces the old row instead of failing.
   */
  private final EntityInsertionAdapter __insertionAdapterOfMediaEntity;

  /**
   * Inserts upload_media rows with INSERT OR IGNORE, so a row that collides with an existing key
   * is skipped silently and the existing row stays as it was.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUploadMediaEntity;

  /**
   * Deletes a media row by media_key alone; the entity's other fields play no part in which row
   * goes.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMediaEntity;

  /**
   * Deletes an upload_media row only when both order_id and file_path match the entity's values.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfUploadMediaEntity;

  /**
   * Rewrites every column of a media row, finding the row by the entity's own media_key.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMediaEntity;

  /**
   * SQL for the three-argument updateUploadMedia; this and the four statements below each serve
   * one method and must be acquired and released in pairs so they can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetFilePath;

  /**
   * SQL for updateUploadMedia(path, stat, id, name), which changes path and status together in one
   * statement.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetFilePathAndStatus;

  /**
   * SQL for updateUploadMedia(stat, id, name), which changes only the status.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetStatus;

  /**
   * SQL for updateUploadMediaPath, which finds the row by its current path.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateFilePath;

  /**
   * SQL for updateUploadMedia(name, status, oldFilePath, orderId), which finds the row by path and
   * order.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateNameAndStatus;

  /**
   * Only builds the adapter and statement objects; no SQL runs until a DAO method is called.
   */
  public MediaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMediaEntity = new EntityInsertionAdapter<MediaEntity>(__db) {
      @Override
      public String createQuery() {
        // The ten columns listed here set the placeholder numbers that bind() below must follow:
        // media_key is 1 and category is 10.
        return "INSERT OR REPLACE INTO `media`(`media_key`,`order_id`,`file_type`,`uploader_name`,`time_of_upload`,`url`,`expires_at`,`description`,`file_size_in_kb`,`category`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaEntity value) {
        if (value.mediaKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mediaKey);
        }
        if (value.orderId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.orderId);
        }
        if (value.fileType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.fileType);
        }
        if (value.uploaderName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.uploaderName);
        }
        if (value.timeOfUpload == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.timeOfUpload);
        }
        if (value.url == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.url);
        }
        if (value.expiresAt == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.expiresAt);
        }
        if (value.description == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.description);
        }
        if (value.fileSizeInKB == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.fileSizeInKB);
        }
        if (value.category == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.category);
        }
      }
    };
    this.__insertionAdapterOfUploadMediaEntity = new EntityInsertionAdapter<UploadMediaEntity>(__db) {
      @Override
      public String createQuery() {
        // Column order fixes the placeholders: file_path is 1, status is 6 and category is 9, and
        // bind() below must keep to that order.
        return "INSERT OR IGNORE INTO `upload_media`(`file_path`,`order_id`,`name`,`file_type`,`size`,`status`,`tag`,`file_size_in_kb`,`category`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadMediaEntity value) {
        if (value.filePath == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.filePath);
        }
        if (value.orderId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.orderId);
        }
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
        if (value.fileType == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.fileType);
        }
        if (value.size == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.size);
        }
        // status is a primitive int, so it has no null branch and the column always gets a number;
        // an unset status arrives as 0.
        stmt.bindLong(6, value.status);
        if (value.tag == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.tag);
        }
        // The entity field fileSizeKB is written to the file_size_in_kb column, which shares its
        // name with the media table's column.
        if (value.fileSizeKB == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.fileSizeKB);
        }
        if (value.category == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.category);
        }
      }
    };
    this.__deletionAdapterOfMediaEntity = new EntityDeletionOrUpdateAdapter<MediaEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `media` WHERE `media_key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaEntity value) {
        if (value.mediaKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mediaKey);
        }
      }
    };
    this.__deletionAdapterOfUploadMediaEntity = new EntityDeletionOrUpdateAdapter<UploadMediaEntity>(__db) {
      @Override
      public String createQuery() {
        // Placeholders here run order_id first and file_path second, the reverse of the insert
        // column order, and bind() below follows this order.
        return "DELETE FROM `upload_media` WHERE `order_id` = ? AND `file_path` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UploadMediaEntity value) {
        if (value.orderId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.orderId);
        }
        if (value.filePath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.filePath);
        }
      }
    };
    this.__updateAdapterOfMediaEntity = new EntityDeletionOrUpdateAdapter<MediaEntity>(__db) {
      @Override
      public String createQuery() {
        // The eleventh placeholder repeats media_key for the WHERE clause; OR ABORT makes a
        // constraint violation fail the statement, and the surrounding transaction in updateMedia
        // then rolls back.
        return "UPDATE OR ABORT `media` SET `media_key` = ?,`order_id` = ?,`file_type` = ?,`uploader_name` = ?,`time_of_upload` = ?,`url` = ?,`expires_at` = ?,`description` = ?,`file_size_in_kb` = ?,`category` = ? WHERE `media_key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MediaEntity value) {
        if (value.mediaKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.mediaKey);
        }
        if (value.orderId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.orderId);
        }
        if (value.fileType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.fileType);
        }
        if (value.uploaderName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.uploaderName);
        }
        if (value.timeOfUpload == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.timeOfUpload);
        }
        if (value.url == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.url);
        }
        if (value.expiresAt == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.expiresAt);
        }
        if (value.description == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.description);
        }
        if (value.fileSizeInKB == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.fileSizeInKB);
        }
        if (value.category == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.category);
        }
        // Binding the key again as the match value means the SET of media_key writes back the same
        // key, so this adapter cannot rename a row; a null key matches nothing and the update is
        // skipped.
        if (value.mediaKey == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.mediaKey);
        }
      }
    };
    this.__preparedStmtOfSetFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on order_id and name, so every row of that order with that name gets the new
        // path; a null id or name matches no row.
        final String _query = "update upload_media set file_path = ? where order_id=? and name=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetFilePathAndStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same match as the path-only update, but also overwrites status in the same statement.
        final String _query = "update upload_media set file_path = ?, status=? where order_id=? and name=?";
        return _query;
      }
    };
    this.__preparedStmtOfSetStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only status, matched on order_id and name.
        final String _query = "update upload_media set status = ? where order_id=? and name=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateFilePath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The new path comes first and the old path second, so callers' argument order must be
        // swapped when binding; see updateUploadMediaPath.
        final String _query = "update upload_media set file_path = ? where file_path=? and order_id=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateNameAndStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches by file_path and order_id, the same pair the upload deletion adapter uses.
        final String _query = "update upload_media set name = ?, status =? where file_path=? and order_id=?";
        return _query;
      }
    };
  }

  @Override
  public void insertMedia(List<MediaEntity> media) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfMediaEntity.insert(media);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertMedia(MediaEntity media) {
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfMediaEntity.insertAndReturnId(media);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertUploadMedia(LinkedHashSet<UploadMediaEntity> media) {
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfUploadMediaEntity.insertAndReturnIdsList(media);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMedia(List<MediaEntity> media) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfMediaEntity.handleMultiple(media);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteUploadMedia(LinkedHashSet<UploadMediaEntity> media) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple already sums the rows affected for each entity; adding it to a zero total
      // only passes that sum through.
      _total += __deletionAdapterOfUploadMediaEntity.handleMultiple(media);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMedia(List<MediaEntity> media) {
    __db.beginTransaction();
    try {
      __updateAdapterOfMediaEntity.handleMultiple(media);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUploadMedia(String path, Long id, String name) {
    // The statement is acquired before the transaction begins and released in finally after it
    // ends, so it is returned for reuse even when binding or execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetFilePath.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (path == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, path);
      }
      _argIndex = 2;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, id);
      }
      _argIndex = 3;
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      // The affected-row count is discarded, so a call that matches no row completes just like one
      // that updates a row.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetFilePath.release(_stmt);
    }
  }

  @Override
  public void updateUploadMedia(String path, int stat, Long id, String name) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetFilePathAndStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (path == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, path);
      }
      _argIndex = 2;
      // stat is a primitive, so it is bound directly as a long with no null branch.
      _stmt.bindLong(_argIndex, stat);
      _argIndex = 3;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, id);
      }
      _argIndex = 4;
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetFilePathAndStatus.release(_stmt);
    }
  }

  @Override
  public void updateUploadMedia(int stat, Long id, String name) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, stat);
      _argIndex = 2;
      if (id == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, id);
      }
      _argIndex = 3;
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetStatus.release(_stmt);
    }
  }

  @Override
  public void updateUploadMediaPath(String oldFilePath, String newFilePath, Long orderId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFilePath.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // newFilePath fills SET file_path = ?, the first placeholder.
      if (newFilePath == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, newFilePath);
      }
      _argIndex = 2;
      // oldFilePath fills the WHERE file_path = ? match; a null old path matches no row.
      if (oldFilePath == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, oldFilePath);
      }
      _argIndex = 3;
      if (orderId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, orderId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateFilePath.release(_stmt);
    }
  }

  @Override
  public void updateUploadMedia(String name, int status, String oldFilePath, Long orderId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateNameAndStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      if (name == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, name);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, status);
      _argIndex = 3;
      if (oldFilePath == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, oldFilePath);
      }
      _argIndex = 4;
      if (orderId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, orderId);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateNameAndStatus.release(_stmt);
    }
  }

  @Override
  public List<MediaEntity> getMedia(Long orderId, String category) {
    final String _sql = "select * from media where order_id=? and category like ?";
    // Takes a pooled query object sized for two arguments; it must be released once the cursor is
    // done, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (orderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, orderId);
    }
    _argIndex = 2;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    // The read runs outside any explicit transaction, as a single query.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are resolved once by name before the loop, so `select *` column order
      // does not matter; a missing column throws before any row is read.
      final int _cursorIndexOfMediaKey = _cursor.getColumnIndexOrThrow("media_key");
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("order_id");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("file_type");
      final int _cursorIndexOfUploaderName = _cursor.getColumnIndexOrThrow("uploader_name");
      final int _cursorIndexOfTimeOfUpload = _cursor.getColumnIndexOrThrow("time_of_upload");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("expires_at");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfFileSizeInKB = _cursor.getColumnIndexOrThrow("file_size_in_kb");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      // The list is pre-sized to the cursor's row count, and an empty result returns an empty
      // list, never null.
      final List<MediaEntity> _result = new ArrayList<MediaEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MediaEntity _item;
        _item = new MediaEntity();
        _item.mediaKey = _cursor.getString(_cursorIndexOfMediaKey);
        // The isNull check keeps a NULL order_id as null; reading it with getLong would give 0
        // instead.
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _item.orderId = null;
        } else {
          _item.orderId = _cursor.getLong(_cursorIndexOfOrderId);
        }
        _item.fileType = _cursor.getString(_cursorIndexOfFileType);
        _item.uploaderName = _cursor.getString(_cursorIndexOfUploaderName);
        _item.timeOfUpload = _cursor.getString(_cursorIndexOfTimeOfUpload);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.expiresAt = _cursor.getString(_cursorIndexOfExpiresAt);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        // Same null check as orderId, so an unknown size stays null rather than becoming 0.
        if (_cursor.isNull(_cursorIndexOfFileSizeInKB)) {
          _item.fileSizeInKB = null;
        } else {
          _item.fileSizeInKB = _cursor.getLong(_cursorIndexOfFileSizeInKB);
        }
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, whether mapping succeeds or
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MediaEntity> getMedia(Long orderId) {
    final String _sql = "select * from media where order_id=? and category is null";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (orderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, orderId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfMediaKey = _cursor.getColumnIndexOrThrow("media_key");
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("order_id");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("file_type");
      final int _cursorIndexOfUploaderName = _cursor.getColumnIndexOrThrow("uploader_name");
      final int _cursorIndexOfTimeOfUpload = _cursor.getColumnIndexOrThrow("time_of_upload");
      final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow("url");
      final int _cursorIndexOfExpiresAt = _cursor.getColumnIndexOrThrow("expires_at");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfFileSizeInKB = _cursor.getColumnIndexOrThrow("file_size_in_kb");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final List<MediaEntity> _result = new ArrayList<MediaEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MediaEntity _item;
        _item = new MediaEntity();
        _item.mediaKey = _cursor.getString(_cursorIndexOfMediaKey);
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _item.orderId = null;
        } else {
          _item.orderId = _cursor.getLong(_cursorIndexOfOrderId);
        }
        _item.fileType = _cursor.getString(_cursorIndexOfFileType);
        _item.uploaderName = _cursor.getString(_cursorIndexOfUploaderName);
        _item.timeOfUpload = _cursor.getString(_cursorIndexOfTimeOfUpload);
        _item.url = _cursor.getString(_cursorIndexOfUrl);
        _item.expiresAt = _cursor.getString(_cursorIndexOfExpiresAt);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        if (_cursor.isNull(_cursorIndexOfFileSizeInKB)) {
          _item.fileSizeInKB = null;
        } else {
          _item.fileSizeInKB = _cursor.getLong(_cursorIndexOfFileSizeInKB);
        }
        _item.category = _cursor.getString(_cursorIndexOfCategory);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UploadMediaEntity getAbsoluteUploadMedia(String filePath, Long orderId) {
    final String _sql = "select * from upload_media where file_path=? and order_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    _argIndex = 2;
    if (orderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, orderId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("file_path");
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("order_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("file_type");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
      final int _cursorIndexOfFileSizeKB = _cursor.getColumnIndexOrThrow("file_size_in_kb");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final UploadMediaEntity _result;
      // moveToFirst returns false on an empty cursor, which leads to the null result; any further
      // matching rows are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        final Integer _tmpFileType;
        // file_type is read as an int here, matching the long it was stored as, and a NULL is kept
        // as null.
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        }
        final Float _tmpSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null;
        } else {
          // size is stored as a double but read back as a float, so values beyond float precision
          // come back rounded.
          _tmpSize = _cursor.getFloat(_cursorIndexOfSize);
        }
        final int _tmpStatus;
        // status is read without a null check; a NULL in the column would come back as 0.
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final Long _tmpOrderId;
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrderId = null;
        } else {
          _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
        }
        // The constructor takes eight values in its own argument order, which differs from the
        // column order; fileSizeKB is not among them and is set afterwards.
        _result = new UploadMediaEntity(_tmpName,_tmpTag,_tmpCategory,_tmpFilePath,_tmpFileType,_tmpSize,_tmpStatus,_tmpOrderId);
        // The file_size_in_kb column is written as a long but read back with getInt, so it is
        // narrowed to an int.
        if (_cursor.isNull(_cursorIndexOfFileSizeKB)) {
          _result.fileSizeKB = null;
        } else {
          _result.fileSizeKB = _cursor.getInt(_cursorIndexOfFileSizeKB);
        }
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
  public List<UploadMediaEntity> getUploadMedia(Long orderId) {
    final String _sql = "select * from upload_media where order_id=? and category is null";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (orderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, orderId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("file_path");
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("order_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("file_type");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
      final int _cursorIndexOfFileSizeKB = _cursor.getColumnIndexOrThrow("file_size_in_kb");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      // Pre-sized to the row count; with no matching rows the caller gets an empty list.
      final List<UploadMediaEntity> _result = new ArrayList<UploadMediaEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UploadMediaEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        final Integer _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        }
        final Float _tmpSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null;
        } else {
          _tmpSize = _cursor.getFloat(_cursorIndexOfSize);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final Long _tmpOrderId;
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrderId = null;
        } else {
          _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
        }
        // Built with the same eight-argument constructor as the single-row readers, with
        // fileSizeKB filled in just after.
        _item = new UploadMediaEntity(_tmpName,_tmpTag,_tmpCategory,_tmpFilePath,_tmpFileType,_tmpSize,_tmpStatus,_tmpOrderId);
        if (_cursor.isNull(_cursorIndexOfFileSizeKB)) {
          _item.fileSizeKB = null;
        } else {
          _item.fileSizeKB = _cursor.getInt(_cursorIndexOfFileSizeKB);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UploadMediaEntity> getUploadMedia(Long orderId, String category) {
    final String _sql = "select * from upload_media where order_id=? and category like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (orderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, orderId);
    }
    _argIndex = 2;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("file_path");
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("order_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("file_type");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
      final int _cursorIndexOfFileSizeKB = _cursor.getColumnIndexOrThrow("file_size_in_kb");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final List<UploadMediaEntity> _result = new ArrayList<UploadMediaEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UploadMediaEntity _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        final Integer _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        }
        final Float _tmpSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null;
        } else {
          _tmpSize = _cursor.getFloat(_cursorIndexOfSize);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final Long _tmpOrderId;
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrderId = null;
        } else {
          _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
        }
        _item = new UploadMediaEntity(_tmpName,_tmpTag,_tmpCategory,_tmpFilePath,_tmpFileType,_tmpSize,_tmpStatus,_tmpOrderId);
        if (_cursor.isNull(_cursorIndexOfFileSizeKB)) {
          _item.fileSizeKB = null;
        } else {
          _item.fileSizeKB = _cursor.getInt(_cursorIndexOfFileSizeKB);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UploadMediaEntity getUploadMedia(String name, Long orderId) {
    final String _sql = "select * from upload_media where name=? and order_id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (orderId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, orderId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("file_path");
      final int _cursorIndexOfOrderId = _cursor.getColumnIndexOrThrow("order_id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfFileType = _cursor.getColumnIndexOrThrow("file_type");
      final int _cursorIndexOfSize = _cursor.getColumnIndexOrThrow("size");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfTag = _cursor.getColumnIndexOrThrow("tag");
      final int _cursorIndexOfFileSizeKB = _cursor.getColumnIndexOrThrow("file_size_in_kb");
      final int _cursorIndexOfCategory = _cursor.getColumnIndexOrThrow("category");
      final UploadMediaEntity _result;
      // Only the first row is mapped; an empty cursor sets the result to null below.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpTag;
        _tmpTag = _cursor.getString(_cursorIndexOfTag);
        final String _tmpCategory;
        _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        final String _tmpFilePath;
        _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
        final Integer _tmpFileType;
        if (_cursor.isNull(_cursorIndexOfFileType)) {
          _tmpFileType = null;
        } else {
          _tmpFileType = _cursor.getInt(_cursorIndexOfFileType);
        }
        final Float _tmpSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null;
        } else {
          _tmpSize = _cursor.getFloat(_cursorIndexOfSize);
        }
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final Long _tmpOrderId;
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrderId = null;
        } else {
          _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
        }
        // The same mapping as getAbsoluteUploadMedia, so the float rounding of size and the int
        // narrowing of fileSizeKB apply here too.
        _result = new UploadMediaEntity(_tmpName,_tmpTag,_tmpCategory,_tmpFilePath,_tmpFileType,_tmpSize,_tmpStatus,_tmpOrderId);
        if (_cursor.isNull(_cursorIndexOfFileSizeKB)) {
          _result.fileSizeKB = null;
        } else {
          _result.fileSizeKB = _cursor.getInt(_cursorIndexOfFileSizeKB);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
