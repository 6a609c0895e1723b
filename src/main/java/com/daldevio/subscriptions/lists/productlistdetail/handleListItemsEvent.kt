/*
 * Sends one event from the single-list use case to the view model's progress, value and failure
 * handlers.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.subscriptions.lists.productlistdetail.GetProductListByIdUseCase.GetProductListByIdResponseValues

internal suspend fun ProductListDetailViewModel.handleListItemsEvent(
    showLoading: Boolean,
    listId: String,
    isAfterEdit: Boolean,
    event: UseCaseEvent<GetProductListByIdResponseValues>
) {
    // showLoading reaches only the progress handler, while isAfterEdit reaches only the value
    // handler, where it decides whether lastUpdated is refreshed.
    event.onProgress { showListItemsProgress(showLoading) }
        .onValue { onProductListDetailLoaded(listId, isAfterEdit, it) }
        .onFail { onProductListDetailFailed(listId, it) }
}
