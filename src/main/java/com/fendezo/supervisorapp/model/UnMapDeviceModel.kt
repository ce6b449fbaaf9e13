/*
 * Gson request body that identifies a device only by its display number, for unmapping.
 */
package com.fendezo.supervisorapp.model

import com.google.gson.annotations.SerializedName

data class UnMapDeviceModel(
    @SerializedName("display_number")
    val displayNumber: String
)
