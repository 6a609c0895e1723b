/*
 * Sealed base type for the light, intensity and heater tune commands.
 */
package com.daldevio.bluetoothapi.blufi.entity

sealed class BleDeviceTuneCmd
