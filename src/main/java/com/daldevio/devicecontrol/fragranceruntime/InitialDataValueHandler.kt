/*
 * Chooses the order to show from fetched order history and ends order loading; only a Content
 * state is changed.
 */
package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.datasources.usecase.GetShopifyOrderHistoryUseCase
import com.daldevio.designsystem.components.FragranceRuntimeData
import kotlinx.coroutines.flow.update
import unnamed.DiffuserTypeResolver

internal suspend fun FragranceRuntimeViewModel.handleInitialDataValue(
    response: GetShopifyOrderHistoryUseCase.OrderHistoryResponse,
    fragranceRuntimeData: FragranceRuntimeData
) {
    _uiState.update {
        if (it !is FragranceRuntimeUIState.Content) {
            return@update it
        }
        // First open order holding a line item for this fragrance and diffuser type
        val order = response.orderPage.orders.firstOrNull {
            // A line item matches when the first three SKU characters equal those of the fragrance
            // code (SKU ABC123 matches code ABC9) and its tags resolve to the same diffuser type;
            // a null variant never matches.
            val hasItem = it.lineItems.any { lineItem ->
                lineItem.variant?.sku?.take(3) == fragranceRuntimeData.fragranceCode.take(3) &&
                        lineItem.variant?.tags?.let { tags ->
                            DiffuserTypeResolver.resolve(tags)
                        } ==
                        fragranceRuntimeData.diffuserType
            }
            hasItem && !it.isOrderCompleted()
        }
        // The order becomes null when nothing matches, which replaces any earlier order.
        it.copy(loadingOrderData = false, order = order)
    }
}
