/*
 * Marks a failed upcoming-orders load in the shared UI state by clearing the loading flag and
 * setting error, while upcomingOrder keeps its earlier value. Non-Content states are left
 * unchanged.
 */
package com.daldevio.devicecontrol.fragranceruntime

import kotlinx.coroutines.flow.update

internal class UpcomingOrdersFailedHandler(
    private val viewModel: FragranceRuntimeViewModel,
) : suspend (Throwable) -> Unit {
    override suspend operator fun invoke(e: Throwable) {
        viewModel._uiState.update { currentState ->
            when (currentState) {
                is FragranceRuntimeUIState.Content -> currentState.copy(
                    loadingUpcomingOrders = false,
                    error = true,
                )

                else -> currentState
            }
        }
    }
}
