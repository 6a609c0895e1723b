/*
 * Renders one lazy-list row from products by index, handing SubscriptionsItemDirect that row's
 * purchase plus the shared enabled flag and menu callback.
 */
package com.daldevio.subscriptions.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProductItemContent(val products: List<PurchaseWithProduct>,
                                  val onClick: (PurchaseWithProduct) -> Unit,
                                  val enabled: Boolean,
                                  val onMenuAction: (OrderSubscriptionsMenuAction) -> Unit) {

    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        val item = products[index]

        // The click lambda captures this row's item so onClick receives it; index must be within
        // products.
        SubscriptionsItemDirect(product = item,
                                onClick = { onClick(item) },
                                enabled = enabled,
                                onMenuAction = onMenuAction)
    }
}
