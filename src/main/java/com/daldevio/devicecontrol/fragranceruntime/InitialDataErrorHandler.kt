/*
 * Handles failed order-history loading by storing the runtime data, dropping any order and
 * stopping the order spinner, while marking recommendations as loading.
 */
package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.designsystem.components.FragranceRuntimeData
import kotlinx.coroutines.flow.update

internal suspend fun FragranceRuntimeViewModel.handleInitialDataError(
    fragranceRuntimeData: FragranceRuntimeData
) {
    _uiState.update {
        // Other states are returned unchanged.
        if (it !is FragranceRuntimeUIState.Content) {
            return@update it
        }
        it.copy(
            fragranceRuntimeData = fragranceRuntimeData,
            loadingOrderData = false,
            order = null,
            loadingRecommendedFragrances = true
        )
    }
}
