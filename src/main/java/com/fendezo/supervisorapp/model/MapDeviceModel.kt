/*
 * Gson request body that links an order id to a device's display number.
 */
package com.fendezo.supervisorapp.model

import com.google.gson.annotations.SerializedName

data class MapDeviceModel(
    @SerializedName("order_id")
    val orderId: Int,
    @SerializedName("display_number")
    val displayNumber: String
)
