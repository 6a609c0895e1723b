/*
 * Gson-mapped subscription tied to an address and a customer, with product title, price, quantity
 * and status.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * nextChargeScheduledAt is nullable and kept as a raw string, not a parsed date.
 */
data class RechargeSubscriptionDto(
    @SerializedName("id") val id: Long,
    @SerializedName("address_id") val addressId: Long,
    @SerializedName("customer_id") val customerId: Long,
    @SerializedName("status") val status: String,
    @SerializedName("product_title") val productTitle: String,
    @SerializedName("price") val price: Double,
    @SerializedName("quantity") val quantity: Int,
    @SerializedName("next_charge_scheduled_at") val nextChargeScheduledAt: String?,
)
