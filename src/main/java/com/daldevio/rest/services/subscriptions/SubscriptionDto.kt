package com.daldevio.rest.services.subscriptions

import unnamed.Json

data class SubscriptionDto(
    @Json("id")
    val id: Int,
    @Json("address_id")
    val addressId: Int,
    @Json("customer_id")
    val customerId: Int,
    @Json("email")
    val email: String,
    @Json("status")
    val status: String,
    @Json("next_charge_scheduled_at")
    val nextChargeScheduledAt: String,
    @Json("charge_interval_frequency")
    val chargeIntervalFrequency: String,
    @Json("order_interval_frequency")
    val orderIntervalFrequency: String,
    @Json("order_interval_unit")
    val orderIntervalUnit: String,
    @Json("quantity")
    val quantity: Int,
    @Json("price")
    val price: Double,
    @Json("product_title")
    val productTitle: String,
    @Json("shopify_product_id")
    val shopifyProductId: Long,
    @Json("shopify_variant_id")
    val shopifyVariantId: Long,
    @Json("sku")
    val sku: String? = null,
    @Json("variant_title")
    val variantTitle: String? = null,
    @Json("created_at")
    val createdAt: String,
    @Json("updated_at")
    val updatedAt: String,
    @Json("cancelled_at")
    val cancelledAt: String? = null,
    @Json("cancellation_reason")
    val cancellationReason: String? = null,
    @Json("cancellation_reason_comments")
    val cancellationReasonComments: String? = null,
    @Json("has_queued_charges") val
    hasQueuedCharges: Int,
    @Json("is_prepaid") val
    isPrepaid: Boolean? = null,
    @Json("is_skippable")
    val isSkippable: Boolean? = null,
    @Json("is_swappable")
    val isSwappable: Boolean? = null,
    @Json("max_retries_reached")
    val maxRetriesReached: Int? = null,
    @Json("expire_after_specific_number_of_charges")
    val expireAfterSpecificNumberOfCharges: Int? = null,
    @Json("order_day_of_month")
    val orderDayOfMonth: Int? = null,
    @Json("order_day_of_week")
    val orderDayOfWeek: Int? = null,
    @Json("properties")
    val properties: List<PropertyDto>? = null,
    @Json("recharge_product_id")
    val rechargeProductId: Int? = null
)
