package com.daldevio.rest.services.subscriptions

import unnamed.JsonName

/**
 * No field has a default, so every value must be given. Product and variant ids are Long here.
 */
data class CreateSubscriptionRequestEntity(
    @JsonName("shopify_variant_id") val shopifyVariantId: Long,
    @JsonName("shopify_product_id") val shopifyProductId: Long,
    @JsonName("next_charge_scheduled_at") val nextChargeScheduledAt: String,
    @JsonName("order_interval_unit") val orderIntervalUnit: String,
    @JsonName("quantity") val quantity: Int,
    @JsonName("address_id") val addressId: Int,
    @JsonName("order_interval_frequency") val orderIntervalFrequency: Int,
    @JsonName("charge_interval_frequency") val chargeIntervalFrequency: Int
)
