package com.daldevio.subscriptions.rescheduleorder

import java.time.LocalDate
import java.time.LocalDateTime
import unnamed.ShippingWindow

/** Rescheduling an order: the order's current date and the window a new date may fall in, then the outcome. */
sealed class RescheduleOrderUiState {
    abstract val currentShippingDate: LocalDateTime
    abstract val shippingWindow: ShippingWindow
    /** True while an update request runs. */
    val isLoading: Boolean get() = this is Loading && isUpdating

    /** Before initialize: today, and the default window of tomorrow through eight weeks ahead. */
    data object Idle : RescheduleOrderUiState() {
        override val currentShippingDate: LocalDateTime get() = LocalDateTime.now()
        override val shippingWindow: ShippingWindow get() = LocalDate.now().let { ShippingWindow(it.plusDays(1), it.plusWeeks(8)) }
    }

    data class Loading(
        override val currentShippingDate: LocalDateTime,
        override val shippingWindow: ShippingWindow,
        val isUpdating: Boolean = false,
    ) : RescheduleOrderUiState()

    /** After an update: the new date on success, or the error (and no new date) on failure. */
    data class LoadedState(
        override val currentShippingDate: LocalDateTime,
        override val shippingWindow: ShippingWindow,
        val updatedShippingDate: LocalDate? = null,
        val error: Throwable? = null,
    ) : RescheduleOrderUiState()
}
