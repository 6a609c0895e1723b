/*
 * Parcelable holder for a device id, a bay type and a request key string, all non-null.
 */
package com.daldevio.devicecontrol.args

import android.os.Parcelable
import com.daldevio.base.entities.DeviceBayType
import kotlinx.parcelize.Parcelize

@Parcelize
data class WearingTimeInfoDialogArgs(
    val deviceId: String,
    val bayType: DeviceBayType,
    val requestKey: String
) : Parcelable
