/*
 * Maps the raw signal-strength text to short and long string resources, with UNKNOWN as the
 * fallback.
 */
package com.daldevio.datasources.entity.diffuser

import androidx.annotation.StringRes
import com.daldevio.datasources.R

enum class WifiRssiEnum(
    val rawRssi: String,
    @StringRes val shortStringResId: Int,
    @StringRes val longStringResId: Int
) {
    UNKNOWN(
        rawRssi = "N/A",
        shortStringResId = R.string.rssi_signal_unknown,
        longStringResId = R.string.rssi_signal_unknown_long
    ),
    POOR(
        rawRssi = "poor",
        shortStringResId = R.string.rssi_signal_poor,
        longStringResId = R.string.rssi_signal_poor_long
    ),
    GOOD(
        rawRssi = "good",
        shortStringResId = R.string.rssi_signal_good,
        longStringResId = R.string.rssi_signal_good_long
    ),
    EXCELLENT(
        rawRssi = "excellent",
        shortStringResId = R.string.rssi_signal_excellent,
        longStringResId = R.string.rssi_signal_excellent_long
    );

    companion object {
        /**
         * The match ignores case, so "Good" gives GOOD. The rawRssi values are distinct, so at
         * most one constant can match. Text with no match, such as "weak", gives UNKNOWN.
         */
        fun fromRawRssi(rssiRaw: String): WifiRssiEnum {
            return entries.firstOrNull { it.rawRssi.equals(rssiRaw, ignoreCase = true) }
                ?: UNKNOWN
        }
    }
}
