/*
 * On an OTA status reply, success may be null, while willOta and prescribedOtaVersion are
 * primitives.
 */
package com.daldevio.rest.entity.response

import com.google.gson.annotations.SerializedName

data class OtaStatusResponseEntity(
    @SerializedName("success")
    val success: Boolean?,
    @SerializedName("willOTA")
    val willOta: Boolean,
    @SerializedName("prescribedOTAVersion")
    val prescribedOtaVersion: Int
)
