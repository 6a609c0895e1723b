package unnamed

import java.time.LocalDate

/** The first and last dates an order may be rescheduled to, both included. */
data class ShippingWindow(
    val start: LocalDate,
    val end: LocalDate,
)
