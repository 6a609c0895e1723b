package com.daldevio.subscriptions.lists.productlistdetail.additemtolist

import com.daldevio.datasources.entity.productlists.ProductListType

/** The list products are added to: not yet given, or given (a null id makes a new list). */
sealed class AddItemToProductListViewModelState {
    data object SessionStarted : AddItemToProductListViewModelState()

    data class Initialized(
        val listId: String?,
        val listName: String,
        val listType: ProductListType,
    ) : AddItemToProductListViewModelState()
}
