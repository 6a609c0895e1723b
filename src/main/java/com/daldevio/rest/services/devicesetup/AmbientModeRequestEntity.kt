/*
 * Wraps one required ambientMode flag, sent under the JSON key ambientMode.
 */
package com.daldevio.rest.services.devicesetup

import com.google.gson.annotations.SerializedName

data class AmbientModeRequestEntity(
    @field:SerializedName("ambientMode")
    val ambientMode: Boolean,
)
