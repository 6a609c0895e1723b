/*
 * Optional offer properties; all three are nullable, and weeks arrives as a string, not a number.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class EligibilityPropertiesDto(
    @SerializedName("discount_code") val discountCode: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("weeks") val weeks: String?,
)
