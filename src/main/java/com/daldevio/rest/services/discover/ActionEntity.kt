/*
 * Gson fills this class from a JSON action object by the annotated snake_case keys.
 */
package com.daldevio.rest.services.discover

import com.google.gson.annotations.SerializedName

/**
 * All properties are nullable, so a missing key leaves null.
 */
data class ActionEntity(
        @SerializedName("open_modal") val modalName: String?,
        @SerializedName("index") val modalIndex: String?,
        @SerializedName("internal_url") val internalUrl: String?,
        @SerializedName("external_url") val externalUrl: String?,
        @SerializedName("title") val title: String?
)
