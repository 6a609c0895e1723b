/*
 * Sets the upcoming-orders loading flag in the shared UI state when the use case reports progress.
 * This has an effect only while the state is Content; other states pass through.
 */
package com.daldevio.devicecontrol.fragranceruntime

import kotlinx.coroutines.flow.update

internal class UpcomingOrdersProgressHandler(
    private val viewModel: FragranceRuntimeViewModel,
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        viewModel._uiState.update { currentState ->
            when (currentState) {
                is FragranceRuntimeUIState.Content -> currentState.copy(
                    loadingUpcomingOrders = true,
                )

                else -> currentState
            }
        }
    }
}
