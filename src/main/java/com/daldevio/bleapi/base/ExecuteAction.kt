/*
 * Calls action on gatt synchronously and returns its Boolean unchanged.
 */
package com.daldevio.bleapi.base

import android.bluetooth.BluetoothGatt
import kotlinx.coroutines.CoroutineScope
internal suspend fun CoroutineScope.executeAction(
    action: (BluetoothGatt) -> Boolean,
    gatt: BluetoothGatt,
): Boolean {
    return action.invoke(gatt)
}
