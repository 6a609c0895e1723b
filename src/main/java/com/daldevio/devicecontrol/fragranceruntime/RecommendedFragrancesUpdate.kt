/*
 * Replaces the Content state's recommendations with only those whose tags resolve to the requested
 * diffuser type, and clears the flag that setRecommendationsLoading set.
 */
package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.datasources.usecase.GetFragranceRecommendationsUseCase
import com.daldevio.designsystem.components.DiffuserType
import kotlinx.coroutines.flow.update
import unnamed.DiffuserTypeResolver

/** Filters recommendations by diffuser type, updates `recommendedFragrances` and clears the loading flag. */
internal suspend fun FragranceRuntimeViewModel.applyRecommendedFragrances(
    diffuserType: DiffuserType,
    response: GetFragranceRecommendationsUseCase.FragranceResponse,
) {
    // If the UI is not in Content state, it is returned unchanged, so the response is dropped and
    // the loading flag stays as it was.
    _uiState.update { state ->
        (state as? FragranceRuntimeUIState.Content)?.copy(
            recommendedFragrances = response
                .fragranceRecommendations
                .filter {
                    // If no tags match the type, the list becomes empty while loading is still
                    // cleared.
                    DiffuserTypeResolver.resolve(it.tags) == diffuserType
                },
            loadingRecommendedFragrances = false,
        ) ?: state
    }
}
