/*
 * Drives a screen for moving an order's shipping date. `initialize` stores the order and address
 * ids and publishes a `Loading` state holding the current date and the allowed window.
 * `updateShippingDate` runs the injected use case inside `taskManager.executeSafely` and turns
 * each emitted result into a new `uiState`: progress becomes `Loading` with `isUpdating`, a value
 * becomes `LoadedState` with `updatedShippingDate`, and a failure becomes `LoadedState` with
 * `error`. `resetUiState` goes back to plain `Loading` and keeps the date and window. Call
 * `initialize` first, because the request reads `orderId` and the state's current date.
 */
package com.daldevio.subscriptions.rescheduleorder

import android.app.Application
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.baseui.viewmodel.BaseViewModel
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.ShippingWindow

@KoinViewModel
class RescheduleOrderViewModel (application: Application) : BaseViewModel(application) {

    override val domain = Domain.SUBSCRIPTIONS
    override val fileName = "RescheduleOrderViewModel"

    private val updateShippingDateUseCase by inject<UpdateShippingDateUseCase>()

    // UI State
    private val _uiState = MutableStateFlow<RescheduleOrderUiState>(RescheduleOrderUiState.Idle)
    /**
     * Read-only view for the UI; only this class writes `_uiState`.
     */
    internal val uiState: StateFlow<RescheduleOrderUiState> = _uiState.asStateFlow()

    // Order information
    var orderId: String = ""
        /**
         * Written only by `initialize`; until then it is an empty string, and that is what an
         * early update request would send.
         */
        private set

    var addressId: String = ""
        private set

    /**
     * Calculate the shipping window based on current date
     * Minimum: Tomorrow
     * Maximum: 8 weeks from today
     */
    private fun calculateDateConstraints(): ShippingWindow {
        // Uses the system default clock and zone. For example, if today is a Monday, the window
        // runs from Tuesday to the Monday 56 days later.
        val today = LocalDate.now()
        val minimumDate = today.plusDays(1) // Tomorrow
        val maximumDate = today.plusWeeks(8) // 8 weeks from today

        return ShippingWindow(minimumDate, maximumDate)
    }

    /**
     * Initialize the reschedule screen with order data
     */
    fun initialize(
        orderId: String,
        addressId: String,
        currentShippingDate: LocalDateTime
    ) {
        this.orderId = orderId
        this.addressId = addressId

        // Create initial loading state with calculated date constraints
        _uiState.update {
            // Replaces whatever state was there, dropping any earlier `LoadedState` result or
            // error.
            RescheduleOrderUiState.Loading(
                currentShippingDate = currentShippingDate,
                shippingWindow = calculateDateConstraints()
            )
        }
    }

    fun resetUiState(){
        // Reads `currentShippingDate` and `shippingWindow` from the base state type, so it works
        // from any state. The rebuilt `Loading` clears `isUpdating`, `updatedShippingDate` and
        // `error`.
        _uiState.update { currentState ->
            RescheduleOrderUiState.Loading(
                currentShippingDate = currentState.currentShippingDate,
                shippingWindow = currentState.shippingWindow
            )
        }
    }

    /**
     * Update the order's shipping date
     */
    fun updateShippingDate(newShippingDate: LocalDate) {
        // The string is the call-type label passed to `executeSafely`, which runs the block.
        taskManager.executeSafely("com.daldevio.android.call_type.update_shipping_date") {
            // `oldShippingDate` is read from the state at call time. `collectLatest` cancels
            // handling of an earlier emission when a newer result arrives.
            updateShippingDateUseCase.run(
                UpdateShippingDateUseCase.UpdateShippingDateRequest(
                    orderId = orderId,
                    oldShippingDate = _uiState.value.currentShippingDate,
                    newShippingDate = newShippingDate
                )
            ).collectLatest { result ->
                // Handle progress updates
                result.onProgress {
                    // Marks the request as in flight while keeping the date and window.
                    _uiState.update { currentState ->
                        RescheduleOrderUiState.Loading(
                            currentShippingDate= currentState.currentShippingDate,
                            shippingWindow = currentState.shippingWindow,
                            isUpdating = true
                        )
                    }
                }.onValue { updateResult ->
                    Timber.i(
                        this@RescheduleOrderViewModel,
                        "Order shipping date updated successfully",
                        null,
                        "updateShippingDate",
                        mapOf(
                            "order_id" to orderId,
                            "address_id" to addressId,
                            "new_shipping_date" to newShippingDate.toString()
                        )
                    )
                    // `currentShippingDate` keeps the original date and the new one goes to
                    // `updatedShippingDate`. A later call therefore still sends the original date
                    // as `oldShippingDate`.
                    _uiState.update { currentState ->
                        RescheduleOrderUiState.LoadedState(
                            currentShippingDate = currentState.currentShippingDate,
                            shippingWindow = currentState.shippingWindow,
                            updatedShippingDate = newShippingDate
                        )
                    }
                }.onFail { error ->
                    Timber.e(
                        this@RescheduleOrderViewModel,
                        "Error updating order shipping date",
                        error,
                        "updateShippingDate",
                        mapOf(
                            "order_id" to orderId,
                            "address_id" to addressId,
                            "new_shipping_date" to newShippingDate.toString()
                        )
                    )
                    // Keeps the date and window so the screen can show the error and the user can
                    // pick again.
                    _uiState.update { currentState ->
                        RescheduleOrderUiState.LoadedState(
                            currentShippingDate = currentState.currentShippingDate,
                            shippingWindow = currentState.shippingWindow,
                            error = error
                        )
                    }
                }
            }
        }
    }
}
