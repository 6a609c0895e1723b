/*
 * Holds a device's id, BLE MAC address, and firmware and hardware versions as a Parcelable value,
 * with @Parcelize generating the parcel code.
 */
package com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing

import android.os.Parcelable
import com.daldevio.base.entities.DiffuserVersion
import kotlinx.parcelize.Parcelize

@Parcelize
data class ConnectedDevice(
    val deviceId: String,
    val deviceBleMacAddress: String,
    val fwVersion: DiffuserVersion,
    val hwVersion: DiffuserVersion,
) : Parcelable
