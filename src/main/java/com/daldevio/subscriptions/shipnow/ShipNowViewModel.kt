/*
 * Sends a single "ship now" request for one order and exposes its progress as a read-only state
 * flow of EditPaymentInfoUiState. Call initialize first: it stores the order id and resets the
 * state, and shipNow uses whatever id is stored, which is empty by default. shipNow runs the use
 * case through taskManager. Progress sets loading, a value sets success, and a failure stores the
 * exception in state, with the last two logged along with the order id.
 */
package com.daldevio.subscriptions.shipnow

import android.app.Application

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

import unnamed.EditPaymentInfoUiState
import timber.log.Timber

@KoinViewModel
class ShipNowViewModel(
    application: Application
) : BaseViewModel(application) {

    /**
     * This is how you set a domain and filename for the view model.
     */
    override val domain: Domain = Domain.SUBSCRIPTIONS
    override val fileName: String = "ShipNowViewModel"

    private val shipNowUseCase: ShipNowUseCase by inject()

    private val _uiState = MutableStateFlow(EditPaymentInfoUiState())
    val uiState = _uiState.asStateFlow()

    /**
     * Anyone can read it, but only initialize can set it.
     */
    var orderId: String = ""
        private set

    fun initialize(orderId: String) {
        this.orderId = orderId
        resetUiState()
    }

    fun resetUiState() {
        _uiState.update {
            // Builds a fresh state instead of copying the old one, so any earlier success flag or
            // error is cleared.
            EditPaymentInfoUiState(isLoading = false)
        }
    }

    fun shipNow() {
        taskManager.executeSafely("com.daldevio.android.call_type.ship_now") {
            shipNowUseCase.run(ShipNowUseCase.ShipNowRequest(orderId))
                .collectLatest {
                    it.onProgress {
                        _uiState.update {
                            // copy keeps the other fields, so a success flag or error from an
                            // earlier call stays set while loading.
                            it.copy(isLoading = true)
                        }
                    }.onValue {
                        Timber.i(this@ShipNowViewModel, "Order shipped successfully", null, "shipNow", mapOf("order_id" to orderId))
                        _uiState.update {
                            it.copy(isLoading = false, isSuccess = true)
                        }
                    }.onFail { ex ->
                        Timber.e(this@ShipNowViewModel, "Error shipping order", ex, "shipNow", mapOf("order_id" to orderId))
                        _uiState.update {
                            it.copy(isLoading = false, error = ex)
                        }
                    }
                }
        }
    }

}
