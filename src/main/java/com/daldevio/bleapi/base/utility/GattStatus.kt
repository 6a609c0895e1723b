package com.daldevio.bleapi.base.utility

/**
 * The status code a GATT callback reports (BluetoothGatt.GATT_SUCCESS is 0).
 */
@JvmInline
value class GattStatus(val value: Int)
