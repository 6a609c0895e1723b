/*
 * Starts the reposition use case for one item move and forwards each emitted event, together with
 * the move's arguments, to the event handler.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.datasources.entity.productlists.ProductDetailItem
import kotlinx.coroutines.flow.collectLatest

internal suspend fun ProductListDetailViewModel.runRepositionItem(
    listId: String,
    item: ProductDetailItem,
    oldIndex: Int,
    newIndex: Int
) {
    val repositionRequest = RepositionProductListItemUseCase.RepositionRequestValues(
        listId,
        item,
        oldIndex,
        newIndex
    )
    // collectLatest cancels handling of an earlier event if a newer one arrives first, and this
    // function suspends until the flow completes.
    repositionListItemUseCase
        .run(repositionRequest)
        .collectLatest { event ->
            handleRepositionEvent(listId, item, oldIndex, newIndex, event)
        }
}
