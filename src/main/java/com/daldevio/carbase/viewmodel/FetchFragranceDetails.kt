/*
 * Requests details for one fragrance code and gives each resulting event to a new
 * FragranceDetailsEventHandler along with the progress-screen flag.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.datasources.usecase.GetCarDiffuserFragranceDetailsUseCase
import kotlinx.coroutines.flow.collectLatest

internal suspend fun CarBaseViewModel.fetchFragranceDetails(fragranceCode: String, displayProgressScreenWhileLoading: Boolean) {
    // collectLatest cancels an unfinished handler when a newer event arrives.
    getCarDiffuserFragranceDetailsUseCase
            .run(GetCarDiffuserFragranceDetailsUseCase.FragranceDetailsRequest(fragranceCode))
            .collectLatest { FragranceDetailsEventHandler(displayProgressScreenWhileLoading, this)(it) }
}
