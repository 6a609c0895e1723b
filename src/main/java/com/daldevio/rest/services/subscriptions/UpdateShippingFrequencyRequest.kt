package com.daldevio.rest.services.subscriptions

import unnamed.JsonField

/**
 * All three values are required and sent as strings, unlike the Int frequencies in
 * UpdateSubscriptionRequestEntity.
 */
data class UpdateShippingFrequencyRequest(
    @field:JsonField("order_interval_frequency")
    val orderIntervalFrequency: String,
    @field:JsonField("charge_interval_frequency")
    val chargeIntervalFrequency: String,
    @field:JsonField("order_interval_unit")
    val orderIntervalUnit: String
)
