/*
 * Recurring order frequency units, each mapped to its lowercase raw string.
 */
package com.daldevio.datasources.entity.subscriptions

enum class OrderFrequencyUnit(val rawValue: String) {
    DAY("day"), WEEK("week"), MONTH("month");

    companion object {
        fun fromRawValue(value: String): OrderFrequencyUnit? {
            // Matching is exact and case-sensitive, so "Day" or an unknown string yields null.
            return entries.firstOrNull { it.rawValue == value }
        }
    }
}
