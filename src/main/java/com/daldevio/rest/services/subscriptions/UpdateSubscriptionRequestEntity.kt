/*
 * Request body for changing a subscription's next charge time, recurrence, quantity or product
 * variant, with each value optional.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

data class UpdateSubscriptionRequestEntity(
    @field:SerializedName("next_charge_scheduled_at")
    val nextChargeScheduledAt: String? = null,
    @field:SerializedName("charge_interval_frequency")
    val chargeIntervalFrequency: Int? = null,
    @field:SerializedName("order_interval_frequency")
    val orderIntervalFrequency: Int? = null,
    @field:SerializedName("order_interval_unit")
    val orderIntervalUnit: String? = null,
    @field:SerializedName("quantity")
    val quantity: Int? = null,
    @field:SerializedName("shopify_variant_id")
    val shopifyVariantId: Long? = null,
)
