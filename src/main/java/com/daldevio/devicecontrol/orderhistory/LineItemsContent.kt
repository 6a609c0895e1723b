/*
 * Renders one line item of an order as a horizontal lazy-list cell, as a composable function
 * object that can be passed in as item content. Each call picks the item by index from lineItems
 * and adds a leading spacer before the first cell and a trailing spacer after the cell whose index
 * is the last one in the order's line items.
 */
package com.daldevio.devicecontrol.orderhistory

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.daldevio.datasources.entity.shopify.ShopifyLineItemData
import com.daldevio.datasources.entity.shopify.ShopifyOrderData
import com.daldevio.designsystem.components.FragranceShopComponent
import com.daldevio.designsystem.theme.PuraTheme

internal class LineItemsContent(
    private val lineItems: List<ShopifyLineItemData>,
    private val order: ShopifyOrderData
) :
    @Composable (LazyItemScope.(Int) -> Unit) {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        val lineItem = lineItems[index]
        if (index == 0) {
            Spacer(Modifier.width(PuraTheme.globalDimens.paddingNormal))
        }
        FragranceShopComponent(
            title = lineItem.title,
            vendor = lineItem.variant?.vendor ?: "",
            imageUrl = lineItem.variant?.imageUrl ?: "",
            quantity = lineItem.quantity.toString()
        )

        // If order.lineItems is null, the comparison is false and no trailing spacer appears; with
        // 3 line items the spacer follows index 2.
        if(index == order.lineItems?.size?.minus(1)) {
            Spacer(Modifier.width(PuraTheme.globalDimens.paddingNormal))
        }
    }
}
