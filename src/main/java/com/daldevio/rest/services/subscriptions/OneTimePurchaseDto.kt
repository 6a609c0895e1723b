/*
 * Holds one one-time purchase as Gson reads it from JSON, with ids as Long, price as Double and
 * timestamps kept as unparsed strings. It is the payload that OneTimePurchaseResponseEntity wraps
 * under its "onetime" key.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable with a null default, so any key missing from the JSON leaves its
 * property null. Callers must null-check even id and status before use.
 */
data class OneTimePurchaseDto(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("address_id") val addressId: Long? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("customer_id") val customerId: Long? = null,
    @SerializedName("next_charge_scheduled_at") val nextChargeScheduledAt: String? = null,
    @SerializedName("price") val price: Double? = null,
    @SerializedName("product_title") val productTitle: String? = null,
    @SerializedName("quantity") val quantity: Int? = null,
    @SerializedName("recharge_product_id") val rechargeProductId: Long? = null,
    @SerializedName("shopify_product_id") val shopifyProductId: Long? = null,
    @SerializedName("shopify_variant_id") val shopifyVariantId: Long? = null,
    @SerializedName("sku") val sku: String? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("variant_title") val variantTitle: String? = null
)
