package com.daldevio.subscriptions.rescheduleorder

import java.time.LocalDate

/** Steps of the reschedule-order sheet: the delay options, the date picker, and the confirmation of the new date. */
sealed interface RescheduleOrderFlow {
    data object Start : RescheduleOrderFlow
    data object PickDate : RescheduleOrderFlow
    data class Confirm(val date: LocalDate) : RescheduleOrderFlow
}
