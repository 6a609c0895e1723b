package com.daldevio.subscriptions.productdetail

import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.entity.subscriptions.Purchase
import unnamed.ProductDetail

/** Where the product detail sheet was opened from; it picks the primary button's label and what the button does. */
sealed interface ProductDetailViewState {
    /** Subscribe to the product or add it once to the given upcoming order. */
    data class ProductDetailSource(val order: Order?) : ProductDetailViewState
    data object AddToCart : ProductDetailViewState
    /** Swap the given subscription for the product. */
    data class Swap(val purchase: Purchase) : ProductDetailViewState
    data class ListAdd(val id: String, val listName: String, val listType: ProductListType) : ProductDetailViewState
}

/**
 * How the product detail sheet is shown: [text] replaces the source's default button label, [onProductSelected] (when given)
 * replaces the source's view action, [isSwapEnabled] shows the purchase option selector, [onShown] runs after a done action.
 */
data class ProductDetailSheetParams(
    val source: ProductDetailViewState,
    val text: String? = null,
    val isSwapEnabled: Boolean = true,
    val onProductSelected: ((ProductDetail, ProductPurchaseOption) -> Unit)? = null,
    val onShown: (() -> Unit)? = null,
)
