/*
 * Sends a new weekly shipping frequency for one order through UpdateShippingFrequencyUseCase and
 * exposes loading, success and failure through a state flow that the UI observes. Callers must
 * call initialize with the order id first, because updateShippingFrequency does nothing while no
 * id is stored. Each progress emission from the use case sets loading, a value marks success, and
 * a failure stores the exception and clears loading.
 */
package com.daldevio.subscriptions.subscriptionfrequency

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.subscriptions.WeeklyOrderFrequency
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.get
import timber.log.Timber
import unnamed.EditPaymentInfoUiState

@KoinViewModel
class EditShippingFrequencyViewModel(
    application: Application
) : BaseViewModel(application) {

    override val domain: Domain = Domain.SUBSCRIPTIONS
    override val fileName: String = "EditShippingFrequencyViewModel"

    private val updateShippingFrequencyUseCase = get<UpdateShippingFrequencyUseCase>()

    private val _uiState = MutableStateFlow(EditPaymentInfoUiState())
    val uiState: StateFlow<EditPaymentInfoUiState> = _uiState.asStateFlow()
    /**
     * Stays null until initialize runs, so until then every update request is dropped.
     */
    private var orderId: String? = null


    fun initialize(orderId: String) {
        this.orderId = orderId
        // Replaces the whole state with a fresh default, so success or error flags from an earlier
        // order do not carry over.
        resetUiState()
    }

    fun resetUiState() {
        _uiState.update { EditPaymentInfoUiState(isLoading = false) }
    }

    fun updateShippingFrequency(frequency: WeeklyOrderFrequency) {
        // Copying the id into a local means a later initialize call cannot change the id that an
        // in-flight request or its logs use.
        val currentOrderId = orderId ?: return
        taskManager.executeSafely("com.daldevio.android.call_type.update_shipping_frequency") {
            updateShippingFrequencyUseCase.run(UpdateShippingFrequencyUseCase.UpdateFrequencyRequest(frequency, currentOrderId)).collectLatest {
                it.onProgress {
                    _uiState.update { state -> state.copy(isLoading = true) }
                }.onValue { ordersList ->
                    Timber.i(
                        this@EditShippingFrequencyViewModel,
                        "Order shipping frequency updated successfully",
                        null,
                        ::updateShippingFrequency.name,
                        mapOf("order_id" to currentOrderId)
                    )
                    _uiState.update { state -> state.copy(isLoading = false, isSuccess = true) }

                }.onFail { exception ->
                    Timber.e(
                        this@EditShippingFrequencyViewModel,
                        "Error updating order shipping frequency",
                        exception,
                        ::updateShippingFrequency.name,
                        mapOf("order_id" to currentOrderId)
                    )
                    // The exception is kept in state so the UI can show it, while isSuccess is
                    // left as it was.
                    _uiState.update { state -> state.copy(isLoading = false, error = exception) }
                }
            }
        }
    }
}
