package com.daldevio.subscriptions.rescheduleorder

/** Steps of the reschedule-order sheet. */
sealed interface RescheduleOrderFlow {
    data object Start : RescheduleOrderFlow
}
