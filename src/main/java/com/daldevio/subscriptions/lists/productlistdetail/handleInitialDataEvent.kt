/*
 * Sends one event from the list-overview use case to the view model, routing progress, value and
 * failure to their own handlers and passing the list id through for logging.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.subscriptions.lists.GetProductListsOverviewUseCase.ProductListsResponse

internal suspend fun ProductListDetailViewModel.handleInitialDataEvent(
    listId: String,
    event: UseCaseEvent<ProductListsResponse>
) {
    event.onProgress { showInitialDataProgress() }
        .onValue { onListNamesLoaded(listId, it) }
        .onFail { onListNamesFailed(listId, it) }
}
