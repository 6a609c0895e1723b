package com.daldevio.datasources.di

import android.content.Context
import com.daldevio.rest.services.shopify.ShopifyProductService
import com.daldevio.rest.services.shopify.ShopifyProductServiceImpl
import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent
import unnamed.ShopifyClient

/**
 * Koin registers annotated components from this package and all its subpackages.
 */
@ComponentScan("com.daldevio.datasources")
@Module
class DataSourcesKoinModule : KoinComponent {

    /** The shop's product, cart and order calls (Storefront API), shared by every user session's ShopifyProductRepository. */
    @Single
    fun shopifyProductService(context: Context): ShopifyProductService = ShopifyProductServiceImpl(ShopifyClient(context))
}
