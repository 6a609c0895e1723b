package com.daldevio.subscriptions.lists

/** What a product-list sheet tells the lists overview through the coordinator. */
sealed interface ListActions {
    data class CreateListRequested(val id: String, val name: String) : ListActions
}
