/*
 * Remaining fragrance as a percent, days held as a string, and a low-fragrance flag; each is null
 * when omitted.
 */
package com.daldevio.rest.services.devicedata

import com.google.gson.annotations.SerializedName

data class FragranceRemainingEntity(
    @field:SerializedName("percent") val percent: Int? = null,
    @field:SerializedName("days") val days: String? = null,
    @field:SerializedName("lowFragrance") val lowFragrance: Boolean? = null
)
