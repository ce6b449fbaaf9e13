/*
 * Parses a tracking device id from JSON text with Gson, and carries the result between components
 * as a Parcelable.
 */
package com.fendezo.supervisorapp.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.SerializedName

data class TrackerDeviceModel (
    @SerializedName("ID")
    val id: String?
) : Parcelable {
    /**
     * Reads back the single string that writeToParcel wrote; a null id comes back as null.
     */
    constructor(parcel: Parcel) : this(parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TrackerDeviceModel> {
        override fun createFromParcel(parcel: Parcel): TrackerDeviceModel {
            return TrackerDeviceModel(parcel)
        }

        override fun newArray(size: Int): Array<TrackerDeviceModel?> {
            return arrayOfNulls(size)
        }

        /**
         * Returns null when data is not valid JSON, so callers must handle a failed scan. Valid JSON
         * without "ID" gives a model with a null id.
         */
        fun createModel(data: String): TrackerDeviceModel? {
            return getModelFromJson(data)
        }

        /**
         * Only JsonSyntaxException is caught here; any other exception from Gson propagates to the
         * caller of createModel.
         */
        private fun getModelFromJson(data: String): TrackerDeviceModel? {
            val gson = Gson()
            return try {
                // For example, {"ID":"A1"} gives a model with id "A1". Text that is not a JSON
                // object throws JsonSyntaxException, which becomes null below.
                gson.fromJson(data, TrackerDeviceModel::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        }
    }

}
