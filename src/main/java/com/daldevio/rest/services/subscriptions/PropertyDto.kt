package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * A name/value property of a charge line item or subscription.
 */
data class PropertyDto(
    @SerializedName("name") val name: String,
    @SerializedName("value") val value: String
)
