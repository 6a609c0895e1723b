/*
 * Gson reads a titled group from JSON, and all three properties use non-null types.
 */
package com.daldevio.rest.services.discover

import com.google.gson.annotations.SerializedName

data class GroupEntity(
        @SerializedName("id") val id: String,
        @SerializedName("title") val title: String,
        @SerializedName("sequence") val sequence: Int
)
