/*
 * Describes one charge line item as Gson reads it from JSON, mapping each snake_case key to a
 * property through its SerializedName annotation. Prices, and the interval frequency too, arrive
 * as strings rather than numbers, so callers must parse them before doing arithmetic.
 */
package com.daldevio.rest.services.subscriptions

import com.google.gson.annotations.SerializedName

/**
 * Every parameter is nullable and defaults to null, so Kotlin gives the class a no-argument
 * constructor; Gson builds through it, and any key missing from the JSON leaves its property null
 * instead of failing.
 */
data class ChargeLineItemDto(
    @SerializedName("subscription_id") val subscriptionId: Int? = null,
    @SerializedName("quantity") val quantity: Int? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("price") val price: String? = null,
    @SerializedName("original_price") val originalPrice: String? = null,
    @SerializedName("order_interval_unit") val orderIntervalUnit: String? = null,
    @SerializedName("order_interval_frequency") val orderIntervalFrequency: String? = null,
    @SerializedName("properties") val properties: List<PropertyDto>? = null,
    @SerializedName("shopify_product_id") val shopifyProductId: String? = null,
    @SerializedName("shopify_variant_id") val shopifyVariantId: String? = null,
    @SerializedName("sku") val sku: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("variant_title") val variantTitle: String? = null, // can be null
    @SerializedName("vendor") val vendor: String? = null,
    @SerializedName("inventory_quantity") val inventoryQuantity: Int? = null,
    @SerializedName("product_type") val productType: String? = null,
    @SerializedName("product_tags") val productTags: String? = null,
    @SerializedName("onetime_price") val oneTimePrice: String? = null // can be null
)
