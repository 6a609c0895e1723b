/*
 * Turns on the order-data loading flag in a Content state and leaves every other state unchanged.
 */
package com.daldevio.devicecontrol.fragranceruntime

import kotlinx.coroutines.flow.update

internal suspend fun FragranceRuntimeViewModel.handleInitialDataProgress() {
    _uiState.update {
        if (it !is FragranceRuntimeUIState.Content) {
            return@update it
        }
        it.copy(loadingOrderData = true)
    }
}
