/*
 * Parcelable tag and name pair, so a media tag can be put in Bundles. The parcel constructor reads
 * the fields in the same order that writeToParcel writes them.
 */
package com.fendezo.supervisorapp.model

import android.os.Parcel
import android.os.Parcelable

data class MediaTag (
    val tag: String?,
    val name: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tag)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MediaTag> {
        override fun createFromParcel(parcel: Parcel): MediaTag {
            return MediaTag(parcel)
        }

        override fun newArray(size: Int): Array<MediaTag?> {
            return arrayOfNulls(size)
        }
    }
}
