/*
 * Routes the outcome of a reposition use-case event to the success or failure handler, giving both
 * the same list id, moved item and indices so their logs match.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.entity.productlists.ProductDetailItem

internal suspend fun ProductListDetailViewModel.handleRepositionEvent(
    listId: String,
    item: ProductDetailItem,
    oldIndex: Int,
    newIndex: Int,
    event: UseCaseEvent<RepositionProductListItemUseCase.RepositionResponseValues>
) {
    event
        .onValue { handleRepositionSuccess(listId, item, oldIndex, newIndex, it) }
        .onFail { handleRepositionFailure(listId, item, oldIndex, newIndex, it) }
}
