/*
 * Heater tune command that bundles a heater state with light and intensity sub-commands.
 */
package com.daldevio.bluetoothapi.blufi.entity

data class BleDeviceTuneHeaterCmd(
    val heaterState: Int,
    val tuneLightCmd: BleDeviceTuneLightCmd,
    val tuneIntensityCmd: BleDeviceTuneIntensityCmd,
) : BleDeviceTuneCmd()
