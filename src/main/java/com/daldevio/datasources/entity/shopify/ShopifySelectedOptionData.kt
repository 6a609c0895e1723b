package com.daldevio.datasources.entity.shopify

/** One selected option of an ordered variant, such as size. */
data class ShopifySelectedOptionData(
    val name: String,
    val value: String
)
