/*
 * Marks a menu action as in progress.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import kotlinx.coroutines.flow.update
import unnamed.MenuOperationState

private fun ProductListDetailViewModel.startMenuOperation(action: ProductListDetailMenuAction) {
    // The update replaces the previous menu state entirely, discarding any earlier result or
    // error.
    _menuOpState.update {
        MenuOperationState(
            action = action,
            isLoading = true
        )
    }
}
