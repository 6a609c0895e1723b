/*
 * Deletes a product list through the delete use case, passing the flow to the shared
 * menu-operation handler under DELETE_LIST. Neither callback changes the UI state; both only log.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import timber.log.Timber

private suspend fun ProductListDetailViewModel.deleteList(listId: String) {
    val flow = deleteProductListUseCase.run(DeleteProductListUseCase.DeleteProductListRequestValues(listId))
    // The success response is ignored, so both log paths read the list type and name from the
    // current UI state. Those values still describe the list being deleted, since nothing here
    // clears them first.
    handleMenuOperation(
        flow = flow,
        action = ProductListDetailMenuAction.DELETE_LIST,
        onSuccess = {
            Timber.i(
                this,
                "Product list deleted",
                null,
                "deleteList",
                mapOf(
                    "list_id" to listId,
                    "list_type" to _uiState.value.productList.listType,
                    "name" to _uiState.value.productList.listName
                )
            )
        },
        onFailure = { throwable ->
            Timber.e(
                this,
                "Error deleting product list",
                throwable,
                "deleteList",
                mapOf(
                    "list_id" to listId,
                    "list_type" to _uiState.value.productList.listType,
                    "name" to _uiState.value.productList.listName
                )
            )
        }
    )
}
