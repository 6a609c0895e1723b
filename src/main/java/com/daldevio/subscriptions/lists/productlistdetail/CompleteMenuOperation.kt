/*
 * Marks a menu operation as succeeded once its use case returns a value.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.update
import unnamed.MenuOperationState

private fun ProductListDetailViewModel.completeMenuOperation(
    action: ProductListDetailMenuAction,
    values: UseCase.ResponseValues,
    onSuccess: (UseCase.ResponseValues) -> Unit
) {
    // The success callback runs before the menu state flips to success.
    onSuccess(values)
    _menuOpState.update {
        MenuOperationState(
            action = action,
            isSuccess = true
        )
    }
}
