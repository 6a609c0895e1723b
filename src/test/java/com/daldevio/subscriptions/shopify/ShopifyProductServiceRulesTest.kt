/*
 * Checks three storefront lookups of the ShopifyProductService resolved from the running Koin: a
 * SKU to a variant ID, a SKU the shop does not sell to a not-found exception, and a list of IDs to
 * only the variants that exist. Each suspend call runs under runBlocking, and Koin is stopped
 * after each test so the next start binds afresh.
 */
package com.daldevio.subscriptions.shopify

import com.daldevio.android.StartRunner
import com.daldevio.rest.exception.ShopifyException
import com.daldevio.rest.services.shopify.ShopifyProductService
import com.shopify.graphql.support.ID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform

/** The storefront lookups the shop jobs rest on, through the ShopifyProductService the app's Koin binds. */
@RunWith(StartRunner::class)
class ShopifyProductServiceRulesTest {

    /**
     * A getter, not a stored value: each use asks the current Koin, so the service comes from
     * whichever Koin was started for this test.
     */
    private val service get() = KoinPlatform.getKoin().get<ShopifyProductService>()

    @After
    fun stop() = stopKoin()

    @Test
    fun aLegacyVialCodeFindsItsSmartVialVariant() {
        assertEquals(ID("gid://shopify/ProductVariant/8002"), runBlocking { service.lookupProductVariantIdBySku("CIT") })
    }

    @Test(expected = ShopifyException.ProductVariantNotFoundException::class)
    fun aSkuTheShopDoesNotSellIsNotFound() {
        runBlocking { service.fetchProductVariantBySku("ZZZS") }
    }

    @Test
    fun idsWithoutAVariantAreLeftOut() {
        // The ID without a variant is dropped rather than failing the call, so only one of the two
        // requested IDs comes back.
        assertEquals(listOf(ID("gid://shopify/ProductVariant/8003")), runBlocking { service.fetchProductVariantsByIds(listOf("9999", "8003")) }!!.map { it.id })
    }
}
