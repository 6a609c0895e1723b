package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.datasources.entity.productlists.ProductDetailItem

/** The items of the open product list, in list order; edits apply here before the back end answers. */
data class ProductListItems(val itemList: List<ProductDetailItem> = emptyList()) {

    fun withProducts(products: List<ProductDetailItem>): ProductListItems = copy(itemList = products)

    /** Removes the item at [index], or the item itself when the index no longer holds it. */
    fun withItemRemoved(item: ProductDetailItem, index: Int): ProductListItems =
        copy(itemList = itemList.toMutableList().apply { if (getOrNull(index) == item) removeAt(index) else remove(item) })

    /** Moves the item at [oldIndex] so that it stands at [newIndex] (the list's size puts it last). */
    fun withItemMoved(oldIndex: Int, newIndex: Int): ProductListItems =
        copy(itemList = itemList.toMutableList().apply { add(newIndex.coerceAtMost(size - 1), removeAt(oldIndex)) })
}
