/*
 * Holds one section entry that Gson reads from JSON through its @SerializedName keys.
 */
package com.daldevio.rest.services.discover

import com.google.gson.annotations.SerializedName

/**
 * The groups key is stored in groupdId. Only title and groupdId are nullable.
 */
data class SectionEntity(
    @SerializedName("id")
    val id: String,
    @SerializedName("sequence")
    val sequence: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("title")
    val title: String?,
    @SerializedName("groups")
    val groupdId: String?
)
