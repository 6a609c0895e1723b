package com.daldevio.rest.services.subscriptions

import unnamed.zaj

/**
 * Every field is nullable and defaults to null, so an instance can hold any subset. Callers must
 * null-check each value, id and price included. Timestamps stay as raw strings.
 */
data class OneTimePurchaseDto(
    @zaj("id") val id: Long? = null,
    @zaj("address_id") val addressId: Long? = null,
    @zaj("created_at") val createdAt: String? = null,
    @zaj("customer_id") val customerId: Long? = null,
    @zaj("next_charge_scheduled_at") val nextChargeScheduledAt: String? = null,
    @zaj("price") val price: Double? = null,
    @zaj("product_title") val productTitle: String? = null,
    @zaj("quantity") val quantity: Int? = null,
    @zaj("recharge_product_id") val rechargeProductId: Long? = null,
    @zaj("shopify_product_id") val shopifyProductId: Long? = null,
    @zaj("shopify_variant_id") val shopifyVariantId: Long? = null,
    @zaj("sku") val sku: String? = null,
    @zaj("status") val status: String? = null,
    @zaj("updated_at") val updatedAt: String? = null,
    @zaj("variant_title") val variantTitle: String? = null
)
