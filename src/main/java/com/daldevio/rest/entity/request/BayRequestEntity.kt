/*
 * Request body holding a single nullable code string.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class BayRequestEntity(
    @SerializedName("code") val code: String?
)
