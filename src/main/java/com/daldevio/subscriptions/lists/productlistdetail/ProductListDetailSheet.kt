/*
 * Lists the sheets the product-list detail screen can open, each carrying only what its sheet
 * needs.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.entity.shopify.ShopifyProductData

/** The sheets of the product list detail screen; timestamp ties an add-item session to the product details opened from it. */
sealed interface ProductListDetailSheet {
    /**
     * listId may be null here, unlike in the rename, clear and delete sheets. The default
     * timestamp makes every newly opened session a distinct value, even for the same list and
     * products.
     */
    data class AddItem(
        val listId: String?,
        val listName: String,
        val listType: ProductListType,
        val selectedProducts: List<String>,
        val timestamp: Long = System.currentTimeMillis(),
    ) : ProductListDetailSheet

    /**
     * The timestamp has no default, so a product opened from an add-item session can carry that
     * session's value.
     */
    data class ProductAdd(
        val listId: String?,
        val listName: String,
        val listType: ProductListType,
        val product: ShopifyProductData,
        val timestamp: Long,
    ) : ProductListDetailSheet

    data class FragranceAdd(val product: ShopifyProductData) : ProductListDetailSheet
    data class Rename(val listId: String, val listName: String) : ProductListDetailSheet
    data class ClearList(val listId: String, val listName: String) : ProductListDetailSheet
    data class DeleteList(val listId: String, val listName: String) : ProductListDetailSheet
}
