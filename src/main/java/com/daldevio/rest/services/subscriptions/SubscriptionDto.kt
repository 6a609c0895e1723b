/*
 * Describes one subscription record as Gson reads it from or writes it to JSON. Each property's
 * @SerializedName gives its snake_case JSON key, so the Kotlin names can differ from the key
 * names. Timestamps, status and interval values stay as raw strings, so callers must parse them.
 * Nullable properties default to null only when the class is built from Kotlin code.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy cover every constructor property, including the
 * properties list. The two Shopify identifiers are Long, while the other identifiers are Int.
 * hasQueuedCharges and maxRetriesReached are typed as Int, not Boolean, so Gson expects a JSON
 * number for each of them.
 */
data class SubscriptionDto(
    @SerializedName("id")
    val id: Int,
    @SerializedName("address_id")
    val addressId: Int,
    @SerializedName("customer_id")
    val customerId: Int,
    @SerializedName("email")
    val email: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("next_charge_scheduled_at")
    val nextChargeScheduledAt: String,
    @SerializedName("charge_interval_frequency")
    val chargeIntervalFrequency: String,
    @SerializedName("order_interval_frequency")
    val orderIntervalFrequency: String,
    @SerializedName("order_interval_unit")
    val orderIntervalUnit: String,
    @SerializedName("quantity")
    val quantity: Int,
    @SerializedName("price")
    val price: Double,
    @SerializedName("product_title")
    val productTitle: String,
    @SerializedName("shopify_product_id")
    val shopifyProductId: Long,
    @SerializedName("shopify_variant_id")
    val shopifyVariantId: Long,
    @SerializedName("sku")
    val sku: String? = null,
    @SerializedName("variant_title")
    val variantTitle: String? = null,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("cancelled_at")
    val cancelledAt: String? = null,
    @SerializedName("cancellation_reason")
    val cancellationReason: String? = null,
    @SerializedName("cancellation_reason_comments")
    val cancellationReasonComments: String? = null,
    @SerializedName("has_queued_charges") val
    hasQueuedCharges: Int,
    @SerializedName("is_prepaid") val
    isPrepaid: Boolean? = null,
    @SerializedName("is_skippable")
    val isSkippable: Boolean? = null,
    @SerializedName("is_swappable")
    val isSwappable: Boolean? = null,
    @SerializedName("max_retries_reached")
    val maxRetriesReached: Int? = null,
    @SerializedName("expire_after_specific_number_of_charges")
    val expireAfterSpecificNumberOfCharges: Int? = null,
    @SerializedName("order_day_of_month")
    val orderDayOfMonth: Int? = null,
    @SerializedName("order_day_of_week")
    val orderDayOfWeek: Int? = null,
    @SerializedName("properties")
    val properties: List<PropertyDto>? = null,
    @SerializedName("recharge_product_id")
    val rechargeProductId: Int? = null
)
