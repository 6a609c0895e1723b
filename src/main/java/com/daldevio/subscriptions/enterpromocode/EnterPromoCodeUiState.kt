/*
 * Holds the state of the promo-code screen: either Idle with an optional code, or an apply or
 * remove operation with its success, progress and error. isInProgress is true only for an
 * operation whose inProgress flag is set.
 */
package com.daldevio.subscriptions.enterpromocode

sealed class EnterPromoCodeUiState {

    abstract val promoCode: String?

    val isInProgress: Boolean
        get() = (this as? EditPromoCodeOperation)?.inProgress ?: false

    data class EditPromoCodeOperation(
        val operation: Operation,
        override val promoCode: String?,
        val isSuccess: Boolean = false,
        val inProgress: Boolean = false,
        val error: Throwable? = null
    ) : EnterPromoCodeUiState() {
        enum class Operation {
            APPLY, REMOVE
        }
    }

    data class Idle(override val promoCode: String? = null) : EnterPromoCodeUiState()
}
