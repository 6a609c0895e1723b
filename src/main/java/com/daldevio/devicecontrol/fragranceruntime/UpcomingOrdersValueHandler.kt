/*
 * Handles a successful upcoming-orders response: picks one purchase selection, stores it in the
 * shared UI state, then asks the view model for product data. Whether a selection was found
 * decides the ShopifyContext of that request, which links the two loads.
 */
package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.datasources.entity.shopify.ShopifyContext
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.subscriptions.upcomingorders.GetUpcomingOrdersUseCase
import kotlinx.coroutines.flow.update
import unnamed.PurchaseSelection
import unnamed.DiffuserTypeResolver

/**
 * Prefer the [PurchaseSelection] whose product matches both the fragrance and diffuser type.
 * Fall back to the first selection when no exact match is found.
 */
internal class UpcomingOrdersValueHandler(
    private val viewModel: FragranceRuntimeViewModel,
    private val fragranceCode: String,
    private val diffuserType: DiffuserType,
) : suspend (GetUpcomingOrdersUseCase.UpcomingOrdersResponse) -> Unit {
    override suspend operator fun invoke(response: GetUpcomingOrdersUseCase.UpcomingOrdersResponse) {
        // A product matches when the first three characters of its SKU equal those of
        // fragranceCode and its tags resolve to diffuserType. For example, SKU "LAV-200" and code
        // "LAV1" both give "LAV". A null SKU or null tags never match, and an empty list yields
        // null.
        val purchaseSelection = response.upcomingOrders
            .firstOrNull { selection ->
                selection.products.any { product ->
                    product.productData?.sku?.take(3) == fragranceCode.take(3) &&
                        product.productData?.tags?.let { DiffuserTypeResolver.resolve(it) } == diffuserType
                }
            } ?: response.upcomingOrders.firstOrNull()

        viewModel._uiState.update { currentState ->
            when (currentState) {
                is FragranceRuntimeUIState.Content -> currentState.copy(
                    upcomingOrder = purchaseSelection,
                    loadingUpcomingOrders = false,
                )

                else -> currentState
            }
        }

        // Dispatched after the state update, so upcomingOrder is already stored. A found selection
        // requests product data in SUBSCRIPTION_PORTAL context, and no selection requests it in
        // SHOPPING context.
        viewModel.dispatcherViewAction(
            FragranceRuntimeViewAction.GetProductData(
                fragranceCode = fragranceCode,
                shopifyContext = when {
                    purchaseSelection != null -> ShopifyContext.SUBSCRIPTION_PORTAL
                    else -> ShopifyContext.SHOPPING
                },
            ),
        )
    }
}
