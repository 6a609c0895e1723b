package com.daldevio.rest.services.subscriptions

import unnamed.JsonName

/**
 * Every field is nullable with a null default, so any key may be absent. Prices stay strings and
 * Shopify ids are strings here, unlike the Long ids in CreateSubscriptionRequestEntity. Interval
 * frequency is a String here but an Int there.
 */
data class ChargeLineItemDto(
    @JsonName("subscription_id") val subscriptionId: Int? = null,
    @JsonName("quantity") val quantity: Int? = null,
    @JsonName("title") val title: String? = null,
    @JsonName("price") val price: String? = null,
    @JsonName("original_price") val originalPrice: String? = null,
    @JsonName("order_interval_unit") val orderIntervalUnit: String? = null,
    @JsonName("order_interval_frequency") val orderIntervalFrequency: String? = null,
    @JsonName("properties") val properties: List<PropertyDto>? = null,
    @JsonName("shopify_product_id") val shopifyProductId: String? = null,
    @JsonName("shopify_variant_id") val shopifyVariantId: String? = null,
    @JsonName("sku") val sku: String? = null,
    @JsonName("type") val type: String? = null,
    @JsonName("variant_title") val variantTitle: String? = null, // can be null
    @JsonName("vendor") val vendor: String? = null,
    @JsonName("inventory_quantity") val inventoryQuantity: Int? = null,
    @JsonName("product_type") val productType: String? = null,
    @JsonName("product_tags") val productTags: String? = null,
    @JsonName("onetime_price") val oneTimePrice: String? = null // can be null
)
