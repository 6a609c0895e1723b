/*
 * Logs a failed recommendations load and, if the screen shows content, empties the recommended
 * list and clears both loading flags so neither spinner stays on.
 */
package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.base.logging.e
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal suspend fun FragranceRuntimeViewModel.handleRecommendationsError(
    e: Throwable
) {
    Timber.e(
        this,
        "Error when getting recommended fragrances",
        e,
        "getFragranceRecommendations"
    )
    _uiState.update {
        // States other than Content pass through unchanged.
        if (it !is FragranceRuntimeUIState.Content) {
            return@update it
        }
        it.copy(
            recommendedFragrances = emptyList(),
            loadingOrderData = false,
            loadingRecommendedFragrances = false
        )
    }
}
