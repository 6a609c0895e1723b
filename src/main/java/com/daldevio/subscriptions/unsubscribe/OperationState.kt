package com.daldevio.subscriptions.unsubscribe

/** Where an unsubscribe or cancel operation stands. */
sealed class OperationState {
    /** Nothing started, or the last result acknowledged. */
    data object NotStarted : OperationState()

    /** A request is running. */
    data object IdleState : OperationState()

    /** Everything is to be unsubscribed: the dive-and-save offer is shown first. */
    data object DiveAndSave : OperationState()

    /** Done; isPartialError when some subscriptions could not be cancelled. */
    data class Completed(val isPartialError: Boolean = false) : OperationState()

    data class OperationFailedState(val error: Throwable) : OperationState()
}
