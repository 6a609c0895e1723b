package com.daldevio.rest.services.subscriptions

import unnamed.JsonField

/**
 * Every field defaults to null, so one request can carry any subset of changes. Frequencies are
 * Int here, nextChargeScheduledAt is a String, and shopifyVariantId is a Long.
 */
data class UpdateSubscriptionRequestEntity(
    @field:JsonField("next_charge_scheduled_at")
    val nextChargeScheduledAt: String? = null,
    @field:JsonField("charge_interval_frequency")
    val chargeIntervalFrequency: Int? = null,
    @field:JsonField("order_interval_frequency")
    val orderIntervalFrequency: Int? = null,
    @field:JsonField("order_interval_unit")
    val orderIntervalUnit: String? = null,
    @field:JsonField("quantity")
    val quantity: Int? = null,
    @field:JsonField("shopify_variant_id")
    val shopifyVariantId: Long? = null,
)
