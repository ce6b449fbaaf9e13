/*
 * Describes a media item tied to an order. It is a Room row in the media table, a Gson target via
 * the SerializedName keys, and a Parcelable. writeToParcel and the Parcel constructor must write
 * and read fields in exactly the same order. Each nullable Long is prefixed by a flag byte. Two
 * items are equal when their mediaKey strings match.
 */
package com.fendezo.supervisorapp.db.entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Entity class for {@code media} table.
 */
@Entity(tableName = "media",
        foreignKeys = @ForeignKey(entity = OrdersEntity.class, parentColumns = "order_id",
                childColumns = "order_id", onDelete = ForeignKey.CASCADE),
        indices = @Index(value = "order_id")
)
public class MediaEntity implements Parcelable {

    @Nullable
    public String category = null;

    /**
     * Marked Ignore, so Room neither stores nor loads it.
     */
    @Ignore
    @Nullable
    public ArrayList<String> tags;

    /**
     * The primary key, filled from the JSON field "key". It is never null because the column is
     * NonNull.
     */
    @SerializedName("key")
    @ColumnInfo(name = "media_key")
    @PrimaryKey
    @NonNull
    public String mediaKey;

    @ColumnInfo(name = "order_id")
    public Long orderId;

    @SerializedName("file_type")
    @ColumnInfo(name = "file_type")
    public String fileType;

    @SerializedName("uploader_name")
    @ColumnInfo(name = "uploader_name")
    public String uploaderName;

    @SerializedName("time_of_upload")
    @ColumnInfo(name = "time_of_upload")
    public String timeOfUpload;

    @SerializedName("file_size_in_kb")
    @ColumnInfo(name = "file_size_in_kb")
    public Long fileSizeInKB;

    /**
     * With no ColumnInfo, Room uses the field name as the column name. The same applies to
     * description.
     */
    public String url;

    @SerializedName("expires_at")
    @ColumnInfo(name = "expires_at")
    public String expiresAt;

    public String description;

    /**
     * Used by Android to rebuild instances and typed arrays from a Parcel.
     */
    public static final Parcelable.Creator<MediaEntity> CREATOR = new Parcelable.Creator<MediaEntity>() {
        @Override
        public MediaEntity createFromParcel(Parcel in) {
            return new MediaEntity(in);
        }

        @Override
        public MediaEntity[] newArray(int size) {
            return new MediaEntity[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them: key, order id, five strings,
     * description, category, then file size. Reordering either side shifts every later field.
     */
    protected MediaEntity(Parcel in) {
        mediaKey = in.readString();
        // A 0 flag byte means writeToParcel saw a null orderId and wrote no long after it.
        if (in.readByte() == 0) {
            orderId = null;
        } else {
            orderId = in.readLong();
        }
        fileType = in.readString();
        uploaderName = in.readString();
        timeOfUpload = in.readString();
        url = in.readString();
        expiresAt = in.readString();
        description = in.readString();
        category = in.readString();
        if (in.readByte() == 0) {
            fileSizeInKB = null;
        } else {
            fileSizeInKB = in.readLong();
        }
    }

    /**
     * Room and Gson need a no-argument constructor to create instances before they set fields.
     */
    public MediaEntity() {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaKey);
        // The flag byte lets a null Long round-trip: 0 means null, and 1 means a long follows.
        if (orderId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(orderId);
        }
        dest.writeString(fileType);
        dest.writeString(uploaderName);
        dest.writeString(timeOfUpload);
        dest.writeString(url);
        dest.writeString(expiresAt);
        dest.writeString(description);
        dest.writeString(category);
        if (fileSizeInKB == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(fileSizeInKB);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MediaEntity)) {
            return false;
        }
        // Compares only mediaKey, so items with the same key but different metadata are equal.
        return mediaKey.equals(((MediaEntity) obj).mediaKey);
    }
}
