/*
 * Gson reads one icon from JSON, carrying a group_id string and an optional nested ActionEntity.
 */
package com.daldevio.rest.services.discover

import com.google.gson.annotations.SerializedName

/**
 * Only location and action are nullable here, so imageUrl is not.
 */
data class GroupedIconEntity(
        @SerializedName("id") val id: String,
        @SerializedName("sequence") val sequence: Int,
        @SerializedName("title") val title: String,
        @SerializedName("group_id") val groupId: String,
        @SerializedName("image_url") val imageUrl: String,
        @SerializedName("display_location") val location: String?,
        @SerializedName("action") val action: ActionEntity?
)
