/*
 * Lists the supported order intervals in weeks; fromRawValue returns null for any other count,
 * such as 5.
 */
package com.daldevio.datasources.entity.subscriptions

enum class WeeklyOrderFrequency(val rawValue: Int) {
    FOUR_WEEKS(4),
    SIX_WEEKS(6),
    EIGHT_WEEKS(8),
    TEN_WEEKS(10),
    TWELVE_WEEKS(12),
    ;

    companion object {
        fun fromRawValue(rawValue: Int): WeeklyOrderFrequency? =
            entries.firstOrNull { it.rawValue == rawValue }
    }
}
