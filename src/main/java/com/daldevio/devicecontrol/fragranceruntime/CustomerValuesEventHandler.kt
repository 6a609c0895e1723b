package com.daldevio.devicecontrol.fragranceruntime

import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.datasources.usecase.GetCustomerValuesUseCase
import kotlinx.coroutines.flow.update

internal suspend fun FragranceRuntimeViewModel.handleCustomerValuesEvent(
    event: UseCaseEvent<GetCustomerValuesUseCase.CustomerValuesResponse>,
) {
    // Progress sets loadingCustomerValues; both a value and a failure clear it, so a failed load never leaves
    // it true. States other than Content pass through unchanged.
    event
        .onProgress {
            _uiState.update { state ->
                (state as? FragranceRuntimeUIState.Content)?.copy(loadingCustomerValues = true) ?: state
            }
        }.onValue {
            _uiState.update { state ->
                (state as? FragranceRuntimeUIState.Content)?.copy(loadingCustomerValues = false) ?: state
            }
        }.onFail {
            _uiState.update { state ->
                (state as? FragranceRuntimeUIState.Content)?.copy(loadingCustomerValues = false) ?: state
            }
        }
}
