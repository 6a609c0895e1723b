package com.daldevio.rest.services.subscriptions

import unnamed.zaj

/**
 * Identifiers are Strings here, unlike the Long ids in OneTimePurchaseDto. Every field is
 * required.
 */
data class OneTimePurchaseRequestEntity(
    @zaj("address_id") val addressId: String,
    @zaj("next_charge_scheduled_at") val scheduledAt: String,
    @zaj("shopify_variant_id") val variantId: String,
    @zaj("shopify_product_id") val productId: String,
    @zaj("quantity") val quantity: Int
)
