@file:JvmName("WifiRssiEnumKt")

package com.daldevio.datasources.entity.diffuser

import com.daldevio.datasources.R.string as GlobalStrings

/**
 * Offline always shows no signal, whatever the rating; a null rating while online shows unknown.
 */
fun WifiRssiEnum?.getShortSignalStrengthResId(isOnline: Boolean): Int {
    return if (isOnline) {
        this?.shortStringResId ?: WifiRssiEnum.UNKNOWN.shortStringResId
    } else GlobalStrings.rssi_signal_no_signal
}
