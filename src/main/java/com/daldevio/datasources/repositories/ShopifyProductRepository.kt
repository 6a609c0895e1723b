/*
 * Declares suspending storefront calls. They load product data by variant ids or by sku, resolve a
 * variant id from a sku, create a cart, get a customer access token from a deliveries URL, and
 * page through order history. Product lookups take a ShopifyContext and a hasGrandfatheredDiscount
 * flag. Order history takes a page size and a nullable afterCursor.
 */
package com.daldevio.datasources.repositories

import com.daldevio.datasources.entity.shopify.CartProductData
import com.daldevio.datasources.entity.shopify.ShopifyContext
import com.daldevio.datasources.entity.shopify.ShopifyOrderHistoryPage
import com.daldevio.datasources.entity.shopify.ShopifyProductData

interface ShopifyProductRepository {

    /**
     * Returns a list for a list of variant ids, whereas the sku lookup returns a single nullable
     * item.
     */
    suspend fun fetchProductDataByIds(
        variantIds: List<String>,
        shopifyContext: ShopifyContext,
        hasGrandfatheredDiscount: Boolean
    ): List<ShopifyProductData>

    /**
     * Null when no product has this sku.
     */
    suspend fun fetchProductDataBySku(
        sku: String,
        shopifyContext: ShopifyContext,
        hasGrandfatheredDiscount: Boolean
    ): ShopifyProductData?

    suspend fun getProductVariantIdBySku(sku: String): String

    /**
     * @return the checkout url to confirm and pay for the cart
     */
    suspend fun createCart(products: List<CartProductData>): String?

    suspend fun getCustomerAccessToken(deliveriesUrl: String): String?

    suspend fun loadOrderHistory(
        pageSize: Int,
        customerAccessToken: String,
        afterCursor: String?
    ): ShopifyOrderHistoryPage

}
