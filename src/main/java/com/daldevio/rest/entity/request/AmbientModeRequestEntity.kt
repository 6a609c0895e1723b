/*
 * Request body that toggles ambient mode through a single boolean field.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class AmbientModeRequestEntity(
    @SerializedName("ambientMode") val ambientMode: Boolean
)
