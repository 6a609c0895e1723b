/*
 * Turns each event from the fragrance details use case into a change on CarBaseViewModel: loading
 * may show the progress screen, a value carrying details reports success, and a missing detail or
 * a failure reports the same error message. Events other than these three types are ignored.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.base.logging.e
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.datasources.usecase.GetCarDiffuserFragranceDetailsUseCase
import kotlinx.coroutines.flow.update
import timber.log.Timber

class FragranceDetailsEventHandler(
    private val displayProgressScreenWhileLoading: Boolean,
    private val viewModel: CarBaseViewModel
) {
    suspend operator fun invoke(
        event: UseCaseEvent<GetCarDiffuserFragranceDetailsUseCase.FragranceDetailsResponse>
    ) {
        when (event) {
            is InProgress -> {
                // The progress state is set only when the handler was built with this flag;
                // otherwise the current screen stays while loading.
                if (displayProgressScreenWhileLoading) {
                    viewModel._carDiffuserScreenState.update { BLECarDiffuserScreenState.Progress }
                }
            }
            is Value -> {
                val fragranceDetail = event.responseValues.fragranceDetail
                // A Value whose fragranceDetail is null is handled like a failure, not a success.
                if (fragranceDetail != null) {
                    viewModel.onGetFragranceDetailsSuccessResponse(fragranceDetail)
                } else {
                    viewModel.onGetFragranceDetailsFailureResponse(
                        errorMessage = "Get car fragrance details error"
                    )
                }
            }
            is Fail -> {
                Timber.e(viewModel, "Get car fragrance details error", event.throwable)
                viewModel.onGetFragranceDetailsFailureResponse(
                    errorMessage = "Get car fragrance details error"
                )
            }
            else -> {
            }
        }
    }
}
