/*
 * Models the fragrance runtime screen as either Idle or Content. Content bundles the runtime data,
 * recommended products, upcoming order, order and product data with one loading flag per source
 * and two error flags. isLoading folds these flags into a single value.
 */
package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.datasources.entity.shopify.ShopifyOrderData
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.designsystem.components.FragranceRuntimeData
import unnamed.PurchaseSelection

sealed interface FragranceRuntimeUIState {

    data object Idle : FragranceRuntimeUIState

    data class Content(
        val fragranceRuntimeData: FragranceRuntimeData,
        val recommendedFragrances: List<ShopifyProductData>,
        val upcomingOrder: PurchaseSelection?,
        val loadingOrderData: Boolean = false,
        val loadingRecommendedFragrances: Boolean = false,
        val loadingUpcomingOrders: Boolean = false,
        val loadingProductData: Boolean = false,
        val loadingCustomerValues: Boolean = false,
        val order: ShopifyOrderData?,
        val productData: ShopifyProductData? = null,
        val error: Boolean = false,
        val productNotFound: Boolean = false
    ) : FragranceRuntimeUIState {
        /**
         * Error overrides every loading flag. With error true, isLoading is false even when
         * loadingOrderData is true. Without error, any one true flag makes it true.
         * productNotFound never affects it.
         */
        val isLoading: Boolean
            get() = !error && (loadingOrderData ||
                    loadingRecommendedFragrances ||
                    loadingUpcomingOrders ||
                    loadingProductData ||
                    loadingCustomerValues)
    }
}
