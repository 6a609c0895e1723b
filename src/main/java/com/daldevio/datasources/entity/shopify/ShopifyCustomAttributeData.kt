package com.daldevio.datasources.entity.shopify

/** One custom attribute of an order line item; the value may be absent. */
data class ShopifyCustomAttributeData(
    val key: String,
    val value: String?
)
