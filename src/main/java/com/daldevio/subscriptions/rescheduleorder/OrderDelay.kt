/*
 * Defines reschedule delay choices, each pairing an optional week count with a raw string.
 */
package com.daldevio.subscriptions.rescheduleorder

enum class OrderDelay(val delayInWeeks: Long?, val rawValue: String) {
    TWO_WEEKS(2, "delayByTwoWeeks"),
    FOUR_WEEKS(4, "delayByFourWeeks"),
    /**
     * CUSTOM has no fixed week count.
     */
    CUSTOM(null, "setCustomDate")
}
