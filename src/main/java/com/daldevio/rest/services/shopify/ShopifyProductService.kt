package com.daldevio.rest.services.shopify

import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import unnamed.CartLineInput
import unnamed.OrderHistoryResult

/**
 * The shop's product, cart, customer-token and order-history calls (Shopify Storefront API).
 */
interface ShopifyProductService {
    suspend fun lookupProductVariantIdBySku(sku: String): ID?

    suspend fun fetchProductVariantBySku(sku: String): Storefront.ProductVariant?

    suspend fun fetchProductVariantsByIds(ids: List<String>): List<Storefront.ProductVariant>?

    /**
     * Returns the checkout URL of a new cart holding [lineItems].
     */
    suspend fun createCart(lineItems: List<CartLineInput>): String

    suspend fun getCustomerAccessToken(email: String): String

    suspend fun loadOrderHistory(pageSize: Int, accessToken: String, cursor: String?): OrderHistoryResult

    companion object {
        private const val PRODUCT_VARIANT_GID_PREFIX = "gid://shopify/ProductVariant/"

        /**
         * A numeric variant id as the Storefront API's global id; an id that already is a global id is kept.
         */
        fun toGlobalId(id: String): String = if (id.startsWith("gid://")) id else "$PRODUCT_VARIANT_GID_PREFIX$id"

        /**
         * The last segment of a global id, e.g. "gid://shopify/Product/42" gives "42".
         */
        fun shortId(id: String): String = id.substringAfterLast("/")
    }
}
