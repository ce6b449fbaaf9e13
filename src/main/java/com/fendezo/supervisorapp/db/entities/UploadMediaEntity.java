/*
 * Describes a file queued for upload, keyed in the upload_media table by the pair (order_id,
 * file_path), and it is a Parcelable. size and fileSizeKB hold the same amount in two units. The
 * constructor and both setters set them together at a ratio of 1024. The status field takes one of
 * the STATUS_ constants and starts at STATUS_IDLE. The Parcel constructor reads fields in the
 * order writeToParcel writes them, with a flag byte before each nullable number.
 */
package com.fendezo.supervisorapp.db.entities;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.ForeignKey;
import android.arch.persistence.room.Index;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * An entity class corresponding to {@code upload_media} table.
 */

@Entity(tableName = "upload_media",
        foreignKeys = @ForeignKey(entity = OrdersEntity.class,
                parentColumns = "order_id",
                childColumns = "order_id",
                onDelete = ForeignKey.CASCADE),
        primaryKeys = {"order_id", "file_path"},
        indices = @Index(value = "order_id")
)
public class UploadMediaEntity implements Parcelable {

    @Nullable
    public String category = null;

    public String tag;

    public Float size;

    @NonNull
    @ColumnInfo(name = "file_path")
    public String filePath;

    @ColumnInfo(name = "file_type")
    public Integer fileType;

    @ColumnInfo(name = "name")
    public String name;

    @ColumnInfo(name = "file_size_in_kb")
    public Integer fileSizeKB;

    @NonNull
    @ColumnInfo(name = "order_id")
    public Long orderId;

    // -1 matches STATUS_IDLE, so a new entity starts idle.
    public int status = -1;

    // Static constants, so Room does not treat them as columns.
    public static final transient int STATUS_IDLE = -1;

    public static final transient int STATUS_DOWNLOADING = 0;

    public static final transient int STATUS_COMPLETED = 1;

    public static final transient int STATUS_CANCELLED = 2;


    // Each parameter is named and typed as its field, so Room can build rows with it. size is in
    // units of 1024 KB: 2.5 gives fileSizeKB 2560. The int cast truncates, so 0.0005 gives 0, and
    // very large values clamp at Integer.MAX_VALUE.
    public UploadMediaEntity(String name, String tag, @Nullable String category, String filePath, Integer fileType, Float size,
                             int status, Long orderId) {
        this.name = name;
        this.filePath = filePath;
        this.fileType = fileType;
        this.size = size;
        this.fileSizeKB = (int) (size * 1024);
        this.status = status;
        this.tag = tag;
        this.category = category;
        this.orderId = orderId;
    }

    // Must mirror writeToParcel: path, order id, name, file type, size, status, tag, category, KB
    // size. Each boxed number is read only when its flag byte is nonzero.
    protected UploadMediaEntity(Parcel in) {
        filePath = in.readString();
        if (in.readByte() == 0) {
            orderId = null;
        } else {
            orderId = in.readLong();
        }
        name = in.readString();
        if (in.readByte() == 0) {
            fileType = null;
        } else {
            fileType = in.readInt();
        }
        if (in.readByte() == 0) {
            size = null;
        } else {
            size = in.readFloat();
        }
        status = in.readInt();
        tag = in.readString();
        category = in.readString();
        if (in.readByte() == 0) {
            fileSizeKB = null;
        } else {
            fileSizeKB = in.readInt();
        }
    }

    public static final Parcelable.Creator<UploadMediaEntity> CREATOR = new Parcelable.Creator<UploadMediaEntity>() {
        @Override
        public UploadMediaEntity createFromParcel(Parcel in) {
            return new UploadMediaEntity(in);
        }

        @Override
        public UploadMediaEntity[] newArray(int size) {
            return new UploadMediaEntity[size];
        }
    };

    // Keeps fileSizeKB in step with size. For example, 2.5 gives 2560. Truncation means 0.0005
    // gives 0, and size then keeps 0.0005.
    public void setSize(float size) {
        this.size = size;
        this.fileSizeKB = (int) (size * 1024);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UploadMediaEntity)) {
            return false;
        }
        UploadMediaEntity anotherEntity = (UploadMediaEntity) obj;
        // Equality and hashCode both use filePath alone, so entities with the same path are equal
        // even when their orderId differs.
        return this.filePath.equals(anotherEntity.filePath);
    }

    @Override
    public int hashCode() {
        return this.filePath.hashCode();
    }

    // The reverse of setSize: 2560 gives size 2560 / 1024f = 2.5. Float division keeps the
    // fraction, so 1000 gives about 0.977.
    public void setFileSizeKB(int fileSizeKB) {
        this.fileSizeKB = fileSizeKB;
        this.size = fileSizeKB / 1024f;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        // A flag byte of 0 stands for null. A flag byte of 1 means the value follows.
        if (orderId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(orderId);
        }
        dest.writeString(name);
        if (fileType == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(fileType);
        }
        if (size == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeFloat(size);
        }
        // status is a primitive int, so it is written without a flag byte.
        dest.writeInt(status);
        dest.writeString(tag);
        dest.writeString(category);
        if (fileSizeKB == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(fileSizeKB);
        }
    }
}
