package com.daldevio.subscriptions

import com.daldevio.rest.services.shopify.ShopifyProductService
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/**
 * Nothing in the program binds ShopifyProductService yet (its Storefront implementation stays out; requests-rest.md), and every
 * SubscriptionRepository needs one: the job tests give the app's Koin a storefront without products.
 */
object NoProductsStorefront : ShopifyProductService {
    override suspend fun lookupProductVariantIdBySku(sku: String) = null
    override suspend fun fetchProductVariantBySku(sku: String) = null
    override suspend fun fetchProductVariantsByIds(ids: List<String>) = emptyList<com.shopify.buy3.Storefront.ProductVariant>()
    override suspend fun createCart(lineItems: List<unnamed.CartLineInput>) = error("not used")
    override suspend fun getCustomerAccessToken(email: String) = error("not used")
    override suspend fun loadOrderHistory(pageSize: Int, accessToken: String, cursor: String?) = error("not used")

    fun bind() = loadKoinModules(module { single<ShopifyProductService> { NoProductsStorefront } })
}
