/*
 * Request body that sets how often a subscription's orders and charges recur, and in which unit.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * All three values are non-null Strings here, whereas UpdateSubscriptionRequestEntity carries both
 * frequencies as Int.
 */
data class UpdateShippingFrequencyRequest(
    @field:SerializedName("order_interval_frequency")
    val orderIntervalFrequency: String,
    @field:SerializedName("charge_interval_frequency")
    val chargeIntervalFrequency: String,
    @field:SerializedName("order_interval_unit")
    val orderIntervalUnit: String
)
