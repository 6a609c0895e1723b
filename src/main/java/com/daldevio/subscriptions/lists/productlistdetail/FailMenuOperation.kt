/*
 * Records a failed menu operation.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import kotlinx.coroutines.flow.update
import unnamed.MenuOperationState

private fun ProductListDetailViewModel.failMenuOperation(
    action: ProductListDetailMenuAction,
    throwable: Throwable,
    onFailure: (Throwable) -> Unit
) {
    // The failure callback runs first; then the menu state is replaced with one that carries this
    // error.
    onFailure(throwable)
    _menuOpState.update {
        MenuOperationState(
            action = action,
            error = throwable
        )
    }
}
