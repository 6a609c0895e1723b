package com.daldevio.devicecontrol.fragranceruntime

import kotlinx.coroutines.flow.update

/** Sets `isLoadingRecommendations = true` if UI is in Content state. */
internal suspend fun FragranceRuntimeViewModel.setRecommendationsLoading() {
    // Any state other than Content is returned as is, so the flag is not kept for later.
    _uiState.update { state ->
        (state as? FragranceRuntimeUIState.Content)?.copy(
            loadingRecommendedFragrances = true,
        ) ?: state
    }
}
