/*
 * Request body carrying one timezone string under the JSON key timezone.
 */
package com.daldevio.rest.services.devicesetup

import com.google.gson.annotations.SerializedName

data class TimezoneRequestEntity(
    @field:SerializedName("timezone")
    val timezone: String
)
