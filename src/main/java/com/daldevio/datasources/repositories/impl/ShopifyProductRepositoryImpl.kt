/*
 * Wraps ShopifyProductService for cart creation, order-history paging, token lookup and
 * product-variant lookups, and keeps variant data in memory. Lookups by variant id or by SKU first
 * read two maps guarded by one Mutex: one holds product data keyed by variant id and context, and
 * the other maps a SKU and context to a variant id. On a miss the service call runs outside the
 * lock, then the converted result is written to both maps under the lock.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.datasources.entity.shopify.CartProductData
import com.daldevio.datasources.entity.shopify.ShopifyContext
import com.daldevio.datasources.entity.shopify.ShopifyOrderHistoryPage
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.datasources.entity.shopify.asShopifyOrderData
import com.daldevio.datasources.entity.shopify.asShopifyProductData
import com.daldevio.datasources.repositories.ShopifyProductRepository
import com.daldevio.rest.services.shopify.ShopifyProductService
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import unnamed.CartLineInput

/**
 * Koin creates one instance per "userSession" scope, so both caches live only as long as that
 * scope's instance.
 */
@Scoped(binds = [ShopifyProductRepository::class])
@Scope(name = "userSession")
class ShopifyProductRepositoryImpl(
    private val shopifyProductService: ShopifyProductService
) : ShopifyProductRepository {

    // Cache keyed by (variantId, shopifyContext), with a SKU-to-variantId secondary index
    private val productDataCache = mutableMapOf<CacheKey, ShopifyProductData>()
    /**
     * Holds only variant ids, so a SKU hit still needs a matching productDataCache entry under the
     * same context.
     */
    private val skuToIdCache = mutableMapOf<CacheKey, String>() // skuKey to variantId
    private val cacheMutex = Mutex() // for thread safety
    /**
     * Equality uses both fields, so the same identifier under two contexts gives two separate
     * entries; identifier is a variant id in one map and a SKU in the other.
     */
    private data class CacheKey(val identifier: String, val context: ShopifyContext)

    // Helper function to save to cache with context
    private fun saveShopifyProductToCache(product: ShopifyProductData, context: ShopifyContext) {
        // Both maps are written together so every SKU entry points at a variant id that is stored
        // under the same context.
        val idKey = CacheKey(product.variantId, context)
        val skuKey = CacheKey(product.sku, context)
        productDataCache[idKey] = product
        skuToIdCache[skuKey] = product.variantId
    }

    override suspend fun createCart(
        products: List<CartProductData>
    ): String {
        // Each cart item becomes one line input; sellingPlanId comes from getSubscriptionPlanId
        // and the view name from parentViewName.
        return shopifyProductService.createCart(
            lineItems = products.map { product ->
                CartLineInput(
                    variantId = product.product.variantId,
                    quantity = product.product.quantity,
                    sellingPlanId = product.getSubscriptionPlanId(),
                    viewName = product.parentViewName
                )
            }
        )
    }

    override suspend fun fetchProductDataByIds(
        variantIds: List<String>,
        shopifyContext: ShopifyContext,
        hasGrandfatheredDiscount: Boolean
    ): List<ShopifyProductData> {
        // Result order is cached hits first, then fetched items in service order; for a request
        // [A, B, C] with only B cached, the result is B followed by whatever the service returns
        // for A and C.
        val cachedProducts = mutableListOf<ShopifyProductData>()
        val idsToFetch = mutableListOf<String>()

        // Check cache for each ID with context
        cacheMutex.withLock {
            variantIds.forEach { variantId ->
                val cacheKey = CacheKey(variantId, shopifyContext)
                productDataCache[cacheKey]?.let { cachedProducts.add(it) } ?: idsToFetch.add(variantId)
            }
        }

        // An empty request or a full cache hit returns without a service call.
        if (idsToFetch.isEmpty()) {
            return cachedProducts
        }

        // Fetch missing products from API
        val fetchedProducts = shopifyProductService.fetchProductVariantsByIds(
            ids = idsToFetch
        )?.map { it.asShopifyProductData(shopifyContext, hasGrandfatheredDiscount) } ?: emptyList()

        // Cache the newly fetched products
        cacheMutex.withLock {
            // hasGrandfatheredDiscount only shapes the conversion and is not part of the key, so a
            // later call with a different flag gets the stored product. Ids the service does not
            // return are left uncached.
            fetchedProducts.forEach { product ->
                saveShopifyProductToCache(product, shopifyContext)
                cachedProducts.add(product)
            }
        }

        return cachedProducts
    }

    override suspend fun fetchProductDataBySku(
        sku: String,
        shopifyContext: ShopifyContext,
        hasGrandfatheredDiscount: Boolean
    ): ShopifyProductData? {
        // Check cache using secondary index SKU mapping
        val skuKey = CacheKey(sku, shopifyContext)
        cacheMutex.withLock {
            skuToIdCache[skuKey]?.let { variantId ->
                val idKey = CacheKey(variantId, shopifyContext)
                // A return from inside withLock still releases the mutex, because withLock unlocks
                // in a finally block.
                productDataCache[idKey]?.let { return it }
            }
        }

        // Fetch from API and cache
        val productData = shopifyProductService.fetchProductVariantBySku(sku)
            ?.asShopifyProductData(
                shopifyContext = shopifyContext,
                hasGrandfatheredDiscount = hasGrandfatheredDiscount
            )

        // Save to cache if we got data
        productData?.let { data ->
            cacheMutex.withLock {
                saveShopifyProductToCache(data, shopifyContext)
            }
        }

        // A null result caches nothing, so the next call for that SKU asks the service again.
        return productData
    }
    override suspend fun getCustomerAccessToken(deliveriesUrl: String): String? {
        return shopifyProductService.getCustomerAccessToken(deliveriesUrl)
    }
    override suspend fun getProductVariantIdBySku(sku: String): String {
        return shopifyProductService.lookupProductVariantIdBySku(sku).toString()
    }

    override suspend fun loadOrderHistory(
        pageSize: Int,
        customerAccessToken: String,
        afterCursor: String?
    ): ShopifyOrderHistoryPage {
        val result = shopifyProductService.loadOrderHistory(
            pageSize = pageSize,
            accessToken = customerAccessToken,
            cursor = afterCursor
        )
        // hasNextPage and endCursor are passed through unchanged, for the caller to send back as
        // afterCursor.
        return ShopifyOrderHistoryPage(
            result.orders.map { it.asShopifyOrderData() },
            result.hasNextPage,
            result.endCursor
        )
    }

}
