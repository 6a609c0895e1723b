/*
 * Parcelable arguments carrying a device id and a bay type, passable through a Bundle.
 */
package com.daldevio.devicecontrol.args

import android.os.Parcelable
import com.daldevio.base.entities.DeviceBayType
import kotlinx.parcelize.Parcelize

@Parcelize
data class DeviceControlFragmentArgs(
    val deviceId: String,
    val bayType: DeviceBayType
) : Parcelable
