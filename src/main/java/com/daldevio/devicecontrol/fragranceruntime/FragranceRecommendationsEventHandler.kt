/*
 * Routes one recommendations use-case event to its handler: progress marks recommendations as
 * loading, a value is applied for the given diffuser type, and a failure is logged and the
 * recommendations cleared.
 */
package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.usecase.GetFragranceRecommendationsUseCase
import com.daldevio.designsystem.components.DiffuserType

internal suspend fun FragranceRuntimeViewModel.handleRecommendationsEvent(
    event: UseCaseEvent<GetFragranceRecommendationsUseCase.FragranceResponse>,
    diffuserType: DiffuserType
) {
    event.onProgress { setRecommendationsLoading() }.onValue {
        applyRecommendedFragrances(diffuserType, it)
    }.onFail { e -> handleRecommendationsError(e) }
}
