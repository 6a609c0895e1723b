/*
 * Renames a product list by passing the use case's event flow to handleMenuOperation, tagged with
 * the RENAME menu action, along with success and error callbacks. On success it logs the new id,
 * type and name and maps the renamed list into UI state. On error it only writes a log entry.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.subscriptions.lists.productlistdetail.renamelist.RenameProductListUseCase
import kotlinx.coroutines.flow.update
import timber.log.Timber
import unnamed.ProductListDetailMapper

internal suspend fun ProductListDetailViewModel.renameListFlow(listId: String, newName: String) {
    // The error callback reads type and name from current UI state because a failed rename never
    // updates them, and it leaves isLoading and error as they are.
    handleMenuOperation(
        eventFlow = renameProductListUseCase.run(
            RenameProductListUseCase.RenameRequest(
                listId = listId,
                newName = newName,
            )
        ),
        menuAction = ProductListDetailMenuAction.RENAME,
        onSuccess = { renameResponse ->
            val updatedList = renameResponse.updatedList
            Timber.i(
                source = this,
                "Product list renamed",
                secureParams =
                mapOf(
                    "list_id" to updatedList.listId,
                    "list_type" to updatedList.listType,
                    "name" to updatedList.displayName,
                ),
                trackName = "renameList"
            )
            _uiState.update {
                // isLoading, error and a fresh detailVersion timestamp change in the same update
                // as the mapped list, so observers see the new name and the finished load
                // together.
                it.copy(
                    listDetail = ProductListDetailMapper.map(updatedList),
                    isLoading = false,
                    detailVersion = System.currentTimeMillis(),
                    error = null,
                )
            }
        },
        onError = { exception ->
            Timber.e(
                source = this,
                "Error renaming product list",
                exception,
                trackName = "renameList",
                secureParams =
                mapOf(
                    "list_id" to listId,
                    "list_type" to _uiState.value.listDetail.listType,
                    "name" to _uiState.value.listDetail.listName,
                )
            )
        },
    )
}
