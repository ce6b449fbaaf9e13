/*
 * Declares Room access to the media and upload_media tables, looked up by order id together with a
 * category, name or file path. Inserts and updates on media replace on conflict. Inserts into
 * upload_media skip conflicting rows. upload_media rows are updated either by order and name or by
 * order and current file path, so changing one key means using the other as it stands.
 */
package com.fendezo.supervisorapp.db.daos;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.fendezo.supervisorapp.db.entities.MediaEntity;
import com.fendezo.supervisorapp.db.entities.UploadMediaEntity;

import java.util.LinkedHashSet;
import java.util.List;

@Dao
public interface MediaDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMedia(List<MediaEntity> media);

    /**
     * Returns the row id of the inserted or replacing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertMedia(MediaEntity media);

    /**
     * IGNORE leaves an existing conflicting row untouched, and its entry in the returned list is
     * -1. The entries follow the set's iteration order, which LinkedHashSet keeps as insertion
     * order.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    List<Long> insertUploadMedia(LinkedHashSet<UploadMediaEntity> media);

    @Delete
    void deleteMedia(List<MediaEntity> media);

    /**
     * Returns how many rows were deleted, matched by primary key.
     */
    @Delete
    int deleteUploadMedia(LinkedHashSet<UploadMediaEntity> media);

    @Update
    void updateMedia(List<MediaEntity> media);

    @Query("update upload_media set file_path = :path where order_id=:id and name=:name")
    void updateUploadMedia(String path, Long id, String name);

    @Query("update upload_media set file_path = :path, status=:stat where order_id=:id and name=:name")
    void updateUploadMedia(String path, int stat, Long id, String name);

    @Query("update upload_media set status = :stat where order_id=:id and name=:name")
    void updateUploadMedia(int stat, Long id, String name);

    /**
     * After this, calls that select by file path must use the new path.
     */
    @Query("update upload_media set file_path = :newFilePath where file_path=:oldFilePath and order_id=:orderId")
    void updateUploadMediaPath(String oldFilePath, String newFilePath, Long orderId);

    @Query("update upload_media set name = :name, status =:status where file_path=:oldFilePath and order_id=:orderId")
    void updateUploadMedia(String name, int status, String oldFilePath, Long orderId);

    /**
     * Category uses like, so callers may pass % or _ wildcards. A null category matches nothing
     * here, which is why the overload without a category tests is null.
     */
    @Query("select * from media where order_id=:orderId and category like :category")
    List<MediaEntity> getMedia(Long orderId, String category);

    @Query("select * from media where order_id=:orderId and category is null")
    List<MediaEntity> getMedia(Long orderId);

    @Query("select * from upload_media where file_path=:filePath and order_id=:orderId")
    UploadMediaEntity getAbsoluteUploadMedia(String filePath, Long orderId);

    @Query("select * from upload_media where order_id=:orderId and category is null")
    List<UploadMediaEntity> getUploadMedia(Long orderId);

    @Query("select * from upload_media where order_id=:orderId and category like :category")
    List<UploadMediaEntity> getUploadMedia(Long orderId, String category);

    @Query("select * from upload_media where name=:name and order_id=:orderId")
    UploadMediaEntity getUploadMedia(String name, Long orderId);
}
