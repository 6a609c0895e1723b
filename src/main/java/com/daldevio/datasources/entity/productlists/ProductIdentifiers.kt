/*
 * Pairs a product ID with a variant ID as one immutable value.
 */
package com.daldevio.datasources.entity.productlists

data class ProductIdentifiers(
    val productId: String,
    val productVariantId: String,
)
