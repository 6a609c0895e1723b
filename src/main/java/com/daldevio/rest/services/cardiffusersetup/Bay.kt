/*
 * Describes one bay; Gson maps its fields from snake_case JSON keys such as wearing_time and
 * low_fragrance.
 */
package com.daldevio.rest.services.cardiffusersetup

import com.google.gson.annotations.SerializedName

data class Bay(
    @field:SerializedName("code")
    val code: String,
    @field:SerializedName("wearing_time")
    val wearingTime: Long,
    @field:SerializedName("low_fragrance")
    val lowFragrance: Boolean,
)
