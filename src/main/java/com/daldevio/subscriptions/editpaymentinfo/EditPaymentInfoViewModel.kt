/*
 * Sends the payment-info edit email for an address and exposes its progress as a UI state of
 * loading, success and error flags. `initialize` stores the order and address ids and clears any
 * earlier state. `sendEmail` later sends the address id through the use case and logs both ids.
 * Each progress, value or failure result from the use case flow updates `_uiState`, which the
 * screen reads through `uiState`.
 */
package com.daldevio.subscriptions.editpaymentinfo

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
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
class EditPaymentInfoViewModel(application: Application) :
    BaseViewModel(application) {

    override val domain: Domain = Domain.SUBSCRIPTIONS
    override val fileName: String = "EditPaymentInfoViewModel"

    /**
     * Resolved from Koin with `get()` when the view model is built, not passed through the
     * constructor.
     */
    private val sendEditPaymentInfoEmailUseCase: SendEditPaymentInfoEmailUseCase = get()

    // UI State
    private val _uiState = MutableStateFlow(EditPaymentInfoUiState())
    /**
     * Read-only view of `_uiState`; every change goes through `_uiState.update`.
     */
    val uiState: StateFlow<EditPaymentInfoUiState> = _uiState.asStateFlow()

    /**
     * Only used in log metadata; the email request carries just `addressId`.
     */
    var orderId: String = ""
        private set
    var addressId: String = ""
        private set

    fun initialize(orderId: String, addressId: String) {
        this.orderId = orderId
        this.addressId = addressId
        // Clearing state here keeps a reused view model from showing the success or error left by
        // a previous order.
        resetUiState() // Reset on initialization
    }

    fun resetUiState() {
        // Builds a fresh default state instead of copying, so `isSuccess` and `error` are both
        // dropped.
        _uiState.update { EditPaymentInfoUiState(isLoading = false) }
    }

    fun sendEmail() {
        taskManager.executeSafely("com.daldevio.android.call_type.send_edit_payment_info_email") {
            sendEditPaymentInfoEmailUseCase.run(
                SendEditPaymentInfoEmailUseCase.EditPaymentInfoEmailRequest(addressId)
            ).collectLatest {
                // Progress only raises `isLoading` and keeps any earlier `isSuccess` or `error`.
                it.onProgress {
                    _uiState.update { state ->
                        state.copy(isLoading = true)
                    }
                }
                    .onValue {
                        Timber.i(
                            this@EditPaymentInfoViewModel,
                            "Email sent successfully",
                            null,
                            "sendEmail",
                            mapOf(
                                "address_id" to addressId,
                                "order_id" to orderId
                            )
                        )
                        // Success clears loading and sets `isSuccess`, but leaves any `error` from
                        // an earlier attempt in place.
                        _uiState.update { state ->
                            state.copy(
                                isLoading = false,
                                isSuccess = true
                            )
                        }
                    }
                    .onFail { throwable ->
                        Timber.e(
                            this@EditPaymentInfoViewModel,
                            "Error sending email",
                            throwable,
                            "sendEmail",
                            mapOf(
                                "address_id" to addressId,
                                "order_id" to orderId
                            )
                        )
                        // Failure stores the throwable and clears loading, while `isSuccess` keeps
                        // its earlier value.
                        _uiState.update { state ->
                            state.copy(
                                isLoading = false,
                                error = throwable
                            )
                        }
                    }
            }
        }
    }
}
