package com.daldevio.rest.services.subscriptions

import unnamed.JsonName

/**
 * Every property is nullable; weeks arrives as a string, not a number.
 */
data class EligibilityPropertiesDto(
    @JsonName("discount_code") val discountCode: String?,
    @JsonName("url") val url: String?,
    @JsonName("weeks") val weeks: String?,
)
