/*
 * Chooses the short signal label: offline always shows no signal, and online with null shows
 * unknown.
 */
@file:JvmName("WifiRssiEnumKt")

package com.daldevio.datasources.entity.diffuser

import com.daldevio.datasources.R

fun WifiRssiEnum?.getShortSignalStrengthResId(isOnline: Boolean): Int {
    return if (isOnline) {
        this?.shortStringResId ?: WifiRssiEnum.UNKNOWN.shortStringResId
    } else R.string.rssi_signal_no_signal
}
