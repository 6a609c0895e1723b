/*
 * Holds an OTA status reply: a success flag, whether an OTA will happen, and the prescribed
 * version.
 */
package com.daldevio.rest.services.onboarding

import com.google.gson.annotations.SerializedName

/**
 * success is nullable Boolean?, while willOta and prescribedOtaVersion are non-null.
 */
data class OtaStatusResponseEntity(
    @field:SerializedName("success") val success: Boolean?,
    @field:SerializedName("willOTA") val willOta: Boolean,
    @field:SerializedName("prescribedOTAVersion") val prescribedOtaVersion: Int
) {

}
