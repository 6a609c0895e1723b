/*
 * A view model drives a promo-code screen. initialize stores the order and address IDs and seeds
 * an Idle state with any code already applied. applyPromoCode and removePromoCode each run a use
 * case inside taskManager and map every progress, value or failure result onto the single uiState
 * flow. On success each first emits a timestamp on onUpdateEvent, waits DEFAULT_UPDATE_DELAY, then
 * publishes the successful operation state. orderId and addressId are shared mutable fields, so
 * initialize has to run before either operation or the requests carry empty strings.
 */
package com.daldevio.subscriptions.enterpromocode

import android.app.Application

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.subscriptions.OrderDiscountCode

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

import timber.log.Timber

@KoinViewModel
internal class EnterPromoCodeViewModel(
    application: Application
) : BaseViewModel(application) {
    companion object {
        /**
         * The success handlers suspend on this delay inside collectLatest, so a new emission from
         * the use case flow during these 1700 ms cancels the pending success-state update.
         */
        private const val DEFAULT_UPDATE_DELAY = 1700L // Delay in milliseconds before the completed state is shown
    }

    override val fileName = "EnterPromoCodeViewModel"
    override val domain: Domain = Domain.SUBSCRIPTIONS

    private val applyPromoCodeUseCase: ApplyPromoCodeUseCase by inject()
    private val removePromoCodeUseCase: RemovePromoCodeUseCase by inject()

    /**
     * Starts as a default Idle until initialize replaces it with an Idle that carries the applied
     * code.
     */
    private val _uiState = MutableStateFlow<EnterPromoCodeUiState>(
        EnterPromoCodeUiState.Idle()
    )
    val uiState: StateFlow<EnterPromoCodeUiState> = _uiState.asStateFlow()

    /**
     * With no replay or buffer, emit suspends until every current subscriber has taken the value,
     * and a value emitted with no subscribers is dropped.
     */
    private val _onUpdateEvent = MutableSharedFlow<Long>()
    val onUpdateEvent: SharedFlow<Long> = _onUpdateEvent.asSharedFlow()

    /**
     * Stays "" until initialize runs; the getters below and any request built before that return
     * or send the empty string.
     */
    private var orderId: String = "" // Default order ID, can be set later
    private var addressId: String = "" // Default address ID, can be set later

    fun applyPromoCode(promoCode: String) {
        taskManager.executeSafely("com.daldevio.android.call_type.apply_promo_code") {
            // The apply request sends only addressId and the typed code; orderId is not part of it
            // and appears only in the log fields.
            applyPromoCodeUseCase.run(
                ApplyPromoCodeUseCase.Request(
                    addressId = addressId,
                    code = promoCode
                )
            ).collectLatest { result ->
                result
                    .onProgress {
                        // While applying, promoCode is null, so no code is shown during the
                        // request.
                        _uiState.update {
                            EnterPromoCodeUiState.EditPromoCodeOperation(
                                operation = EnterPromoCodeUiState.EditPromoCodeOperation.Operation.APPLY,
                                promoCode = null,
                                inProgress = true
                            )
                        }
                    }
                    .onValue {
                        Timber.i(
                            this,
                            "Promo code applied successfully",
                            null,
                            "applyPromoCode",
                            mapOf(
                                "promo_code" to promoCode,
                                "order_id"   to orderId,
                                "address_id" to addressId
                            )
                        )
                        // The timestamp goes out before the delay, so observers hear of the change
                        // 1700 ms before the state flips to success.
                        _onUpdateEvent.emit(System.currentTimeMillis())
                        delay(DEFAULT_UPDATE_DELAY) // Wait before showing the completed state
                        // Only on success does the state carry the newly applied code.
                        _uiState.update {
                            EnterPromoCodeUiState.EditPromoCodeOperation(
                                operation = EnterPromoCodeUiState.EditPromoCodeOperation.Operation.APPLY,
                                promoCode = promoCode,
                                isSuccess = true
                            )
                        }
                    }
                    .onFail { throwable ->
                        Timber.e(
                            this,
                            "Error applying promo code",
                            throwable,
                            "applyPromoCode",
                            mapOf(
                                "promo_code" to promoCode,
                                "order_id"   to orderId,
                                "address_id" to addressId
                            )
                        )

                        // A failed apply leaves promoCode null and puts the throwable in error, so
                        // the UI gets no code back from this path.
                        _uiState.update {
                            EnterPromoCodeUiState.EditPromoCodeOperation(
                                operation = EnterPromoCodeUiState.EditPromoCodeOperation.Operation.APPLY,
                                promoCode = null,
                                isSuccess = false,
                                error = throwable
                            )
                        }
                    }
            }
        }
    }

    /**
     * Returns the value last stored by initialize, or "" if it was never called.
     */
    fun getAddressId(): String {
        return addressId
    }

    fun getOrderId(): String {
        return orderId
    }

    fun removePromoCode(promoCode: String) {
        taskManager.executeSafely("com.daldevio.android.call_type.remove_promo_code") {
            // The removal request uses the stored orderId and addressId; the promoCode argument is
            // never sent and only feeds the UI states.
            removePromoCodeUseCase.run(
                RemovePromoCodeUseCase.RemovePromoCodeRequest(
                    orderId = orderId,
                    addressId = addressId
                )
            ).collectLatest { result ->
                result
                    .onProgress {
                        // Unlike the apply progress state, the code being removed stays in the
                        // state while the request runs.
                        _uiState.update {
                            EnterPromoCodeUiState.EditPromoCodeOperation(
                                operation = EnterPromoCodeUiState.EditPromoCodeOperation.Operation.REMOVE,
                                promoCode = promoCode,
                                inProgress = true
                            )
                        }
                    }
                    .onValue {
                        Timber.i(
                            this,
                            "Promo code removed successfully",
                            null,
                            "removePromoCode",
                            mapOf(
                                "order_id"   to orderId,
                                "address_id" to addressId
                            )
                        )
                        _onUpdateEvent.emit(System.currentTimeMillis())
                        delay(DEFAULT_UPDATE_DELAY) // Wait before showing the completed state
                        // After a successful removal promoCode is null, so the completed state
                        // carries no code.
                        _uiState.update {
                            EnterPromoCodeUiState.EditPromoCodeOperation(
                                operation = EnterPromoCodeUiState.EditPromoCodeOperation.Operation.REMOVE,
                                promoCode = null,
                                isSuccess = true
                            )
                        }
                    }
                    .onFail { throwable ->
                        Timber.e(
                            this,
                            "Error removing promo code",
                            throwable,
                            "removePromoCode",
                            mapOf(
                                "order_id"   to orderId,
                                "address_id" to addressId
                            )
                        )
                        // A failed removal keeps the passed code in the state, whereas a failed
                        // apply clears it.
                        _uiState.update {
                            EnterPromoCodeUiState.EditPromoCodeOperation(
                                operation = EnterPromoCodeUiState.EditPromoCodeOperation.Operation.REMOVE,
                                promoCode = promoCode,
                                isSuccess = false,
                                error = throwable
                            )
                        }
                    }
            }
        }
    }

    /**
     * Replaces whatever operation state is current, including an in-progress or error one, with
     * Idle. A null argument yields Idle with no code.
     */
    fun resetUiState(
        actualPromoCode: String?
    ) {
        _uiState.update {
            EnterPromoCodeUiState.Idle(
                promoCode = actualPromoCode
            )
        }
    }

    /**
     * Overwrites both IDs and the UI state each time it is called. For example, a null
     * appliedPromoCode gives Idle(promoCode = null), and one whose code is "SAVE10" gives
     * Idle(promoCode = "SAVE10").
     */
    fun initialize(
        orderId: String,
        addressId: String,
        appliedPromoCode: OrderDiscountCode?
    ) {
        this.orderId = orderId
        this.addressId = addressId
        _uiState.update {
            EnterPromoCodeUiState.Idle(
                promoCode = appliedPromoCode?.code
            )
        }
    }
}
