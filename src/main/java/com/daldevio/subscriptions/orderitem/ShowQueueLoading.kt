/*
 * Marks the queue toggle status as loading and clears any earlier error, leaving all other queue
 * section state unchanged.
 */
package com.daldevio.subscriptions.orderitem

import kotlinx.coroutines.flow.update

class ShowQueueLoading(
    private val viewModel: ManageOrderItemViewModel,
) {

    operator fun invoke() {
        viewModel._queueSectionUiState.update {
            it.copy(
                toggleStatus = it.toggleStatus.copy(
                    isLoading = true,
                    error = null,
                ),
            )
        }
    }
}
