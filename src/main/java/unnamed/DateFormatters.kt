package unnamed

import java.time.format.DateTimeFormatter

/** Date patterns the subscriptions sheets show (delivery date of a shipped order, date of a rescheduled order). */
object DateFormatters {
    fun deliveryDate(): DateTimeFormatter = DateTimeFormatter.ofPattern("EEEE, MMMM d")

    fun dateFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern("MMM d, yyyy")
}
