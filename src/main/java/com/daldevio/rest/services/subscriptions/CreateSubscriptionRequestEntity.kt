/*
 * Holds the request body for creating a subscription, which Gson serializes with each property
 * under its snake_case key.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * No property is nullable or defaulted, so callers must supply every field and each one is always
 * sent.
 */
data class CreateSubscriptionRequestEntity(
    @SerializedName("shopify_variant_id") val shopifyVariantId: Long,
    @SerializedName("shopify_product_id") val shopifyProductId: Long,
    @SerializedName("next_charge_scheduled_at") val nextChargeScheduledAt: String,
    @SerializedName("order_interval_unit") val orderIntervalUnit: String,
    @SerializedName("quantity") val quantity: Int,
    @SerializedName("address_id") val addressId: Int,
    @SerializedName("order_interval_frequency") val orderIntervalFrequency: Int,
    @SerializedName("charge_interval_frequency") val chargeIntervalFrequency: Int
)
