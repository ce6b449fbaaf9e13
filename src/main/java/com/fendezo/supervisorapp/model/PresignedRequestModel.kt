/*
 * Gson request body that names a file, its role type and its file type, plus optional tags.
 */
package com.fendezo.supervisorapp.model

import com.google.gson.annotations.SerializedName

data class PresignedRequestModel (
    @SerializedName("filename")
    val fileName: String,
    @SerializedName("role_type")
    val roleType: String,
    @SerializedName("file_type")
    val fileType: String,
    val tags: List<String>?
)
