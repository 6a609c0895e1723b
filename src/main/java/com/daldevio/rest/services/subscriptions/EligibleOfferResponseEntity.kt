/*
 * Describes one offer the customer qualifies for; the JSON key named key fills the id property,
 * and properties may be null.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class EligibleOfferResponseEntity(
    @SerializedName("key") val id: String,
    @SerializedName("type") val type: String,
    @SerializedName("offerText") val offerText: String,
    @SerializedName("properties") val properties: EligibilityPropertiesDto?,
)
