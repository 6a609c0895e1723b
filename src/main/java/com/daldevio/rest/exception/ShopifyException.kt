/*
 * Unchecked lookup failures; the variant case keeps the unmatched SKU and quotes it in its
 * message.
 */
package com.daldevio.rest.exception

sealed class ShopifyException(override val message: String) : RuntimeException(message) {
    class ProductVariantNotFoundException(val sku: String) : ShopifyException("Product variant with SKU '$sku' not found in Shopify.")
}
