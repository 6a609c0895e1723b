/*
 * Clears every item from a product list through the clear use case and routes the result through
 * the shared menu-operation handler under the CLEAR_ALL action. On success it logs, then rebuilds
 * the list shown in the UI state from the returned detail. On failure it only logs; the UI state
 * is left as it was.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import kotlinx.coroutines.flow.update
import timber.log.Timber
import unnamed.ProductListDetailMapper
import unnamed.ProductListItemActions

private suspend fun ProductListDetailViewModel.clearList(listId: String) {
    // The flow is handed on without being collected here, so handleMenuOperation decides when the
    // use case actually runs.
    val flow = clearProductListUseCase.run(ClearProductListUseCase.RequestValues(listId))
    handleMenuOperation(
        flow = flow,
        action = ProductListDetailMenuAction.CLEAR_ALL,
        onSuccess = { response ->
            val detail = response.productListDetail
            Timber.i(
                this,
                "Product list cleared",
                null,
                "clearList",
                mapOf(
                    "list_id" to detail.listId,
                    "list_type" to detail.listType,
                    "name" to detail.displayName
                )
            )
            _uiState.update {
                // The UI state is rebuilt from the server's returned detail rather than emptied
                // locally, so what is shown matches the backend. Loading, per-item actions and the
                // error are reset together.
                it.copy(
                    productList = ProductListDetailMapper.map(detail),
                    isLoading = false,
                    itemActions = ProductListItemActions(),
                    error = null
                )
            }
        },
        onFailure = { throwable ->
            Timber.e(
                this,
                "Error clearing product list",
                throwable,
                "clearList",
                mapOf(
                    "list_id" to listId,
                    "list_type" to _uiState.value.productList.listType,
                    "name" to _uiState.value.productList.listName
                )
            )
        }
    )
}
