/*
 * Tune command that carries an intensity value for one bay index.
 */
package com.daldevio.bluetoothapi.blufi.entity

data class BleDeviceTuneIntensityCmd(
    val intensity: Int,
    val bayIndex: Int
) : BleDeviceTuneCmd()
