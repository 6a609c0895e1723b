/*
 * Wraps one timezone string under the JSON key "timezone" for Gson.
 */
package com.daldevio.rest.entity.request

import com.google.gson.annotations.SerializedName

data class TimezoneRequestEntity(
    @field:SerializedName("timezone")
    val timezone: String
)
