/*
 * Renders one row of the order history lazy list as a composable function object and drives paging
 * from inside the list. Rows near the end call onLoadMore when more pages exist and none is
 * loading. The first row gets a top spacer, and the last row gets bottom space plus a progress
 * indicator while a page loads.
 */
package com.daldevio.devicecontrol.orderhistory

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import com.daldevio.datasources.entity.shopify.ShopifyOrderData
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.theme.PuraTheme

internal class OrderItemsContent(
    private val orders: List<ShopifyOrderData>,
    private val items: List<ShopifyOrderData>,
    private val hasNextPage: Boolean,
    private val isLoadingMore: Boolean,
    private val onLoadMore: () -> Unit,
    private val onOrderClick: (ShopifyOrderData) -> Unit
) : @Composable (LazyItemScope.(Int) -> Unit) {

    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        val order = orders[index]
        
        // Trigger load more when we're near the end of the list
        if (index >= items.size - 3 && hasNextPage && !isLoadingMore) {
            // Keying on index runs onLoadMore once per qualifying row entering composition, not on
            // every recomposition; with 20 items, rows 17 to 19 qualify while isLoadingMore is
            // false.
            LaunchedEffect(index) {
                onLoadMore()
            }
        }
        
        if (index == 0) {
            Spacer(Modifier.height(PuraTheme.globalDimens.paddingNormal))
        }
        
        OrderHistoryItem(
            data = order,
            onClick = { onOrderClick(order) }
        )
        
        // Show loading indicator at the end
        if (index == items.size - 1) {
            Spacer(Modifier.height(PuraTheme.globalDimens.paddingLarge))
            if (isLoadingMore) {
                ProgressPlaceholderSmall(modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingLarge))
            }
        }
    }
}
