package com.daldevio.rest.services.subscriptions

import unnamed.JsonName

/**
 * The JSON field "key" maps to id here; properties may be null.
 */
data class EligibleOfferResponseEntity(
    @JsonName("key") val id: String,
    @JsonName("type") val type: String,
    @JsonName("offerText") val offerText: String,
    @JsonName("properties") val properties: EligibilityPropertiesDto?,
)
