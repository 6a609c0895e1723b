/*
 * Tune command that carries a color and an intensity for one bay index.
 */
package com.daldevio.bluetoothapi.blufi.entity

data class BleDeviceTuneLightCmd(
    val color: Int,
    val intensity: Int,
    val bayIndex: Int
) : BleDeviceTuneCmd()
